// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

public interface Event extends PIMItem {
	int END = 102;
	int LOCATION = 103;
	int START = 106;
	int SUMMARY = 107;
}
