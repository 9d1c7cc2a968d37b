/*
 * Drives a full-screen MIDP canvas on which the user picks one contact from a searchable list and
 * prints it on a printer chosen from a device list, with paper and layout choices and help pages.
 * All key handling happens inside paint. The inherited lastKeyCode is dispatched by the integer
 * state to the select, left, back, scroll or menu handlers, which change state and flags.
 * paintScreen then draws the screen for the new state, and dialogs chosen by pendingScreen are
 * drawn over it. Search threads and the print model are handed this canvas and report back through
 * showMessage, showScreen, onProgress and finish. The list position lives in savedCursor2/savedTop
 * so other screens can return to it, and the last printer and paper go to the record store for
 * reuse.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Implements the three callback interfaces so the same object can be given to the print model as
 * device listener, progress sink and completion target.
 */
public final class ContactsCanvas extends DeviceBrowser implements MenuListener, PrintCallback, ErrorListener {

	/**
	 * Started once in the constructor at maximum priority; the reference is kept only in this
	 * field.
	 */
	public ResultLoader filterThread = null;
	/**
	 * Replaced by a fresh thread on every search keystroke; the previous instance is passed to
	 * handleTapKey just before the replacement.
	 */
	public JumpToMatchThread jumpThread = null;
	public Image backgroundImage;
	/**
	 * Holds ContactEntry objects for the whole contact list; topIndex plus itemCursor index into
	 * it, while visibleLabels only holds the names of the current page.
	 */
	public Vector items;
	/**
	 * Cleared at the start of every paintScreen call and set again only by the list-style states;
	 * while true, list rows are pushed down by 25 pixels to make room for the search box.
	 */
	public boolean searchBoxVisible = true;
	public boolean filterFirstRun = true;
	public boolean jumpFirstRun = true;
	public boolean loadFirstRun = true;
	public int leftMargin = 11;
	public int topMargin = 36;
	public int textOffset = 20;
	/**
	 * Width of the filled highlight bar, which starts at x=11; its height is rowHeight - 1,
	 * leaving a one-pixel gap between rows.
	 */
	public int highlightWidth = LayoutConstants.footerTextY;
	public int rowHeight = 21;
	public Image checkIcon;
	public int searchTextY = 37;
	public int rowSpacing = 3;
	public Graphics canvasGraphics;
	public String printingTitle;
	public String menuTitle;
	public String cancelLabel;
	/**
	 * Once set, paint draws nothing but the cancelling dialog, and finish stops the model and
	 * leaves the screen instead of showing a result.
	 */
	public boolean exiting;
	/**
	 * Copy of items.size() taken by jumpToMatch, reset to 0 when no name matches; zero blocks list
	 * scrolling and selection and makes drawItemList show the empty-list text.
	 */
	public int itemCount;
	/**
	 * savedCursor2 and savedTop hold the contact list position; they are updated on list scrolls
	 * and jumps and restored when returning to state 2 from states 3, 5 and 10 and after a print
	 * finishes.
	 */
	public int savedCursor2;
	public int savedTop;

	/**
	 * Starts in state 2, the contact list, with detailsShown true so the busy icon is drawn until
	 * showMessage or jumpToMatch clears it. Any exception inside the try block is swallowed, and
	 * every step after the failing one is skipped.
	 */
	public ContactsCanvas(MIDlet midlet) {
		printingTitle = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTING");
		menuTitle = PrintUtils.getString("JAVA_APP_HPPC_QTN_APP_MENU_STRING");
		cancelLabel = PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL");
		exiting = false;
		itemCount = 0;
		savedCursor2 = 0;
		savedTop = 0;
		super.midlet = midlet;
		setFullScreenMode(true);
		super.cursorMin = 0;
		super.cursorMax = 0;
		super.rowCursor = 0;
		super.itemCursor = 0;
		super.subCursor = 0;
		super.subMin = 0;
		super.pendingRedraw = false;
		super.state = 2;
		searchBoxVisible = true;
		super.pageRows = LayoutConstants.cellWidth;
		try {
			items = new Vector();
			// Loaded before any worker starts, because paint draws super.icon whenever
			// detailsShown is true.
			super.icon = Image.createImage("/image/static_busy.png");
			super.detailsShown = true;
			filterThread = new ResultLoader(this);
			filterThread.delayFirst = false;
			// Priority 10 is Thread.MAX_PRIORITY.
			filterThread.setPriority(10);
			filterThread.start();
			backgroundImage = Image.createImage("/image/background3.png");
			checkIcon = Image.createImage("/image/circle-check.png");
			new ModelLoadThread(this).start();
		} catch (Exception _ex) {
		}
	}

	/**
	 * switchToPrinterScreen sets screenReady right before showing another screen, so the hide
	 * caused by that switch only clears the flag. Any other hide ends the MIDlet, but only when
	 * DebugLog.flushed is true.
	 */
	public final void hideNotify() {
		if (((BppPrintTest) super.midlet).screenReady) {
			((BppPrintTest) super.midlet).screenReady = false;
		} else {
			if (DebugLog.flushed) {
				super.midlet.notifyDestroyed();
			}
		}
	}

	public final void paint(Graphics g) {
		canvasGraphics = g;
		// In the cancelling state no keys are processed and the method returns before the normal
		// screen is painted.
		if (exiting) {

			try {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.drawImage(Image.createImage("/image/background3_top.png"), 0, 0, 20);
			} catch (IOException ioexception) {
			}
			drawProgressDialog(g, menuTitle, cancelLabel + " " + printingTitle);
			drawTitledPanel(g, cancelLabel + " " + printingTitle, "", cancelLabel, 1);
			return;
		}
		// Plain key dispatch runs only when no options menu is open and no print is in progress;
		// otherwise the menu handlers or the progress block below consume the key.
		if (!super.pendingRedraw && !super.progressActive) {
			switch (super.lastKeyCode) {
			case -11:
			case -10:
				// Codes -10 and -11 act as back only when keyState is 1; in any other key state
				// they are just cleared.
				if (super.keyState == 1) {
					executeBackButton();
				}
				resetKeys();
				break;

			case -7:
				goBack();
				resetKeys();
				break;

			case -6:
				executeSelectAction();
				resetKeys();
				break;

			case -5:
				executeLeftButton();
				break;

			case -2:
				scrollDown();
				resetKeys();
				break;

			case -1:
				scrollUp();
				resetKeys();
				break;

			// 50, 53 and 56 are Canvas.KEY_NUM2, KEY_NUM5 and KEY_NUM8, used as up, fire and down.
			// In state 2 they are skipped because digits there are search input.
			case 50:
				if (super.state != 2) {
					scrollUp();
					resetKeys();
				}
				break;

			case 53:
				if (super.state != 2) {
					executeLeftButton();
				}
				break;

			case 56:
				if (super.state != 2) {
					scrollDown();
					resetKeys();
				}
				break;
			}
		}
		// Options menus: state 1 is the help menu, 4 the print menu and 12 the printer menu. Each
		// menu is rebuilt before the key is applied.
		if (super.pendingRedraw && !super.progressActive) {
			switch (super.state) {
			case 1:
				buildHelpMenu();
				handleHelpMenuKey(super.lastKeyCode);
				break;

			case 4:
				buildPrintMenu();
				handlePrintMenuKey(super.lastKeyCode);
				break;

			case 12:
				buildFindMenu();
				handleFindMenuKey(super.lastKeyCode);
				break;
			}
		}
		// searchBoxVisible still holds the value left by the previous paintScreen call, so
		// keystrokes feed the search only when the screen drawn last showed the search box.
		if (searchBoxVisible) {
			switch (super.lastKeyCode) {
			case -8:
				deleteLastChar();
				break;
			}
			// digit keys and backspace restart the incremental search
			if (super.lastKeyCode >= 48 && super.lastKeyCode <= 57 || super.lastKeyCode == -8) {
				// Each search keystroke clears all selections and starts a new JumpToMatchThread
				// on this canvas, with the busy icon shown until a result comes back through
				// showMessage.
				handleTapKey(super.lastKeyCode, jumpThread);
				clearAllSelections();
				try {
					super.icon = Image.createImage("/image/static_busy.png");
				} catch (Exception _ex) {
				}
				super.detailsShown = true;
				jumpThread = new JumpToMatchThread(this);
				jumpThread.setPriority(10);
				jumpThread.start();
			}
		}
		try {
			paintScreen(g);
		} catch (IOException ioexception1) {
			ioexception1.printStackTrace();
		}
		// The search box is drawn after paintScreen so it sits over the background. Its rectangle
		// at y=37, 22 pixels tall, is the height the list offsets in drawSelectionHighlight and
		// drawItemList allow for.
		if (searchBoxVisible) {
			setColorScheme(g, 12);
			g.drawRect(12, 37, LayoutConstants.hintTextY, 22);
			setBlack(g);
			drawAlignedText(g, 17, searchTextY, super.inputBuffer.toString(), 2, LayoutConstants.hintTextY, true, 0);
		}
		// While printing, the right soft key cancels the screen and reloads the locale strings. The
		// PIN dialog (pending screen 29) also takes digits and CLR, and OK hands the PIN on and
		// restores the search text.
		if (super.progressActive) {
			switch (super.lastKeyCode) {
			case -7:
				super.progressActive = false;
				goBack();
				resetKeys();
				PrintUtils.reloadLocale();
				PrintUtils.loadLocaleDefaults("english.dat");
				break;

			default:
				handlePinKey();
				break;
			}
			// The progress dialog is drawn after the key is handled, so a cancel on this repaint
			// still shows the dialog once more.
			drawProgressDialog(g, menuTitle, printingTitle);
		}
		// pendingScreen picks a dialog that is drawn over whatever paintScreen produced; the
		// states that open these dialogs set state and pendingScreen together.
		switch (super.pendingScreen) {
		case 14: // '\016'
			drawInfoDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT"), PrintUtils
					.getString("JAVA_APP_HPPC_NO_CONTACTS_SELECTED"), "", "");
			break;

		case 16: // '\020'
			buildPrintSummary(g);
			drawAlertDialog(g, super.searchText.toString(), "", "");
			break;

		case 17: // '\021'
			drawAlertDialog(g, super.searchText.toString(), "", "");
			break;

		case 13: // '\r'
			drawHighlightBar(g, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(g, super.visibleLabels, 17, 0, 36, 19);
			drawScrollBar(g, super.devices, super.topIndex, super.pageRows);
			drawAlertDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), "", "");
			break;

		case 21: // '\025'
			drawInfoDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_CONTACTS"), PrintUtils
					.getString("JAVA_APP_HPPC_NO_ENTRIES2"), "", "");
			break;

		case 26: // '\032'
		case 27: // '\033'
			drawAlertDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FIRSTLINE"), "", "");
			break;

		case 29: // '\035'
			drawPinDialog(g, "", "", "");
			break;
		}
		// Clearing the key here makes each key press act on only one repaint, however many
		// repaints follow.
		resetKeys();
		if (super.detailsShown) {
			// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, centring the busy icon on the
			// screen.
			g.drawImage(super.icon, LayoutConstants.screenWidth / 2, LayoutConstants.screenHeight / 2, 3);
		}
	}

	/**
	 * Moves the list view to the first contact whose name starts with the typed text, ignoring
	 * case. The last character of inputBuffer is not part of the typed text, so the buffer must
	 * hold at least one character.
	 */
	public final void jumpToMatch() {
		String s1 = "";
		String s2;
		s1 = (s2 = super.inputBuffer.toString()).substring(0, s2.length() - 1);
		super.topIndex = 0;
		super.itemCursor = 0;
		itemCount = items.size();
		// With nothing typed, the view returns to the top and the busy icon is cleared.
		if (s1.equals("")) {
			super.itemCursor = 0;
			super.topIndex = 0;
			super.detailsShown = false;
			repaint();
			return;
		}
		int i = LayoutConstants.cellWidth;
		ContactEntry s = null;
		for (int j = 0; j < items.size(); j++) {
			s = (ContactEntry) items.elementAt(j);
			String s3 = s.name;
			if (s3.toUpperCase().indexOf(s1.toUpperCase()) == 0) {
				// Uses i = cellWidth rows per page. Example with 20 items, i=8, match at j=15:
				// since 15 > 20-8, topIndex becomes 12 and itemCursor 8-(20-15)=3, so the
				// highlighted row is 12+3=15. When the whole list fits on one page, neither branch
				// runs and the view stays at the top.
				if (items.size() > i && j <= items.size() - i) {
					super.topIndex = j;
					super.itemCursor = 0;
				} else if (items.size() > i && j > items.size() - i) {
					super.itemCursor = i - (items.size() - j);
					super.topIndex = items.size() - i;
				}
				super.detailsShown = false;
				savedCursor2 = super.itemCursor;
				savedTop = super.topIndex;
				repaint();
				return;
			}
			// Runs once for every name that does not match before the first match is found.
			ensureVisible(items, super.pageRows);
			savedCursor2 = super.itemCursor;
			savedTop = super.topIndex;
		}

		// No match: itemCount 0 disables list keys and makes the list show the empty-list text.
		itemCount = 0;
		super.detailsShown = false;
		repaint();
	}

	/**
	 * Handles key -7. It leaves the options menus (1, 4, 12), opens them from the screens that
	 * have one (3 opens 4, 5 opens 12), opens help from the list, and goes back one step from the
	 * device and delete screens.
	 */
	private void goBack() {
		switch (super.state) {
		case 0: // '\0'
		case 1: // '\001'
			super.pendingRedraw = false;
			super.state = 2;
			super.subCursor = 0;
			break;

		case 2: // '\002'
			// Index 0 is the only one showHelpScreen acts on, giving state 10.
			showHelpScreen(0);
			break;

		case 4: // '\004'
			super.pendingRedraw = false;
			super.state = 3;
			super.subCursor = 0;
			break;

		case 12: // '\f'
			super.pendingRedraw = false;
			super.pendingScreen = 0;
			changeState(5);
			super.subCursor = 0;
			break;

		case 3: // '\003'
			super.pendingRedraw = true;
			super.state = 4;
			super.subCursor = 0;
			break;

		case 5: // '\005'
			super.pendingRedraw = true;
			super.state = 12;
			super.subCursor = 0;
			break;

		case 6: // '\006'
			changeState(5);
			super.pendingScreen = 0;
			break;

		case 13: // '\r'
			changeState(6);
			super.pendingScreen = 0;
			break;

		case 9: // '\t'
			// This flag makes paint show only the cancelling dialog and makes finish
			// cancel the job and leave the screen.
			exiting = true;
			repaint();
			finishSplash();
			switchToPrinterScreen();
			break;
		}
	}

	/**
	 * Handles key -6, including when it arrives while a menu is open. Cases ending in break (14,
	 * 16, 17, 26, 27) fall to the pendingScreen reset below; every case that returns leaves
	 * pendingScreen as it was. Any exception is swallowed.
	 */
	private void executeSelectAction() {
		int i = 0;
		try {
			switch (super.state) {
			case 13: // '\r'
				changeState(6);
				super.pendingScreen = 0;
				removeDevice(super.topIndex + super.savedCursor);
				return;

			case 14: // '\016'
				super.state = 2;
				break;

			case 16: // '\020'
				super.state = 3;
				break;

			case 17: // '\021'
				changeState(5);
				break;

			case 25: // '\031'
				resetTop();
				super.state = 3;
				return;

			case 12: // '\f'
				resetKeys();
				applyDeviceMenuOption(super.subCursor);
				super.pendingScreen = 0;
				super.pendingRedraw = false;
				return;

			case 2: // '\002'
				// Printing needs at least one contact already added to the model; with none, the
				// no-selection dialog is shown instead.
				if (((BppPrintTest) super.midlet).model.getContactCount() > 0) {
					super.state = 3;
					setCursor(0);
					// If the saved printer and paper cannot both be restored, the busy icon is
					// shown, entry status reset and this canvas registered with the model before
					// switching to the device screen.
					if (!autoSelectPrinter()) {
						super.detailsShown = true;
						resetEntryStatus();
						((BppPrintTest) super.midlet).model.setListener(this);
						changeState(5);
					}
				} else {
					super.state = 14;
					super.pendingScreen = 14;
				}
				resetTop();
				return;

			case 3: // '\003'
				startPrintJob();
				return;

			case 0: // '\0'
				super.state = 3;
				return;

			case 1: // '\001'
				showHelpScreen(super.subCursor);
				super.pendingRedraw = false;
				return;

			case 4: // '\004'
				handleMenuSelection(super.subCursor);
				super.pendingRedraw = false;
				return;

			case 26: // '\032'
				changeState(5);
				break;

			case 27: // '\033'
				changeState(6);
				break;

			case 5: // '\005'
				new StringBuffer("CanvasContacts::executeLeftBtn selected printer: ")
						.append(super.selectedName.toString()).toString();
				connectSelectedDevice();
				return;

			case 6: // '\006'
				updateScanState();
				return;

			case 7: // '\007'
				new StringBuffer("CanvasContacts::executeLeftBtn selected paper: ").append(super.selectedId)
						.toString();
				selectCurrentPaper();
				super.state = 3;
				return;

			case 8: // '\b'
				i = super.topIndex + super.itemCursor;
				new StringBuffer("CanvasContacts::executeLeftBtn selected layout: ").append(super.imageIndex)
						.toString();
				selectLayout(i);
				return;

			case 10: // '\n'
				resetTop();
				super.state = 2;
				return;

			case 11: // '\013'
				resetTop();
				super.state = 5;
				return;

			case 9: // '\t'
				return;

			case 21: // '\025'
				switchToPrinterScreen();
				return;

			default:
				return;
			}

			// Reached only from the dialog cases that break, so their dialog disappears on the
			// next paint.
			super.pendingScreen = 0;
		} catch (Exception _ex) {
		}
	}

	/**
	 * Handles key -5 and, outside state 2, KEY_NUM5. Mostly the same moves as the select key, but
	 * in state 2 it toggles the contact under the cursor instead of moving on to printing. The key
	 * is always cleared at the end.
	 */
	private void executeLeftButton() {
		int i = 0;
		switch (super.state) {
		case 13: // '\r'
			changeState(6);
			super.pendingScreen = 0;
			removeDevice(super.topIndex + super.savedCursor);
			break;

		case 14: // '\016'
			changeState(2);
			super.pendingScreen = 0;
			break;

		case 21: // '\025'
			switchToPrinterScreen();
			break;

		case 25: // '\031'
			resetTop();
			super.state = 3;
			break;

		case 3: // '\003'
			startPrintJob();
			break;

		case 26: // '\032'
			changeState(5);
			super.pendingScreen = 0;
			break;

		case 27: // '\033'
			changeState(6);
			super.pendingScreen = 0;
			break;

		case 2: // '\002'
			// Both checks are needed: after a failed search itemCount is 0 while items still holds
			// entries.
			if (itemCount > 0 && items.size() > 0) {
				toggleItemSelection();
			}
			break;

		case 5: // '\005'
			new StringBuffer("CanvasPhotos::executeLeftBtn selected printer: ").append(
					super.selectedName.toString()).toString();
			connectSelectedDevice();
			break;

		case 6: // '\006'
			updateScanState();
			break;

		case 7: // '\007'
			new StringBuffer("CanvasPhotos::executeLeftBtn selected paper: ").append(super.selectedId).toString();
			selectCurrentPaper();
			super.state = 3;
			break;

		case 8: // '\b'
			i = super.topIndex + super.itemCursor;
			new StringBuffer("CanvasPhotos::executeLeftBtn selected layout: ").append(super.imageIndex).toString();
			selectLayout(i);
			break;

		case 10: // '\n'
			resetTop();
			super.state = 2;
			break;

		case 11: // '\013'
			resetTop();
			super.state = 5;
			break;

		}
		resetKeys();
	}

	/**
	 * Handles keys -10/-11. Each case goes one step back; leaving the print, device or help-list
	 * screens for state 2 also restores the saved list position.
	 */
	private void executeBackButton() {
		switch (super.state) {
		case 13: // '\r'
			changeState(6);
			super.pendingScreen = 0;
			return;

		case 14: // '\016'
			super.state = 2;
			super.pendingScreen = 0;
			return;

		case 16: // '\020'
			super.state = 3;
			super.pendingScreen = 0;
			return;

		case 17: // '\021'
			changeState(5);
			super.pendingScreen = 0;
			return;

		// Cancelling while printing marks the screen as exiting, then falls through so it also
		// leaves for the main screen like the cases below.
		case 9: // '\t'
			exiting = true;
			repaint();
			finishSplash();
			// fall through

		case 21: // '\025'
		case 2: // '\002'
		case 0: // '\0'
			switchToPrinterScreen();
			return;

		case 25: // '\031'
			resetTop();
			super.state = 3;
			return;

		case 12: // '\f'
			pendingRedraw = false;
			super.pendingScreen = 0;
			changeState(5);
			super.subCursor = 0;
			return;

		// Back from the device screen also clears the busy icon that executeSelectAction may have
		// turned on.
		case 5: // '\005'
			super.detailsShown = false;
			super.state = 2;
			super.itemCursor = savedCursor2;
			super.topIndex = savedTop;
			return;

		case 7: // '\007'
			changeState(5);
			resetTop();
			return;

		case 8: // '\b'
			super.state = 7;
			resetTop();
			return;

		case 10: // '\n'
			resetTop();
			super.state = 2;
			super.itemCursor = savedCursor2;
			super.topIndex = savedTop;
			return;

		case 3: // '\003'
			super.state = 2;
			super.itemCursor = savedCursor2;
			super.topIndex = savedTop;
			return;

		case 6: // '\006'
			changeState(5);
			return;

		case 11: // '\013'
			resetTop();
			super.state = 5;
			return;

		case 1: // '\001'
			super.pendingRedraw = false;
			super.state = 2;
			super.subCursor = 0;
			return;

		case 4: // '\004'
			super.pendingRedraw = false;
			super.state = 3;
			super.subCursor = 0;
			return;

		default:
			return;
		}
	}

	/**
	 * screenReady must be set before showMainScreen so the hideNotify caused by the switch does
	 * not end the MIDlet.
	 */
	private void switchToPrinterScreen() {
		((BppPrintTest) super.midlet).screenReady = true;
		((BppPrintTest) super.midlet).showMainScreen(this);
	}

	/**
	 * The help states (10, 11, 25) keep the cursor on row 0 so up only changes topIndex. The
	 * cursor moves first, then the page scrolls, and only at the very top does the per-state
	 * updateScroll run.
	 */
	private void scrollUp() {
		if (super.state == 10 || super.state == 11 || super.state == 25) {
			setCursor(0);
		}
		if (super.itemCursor > 0) {
			moveCursorUp();
		} else if (super.topIndex > 0) {
			scrollListUp();
		} else {
			switch (super.state) {
			case 8: // '\b'
				updateScroll(getLayoutList(), super.pageRows);
				break;

			case 2: // '\002'
				if (itemCount == 0) {
					break;
				}
				updateScroll(items, super.pageRows);
				break;

			case 7: // '\007'
				updateScroll(getPaperList(), super.pageRows);
				break;

			case 6: // '\006'
				updateScroll(super.devices, super.pageRows);
				break;

			case 5: // '\005'
				// The device screen is scrolled with half of pageRows as its page size.
				updateScroll(super.devices, super.pageRows / 2);
				break;

			case 10: // '\n'
			case 11: // '\013'
			case 25: // '\031'
				if (super.topIndex > 0) {
					updateScroll(super.visibleLabels, super.pageRows);
				}
				break;
			}
		}
		// Only the contact list position is saved; other lists are not restored later.
		if (super.state == 2) {
			savedCursor2 = super.itemCursor;
			savedTop = super.topIndex;
		}
		resetKeys();
	}

	/**
	 * Each list state hands its own vector to ensureVisible; in state 2 nothing happens after a
	 * failed search because itemCount is 0.
	 */
	private void scrollDown() {
		switch (super.state) {
		case 8: // '\b'
			ensureVisible(getLayoutList(), super.pageRows);
			break;

		case 2: // '\002'
			if (itemCount == 0) {
				break;
			}
			ensureVisible(items, super.pageRows);
			savedCursor2 = super.itemCursor;
			savedTop = super.topIndex;
			break;

		case 7: // '\007'
			ensureVisible(getPaperList(), super.pageRows);
			break;

		case 6: // '\006'
			ensureVisible(super.devices, super.pageRows);
			break;

		case 5: // '\005'
			ensureVisible(super.devices, super.pageRows / 2);
			break;

		case 10: // '\n'
		case 11: // '\013'
		case 25: // '\031'
			// Help text moves only while rows remain below the page. Example: topIndex 0, pageRows
			// 8 and 12 lines: the cursor goes to row 7 and ensureVisible advances from there; at
			// topIndex 4 nothing moves, since 4+8 is not below 12.
			if (super.topIndex + super.pageRows < super.visibleLabels.size()) {
				setCursor(super.pageRows - 1);
				ensureVisible(super.visibleLabels, super.pageRows);
			}
			break;
		}
		resetKeys();
	}

	/**
	 * Key handler while the one-item help menu is open: back closes it to the list, up and down
	 * move subCursor, fire opens the chosen help page.
	 */
	private void handleHelpMenuKey(int i) {
		switch (i) {
		case -11:
		case -10:
			super.pendingRedraw = false;
			super.state = 2;
			break;

		case -6:
			executeSelectAction();
			break;

		case -5:
			showHelpScreen(super.subCursor);
			super.pendingRedraw = false;
			break;

		case -2:
			subCursorDown();
			break;

		case -1:
			subCursorUp();
			break;

		case 50: 
			if (super.state != 2) {
				subCursorUp();
			}
			break;

		case 53: 
			if (super.state != 2) {
				showHelpScreen(super.subCursor);
				super.pendingRedraw = false;
			}
			break;

		case 56:
			if (super.state != 2) {
				subCursorDown();
			}
			break;
		}
		resetKeys();
	}

	/**
	 * Only index 0 has a help page here; any other index leaves the state unchanged.
	 */
	private void showHelpScreen(int i) {
		switch (i) {
		case 0:
			resetTop();
			super.state = 10;
			break;
		}
	}

	/**
	 * Key handler for the print options menu; back closes it to the print summary (state 3), fire
	 * or select act on subCursor.
	 */
	private void handlePrintMenuKey(int i) {
		switch (i) {
		case -11:
		case -10:
			super.state = 3;
			super.pendingRedraw = false;
			break;

		case -6:
			executeSelectAction();
			super.pendingRedraw = false;
			break;

		case -5:
			handleMenuSelection(super.subCursor);
			super.pendingRedraw = false;
			break;

		case -2:
			subCursorDown();
			break;

		case -1:
			subCursorUp();
			break;

		case 50:
			if (super.state != 2) {
				subCursorUp();
			}
			break;

		case 53:
			if (super.state != 2) {
				handleMenuSelection(super.subCursor);
				super.pendingRedraw = false;
			}
			break;

		case 56:
			if (super.state != 2) {
				subCursorDown();
			}
			break;
		}
		resetKeys();
	}

	/**
	 * Indices follow buildPrintMenu: 0 opens the device screen, 1 the paper list (state 7), 2 the
	 * print help page. Index 3 just closes the menu.
	 */
	private void handleMenuSelection(int i) {
		switch (i) {
		case 0: // '\0'
			changeState(5);
			resetTop();
			break;

		case 1: // '\001'
			super.state = 7;
			resetTop();
			break;

		case 3: // '\003'
			super.pendingRedraw = false;
			super.state = 3;
			break;

		case 2: // '\002'
			resetTop();
			super.state = 25;
			break;
		}
	}

	/**
	 * Key handler for the device options menu; back closes it to the device screen, fire or select
	 * run applyDeviceMenuOption on subCursor.
	 */
	private void handleFindMenuKey(int i) {
		switch (i) {
		case -11:
		case -10:
			changeState(5);
			super.pendingRedraw = false;
			break;

		case -6:
			executeSelectAction();
			super.pendingRedraw = false;
			break;

		case -5:
			applyDeviceMenuOption(super.subCursor);
			super.pendingRedraw = false;
			break;

		case -2:
			subCursorDown();
			break;

		case -1:
			subCursorUp();
			break;

		case 50:
			if (super.state != 2) {
				subCursorUp();
			}
			break;

		case 53:
			if (super.state != 2) {
				applyDeviceMenuOption(super.subCursor);
				super.pendingRedraw = false;
			}
			break;

		case 56:
			if (super.state != 2) {
				subCursorDown();
			}
			break;
		}
		resetKeys();
	}

	/**
	 * Indices follow buildFindMenu: 0 searches again, 1 opens the delete screen, 2 the device help
	 * page, and 3 only returns to the device screen.
	 */
	private void applyDeviceMenuOption(int i) {
		switch (i) {
		case 0:
			// A new search starts only when none is marked as running; while the busy icon is up,
			// option 0 just shows the device screen.
			if (super.detailsShown == false) {
				super.detailsShown = true;
				repaint();
				resetEntryStatus();
				((BppPrintTest) super.midlet).model.setListener(this);
			}
			changeState(5);
			break;
		case 1:
			resetTop();
			changeState(6);
			break;
		case 2:
			resetTop();
			super.state = 11;
			break;
		case 3:
			pendingRedraw = false;
			changeState(5);
			break;
		}
	}

	/**
	 * Row y = topMargin, plus 22+rowSpacing when the search box is shown, plus row * rowHeight.
	 * Example: row 2 with the box gives 36+25+42 = 103, filled 20 pixels tall.
	 */
	private void drawSelectionHighlight(Graphics g, int i, int j) {
		int k = topMargin;
		if (searchBoxVisible) {
			k += 22+rowSpacing;
		}
		k += j * rowHeight;
		setColorScheme(g, i);
		g.fillRect(11, k, highlightWidth, rowHeight - 1);
	}

	/**
	 * The i offset uses the same search-box shift as drawSelectionHighlight so text lines up with
	 * the highlight bars. Each label is drawn on row l, and the check icon is drawn when the
	 * contact at topIndex+l is selected.
	 */
	private void drawItemList(Graphics g, Vector vector, int i, int j) {
		int k = itemCount;
		if (searchBoxVisible) {
			i += 22+rowSpacing;
		}
		setBlack(g);
		if (k == 0) {
			String s = "";
			// While a search is still running (busy icon shown) the empty message is left blank so
			// it does not flash before results arrive.
			if (super.detailsShown == false) {
				s = PrintUtils.getString("JAVA_APP_HPPC_NO_ENTRIES2");
			}
			drawAlignedText(g, leftMargin + textOffset, i, s, 2, j, true, 0);
		} else {
			for (int l = 0; l < vector.size(); l++) {
				String s1 = (String) vector.elementAt(l);
				drawAlignedText(g, leftMargin + textOffset, i + l * rowHeight, s1, 2, j, false, 0);
				if (isItemChecked(l)) {
					g.drawImage(checkIcon, leftMargin + 2 , i + l * rowHeight + 2, 20);
				}
			}
		}
	}

	/**
	 * Maps a page row to the items index by adding topIndex; this matches visibleLabels only when
	 * refreshContactList ran with the same topIndex.
	 */
	private boolean isItemChecked(int i) {
		ContactEntry s = (ContactEntry) items.elementAt(i + super.topIndex);
		return s.selected;
	}

	/**
	 * Only items, topIndex and pageRows are used; the vector and position arguments are ignored.
	 * It is called before the cursor highlight, so the cursor bar paints over a selected row.
	 */
	private void drawCheckedItems(Graphics g, Vector vector, int i, int j) {
		vector.size();
		for (int k = super.topIndex; k < items.size() && k < super.pageRows + super.topIndex; k++) {
			ContactEntry s;
			if ((s = (ContactEntry) items.elementAt(k)).selected) {
				drawSelectionHighlight(g, 11, k - super.topIndex);
			}
		}

	}

	/**
	 * Rebuilds visibleLabels as the names of items[topIndex .. topIndex+pageRows-1], stopping at
	 * the end of items.
	 */
	private void refreshContactList() {
		super.visibleLabels.removeAllElements();
		ContactEntry s = null;
		super.filterText = "";
		for (int i = super.topIndex; i < items.size() && i < super.topIndex + super.pageRows; i++) {
			s = (ContactEntry) items.elementAt(i);
			super.visibleLabels.addElement(s.name);
		}

		// An empty page sets cursorMax to -1.
		setCursorMax(super.visibleLabels.size() - 1);
	}

	private void buildHelpMenu() {
		super.cachedItems.removeAllElements();
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
		super.subMin = 0;
		// subMin and subMax bound subCursor for the menu handlers; with one entry both are 0.
		super.subMax = super.cachedItems.size() - 1;
	}

	private void buildPrintMenu() {
		super.cachedItems.removeAllElements();
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_PRINTCONFIRM_CHANGEPRINTER"));
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_PRINTCONFIRM_PAGELAYOUT"));
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
		super.subMin = 0;
		// Entry order must match the indices handled in handleMenuSelection.
		super.subMax = super.cachedItems.size() - 1;
	}

	private void buildFindMenu() {
		super.cachedItems.removeAllElements();
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_FIND"));
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"));
		super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
		super.subMin = 0;
		// Entry order must match the indices handled in applyDeviceMenuOption.
		super.subMax = super.cachedItems.size() - 1;
	}
	/**
	 * Resets searchBoxVisible, so only the states that show the search box turn it back on.
	 */
	private void paintScreen(Graphics g) throws IOException {
		searchBoxVisible = false;
		g.drawImage(backgroundImage, 0, 0, 20);
		switch (super.state) {
		case 1: // '\001'
			searchBoxVisible = true;
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CONTACT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			drawCheckedItems(g, super.visibleLabels, topMargin, 0);
			drawSelectionHighlight(g, 8, super.itemCursor);
			drawItemList(g, super.visibleLabels, topMargin, super.leftColumn);
			drawScrollBar(g, items, super.topIndex, super.pageRows);
			drawMenu(g, super.cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			break;

		// Contact list: a missing list, or an empty one while nothing is typed and no search is
		// running, switches to the no-entries dialog state instead of drawing.
		case 2:
			if (items == null) {
				super.state = 21;
				super.pendingScreen = 21;
				repaint();
				return;
			}
			// inputBuffer length 1 means no typed text, since its last character is not part of
			// the text.
			if (items.size() == 0 && super.inputBuffer.length() == 1 && super.detailsShown == false) {

				super.state = 21;
				super.pendingScreen = 21;
				repaint();
				return;
			}

			super.pageRows = LayoutConstants.cellWidth;
			refreshContactList();
			searchBoxVisible = true;
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CONTACT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"), 0);
			pendingRedraw = false;
			super.pageRows = LayoutConstants.cellWidth;
			drawCheckedItems(g, super.visibleLabels, topMargin, 0);

			// The cursor highlight is skipped when the cursor points past the end of items.
			if (items.size() > super.itemCursor) {
				drawSelectionHighlight(g, 8, super.itemCursor);
			}
			drawItemList(g, super.visibleLabels, topMargin, super.leftColumn);
			drawScrollBar(g, items, super.topIndex, super.pageRows);
			break;

		case 13: // '\r'
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_CANCEL"), 1);
			break;

		case 26: // '\032'
			drawDeviceListOnly(g);
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			break;

		case 27: // '\033'
			drawHighlightBar(g, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(g, super.visibleLabels, 17, 0, 36, 19);
			drawScrollBar(g, super.devices, super.topIndex, super.pageRows);
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			break;

		case 14: // '\016'
			searchBoxVisible = true;
			drawCheckedItems(g, super.visibleLabels, topMargin, 0);
			drawSelectionHighlight(g, 8, super.itemCursor);
			drawItemList(g, super.visibleLabels, topMargin, super.leftColumn);
			drawScrollBar(g, items, super.topIndex, super.pageRows);
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CONTACT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			break;

		case 0: // '\0'
			refreshContactList();
			searchBoxVisible = true;
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CONTACT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"), 1);
			break;

		case 12: // '\f'
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			drawHeaderHighlight(g, super.itemCursor, 36, 11, LayoutConstants.footerY, 15);
			drawDeviceList(g, super.visibleLabels, 36);
			drawScrollBar(g, super.devices, super.topIndex, super.pageRows);
			drawMenu(g, super.cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			break;

		case 21: // '\025'
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CONTACT_VIEW_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			break;

		case 5: // '\005'
			drawDeviceScreen(g);
			break;

		// Paper and layout lists use 8 rows per page; a failure while reading them becomes a
		// single error line in the list.
		case 7: // '\007'
			super.pageRows = 8;
			try {
				refreshPapers(g);
			} catch (Exception exception1) {
				super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_ERROR_GETTIN_PAPER_SIZE"));
			}
			setCursorMax(super.visibleLabels.size() - 1);
			drawHighlightBar(g, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsInColumn(g, super.visibleLabels, 17, 0, 36, 19, super.leftColumn);
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_PAPERSIZE_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), "", 1);
			break;

		case 8: // '\b'
			super.pageRows = 8;
			try {
				refreshLayouts(g);
			} catch (RuntimeException runtimeexception1) {
				super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_ERROR_GETTIN_LAYOUT"));
			}
			setCursorMax(super.visibleLabels.size() - 1);
			drawHighlightBar(g, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsInColumn(g, super.visibleLabels, 17, 0, 36, 19, super.leftColumn);
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_LAYOUT_TITLE"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), "", 1);
			break;

		// The print summary needs a chosen printer; with none it switches to the device screen and
		// draws that on the same paint.
		case 3: // '\003'
			if (super.selectedName.length() > 0) {
				buildPrintSummary(g);
				int i;
				if ((i = ((BppPrintTest) super.midlet).model.getContactCount()) == 1) {
					drawTitledPanel(g, (new StringBuffer(String.valueOf(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT"))))
							.append(" ").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_CONTACT"))
							.toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"),
							PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 1);
				} else {
					drawTitledPanel(g, (new StringBuffer(String.valueOf(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT"))))
							.append(" ").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_CONTACTS"))
							.toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"),
							PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 1);
				}
			} else {
				// changeState(5) records 3 in focusIndex and clears pendingRedraw.
				changeState(5);
				setCursor(0);
				drawDeviceScreen(g);
			}
			break;

		case 4: // '\004'
			int k;
			if ((k = ((BppPrintTest) super.midlet).model.getContactCount()) == 1) {
				drawTitledPanel(g, (new StringBuffer(String.valueOf(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT"))))
						.append(" ").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_CONTACT")).toString(),
						PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			} else {
				drawTitledPanel(g, (new StringBuffer(String.valueOf(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT"))))
						.append(" ").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_CONTACTS")).toString(),
						PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			}
			buildPrintSummary(g);
			drawMenu(g, super.cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			break;

		case 6: // '\006'
			drawDeleteScreen(g);
			drawHighlightBar(g, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(g, super.visibleLabels, 17, 0, 36, 19);
			break;

		case 10: // '\n'
			drawHelpScreen(g, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_CONTACT");
			break;

		case 11: // '\013'
			drawHelpScreen(g, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_BTSELECT");
			break;

		case 25: // '\031'
			drawHelpScreen(g, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_PRN_CONFIRM");
			break;

		case 16: // '\020'
		case 17: // '\021'
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_ALERT"), PrintUtils
					.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			break;

		case 9: // '\t'
			buildPrintSummary(g);
			// The left label reads "OK" only while the PIN dialog (pending screen 29) is up.
			drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTING"), super.pendingScreen == 29 ? "OK" : "",
					PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL"), 0);
			break;
		}
	}

	/**
	 * Lines: count, "will print", printer, paper and optional layout, then a blank line.
	 * drawSummaryLines draws them at y=87.
	 */
	private void buildPrintSummary(Graphics g) {
		// Nothing is built or drawn when items is null or empty, and cursorMax is then left
		// unchanged.
		if (items != null && items.size() > 0) {
			super.visibleLabels.removeAllElements();
			super.filterText = "";
			int i;
			// The singular label is used only for a count of exactly 1; zero and larger counts
			// take the plural.
			if ((i = ((BppPrintTest) super.midlet).model.getContactCount()) == 1) {
				super.visibleLabels.addElement((new StringBuffer(String.valueOf(i))).append(" ").append(
						PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_CONTACT")).toString());
			} else {
				super.visibleLabels.addElement((new StringBuffer(String.valueOf(i))).append(" ").append(
						PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_CONTACTS")).toString());
			}

			super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_WILL_PRINT"));
			super.visibleLabels.addElement(super.selectedName.toString());

			// With no paper chosen yet, selectFirstPaper runs before the paper line is added.
			if (super.selectedPaperName.toString().length() == 0) {
				selectFirstPaper();
			}
			if (super.selectedLayoutName.length() > 0) {
				super.visibleLabels.addElement(super.selectedPaperName.toString());
				super.visibleLabels.addElement(super.selectedLayoutName.toString());
			} else {
				super.visibleLabels.addElement(super.selectedPaperName.toString());
			}
			super.visibleLabels.addElement("");
			drawSummaryLines(g, super.visibleLabels, 87);
			drawIcon(g);
			// Example: one contact with a layout gives six lines, so cursorMax becomes 5.
			setCursorMax(super.visibleLabels.size() - 1);
		}
	}

	/**
	 * Selecting a contact first clears every selection, so at most one contact is selected and
	 * held in the model at a time. Tapping the selected contact again removes it from the model.
	 */
	private void toggleItemSelection() {
		ContactEntry s = (ContactEntry) items.elementAt(super.itemCursor + super.topIndex);
		if (s.selected) {
			s.selected = false;
			((BppPrintTest) super.midlet).model.removeContact(s.id);
		} else {
			clearAllSelections();
			s.selected = true;
			((BppPrintTest) super.midlet).model.addContact(s.id);
		}
		items.setElementAt(s, super.itemCursor + super.topIndex);
	}

	/**
	 * Every contact id is passed to removeContact, whether or not it was selected.
	 */
	private void clearAllSelections() {
		for (int i = 0; i < items.size(); i++) {
			ContactEntry s = (ContactEntry) items.elementAt(i);
			s.selected = false;
			items.setElementAt(s, i);
			((BppPrintTest) super.midlet).model.removeContact(s.id);
		}
	}

	/**
	 * The current printer and paper are saved as the default before the contact count is checked,
	 * so they are stored even when the no-selection dialog follows.
	 */
	private void startPrintJob() {
		saveDefaultPrinter();
		if (((BppPrintTest) super.midlet).model.getContactCount() > 0) {
			super.progressActive = true;
			super.state = 9;
			((BppPrintTest) super.midlet).model.setSettings(super.selectedDevice, true);
			System.gc();
			((BppPrintTest) super.midlet).model.startPrinting(this, this);
			resetTop();
		} else {
			super.state = 14;
			super.pendingScreen = 14;
		}
	}

	/**
	 * Device callback: each reported device is added unless PrintUtils.isDpofPrinter is true for
	 * its hash; the screen repaints either way.
	 */
	public final void showScreen(JobSettings deviceinfo, boolean flag) {
		
		if(!PrintUtils.isDpofPrinter(deviceinfo.hash)) 
		{
			addFoundDevice(deviceinfo, flag);
		}
		
		repaint();
	}

	/**
	 * Clears the busy icon before starting the search with the text received.
	 */
	public final void showMessage(String s) {
		super.detailsShown = false;
		startSearch(s);
	}

	public final void onProgress(int i) {
		setProgress(i);
	}

	/**
	 * Print completion callback; the temporary directory is deleted first, and any error there is
	 * ignored. A non-empty message is shown in the alert state 16; a null or empty one returns to
	 * the list.
	 */
	public final void finish(String s) {
		try {
			PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer());
		} catch (Exception _ex) {
		}
		// A cancelled job is stopped, with errors ignored, and the screen is left without showing
		// a result.
		if (exiting) {
			try {
				((BppPrintTest) super.midlet).model.stop();
			} catch (Exception _ex) {
			}
			switchToPrinterScreen();
		} else {
			if (s != null)
				if (!s.equals("")) {
					super.searchText.setLength(0);
					super.searchText.append(s);
					super.state = 16;
					super.pendingScreen = 16;
				} else {
					super.state = 2;
				}
			else {
				super.state = 2;
			}
			super.progressActive = false;
			super.progressPercent = 0;
			// The list position saved before printing is restored whatever the outcome.
			super.itemCursor = savedCursor2;
			super.topIndex = savedTop;
			repaint();
		}
	}

	/**
	 * Returns inputBuffer without its last character; for example a buffer of "ab" plus one
	 * trailing character yields "ab". An empty buffer is not allowed.
	 */
	public final String getInputText() {
		int i = super.inputBuffer.length();
		return super.inputBuffer.toString().substring(0, i - 1);
	}

	/**
	 * Records the previous state in focusIndex, then sets the menu flag: states 3, 5 and 6 close
	 * any open menu, 4 and 12 open one. In both cases subCursor goes back to 0.
	 */
	private void changeState(int s) {
		super.focusIndex = super.state;
		super.state = s;
		switch (s) {
		case 3:
		case 5:
		case 6:
			super.pendingRedraw = false;
			break;

		case 12:
		case 4:
			super.pendingRedraw = true;
			break;

		// Any other state leaves pendingRedraw and subCursor untouched.
		default:
			return;
		}
		super.subCursor = 0;
	}

	// Restores the saved printer and paper; true only when both are found again.
	private boolean autoSelectPrinter() {
		String fileName = null;
		int foundPaper = 0;
		String printerAddr = PrintUtils.readRecordStore("AUTOMATIC_PRINTER_ADDRESS");
		String printerPath = PrintUtils.readRecordStore("AUTOMATIC_PRINTER_NAME");
		// The saved printer's address and name and the saved paper name are all required; if any
		// is missing, nothing is selected.
		if (printerAddr != null && printerPath != null) {
			if ((fileName = PrintUtils.readRecordStore("AUTOMATIC_PAPER")) == null) {
				return false;
			}
			((BppPrintTest) super.midlet).model.setListener(this);
			// Waits 500 ms after registering the listener; only devices already in devices after
			// that wait are searched.
			try {
				java.lang.Thread.sleep(500L);
			} catch (Exception exception) {
			}
			foundPaper = 0;
			// foundPaper is used here as the index into devices.
			while (foundPaper < super.devices.size()) {
				if (((JobSettings) super.devices.elementAt(foundPaper)).owner.equals(printerAddr)) {
					if (((JobSettings) super.devices.elementAt(foundPaper)).path.equals(printerPath)) {
						super.selectedDevice = (JobSettings) super.devices
								.elementAt(foundPaper);
						super.selectedName.setLength(0);
						super.selectedName.append(super.selectedDevice.path);
						((BppPrintTest) super.midlet).model.setSettings(super.selectedDevice, false);
						try {
							java.lang.Thread.sleep(500L);
						} catch (Exception _ex) {
						}
						Vector vector = getPaperList();
						for (int k = 0; k < vector.size(); k++) {
							if (((PaperInfo) vector.elementAt(k)).name.equals(fileName)) {
								super.selectedPaperName.setLength(0);
								super.selectedPaperName.append(((PaperInfo) vector.elementAt(k)).name);
								super.selectedId = ((PaperInfo) vector.elementAt(k)).id;
								((BppPrintTest) super.midlet).model.setPaper(super.selectedId);
								return true;
							}
						}
						// The first device whose owner and path both match decides the result; if
						// its paper list lacks the saved paper, no later device is tried.
						return false;
					}
				}
				foundPaper++;
			}
			
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Writes the three values that autoSelectPrinter reads back; selectedDevice must already be
	 * set.
	 */
	private void saveDefaultPrinter() {
		String printerAddr = super.selectedDevice.owner;
		String printerPath = super.selectedDevice.path;
		String paper = super.selectedPaperName.toString();
		PrintUtils.writeRecordStore("AUTOMATIC_PRINTER_ADDRESS", printerAddr);
		PrintUtils.writeRecordStore("AUTOMATIC_PRINTER_NAME", printerPath);
		PrintUtils.writeRecordStore("AUTOMATIC_PAPER", paper);
	}

}
