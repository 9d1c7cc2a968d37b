package unnamed;

import java.util.Vector;

/**
 * A simple value object.
 */
public final class HtmlDocument {
	
	/**
	 * Create an HTML object
	 * @param page of content.
	 */
	public HtmlDocument(StringBuffer page) {
		
		// A null page becomes an empty buffer, so html is never null.
		this.html = (page != null) ? page : new StringBuffer();
		this.elements = new Vector();
	}

	/**
	 * Actual page `built` with the template
	 */
	public StringBuffer html;
	
	/**
	 * Images used by the HTML
	 */
	public Vector elements;

}
