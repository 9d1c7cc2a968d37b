package unnamed;

/**
 * Page template values for one paper, filled in by the image builders.
 */
public final class ImageTemplate {

    public String path, rowPath, rowToken, unit, marginTop, marginLeft;
    public String width, height, widthText, heightText, cropWidthText, cropHeightText;
    public double imageWidth, imageHeight, margin, pageWidth, drawWidth;
    public int paddingFactor = 1, edgeX = 1, edgeY = 1;
    public String pageSize, alternateSize;

    /**
     * Gives alternateSize when it is set, else pageSize, which may be null.
     */
    public String pageSizeName() {
        return alternateSize != null ? alternateSize : pageSize;
    }
}
