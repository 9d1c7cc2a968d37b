/*
 * Stand-in for a Bluetooth BPP printer: a device for runs and tests, not part of the app.
 * It serves the BlueCove emulator (RMI on loopback) and is one emulated printer on it: class
 * imaging/printer with rendering and object transfer, a btgoep OBEX service with the Direct
 * Printing UUID 0x1118 and the IEEE 1284 device ID in attribute 0x0358. Each PUT that completes
 * is answered with success, stored in the output folder as jobN.dat and logged as one line on
 * stdout; an aborted PUT is logged as dropped, as a printer drops it. With a PIN, CONNECT needs
 * OBEX authentication.
 *
 * java printer.Printer [--port 8090] [--out printer-out] [--id "MFG:..;MDL:..;"] [--pin 1234] [--name Name]
 * The phone JVM then uses -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost
 * -Dbluecove.emu.rmiRegistryPort=PORT.
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.obex.Authenticator;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.PasswordAuthentication;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.BlueCoveImpl;

public class Printer implements Runnable {

	/** Fixed emulator address of the printer, so the emulator config can give it its class. */
	public static final String ADDRESS = "0B1000000100";
	/** Major class imaging (0x600) with minor printer (0x80). */
	static final int DEVICE_CLASS = 0x600 | 0x80;
	/** Service classes rendering and object transfer. */
	static final int SERVICE_CLASSES = 0x40000 | 0x100000;
	static final String URL = "btgoep://localhost:0000111800001000800000805F9B34FB;name=Direct Printing";

	final File out;
	final String id;
	final String pin;
	final int port;
	/** Received documents (File), in order. */
	final Vector documents = new Vector();
	private SessionNotifier notifier;
	private Thread thread;
	private Exception failure;
	private boolean ready;

	Printer(int port, File out, String id, String pin) {
		this.port = port;
		this.out = out;
		this.id = id;
		this.pin = pin;
	}

	/**
	 * Starts the emulator server on the port (once per JVM) and the printer on its own thread and
	 * Bluetooth stack. Null arguments take the defaults; name is read only at the first start.
	 */
	public static Printer start(int port, File out, String id, String pin, String name) throws Exception {
		if (out == null)
			out = new File("printer-out");
		if (id == null)
			id = "MFG:Generic;MDL:Test Printer;CMD:XHTML-Print;";
		if (name == null)
			name = "Test Printer";
		out.mkdirs();
		if (System.getProperty("bluecove.emulator.properties") == null) {
			File config = File.createTempFile("bluecove-emu", ".properties");
			config.deleteOnExit();
			FileOutputStream os = new FileOutputStream(config);
			os.write((ADDRESS + ".deviceClass=" + DEVICE_CLASS + "\n"
					+ ADDRESS + ".deviceName=" + name + "\n").getBytes("UTF-8"));
			os.close();
			System.setProperty("bluecove.emulator.properties", config.getPath());
		}
		com.intel.bluetooth.rmi.Server.start(String.valueOf(port));
		if (BlueCoveImpl.getCurrentThreadBluetoothStackID() == null) {
			// Other threads of this JVM (a test as phone) share one default stack; the printer
			// thread has its own.
			BlueCoveImpl.useThreadLocalBluetoothStack();
			BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getCurrentThreadBluetoothStackID());
		}
		Printer p = new Printer(port, out, id, pin);
		p.thread = new Thread(p, "printer");
		synchronized (p) {
			p.thread.start();
			while (!p.ready)
				p.wait();
		}
		if (p.failure != null)
			throw p.failure;
		return p;
	}

	public void run() {
		try {
			BlueCoveImpl.useThreadLocalBluetoothStack();
			BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
			BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryHost", "localhost");
			BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
			BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", ADDRESS);
			notifier = (SessionNotifier) Connector.open(URL);
			LocalDevice local = LocalDevice.getLocalDevice();
			ServiceRecord record = local.getRecord(notifier);
			record.setAttributeValue(0x0358, new DataElement(DataElement.STRING, id));
			record.setDeviceServiceClasses(SERVICE_CLASSES);
			local.updateRecord(record);
		} catch (Exception e) {
			failure = e;
		}
		synchronized (this) {
			ready = true;
			notifyAll();
		}
		try {
			while (failure == null) {
				Session s = new Session();
				notifier.acceptAndOpen(s, s);
			}
		} catch (IOException e) {
			// the notifier was closed by stop()
		}
		BlueCoveImpl.shutdownThreadBluetoothStack();
	}

	/** Closes the printer's service and releases its emulated device; the server stays up. */
	public void stop() throws Exception {
		notifier.close();
		thread.join(5000);
	}

	public synchronized int count() {
		return documents.size();
	}

	/** Waits up to ms for document n (from 0); null if it has not come. */
	public synchronized File document(int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (documents.size() <= n && System.currentTimeMillis() < end)
			wait(end - System.currentTimeMillis());
		return documents.size() > n ? (File) documents.elementAt(n) : null;
	}

	synchronized void received(File f, String line) {
		documents.addElement(f);
		System.out.println(line);
		notifyAll();
	}

	/** One OBEX connection. */
	class Session extends ServerRequestHandler implements Authenticator {
		private boolean answered;

		public int onConnect(HeaderSet request, HeaderSet reply) {
			if (pin != null && !answered) {
				reply.createAuthenticationChallenge("Printer", false, true);
				return ResponseCodes.OBEX_HTTP_UNAUTHORIZED;
			}
			return ResponseCodes.OBEX_HTTP_OK;
		}

		/**
		 * Any completed PUT is stored whatever its type or content. Unlike a real printer, nothing
		 * is rendered or checked against the formats in the device ID.
		 */
		public int onPut(Operation op) {
			String type = null, name = null;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				HeaderSet h = op.getReceivedHeaders();
				type = (String) h.getHeader(HeaderSet.TYPE);
				name = (String) h.getHeader(HeaderSet.NAME);
				InputStream in = op.openInputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					data.write(buf, 0, n);
				in.close();
			} catch (IOException e) {
				System.out.println("dropped: type " + type + ", name " + name + ", length " + data.size()
						+ " (aborted: " + e.getMessage() + ")");
				return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
			}
			try {
				File f;
				synchronized (Printer.this) {
					int k = documents.size() + 1;
					f = new File(out, "job" + k + ".dat");
					FileOutputStream os = new FileOutputStream(f);
					data.writeTo(os);
					os.close();
					received(f, "job " + k + ": type " + type + ", name " + name
							+ ", length " + data.size() + " -> " + f.getPath());
				}
			} catch (IOException e) {
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
			return ResponseCodes.OBEX_HTTP_OK;
		}

		public PasswordAuthentication onAuthenticationChallenge(String description, boolean isUserIdRequired,
				boolean isFullAccess) {
			return null;
		}

		public byte[] onAuthenticationResponse(byte[] userName) {
			answered = true;
			return pin.getBytes();
		}

		public void onAuthenticationFailure(byte[] userName) {
			answered = false;
			System.out.println("authentication failed");
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8090;
		File out = null;
		String id = null, pin = null, name = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--out"))
				out = new File(args[i + 1]);
			else if (args[i].equals("--id"))
				id = args[i + 1];
			else if (args[i].equals("--pin"))
				pin = args[i + 1];
			else if (args[i].equals("--name"))
				name = args[i + 1];
		}
		start(port, out, id, pin, name);
		System.out.println("printer " + ADDRESS + " ready, emulator on port " + port);
	}
}
