// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException() {
	}

	public PIMException(String message) {
		super(message);
	}
}
