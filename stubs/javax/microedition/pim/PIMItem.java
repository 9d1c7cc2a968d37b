// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

public interface PIMItem {
	int countValues(int field);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	long getDate(int field, int index);
}
