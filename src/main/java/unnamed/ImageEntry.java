package unnamed;

/**
 * A photo or image resource to show or print.
 */
public final class ImageEntry {

    /** File "c:/..." or "e:/...", or a resource "/...". */
    public String path;
    /** File name inside the print package. */
    public String name = "";
    public long size;
    public boolean selected;
    /** Group of the interleaved upload; 0 when not grouped. */
    public int pageNumber;
    /** Taller than wide. */
    public boolean portrait;
    /** False when the thumbnail could not be decoded. */
    public boolean hasImage = true;
    /** Path written into the DPOF order. */
    public String href;
}
