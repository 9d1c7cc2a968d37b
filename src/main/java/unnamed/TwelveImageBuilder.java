/*
 * Turns the pager's photo list into an HTML print document with twelve photos per page. build
 * chooses a layout method by paper id. Each layout sets the page and row template paths, the cell
 * size and unit, and a top margin. fillTemplate pads the list with blanks to a multiple of twelve,
 * fills one row template per twelve entries and returns the document with the padded list. Unlike
 * the four-image layouts, no left margin is set or substituted.
 */
package unnamed;

import java.util.Vector;

/**
* Builds a 12 images per page multi-row document and assigns the list of photos to it
*/
public final class TwelveImageBuilder extends TemplateBuilder {

    private Vector images = new Vector();
    private int paperSize;
    /**
     * Only the 4x6 and A6 layouts read printerType.
     */
    private int printerType;

    /**
    * 
    * @param pager The photo pager screen
    */
    public TwelveImageBuilder(PhotoPager pager) {
        // The pager's vector is shared rather than copied, so the padding and the renaming done in
        // fillTemplate change the pager's own photo list.
        this.images = pager.photos;
        paperSize = pager.options.paperId;
        printerType = PrintUtils.detectPrinterType(pager.options.hash);
    }

    public final HtmlDocument build() {
        // 1 is letter, 2 is A4, 3 is A6 and 4 is 4x6; any other paper id, 0 included, gives 5x7.
        switch (paperSize) {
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
    * Return a 12 images per page ltr document
    * 
    * @return 
    */
    private HtmlDocument buildPageLtr() {
        ImageTemplate params = new ImageTemplate();
        params.path = "/templates/image/12img/ltr-12img-sm.xhtml";
        params.rowPath = "/templates/image/12img/12imgMod2.xhtml";
        params.rowToken = "<<12imgMod2>>";
        // 142pt by 107pt is close to 4:3; for portrait photos fillTemplate makes the cell 107pt
        // wide and 142pt high.
        params.width = "142";
        params.height = "107";
        params.unit = "pt";
        params.marginTop = "22pt";
        return fillTemplate(params);
    }

    /**
    * Return a 12 images per page A4 document
    * 
    * @return
    */
    private HtmlDocument buildPageA4() {
        ImageTemplate params = new ImageTemplate();
        params.path = "/templates/image/12img/A4-12img-sm.xhtml";
        params.rowPath = "/templates/image/12img/12imgMod2.xhtml";
        params.rowToken = "<<12imgMod2>>";
        // 50.095mm by 37.571mm keeps 4:3 to three decimals (50.095 × 0.75 ≈ 37.571).
        params.width = "50.095";
        params.height = "37.571";
        params.unit = "mm";
        params.marginTop = "7.673mm";
        return fillTemplate(params);
    }

    /**
    * Return a 12 images per page 4x6 document
    * 
    * @return
    */
    private HtmlDocument build4x6() {
        ImageTemplate params = new ImageTemplate();
        // Printer type 4 selects a separate 4x6 page template.
        if (this.printerType == 4) {
            params.path = "/templates/image/12img/4x6-12img-sm-dj450.xhtml";
        } else {
            params.path = "/templates/image/12img/4x6-12img-sm.xhtml";
        }
        // The small-paper layouts use the 12imgMod row template and token; letter and A4 use
        // 12imgMod2.
        params.rowPath = "/templates/image/12img/12imgMod.xhtml";
        params.rowToken = "<<12imgMod>>";
        params.width = "72";
        params.height = "54";
        params.unit = "pt";
        params.marginTop = "11pt";
        return fillTemplate(params);
    }

    /**
    * Return a 12 images per page 5x7 document
    * 
    * @return 
    */
    private HtmlDocument build5x7() {
        ImageTemplate params = new ImageTemplate();
        params.path = "/templates/image/12img/5x7-12img-sm.xhtml";
        params.rowPath = "/templates/image/12img/12imgMod.xhtml";
        params.rowToken = "<<12imgMod>>";
        params.width = "86";
        params.height = "65";
        params.unit = "pt";
        params.marginTop = "15pt";
        return fillTemplate(params);
    }

    /**
    * Return a 12 images per page A6 document
    * 
    * @return 
    */
    private HtmlDocument buildA6() {
        ImageTemplate params = new ImageTemplate();
        if (this.printerType == 4) {
            params.path = "/templates/image/12img/4x6-12img-sm-dj450.xhtml";
        } else {
            params.path = "/templates/image/12img/A6-12img-sm.xhtml";
        }
        // This assignment runs after the branch above, so the A6 layout always uses this path
        // whatever the printer type.
        params.path = "/templates/image/12img/A6-12img-sm-dj450.xhtml";
        params.rowPath = "/templates/image/12img/12imgMod.xhtml";
        params.rowToken = "<<12imgMod>>";
        params.width = "25.4";
        params.height = "19.05";
        params.unit = "mm";
        params.marginTop = "3.881mm";
        return fillTemplate(params);
    }

    /**
    * Adds the list of photo rows to the template
    * 
    * @param config
    * @return
    */
    private HtmlDocument fillTemplate(ImageTemplate config) {
        StringBuffer buffer = null;
        Vector files = this.images;
        try {
            buffer = readResource(config.path, null);
            StringBuffer rowsHtml = new StringBuffer("");
            // Rounds the list up to whole rows of twelve: 13 photos leave 13 % 12 = 1, so 11
            // blanks are appended, giving 24 entries and two rows. A list of 0 or 12 photos gets
            // no blanks.
            if (files.size() % 12 != 0) {
                int emptyImages = 12 - (files.size() % 12);
                for (int i = 0; i < emptyImages; i++) {
                    ImageEntry image = new ImageEntry();
                    image.size = 0;
                    image.path = "/image/blank-img.jpg";
                    image.name = "blankimg.jpg";
                    files.addElement(image);
                }
            }
            int fileNumber = 0;
            // fileNumber keeps counting across rows, so row 1 begins at entry 12 and each entry is
            // visited once.
            for (int position = 0; position < files.size() / 12; position++) {
                StringBuffer rowHtml = readResource(config.rowPath, null);
                for (int i = 0; i < 12; i++) {
                    ImageEntry image = (ImageEntry) files.elementAt(fileNumber);
                    // Cells 0–2 get page position + 1, cells 3–5 get position + 2, cells 6–8 get
                    // position + 3 and cells 9–11 get position + 4. The i < 3 test in the next
                    // branch never holds there, so that branch reduces to i >= 6. Row 0 gives
                    // pages 1,1,1,2,2,2,3,3,3,4,4,4.
                    if (i < 3) {
                        ((ImageEntry) files.elementAt(fileNumber)).pageNumber = position + 1;
                    } else if (i < 3 || i >= 6) {
                        if (i >= 6 && i < 9) {
                            ((ImageEntry) files.elementAt(fileNumber)).pageNumber = position + 3;
                        } else {
                            ((ImageEntry) files.elementAt(fileNumber)).pageNumber = position + 4;
                        }
                    } else {
                        ((ImageEntry) files.elementAt(fileNumber)).pageNumber = position + 2;
                    }
                    // Only entries not named blankimg.jpg are renamed, after their vector index,
                    // so the 14th entry becomes 13.jpg.
                    if (!image.name.equals("blankimg.jpg")) {
                        image.name = new StringBuffer(String.valueOf(Integer.toString(fileNumber++))).append(".jpg").toString();
                    } else {
                        // a blank also moves on, so each blank cell takes its own entry
                        fileNumber++;
                    }
                    if (image.portrait) {
                        replaceText(rowHtml, "<<Width>>", new StringBuffer(String.valueOf(config.height)).append(config.unit).toString());
                        replaceText(rowHtml, "<<Height>>", new StringBuffer(String.valueOf(config.width)).append(config.unit).toString());
                    } else {
                        replaceText(rowHtml, "<<Width>>", new StringBuffer(String.valueOf(config.width)).append(config.unit).toString());
                        replaceText(rowHtml, "<<Height>>", new StringBuffer(String.valueOf(config.height)).append(config.unit).toString());
                    }
                    // Each replaceText fills only the first remaining placeholder, so the twelve
                    // passes fill the row template's placeholder sets in order; there is no
                    // <<MarginLeft>> step in this layout.
                    replaceText(rowHtml, "<<MarginTop>>", config.marginTop);
                    replaceText(rowHtml, "<<Image>>", image.name);
                }
                rowsHtml.append(rowHtml.toString());
            }
            // All the filled rows replace the row token in the page template in a single step.
            replaceText(buffer, config.rowToken, rowsHtml.toString());
        } catch (Exception e) {
        }
        // An exception above is dropped silently, so the document may wrap a null buffer or an
        // unfilled page, and it still carries the padded list.
        HtmlDocument document = new HtmlDocument(buffer);
        document.elements = files;
        return document;
    }
}
