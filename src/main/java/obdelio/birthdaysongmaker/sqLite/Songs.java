/*
 * Plain holder for one songs row, with all five columns as strings, including id and the favourite
 * flag. The four-argument constructor leaves id null, which suits new rows whose id SQLite assigns
 * on insert; the five-argument form carries an existing id.
 */
package obdelio.birthdaysongmaker.sqLite;

public class Songs {

    public String id;
    public String name;
    public String category;
    /**
     * Holds "0" or "1" as text, matching the favourite column's TEXT type.
     */
    public String favourite;
    public String showName;

    public Songs() {
    }

    public Songs(String name, String category, String favourite, String showName) {
        this.name = name;
        this.category = category;
        this.favourite = favourite;
        this.showName = showName;
    }

    public Songs(String id, String name, String category, String favourite, String showName) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.favourite = favourite;
        this.showName = showName;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
