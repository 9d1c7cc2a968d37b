package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import printer.Printer;

/** Contacts: search, select and print one contact's card to the printer stand-in (printer, paper, summary, Print). */
public class ContactsTest {

	/** Alice's note runs on past a whole transfer buffer (12000 bytes). */
	static final String NOTE = new String(new char[1000]).replace("\0", " then met again");

	/** Starts the MIDlet with three contacts, types the search keys in Contacts, selects the name found and opens the printer list. */
	static Object toPrinterList(int[] search) throws Exception {
		// The MIDlet runs in this JVM, so settings made before it starts reach its emulated
		// Bluetooth stack. Printers in the contacts tests start on port 18091.
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", "18091");
		// This is the photo that Alice's PHOTO line points to.
		Photos.write(new File(Phone.root("c:"), "pictures/alice.jpg"), 640, 480, Color.GREEN);
		File pim = new File("target/contacts.vcf");
		FileWriter w = new FileWriter(pim);
		// There are three cards. Alice has every field the print checks, and Bob has only a phone
		// number and no photo.
		w.write("BEGIN:VCARD\nN:Zimmer;Walter\nEND:VCARD\n"
				+ "BEGIN:VCARD\nN:Adams;Alice\nTITLE:Chief Engineer\nORG:Acme Tools\nTEL:555-0101\nTEL:555-0102\n"
				+ "TEL:555-0103\nTEL:555-0104\nTEL:555-0105\nADR:;;1 Main Street;Springfield;Oregon;97477;USA\n"
				+ "EMAIL:alice@acme.example\nURL:http://acme.example/alice\nNOTE:Met at the fair" + NOTE + "\n"
				+ "PHOTO:file:///c:/pictures/alice.jpg\nBDAY:1980-04-23\nEND:VCARD\n"
				+ "BEGIN:VCARD\nN:Baker;Bob\nTEL:555-0200\nEND:VCARD\n");
		w.close();
		Phone.mainMenu(pim.getAbsolutePath());
		// DOWN then FIRE opens Contacts from the main menu.
		Phone.keys(new int[] { -2, -5 });
		Object contacts = Phone.waitFor("ContactsCanvas", 20000);
		Phone.waitUntil(contacts, "detailsShown", Boolean.FALSE, 10000);
		assertEquals(3, ((Vector) Phone.get(contacts, "items")).size());
		Phone.keys(search);
		Phone.waitUntil(contacts, "detailsShown", Boolean.FALSE, 10000);
		// FIRE selects, Print opens the printer list (no printer saved yet)
		Phone.keys(new int[] { -5, -6 });
		Vector devices = (Vector) Phone.get(contacts, "devices");
		// This allows up to 900 × 100 ms = 90 s for the printer search to list the one printer.
		for (int i = 0; i < 900 && devices.size() < 1; i++) {
			Thread.sleep(100);
			Phone.paint();
		}
		assertEquals(1, devices.size());
		return contacts;
	}

	@Test
	public void printAlice() throws Exception {
		Printer printer = Printer.start(18091, new File("target/printer-contacts"), null, null, null);
		// '2' once types a: the cursor stays on the first name, Alice Adams
		Object contacts = toPrinterList(new int[] { 50 });
		// the printer, the first paper (Letter) and Print on the summary
		Phone.keys(new int[] { -5, -5, -6 });
		File job = printer.document(0, 60000);
		assertNotNull(job);
		String page = new String(Files.readAllBytes(job.toPath()), "UTF-8");
		String[] fields = { "Alice Adams", "Acme Tools", "Chief Engineer", "555-0101", "555-0102", "555-0103",
				"555-0104", "555-0105", "1 Main Street", "Springfield", "97477", "alice@acme.example",
				"http://acme.example/alice", "Met at the fair", "23/04/1980", "src=\"photo0.jpg\"",
				"Content-Location: photo0.jpg" };
		for (int i = 0; i < fields.length; i++) {
			assertTrue(fields[i], page.indexOf(fields[i]) > 0);
		}
		// Each repeat is 15 characters, so the note runs past 15000 characters. Finding all 1000
		// repeats proves it came through in more than one 12000-byte buffer.
		assertEquals(1000, PhotosTest.count(page, " then met again"));
		// back to the list with Alice still selected: FIRE unselects her, and Print with nothing selected is refused
		Phone.waitUntil(contacts, "state", new Integer(2), 30000);
		Phone.keys(new int[] { -5, -6 });
		// Screen 14 is the refusal. PhotosTest gets the same screen when nothing is marked.
		assertEquals(new Integer(14), Phone.get(contacts, "pendingScreen"));
	}
}
