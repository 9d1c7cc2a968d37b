package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The date picker shows each month's real number of days, keeps the day within a new month or year,
 * and its Cancel and BACK return to the date it opened on; print on a day without events is refused,
 * and Help after a printer search returns to the day view.
 */
public class CalendarPickerTest {

	/**
	 * Set by datePicker before press or day is called.
	 */
	static Object calendar;

	/** Presses the key until the field has the value. */
	static void press(int key, String field, int value) throws Exception {
		// Gives up after 40 presses; the assertion below then shows the value the field reached.
		for (int i = 0; i < 40 && !new Integer(value).equals(Phone.get(calendar, field)); i++) {
			Phone.keys(new int[] { key });
		}
		assertEquals(new Integer(value), Phone.get(calendar, field));
	}

	/** The day view's title date, and its events once loaded. */
	static String day() throws Exception {
		// Waits for the details view to close, then paints once before the fields are read.
		Phone.waitUntil(calendar, "detailsShown", Boolean.FALSE, 10000);
		Phone.paint();
		// selectedMonth counts from 0, so 1 is added: month 3 prints as 4.
		return (((Integer) Phone.get(calendar, "selectedMonth")).intValue() + 1) + "/" + Phone.get(calendar, "selectedDay") + "/"
				+ Phone.get(calendar, "selectedYear") + " " + Phone.get(calendar, "visibleLabels");
	}

	@Test
	public void datePicker() throws Exception {
		// a later leap year, and one event on April 30 of it and one on February 28 of the year after
		int leap = Calendar.getInstance().get(Calendar.YEAR) + 1;
		while (!new GregorianCalendar().isLeapYear(leap)) {
			leap++;
		}
		Phone.mainMenu(CalendarPrintTest.events(new String[][] { { leap + "0430", "090000", "100000", "Month end", "Office" },
				{ (leap + 1) + "0228", "090000", "100000", "Common year", "Office" } }));
		Phone.keys(new int[] { -2, -2, -5 });
		calendar = Phone.waitFor("CalendarPrintCanvas", 20000);
		String today = day();
		// Print without events: alert 14, OK back to the day view
		Phone.keys(new int[] { -6 });
		assertEquals(new Integer(14), Phone.get(calendar, "pendingScreen"));
		Phone.keys(new int[] { -5 });
		assertEquals(new Integer(0), Phone.get(calendar, "pendingScreen"));
		// Options, Go to date, up to the month row, then a year of months back
		Phone.keys(new int[] { -7, -5 });
		press(-1, "itemCursor", 1);
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 12; i++) {
			Phone.keys(new int[] { -3 });
			// The day is set to 1 before each step, so the expected month comes from month
			// arithmetic alone.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			assertEquals(new Integer(c.get(Calendar.MONTH)), Phone.get(calendar, "selectedMonth"));
			assertEquals(new Integer(c.getActualMaximum(Calendar.DAY_OF_MONTH)), Phone.get(calendar, "daysInSelectedMonth"));
		}
		// Cancel goes back to today
		Phone.keys(new int[] { -7 });
		assertEquals(today, day());
		// March 31 of the leap year, a month on: April 30 with its event
		Phone.keys(new int[] { -7, -5 });
		press(-1, "itemCursor", 1);
		// Month 2 is March, as months count from 0.
		press(-3, "selectedMonth", 2);
		Phone.keys(new int[] { -1 });
		press(-4, "selectedYear", leap);
		Phone.keys(new int[] { -2, -2 });
		press(-4, "selectedDay", 31);
		press(-2, "itemCursor", 1);
		Phone.keys(new int[] { -4, -5 });
		assertEquals("4/30/" + leap + " [09:00 - 10:00, Month end]", day());
		// two months back to February 29, a year on: February 28 with its event
		Phone.keys(new int[] { -7, -5 });
		press(-2, "itemCursor", 1);
		Phone.keys(new int[] { -3, -3 });
		// From April 30, two months back clamps the day to 29, the last day of February in the
		// leap year.
		assertEquals(new Integer(29), Phone.get(calendar, "selectedDay"));
		Phone.keys(new int[] { -1, -4, -5 });
		String common = "2/28/" + (leap + 1) + " [09:00 - 10:00, Common year]";
		assertEquals(common, day());
		// BACK after a day back keeps that day and its event
		Phone.keys(new int[] { -7, -5, -3, -11 });
		assertEquals(common, day());
		// Print opens the printer search (Bluetooth is off), BACK, Options, Help, Select: the day view
		Phone.keys(new int[] { -6 });
		Phone.waitUntil(calendar, "pendingScreen", new Integer(0), 10000);
		Phone.keys(new int[] { -11, -7, -2, -2, -5 });
		assertEquals(new Integer(10), Phone.get(calendar, "state"));
		Phone.keys(new int[] { -5 });
		assertEquals(new Integer(0), Phone.get(calendar, "state"));
	}
}
