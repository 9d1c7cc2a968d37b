// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

public abstract class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int EVENT_LIST = 2;
	public static final int READ_ONLY = 1;

	private static PIM instance;

	protected PIM() {
	}

	public static synchronized PIM getInstance() {
		if (instance == null) {
			instance = new PimFile();
		}
		return instance;
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
