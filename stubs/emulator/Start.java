// Host shim for runs and tests, not part of the MIDlet: starts MicroEmulator and makes the MIDlet
// current as soon as its constructor has registered it.
package emulator;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * MicroEmulator paints and delivers keys only for the current MIDlet, which it sets after the
 * constructor returns. This MIDlet's constructor shows the first-run language screen and waits
 * for the choice, as a phone allows.
 */
public final class Start {

	public static void main(String[] args) {
		watch();
		org.microemu.app.Main.main(args);
	}

	/** Makes the first MIDlet that registers itself current, on a daemon thread. */
	public static void watch() {
		Thread watcher = new Thread() {
			public void run() {
				try {
					Field f = MIDletBridge.class.getDeclaredField("midletContexts");
					f.setAccessible(true);
					Map contexts = (Map) f.get(null);
					while (true) {
						synchronized (contexts) {
							for (Iterator i = contexts.values().iterator(); i.hasNext();) {
								MIDletContext context = (MIDletContext) i.next();
								if (!context.isLauncher() && context.getMIDlet() != null) {
									MIDletBridge.setCurrentMIDlet(context.getMIDlet());
									return;
								}
							}
						}
						Thread.sleep(20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}
}
