/*
 * Turns the pager's photo list into an HTML print document with four photos per page. The
 * constructor takes the photo vector, paper id and detected printer type from the pager. build
 * picks one of five layout methods by paper id, and each layout fills an ImageTemplate with a page
 * template, row template, cell size and margins. fillTemplate then pads the list with blank cells,
 * fills one row template per four entries, renames and renumbers the entries in place, and returns
 * the document with the padded list as its elements.
 */
package unnamed;

import java.util.Vector;

/**
* Builds a 4 images per page multi-row document
* and assigns the list of photos to it
*/
public final class FourImageBuilder extends TemplateBuilder {

    //Photos list
    private Vector images = new Vector();
    //Paper size
    private int paperSize;
    //The printer type
    private int printerType;

    /**
    * 
    * @param pager The photo pager screen
    */
    public FourImageBuilder(PhotoPager pager) {
        // No copy is made here, so the blanks fillTemplate appends, and the names and page numbers
        // it sets, end up in the pager's own vector.
        this.images = pager.photos;
        this.paperSize = pager.options.paperId;
        // Printer types 2, 3 and 8 select the "fb" page template in the letter and A4 layouts.
        this.printerType = PrintUtils.detectPrinterType(pager.options.hash);
    }

    /**
     * Paper id 1 is letter, 2 is A4, 3 is A6 and 4 is 4x6; any other value, 0 included, falls
     * through to 5x7.
     */
    public final HtmlDocument build() {
        switch (this.paperSize) {
            case 1:
                return buildPageLtr();
            case 2:
                return buildPageA4();
            case 3:
                return buildA6();
            case 4:
                return build4x6();
            default:
                return build5x7();
        }
    }

    /**
    * Return a 4 images per page ltr document
    * 
    * @return 
    */
    private HtmlDocument buildPageLtr() {
        ImageTemplate params = new ImageTemplate();
        if (this.printerType == 2 || this.printerType == 3 || this.printerType == 8) {
            params.path = "/templates/image/4img/ltr-4img-md-fb.xhtml";
        } else {
            params.path = "/templates/image/4img/ltr-4img-md-nb.xhtml";
        }
        params.rowPath = "/templates/image/4img/4imgMod2.xhtml";
        params.rowToken = "<<4imgMod2>>";
        // 288pt by 216pt is a 4:3 box (288 × 3 / 4 = 216); fillTemplate swaps the pair for
        // portrait photos.
        params.width = "288";
        params.height = "216";
        params.unit = "pt";
        params.marginTop = "auto";
        params.marginLeft = "auto";
        return fillTemplate(params);
    }

    /**
    * Return a 4 images per page A4 document
    * 
    * @return 
    */
    private HtmlDocument buildPageA4() {
        ImageTemplate params = new ImageTemplate();
        if (this.printerType == 2 || this.printerType == 3 || this.printerType == 8) {
            params.path = "/templates/image/4img/A4-4img-md-fb.xhtml";
        } else {
            params.path = "/templates/image/4img/A4-4img-md-nb.xhtml";
        }
        params.rowPath = "/templates/image/4img/4imgMod2.xhtml";
        params.rowToken = "<<4imgMod2>>";
        // 105mm by 78.75mm keeps the same 4:3 ratio (105 × 0.75 = 78.75).
        params.width = "105";
        params.height = "78.75";
        params.unit = "mm";
        params.marginTop = "-2.375mm";
        params.marginLeft = "auto";
        return fillTemplate(params);
    }

    /**
    * Return a 4 images per page 4x6 document
    * 
    * @return 
    */
    private HtmlDocument build4x6() {
        ImageTemplate params = new ImageTemplate();
        params.path = "/templates/image/4img/4x6-4img-sm-fb.xhtml";
        // The 4x6, 5x7 and A6 layouts share the 4imgMod row template and token and use one page
        // template whatever the printer type.
        params.rowPath = "/templates/image/4img/4imgMod.xhtml";
        params.rowToken = "<<4imgMod>>";
        params.width = "216";
        params.height = "162";
        params.unit = "pt";
        params.marginTop = "-9pt";
        params.marginLeft = "auto";
        return fillTemplate(params);
    }

    /**
    * Return a 4 images per page 5x7 document
    * 
    * @return 
    */
    private HtmlDocument build5x7() {
        ImageTemplate params = new ImageTemplate();
        params.path = "/templates/image/4img/5x7-4img-sm-fb.xhtml";
        params.rowPath = "/templates/image/4img/4imgMod.xhtml";
        params.rowToken = "<<4imgMod>>";
        params.width = "252";
        params.height = "189";
        params.unit = "pt";
        params.marginTop = "-5pt";
        params.marginLeft = "auto";
        return fillTemplate(params);
    }

    /**
    * Return a 4 images per page A6 document
    * 
    * @return 
    */
    private HtmlDocument buildA6() {
        ImageTemplate params = new ImageTemplate();
        params.path = "/templates/image/4img/A6-4img-sm-fb.xhtml";
        params.rowPath = "/templates/image/4img/4imgMod.xhtml";
        params.rowToken = "<<4imgMod>>";
        params.width = "74";
        params.height = "55.5";
        params.unit = "mm";
        params.marginTop = "-1.5mm";
        params.marginLeft = "auto";
        return fillTemplate(params);
    }

    /**
    * Fills a template with the list of photo rows for the document
    * 
    * @param config Contains the template and photo info
    * @return
    */
    private HtmlDocument fillTemplate(ImageTemplate config) {
        StringBuffer buffer = null;
        Vector files = this.images;
        try {
            buffer = readResource(config.path, null);
            StringBuffer rowsHtml = new StringBuffer("");
            // Pads the list to whole rows of four: 6 photos leave 6 % 4 = 2, so 2 blanks are
            // appended, giving 8 entries and two rows. An empty list gets no padding and no rows,
            // so the row token is replaced by an empty string.
            if (files.size() % 4 != 0) {
                int emptyImages = 4 - (files.size() % 4);
                for (int i = 0; i < emptyImages; i++) {
                    ImageEntry image = new ImageEntry();
                    image.size = 0;
                    image.path = "/image/blank-img.jpg";
                    image.name = "blankimg.jpg";
                    files.addElement(image);
                }
            }
            int fileNumber = 0;
            // Each pass reads a fresh copy of the row template for the next four entries;
            // fileNumber keeps counting across passes, so row 1 starts at entry 4.
            for (int position = 0; position < files.size() / 4; position++) {
                StringBuffer rowHtml = readResource(config.rowPath, null);
                for (int i = 0; i < 4; i++) {
                    ImageEntry image = (ImageEntry) files.elementAt(fileNumber);
                    // The first two cells of a row get page position + 1 and the last two get
                    // position + 2, so row 1 gives pages 2, 2, 3 and 3.
                    if (i < 2) {
                        ((ImageEntry) files.elementAt(fileNumber)).pageNumber = position + 1;
                    } else {
                        ((ImageEntry) files.elementAt(fileNumber)).pageNumber = position + 2;
                    }
                    // Blanks are told apart by name only; every other entry is renamed after its
                    // index in the vector, so the third entry becomes 2.jpg.
                    if (!image.name.equals("blankimg.jpg")) {
                        image.name = new StringBuffer(String.valueOf(Integer.toString(fileNumber++))).append(".jpg").toString();
                    } else {
                        // a blank also moves on, so each blank cell takes its own entry
                        fileNumber++;
                    }
                    // A portrait photo gets width and height swapped, so a letter cell becomes
                    // 216pt wide and 288pt high.
                    if (image.portrait) {
                        replaceText(rowHtml, "<<Width>>", new StringBuffer(String.valueOf(config.height)).append(config.unit).toString());
                        replaceText(rowHtml, "<<Height>>", new StringBuffer(String.valueOf(config.width)).append(config.unit).toString());
                    } else {
                        replaceText(rowHtml, "<<Width>>", new StringBuffer(String.valueOf(config.width)).append(config.unit).toString());
                        replaceText(rowHtml, "<<Height>>", new StringBuffer(String.valueOf(config.height)).append(config.unit).toString());
                    }
                    // replaceText changes only the first match, so cell i fills the i-th set of
                    // placeholders in the row template; a missing placeholder is skipped without
                    // error.
                    replaceText(rowHtml, "<<MarginTop>>", config.marginTop);
                    replaceText(rowHtml, "<<MarginLeft>>", config.marginLeft);
                    replaceText(rowHtml, "<<Image>>", image.name);
                }
                rowsHtml.append(rowHtml.toString());
            }
            replaceText(buffer, config.rowToken, rowsHtml.toString());
        } catch (Exception e) {
        }
        // Any exception above is dropped, so the document may wrap a null buffer or a page whose
        // row token was never replaced, and it still carries the padded list.
        HtmlDocument document = new HtmlDocument(buffer);
        document.elements = files;
        return document;
    }
}
