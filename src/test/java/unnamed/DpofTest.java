package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A DPOF order with several photos per page; a stale e:/DPOF is removed at start-up. */
public class DpofTest {

	@Test
	public void severalPerPage() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// All three photos are on the memory card.
			Photos.write(new File(Phone.root("e:"), "DCIM/100MSDCF/DSC0000" + i + ".JPG"), 640, 480, Color.GREEN);
		}
		File stale = new File(Phone.root("e:"), "DPOF/12345.jpg");
		// The file is written before start-up, so only the MIDlet's start can remove it.
		Photos.write(stale, 64, 48, Color.RED);
		Phone.mainMenu(null);
		assertFalse(stale.exists());

		Phone.keys(new int[] { -5 });
		Object photos = Phone.waitFor("CanvasPhotos", 20000);
		PhotosTest.scanned(photos, 3);
		// Options / Mark all, Print, memory card, Auto, then 4 per page (third layout) and Print
		Phone.keys(new int[] { -7, -2, -5, -6 });
		PhotosTest.searched(photos);
		Phone.keys(new int[] { -5, -5, -4, -4, -5, -6 });
		File order = new File(Phone.e, "MISC/AUTPRINT.MRK");
		// This allows up to 30 s for the order file to appear.
		for (int i = 0; i < 300 && !order.exists(); i++) {
			Thread.sleep(100);
		}
		// The file exists as soon as it is created. The pause gives the writer time to finish it
		// before it is read.
		Thread.sleep(500);
		String dpof = new String(Files.readAllBytes(order.toPath()));
		assertEquals(1, PhotosTest.count(dpof, "[JOB]"));
		// All three photos go into one job at 4 per page.
		assertEquals(1, PhotosTest.count(dpof, "PRT TYP = MUL -04"));
		assertEquals(1, PhotosTest.count(dpof, "IMG SRC = \"../DCIM/100MSDCF/DSC00003.JPG\""));
		assertEquals(3, PhotosTest.count(dpof, "IMG SRC"));

		// BACK held on the photos returns to the main menu; the next order ends, and ends its photo screen too
		again(3);
		Phone.hold(-11);
		photos = again(3);
		// This checks that the first order was written before the second one starts.
		assertTrue(order.delete());
		Phone.keys(new int[] { -7, -2, -5, -6 });
		PhotosTest.searched(photos);
		// Print on the summary is pressed only once state 3 is reached.
		Phone.waitUntil(photos, "state", new Integer(3), 10000);
		Phone.keys(new int[] { -6 });
		// photoEntries becomes null when the photo screen ends. The loop waits up to 10 s for
		// that.
		for (int i = 0; i < 100 && Phone.get(photos, "photoEntries") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(Phone.get(photos, "photoEntries"));

		// a photo deleted after the grid listed it: OK on the error returns to the main menu
		File gone = new File(Phone.c, "pictures/camera_semc/100MSDCF/DSC00004.JPG");
		// This adds a fourth photo, on c:, so the grid lists 4 photos.
		Photos.write(gone, 640, 480, Color.RED);
		photos = again(4);
		Phone.keys(new int[] { -7, -2, -5, -6 });
		PhotosTest.searched(photos);
		Phone.waitUntil(photos, "state", new Integer(3), 10000);
		// The photo is deleted after the grid listed it and before Print.
		assertTrue(gone.delete());
		Phone.keys(new int[] { -6 });
		Phone.waitUntil(photos, "pendingScreen", new Integer(16), 10000);
		// the alert is set just before the progress ends, and keys wait for that
		Phone.waitUntil(photos, "progressActive", Boolean.FALSE, 10000);
		Phone.keys(new int[] { -6 });
		Phone.waitFor("MainViewCanvas", 10000);
	}

	/** Opens the photo grid again from the main menu, once the screens have settled, and waits for n photos. */
	private static Object again(int n) throws Exception {
		// This gives the previous screen two seconds to settle. If the grid is still current it is
		// used; otherwise the main menu is awaited and FIRE opens the grid.
		Thread.sleep(2000);
		if (!Phone.current().getClass().getName().endsWith("CanvasPhotos")) {
			Phone.waitFor("MainViewCanvas", 10000);
			Phone.keys(new int[] { -5 });
		}
		Object photos = Phone.waitFor("CanvasPhotos", 20000);
		PhotosTest.scanned(photos, n);
		return photos;
	}
}
