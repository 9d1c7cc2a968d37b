package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import printer.Printer;

/** Today's events in the day view, in time order, printed as a day page to the printer stand-in. */
public class CalendarPrintTest {

	/** Writes the events (date, start, end, summary, location) as the phone's PIM file and gives its path. */
	static String events(String[][] ev) throws Exception {
		// The path is fixed, so each call overwrites the previous file.
		File f = new File("target/calendar-events.vcs");
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < ev.length; i++) {
			// Each time is the date, then T, then hhmmss, with no zone suffix, for example
			// T090000.
			w.write("BEGIN:VEVENT\nDTSTART:" + ev[i][0] + "T" + ev[i][1] + "\nDTEND:" + ev[i][0] + "T" + ev[i][2]
					+ "\nSUMMARY:" + ev[i][3] + "\nLOCATION:" + ev[i][4] + "\nEND:VEVENT\n");
		}
		w.close();
		return f.getAbsolutePath();
	}

	/** Opens the calendar on today's events (given out of order, overlapping, back to back, two of them in one hour; one more tomorrow). */
	static Object calendar() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// 86400000 ms is 24 hours, so the last event falls on the next day and must not be
		// printed.
		String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
		String[][] ev = { { today, "140000", "150000", "Dentist", "Main Street 5" },
				{ today, "110000", "120000", "Call with Ann", "Office" },
				{ today, "090000", "103000", "Team meeting", "Room 4" },
				{ today, "100000", "110000", "Design review", "Room 2" },
				{ today, "163000", "164500", "Standup", "Room 1" }, { today, "160000", "163000", "Coffee", "Kitchen" },
				{ tomorrow, "080000", "090000", "Morning run", "Park" } };
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", "18092");
		Phone.mainMenu(events(ev));
		Phone.keys(new int[] { -2, -2, -5 });
		Object calendar = Phone.waitFor("CalendarPrintCanvas", 20000);
		// Waits up to 10 seconds for at least four events.
		for (int i = 0; i < 100 && ((Vector) Phone.get(calendar, "events")).size() < 4; i++) {
			Thread.sleep(100);
		}
		Phone.paint();
		return calendar;
	}

	/** Print, the printer once found, the first paper (Letter), Print. */
	static void print(Object calendar) throws Exception {
		Phone.keys(new int[] { -6 });
		Vector devices = (Vector) Phone.get(calendar, "devices");
		for (int i = 0; i < 900 && devices.size() < 1; i++) {
			Thread.sleep(100);
			Phone.paint();
		}
		Phone.waitUntil(calendar, "pendingScreen", new Integer(0), 10000);
		Phone.keys(new int[] { -5, -5, -6 });
	}

	@Test
	public void printToday() throws Exception {
		Printer printer = Printer.start(18092, new File("target/printer-calendar"), null, null, null);
		Object calendar = calendar();
		assertEquals("[09:00 - 10:30, Team meeting, 10:00 - 11:00, Design review, 11:00 - 12:00, Call with Ann, 14:00 - 15:00, Dentist, "
				+ "16:00 - 16:30, Coffee, 16:30 - 16:45, Standup]",
				Phone.get(calendar, "visibleLabels").toString());
		print(calendar);
		File job = printer.document(0, 60000);
		assertNotNull(job);
		String page = new String(Files.readAllBytes(job.toPath()), "ISO-8859-1");
		// the events in time order with the free hours between them as empty rows; the second of two back-to-back
		// events in one hour once, then an empty row at its end
		String[] rows = { "09:00 - 10:30", "Team meeting", "Room 4", "10:00 - 11:00", "Design review", "Room 2",
				"11:00 - 12:00", "Call with Ann", "Office", "<td class=\"time\">13:00</td><td></td>", "14:00 - 15:00",
				"Dentist", "Main Street 5", "16:00 - 16:30", "Coffee", "16:30 - 16:45", "Standup",
				"<td class=\"time\">16:45</td><td></td>" };
		for (int i = 0, at = 0; i < rows.length; i++) {
			// Each row must start after the start of the previous row, which checks the order of
			// the rows.
			assertTrue(rows[i], page.indexOf(rows[i], at) > at);
			at = page.indexOf(rows[i], at);
		}
		// Standup must appear only once.
		assertEquals(page.indexOf("Standup"), page.lastIndexOf("Standup"));
		assertTrue(page.indexOf("Morning run") < 0);
		Phone.waitUntil(calendar, "state", new Integer(0), 20000);
	}
}
