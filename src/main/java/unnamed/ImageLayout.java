package unnamed;

/**
 * A page layout; the id is the number of images per page.
 */
public final class ImageLayout {

    public String name;
    public int id;

    /**
     * Stores the name and id as given, with no check.
     */
    public ImageLayout(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
