package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import printer.Printer;

/** RSK cancels a running job: the screen leaves printing and the second page is never sent. */
public class CancelTest {

	@Test
	public void cancelBetweenPages() throws Exception {
		Printer printer = Printer.start(18090, new File("target/printer-cancel"), null, null, null);
		Object photos = BluetoothPrintTest.twoPhotosToPrinterList();
		// the printer, Letter, 1 per page: two pages, with the printer's pause between them
		Phone.keys(new int[] { -5, -5, -5, -6 });
		assertNotNull(printer.document(0, 60000));
		Phone.keys(new int[] { -7 });
		for (int i = 0; i < 100 && Phone.current() == photos; i++) {
			Thread.sleep(100);
		}
		assertTrue(Phone.current() != photos);
		// Waits 70 seconds for a second document; none may arrive.
		assertNull(printer.document(1, 70000));
	}
}
