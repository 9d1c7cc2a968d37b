package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** With no photos anywhere the photo screen shows alert 20, and FIRE returns to the main menu. */
public class NoPhotosTest {

	@Test
	public void noPhotosAlert() throws Exception {
		// Phone clears target/phone when it loads, so neither drive holds a photo.
		Object photos = Phone.photoGrid();
		Phone.waitUntil(photos, "pendingScreen", new Integer(20), 10000);
		Phone.keys(new int[] { -5 });
		Phone.waitFor("MainViewCanvas", 10000);
	}
}
