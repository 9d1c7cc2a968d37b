package unnamed;

import java.util.Vector;

/**
 * Builds XHTML page templates for printing images two per module.
 * Layouts exist for several paper sizes (LTR, A4, 4x6, 5x7, A6), with
 * "-fb" and "-nb" template variants depending on the printer type.
 */
public final class TemplatePageBuilder extends TemplateBuilder {
    /** Collection of image items to place on the page */
    private Vector pageItems;

    /** Paper size (1=LTR, 2=A4, 3=A6, 4=4x6, other=5x7) */
    private int paperSize;

    /** Printer type selecting the "-fb" or "-nb" template variant */
    private int printerType;

    /** LTR (Letter) page configuration */
    private int ltrImageHeight;
    private String ltrWidthText;
    private String ltrHeightText;
    private int ltrPageWidth;
    private int ltrMargin;
    private String ltrMarginText;

    /** A4 page configuration (measurements in millimeters) */
    private double a4ImageHeight;
    private String a4WidthText;
    private String a4HeightText;
    private int a4PageWidth;
    private double a4Margin;
    private String a4MarginText;

    /** 4x6 "-fb" page configuration */
    private int fbImageWidth;
    private int fbImageHeight;

    /** 4x6 "-nb" page configuration */
    private int nbImageWidth;
    private int nbImageHeight;

    /** 4x6 common settings */
    private String fourBySixWidthText;
    private String fourBySixHeightText;
    private int fourBySixPageWidth;
    private int fourBySixMargin;

    /** 5x7 "-fb" page configuration */
    private String fiveBySevenWidthText;
    private String fiveBySevenHeightText;
    private int fbFiveBySevenWidth;
    private int fbFiveBySevenHeight;

    /** 5x7 "-nb" page configuration */
    private int nbFiveBySevenWidth;
    private int nbFiveBySevenHeight;

    /** 5x7 common settings */
    private int fiveBySevenPageWidth;
    private int fiveBySevenMargin;
    private String fiveBySevenMarginText;

    /** A6 "-fb" page configuration (measurements in millimeters) */
    private int fbA6Width;
    private int fbA6Height;

    /** A6 "-nb" page configuration */
    private double nbA6Width;
    private double nbA6Height;

    /** A6 common settings */
    private String a6WidthText;
    private String a6HeightText;
    private int a6PageWidth;
    private double a6Margin;
    private String a6MarginText;

    /**
     * Constructor - initializes with page layout configuration.
     *
     * @param pager PhotoPager containing page items and layout options
     */
    public TemplatePageBuilder(PhotoPager pager) {
        // Initialize page size constants
        this.ltrImageHeight = 288;
        this.ltrWidthText = "432";
        this.ltrHeightText = "324";
        this.ltrPageWidth = 792;
        this.ltrMargin = 18;
        this.ltrMarginText = "-18";

        // A4 values are in millimetres: 101.6 mm is 4 inches and 6.35 mm is a quarter inch,
        // matching the 288 pt and 18 pt used by Letter.
        this.a4ImageHeight = 101.6D;
        this.a4WidthText = "152.4";
        this.a4HeightText = "114.3";
        this.a4PageWidth = 297;
        this.a4Margin = 6.35D;
        this.a4MarginText = "-6.35";

        this.fbImageWidth = 288;
        this.fbImageHeight = 216;
        this.nbImageWidth = 252;
        this.nbImageHeight = 189;

        this.fourBySixWidthText = "288";
        this.fourBySixHeightText = "216";
        this.fourBySixPageWidth = 432;
        this.fourBySixMargin = 18;

        this.fiveBySevenWidthText = "360";
        this.fiveBySevenHeightText = "270";
        this.fbFiveBySevenWidth = 360;
        this.fbFiveBySevenHeight = 252;
        this.nbFiveBySevenWidth = 300;
        this.nbFiveBySevenHeight = 225;

        // 504 pt is 7 inches, the page dimension used in the padding formula for the 5x7 "-nb"
        // layout.
        this.fiveBySevenPageWidth = 504;
        this.fiveBySevenMargin = 18;
        this.fiveBySevenMarginText = "-9";

        this.fbA6Width = 105;
        this.fbA6Height = 74;
        this.nbA6Width = 85.967D;
        this.nbA6Height = 64.475D;

        this.a6WidthText = "105";
        this.a6HeightText = "78.75";
        this.a6PageWidth = 148;
        this.a6Margin = 6.35D;
        // A6 text values are in millimetres; 105 by 78.75 keeps the same 4:3 ratio as the other
        // width and height texts.
        this.a6MarginText = "-2.375";

        // Get page configuration from PhotoPager
        this.pageItems = pager.photos;
        this.paperSize = pager.options.paperId;
        // The detected code only matters for the 4x6, 5x7 and A6 layouts; Letter and A4 ignore it.
        this.printerType = PrintUtils.detectPrinterType(pager.options.hash);
    }

    /**
     * Builds an HTML document for the specified page layout.
     *
     * @return HtmlDocument containing the built page
     */
    public final HtmlDocument build() {
        // Select appropriate page builder based on paper size
        switch(this.paperSize) {
            // Layout 5 and any unknown layout value both fall through to the 5x7 page, so an
            // unrecognised layout never yields a null document.
            case 1: // Letter
                return this.buildLtrPage();
            case 2: // A4
                return this.buildA4Page();
            case 3: // A6
                return this.buildA6Page();
            case 4: // 4x6 inches
                return this.build4x6Page();
            case 5: // 5x7 inches
            default:
                return this.build5x7Page();
        }
    }

    /**
     * Builds a Letter-sized page template.
     */
    private HtmlDocument buildLtrPage() {
        ImageTemplate template = new ImageTemplate();
        template.path = "/templates/image/2img/ltr-2img-lg.xhtml";
        template.widthText = this.ltrWidthText;
        template.heightText = this.ltrHeightText;
        template.pageWidth = this.ltrPageWidth;
        template.margin = this.ltrMargin;
        template.unit = "pt";
        // Letter measurements are in points, so the top margin becomes the negative offset "-18pt"
        // that shifts each module up by the margin.
        template.marginTop = (new StringBuffer(String.valueOf(this.ltrMarginText))).append("pt").toString();
        template.marginLeft = "auto";
        template.imageHeight = this.ltrImageHeight;
        // Letter never sets paddingFactor, so the top padding is whatever ImageTemplate gives by
        // default.
        return this.renderPage(template);
    }

    /**
     * Builds an A4-sized page template.
     */
    private HtmlDocument buildA4Page() {
        ImageTemplate template = new ImageTemplate();
        template.path = "/templates/image/2img/A4-2img-lg.xhtml";
        template.widthText = this.a4WidthText;
        template.heightText = this.a4HeightText;
        template.pageWidth = this.a4PageWidth;
        template.margin = this.a4Margin;
        template.unit = "mm";
        template.marginTop = (new StringBuffer(String.valueOf(this.a4MarginText))).append("mm").toString();
        template.marginLeft = "auto";
        template.imageHeight = this.a4ImageHeight;
        return this.renderPage(template);
    }

    /**
     * Builds a 4x6-inch page template.
     * Uses the "-fb" or "-nb" layout depending on the printer type.
     */
    private HtmlDocument build4x6Page() {
        ImageTemplate template = new ImageTemplate();

        // Printer types 2, 3 and 8 use the "-fb" layout
        if(this.printerType != 2 && this.printerType != 3 && this.printerType != 8) {
            // "-nb" layout
            template.path = "/templates/image/2img/4x6-2img-md-nb.xhtml";
            template.imageWidth = this.nbImageWidth;
            template.imageHeight = this.nbImageHeight;
            template.pageWidth = this.fourBySixPageWidth;
            template.margin = this.fourBySixMargin;
            // Factor 1 keeps the computed top padding; the "-fb" branch uses 0, which forces the
            // padding to zero.
            template.paddingFactor = 1;
        } else {
            // "-fb" layout
            template.path = "/templates/image/2img/4x6-2img-md-fb.xhtml";
            template.imageWidth = this.fbImageWidth;
            template.imageHeight = this.fbImageHeight;
            // pageWidth and margin are left at their defaults here; with a zero factor the padding
            // result does not depend on them.
            template.paddingFactor = 0;
        }

        template.widthText = this.fourBySixWidthText;
        template.heightText = this.fourBySixHeightText;
        template.unit = "pt";
        template.marginTop = "auto";
        template.marginLeft = "auto";
        return this.renderPage(template);
    }

    /**
     * Builds a 5x7-inch page template.
     * Uses the "-fb" or "-nb" layout depending on the printer type.
     */
    private HtmlDocument build5x7Page() {
        ImageTemplate template = new ImageTemplate();

        // Printer types 2, 3 and 8 use the "-fb" layout
        if(this.printerType != 2 && this.printerType != 3 && this.printerType != 8) {
            // "-nb" layout
            template.path = "/templates/image/2img/5x7-2img-md-nb.xhtml";
            template.imageWidth = this.nbFiveBySevenWidth;
            template.imageHeight = this.nbFiveBySevenHeight;
            template.pageWidth = this.fiveBySevenPageWidth;
            template.margin = this.fiveBySevenMargin;
            template.paddingFactor = 1;
        } else {
            // "-fb" layout
            template.path = "/templates/image/2img/5x7-2img-md-fb.xhtml";
            template.imageWidth = this.fbFiveBySevenWidth;
            template.imageHeight = this.fbFiveBySevenHeight;
            template.paddingFactor = 0;
        }

        template.widthText = this.fiveBySevenWidthText;
        template.heightText = this.fiveBySevenHeightText;
        template.unit = "pt";
        template.marginTop = (new StringBuffer(String.valueOf(this.fiveBySevenMarginText))).append("pt").toString();
        template.marginLeft = "auto";
        return this.renderPage(template);
    }

    /**
     * Builds an A6-sized page template (small size).
     * Uses the "-fb" or "-nb" layout depending on the printer type.
     */
    private HtmlDocument buildA6Page() {
        ImageTemplate template = new ImageTemplate();

        // Printer types 2, 3 and 8 use the "-fb" layout
        if(this.printerType != 2 && this.printerType != 3 && this.printerType != 8) {
            // "-nb" layout
            template.path = "/templates/image/2img/A6-2img-md-nb.xhtml";
            template.imageWidth = this.nbA6Width;
            template.imageHeight = this.nbA6Height;
            template.pageWidth = this.a6PageWidth;
            template.margin = this.a6Margin;
            template.paddingFactor = 1;
        } else {
            // "-fb" layout
            template.path = "/templates/image/2img/A6-2img-md-fb.xhtml";
            template.imageWidth = this.fbA6Width;
            template.imageHeight = this.fbA6Height;
            template.paddingFactor = 0;
        }

        template.widthText = this.a6WidthText;
        template.heightText = this.a6HeightText;
        template.unit = "mm";
        template.marginTop = (new StringBuffer(String.valueOf(this.a6MarginText))).append("mm").toString();
        template.marginLeft = "auto";
        return this.renderPage(template);
    }

    /**
     * Renders a page using the provided image template configuration.
     * Places the images two per module and creates HTML content.
     *
     * @param template ImageTemplate with page dimensions and image size settings
     * @return HtmlDocument containing the rendered page
     */
    private HtmlDocument renderPage(ImageTemplate template) {
        StringBuffer pageHtml = null;
        Vector<ImageEntry> images = this.pageItems;

        try {
            // Load the main page template
            pageHtml = super.readResource(template.path, null);
            String imageHtmlContent = "";

            // Ensure even number of images (pad with blank if needed)
            if(images.size() % 2 != 0) {
                ImageEntry blankImage = new ImageEntry();
                blankImage.size = 0L;
                blankImage.path = "/image/blank-img.jpg";
                blankImage.name = "blankimg.jpg";
                images.addElement(blankImage);
            }

            int imageIndex = 0;

            // Process each pair of images
            for(int i = 0; i < images.size() / 2; ++i) {
                // Load the 2-image layout template
                StringBuffer imageHtml = super.readResource("/templates/image/2img/2imgMod.xhtml", null);

                // Calculate and set top padding
                double paddingTop = ((template.pageWidth - template.imageHeight * 2.0D) / 2.0D - template.margin - template.margin) * template.paddingFactor;

                // Any padding smaller than one margin, including every negative value, is written
                // as zero in the template unit.
                if(paddingTop < template.margin) {
                    // Padding below the margin becomes zero
                    super.replaceText(imageHtml, "<<PaddingTop>>", (new StringBuffer("0")).append(template.unit).toString());
                } else {
                    // Set calculated padding
                    super.replaceText(imageHtml, "<<PaddingTop>>", (new StringBuffer(String.valueOf((new Double(paddingTop)).toString()))).append(template.unit).toString());
                }

                // Process each image in the pair
                for(int imgPos = 0; imgPos < 2; ++imgPos) {
                    ImageEntry photoInfo = images.elementAt(imageIndex);
                    // The file name is overwritten with its sequence number, so names on the page
                    // are "0.jpg", "1.jpg" and so on, including the blank padding entry.
                    photoInfo.name = (new StringBuffer(String.valueOf(Integer.toString(imageIndex++)))).append(".jpg").toString();

                    // Set width/height (swap if landscape orientation)
                    if(photoInfo.portrait) {
                        super.replaceText(imageHtml, "<<Width>>", (new StringBuffer(String.valueOf(template.heightText))).append(template.unit).toString());
                        super.replaceText(imageHtml, "<<Height>>", (new StringBuffer(String.valueOf(template.widthText))).append(template.unit).toString());
                    } else {
                        super.replaceText(imageHtml, "<<Width>>", (new StringBuffer(String.valueOf(template.widthText))).append(template.unit).toString());
                        super.replaceText(imageHtml, "<<Height>>", (new StringBuffer(String.valueOf(template.heightText))).append(template.unit).toString());
                    }

                    // Set margins and image filename
                    super.replaceText(imageHtml, "<<MarginTop>>", template.marginTop);
                    super.replaceText(imageHtml, "<<MarginLeft>>", template.marginLeft);
                    super.replaceText(imageHtml, "<<Image>>", photoInfo.name);
                }

                // Add this image pair to the page
                imageHtmlContent = (new StringBuffer(String.valueOf(imageHtmlContent))).append(imageHtml.toString()).toString();
            }

            // Insert all image HTML into the main template
            super.replaceText(pageHtml, "<<2imgMod>>", imageHtmlContent);
        } catch(Exception ex) {
            // Silently ignore errors
        }

        // Create HtmlDocument with rendered content
        HtmlDocument document = new HtmlDocument(pageHtml);
        // The document holds the same vector, renamed entries and any padding blank included.
        document.elements = images;
        return document;
    }
}
