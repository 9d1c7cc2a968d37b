/*
 * Finds Bluetooth printers, keeps a record store cache of them and reports each one to a
 * MenuListener. Each request (search, cache delete, cache write, device resolution) goes to a
 * fresh thread through the action field. awaitAction makes a new request wait until the previous
 * thread has copied its arguments. A search first reports cached printers, then runs a general
 * inquiry that keeps only printer-class devices. When the inquiry ends, a new thread searches each
 * device's services, merges matches into the cache and reports them. stopSearch sets STATE_DONE,
 * which each stage checks so it can return to STATE_IDLE early.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Printer discovery and validation routines.
 */
public final class PrinterDiscovery implements DiscoveryListener, Runnable {

	public static final UUID PRINTING_SERVICE = new UUID("1118", true);
	public static final UUID L2CAP_UUID = new UUID("0100", true);
	public static final UUID RFCOMM_UUID = new UUID("0003", true);
	public static final UUID OBEX_UUID = new UUID("0008", true);

	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_RESOLVING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_INQUIRING = 4;

	/**
	 * Every service search uses these arrays; attribute 856 is also read back as the printer's
	 * hash.
	 */
	public UUID[] searchUuids = new UUID[] { OBEX_UUID };
	public int[] searchAttributes = new int[] { 856 };

	private MenuListener listener;

	private DiscoveryAgent discoveryAgent;
	/**
	 * Filled by deviceDiscovered during an inquiry and emptied from the front by resolveDevices or
	 * reportFound.
	 */
	private Vector foundDevices = new Vector();
	/**
	 * Mirrors the BPP_Printer_Cache store and also serves as the lock that serializes each access
	 * to that store across worker threads.
	 */
	private Vector cachedPrinters = new Vector();
	private int state;
	// The next thread's task; -1 once that thread has taken it (see awaitAction and run).
	private int action = -1;
	/**
	 * Holds the running service search's transaction id, or -1 when none runs, so stopSearch knows
	 * whether there is a search to cancel.
	 */
	private int searchId = -1;
	private int cachedRecordId;
	private ServiceRecord[] serviceRecords = null;
	private RemoteDevice currentDevice;
	private JobSettings pendingPrinter = null;

	public PrinterDiscovery(MenuListener listener) {
		this.listener = listener;
		state = STATE_IDLE;
	}

	/**
	 * Returns -18 and starts nothing unless the finder is idle; otherwise returns 0 and the
	 * inquiry runs on a new thread.
	 */
	public final synchronized int startSearch() {
		if (state != STATE_IDLE)
			return -18;
		awaitAction();
		action = 0;
		(new Thread(this)).start();
		return 0;
	}

	/**
	 * This only cancels and marks STATE_DONE; whichever thread or callback is running then sees
	 * STATE_DONE and does the reset to idle.
	 */
	public final void stopSearch() {
		if (state == STATE_IDLE)
			return;
		if (state == STATE_INQUIRING) {
			discoveryAgent.cancelInquiry(this);
		} else if (state == STATE_RESOLVING && searchId != -1) {
			discoveryAgent.cancelServiceSearch(searchId);
		}
		state = STATE_DONE;
	}

	public final synchronized void removeCachedPrinter(JobSettings printer) {
		awaitAction();
		// recordId holds the printer's RMS record id. A value of -1 deletes the whole cache.
		cachedRecordId = printer.recordId;
		action = 4;
		(new Thread(this)).start();
	}

	public final synchronized void saveCachedPrinter(JobSettings printer) {
		awaitAction();
		pendingPrinter = printer;
		action = 5;
		(new Thread(this)).start();
	}

	@Override
	public final void deviceDiscovered(RemoteDevice device, DeviceClass device_class) {
		boolean isPrintingCapable = false;
		boolean isImagingMajor = false;
		boolean isPrinterMinor = false;
		try {
			int service = device_class.getServiceClasses();
			// Each mask test needs all its bits set: service class bits 0x40000 and 0x100000,
			// major class 0x600 and minor bit 0x80. If reading the class throws, the flags stay
			// false and the device is dropped.
			if ((service & 0x40000) == 262144 && (service & 0x100000) == 1048576) {
				isPrintingCapable = true;
			}
			int major = device_class.getMajorDeviceClass();
			if ((major & 0x600) == 1536) {
				isImagingMajor = true;
			}
			int minor = device_class.getMinorDeviceClass();
			if ((minor & 0x80) == 128) {
				isPrinterMinor = true;
			}
		} catch (Exception e) {
		}

		if (isPrintingCapable && isImagingMajor && isPrinterMinor) {
			foundDevices.addElement(device);
		}
	}

	@Override
	public final void servicesDiscovered(int trans_id, ServiceRecord[] service_records) {
		// Each call replaces the previous batch, so only the last batch of records reported for
		// the device is kept.
		serviceRecords = service_records;
	}

	@Override
	public final void serviceSearchCompleted(int trans_id, int response_code) {
		searchId = -1;
		// searchServices holds this monitor until its wait releases it, so this wake-up cannot
		// arrive before the wait has begun.
		synchronized (currentDevice) {
			currentDevice.notify();
		}
	}

	@Override
	public final void inquiryCompleted(int discType) {
		// A stop during the inquiry ends here: the message is cleared and the finder is idle
		// again; otherwise resolution moves to a new thread with action 3.
		if (state == STATE_DONE) {
			listener.showMessage(null);
			state = STATE_IDLE;
			return;
		}

		state = STATE_RESOLVING;
		synchronized (this) {
			// The monitor is taken just for the hand-off, since awaitAction's wait requires it.
			awaitAction();
			action = 3;
			(new Thread(this)).start();
		}
	}

	/**
	 * Waits, holding the lock between waits, until the thread started for the last action has
	 * taken it with its arguments, so that the next action cannot overwrite them first.
	 */
	private void awaitAction() {
		while (action != -1) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public final void run() {
		int action;
		int cachedRecordId;
		JobSettings pendingPrinter;
		synchronized (this) {
			// Arguments are copied into locals under the lock; clearing action and calling
			// notifyAll then let any caller blocked in awaitAction store the next request.
			action = this.action;
			cachedRecordId = this.cachedRecordId;
			pendingPrinter = this.pendingPrinter;
			this.action = -1;
			notifyAll();
		}
		switch (action) {
		case 0: // Start inquiry
			try {
				doInquiry();
			} catch (Exception e) {
				String msg;
				Class<?> errorClass = e.getClass();
				Class<?> stateExceptionClass;
				try {
					// The exception class is loaded by name once and kept in
					// bluetoothExceptionClass; equals matches the exact class, so a subclass of
					// BluetoothStateException gets the generic message.
					if (bluetoothExceptionClass == null) {
						stateExceptionClass = Class.forName("javax.bluetooth.BluetoothStateException");
						bluetoothExceptionClass = stateExceptionClass;
					} else
						stateExceptionClass = bluetoothExceptionClass;
				} catch (ClassNotFoundException notFound) {
					throw new NoClassDefFoundError(notFound.getMessage());
				}
				if (errorClass.equals(stateExceptionClass)) {
					msg = PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BT_OFF");
				} else {
					msg = "Exception in startInquiry of doPrinterSearch called from run(): " + e.getMessage();
				}
				listener.showMessage(msg);
				// Returning to idle lets a later startSearch be accepted.
				state = STATE_IDLE;
				return;
			}

			return;
		case 2:
			reportFound();
			return;
		case 3:
			resolveDevices();
			return;
		case 4: // deleteCachedRecord
			deleteCachedRecord(cachedRecordId);
			return;
		case 5: // writeRecord
			writeRecord(pendingPrinter);
			return;
		default:
		}
	}

	private void doInquiry() throws Exception {
		foundDevices.removeAllElements();
		discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		state = STATE_LOADING;
		loadCache();
		for (int i = 0; i < cachedPrinters.size(); i++) {
			if (state == STATE_DONE) {
				break;
			}
			// Cached printers are reported with true, and devices resolved later with false.
			listener.showScreen((JobSettings) cachedPrinters.elementAt(i), true);
		}

		if (state != STATE_DONE) {
			state = STATE_RESOLVING;
		}

		// If stopSearch ran while the cache loaded, the search ends here before any inquiry
		// starts.
		if (state == STATE_DONE) {
			listener.showMessage(null);
			state = STATE_IDLE;
			return;
		}

		state = STATE_INQUIRING;
		// Results arrive in deviceDiscovered and completion in inquiryCompleted, both through this
		// listener.
		discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
	}

	private void reportFound() {
		while (!foundDevices.isEmpty()) {
			RemoteDevice device = (RemoteDevice) foundDevices.elementAt(0);
			foundDevices.removeElementAt(0);
			listener.showScreen(newPrinter(device), false);
		}

		listener.showMessage(null);
		state = STATE_IDLE;
	}

	private void resolveDevices() {
		while (!foundDevices.isEmpty()) {
			// A stop between devices discards the rest of the queue.
			if (state == STATE_DONE) {
				foundDevices.removeAllElements();
				listener.showMessage(null);
				state = STATE_IDLE;
				return;
			}

			currentDevice = (RemoteDevice) foundDevices.elementAt(0);
			foundDevices.removeElementAt(0);
			// searchServices blocks until the service search completes, so devices are resolved
			// one at a time.
			handleDevice(searchServices());
		}

		skipCached();
		listener.showMessage(null);
		state = STATE_IDLE;
	}

	private void handleDevice(JobSettings printer) {
		// A device without a usable service record, or one resolved after a stop, is not reported.
		if (printer == null || state == STATE_DONE) {
			return;
		}

		// A printer matching cached entries updates those entries instead of being added;
		// otherwise it gets a new record and joins the cache.
		if (!mergeWithCached(printer)) {
			containsPrinter(printer);
			// A new printer's record id is stored in recordId, so later writes and deletes can
			// target its record.
			printer.recordId = cacheRecord(printer);
			cachedPrinters.addElement(printer);
		}
		listener.showScreen(printer, false);
	}

	private JobSettings searchServices() {
		JobSettings printer = null;
		// The monitor is taken before the search starts, so serviceSearchCompleted's notify must
		// wait until wait() below releases it.
		synchronized (currentDevice) {
			try {
				// Cleared first, so a search that finds nothing leaves it null and yields no
				// printer.
				serviceRecords = null;
				searchId = discoveryAgent.searchServices(searchAttributes, searchUuids, currentDevice, this);

				try {
					currentDevice.wait();
				} catch (InterruptedException e) {
				}

				if (serviceRecords != null) {
					// The hash comes from the first record that has attribute 856, which may not
					// be record 0; it is "" when no record has it.
					String hash = attributeString(serviceRecords, 856);
					// Only the first service record supplies the connection URL. newPrinterWithUrl
					// may return null, which handleDevice skips.
					printer = newPrinterWithUrl(currentDevice, serviceRecords[0]);
					if (printer != null) {
						printer.hash = hash;
						printer.note = "********OJO*********";
					}
				}
			} catch (BluetoothStateException e) {
			}
		}

		return printer;
	}

	private static String attributeString(ServiceRecord[] records, int attributeId) {
		String result = "";
		for (int i = 0; i < records.length; i++) {
			DataElement attribute = records[i].getAttributeValue(attributeId);
			if (attribute != null) {
				result = String.valueOf(attribute.getValue());
				break;
			}
		}
		return result;
	}

	private JobSettings newPrinter(RemoteDevice device) {
		JobSettings res = new JobSettings();
		// Without a service record there is no URL, so only the name and address are set.
		res.path = friendlyName(device);
		res.owner = device.getBluetoothAddress();
		return res;
	}

	private JobSettings newPrinterWithUrl(RemoteDevice device, ServiceRecord record) {
		JobSettings printer = new JobSettings();
		try {
			printer.path = friendlyName(device);
			printer.owner = device.getBluetoothAddress();
			printer.url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		} catch (Exception e) {
			return null;
		}

		return printer;
	}

	private static JobSettings printerFromBytes(byte[] data) {
		// An empty record decodes to no printer, as does any exception from fromBytes.
		if (data.length == 0) {
			return null;
		}

		JobSettings printer = new JobSettings();
		try {
			printer.fromBytes(data);
		} catch (Exception e) {
			return null;
		}

		return printer;
	}

	private int cacheRecord(JobSettings printer) {
		// 0 comes back when the store cannot be opened or the add fails; RMS record ids start at
		// 1, so 0 never names a real record.
		int retId = 0;
		synchronized (cachedPrinters) {
			RecordStore store;
			try {
				store = RecordStore.openRecordStore("BPP_Printer_Cache", true);
			} catch (Exception e) {
				return 0;
			}
			byte[] bytes;
			try {
				bytes = printer.toBytes();
				retId = store.addRecord(bytes, 0, bytes.length);
			} catch (Exception e) {
			}
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
			return retId;
		}
	}

	private void loadCache() {
		synchronized (cachedPrinters) {
			cachedPrinters.removeAllElements();
			RecordStore store;
			RecordEnumeration records;
			try {
				// Opening with create set to true makes a missing cache an empty one.
				store = RecordStore.openRecordStore("BPP_Printer_Cache", true);
				records = store.enumerateRecords(null, null, false);
			} catch (Exception e) {
				return;
			}

			// The first pass collects record ids in enumeration order; after reset the second pass
			// reads records in that same order, so ids[count] pairs with each record. A stop ends
			// either pass early.
			int[] ids = new int[records.numRecords()];
			int count = 0;
			while (records.hasNextElement() && state != STATE_DONE) {
				try {
					ids[count++] = records.nextRecordId();
				} catch (Exception e) {
					records.destroy();
					try {
						store.closeRecordStore();
					} catch (Exception e2) {
					}
					return;
				}
			}

			count = 0;
			records.reset();
			while (records.hasNextElement() && state != STATE_DONE) {
				byte[] buffer;
				try {
					buffer = records.nextRecord();
					JobSettings printer = printerFromBytes(buffer);
					if (printer != null) {
						// locked marks a printer as loaded from the cache.
						printer.locked = true;
						printer.recordId = ids[count];
						cachedPrinters.addElement(printer);
					}
					// count advances even for records that fail to decode, keeping ids aligned
					// with the enumeration.
					count++;
				} catch (Exception e) {
					break;
				}
			}
			records.destroy();
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private boolean mergeWithCached(JobSettings newPrinter) {
		boolean isDuplicate = false;
		// Every cached entry that sameAs matches is refreshed and rewritten, not just the first.
		for (int i = 0; i < cachedPrinters.size(); i++) {
			JobSettings cachedPrinter = (JobSettings) cachedPrinters.elementAt(i);
			if (newPrinter.sameAs(cachedPrinter)) {
				isDuplicate = true;
				cachedPrinter.markDirty();
				cachedPrinter.touch();
				writeRecord(cachedPrinter);
			}
		}
		return isDuplicate;
	}

	private boolean containsPrinter(JobSettings printer) {
		boolean contains = false;
		for (int i = 0; i < cachedPrinters.size(); i++) {
			JobSettings current = (JobSettings) cachedPrinters.elementAt(i);
			if (printer.owner.compareTo(current.owner) == 0) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	private void skipCached() {
		for (int i = 0; i < cachedPrinters.size(); i++) {
			JobSettings printer = (JobSettings) cachedPrinters.elementAt(i);
			if (!printer.locked)
				break;
		}
	}

	private void deleteCachedRecord(int cachedRecordId) {
		synchronized (cachedPrinters) {
			// Example: recordId 7 deletes record 7 and -1 deletes the whole store; 0, as from a
			// failed cacheRecord, or any value below -1 does nothing.
			if (cachedRecordId > 0) {
				try {
					RecordStore store = RecordStore.openRecordStore("BPP_Printer_Cache", true);
					try {
						store.deleteRecord(cachedRecordId);
					} finally {
						store.closeRecordStore();
					}
				} catch (Exception e) {
				}
			} else if (cachedRecordId == -1) { // -1 removes the whole cache
				try {
					RecordStore.deleteRecordStore("BPP_Printer_Cache");
				} catch (Exception e) {
				}
			}
		}
	}

	private void writeRecord(JobSettings printer) {
		if (printer == null) {
			return;
		}

		synchronized (cachedPrinters) {
			RecordStore store = null;
			try {
				byte[] bytes = printer.toBytes();
				store = RecordStore.openRecordStore("BPP_Printer_Cache", true);
				// setRecord overwrites the record whose id is in recordId, so the printer must
				// come from the cache or from cacheRecord.
				store.setRecord(printer.recordId, bytes, 0, bytes.length);
			} catch (Exception e) {
			} finally {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String friendlyName(RemoteDevice device) {
		String name = null;
		try {
			// Passing true asks the remote device for its name instead of using a cached one; an
			// IOException or a null name gives "Unknown Printer".
			name = device.getFriendlyName(true);
		} catch (IOException e) {
		}
		return name != null ? name : "Unknown Printer";
	}

	/**
	 * Set on first use in run's error handling and reused afterwards.
	 */
	public static Class bluetoothExceptionClass;
}
