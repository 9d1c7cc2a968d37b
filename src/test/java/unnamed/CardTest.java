package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A memory card put in or taken out while the grid shows is scanned, and the grid shows each photo's own thumbnail again. */
public class CardTest {

	@Test
	public void cardInsertedAndRemovedRescans() throws Exception {
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00001.JPG"), 640, 480, Color.RED);
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00003.JPG"), 640, 480, Color.BLUE);
		// its thumbnail's frame marker ends the first 3000 bytes that the thumbnail scan reads
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00005.JPG"), 640, 480, Color.GREEN, 2999);
		// Only the three c: photos exist here. The e: folder is absent until the card folder is
		// renamed into place.
		Object photos = Phone.photoGrid();
		shown(photos, 3);
		File card = new File(Phone.home, "card");
		Photos.write(new File(card, "DCIM/100MSDCF/DSC00002.JPG"), 640, 480, Color.GREEN);
		Photos.write(new File(card, "DCIM/100MSDCF/DSC00004.JPG"), 640, 480, Color.RED);
		// Renaming the card folder to e: makes the memory card appear, and renaming it back makes
		// it go, without restarting the MIDlet.
		assertTrue(card.renameTo(Phone.e));
		shown(photos, 5);
		assertTrue(Phone.e.renameTo(card));
		shown(photos, 3);
		assertTrue(card.renameTo(Phone.e));
		shown(photos, 5);
	}

	/**
	 * Waits until n photos are scanned and all of them show a thumbnail, painting all the while as the screen does,
	 * and checks each one's colour (DSC00001 and 4 red, 2 and 5 green, 3 blue).
	 */
	private static void shown(Object photos, int n) throws Exception {
		Vector entries = (Vector) Phone.get(photos, "photoEntries");
		Vector thumbs = (Vector) Phone.get(photos, "thumbnails");
		long end = System.currentTimeMillis() + 10000;
		// There is no sleep here, because each paint already waits for the event thread. After 10
		// s the loop stops and the asserts report what is missing.
		while (!(entries.size() == n && !((Thread) Phone.get(photos, "loaderThread")).isAlive()
				&& Boolean.TRUE.equals(Phone.get(photos, "thumbsLoaded")) && !thumbs.contains(null)) && System.currentTimeMillis() < end) {
			Phone.paint();
		}
		assertEquals(n, entries.size());
		assertEquals(Boolean.TRUE, Phone.get(photos, "thumbsLoaded"));
		assertEquals(new Integer(n), Phone.get(photos, "visibleEnd"));
		for (int i = 0; i < n; i++) {
			String path = (String) Phone.get(entries.elementAt(i), "path");
			// The thumbnail's top-left pixel lies outside the white oval, so it has the photo's
			// fill colour.
			int[] corner = new int[1];
			((Image) thumbs.elementAt(i)).getRGB(corner, 0, 1, 0, 0, 1, 1);
			// This picks the byte of the expected colour. '4' gives ('4'-'1')%3 = 0, so shift 16
			// (red). '2' and '5' give 1, so shift 8 (green). '3' gives 2, so shift 0 (blue).
			int shift = 16 - 8 * ((path.charAt(path.length() - 5) - '1') % 3);
			assertTrue(path, (corner[0] >> shift & 0xFF) > 200);
		}
	}
}
