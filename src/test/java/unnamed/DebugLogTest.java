package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** With MIDlet-DebugMode true, BACK in the main menu exports the log and ends the MIDlet. */
public class DebugLogTest {

	@Test
	public void backExportsTheLog() throws Exception {
		String jad = new String(Files.readAllBytes(Paths.get("target/BppPrintTest.jad")), "UTF-8");
		// This relies on the built JAD holding exactly this line. Without it nothing changes and
		// the MIDlet runs without debug mode.
		Files.write(Paths.get("target/debug.jad"), jad.replace("MIDlet-DebugMode: false", "MIDlet-DebugMode: true").getBytes("UTF-8"));
		Phone.start("target/debug.jad", null);
		Phone.waitFor("LanguageScreen", 20000);
		Phone.keys(new int[] { -5 });
		Phone.waitFor("MainViewCanvas", 30000);
		// This is BACK in the main menu.
		Phone.keys(new int[] { -11 });
		// The log goes under c:/Other, which Phone.start creates.
		File log = new File(Phone.c, "Other/j2melog.txt");
		// This allows up to 100 × 50 ms = 5 s for the MIDlet to end.
		for (int i = 0; i < 100 && !ended(); i++) {
			Thread.sleep(50);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("Log Start:"));
		assertTrue(ended());
	}

	/** The MIDlet's screens are gone: the emulator shows its launcher or, between the two, nothing. */
	private static boolean ended() {
		Displayable d = Phone.current();
		return d == null || !d.getClass().getName().startsWith("unnamed.");
	}
}
