/*
 * Drives the MIDlet's start-up and the switches between screens. The constructor blocks twice. On
 * a first run it waits on a LanguageScreen; otherwise it reads the saved language from the
 * DEFAULTLENGUAGE store. It then starts a high-priority locale loader and waits until a worker
 * thread sees MOBILEPRINT_SHOULD_START equal "YES". startApp shows the splash, and runState plus
 * callSerially or new threads step on to the mode screen about 2 s later. The static screen fields
 * are shared with the create*Screen factories, which null every screen and collect garbage before
 * building one.
 */
package com.hp.mobileprint.gui;

import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.PhotoContactBrowser;
import unnamed.MainViewCanvas;
import unnamed.LanguageScreen;
import unnamed.CalendarPrintCanvas;
import unnamed.ContactsCanvas;
import unnamed.SplashScreen;
import unnamed.PrintUtils;
import unnamed.PrintJob;
import unnamed.CanvasPhotos;
import unnamed.DeviceBrowser;
import unnamed.DebugLog;
import unnamed.LayoutConstants;
import unnamed.PrintController;

/*
 * Main MIDlet: sets up the language and shows the splash, mode and menu screens.
 */
public class BppPrintTest extends MIDlet implements Runnable {
	/**
	 * Replaced with a fresh controller by restartFromMenu and each showMainScreen; RenderThread
	 * reaches it by casting the screen's midlet to this class.
	 */
	public PrintController model = new PrintController(); 

	private static SplashScreen splashScreen;
	private static MainViewCanvas modeScreen;
	private static CanvasPhotos menuScreen;
	private static CalendarPrintCanvas calendarScreen;
	private static LanguageScreen startupScreen;
	
	/**
	 * Guards showScreen so the mode screen is set and its repaint queued at most once.
	 */
	private boolean shown;

	/**
	 * Picks which branch run() takes; every branch except the service check resets it to -1 so a
	 * later run() call does nothing.
	 */
	public int runState;

	private static final int RUNSTATE_SHOW_MODESCREEN = 0;
	private static final int RUNSTATE_START_SPLASHSCREEN_TIMER = 1;
	private static final int RUNSTATE_SHOW_MAINSCREEN = 2;
	
	private static final int RUNSTATE_CHECK_IF_SERVICE_READY = 3;
	
	/**
	 * Static handle used by the static factories, so it must be non-null when they are called; it
	 * is set in the constructor and restored to this after each null-and-collect cycle.
	 */
	private static MIDlet midlet;
	
	public String languageFile;
	public String languageGroup;

	/**
	 * Drops all four screen references and yields after gc so the old canvas can be reclaimed
	 * before the new one is allocated; the two factories below follow the same order.
	 */
	public static CalendarPrintCanvas createCalendarScreen() {
		splashScreen = null;
		modeScreen = null;
		menuScreen = null;
		calendarScreen = null;
		
		System.gc();
		Thread.yield();
		calendarScreen = new CalendarPrintCanvas(midlet);
		return calendarScreen;
	}

	public static CanvasPhotos createMenuScreen() {
		
		splashScreen = null;
		modeScreen = null;
		menuScreen = null;
		calendarScreen = null;
		System.gc();
		Thread.yield();
		menuScreen = new CanvasPhotos(midlet);
		return menuScreen;
	}

	public static MainViewCanvas createModeScreen(int mode) {
		splashScreen = null;
		modeScreen = null;
		menuScreen = null;
		calendarScreen = null;
		System.gc();
		Thread.yield();
		modeScreen = new MainViewCanvas(midlet, mode);
		return modeScreen;
	}

	public boolean screenReady = false;
	public DeviceBrowser currentScreen = null;
	public boolean firstRun; // True when no FIRSTTIME record store existed yet
	public boolean restartScreen = false;

	/**
	 * Blocks until the language is known and the print service reports ready, so startApp runs
	 * only after both.
	 */
	public BppPrintTest() { 
		midlet = this;
		shown = false;
		
		PrintUtils.loadLanguages();
		
		// A missing MIDlet-DebugMode property leaves debug mode off.
		DebugLog.enabled = "true".equals(getAppProperty("MIDlet-DebugMode"));
		if(DebugLog.enabled) {			
			Thread debugMemory = new Thread() {
				public int mode = 1;
				public Object arg = null;

				public long start = 0;
				
				public void run() {
					start = Runtime.getRuntime().totalMemory();

					switch(mode) {	
					case 0:
						PrintUtils.loadLocale(String.valueOf(arg));
						break;
					
					case 1:
						while(true) {
							try {
								Thread.sleep(1000);
							} catch(InterruptedException e) { }
							
							Runtime.getRuntime().freeMemory();
						}
						
					default:
						break;
					}
				}
			};
			debugMemory.setPriority(Thread.MIN_PRIORITY);
		}

		try {
			DebugLog.reset();
		} catch (Exception e) { }
	
		//delete the temporary directory
		PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer());
		
		// Only a one-character property is kept; null or a value such as "12" falls back to "1".
		languageGroup = getAppProperty("MIDlet-LanguageGroup");
		if(languageGroup == null || languageGroup.length() != 1) {
			languageGroup = "1";
		}
		
		if ("c:/".equals("root1/")) {
			PhotoContactBrowser browser = new PhotoContactBrowser();
		    browser.searchContacts(null);
		    new Vector();
		    
		    model.load(null, 1);
		}
	    // isFirstRun creates the FIRSTTIME store, so the next launch takes the else branch and
	    // reads the saved language.
	    firstRun = isFirstRun();
		if (firstRun) {
			LayoutConstants.menuAtTop = true;
			startupScreen = new LanguageScreen(this);
	        Display.getDisplay(this).setCurrent(startupScreen);
	        // Wait until the language screen notifies us
	        synchronized (this) {
	        	try {
	        		// Released by a notify on this MIDlet, as pauseApp issues.
	        		this.wait();
	        	} catch (InterruptedException e) { }
	        }
		} else {
			//load language from default file
			RecordStore rs = null;
			try {
			    rs = RecordStore.openRecordStore("DEFAULTLENGUAGE", false);
			    int size = rs.getNumRecords();
			    byte[] languageBytes = null;
			    
			    // Only record 1 is read because the loop breaks at once; a store with zero records
			    // leaves languageFile unset without throwing.
			    for (int i = 1; i <= size; i++) {
			    	languageBytes = rs.getRecord(i);
			        languageFile = new String (languageBytes);
			        break;
			    }
			} catch (Exception e) {
				// Any failure, including a missing store, falls back to english.dat.
				languageFile = "english.dat";
			}
			try {
				// Kept in its own try because rs is still null when opening the store failed.
				rs.closeRecordStore();
			} catch (Exception e) { }
		}
		DeviceBrowser.languageFile = this.languageFile;
		// Final copy so the anonymous thread can capture it; mode 0 makes that thread load the
		// locale from arg.
		final String languageFile = this.languageFile;
		Thread loadLocale = new Thread() {
			public int mode = 0;
			public Object arg = languageFile;

			public long start = 0;
			
			public void run() {
				start = Runtime.getRuntime().totalMemory();

				switch(mode) {	
				case 0:
					PrintUtils.loadLocale(String.valueOf(arg));
					break;
				
				case 1:
					while(true) {
						try {
							Thread.sleep(1000);
						} catch(InterruptedException e) { }
						
						Runtime.getRuntime().freeMemory();
					}
					
				default:
					break;
				}
			}
		};
		loadLocale.setPriority(Thread.MAX_PRIORITY);
		loadLocale.start();
		
		// Setting runState and starting the worker while holding the monitor means its notify
		// cannot fire before wait releases the lock, so the wake-up is not lost.
		synchronized (this) {
			runState = RUNSTATE_CHECK_IF_SERVICE_READY;
			Thread r = new Thread(this);
			r.start();
			try {
				this.wait();
			} catch (InterruptedException e) { }
		}
	    
	    PrintJob.clearRemovableDpof();
	}
	
	public void startApp() throws MIDletStateChangeException {
		try {
			// A null currentScreen marks the first start; later calls are resumes after pauseApp.
			if (currentScreen == null) {
				 	splashScreen = new SplashScreen(this);
				    // The mode screen is built now so it exists when showScreen sets it after the
				    // splash delay.
				    modeScreen = new MainViewCanvas(this, 1);
				    currentScreen = modeScreen;
					Display.getDisplay(this).setCurrent(splashScreen);
					
					// Must be set before callSerially because run() reads it on the event thread.
					runState = RUNSTATE_START_SPLASHSCREEN_TIMER;
					Display.getDisplay(this).callSerially(this);

					return;
			}
			else {
				//Old screen
				System.gc();
				// restartScreen means pauseApp dropped the menu, so a new one is built before
				// display.
				if (restartScreen) {
					menuScreen = BppPrintTest.createMenuScreen();
					currentScreen = menuScreen;
					restartScreen = false;
				}	
				Display.getDisplay(this).setCurrent(currentScreen);		
				((DeviceBrowser) Display.getDisplay(this).getCurrent()).repaint();
			}
		} catch(Exception e) {
		}
	}

	public final void showScreen() {
		if(!shown) {
			shown = true;
			Display.getDisplay(this).setCurrent(modeScreen);
			runState = RUNSTATE_SHOW_MODESCREEN;
			Display.getDisplay(this).callSerially(this);
		}
	}

	/**
	 * Runs on its own thread because that branch sleeps 2 s, which would stall the event thread if
	 * queued through callSerially.
	 */
	private void scheduleShowAfterDelay() {
		runState = RUNSTATE_SHOW_MAINSCREEN;
		Thread r = new Thread(this);
		r.start();
	}

	public void run() {
		boolean ready = true;
		switch (runState) {
		case RUNSTATE_SHOW_MODESCREEN:
			runState = -1;
			modeScreen.repaint();
			splashScreen = null;				
			break;

		case RUNSTATE_START_SPLASHSCREEN_TIMER:
			runState = -1;
			// Servicing repaints around the repaint call forces the splash to be painted before
			// the worker thread starts its delay.
			splashScreen.serviceRepaints();
			splashScreen.repaint();
			splashScreen.serviceRepaints();
			scheduleShowAfterDelay();
			break;

		case RUNSTATE_SHOW_MAINSCREEN:
			runState = -1;
			try {
				// Splash stays visible for 2000 ms before the mode screen is shown.
				Thread.sleep(2000);
			} catch (Exception ex) {}
			splashScreen = null;
			try {
				showScreen();
			}catch (Exception ex) {
				DebugLog.closeAndUpload();
			}
			break;
			
		case RUNSTATE_CHECK_IF_SERVICE_READY:
			// Polls every 100 ms; the loop ends only when the string equals "YES".
			while (ready) {
				if(PrintUtils.getString("MOBILEPRINT_SHOULD_START").equals("YES")) {
					ready = false;
				}
				else {
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Wakes the constructor waiting in its synchronized block.
			synchronized (this) { this.notify(); }
			break;
		default:
			break;
		}
	}

	public void pauseApp() {
		// Dropping the menu here lets startApp rebuild it on resume.
		if (restartScreen) {
			menuScreen = null;
			System.gc();			
		}
		synchronized (this) {
			this.notify();
		}
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	/**
	 * Returns true only when the store was missing (creating it on the way); a successful open or
	 * any other store error returns false.
	 */
	public static boolean isFirstRun() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("FIRSTTIME", false);
		}catch (RecordStoreFullException e) {
		}catch (RecordStoreNotFoundException e) {
			try {
				rs = RecordStore.openRecordStore("FIRSTTIME", true);
				rs.closeRecordStore();
			}catch (Exception exp) { }
			return true;
		}catch (RecordStoreException e) {
		}
		try {
			// rs is null after a full or other store error; the resulting exception is swallowed.
			rs.closeRecordStore();
		}catch (Exception e) { }
		return false;
	}

	/**
	 * Stops the old screen listening for storage changes, clears the references, reloads the
	 * locale and pauses 1 s before rebuilding the menu screen.
	 */
	public final void restartFromMenu(CanvasPhotos screen) {
		FileSystemRegistry.removeFileSystemListener(screen);
		currentScreen = null;
		menuScreen = null;
		model = null;
		midlet = null;
		
		System.gc();
		System.gc();
		System.gc();	
		
		// Restored before createMenuScreen, which builds the canvas from the static midlet.
		midlet = this;			
		PrintUtils.reloadLocale();
		
		model = new PrintController();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {}
		
		currentScreen = BppPrintTest.createMenuScreen();
		Display.getDisplay(midlet).setCurrent(currentScreen);
		// Queues the new screen's run() on the event thread after it is made current.
		Display.getDisplay(midlet).callSerially(currentScreen);		
	}
	
	/**
	 * The three overloads differ in the mode passed to the mode screen: 1 after photos, 2 after
	 * contacts, 3 after the calendar.
	 */
	public final void showMainScreen(CanvasPhotos screen) {
		currentScreen = null;
		model = null;
		splashScreen = null;
		modeScreen = null;
		menuScreen = null;
		calendarScreen = null;
		startupScreen = null;
		midlet = null;
			
		System.gc();
		System.gc();
		System.gc();	
		
		midlet = this;			
		
		model = new PrintController();
		modeScreen = BppPrintTest.createModeScreen(1);
		currentScreen = modeScreen;
		Display.getDisplay(midlet).setCurrent(modeScreen);
		Display.getDisplay(midlet).callSerially(modeScreen);
		// Set last, once the new mode screen is current.
		screenReady = true;		
	}

	public final void showMainScreen(ContactsCanvas screen) {
		try {
			// Only the return from contacts clears the temporary directory first.
			PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer());
		} catch (Exception e) {
		}
		currentScreen = null;
		model = null;
		splashScreen = null;
		modeScreen = null;
		menuScreen = null;
		calendarScreen = null;
		startupScreen = null;
		midlet = null;
			
		System.gc();
		System.gc();
		System.gc();	
			
		midlet = this;			
		model = new PrintController();
		modeScreen = BppPrintTest.createModeScreen(2);
		currentScreen = modeScreen;
		Display.getDisplay(midlet).setCurrent(modeScreen);
		Display.getDisplay(midlet).callSerially(modeScreen);
		screenReady = true;				
	}
	
	public final void showMainScreen(CalendarPrintCanvas screen) {
		currentScreen = null;
		model = null;
		splashScreen = null;
		modeScreen = null;
		menuScreen = null;
		calendarScreen = null;
		startupScreen = null;
		midlet = null;
			
		System.gc();
		System.gc();
		System.gc();	
		
		midlet = this;			
		model = new PrintController();
		modeScreen = BppPrintTest.createModeScreen(3);
		currentScreen = modeScreen;
		Display.getDisplay(midlet).setCurrent(modeScreen);
		Display.getDisplay(midlet).callSerially(modeScreen);
		screenReady = true;			
	}
}
