/*
 * Builds an XHTML contact page, and the list of images it refers to, from resource templates
 * chosen by the session's paper id. build calls buildHtml, which fills the outer template's CSS
 * and label marks, then fills a fresh block template for each contact through the format methods,
 * each of which wraps its values in DataObject.xhtml via fillDataObject. Photos are read, written
 * to a temp directory as photo0.jpg, photo1.jpg and so on, and recorded in photoFiles. After the
 * loop, buildImageList joins the fixed template images with photoFiles into images, which build
 * hands to the returned page.
 */
package unnamed;

import java.util.Vector;

public final class ContactPageBuilder extends TemplateBuilder {
	/**
	 * Replaced in the constructor by the session's list. Each element is read as a ContactEntry
	 * and gives one page block, in list order.
	 */
	private Vector contacts = new Vector();
	/**
	 * Image list for the finished page. It is filled at the end of buildHtml, then handed over and
	 * cleared in build.
	 */
	private Vector images = new Vector();
	/**
	 * Photos copied to the temp directory during buildHtml, in photo0, photo1 order.
	 * buildPageImages appends them after the fixed images.
	 */
	private Vector photoFiles = new Vector();
	/**
	 * Paper id from the session options. Values 1 to 4 pick their own templates and CSS, and any
	 * other value falls to each chooser's default.
	 */
	private int layout;
	/**
	 * Set once the temp directory has been deleted and created again, so that happens at most once
	 * per builder. If either step fails, it is tried again at the next contact with a photo.
	 */
	private boolean tmpDirReady = false;

	public ContactPageBuilder(PhotoPager session) {
		contacts = session.contacts;
		layout = session.options.paperId;
	}

	/**
	 * images is handed to the page and the field is set to null; a second call builds the page and
	 * its image list again.
	 */
	public HtmlDocument build() {
		// buildHtml also sets images, so it must run before that field is read below.
		StringBuffer html = buildHtml();
		HtmlDocument page = new HtmlDocument(html);

		page.elements = images;
		images = null;

		System.gc();
		System.gc();
		System.gc();

		return page;
	}

	/**
	 * Fills the outer template, then adds one block per contact, and builds the image list. Any
	 * exception while filling is thrown on as a RuntimeException, so the print reports it.
	 */
	private StringBuffer buildHtml() {
		StringBuffer pageMarkup = null;

		try {
			// The outer template holds the CSS and label marks and one <<ContactData>> mark that
			// later takes every contact block.
			String pageTemplate = getContactTemplate();
			pageMarkup = readResource(pageTemplate, "UTF-8");

			replaceText(pageMarkup, "<<XmlLang>>", "");
			// The three CSS imports are filled with the text of the CSS files themselves, chosen
			// by layout. A CSS file that fails to load leaves its mark replaced by an empty
			// string.
			replaceText(pageMarkup, "<<firstCSSImport>>", getLayoutCss());
			replaceText(pageMarkup, "<<secondCSSImport>>", getHeadFootCss());
			replaceText(pageMarkup, "<<thirdCSSImport>>", getContactCss());

			replaceText(
				pageMarkup,
				"<<LabelTitleContact>>",
				new String(
					(PrintUtils
						.getString(
							"JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_TYPE_VALUE"))
						.getBytes("UTF-8"),
					"UTF-8"));
			replaceText(
				pageMarkup,
				"<<PrintDateTime>>",
				PrintUtils.currentTimestamp());

			// Collects the filled blocks of all contacts in order, joined with no separator. It
			// goes into <<ContactData>> after the loop.
			String pageMarkupData = "";

			int photoCount = 0;
			// Cleared so a repeated build lists only the photos of this pass, and the photo
			// numbers restart at photo0.
			photoFiles.removeAllElements();
			for (int i = 0; i < contacts.size(); i++) {
				System.gc();

				ContactEntry entry = (ContactEntry) contacts.elementAt(i);
				// prepare runs before any field of the entry is read.
				entry.prepare();

				StringBuffer tmpBuffer = new StringBuffer();
				// Each contact gets a fresh copy of the block template chosen by layout, since the
				// marks are replaced in place.
				StringBuffer pageData =
					readResource(getPageTemplate(), "UTF-8");

				System.gc();
				replaceText(pageData, "<<Width>>", getPhotoWidth());
				System.gc();
				replaceText(pageData, "<<ContactName>>", entry.name);
				System.gc();
				replaceText(pageData, "<<Company>>", entry.company);
				System.gc();
				replaceText(pageData, "<<Position>>", entry.position);
				System.gc();
				replaceText(pageData, "<<Width>>", getPhotoWidth());

				// An empty photoPath gives the blank image. Its file, contactblank.jpg, is always
				// in the list from buildPageImages.
				if (entry.photoPath.equals("")) {
					replaceText(pageData, "<<Image>>", "contactblank.jpg");
				} else {
					try {
						tmpBuffer = new StringBuffer();
						/* delete any old temp dir first, then create it again */
						if (!tmpDirReady) {
							// The directory is recreated only when the delete succeeds. Otherwise
							// tmpDirReady stays false and the next photo tries again.
							if (PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", tmpBuffer)) {
								if (PrintUtils.createDirectory("c:/Other/tmpDirHP/"))
									tmpDirReady = true;
							}
						}
						byte[] fileContent = null;

						// Drops the first eight characters of photoPath before reading. A path
						// shorter than that throws, and the catch below puts in the blank image.
						fileContent =
							PrintUtils.readJpegBytes(
								entry.photoPath.substring(8, entry.photoPath.length()));

						// A null read result gives the blank image without adding to photoFiles or
						// advancing photoCount.
						if (fileContent != null) {
							ImageEntry image = new ImageEntry();
							String tmpfile = "c:/Other/tmpDirHP/photo" + photoCount + ".jpg";
							// A photo that could not be written gives the blank photo through the
							// catch below.
							if (!PrintUtils.writeFile(fileContent, tmpfile)) {
								throw new Exception(tmpfile);
							}
							image.path = tmpfile;
							image.name = "photo" + photoCount + ".jpg";
							image.size = fileContent.length;

							photoFiles.addElement(image);

							replaceText(
								pageData,
								"<<Image>>",
								"photo" + photoCount + ".jpg");

							fileContent = null;
							// photoCount advances only for photos that were read, so the names
							// photo0, photo1, ... have no gaps and match photoFiles in order.
							photoCount++;

							System.gc();
						} else {
							replaceText(pageData, "<<Image>>", "contactblank.jpg");
						}
					} catch (Exception e) {
						replaceText(pageData, "<<Image>>", "contactblank.jpg");
					}
				}

				System.gc();
				// Each section label comes from the string table and each section body from a
				// format method. A format method gives an empty-section object when the contact
				// has nothing for that section.
				replaceText(pageData, "<<LabelInformation>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_SECTION_INFORMATION"));
				System.gc();
				replaceText(pageData, "<<InformationData>>", formatPhones(entry));
				System.gc();
				replaceText(pageData, "<<LabelAddress>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_SECTION_ADDRESS"));
				System.gc();
				replaceText(pageData, "<<AddressData>>", formatObjectLines(entry.address));
				System.gc();
				replaceText(pageData, "<<LabelInternet>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_SECTION_INTERNET"));
				System.gc();
				replaceText(pageData,"<<InternetData>>",formatEmailUrls(entry));
				System.gc();
				replaceText(pageData, "<<LabelNotes>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_SECTION_NOTES"));
				System.gc();
				replaceText(pageData, "<<NotesData>>", formatMultiline(entry.notes));
				System.gc();
				replaceText(pageData, "<<LabelOtherInfo>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_SECTION_OTHER"));
				System.gc();
				replaceText(pageData, "<<OtherInfoData>>", formatBirthday(entry.birthday));

				pageMarkupData = pageMarkupData + pageData.toString();
			}

			System.gc();
			// Every contact block goes into the single <<ContactData>> mark of the outer template.
			replaceText(pageMarkup, "<<ContactData>>", pageMarkupData);

			replaceText(pageMarkup, "<<LabelEndType>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_ENDNOTES"));
			System.gc();
			System.gc();
			System.gc();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}

		// Built only after the loop has filled photoFiles. It is not reached when filling throws,
		// so images is then left unchanged.
		images = buildImageList();
		return pageMarkup;
	}

	/**
	 * Reads the page CSS for the layout (1 ltr, 2 A4, 3 A6, 4 4x6, others ltr) and puts the page
	 * header string plus a space in <<LabelPageCount>>. If the read fails, the empty buffer gives
	 * an empty string.
	 */
	private String getLayoutCss() {
		StringBuffer content = new StringBuffer();
		String resource = "";
		switch (layout) {
			case 1 :
				resource = "/templates/shared/ltr-common-graphic.css";
				break;
			case 2 :
				resource ="/templates/shared/A4-common-graphic.css";
				break;
			case 3 :
				resource = "/templates/shared/A6-common-graphic.css";
				break;
			case 4:
				resource = "/templates/shared/4x6-common-graphic.css";
				break;
			default :
				resource = "/templates/shared/ltr-common-graphic.css";
		}
		try {
			content = readResource(resource, null);
			replaceText(content, "<<LabelPageCount>>", PrintUtils.getString(LayoutConstants.pageHeaderKey) + " ");
		} catch (Exception e) {
		}
		return content.toString();
	}

	/**
	 * Layouts 3 and 4 take the small-page header and footer CSS; 1, 2 and every other value take
	 * the large-page one. A failed read gives an empty string.
	 */
	private String getHeadFootCss() {
		StringBuffer content = new StringBuffer();
		String resource = "";
		switch (layout) {
			case 1 :
				resource = "/templates/shared/largepage-common-head-foot.css";
				break;
			case 2 :
				resource ="/templates/shared/largepage-common-head-foot.css";
				break;
			case 3 :
				resource = "/templates/shared/smallpage-common-head-foot.css";
				break;
			case 4:
				resource = "/templates/shared/smallpage-common-head-foot.css";
				break;
			default :
				resource = "/templates/shared/largepage-common-head-foot.css";
		}
		try {
			content = readResource(resource, null);
		}
		catch (Exception e) {
		}
		return content.toString();
	}

	/**
	 * Layouts 3 and 4 take the multi contact CSS, and all others the small one. A failed read
	 * gives an empty string.
	 */
	private String getContactCss() {
            StringBuffer content = new StringBuffer();
		String resource = "";
		switch (layout) {
			case 1 :
				resource = "/templates/shared/contact/ltr-contact-small.css";
				break;
			case 2 :
				resource ="/templates/shared/contact/ltr-contact-small.css";
				break;
			case 3 :
				resource = "/templates/shared/contact/4x6-contact-multi.css";
				break;
			case 4:
				resource = "/templates/shared/contact/4x6-contact-multi.css";
				break;
			default :
				resource = "/templates/shared/contact/ltr-contact-small.css";
		}
		try {
			content = readResource(resource, null);
		}
		catch (Exception e) {
		}
		return content.toString();
	}

	/**
	 * Returns a resource path, not content. Layouts 3 and 4 use SmallContactData.xhtml, and all
	 * others use SmallContactData2.xhtml.
	 */
	private String getPageTemplate() {
		String resource = "";
		switch (layout) {
			case 3 :
			case 4 :
				resource = "/templates/contact/SmallContactData.xhtml";
				break;
			default :
				resource = "/templates/contact/SmallContactData2.xhtml";
		}
		return resource;
	}

	/**
	 * Unlike the CSS choosers, the default here differs from layout 1. Values other than 1 to 4,
	 * such as 5, take the 5x7 template.
	 */
	private String getContactTemplate() {
		String resource = "";
		switch (layout) {
			case 1 :
				resource = "/templates/contact/ltr-contact-small.xhtml";
				break;
			case 2 :
				resource ="/templates/contact/A4-contact-small.xhtml";
				break;
			case 3 :
				resource = "/templates/contact/A6-contact-small.xhtml";
				break;
			case 4:
				resource ="/templates/contact/4x6-contact-small.xhtml";
				break;
			default :
				resource ="/templates/contact/5x7-contact-small.xhtml";
		}
		return resource;
	}

	/**
	 * Layouts 1, 2 and 5 get 48pt photos and the rest 32pt. The same 1, 2, 5 split picks the page
	 * divider in buildPageImages.
	 */
	private String getPhotoWidth() {
		if (layout == 1
			|| layout == 2
			|| layout == 5)
			return "48pt";
		else
			return "32pt";
	}

	/**
	 * Adds one data object per non-empty number, in the order mobile, home, work, fax, other. The
	 * home and work labels join the phone label with the home or work label. An exception, such as
	 * a null field, stops the checks but keeps what was built so far. If nothing was added, one
	 * empty-section object is returned.
	 */
	private String formatPhones(ContactEntry entry) {
		String s = "";
		try {
			if (!entry.mobile.equals("")) {
				s =
					s
						+ fillDataObject(
							PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_MOBILE"),
							entry.mobile);
			}

			if (!entry.homePhone.equals("")) {
				s =
					s
						+ fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_PHONE")
							+ PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_HOME"),
							entry.homePhone);
			}

			if (!entry.workPhone.equals("")) {
				s =
					s
						+ fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_PHONE")
							+ PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_WORK"),
							entry.workPhone);
			}

			if (!entry.fax.equals("")) {
				s =
					s
						+ fillDataObject(
							PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_FAX"),
							entry.fax);
			}

			if (!entry.otherPhone.equals("")) {
				s =
					s
						+ fillDataObject(
							PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_SECTION_OTHER"),
							entry.otherPhone);
			}
		} catch (Exception e) {
		}
		if (s.equals(""))
			s = fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_EMPTY_SECTION"),"");

		return s;
	}

	/**
	 * A null array gives the empty-section object. Otherwise each non-null, non-empty line is
	 * wrapped in an object_info div, and all of them go into one unlabeled data object; for {"a",
	 * "", null} that is one div. An array with no usable lines gives an unlabeled object with
	 * empty data, not the empty-section label.
	 */
	private String formatObjectLines(String[] arr) {
            String s = fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_EMPTY_SECTION"), "");
            String t="";
			String temp = null;
		try {
			if (arr != null) {
				for (int i = 0; i < arr.length; i++) {
					temp = arr[i];
					if (temp != null && !temp.equals(""))
						t =t + "<div class=\"object_info\">" + temp + "</div>";
				}
				s = fillDataObject("", t);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Email comes before URL. If s is still empty at the end, because neither is set or the first
	 * check threw, the empty-section object is returned.
	 */
	private String formatEmailUrls(ContactEntry entry) {
            String s = "";
		try {
			if (!entry.email.equals("")) {
				s =s
						+ fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_EMAIL"),entry.email);
			}

			if (!entry.url.equals("")) {
				s =s
						+ fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_URL"),entry.url);
			}
		} catch (Exception e) {
		}
		if (s.equals(""))
			s = fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_EMPTY_SECTION"),"");
		return s;
	}

	/**
	 * Splits on carriage returns only: "ab\rcd" becomes two object_info divs, ab and cd, joined by
	 * a newline, and any '\n' in the text stays inside its div. Empty text, or a null that throws
	 * on length, gives the empty-section object.
	 */
	private String formatMultiline(String arg) {
		String temp =fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_EMPTY_SECTION"), "");
		String s = "<div class=\"object_info\">";
		int c;
		try {
			if (arg.length() > 0) {
				for (int i = 0; i < arg.length(); i++) {
					c = arg.charAt(i);
					if (c != '\r')
						s = s + (char) c;
					else
						s = s + "</div>\n<div class=\"object_info\">";
				}
				s = s + "</div>";
				return fillDataObject("", s);
			}
			return temp;
		} catch (Exception e) {
		}

		return temp;
	}

	/**
	 * An empty birthday gives the empty-section object. A null one throws; that is not caught here
	 * and ends in buildHtml's catch.
	 */
	private String formatBirthday(String arg) {
            String temp = null;
		if (arg.equals(""))
			temp = fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_EMPTY_SECTION"), "");
		else
			temp = fillDataObject(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CONTACT_TEMPLATE_BIRTHDAY"), arg);
		return temp;
	}

	/**
	 * Each call reads DataObject.xhtml anew and fills in the label and the data. On a failure the
	 * stack trace is printed and whatever the buffer holds is returned, which is an empty string
	 * if the read itself failed.
	 */
	private String fillDataObject(String label, String data) {
            StringBuffer temp = new StringBuffer();
		try {
			temp = readResource("/templates/contact/DataObject.xhtml", "UTF-8");
			replaceText(temp, "<<DataObjectLabel>>", label);
			replaceText(temp, "<<DataObjectInfo>>", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp.toString();
	}

	/**
	 * The list order is: contact icon, the color band entry twice (the same object added two
	 * times), then the blank photo, the page divider and the copied photos from buildPageImages.
	 * Layouts 3 and 4 take colorband-01, and the others colorband-02.
	 */
	private Vector buildImageList() {
		Vector imageList = new Vector();
		String href = "";
		ImageEntry e;

		e = new ImageEntry();
		e.path = "/templates/contact/contact-icon.jpg";
		e.name = "contacticon.jpg";
		imageList.addElement(e);

		String templateImage = null;

		if (layout == 3 || layout == 4) {
			templateImage = "/templates/shared/colorband-01.jpg";
			href = "colorband01.jpg";
		} else {
			templateImage = "/templates/shared/colorband-02.jpg";
			href = "colorband02.jpg";
		}

		e = new ImageEntry();
		e.path = templateImage;
		e.name = href;
		imageList.addElement(e);
		imageList.addElement(e);

		Vector pageImages = new Vector();
		// Runs exactly once, appending one set of page images.
		for (int i = 0; i < 1; i++) {
			pageImages = buildPageImages();
			for (int j = 0; j < pageImages.size(); j++)
				imageList.addElement(pageImages.elementAt(j));
		}

		return imageList;
	}

	/**
	 * photoFiles entries come last, so every photoN.jpg named in the markup has its file in the
	 * list.
	 */
	private Vector buildPageImages() {
		Vector imageList = new Vector();
		ImageEntry e = new ImageEntry();
		String pageDivide = "";
		String href = "";
		if (layout == 1
			|| layout == 2
			|| layout == 5) {
			pageDivide = "/templates/shared/page-divide2.jpg";
			href = "pagedivide2.jpg";
		} else {
			pageDivide = "/templates/shared/page-divide.jpg";
			href = "pagedivide.jpg";
		}

		String[] names =
			{ "/templates/contact/contact-blank.jpg",
			pageDivide};
		String[] hrefs = { "contactblank.jpg", href };

		for (int i = 0; i < names.length; i++) {
			e = new ImageEntry();
			e.path = names[i];
			e.name = hrefs[i];
			imageList.addElement(e);
		}

		for (int i = 0; i < photoFiles.size(); i++) {
			imageList.addElement(photoFiles.elementAt(i));
		}

		return imageList;
	}
}
