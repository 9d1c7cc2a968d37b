// Host shim for runs and tests, not part of the MIDlet: starts MicroEmulator, makes the MIDlet
// current as soon as its constructor has registered it, and tells file system listeners when a
// root folder (the memory card e:) comes or goes, which MicroEmulator does not.
package emulator;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.cldc.file.FileSystemRegistryDelegate;

/**
 * MicroEmulator paints and delivers keys only for the current MIDlet, which it sets after the
 * constructor returns. This MIDlet's constructor shows the first-run language screen and waits
 * for the choice, as a phone allows.
 */
public final class Start implements FileSystemRegistryDelegate, Runnable {

	private FileSystemRegistryDelegate registry;
	private final Vector listeners = new Vector();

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
									Start roots = new Start();
									Field impl = FileSystemRegistry.class.getDeclaredField("impl");
									impl.setAccessible(true);
									roots.registry = (FileSystemRegistryDelegate) impl.get(null);
									impl.set(null, roots);
									Thread notifier = new Thread(roots);
									notifier.setDaemon(true);
									notifier.start();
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

	public Enumeration listRoots() {
		return registry.listRoots();
	}

	public boolean addFileSystemListener(FileSystemListener listener) {
		listeners.addElement(listener);
		return true;
	}

	public boolean removeFileSystemListener(FileSystemListener listener) {
		return listeners.removeElement(listener);
	}

	/** Compares the roots twice a second and tells the listeners what was added or removed. */
	public void run() {
		Vector known = list();
		while (true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			Vector now = list();
			for (int i = 0; i < listeners.size(); i++) {
				FileSystemListener listener = (FileSystemListener) listeners.elementAt(i);
				for (int j = 0; j < now.size(); j++) {
					if (!known.contains(now.elementAt(j))) {
						listener.rootChanged(FileSystemListener.ROOT_ADDED, (String) now.elementAt(j));
					}
				}
				for (int j = 0; j < known.size(); j++) {
					if (!now.contains(known.elementAt(j))) {
						listener.rootChanged(FileSystemListener.ROOT_REMOVED, (String) known.elementAt(j));
					}
				}
			}
			known = now;
		}
	}

	private Vector list() {
		Vector roots = new Vector();
		for (Enumeration e = registry.listRoots(); e.hasMoreElements();) {
			roots.addElement(e.nextElement());
		}
		return roots;
	}
}
