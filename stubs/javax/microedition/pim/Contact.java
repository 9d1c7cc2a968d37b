// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int ADDR = 100;
	int BIRTHDAY = 101;
	int EMAIL = 103;
	int FORMATTED_NAME = 105;
	int NAME = 106;
	int NOTE = 108;
	int ORG = 109;
	int PHOTO_URL = 111;
	int TEL = 115;
	int TITLE = 116;
	int URL = 118;

	int NAME_FAMILY = 0;
	int NAME_GIVEN = 1;
}
