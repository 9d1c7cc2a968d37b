package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

/** The date picker shows each month's real number of days; print on a day without events is refused. */
public class CalendarPickerTest {

	@Test
	public void monthLengths() throws Exception {
		Phone.mainMenu(null);
		Phone.keys(new int[] { -2, -2, -5 });
		Object calendar = Phone.waitFor("CalendarPrintCanvas", 20000);
		// Print without events: alert 14, OK back to the day view
		Phone.keys(new int[] { -6 });
		assertEquals(new Integer(14), Phone.get(calendar, "pendingScreen"));
		Phone.keys(new int[] { -5 });
		assertEquals(new Integer(0), Phone.get(calendar, "pendingScreen"));
		// Options, Go to date, up to the month row, then a year of months back
		Phone.keys(new int[] { -7, -5 });
		for (int i = 0; i < 6 && !new Integer(1).equals(Phone.get(calendar, "itemCursor")); i++) {
			Phone.keys(new int[] { -1 });
		}
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 12; i++) {
			Phone.keys(new int[] { -3 });
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			assertEquals(new Integer(c.get(Calendar.MONTH)), Phone.get(calendar, "selectedMonth"));
			assertEquals(new Integer(c.getActualMaximum(Calendar.DAY_OF_MONTH)), Phone.get(calendar, "daysInSelectedMonth"));
		}
	}
}
