package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import printer.Printer;

/** A printer that asks for a PIN gets the one typed in the calendar's PIN dialog. */
public class CalendarPinTest {

	@Test
	public void pinTypedInTheDialog() throws Exception {
		// The keys typed at the dialog spell the fourth argument, "ad".
		Printer printer = Printer.start(18092, new File("target/printer-calendar-pin"), null, "ad", null);
		Object calendar = CalendarPrintTest.calendar();
		CalendarPrintTest.print(calendar);
		Phone.waitUntil(calendar, "pendingScreen", new Integer(29), 30000);
		// multi-tap: '2' once is a, '3' once is d
		Phone.keys(new int[] { 50, 51, -6 });
		assertNotNull(printer.document(0, 60000));
		Phone.waitUntil(calendar, "state", new Integer(0), 20000);
	}
}
