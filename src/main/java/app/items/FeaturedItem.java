/*
 * Holds one colour read from the answer's "colors" array. ColorAdapter selects colours by id and
 * paints each chip from the hex value.
 */
package app.items;

// A colour of the colour filter
public class FeaturedItem {

    private final String id, name, hex;

    public FeaturedItem(String id, String name, String hex) {
        this.id = id;
        this.name = name;
        this.hex = hex;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHex() {
        return hex;
    }
}
