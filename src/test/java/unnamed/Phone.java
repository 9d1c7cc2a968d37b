package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import emulator.Start;

/**
 * Runs the MIDlet jar from its JAD in MicroEmulator without a display, one MIDlet per test JVM.
 * The MIDlet's classes live in the emulator's class loader, so tests reach them by name. Keys go
 * through the emulator's event queue, and each key is followed by a paint, as on a phone.
 */
public final class Phone {

	public static File home, c, e;
	private static Image screen;

	static {
		// This runs once per test JVM, when the class loads. root() loads the class too, so photos
		// written before start land in fresh folders.
		delete(new File("target/phone"));
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		f.delete();
	}

	/** The folder c:/ or e:/ of the phone, to be filled before the start; e:/ (the memory card) is there only when a test makes it. */
	public static File root(String drive) {
		// This is the same path that start() builds, with user.home set to this folder.
		return new File(new File("target/phone").getAbsoluteFile(), ".microemulator/filesystem/" + drive);
	}

	/** Starts the MIDlet from the JAD with its storage in a new folder; pim is the contacts/events file or null. */
	public static void start(final String jad, String pim) throws Exception {
		home = new File("target/phone").getAbsoluteFile();
		c = root("c:");
		e = root("e:");
		new File(c, "Other").mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");
		if (pim != null) {
			System.setProperty("pim.file", pim);
		}
		// The MIDlet's constructor waits for the first-run language choice, so it starts on its own thread.
		Thread emulator = new Thread() {
			public void run() {
				Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
						"--impl", "org.microemu.cldc.file.FileSystem", "--appclasspath", "target/BppPrintTest.jar",
						"--propertiesjad", jad, "com.hp.mobileprint.gui.BppPrintTest" });
			}
		};
		// The thread is a daemon, so the test JVM can exit while the emulator still runs.
		emulator.setDaemon(true);
		// The watcher starts before the emulator, so it is already polling when the MIDlet
		// registers.
		Start.watch();
		emulator.start();
	}

	public static Displayable current() {
		// This is null before the MIDlet is registered and after it has ended.
		return access() == null ? null : access().getCurrent();
	}

	/** Starts the MIDlet, chooses English on the first-run screen and waits for the main menu. */
	public static Displayable mainMenu(String pim) throws Exception {
		start("target/BppPrintTest.jad", pim);
		waitFor("LanguageScreen", 20000);
		keys(new int[] { -5 });
		return waitFor("MainViewCanvas", 30000);
	}

	/** Starts the MIDlet without contacts and events and opens the photo grid from the main menu. */
	public static Displayable photoGrid() throws Exception {
		mainMenu(null);
		keys(new int[] { -5 });
		return waitFor("CanvasPhotos", 20000);
	}

	/** Waits until a field of the screen has the value, painting meanwhile. */
	public static void waitUntil(Object screen, String field, Object value, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// value.equals decides the match, so value must have the field's boxed type: an Integer
		// for an int field.
		while (!value.equals(get(screen, field)) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			paint();
		}
		if (!value.equals(get(screen, field))) {
			throw new AssertionError(field + " is " + get(screen, field) + ", not " + value);
		}
	}

	/** Waits until a screen of the named class is shown, and paints it. */
	public static Displayable waitFor(String type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			// Class names are matched by suffix, without their package.
			if (d != null && d.getClass().getName().endsWith(type)) {
				paint();
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type + " on screen but " + current());
	}

	/** A short press and release of each key, each handled by the paint that follows. */
	public static void keys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			DisplayAccess access = access();
			// Press and release come back to back. A long press needs hold().
			access.keyPressed(codes[i]);
			access.keyReleased(codes[i]);
			paint();
		}
	}

	/** Holds a key for more than a second, a long press, handled by the paint that follows. */
	public static void hold(int code) throws Exception {
		DisplayAccess access = access();
		access.keyPressed(code);
		Thread.sleep(1100);
		access.keyReleased(code);
		paint();
	}

	/** Paints the current screen on the event thread, after the events queued before; nothing once the MIDlet has ended. */
	public static void paint() throws Exception {
		final DisplayAccess access = access();
		if (access == null) {
			return;
		}
		final Object done = new Object();
		// The lock on done is taken before the paint is queued. The runnable needs the same lock,
		// so its notify cannot come before wait.
		synchronized (done) {
			access.getDisplay().callSerially(new Runnable() {
				public void run() {
					if (screen == null) {
						// One 240×320 off-screen image serves every paint.
						screen = Image.createImage(240, 320);
					}
					access.paint(screen.getGraphics());
					synchronized (done) {
						done.notify();
					}
				}
			});
			// This returns after 10 s even if the paint never ran.
			done.wait(10000);
		}
	}

	/** The text of a key in the MIDlet's loaded language. */
	public static String string(String key) throws Exception {
		// The class is loaded through the MIDlet's class loader, because its classes are not on
		// the test class path.
		Class utils = current().getClass().getClassLoader().loadClass("unnamed.PrintUtils");
		return (String) utils.getMethod("getString", new Class[] { String.class }).invoke(null, new Object[] { key });
	}

	/** A field of the MIDlet's object, by name, also from its superclasses. */
	public static Object get(Object o, String name) throws Exception {
		// The loop walks up the superclasses, because getDeclaredField finds only a class's own
		// fields, private ones included.
		for (Class k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException x) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
}
