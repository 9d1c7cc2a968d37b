package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Finds printers on a background thread and forwards the results to the listener.
 */
public final class PrintManager implements MenuListener, Runnable {

	private MenuListener	 listener		= null;
	private PrinterDiscovery client			= null;
	// 0 = idle, 1 = starting, 2 = searching, 3 = cancelled
	private int				 state			= 0;
	private boolean 	 	 bluetoothSearch	= true;
	private boolean 	 	 memoryStickLookup	= true;

	/**
	 * Start the discovery thread. Returns 0 if started, 1 if busy.
	 */
	public final int start(boolean memoryStickLookup) {
		// If unused...
		if (state == 0) {
			// If memory stick lookup is on, retain the caller's choice
			if (this.memoryStickLookup) {
				// The lookup can only be turned off; once false, later calls cannot turn it back
				// on.
				this.memoryStickLookup = memoryStickLookup;
			}

			// Update state
			state = 1;

			// Start discovery...
			Thread thread = new Thread(this);

			thread.start();

			return 0;
		}

		return 1;
	}

	/**
	 * Cancel discovery of the printer.
	 */
	public final void stop() {
		// Get current state
		switch (state) {
			// If idle...
			default:
				return;

			// If starting...
			case 1: {
				// Cancelling before the search starts only sets state 3, and runJob checks it
				// before each step.
				state = 3;

				break;
			}

			// If searching...
			case 2: {
				// Cancel search
				client.stopSearch();

				// Update state
				state = 3;

				break;
			}
		}
	}

	/**
	 * Pass the given settings to the discovery client while idle.
	 */
	public final void removeCachedPrinter(final JobSettings settings) {
		// If printing not in progress...
		if (state == 0) {
			// client is created in setListener; calling this method earlier throws
			// NullPointerException.
			client.removeCachedPrinter(settings);
		}
	}

	/**
	 * Register application listener.
	 */
	public final void setListener(final MenuListener listener) {
		// Create listener
		this.listener = listener;

		// Create printer discovery client
		client = new PrinterDiscovery(this);
	}

	/**
	 * Offer the memory stick as a DPOF printer if one is inserted.
	 */
	private void offerMemoryStick() {
		// Check whether memory stick is inserted
		if (hasMemoryStick()) {
			// Initialise the job settings
			final JobSettings settings = new JobSettings();

			// Create shared fields
			settings.path  = PrintUtils.getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTER_MEMORYSTICK");
			settings.hash  = "DPOF Printer";
			// The root must match the "e:/" root name that hasMemoryStick checks for.
			settings.owner = new String("e:/");

			listener.showScreen(settings, false);
		}
	}

	/**
	 * Show print UI.
	 */
	public final void showScreen( final JobSettings settings, final boolean showAll) {
		listener.showScreen(settings, showAll);
	}

	/**
	 * Show message and reset to idle state (message can be `null').
	 */
	public final void showMessage(final String message) {
		// Display message to user
		listener.showMessage(message);

		// Reset to idle state
		state = 0;
	}

	/**
	 * Store the job status in the settings and save them via the discovery client.
	 */
	public final void saveCachedPrinter(final JobSettings settings, final JobStatus status) {
		try {
			// Printer settings are saved only when recordId is above 0; failures are ignored.
			if (settings.recordId > 0) {
				// Cache print state
				settings.imagesPerPage = status.rateFlag;
				settings.paperId = status.typeFlag;

				client.saveCachedPrinter(settings);
			}

		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------------------- //
	// HELPER METHODS
	// ---------------------------------------------------------------------------------------- //

	/**
	 * Print thread entry point.
	 */
	public final void run() {
		runJob();
	}

	/**
	 * Determine if a memory stick is inserted.
	 */
	private static boolean hasMemoryStick() {
		// Check whether memory stick is inserted in phone
		try {
			boolean 		   found = false;
			Enumeration roots = FileSystemRegistry.listRoots();

			// Search for `e:/'...
			while (roots.hasMoreElements()) {
				String root = (String)roots.nextElement();

				// If `e:/' detected...
				if (root.equals("e:/")) {
					// The loop keeps going after a match and returns once every root has been
					// checked.
					found = true;
				}
			}

			return found;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Run printing thread.
	 */
	private void runJob() {
		// If not cancelled and memory stick lookup enabled...
		if ((state != 3) && memoryStickLookup) {
			offerMemoryStick();
		}

		try {
			// If not cancelled and Bluetooth search enabled...
			if ((state != 3) && bluetoothSearch) {
				// Update state
				state = 2;

				// Find printer via discovery...
				client.startSearch();

				// The state stays 2 until a showMessage callback sets it back to idle.
				return;
			}

			// Clear message
			showMessage(null);

			// Update state
			state = 0;

		} catch (Exception e) {
			e.printStackTrace();
			// A search that did not start ends here, as a finished one does.
			showMessage(e.toString());
		}
	}
}
