package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

/** Photos: browse, mark, unmark, mark all, and a DPOF order with one photo per page. */
public class PhotosTest {

	@Test
	public void markAndPrintOnePerPageToTheMemoryCard() throws Exception {
		// There are four photos in four folders: two camera folders on c:, and DCIM and MSSEMC on
		// the card. DSC00002 is portrait.
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00001.JPG"), 640, 480, Color.RED);
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00002.JPG"), 480, 640, Color.BLUE);
		Photos.write(new File(Phone.root("e:"), "DCIM/100MSDCF/DSC00003.JPG"), 640, 480, Color.GREEN);
		Photos.write(new File(Phone.root("e:"), "MSSEMC/Media files/image/DSC00004.JPG"), 640, 480, Color.GRAY);
		Object photos = Phone.photoGrid();
		Vector entries = scanned(photos, 4);
		assertEquals(4, entries.size());

		// print with nothing marked
		Phone.keys(new int[] { -6 });
		// Screen 14 refuses Print when nothing is marked. FIRE then closes it.
		assertEquals(new Integer(14), Phone.get(photos, "pendingScreen"));
		Phone.keys(new int[] { -5 });

		// FIRE marks, CLR unmarks, Options / Mark all marks every photo
		Phone.keys(new int[] { -5 });
		assertEquals(1, marked(entries));
		Phone.keys(new int[] { -8 });
		assertEquals(0, marked(entries));
		Phone.keys(new int[] { -7, -2, -5 });
		assertEquals(4, marked(entries));

		// Print: the memory card comes first, paper Auto, 1 per page, then Print on the summary
		Phone.keys(new int[] { -6 });
		searched(photos);
		Phone.keys(new int[] { -5, -5, -5, -6 });
		File order = new File(Phone.e, "MISC/AUTPRINT.MRK");
		// This allows up to 30 s for the order. The pause after it gives the writer time to
		// finish.
		for (int i = 0; i < 300 && !order.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		String dpof = new String(java.nio.file.Files.readAllBytes(order.toPath()));
		assertEquals(4, count(dpof, "PRT TYP = STD"));
		// Every IMG SRC is relative to the MISC folder.
		assertEquals(4, count(dpof, "IMG SRC = \"../"));
		assertEquals(3, new File(Phone.e, "DPOF").list().length);
	}

	/**
	 * No Bluetooth here: each print's search reports it off (alert 17, 4 s), also over the summary
	 * of a remembered printer, and a key pressed meanwhile only closes the alert.
	 */
	static void searched(Object photos) throws Exception {
		Phone.waitUntil(photos, "pendingScreen", new Integer(17), 30000);
		Phone.waitUntil(photos, "pendingScreen", new Integer(0), 10000);
	}

	/** Waits until the photo scan has listed n photos and ended, as keys wait for it. */
	static Vector scanned(Object photos, int n) throws Exception {
		Vector entries = (Vector) Phone.get(photos, "photoEntries");
		// This allows up to 300 × 100 ms = 30 s. The field is re-read each time, as the screen can
		// set another value. After the time runs out it returns what it has, without failing.
		for (int i = 0; i < 300 && (entries.size() < n || ((Thread) Phone.get(photos, "loaderThread")).isAlive()); i++) {
			Thread.sleep(100);
			entries = (Vector) Phone.get(photos, "photoEntries");
		}
		return entries;
	}

	static int marked(Vector entries) throws Exception {
		int n = 0;
		for (int i = 0; i < entries.size(); i++) {
			// TRUE.equals also counts a null as unmarked.
			if (Boolean.TRUE.equals(Phone.get(entries.elementAt(i), "selected"))) {
				n++;
			}
		}
		return n;
	}

	static int count(String text, String part) {
		int n = 0;
		// The search goes on from i + 1, so overlapping matches count: "aa" in "aaa" gives 2.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
