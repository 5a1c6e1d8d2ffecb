package obdelio.birthdaysongmaker.Model;

/**
 * One song of a category: the name shown and its file name.
 */
public class Item {

    public String showName;
    public String fileName;

    public Item(String showName, String fileName) {
        this.showName = showName;
        this.fileName = fileName;
    }
}
