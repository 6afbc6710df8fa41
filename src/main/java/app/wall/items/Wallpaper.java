/*
 * Holds a wallpaper as read from an answer's array. Every field is fixed except the favourite
 * flag, which setFavorite changes in place.
 */
package app.wall.items;

public class Wallpaper {

    /**
     * tags and colors are kept as the raw strings the server sent.
     */
    private final String id, image, categoryName, tags, colors, type;
    private final int views;
    /**
     * ApiTask reads the rating as a double and narrows it to a float.
     */
    private final float rate;
    private boolean favorite;

    public Wallpaper(String id, String image, String categoryName, String tags, String colors, String type, int views, float rate, boolean favorite) {
        this.id = id;
        this.image = image;
        this.categoryName = categoryName;
        this.tags = tags;
        this.colors = colors;
        this.type = type;
        this.views = views;
        this.rate = rate;
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTags() {
        return tags;
    }

    public String getColors() {
        return colors;
    }

    public String getType() {
        return type;
    }

    public int getViews() {
        return views;
    }

    public float getRate() {
        return rate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
