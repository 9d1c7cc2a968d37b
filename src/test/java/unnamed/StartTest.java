package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** First run: the language choice, then the main menu's language, help and exit. */
public class StartTest {

	@Test
	public void languagesHelpAndExit() throws Exception {
		// a JAD without MIDlet-DebugMode starts too
		String jad = new String(Files.readAllBytes(Paths.get("target/BppPrintTest.jad")), "UTF-8");
		// The line is removed together with its newline, so the built JAD must end its lines with
		// "\n" for this to change anything.
		Files.write(Paths.get("target/nodebug.jad"), jad.replace("MIDlet-DebugMode: false\n", "").getBytes("UTF-8"));
		Phone.start("target/nodebug.jad", null);
		Phone.waitFor("LanguageScreen", 20000);
		// English, Francais, Deutsch: the middle items can be reached
		Phone.keys(new int[] { -2, -2, -5 });
		Object menu = Phone.waitFor("MainViewCanvas", 30000);
		// The German texts are loaded by the time the main menu shows.
		assertEquals("Optionen", Phone.string("JAVA_APP_HPPC_QTN_OPTIONS"));

		// Options, Languages, then English, Espanol, Francais
		Phone.keys(new int[] { -7, -5, -2, -2, -5 });
		// This allows up to 100 × 50 ms = 5 s for the French texts.
		for (int i = 0; i < 100 && !Phone.string("JAVA_APP_HPPC_HELP").startsWith("< Bienvenue"); i++) {
			Thread.sleep(50);
		}
		assertTrue(Phone.string("JAVA_APP_HPPC_HELP").startsWith("< Bienvenue"));
		RecordStore saved = RecordStore.openRecordStore("DEFAULTLENGUAGE", false);
		// Record 1 holds the chosen locale file's name.
		assertEquals("french.dat", new String(saved.getRecord(1)));
		saved.closeRecordStore();

		// a locale file's blank and comment lines are skipped (a test file in a folder added to the MIDlet's class path)
		File lines = new File("target/locales/localization/lines.dat");
		lines.getParentFile().mkdirs();
		// The file is UTF-16LE with a byte order mark and CRLF endings. The blank line and "//
		// note" must give no key.
		Files.write(lines.toPath(), "\uFEFF\r\nA=1\r\n\r\n// note\r\nB=2\r\n".getBytes("UTF-16LE"));
		ClassLoader midlet = Phone.current().getClass().getClassLoader();
		// Calling addURL on the MIDlet's class loader lets loadLocale find localization/lines.dat.
		midlet.getClass().getMethod("addURL", new Class[] { URL.class }).invoke(midlet, new Object[] { new File("target/locales").toURI().toURL() });
		utils("loadLocale", "lines.dat");
		assertEquals("1", Phone.string("A"));
		assertEquals("2", Phone.string("B"));
		// the English defaults fill gaps, as after a PIN dialog's Cancel; a later reload keeps French
		utils("loadLocale", "french.dat");
		utils("loadLocaleDefaults", "english.dat");
		// reloadLocale takes no argument and must pick French, the last locale loaded.
		utils("reloadLocale", null);
		assertTrue(Phone.string("JAVA_APP_HPPC_HELP").startsWith("< Bienvenue"));

		// Options, Help; DOWN scrolls, FIRE closes
		Phone.keys(new int[] { -7, -2, -5 });
		assertEquals(Boolean.TRUE, Phone.get(menu, "helpShowing"));
		Phone.keys(new int[] { -2 });
		// One DOWN moves the help text's first visible line.
		assertTrue(((Integer) Phone.get(menu, "topIndex")).intValue() > 0);
		Phone.keys(new int[] { -5 });
		assertEquals(Boolean.FALSE, Phone.get(menu, "helpShowing"));
		// a text that ends with a bold marker wraps to its words only
		Method wrap = menu.getClass().getMethod("wrapText", new Class[] { Graphics.class, String.class, int.class, int.class });
		Graphics g = Image.createImage(240, 320).getGraphics();
		Vector wrapped = (Vector) wrap.invoke(menu, new Object[] { g, "Help < Options >", new Integer(200), new Integer(0) });
		// No wrapped line may be null.
		assertEquals(-1, wrapped.toString().indexOf("null"));

		// BACK ends the MIDlet; the emulator's own screen follows
		Phone.keys(new int[] { -11 });
		Thread.sleep(500);
		// current() can be null between the MIDlet's screen and the emulator's. The loop waits up
		// to 5 s more.
		for (int i = 0; i < 100 && Phone.current() == null; i++) {
			Thread.sleep(50);
		}
		assertFalse(Phone.current().getClass().getName().startsWith("unnamed."));
	}

	/** Calls a static method of PrintUtils with no argument or one String. */
	private static void utils(String method, String arg) throws Exception {
		Class utils = Phone.current().getClass().getClassLoader().loadClass("unnamed.PrintUtils");
		// A null arg selects the no-argument method.
		Class[] types = arg == null ? new Class[0] : new Class[] { String.class };
		utils.getMethod(method, types).invoke(null, arg == null ? new Object[0] : new Object[] { arg });
	}
}
