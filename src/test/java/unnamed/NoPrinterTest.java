package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

/** Without Bluetooth and without a memory card: the search says Bluetooth is off, and Select finds no printer. */
public class NoPrinterTest {

	@Test
	public void bluetoothOffAndNoPrinter() throws Exception {
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00001.JPG"), 640, 480, Color.RED);
		Object photos = Phone.photoGrid();
		PhotosTest.scanned(photos, 1);
		// FIRE marks the only photo, and Print starts the search.
		Phone.keys(new int[] { -5, -6 });
		Phone.waitUntil(photos, "pendingScreen", new Integer(17), 10000);
		assertEquals(Phone.string("JAVA_APP_HPPC_QTN_RS_BT_OFF"), Phone.get(photos, "searchText").toString());
		// The alert closes after 4 s.
		Phone.waitUntil(photos, "pendingScreen", new Integer(0), 10000);
		Phone.keys(new int[] { -5 });
		// Select on the empty list gives screen 26 at once.
		assertEquals(new Integer(26), Phone.get(photos, "pendingScreen"));
	}
}
