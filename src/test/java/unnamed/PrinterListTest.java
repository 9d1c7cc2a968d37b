package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import printer.Printer;

/** Printer options / Delete printer lists the printers by name and removes the chosen one from the list and from the cache store. */
public class PrinterListTest {

	@Test
	public void deleteCachedPrinter() throws Exception {
		Printer.start(18090, new File("target/printer-list"), null, null, null);
		Object photos = BluetoothPrintTest.twoPhotosToPrinterList();
		// With false, only an existing store opens. MIDP throws RecordStoreNotFoundException when
		// it is missing, so this also checks that the printer was cached.
		RecordStore cache = RecordStore.openRecordStore("BPP_Printer_Cache", false);
		assertEquals(1, cache.getNumRecords());
		cache.closeRecordStore();
		// Options, Delete printer: one line a printer, its name; DOWN stays on it, choose it, OK
		Phone.keys(new int[] { -7, -2, -5 });
		// The list shows a single printer, by name.
		assertEquals("[Test Printer]", Phone.get(photos, "visibleLabels").toString());
		Phone.keys(new int[] { -2, -5, -6 });
		// This gives the delete one second to reach both the list and the store.
		Thread.sleep(1000);
		assertEquals(0, ((Vector) Phone.get(photos, "devices")).size());
		cache = RecordStore.openRecordStore("BPP_Printer_Cache", false);
		assertEquals(0, cache.getNumRecords());
	}
}
