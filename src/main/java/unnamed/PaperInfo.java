package unnamed;

/**
 * A paper size offered for a printer.
 */
public final class PaperInfo {

    public String name;
    public int id;

    /**
     * Stores the name and id as given, with no check.
     */
    public PaperInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
