package app.wall.items;

// A "more walls" entry: a link shown with its name and image; status 0 hides it
public class CategoryItem {

    private final String name, image, link;
    private final int status;

    public CategoryItem(String name, String image, String link, int status) {
        this.name = name;
        this.image = image;
        this.link = link;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }
}
