package obdelio.birthdaysongmaker.Model;

/**
 * One quotes category row: id, name and icon.
 */
public class QuotesCat {

    public int id;
    public String name;
    public String ic;

    public QuotesCat(int id, String name, String ic) {
        this.id = id;
        this.name = name;
        this.ic = ic;
    }
}
