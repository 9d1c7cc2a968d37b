// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Contacts and events read once from the vCard/vCalendar text file named by
 * the system property <code>pim.file</code>; with no readable file both lists
 * are empty.
 */
final class PimFile extends PIM {
	private final Vector contacts = new Vector();
	private final Vector events = new Vector();

	PimFile() {
		String path = System.getProperty("pim.file");
		if (path == null) {
			return;
		}
		try {
			load(path);
		} catch (Exception e) {
			System.err.println("pim.file " + path + ": " + e);
		}
	}

	/**
	 * The mode argument is ignored in this stub, while JSR-75 opens the list with the access mode
	 * it is given.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType == CONTACT_LIST) {
			return new ItemList(contacts);
		}
		if (pimListType == EVENT_LIST) {
			return new ItemList(events);
		}
		throw new PIMException("list type " + pimListType);
	}

	private void load(String path) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			Item item = null;
			String line;
			while ((line = in.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				// Parameters after ';' in the name part are ignored.
				String key = line.substring(0, colon).trim().toUpperCase();
				if (key.indexOf(';') >= 0) {
					key = key.substring(0, key.indexOf(';'));
				}
				String value = line.substring(colon + 1).trim();
				String kind = value.toUpperCase();
				boolean block = kind.equals("VCARD") || kind.equals("VEVENT");
				if (key.equals("BEGIN") && block) {
					item = new Item();
				} else if (key.equals("END") && block && item != null) {
					if (kind.equals("VCARD")) {
						// A card with FN but no N gets FN as its given name.
						if (item.countValues(Contact.NAME) == 0 && item.countValues(Contact.FORMATTED_NAME) != 0) {
							item.add(Contact.NAME, parts(";" + item.getString(Contact.FORMATTED_NAME, 0), 5));
						}
						contacts.addElement(item);
					} else if (item.countValues(Event.START) != 0) {
						if (item.countValues(Event.END) == 0) {
							item.add(Event.END, item.values(Event.START).elementAt(0));
						}
						events.addElement(item);
					}
					item = null;
				} else if (item != null) {
					item.parse(key, value);
				}
			}
		} finally {
			in.close();
		}
	}

	/** Splits a ';'-separated value into n parts, null for empty or absent ones. */
	static String[] parts(String value, int n) {
		String[] s = value.split(";", -1);
		String[] a = new String[n];
		for (int i = 0; i < n && i < s.length; i++) {
			if (s[i].length() > 0) {
				a[i] = s[i];
			}
		}
		return a;
	}

	/** yyyy-mm-dd, yyyymmdd or yyyyMMddTHHmmss[Z] as ms; local time unless Z. */
	static long date(String value) {
		String s = value.replace("-", "").replace(":", "");
		Calendar c = Calendar.getInstance(s.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
		c.clear();
		c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1, Integer.parseInt(s.substring(6, 8)));
		if (s.length() >= 15) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(9, 11)));
			c.set(Calendar.MINUTE, Integer.parseInt(s.substring(11, 13)));
			c.set(Calendar.SECOND, Integer.parseInt(s.substring(13, 15)));
		}
		return c.getTimeInMillis();
	}

	static final class ItemList implements ContactList, EventList {
		private final Vector items;

		ItemList(Vector items) {
			this.items = items;
		}

		public Enumeration items() {
			return items.elements();
		}

		// FORMATTED_NAME is reported unsupported, so callers build names from NAME.
		public boolean isSupportedField(int field) {
			return field != Contact.FORMATTED_NAME;
		}

		/**
		 * Always true in this stub, whereas a JSR-75 implementation reports only the array
		 * elements the device supports.
		 */
		public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
			return true;
		}

		/**
		 * Does nothing in this stub, so the list stays usable, while in JSR-75 a closed list
		 * throws PIMException on later calls.
		 */
		public void close() {
		}
	}

	static final class Item implements Contact, Event {
		private final Hashtable fields = new Hashtable();

		void parse(String key, String value) {
			if (key.equals("FN")) {
				add(FORMATTED_NAME, value);
			} else if (key.equals("N")) {
				add(NAME, parts(value, 5));
			} else if (key.equals("TITLE")) {
				add(TITLE, value);
			} else if (key.equals("ORG")) {
				add(ORG, value);
			} else if (key.equals("TEL")) {
				add(TEL, value);
			} else if (key.equals("ADR")) {
				add(ADDR, parts(value, 7));
			} else if (key.equals("EMAIL")) {
				add(EMAIL, value);
			} else if (key.equals("URL")) {
				add(URL, value);
			} else if (key.equals("NOTE")) {
				add(NOTE, value);
			} else if (key.equals("PHOTO")) {
				add(PHOTO_URL, value);
			} else if (key.equals("BDAY")) {
				add(BIRTHDAY, new Long(date(value)));
			} else if (key.equals("DTSTART")) {
				add(START, new Long(date(value)));
			} else if (key.equals("DTEND")) {
				add(END, new Long(date(value)));
			} else if (key.equals("SUMMARY")) {
				add(SUMMARY, value);
			} else if (key.equals("LOCATION")) {
				add(LOCATION, value);
			}
		}

		void add(int field, Object value) {
			Vector v = values(field);
			if (v == null) {
				v = new Vector();
				fields.put(new Integer(field), v);
			}
			v.addElement(value);
		}

		Vector values(int field) {
			return (Vector) fields.get(new Integer(field));
		}

		// Vector.elementAt throws ArrayIndexOutOfBoundsException for a missing index.
		private Object value(int field, int index) {
			Vector v = values(field);
			if (v == null) {
				throw new IndexOutOfBoundsException("field " + field + " has no values");
			}
			return v.elementAt(index);
		}

		public int countValues(int field) {
			Vector v = values(field);
			return v == null ? 0 : v.size();
		}

		public String getString(int field, int index) {
			return (String) value(field, index);
		}

		public String[] getStringArray(int field, int index) {
			return (String[]) value(field, index);
		}

		public long getDate(int field, int index) {
			// A field that holds strings throws ClassCastException here, where JSR-75 throws
			// IllegalArgumentException for a field that is not a date field.
			return ((Long) value(field, index)).longValue();
		}
	}
}
