package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

/** A memory card put in while the grid shows is scanned, and its photos join the grid. */
public class CardTest {

	@Test
	public void cardInsertedRescans() throws Exception {
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00001.JPG"), 640, 480, Color.RED);
		Phone.mainMenu(null);
		Phone.keys(new int[] { -5 });
		Object photos = Phone.waitFor("CanvasPhotos", 20000);
		assertEquals(1, PhotosTest.scanned(photos, 1).size());
		File card = new File(Phone.home, "card");
		Photos.write(new File(card, "DCIM/100MSDCF/DSC00002.JPG"), 640, 480, Color.GREEN);
		assertTrue(card.renameTo(Phone.e));
		Thread.sleep(1000);
		assertEquals(2, PhotosTest.scanned(photos, 2).size());
	}
}
