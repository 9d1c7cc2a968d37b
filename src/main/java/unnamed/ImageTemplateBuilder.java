/*
 * Builds a print document that places one photo per module in an XHTML page, choosing fixed layout
 * numbers by paper size and printer type. The constructor takes the photo list, paper id and
 * detected printer type from the session. build dispatches on the paper id to one size method,
 * which fills an ImageTemplate with a template path, page size, crop and draw texts and the
 * numbers used for padding. fillTemplate then reads the page resource, fills in the page size,
 * expands one module resource per photo and inserts all modules into the page. The returned
 * HtmlDocument shares the same photo Vector, whose entries have by then been renamed to match the
 * image placeholders.
 */
package unnamed;

import java.util.Vector;

public final class ImageTemplateBuilder extends TemplateBuilder {
    /**
     * Photo entries to print, read in list order; fillTemplate casts each element to ImageEntry
     * and renames it.
     */
    private Vector items;
    /**
     * Paper id from the session options; build maps 1 to letter, 2 to A4, 3 to A6, 4 to 4x6 and
     * anything else to 5x7.
     */
    private int sizeCode;
    /**
     * Consulted only by build4x6, build5x7 and buildA6; the letter and A4 layouts ignore it.
     */
    private int printerType;
    private String letterTemplatePath;
    /**
     * Text fields are copied verbatim into the XHTML with the unit appended, while the numeric
     * twins feed the padding arithmetic in fillTemplate.
     */
    private String letterShortSideText;
    private String letterLongSideText;
    private int letterShortSide;
    private int letterLongSide;
    private String letterHeightText;
    private String letterDrawHeightText;
    private int letterPageHeight;
    private int letterMargin;
    private String letterMarginTopText;
    private String a4TemplatePath;
    private String a4ShortSideText;
    private String a4LongSideText;
    /**
     * Stored as doubles because the A4 layout works in millimetres with fractional sizes.
     */
    private double a4ShortSide;
    private double a4LongSide;
    private String a4HeightText;
    private String a4WidthText;
    private int a4PageHeight;
    private double a4Margin;
    private String a4MarginText;
    private String fourSixWidthText;
    private String fourSixHeightText;
    private int fourSixWidth;
    private int fourSixHeight;
    private String fourSixCropWidthText;
    private String fourSixCropHeightText;
    private int fourSixCropWidth;
    private int fourSixCropHeight;
    private String fourSixDrawHeightText;
    private String fourSixDrawWidthText;
    private int fourSixDrawWidth;
    private int fourSixMargin;
    private String fourSixMarginText;
    /**
     * Used only as the top margin of the 4x6 layout for printer type 2, giving "0pt".
     */
    private String zeroText;
    private String fiveSevenWidthText;
    private String fiveSevenHeightText;
    private String fiveSevenCropWidthText;
    private String fiveSevenCropHeightText;
    private int fiveSevenCropWidth;
    private int fiveSevenCropHeight;
    private int fiveSevenDrawWidth;
    private int fiveSevenMargin;
    private String fiveSevenMarginText;
    /**
     * Page multipliers for the 5x7 padding formula; edgeY replaces edgeX for landscape photos.
     */
    private int fiveSevenEdgeX;
    private int fiveSevenEdgeY;
    private String a6CropWidthText;
    private String a6CropHeightText;
    private int a6CropWidth;
    private int a6CropHeight;
    private String a6WidthText;
    private String a6HeightText;
    private double a6Width;
    private int a6Height;
    private String a6DrawWidthText;
    private String a6DrawHeightText;
    private int a6DrawWidth;
    private double a6Margin;
    private String a6MarginText;

	public ImageTemplateBuilder(PhotoPager session) {
            this.items = new Vector();
            
            this.letterTemplatePath = "/templates/image/1img/ltr-1img-lg.xhtml";
            this.letterShortSideText = "288";
            this.letterLongSideText = "432";
            this.letterShortSide = 288;
            this.letterLongSide = 432;
            this.letterHeightText = "432";
            this.letterDrawHeightText = "324";
            this.letterPageHeight = 792;
            this.letterMargin = 18;
            this.letterMarginTopText = "-18";
            
            this.a4TemplatePath = "/templates/image/1img/A4-1img-lg.xhtml";
            this.a4ShortSideText = "101.6";
            this.a4LongSideText = "152.4";
            this.a4ShortSide = 101.6D;
            this.a4LongSide = 152.4D;
            this.a4HeightText = "152.4";
            this.a4WidthText = "114.3";
            this.a4PageHeight = 297;
            this.a4Margin = 6.35D;
            this.a4MarginText = "-6.35";
            
            this.fourSixWidthText = "432";
            this.fourSixHeightText = "288";
            this.fourSixWidth = 432;
            this.fourSixHeight = 288;
            this.fourSixCropWidthText = "252";
            this.fourSixCropHeightText = "336";
            this.fourSixCropWidth = 252;
            this.fourSixCropHeight = 336;
            this.fourSixDrawHeightText = "324";
            this.fourSixDrawWidthText = "432";
            this.fourSixDrawWidth = 432;
            this.fourSixMargin = 18;
            this.fourSixMarginText = "-18";
            this.zeroText = "0";
            
            this.fiveSevenWidthText = "504";
            this.fiveSevenHeightText = "378";
            this.fiveSevenCropWidthText = "540";
            this.fiveSevenCropHeightText = "360";
            this.fiveSevenCropWidth = 540;
            this.fiveSevenCropHeight = 360;
            this.fiveSevenDrawWidth = 72;
            this.fiveSevenMargin = 18;
            this.fiveSevenMarginText = "-9";
            this.fiveSevenEdgeX = 7;
            this.fiveSevenEdgeY = 5;
            
            this.a6CropWidthText = "148";
            this.a6CropHeightText = "105";
            this.a6CropWidth = 148;
            this.a6CropHeight = 105;
            this.a6WidthText = "92.25";
            this.a6HeightText = "123";
            this.a6Width = 92.25D;
            this.a6Height = 123;
            this.a6DrawWidthText = "148";
            this.a6DrawHeightText = "105";
            this.a6DrawWidth = 148;
            this.a6Margin = 6.35D;
            this.a6MarginText = "-3";
           // Replaces the Vector created above, so items is the session's own photo list and later
           // renaming is visible through the session.
           this.items = session.photos;
            this.sizeCode = session.options.paperId;
            // printerType values 2, 3 and 8 select the full-bleed (fb) templates and swapped page
            // sizes in the builders. The value 4 selects the dj450 variants.
            this.printerType = PrintUtils.detectPrinterType(session.options.hash);
            System.gc();
        }

    public final HtmlDocument build() {
        HtmlDocument document = null;

        switch (this.sizeCode) {
            case 1:
                document = new HtmlDocument(this.buildLetter());
                break;
            case 2:
                document = new HtmlDocument(this.buildA4());
                break;
            case 3:
                document = new HtmlDocument(this.buildA6());
                break;
            case 4:
                document = new HtmlDocument(this.build4x6());
                break;
            // Any other paper id, including zero or negative values, falls through to the 5x7
            // layout.
            default:
                document = new HtmlDocument(this.build5x7());
                break;
        }

        // fillTemplate has already named each entry "0.jpg", "1.jpg" and so on, matching the image
        // references written into the page.
        document.elements = this.items;
        return document;
    }


	/**
	 * Letter layout in points: imageWidth takes the long side (432) and imageHeight the short side
	 * (288), so a portrait photo is padded using 432 and a landscape one using 288.
	 */
	private StringBuffer buildLetter() {
        ImageTemplate letter = new ImageTemplate();
        
        letter.path = this.letterTemplatePath;
        letter.pageSize = "8.5in 11in";
        letter.imageWidth = this.letterLongSide;
        letter.imageHeight = this.letterShortSide;
        letter.cropHeightText = this.letterLongSideText;
        letter.cropWidthText = this.letterShortSideText;
        letter.heightText = this.letterHeightText;
        letter.widthText = this.letterDrawHeightText;
        // drawWidth is the letter page height 792, which fillTemplate multiplies by edgeX when
        // computing padding.
        letter.drawWidth = this.letterPageHeight;
        letter.margin = this.letterMargin;
        letter.unit = "pt";
        // The margin text and unit combine into "-18pt"; the numeric margin 18 is used separately
        // in the padding check.
        letter.marginTop = new StringBuffer(String.valueOf(this.letterMarginTopText)).append(letter.unit).toString();
        letter.marginLeft = "auto";
        
        return this.fillTemplate(letter);
    }

    private StringBuffer buildA4() {
        ImageTemplate a4 = new ImageTemplate();
        
        a4.path = this.a4TemplatePath;
        // The page size is fixed to A4 in millimetres even though the crop sizes are 101.6 by
        // 152.4 mm.
        a4.pageSize = "210mm 297mm";
        a4.imageWidth = this.a4LongSide;
        a4.imageHeight = this.a4ShortSide;
        a4.cropHeightText = this.a4LongSideText;
        a4.cropWidthText = this.a4ShortSideText;
        a4.heightText = this.a4HeightText;
        a4.widthText = this.a4WidthText;
        a4.drawWidth = this.a4PageHeight;
        a4.margin = this.a4Margin;
        a4.unit = "mm";
        a4.marginTop = new StringBuffer(String.valueOf(this.a4MarginText)).append(a4.unit).toString();
        a4.marginLeft = "auto";
        
        return this.fillTemplate(a4);
    }

    private StringBuffer build4x6() {
        ImageTemplate fourSix = new ImageTemplate();
        String path = null;

        // Printer types 2, 3 and 8 use the full-bleed template, type 4 the dj450 no-border file,
        // and all others the plain no-border file.
        path = this.printerType != 2 && this.printerType != 3 && this.printerType != 8 ? (this.printerType == 4 ? "/templates/image/1img/4x6-1img-lg-nb-dj450.xhtml" : "/templates/image/1img/4x6-1img-lg-nb.xhtml") : "/templates/image/1img/4x6-1img-lg-fb.xhtml";
        fourSix.path = path;
        fourSix.pageSize = "4in 6in";
        fourSix.drawWidth = this.fourSixDrawWidth;
        fourSix.margin = this.fourSixMargin;
        fourSix.unit = "pt";
        fourSix.marginTop = new StringBuffer(String.valueOf(this.fourSixMarginText)).append(fourSix.unit).toString();
        fourSix.marginLeft = "auto";
        // Full-bleed branch: the page size becomes "6in 4in" with "4in 6in" as the alternate, and
        // the image is 432 by 288 with zero edges. For a portrait photo, padding is (0 * 432 -
        // 432) / 2 - 18 = -234, below the margin, so PaddingTop is "0pt".
        if(this.printerType == 2 || this.printerType == 3 || this.printerType == 8){
        	// The two branches set identical fields, except that type 2 also resets the top margin
        	// from "-18pt" to "0pt".
        	if(this.printerType == 2){
        		fourSix.heightText = this.fourSixDrawWidthText;
                fourSix.widthText = this.fourSixDrawHeightText;
                fourSix.imageHeight = this.fourSixHeight;
                fourSix.cropWidthText = this.fourSixHeightText;
                fourSix.marginTop = new StringBuffer(String.valueOf(this.zeroText)).append(fourSix.unit).toString();
        	}
        	else{
        		fourSix.heightText = this.fourSixDrawWidthText;
                fourSix.widthText = this.fourSixDrawHeightText;
                fourSix.imageHeight = this.fourSixHeight;
                fourSix.cropWidthText = this.fourSixHeightText;
        	}
	        fourSix.imageWidth = this.fourSixWidth;
	        fourSix.cropHeightText = this.fourSixWidthText;
	        fourSix.edgeX = 0;
	        fourSix.edgeY = 0;
	        fourSix.pageSize = "6in 4in";
            fourSix.alternateSize = "4in 6in";
        }
        else{
        	// No-border branch: the image is the 252 by 336 crop box, and edgeX and edgeY keep
        	// whatever ImageTemplate holds by default.
        	fourSix.heightText = this.fourSixDrawWidthText;
	        fourSix.widthText = this.fourSixDrawHeightText;
	        fourSix.imageWidth = this.fourSixCropWidth;
	        fourSix.imageHeight = this.fourSixCropHeight;
	        fourSix.cropHeightText = this.fourSixCropWidthText;
	        fourSix.cropWidthText = this.fourSixCropHeightText;
        }
        
        return this.fillTemplate(fourSix);
    }

    /**
     * 5x7 layout in points. For a portrait photo, padding is (7 * 72 - 540) / 2 - 18 = -36. For a
     * landscape photo, edgeX becomes 5, so (5 * 72 - 360) / 2 - 18 = -18. Both fall below the
     * margin of 18, so PaddingTop is "0pt".
     */
    private StringBuffer build5x7() {
        ImageTemplate fiveSeven = new ImageTemplate();
		String path;
        if(this.printerType == 2 || this.printerType == 3 || this.printerType == 8){
        	path = "/templates/image/1img/5x7-1img-lg-fb.xhtml";
        	fiveSeven.pageSize = "7in 5in";
        	fiveSeven.alternateSize = "5in 7in";
        }
        else{
        	path = "/templates/image/1img/5x7-1img-lg-nb.xhtml";
        	fiveSeven.pageSize = "5in 7in";
        }
        fiveSeven.path = path;
        fiveSeven.heightText = this.fiveSevenWidthText;
        fiveSeven.widthText = this.fiveSevenHeightText;
        fiveSeven.imageWidth = this.fiveSevenCropWidth;
        fiveSeven.imageHeight = this.fiveSevenCropHeight;
        fiveSeven.cropHeightText = this.fiveSevenCropWidthText;
        fiveSeven.cropWidthText = this.fiveSevenCropHeightText;
        fiveSeven.drawWidth = this.fiveSevenDrawWidth;
        fiveSeven.margin = this.fiveSevenMargin;
        fiveSeven.unit = "pt";
        // The CSS margin comes from its own text, giving "-9pt", while fiveSevenMargin (18) only
        // enters the padding comparison.
        fiveSeven.marginTop = new StringBuffer(String.valueOf(this.fiveSevenMarginText)).append(fiveSeven.unit).toString();
        fiveSeven.marginLeft = "auto";
        fiveSeven.edgeX = this.fiveSevenEdgeX;
        fiveSeven.edgeY = this.fiveSevenEdgeY;

        return this.fillTemplate(fiveSeven);
    }

    private StringBuffer buildA6() {
        ImageTemplate a6 = new ImageTemplate();
        String path = null;
        String pageSize;
        // Printer types 2, 3 and 8 take the full-bleed file, type 4 the dj450 no-border file, and
        // others the plain no-border file; every path ends with page size "148mm 105mm".
        if(this.printerType != 2 && this.printerType != 3 && this.printerType != 8){
        	path = this.printerType == 4 ? "/templates/image/1img/A6-1img-lg-nb-dj450.xhtml" : "/templates/image/1img/A6-1img-lg-nb.xhtml";
        	pageSize = "148mm 105mm";
        }else{
        	path = "/templates/image/1img/A6-1img-lg-fb.xhtml";
        	
        	if(this.printerType == 3){
        		pageSize = "148mm 105mm";
        		
        	}
        	else{
        		pageSize = "148mm 105mm";
        	}
        }
        
        // The alternate size is set for every printer type, unlike the 4x6 and 5x7 layouts, which
        // set it only for full bleed.
        a6.alternateSize = "105mm 148mm";
        a6.path = path;
        a6.pageSize = pageSize;
        a6.heightText = this.a6DrawWidthText;
        a6.widthText = this.a6DrawHeightText;
        if(this.printerType == 2 || this.printerType == 3 || this.printerType == 8){
	        if(this.printerType == 2){
	        	
	        }
	        else{
	        	
	        }
	        // Full bleed uses the 148 by 105 mm crop box with zero edges, so padding is negative
	        // and resolves to "0mm".
	        a6.imageWidth = this.a6CropWidth;
	        a6.imageHeight = this.a6CropHeight;
	        a6.edgeX = 0;
	        a6.edgeY = 0;
	        a6.cropHeightText = this.a6CropWidthText;
	        a6.cropWidthText = this.a6CropHeightText;
        }
        else{
        	// No-border printers use the 92.25 by 123 mm crop box; the edges are not set here.
        	a6.imageWidth = this.a6Width;
	        a6.imageHeight = this.a6Height;
	        a6.cropHeightText = this.a6WidthText;
	        a6.cropWidthText = this.a6HeightText;
        }
        a6.drawWidth = this.a6DrawWidth;
        a6.margin = this.a6Margin;
        a6.unit = "mm";
        // Gives "-3mm", independent of the 6.35 mm margin used for padding.
        a6.marginTop = new StringBuffer(String.valueOf(this.a6MarginText)).append(a6.unit).toString();
        a6.marginLeft = "auto";
        
        System.gc();

        return this.fillTemplate(a6);
    }

    /**
     * Returns the page with every placeholder filled. It reads the first entry before the loop, so
     * an empty photo list throws inside the try block, and that failure is reported as a
     * NullPointerException like any other.
     */
    private StringBuffer fillTemplate(ImageTemplate template) {
    	String modules = null;

        try {
            System.gc();
            StringBuffer page = this.readResource(template.path, null);

            System.gc();
           
            // The first photo's orientation alone sets the page size for the whole document:
            // portrait uses pageSizeName(), landscape the raw pageSize string.
            if (((ImageEntry)this.items.elementAt(0)).portrait) {
                this.replaceText(page, "<<PageSize>>", template.pageSizeName());
            } else {
                this.replaceText(page, "<<PageSize>>", template.pageSize);
            }

            modules = "";
            Vector stringBuffers = new Vector();

            ImageEntry entry;
            StringBuffer buffer;
            int index;
            for(index = 0; index < this.items.size(); ++index) {
                entry = (ImageEntry)this.items.elementAt(index);
                // Entries are named by their position, so the first becomes "0.jpg"; the same name
                // is written to the <<Image>> placeholder below.
                entry.name = new StringBuffer(String.valueOf(Integer.toString(index))).append(".jpg").toString();
                // The module resource is read again for each photo, so each one starts from an
                // untouched copy of the placeholders.
                buffer = this.readResource("/templates/image/1img/1imgMod.xhtml", null);
                System.gc();
                double imageSize;
                // A portrait photo uses the crop and draw texts as given; a landscape photo swaps
                // width with height and pads against imageHeight instead of imageWidth.
                if (entry.portrait) {
                    imageSize = template.imageWidth;
                    this.replaceText(buffer, "<<CropBoxWidth>>", new StringBuffer(String.valueOf(template.cropWidthText)).append(template.unit).toString());
                    this.replaceText(buffer, "<<CropBoxHeight>>", new StringBuffer(String.valueOf(template.cropHeightText)).append(template.unit).toString());
                    this.replaceText(buffer, "<<Width>>", new StringBuffer(String.valueOf(template.widthText)).append(template.unit).toString());
                    this.replaceText(buffer, "<<Height>>", new StringBuffer(String.valueOf(template.heightText)).append(template.unit).toString());
                } else {
                    imageSize = template.imageHeight;
                    this.replaceText(buffer, "<<CropBoxWidth>>", new StringBuffer(String.valueOf(template.cropHeightText)).append(template.unit).toString());
                    this.replaceText(buffer, "<<CropBoxHeight>>", new StringBuffer(String.valueOf(template.cropWidthText)).append(template.unit).toString());
                    this.replaceText(buffer, "<<Width>>", new StringBuffer(String.valueOf(template.heightText)).append(template.unit).toString());
                    this.replaceText(buffer, "<<Height>>", new StringBuffer(String.valueOf(template.widthText)).append(template.unit).toString());
                    // Writes to the shared template, so after the first landscape photo edgeX
                    // stays equal to edgeY for every later photo, portrait ones included.
                    template.edgeX = template.edgeY;
                }

                double padding;
                // Padding is half the space left after the image on edgeX pages of drawWidth,
                // minus the margin. Any value below the margin, negative ones included, is written
                // as zero; otherwise Double.toString gives text such as "36.0" before the unit.
                if ((padding = (template.edgeX * template.drawWidth - imageSize) / 2 - template.margin) < template.margin) {
                    this.replaceText(buffer, "<<PaddingTop>>", new StringBuffer("0").append(template.unit).toString());
                } else {
                    this.replaceText(buffer, "<<PaddingTop>>", new StringBuffer(String.valueOf((new Double(padding)).toString())).append(template.unit).toString());
                }

                this.replaceText(buffer, "<<MarginTop>>", template.marginTop);
                this.replaceText(buffer, "<<MarginLeft>>", template.marginLeft);
                this.replaceText(buffer, "<<Image>>", new StringBuffer(String.valueOf(Integer.toString(index))).append(".jpg").toString());
                // Modules are appended in list order and inserted into the page once, after the
                // loop.
                modules = new StringBuffer(String.valueOf(modules)).append(buffer.toString()).toString();
            }

            this.replaceText(page, "<<1imgMod>>", modules);
            return page;
        } catch (Exception e) {
        	
            throw new NullPointerException("weoeoeoeoe");
        }
    }
}
