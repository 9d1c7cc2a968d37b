package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import printer.Printer;

/** Photos to the printer stand-in: search, printer, paper, layout, summary, one OBEX PUT. */
public class BluetoothPrintTest {

	/** Starts the printer stand-in and the MIDlet without a memory card, marks two photos and opens the printer list. */
	static Object twoPhotosToPrinterList() throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", "18090");
		// One landscape and one portrait photo, 640x480 and 480x640.
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00001.JPG"), 640, 480, Color.RED);
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00002.JPG"), 480, 640, Color.BLUE);
		Object photos = Phone.photoGrid();
		PhotosTest.scanned(photos, 2);
		Phone.keys(new int[] { -7, -2, -5, -6 });
		Vector devices = (Vector) Phone.get(photos, "devices");
		// Polls at most 900 times at 100 ms, about 90 seconds, and repaints each time.
		for (int i = 0; i < 900 && devices.size() < 1; i++) {
			Thread.sleep(100);
			Phone.paint();
		}
		assertEquals(1, devices.size());
		Phone.waitUntil(photos, "pendingScreen", new Integer(0), 10000);
		return photos;
	}

	@Test
	public void printTwoPhotos() throws Exception {
		// The port must match the registry port set in twoPhotosToPrinterList.
		Printer printer = Printer.start(18090, new File("target/printer-photos"), null, null, null);
		Object photos = twoPhotosToPrinterList();
		// a large third photo, found when the photo screen starts afresh
		Photos.write(new File(Phone.root("c:"), "pictures/camera_semc/100MSDCF/DSC00003.JPG"), 2400, 1800, Color.GREEN);
		// the printer, the first paper (Letter), 2 per page, Print with FIRE
		Phone.keys(new int[] { -5, -5, -4, -5, -5 });
		File job = printer.document(0, 60000);
		assertNotNull(job);
		// ISO-8859-1 maps each byte to one char, so the binary JPEG parts keep the text offsets
		// intact.
		String page = new String(Files.readAllBytes(job.toPath()), "ISO-8859-1");
		assertTrue(page.startsWith("Content-Type: application/vnd.pwg-multiplexed"));
		assertTrue(page.indexOf("size: 8.5in 11in") > 0);
		assertTrue(page.indexOf("src=\"0.jpg\"") > 0 && page.indexOf("Content-Location: 0.jpg") > 0);
		assertTrue(page.indexOf("src=\"1.jpg\"") > 0 && page.indexOf("Content-Location: 1.jpg") > 0);
		// at 100 percent the photo screen starts afresh
		for (int i = 0; i < 300 && Phone.current() == photos; i++) {
			Thread.sleep(100);
		}
		assertTrue(Phone.current().getClass().getName().endsWith("CanvasPhotos") && Phone.current() != photos);
		assertEquals(1, printer.count());
		// FIRE saved the printer, paper and layout for the next print
		String saved = "";
		String[] stores = { "AUTOMATIC_PRINTER_NAME", "AUTOMATIC_PAPER", "AUTOMATIC_LAYOUT" };
		for (int i = 0; i < stores.length; i++) {
			saved += " " + new String(RecordStore.openRecordStore(stores[i], false).getRecord(1));
		}
		// The first record of each store, each after a space: printer name, paper name, images per
		// page.
		assertEquals(" Test Printer Letter 2", saved);

		// the next print goes straight to the summary with the saved printer, paper and layout
		photos = Phone.current();
		Vector entries = PhotosTest.scanned(photos, 3);
		// FIRE marks the two small photos, then the large one, which comes third in the job; Print
		int big = 0;
		while (((String) Phone.get(entries.elementAt(big), "path")).indexOf("DSC00003") < 0) {
			big++;
		}
		// With the large photo at 0 the order is 1, 2, 0; at 1 it is 0, 2, 1; at 2 it is 0, 1, 2.
		int[] order = { big == 0 ? 1 : 0, big == 2 ? 1 : 2, big };
		for (int i = 0, at = 0; i < 3; i++) {
			// Moves the cursor one entry at a time, with -4 forward and -3 back, until it reaches
			// the target.
			for (; at != order[i]; at += at < order[i] ? 1 : -1) {
				Phone.keys(new int[] { at < order[i] ? -4 : -3 });
			}
			Phone.keys(new int[] { -5 });
		}
		Phone.keys(new int[] { -6 });
		assertEquals(new Integer(3), Phone.get(photos, "state"));
		assertEquals("Test Printer", Phone.get(photos, "selectedName").toString());

		// Options / Page layout: Letter, 4 per page, Print. The large photo shares its half of the
		// page with a blank of a few bytes, and both are sent to the end (after the printer's pause).
		Phone.keys(new int[] { -7, -2, -5, -5, -4, -4, -5, -5 });
		// A longer timeout than the first job, as the last part comes only after the printer's
		// pause.
		job = printer.document(1, 120000);
		assertNotNull(job);
		page = new String(Files.readAllBytes(job.toPath()), "ISO-8859-1");
		// The file must end with the LAST chunk line, so a job cut short fails here.
		assertTrue(page.indexOf("Content-Location: 2.jpg") > 0 && page.endsWith("CHK 0 0 LAST\r\n"));
	}
}
