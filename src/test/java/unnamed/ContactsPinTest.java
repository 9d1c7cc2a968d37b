package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import printer.Printer;

/** A printer that asks for OBEX authentication gets the PIN typed in the contact screen's dialog; a card without photo. */
public class ContactsPinTest {

	@Test
	public void pinTypedInTheDialog() throws Exception {
		// The fourth argument is the PIN the printer asks for, typed below as a then d. Port 18091
		// is the one toPrinterList gives the emulated Bluetooth stack.
		Printer printer = Printer.start(18091, new File("target/printer-contacts-pin"), null, "ad", null);
		// '2' twice types b: Bob Baker, who has no photo
		Object contacts = ContactsTest.toPrinterList(new int[] { 50, 50 });
		Phone.keys(new int[] { -5, -5, -6 });
		// The test waits up to 30 s for screen 29 before typing any PIN key.
		Phone.waitUntil(contacts, "pendingScreen", new Integer(29), 30000);
		// multi-tap: '2' once is a, '3' once is d; the search text comes back afterwards
		Phone.keys(new int[] { 50, 51, -6 });
		File job = printer.document(0, 60000);
		assertNotNull(job);
		String page = new String(Files.readAllBytes(job.toPath()), "UTF-8");
		// Bob has no PHOTO line, so his card carries contactblank.jpg instead of a photo.
		assertTrue(page.indexOf("Bob Baker") > 0 && page.indexOf("Content-Location: contactblank.jpg") > 0);
		assertEquals("b|", Phone.get(contacts, "inputBuffer").toString());
	}
}
