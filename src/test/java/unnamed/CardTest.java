package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

/** A memory card put in while the grid shows is scanned, and its photos join the grid. */
public class CardTest {

	@Test
	public void cardInsertedRescans() throws Exception {
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00001.JPG"), 640, 480, Color.RED);
		Phone.mainMenu(null);
		Phone.e.delete();
		Phone.keys(new int[] { -5 });
		Object photos = Phone.waitFor("CanvasPhotos", 20000);
		Thread.sleep(2000);
		assertEquals(1, ((Vector) Phone.get(photos, "photoEntries")).size());
		File card = new File(Phone.home, "card");
		Photos.write(new File(card, "DCIM/100MSDCF/DSC00002.JPG"), 640, 480, Color.GREEN);
		assertTrue(card.renameTo(Phone.e));
		for (int i = 0; i < 100 && ((Vector) Phone.get(photos, "photoEntries")).size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, ((Vector) Phone.get(photos, "photoEntries")).size());
	}
}
