package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import printer.Printer;

/** A printer that asks for OBEX authentication gets the PIN typed in the photo screen's dialog. */
public class PinTest {

	@Test
	public void pinTypedInTheDialog() throws Exception {
		// The printer uses port 18090 and the PIN "ad", which the keys below type.
		Printer printer = Printer.start(18090, new File("target/printer-pin"), null, "ad", null);
		Object photos = BluetoothPrintTest.twoPhotosToPrinterList();
		Phone.keys(new int[] { -5, -5, -4, -5, -6 });
		// The test waits up to 30 s for screen 29 before typing the PIN.
		Phone.waitUntil(photos, "pendingScreen", new Integer(29), 30000);
		// multi-tap: '2' once is a, '3' once is d
		Phone.keys(new int[] { 50, 51, -6 });
		assertNotNull(printer.document(0, 60000));
	}
}
