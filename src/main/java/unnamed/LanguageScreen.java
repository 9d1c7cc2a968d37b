/*
 * Shows a full-screen list of language names, picked by the language group number the MIDlet
 * supplies, and lets the user move a cursor through it and confirm a choice. The constructor
 * builds languages from that group. paint reacts to the last key code on each repaint: it moves
 * the cursor, runs the first-run check or saves the choice. Saving writes a language file name to
 * the DEFAULTLENGUAGE record store and sets it on the MIDlet. It then calls notify while holding
 * the MIDlet's monitor, so a thread waiting on that same MIDlet object can continue.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class LanguageScreen extends DeviceBrowser {

	public MIDlet midlet2;
	public Vector languages;
	public int selectedLanguage;
	public Image background;

	public int languageSet;

	public LanguageScreen(MIDlet midlet) {
		super();
		midlet2 = midlet;

        setFullScreenMode(true);
        try {
        	background = Image.createImage("/image/background3.png");
        } catch (IOException e) {
        }

        languages = new Vector();

	    // languageGroup must be a decimal string; anything else makes parseInt throw
	    // NumberFormatException out of the constructor.
	    languageSet = Integer.parseInt(((BppPrintTest) midlet).languageGroup);

	    // Group 1 gets five entries and groups 2 to 4 get two; any other group leaves the list
	    // empty, so the cursor maximum set below becomes -1.
	    switch (languageSet) {
		case 1:
			// English
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_ENGLISH_SK"));
			// French
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_FRENCH_TXT"));

			// German
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_GERMAN_TXT"));

			// Italian
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_ITALIAN_TXT"));

			// Spanish
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_SPANISH_TXT"));

			break;

		case 2:
		case 3:
		case 4:
			// English
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_ENGLISH_SK"));

			// Chinese
			languages.addElement(PrintUtils
					.getLanguageName("JAVA_APP_HPPC_CHINESE_TXT"));

			break;
		default:
			break;
		}

        selectedLanguage = 0;
        setCursorMax(languages.size()-1);
	}

	public final void paint(Graphics g) {
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		// subMax is reset from the list size on every paint, so the cursor bounds always follow
		// the list.
		subMax = languages.size() - 1;

		switch (lastKeyCode) {
		case -11:
			checkFirstRun();
			break;

		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			// notify requires holding midlet2's monitor; copying subCursor and saving inside the
			// same block means a thread waiting on midlet2 wakes only after languageFile is set.
			synchronized (midlet2) {
				try {
		            // The busy icon is drawn centred further down in this same paint; a load
		            // failure leaves icon unchanged.
		            icon = Image.createImage("/image/static_busy.png");
		        } catch (Exception e) {
		        }
				
				selectedLanguage = subCursor;
				saveLanguage();
				midlet2.notify();
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			subCursorUp();
			// Clearing lastKeyCode keeps a later repaint from moving the cursor again for the same
			// key press.
			lastKeyCode = 0;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			subCursorDown();
			lastKeyCode = 0;
			break;
		default:
			break;
		}
		drawMenu(g, languages, "JAVA_APP_HPPC_MAIN_VIEW_LENGUAGES");
		drawTitledPanel(g, "Select Language", "Select", "", 1);
        if (icon != null) {
        	g.drawImage(icon, LayoutConstants.screenWidth/2, LayoutConstants.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
        }
		// A selection was confirmed
		if (lastKeyCode == -5 || lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == -6) {
			LayoutConstants.menuAtTop = false;
		}
		resetKeys();
	}

	private void saveLanguage() {
		String languageFileName = null;
		switch (languageSet) {
		case 1:
			// Only group 1 maps indexes to files, e.g. index 2 gives german.dat; in any other
			// group, or for an index past 4, the name stays null and falls back to english.dat
			// below.
			switch (selectedLanguage) {
			case 0:
				languageFileName = "english.dat";
				break;
			case 1:
				languageFileName = "french.dat";
				break;
			case 2:
				languageFileName = "german.dat";
				break;
			case 3:
				languageFileName = "italian.dat";
				break;
			case 4:
				languageFileName = "spanish.dat";
				break;
			}
			break;
		}

		// Default language is English
		if (languageFileName == null) {
			languageFileName = "english.dat";
		}

		RecordStore recordStore = null;
		try {

			//	Save default language to rms
			recordStore = RecordStore.openRecordStore(
					"DEFAULTLENGUAGE", true);
			// addRecord appends a new record on each save instead of replacing the earlier one, so
			// repeated saves leave several records in the store.
			recordStore.addRecord(languageFileName.getBytes(), 0,
					languageFileName.getBytes().length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}

		((BppPrintTest) midlet2).languageFile = languageFileName;
	}

	// Removes the FIRSTTIME record store when no default language has been saved
    private static void checkFirstRun() {
        try {
        	// Opening with create set to false is the existence test: success just closes and
        	// returns, while the not-found exception leads to the delete below; full-store and
        	// other record store errors are ignored.
        	RecordStore recordStore = RecordStore.openRecordStore("DEFAULTLENGUAGE", false);
            recordStore.closeRecordStore();
            return;
        } catch (RecordStoreNotFoundException rsnfe) {
	cleanUpRS:
            try {
                RecordStore.deleteRecordStore("FIRSTTIME");
            } catch (Exception e) {
                // A failed delete, including when FIRSTTIME does not exist, just leaves the
                // labelled block.
                break cleanUpRS;
            }
        } catch (RecordStoreFullException rsfe) {
        } catch (RecordStoreException rse) {
        }
    }
}
