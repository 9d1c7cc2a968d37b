/*
 * Draws the main menu canvas with three entries (photos, contacts, calendar) and a soft-key
 * options menu that offers a language list and a help screen. Key handling happens inside paint:
 * each repaint reads lastKeyCode and keyState from the base class, updates the menu flags and
 * cursors, draws whichever layer is active, and clears the keys. Choosing a main entry builds the
 * next screen, records it on the MIDlet and hands it to the Display. Choosing a language starts
 * this canvas as a thread, so run can save the choice, reload strings and images, and repaint
 * while a busy image is shown.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MainViewCanvas extends DeviceBrowser implements Runnable {
    public boolean helpShowing = false;
    public boolean aboutShowing = false;
    public Image helpBackground = null;
    /**
     * Main-menu cursor position (1 to 3), saved each time the main menu handles keys and restored
     * when help or about closes.
     */
    public int savedMenuIndex = 0;
    public boolean languageMenuOpen;
    public boolean optionsMenuOpen;
    public Vector languages;
    public Vector options;
    public int selectedLanguage;
    public int selectedOption;
    public Image busyImage;
    public Image backgroundImage;
    public Image photosIcon;
    public Image contactsIcon;
    public Image calendarIcon;
    /**
     * Set while run reloads the locale; paint draws busyImage over everything during that time.
     */
    public boolean languageChanging;
    public DeviceBrowser nextScreen = null;
    /**
     * Set by openNextScreen so that the rest of the same paint skips the highlight and the title
     * panel; cleared at the start of each paint.
     */
    public boolean transitioning = false;

    public MainViewCanvas(MIDlet midlet, int focusIndex) {
        // If the localized strings have been dropped, garbage is collected repeatedly and the
        // thread yields before they are reloaded; an OutOfMemoryError during the reload is
        // ignored, so the canvas is still built.
        if (PrintUtils.isStringsUnloaded()) {
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            Thread.yield();
            try {
                PrintUtils.reloadLocale();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError ooem) {
            }
        }

        // The MIDlet must be set before the model reset, because the model is reached through it.
        super.midlet = midlet;
        setFullScreenMode(true);

        ((BppPrintTest)super.midlet).model.reset();

        // The main-menu cursor covers entries 1 to 3; lastKeyCode 1 makes the first paint only
        // draw the highlight (case 1 in paint).
        super.cursorMin = 1;
        super.cursorMax = 3;
        super.itemCursor = focusIndex;
        super.state = 0;
        super.lastKeyCode = 1;
        
        optionsMenuOpen = false;
        selectedOption = 0;
        options = new Vector();
        // Index 0 (languages) and index 1 (help) match the cases in paint's options branch; run
        // rebuilds this list in the same order.
        options.addElement(PrintUtils.getString("JAVA_APP_HPPC_MAIN_VIEW_LENGUAGES"));
        options.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));

        languageMenuOpen = false;
        languages = PrintUtils.getLanguageKeys(((BppPrintTest)midlet).languageGroup);
        selectedLanguage = 0;
        // The cursor maximum follows the language count here, but paint sets it back to 3 whenever
        // the main menu is the active layer.
        setCursorMax(languages.size() - 1);
        
        languageChanging = false;
        
        // If a load fails, that image and all images loaded after it stay null.
        try{
        	loadImages();
        }catch (Exception e){}
    }
    
	/**
	 * A hide caused by a screen switch that the MIDlet flagged just consumes the flag; any other
	 * hide ends the MIDlet once the debug log has been flushed.
	 */
	public final void hideNotify() {
		if (((BppPrintTest) super.midlet).screenReady) {
			((BppPrintTest) super.midlet).screenReady = false;
		} else if (DebugLog.flushed) {
			super.midlet.notifyDestroyed();
		}
	}
	
    /**
     * Draws one main-menu row: the icon at x 16 and the label to its right, both centered in a row
     * whose height is the calendar icon height plus 4. Row n sits (n - 1) row heights below y 35;
     * for example, a 20-pixel icon gives 24-pixel rows centered at y 48, 72 and 96.
     */
    private void drawMenuItem(Graphics g, int menuItem) {
        int contentX = 16;
        int contentY = 35;
        int lineHeight = calendarIcon.getHeight() + 4;
        
        int verticalOffset = lineHeight / 2 + 1;
        switch (menuItem) {
          case 1:
              g.drawImage(photosIcon
                          , contentX
                          , contentY + verticalOffset - photosIcon.getHeight() / 2
                          , Graphics.LEFT|Graphics.TOP);
              
              String photosText = PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_PHOTOS");
    	      setBlack(g);
    	      // The label x uses the calendar icon width for every row so all labels line up; the
    	      // width passed is the text measured with a "1" appended, plus 2 pixels.
    	      drawAlignedText(g, contentX + calendarIcon.getWidth() + 8
		              , contentY + verticalOffset - Font.getFont(0).getHeight() / 2
		              , photosText, 2
		              , Font.getFont(0).stringWidth(photosText+(1)) + 2, true, 0);
              
              break;
          case 2:
              g.drawImage(contactsIcon
                          , contentX
                          , contentY + verticalOffset - contactsIcon.getHeight() / 2 + lineHeight
                          , Graphics.LEFT|Graphics.TOP);
              
              String contactsText = PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_CONTACTS");
    	      setBlack(g);
    	      drawAlignedText(g, contentX + calendarIcon.getWidth() + 8
		              , contentY + verticalOffset - Font.getFont(0).getHeight() / 2 + lineHeight
		              , contactsText, 2
		              , Font.getFont(0).stringWidth(contactsText+(1)) + 2, true, 0);
              
              break;
          case 3:
              g.drawImage(calendarIcon
                          , contentX
                          , contentY + verticalOffset - calendarIcon.getHeight() / 2 + 2 * lineHeight
                          , Graphics.LEFT|Graphics.TOP);
              
              String calendarText = PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_CALENDAR");
    	      setBlack(g);
    	      drawAlignedText(g, contentX + calendarIcon.getWidth() + 8
		              , contentY + verticalOffset - Font.getFont(0).getHeight() / 2 + 2 * lineHeight
		              , calendarText, 2
		              , Font.getFont(0).stringWidth(calendarText+(1)) + 2, true, 0);
              
              break;

        }
    }
    
    public final void paint(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
        drawMenuItem(g, 1);
        drawMenuItem(g, 2);
        drawMenuItem(g, 3);


        // Cleared before key handling, so a transition started during this pass suppresses the
        // drawing that follows.
        transitioning = false;
        if (!aboutShowing && !helpShowing && !languageMenuOpen && !optionsMenuOpen) {
            // Main-menu layer: the cursor covers entries 1 to 3 again after a submenu has changed
            // the maximum.
            setCursorMax(3);
            switch(lastKeyCode) {
              // Back keys act only when keyState is 1. If debug logging is on, the first press
              // closes and uploads the log and turns logging off; otherwise the MIDlet is
              // destroyed.
              case -11:
              case -10:
                if (keyState == 1) {
                	try {
                		if (DebugLog.enabled) {
                			DebugLog.midlet = midlet;
                			DebugLog.closeAndUpload();
                			DebugLog.enabled = false;
                		} else {
                			midlet.notifyDestroyed();
                		}
                	}
                	catch(Exception exception) {
                	}
                    resetKeys();
                }
                break;
              // Key code -7 opens the options menu with its sub-cursor on the first option.
              case -7:
            	optionsMenuOpen = true;
                subCursor = 0;
                subMin = 0;
                subMax = options.size() - 1;
                break;
              case -6:
              case -5:
              case 53:
            	  // Select keys first close a language menu that is still open; otherwise they
            	  // open the screen for the entry under the cursor.
            	  if (languageMenuOpen) {
            		  languageMenuOpen = false;
            		  break;
            	  }
            	  openNextScreen();
            	  // lastKeyCode is zeroed after acting so that later branches do not repeat the
            	  // action.
            	  lastKeyCode = 0;
            	  break;
              case -2:
              case 56: //DOWN
                moveCursorDown();
                lastKeyCode = 0;
                drawSelectionHighlight(g);
                break;
              case -1:
              case 50: //UP
                moveCursorUp();
                lastKeyCode = 0;
                drawSelectionHighlight(g);
                break;
              case 1:
                drawSelectionHighlight(g);
                break;
            }
            resetKeys();
            // Saved so that closing help or about can restore the main-menu position.
            savedMenuIndex = itemCursor;
        }
        
        // Options layer: select applies the option under subCursor. Option 0 switches to the
        // language menu, with the sub-cursor covering every language; option 1 shows help.
        if (!languageMenuOpen && optionsMenuOpen) 
        {
            setCursorMax(options.size() - 1);
            switch (lastKeyCode) {
                case -6:
                case -5:
                case 53:
                	selectedOption = subCursor;
                    switch (selectedOption) {
                    case 0/*HPPC_MAIN_VIEW_LENGUAGES*/:
                    	languageMenuOpen = true;
                    	optionsMenuOpen = false;
                        helpShowing = false;
                        aboutShowing = false;
                        subCursor = 0;
                        subMin = 0;
                        subMax = languages.size() - 1;
                        break;
                    case 1/*HPPC_QTN_MENUPANE_HELP*/:
                    	languageMenuOpen = false;
                    	optionsMenuOpen = false;
                        helpShowing = true;
                        resetTop();
                        state = focusIndex;
                    }
                    break;
                    
                case -11:
                case -10:
                	languageMenuOpen = false;
                	optionsMenuOpen = false;
                	break;
                case -2:
                case 56: //DOWN
                	subCursorDown();
                	lastKeyCode = 0;
                	break;              	
                case -1:
                case 50: //UP
                	subCursorUp();
                	lastKeyCode = 0;
                	break;
            }
            resetKeys();
        }
        
        if (languageMenuOpen && !optionsMenuOpen) {
            setCursorMax(languages.size() - 1);
            switch (lastKeyCode) {
                case -6:
                case -5:
                case 53:
                {
                    // Selection only records the index and starts run on a new thread; the locale
                    // reload happens there while paint shows the busy image.
                    selectedLanguage = subCursor;
                    languageChanging = true;
                    new Thread(this).start();
                    languageMenuOpen = false;
                    LayoutConstants.menuAtTop = false;
                    break;
                }
                 
                // Key -7 and the back keys close the language list without changing anything.
                case -7:
                case -11:
                case -10:
                  {
                    languageMenuOpen = false;
                    break;
                  }
                case -2:
                case 56: //DOWN
                  {
                    subCursorDown();
                    lastKeyCode = 0;
                    break;
                  }
                case -1:
                case 50: //UP
                  {
                    subCursorUp();
                    lastKeyCode = 0;
                    break;
                  }
            }
            resetKeys();
        }
        
        if (this.helpShowing) {
            switch (lastKeyCode) {
                case -11:
                case -10:
                // Back keys leave help only when keyState is 1 and restore the saved main-menu
                // cursor; select keys leave it on any press.
                if (keyState == 1) {
                	this.helpShowing = false;
                	itemCursor = savedMenuIndex;
                	
                }
                break;
              case -7:
            	languageMenuOpen = false;
                break;
              case -6:
              case -5:
              case 53:
                this.helpShowing = false;
                itemCursor = savedMenuIndex;
                break;
              case -2:
              case 56: //DOWN
                // Scrolls down only while rows remain below the visible page.
                if (topIndex + pageRows < visibleLabels.size()) {
                  state = 0xa;
                  setCursor(pageRows - 1);
                  ensureVisible(visibleLabels, pageRows);
                }
                break;
              case -1:
              case 50: //UP
                if (topIndex > 0) {
                  state = 0xa;
                  scrollListUp();
                }
                break;
            }
            // The background is loaded from the resource again on every paint while help stays
            // visible.
            if (helpShowing) {
              try {
                helpBackground = Image.createImage("/image/background3.png");
              }
              catch (IOException ioe) {
                ioe.printStackTrace();
              }
              g.drawImage(helpBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
              drawHelpScreen(g, "JAVA_APP_HPPC_HELP");
            }
            resetKeys();
        }
        if (this.aboutShowing) {
          switch (lastKeyCode) {
              case -7:
              case -11:
            	languageMenuOpen = false;
                break;
              case -10:
                // Key -10 closes about only when keyState is 1, while -7 and -11 only clear the
                // language-menu flag.
                if (keyState == 1) {
                  aboutShowing = false;
                  itemCursor = savedMenuIndex;
                }
                break;
              case -6:
              case -5:
              case 53:
                aboutShowing = false;
                itemCursor = savedMenuIndex;
                break;
              case -2:
              case 56: //DOWN
                setCursor(pageRows - 1);
                ensureVisible(visibleLabels, pageRows);
                break;
              case -1:
              case 50: //UP
                if (topIndex > 0) {
                  scrollListUp();
                }
                break;
          }
          if (aboutShowing) {
            try {
              helpBackground = Image.createImage("/image/background3.png");
            }
            catch (IOException ioe) {
              ioe.printStackTrace();
            }
            g.drawImage(helpBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
            // The about text is built again on every paint.
            Vector labels = new Vector();
            labels.addElement("Mobile Print");
            labels.addElement("Version 1.1");
            labels.addElement("\u00a9 2005 Example Vendor Inc.");
            labels.addElement("www.vendor.example");
            drawAboutScreen(g, labels);
          }
          resetKeys();
        }

        // No highlight is drawn over help or about, or on the pass that started a screen change.
        if (!this.helpShowing && !this.aboutShowing && !transitioning) {
        	drawSelectionHighlight(g);
        }
 
        // The busy image is centered on the screen while run reloads the language.
        if (languageChanging) {
        	g.drawImage(busyImage, LayoutConstants.screenWidth / 2, LayoutConstants.screenHeight / 2, Graphics.HCENTER|Graphics.VCENTER);
        }

        // At most one popup menu is drawn, and the language list takes priority.
        if (languageMenuOpen) {
          drawMenu(g, languages, "JAVA_APP_HPPC_MAIN_VIEW_LENGUAGES");
        }
        else if (optionsMenuOpen) {
        	drawMenu(g, options, "JAVA_APP_HPPC_QTN_OPTIONS");
        }

        // The main menu gets title, select and options labels; an open menu drops the options
        // label; the about screen returns without a panel; help gets only its title.
        if (!aboutShowing && !helpShowing && !languageMenuOpen && !optionsMenuOpen && !transitioning) {
        	drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_TITLE")
        					, PrintUtils.getString("JAVA_APP_HPPC_MENUS_SELECTED")
        					, PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 1);
        }
        else if (!aboutShowing && !helpShowing && (languageMenuOpen || optionsMenuOpen))
        {
        	drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_TITLE")
        					, PrintUtils.getString("JAVA_APP_HPPC_MENUS_SELECTED")
        					, "", 1);
        }
        else if(!helpShowing)
        {
        	return;
        }
        else
        {
        	drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP")
        					, ""
        					, "", 0);
        }
    }
    
    /**
     * Loads the five images in order; run calls this again after a language change.
     */
    private void loadImages() {
        try {
            backgroundImage = Image.createImage("/image/background3.png");
            photosIcon = Image.createImage("/image/photos.png");
            contactsIcon = Image.createImage("/image/address.png");
            calendarIcon = Image.createImage("/image/calendar.png");
            busyImage = Image.createImage("/image/static_busy.png");
        }
        catch (Exception exception) {
        }
    }
    
    /**
     * Fills the current itemCursor's row with color scheme 8, then redraws that row's icon and
     * label on top. Row n starts at y 36 + (n - 1) * lineHeight and x 11; a cursor outside 1 to 3
     * draws nothing.
     */
    private void drawSelectionHighlight(Graphics g) {
    	int lineHeight = calendarIcon.getHeight() + 4;
        int contentWidth = LayoutConstants.contentWidth - 2;
        int highlightHeight = lineHeight;
        switch (itemCursor) {
          case 1:
              setColorScheme(g, 8);
              g.fillRect(11, 36, contentWidth, highlightHeight);
              drawMenuItem(g, 1);
              break;
          case 2:
              setColorScheme(g, 8);
              g.fillRect(11, 36 + lineHeight, contentWidth, highlightHeight);
              drawMenuItem(g, 2);
              break;
          case 3:
              setColorScheme(g, 8);
              g.fillRect(11, 36 + 2 * lineHeight, contentWidth, highlightHeight);
              drawMenuItem(g, 3);
              break;
        }
    }
    
    /**
     * Builds the screen for the current entry: 1 gives the menu screen, 2 the contacts canvas,
     * anything else the calendar screen.
     */
    private void openNextScreen() {
    	nextScreen = null;
    	transitioning = true;
    	// Garbage is collected before the new screen is built and again after it is stored.
    	System.gc();
    	if (itemCursor == 1) {
    		nextScreen = BppPrintTest.createMenuScreen();
    	}
    	else if (itemCursor == 2) {
			nextScreen = new ContactsCanvas(midlet);
    	}
		else {
			// Any itemCursor other than 1 or 2 opens the calendar screen.
			nextScreen = BppPrintTest.createCalendarScreen();
		}
        ((BppPrintTest)midlet).screenReady = true;
		((BppPrintTest)midlet).currentScreen = nextScreen;
		System.gc();

		// The screenReady flag set just before lets hideNotify recognise the hide caused by this
		// switch instead of ending the MIDlet; callSerially then queues nextScreen to run on the
		// event thread.
		Display.getDisplay(midlet).setCurrent(nextScreen);
		Display.getDisplay(midlet).callSerially(nextScreen);
    }

    /**
     * Runs on the thread started when a language is chosen; if languageChanging is not set, it
     * only repaints.
     */
    public final void run()
    {
    	if (languageChanging) { /*change language for all the midlet*/

            String langFile;
            // The file name for the chosen index is stored in the shared static languageFile and
            // written to every existing record. The store is opened without creating it, so if it
            // is missing nothing is saved and rs stays null.
            DeviceBrowser.languageFile = langFile = PrintUtils.getLanguageFileName(this.midlet, selectedLanguage);
            RecordStore rs = null;
            try
            {
                // store the chosen language file as the default
                rs = RecordStore.openRecordStore("DEFAULTLENGUAGE", false);

                int records = rs.getNumRecords();
                for(int i=1;i<=records;i++)
                {
                    rs.setRecord(i, langFile.getBytes(), 0, langFile.getBytes().length);
                }
            }
            catch(Exception ex){}
            // Closing is tried on its own so that a failed write still closes the store; a null rs
            // throws here and the exception is ignored.
            try { rs.closeRecordStore(); } catch(Exception ex){}


            // Strings are reloaded before the options are rebuilt, so the menu labels come out in
            // the new language.
            PrintUtils.loadLocale(langFile);

            this.options.removeAllElements();
            this.options.addElement(PrintUtils.getString("JAVA_APP_HPPC_MAIN_VIEW_LENGUAGES"));
            this.options.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));

            this.loadImages();
            super.filterText = "";
            // Cleared last so that the busy image stays up until the strings, options and images
            // are all reloaded.
            this.languageChanging = false;
    	}
    	
    	repaint();

    	return;
    }
}
