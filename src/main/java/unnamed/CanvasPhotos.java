/*
 * Runs a photo-picking and printing flow on a full-screen canvas. Each paint reads the last key
 * code, passes it to a handler chosen by the integer state field, and then draws the screen for
 * the resulting state. Dialogs selected by pendingScreen are drawn on top of that screen. Handlers
 * move a cursor over pages of photoEntries (or over the layout list in state 8), mark photos in
 * the MIDlet's model, and go from the confirmation state 3 through startPrint into the model's
 * printing. The model reports back through finish, setProgress2, showScreen, showMessage and
 * notifySession. Two loader threads are started here; the paging and stepping methods return early
 * while loaderThread is alive.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class CanvasPhotos extends DeviceBrowser implements MenuListener, PrintCallback, ErrorListener, FileSystemListener {
	/**
	 * Set to the Graphics passed to paint on every frame and left holding it afterwards.
	 */
	public Graphics graphics;

	public Image backgroundImage;
	
	/**
	 * ImageEntry objects by absolute photo index. An entry's selected flag is kept in step with
	 * the model through addPhoto and removePhoto. releaseAndExit and the error-return path set
	 * this field to null.
	 */
	public Vector photoEntries = new Vector();
	
	/**
	 * Thumbnail images by absolute photo index. drawThumbGridOf treats a null element as not
	 * loaded yet. The vector is emptied and set to null before printing starts.
	 */
	public Vector thumbnails = new Vector();
	
	/**
	 * paintPreview compares the focused index with the size of this vector to decide whether to
	 * wrap back to the first page.
	 */
	public Vector fullImages = new Vector();
	
	/**
	 * In the layout screen this holds the icon paths for the layouts on the visible page, rebuilt
	 * by refreshLayoutGrid.
	 */
	public Vector thumbnailLabels = new Vector();
	
	public Image currentThumb;
	
	/**
	 * 14 for a portrait thumbnail, 0 otherwise. It is added to the cell's x position when the
	 * thumbnail is drawn.
	 */
	public int thumbXShift = 0;
	
	/**
	 * Cached scaled image for the single-photo view. null makes paintPreview load and scale the
	 * current photo again, which is why the left and right keys clear it.
	 */
	public Image previewImage;
	
	/**
	 * 40 for a portrait preview and 8 for a landscape one.
	 */
	public int previewX = 0;
	
	public int labelTopOffset = 11;
	
	public int rowHeightHint = 35;
	
	public int cellSize = LayoutConstants.bottomTextY;
	
	public int marginLeft = 18;
	
	/**
	 * Grid origin. Cell positions follow x = gridLeft + column * (cellWidth + gapX) and y =
	 * gridTop + row * (cellHeight + gapY), as used by drawSelectionFrame and drawThumbGridOf.
	 */
	public int gridTop = 37;
	
	public int gridLeft = 13;
	
	public int cellHeight = LayoutConstants.menuItemWidth;
	
	public int cellWidth = LayoutConstants.menuItemHeight;
	
	public int gapX = LayoutConstants.padTop;
	
	public int gapY = LayoutConstants.padLeft;
	
	public int arrowY = LayoutConstants.toolbarWidth;
	
	/**
	 * Recomputed from the model's count after every mark change. A value above 0 is what lets
	 * confirmAction and startPrint go on to printing.
	 */
	public int markedCount = 0;
	
	/**
	 * buildViewMenu sets these two flags when it includes the mark-all or unmark-all item. The
	 * menu handlers use them to turn the menu position into a fixed option number.
	 */
	public boolean canMarkAll = true;
	
	public boolean canUnmarkAll = false;
	
	/**
	 * Absolute index of the first cell on the current page. The index of the focused cell plus
	 * pageOffset gives the photo or layout index.
	 */
	public int pageOffset = 0;
	
	/**
	 * Page position in grid rows. For photos, pageOffset is pageIndex * defaultColumns.
	 */
	public int pageIndex = 0;
	
	/**
	 * Photo count used for all grid paging and limits. It is taken once from LayoutConstants at
	 * construction.
	 */
	public int photoCount = LayoutConstants.photoCount;
	
	public Image lastImage = null;
	
	/**
	 * The entry behind previewImage. While the preview stays cached, paintPreview reads the marked
	 * state from this entry.
	 */
	public ImageEntry currentEntry = null;
	
	public boolean firstFrame = true;
	
	/**
	 * Number of layouts, refreshed from getLayoutList by refreshLayoutGrid on every paint in state
	 * 8.
	 */
	public int layoutCount = 0;
	
	/**
	 * These localized strings are looked up once here. The printing, cancel and confirmation
	 * screens draw from these copies rather than calling PrintUtils.getString each frame.
	 */
	public String labelPrint = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT");
	
	public String labelSelect = PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT");
	
	public String labelPhoto = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_PHOTO");
	
	public String labelPhotos = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_PHOTOS");
	
	public String labelOptions = PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS");
	
	public String labelWillPrint = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_WILL_PRINT");
	
	public String labelPageTotal = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_PAGE_TOTAL");
	
	public String labelPagesTotal = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_PAGES_TOTAL");
	
	public String labelPrinting = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTING");
	
	public String labelCancel = PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL");
	
	public String labelAppMenu = PrintUtils.getString("JAVA_APP_HPPC_QTN_APP_MENU_STRING");
	
	/**
	 * Set when a print is cancelled or state 9 is left. From then on, paint draws only the cancel
	 * dialog, and finish stops the model and releases the screen instead of reporting a result.
	 */
	public boolean exiting = false;
	
	/**
	 * While this thread is alive, retreatPage, advancePage, moveToPrevious and moveToNext return
	 * without moving. rootChanged replaces it.
	 */
	public PhotoPaintThread loaderThread = null;
	
	/**
	 * startRender always replaces this thread and interrupts the running one. ensureRender starts
	 * a new one only when none is alive.
	 */
	public ThumbnailLoader thumbnailLoader = null;
	
	/**
	 * rootChanged sets this while printing. paint then draws an error alert and switches to
	 * exiting.
	 */
	public boolean printError = false;
	
	/**
	 * finish sets this when it gets a non-null error. confirmAction in state 16 then leaves to the
	 * menu screen instead of returning to confirmation.
	 */
	public boolean hadError = false;
	
	/**
	 * Set after paint calls restartFromMenu, so finish does not show the main screen a second
	 * time.
	 */
	public boolean repaintPending = false;
	
	/**
	 * Set after finish has shown the main screen. It stops paint from calling restartFromMenu
	 * again.
	 */
	public boolean dialogShown = false;
	
	/**
	 * Row counter in grid rows, for example photo index / defaultColumns. clampRow and clampPage
	 * wrap it, and computeVisibleRange turns it into visibleStart.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Direction of the last page move. It decides whether an overflowing scrollOffset wraps to 0
	 * or sticks at the last row, and how computeVisibleRange picks the start of the range.
	 */
	private boolean pagingForward = true;
	
	/**
	 * Photo range from visibleStart up to but not including visibleEnd, set by
	 * computeVisibleRange. visibleEnd is capped at photoCount.
	 */
	public int visibleStart = 0;
	
	public int visibleEnd = 0;
	
	/**
	 * moveToPrevious sets this only for the duration of moveBackwardPhoto. retreatRow and
	 * goToPreviousPhoto read it to keep the cursor position instead of resetting it.
	 */
	public boolean backward = false;
	
	/**
	 * retreatRow and advanceRow clear this when the page changes. drawThumbGridOf draws thumbnails
	 * and focus frames only while it is true.
	 */
	public boolean thumbsLoaded = false;
	
	/**
	 * Absolute photo index shown in the single-photo view (state 0). The step methods wrap it at
	 * both ends of photoEntries.
	 */
	public int cursor = 0;
	
	public boolean initialized = false;
	
	/**
	 * Set by the single-photo step methods so that the next computeVisibleRange moves scrollOffset
	 * to the row of the photo it jumped to.
	 */
	public boolean jumpPending = false;
	
	/**
	 * Builds the grid geometry from LayoutConstants and starts in state 2. viewWidth becomes
	 * columns times rows; for example, 3 columns and 4 rows give 12. It is published as
	 * LayoutConstants.maxPages, which other methods divide by defaultColumns to get the visible
	 * row count. The products hold only for the listed column and row values. Resource loading,
	 * thread start-up and listener registration run in order inside one try block, so an exception
	 * stops the remaining steps and is ignored.
	 */
	public CanvasPhotos(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		// The row limit and cursor maximum depend on which LayoutConstants values defaultColumns
		// and defaultRows equal.
		if (LayoutConstants.defaultColumns == LayoutConstants.rowCount) {
			this.setRowLimit(2);
		} else {
			this.rowLimit = 1;
		}
		this.cursorMin = 0;
		if (LayoutConstants.defaultRows == LayoutConstants.maxZoomLevel) {
			this.setCursorMax(4);
		} else if (LayoutConstants.defaultRows == LayoutConstants.maxPhotosPerPage) {
			this.setCursorMax(3);
		} else {
			this.setCursorMax(2);
		}
		this.minRow = 0;
		this.rowCursor = 0;
		this.itemCursor = 0;
		this.subCursor = 0;
		this.subMax = 0;
		this.pendingRedraw = false;
		this.setScreen(2);
		switch (LayoutConstants.defaultColumns) {
		case 2: 
			this.viewWidth = 2;
			break;
		case 3: 
			this.viewWidth = 3;
			break;
		default: 
		}
		switch (LayoutConstants.defaultRows) {
		case 3: 
			this.viewWidth *= 3;
			break;
		case 4: 
			this.viewWidth *= 4;
			break;
		case 5: 
			this.viewWidth *= 5;
			break;
		default: 
		}
		// Shared through LayoutConstants, so the paging calls below see the same photos-per-page
		// value.
		LayoutConstants.maxPages = this.viewWidth;
		this.pageRows = 8;
		try {
			backgroundImage = Image.createImage("/image/background3.png");
			loaderThread = new PhotoPaintThread(this);
			// Both loader threads run at maximum priority.
			loaderThread.setPriority(Thread.MAX_PRIORITY);
			loaderThread.start();
			thumbnailLoader = new ThumbnailLoader(this);
			thumbnailLoader.setPriority(Thread.MAX_PRIORITY);
			thumbnailLoader.start();
			icon = Image.createImage("/image/static_busy.png");
			detailsShown = true;
			// Registers this canvas so that rootChanged is called. The listener is removed again
			// in releaseAndExit and on the error-return path in confirmAction.
			FileSystemRegistry.addFileSystemListener(this);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * If the screen was just set up, the first hide only clears the flag. Later hides end the
	 * MIDlet once DebugLog.flushed is set.
	 */
	public final void hideNotify() {
		if (((BppPrintTest) this.midlet).screenReady) {
			((BppPrintTest) this.midlet).screenReady = false;
		} else if (DebugLog.flushed) {
			this.midlet.notifyDestroyed();
		}
	}
	
	/**
	 * Handles input and drawing in one place. Key handling runs first so the frame shows the new
	 * state. After that, open option menus take the key, then PIN entry is handled, then the state
	 * screen is drawn, then the progress overlay and the pendingScreen dialogs. resetKeys runs at
	 * the end so that a key is acted on in only one frame.
	 */
	public final void paint(Graphics graphics) {
		this.graphics = graphics;
		// After cancelling, only the top background and the cancel dialog are drawn; no key is
		// handled.
		if (exiting) {
			try {
				graphics.drawImage(Image.createImage("/image/background3_top.png"), 0, 0, 20);
			} catch (IOException ex) {
			}
			drawProgressDialog(graphics, labelAppMenu, new StringBuffer().append(labelCancel).append(" ").append(labelPrinting).toString());
			drawTitledPanel(graphics, new StringBuffer().append(labelCancel).append(" ").append(labelPrinting).toString(), "", labelCancel, 1);
			return;
		}
		// Raw key codes: negative values are soft and direction keys, 48-57 the number keys
		if (!pendingRedraw && !progressActive) {
			switch (lastKeyCode) {
			case -11: 
			case -10:
				// With keyState 1 the key goes to handleRightKey. Otherwise this key code leaves
				// the screen through releaseAndExit, after setting restartScreen on the MIDlet.
				if (keyState == 1) {
					Thread.yield();
					Thread.yield();
					handleRightKey();
					resetKeys();
					break;
				}
				if (!progressActive) {
					((BppPrintTest) midlet).restartScreen = true;
					// The image vectors are emptied before their references are dropped, so the
					// images can be collected before the main screen is built; a started print
					// has already released them.
					if (fullImages != null) {
						fullImages.removeAllElements();
						thumbnails.removeAllElements();
						thumbnailLabels.removeAllElements();
					}
					thumbnails = null;
					fullImages = null;
					thumbnailLabels = null;
					currentThumb = null;
					previewImage = null;
					// The images are released and the collector is asked to run several times
					// before the next screen is built.
					System.gc();
					System.gc();
					System.gc();
					releaseAndExit();
				}
				resetKeys();
				break;
			case -8: 
				// Key -8 only unmarks the focused photo (see toggleSelection).
				toggleSelection();
				break;
			case -7: 
				goBack();
				resetKeys();
				break;
			case -6: 
				confirmAction();
				resetKeys();
				break;
			case -5: 
			case 53: 
				executeLeftButton();
				break;
			case -4: 
			case 54: 
				// Clearing the cached preview makes paintPreview load the newly focused photo.
				previewImage = null;
				moveToNext();
				break;
			case -3: 
			case 52: 
				previewImage = null;
				moveToPrevious();
				break;
			case -2: 
			case 56: 
				scrollDown();
				break;
			case -1: 
			case 50: 
				moveSelection(0);
				break;
			default: 
			}
		}
		// pendingRedraw is true while an options menu is open; setScreen sets it for states 1, 4,
		// 12 and 22. The menu items are rebuilt on every frame so that they reflect the current
		// marks, and the key is then passed to that menu's handler.
		if ((pendingRedraw) && (!progressActive)) {
			switch (state) {
			case 1: 
				previewImage = null;
				// In the grid (state 1) the first item offers the large view. From the
				// single-photo view (state 22) it offers the small view.
				buildViewMenu(2);
				handleViewMenuKey();
				break;
			case 4: 
				buildPrintMenu();
				handlePrintMenuKey();
				break;
			case 12: 
				buildFindMenu();
				handleFindMenuKey();
				break;
			case 22: 
				buildViewMenu(0);
				handleViewMenuKey();
				break;
			default: 
			}
		}
		// pendingScreen 29 is the PIN entry opened by notifySession. A confirm key passes the
		// typed buffer, minus its final character, to the listener. It then puts back the text
		// saved in lastQuery and closes the dialog.
		if ((progressActive) && (pendingScreen == 29)) {
			switch (lastKeyCode) {
			case -6: 
			case -5: 
			case 53: 
				textListener.setPassword(inputBuffer.toString().substring(0, inputBuffer.length() - 1));
				inputBuffer.setLength(0);
				inputBuffer.append(lastQuery);
				lastQuery = null;
				textListener = null;
				pendingScreen = 0;
				resetKeys();
				break;
			default: 
			}
		}
		// An IOException while drawing the state screen is printed, and the rest of the frame is
		// still drawn.
		try {
			paintScreen(graphics);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// While printing: key -8 deletes a PIN character, and digits go to handleTapKey when the
		// PIN dialog is open. Key -7 cancels: it sets exiting, interrupts the photo loader and
		// clears it, then calls goBack, which in state 9 also finishes the splash.
		if (progressActive) {
			switch (lastKeyCode) {
			case -8: 
				if (pendingScreen == 29) {
					deleteLastChar();
				}
				// falls through
			default: 
				if ((pendingScreen == 29) && (((lastKeyCode >= 48) && (lastKeyCode <= 57)) || (lastKeyCode == -8))) {
					handleTapKey(lastKeyCode, null);
				}
				break;
			case -7: 
				progressActive = false;
				exiting = true;
				try {
					loaderThread.interrupt();
				} catch (Exception ex) {
				}
				loaderThread = null;
				System.gc();
				System.gc();
				System.gc();
				goBack();
				resetKeys();
				break;
			}
			drawProgressDialog(graphics, labelAppMenu, labelPrinting);
			// Inside this block the condition is met once progressPercent reaches 99, because the
			// cancel path also sets exiting. The MIDlet then restarts from its menu, and
			// repaintPending keeps finish from showing the main screen again.
			if (((!progressActive) || (progressPercent >= 99)) && (!dialogShown) && (!exiting)) {
				((BppPrintTest) midlet).restartFromMenu(this);
				repaintPending = true;
			}
		}
		// Dialogs selected by pendingScreen are drawn over the state screen just painted.
		switch (pendingScreen) {
		case 13: 
			drawHighlightBar(graphics, itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(graphics, visibleLabels, 17, 0, 36, 19);
			drawScrollBar(graphics, devices, topIndex, LayoutConstants.tinyGap);
			drawAlertDialog(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), "", "");
			break;
		case 14: 
		case 24: 
			drawInfoDialog(graphics, labelPrint, PrintUtils.getString("JAVA_APP_HPPC_NO_PHOTOS_SELECTED"), "", "");
			break;
		case 16: 
			drawSummary(graphics);
			drawAlertDialog(graphics, searchText.toString(), "", "");
			break;
		case 17: 
			drawAlertDialog(graphics, searchText.toString(), "", "");
			break;
		case 18: 
		case 19: 
			drawAlertDialog(graphics, searchText.toString(), "", "");
			break;
		case 20: 
			drawInfoDialog(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_PHOTOS"), PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRNOPHOTOS"), "", "");
			detailsShown = false;
			break;
		case 26: 
		case 27: 
			drawAlertDialog(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FIRSTLINE"), "", "");
			break;
		case 29: 
			drawPinDialog(graphics, PrintUtils.getString(""), "", "");
			break;
		default: 
		}
		// The alert is drawn once, then exiting is set and another paint is requested, so the next
		// frame shows the cancel screen.
		if (printError) {
			drawAlertDialog(graphics, "Error printing to: Memory Stick", "", "");
			exiting = true;
			repaint();
			finishSplash();
			resetKeys();
		}
		resetKeys();
		// The busy icon is drawn centred on the screen; anchor 3 is HCENTER | VCENTER.
		if (detailsShown) {
			graphics.drawImage(icon, LayoutConstants.screenWidth / 2, LayoutConstants.screenHeight / 2, 3);
		}
	}
	
	/**
	 * Back-key handling. The state pairs 0/22, 1/2 and 3/4 switch to each other. The device
	 * screens step back toward 5, and state 9 ends printing by setting exiting. setScreen records
	 * the state being left in focusIndex.
	 */
	private void goBack() {
		switch (state) {
		case 0: 
			setScreen(22);
			return;
		case 1: 
			setScreen(2);
			return;
		case 2: 
			setScreen(1);
			return;
		case 3: 
			setScreen(4);
			return;
		case 4: 
			setScreen(3);
			return;
		case 5: 
			setScreen(12);
			return;
		case 6: 
			setScreen(5);
			pendingScreen = 0;
			return;
		case 9: 
			exiting = true;
			repaint();
			if (!splashDone) {
				finishSplash();
			}
			return;
		case 12: 
			setScreen(5);
			pendingScreen = 0;
			subCursor = 0;
			return;
		case 13: 
			setScreen(6);
			pendingScreen = 0;
			return;
		case 22: 
			setScreen(0);
			return;
		default: 
		}
	}
	
	/**
	 * Confirm handling for key -6, chosen by state. From the photo views (0 and 2), marked photos
	 * lead to the confirmation state 3. There autoPrint tries the saved printer, paper and layout;
	 * if any of them is not found, the device screen 5 opens with this canvas as the model's
	 * listener. With no marks, a "no photos" dialog opens: 24 from the single view, 14 from the
	 * grid.
	 */
	private void confirmAction() {
		switch (state) {
		case 0: 
			if (markedCount > 0) {
				state = 3;
				setCursor(0);
				if (!autoPrint()) {
					detailsShown = true;
					resetEntryStatus();
					((BppPrintTest) midlet).model.setListener(this);
					setScreen(5);
				}
				return;
			}
			state = 24;
			pendingScreen = 24;
			return;
		case 1: 
		case 22: 
			// When mark-all is absent, each item after the first moves up one place, so subCursor
			// is raised to match applyMenuOption's numbers. For example, with everything marked
			// the menu is view, unmark all, help; position 1 becomes option 2 (unmark) and
			// position 2 becomes option 3 (help).
			if ((!canMarkAll) && (subCursor > 0)) {
				subCursor++;
				applyMenuOption(subCursor);
				pendingRedraw = false;
				return;
			}
			// When only unmark-all is absent, the menu is view, mark all, help, so position 2
			// becomes option 3 (help).
			if ((!canUnmarkAll) && (subCursor > 1)) {
				subCursor++;
				applyMenuOption(subCursor);
				pendingRedraw = false;
				return;
			}
			applyMenuOption(subCursor);
			pendingRedraw = false;
			return;
		case 2: 
			if (markedCount > 0) {
				state = 3;
				setCursor(0);
				if (!autoPrint()) {
					detailsShown = true;
					resetEntryStatus();
					((BppPrintTest) midlet).model.setListener(this);
					setScreen(5);
				}
				return;
			}
			state = 14;
			pendingScreen = 14;
			return;
		case 3: 
			// The images and strings are released before printing. The auto settings are saved
			// from the current selection first, and then startPrint hands the job to the model.
			System.gc();
			fullImages.removeAllElements();
			thumbnails.removeAllElements();
			thumbnailLabels.removeAllElements();
			thumbnails = null;
			fullImages = null;
			thumbnailLabels = null;
			currentThumb = null;
			previewImage = null;
			PrintUtils.clearStrings();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			Thread.yield();
			saveAutoSettings();
			startPrint();
			return;
		case 4: 
			selectMenuOption(subCursor);
			pendingRedraw = false;
			return;
		case 5: 
			detailsShown = false;
			new StringBuffer().append("CanvasPhotos::executeLeftBtn selected printer: ").append(selectedName.toString()).toString();
			connectSelectedDevice();
			return;
		case 6: 
			updateScanState();
			return;
		case 7: 
			new StringBuffer().append("CanvasPhotos::executeLeftBtn selected paper: ").append(selectedId).toString();
			selectCurrentPaper();
			setScreen(8);
			return;
		case 8: {
			// The layout index is pageOffset + rowCursor + itemCursor * cellRows.
			int i = pageOffset + pageOffsetIndex(rowCursor, itemCursor);
			new StringBuffer().append("CanvasPhotos::executeLeftBtn selected layout: ").append(imageIndex).toString();
			selectLayout(i);
			return;
		}
		case 9: 
			return;
		case 10: 
			resetTop();
			state = focusIndex;
			alignScroll();
			return;
		case 11: 
			resetTop();
			state = 5;
			return;
		case 12: 
			resetKeys();
			applyDeviceMenuOption(subCursor);
			pendingScreen = 0;
			pendingRedraw = false;
			return;
		case 13: 
			setScreen(6);
			pendingScreen = 0;
			removeDevice(topIndex + savedCursor);
			return;
		case 14: 
			setScreen(2);
			pendingScreen = 0;
			return;
		case 16: 
			// Without an error, this dialog returns to confirmation. After an error, either the
			// restart path leaves the screen, or every marked entry is unmarked in the model and a
			// new menu screen is made current. The method then sleeps for 5000 ms.
			state = 3;
			pendingScreen = 0;
			if (hadError) {
				state = 2;
				pendingScreen = 0;
				if (((BppPrintTest) midlet).restartScreen) {
					// Starting the print already released the image vectors.
					if (fullImages != null) {
						fullImages.removeAllElements();
						thumbnails.removeAllElements();
						thumbnailLabels.removeAllElements();
					}
					thumbnails = null;
					fullImages = null;
					thumbnailLabels = null;
					currentThumb = null;
					previewImage = null;
					System.gc();
					System.gc();
					System.gc();
					releaseAndExit();
					return;
				}
				for (int k = 0; k < photoEntries.size(); k++) {
					ImageEntry entry;
					if ((entry = (ImageEntry) photoEntries.elementAt(k)).selected) {
						entry.selected = false;
						((BppPrintTest) midlet).model.removePhoto(entry);
					}
				}
				photoEntries = null;
				// The listener is removed before the new screen is created, because this canvas is
				// no longer current.
				FileSystemRegistry.removeFileSystemListener(this);
				System.gc();
				Thread.yield();
				CanvasPhotos nextScreen = BppPrintTest.createMenuScreen();
				Display.getDisplay(midlet).setCurrent(nextScreen);
				Display.getDisplay(midlet).callSerially(nextScreen);
				((BppPrintTest) midlet).screenReady = true;
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			return;
		case 17: 
			setScreen(5);
			pendingScreen = 0;
			return;
		case 18: 
		case 19: 
			setScreen(focusIndex);
			pendingScreen = 0;
			return;
		case 20: 
			releaseAndExit();
			return;
		case 24: 
			state = 0;
			pendingScreen = 0;
			return;
		case 25: 
			resetTop();
			state = 3;
			return;
		case 26: 
			setScreen(5);
			pendingScreen = 0;
			return;
		case 27: 
			setScreen(6);
			pendingScreen = 0;
			return;
		default: 
		}
	}
	
	/**
	 * Handling for keys -5 and 53. It mostly mirrors confirmAction, but in states 0 and 2 it
	 * toggles the mark on the focused photo instead of confirming. State 24 goes through
	 * setScreen, so focusIndex is also updated.
	 */
	private void executeLeftButton() {
		switch (this.state) {
		case 0: 
			if (this.thumbnails.size() > 0) {
				toggleMark(0L);
			}
			break;
		case 2: 
			if (this.thumbnails.size() > 0) {
				toggleMark(0L);
			}
			break;
		case 3: 
			System.gc();
			this.fullImages.removeAllElements();
			this.thumbnails.removeAllElements();
			this.thumbnailLabels.removeAllElements();
			this.thumbnails = null;
			this.fullImages = null;
			this.thumbnailLabels = null;
			this.currentThumb = null;
			this.previewImage = null;
			PrintUtils.clearStrings();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			Thread.yield();
			saveAutoSettings();
			startPrint();
			break;
		case 5: 
			this.detailsShown = false;
			new StringBuffer().append("CanvasPhotos::executeLeftBtn selected printer: ").append(this.selectedName.toString()).toString();
			connectSelectedDevice();
			break;
		case 6: 
			updateScanState();
			break;
		case 7: 
			new StringBuffer().append("CanvasPhotos::executeLeftBtn selected paper: ").append(this.selectedId).toString();
			selectCurrentPaper();
			setScreen(8);
			break;
		case 8: {
			int i = this.pageOffset + pageOffsetIndex(this.rowCursor, this.itemCursor);
			new StringBuffer().append("CanvasPhotos::executeLeftBtn selected layout: ").append(this.imageIndex).toString();
			selectLayout(i);
			break;
		}
		case 10: 
			resetTop();
			this.state = this.focusIndex;
			break;
		case 11: 
			resetTop();
			this.state = 5;
			break;
		case 13: 
			setScreen(6);
			this.pendingScreen = 0;
			removeDevice(this.topIndex + this.savedCursor);
			break;
		case 14: 
			setScreen(2);
			this.pendingScreen = 0;
			break;
		case 20: 
			releaseAndExit();
			break;
		case 24: 
			setScreen(0);
			this.pendingScreen = 0;
			break;
		case 25: 
			resetTop();
			this.state = 3;
			break;
		case 26: 
			setScreen(5);
			this.pendingScreen = 0;
			break;
		case 27: 
			setScreen(6);
			this.pendingScreen = 0;
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Only unmarks: toggleMark is called when the focused entry is already selected. Here the
	 * index is rowCursor + itemCursor * 2 + pageOffset.
	 */
	private void toggleSelection() {
		switch (this.state) {
		case 0: 
		case 2: {
			int i = pageOffsetIndex(this.rowCursor, this.itemCursor);
			if (((ImageEntry) this.photoEntries.elementAt(i + this.pageOffset)).selected && this.thumbnails.size() > 0) {
				toggleMark(0L);
			}
			break;
		}
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Handling for keys -10 and -11 with keyState 1. Menus close back to their screens, and the
	 * grid (state 2) leaves through releaseAndExit. Returning to the grid from confirmation or
	 * from the device screen starts a new thumbnail render; from the device screen it also goes
	 * back to the first page.
	 */
	private void handleRightKey() {
		switch (this.state) {
		case 0: 
			cursor = 0;
			setScreen(2);
			return;
		case 1: 
			pendingRedraw = false;
			setScreen(2);
			subCursor = 0;
			return;
		case 2: 
			releaseAndExit();
			return;
		case 3: 
			scrollOffset = 0;
			clampPage();
			if (state != 8) {
				detailsShown = true;
				startRender();
			}
			setScreen(2);
			return;
		case 4: 
			pendingRedraw = false;
			state = 3;
			subCursor = 0;
			return;
		case 5: 
			scrollOffset = 0;
			rowCursor = 0;
			itemCursor = 0;
			pageOffset = 0;
			pageIndex = 0;
			clampPage();
			if (state != 8) {
				detailsShown = true;
				startRender();
			}
			state = 2;
			resetTop();
			return;
		case 6: 
			setScreen(5);
			return;
		case 7: 
			setScreen(5);
			resetTop();
			return;
		case 8: 
			state = 7;
			resetTop();
			return;
		case 9: 
			exiting = true;
			repaint();
			if (!splashDone) {
				finishSplash();
			}
			return;
		case 10: 
			resetTop();
			state = focusIndex;
			return;
		case 11: 
			resetTop();
			state = 5;
			return;
		case 12: 
			pendingRedraw = false;
			pendingScreen = 0;
			setScreen(5);
			subCursor = 0;
			return;
		case 13: 
			setScreen(6);
			pendingScreen = 0;
			return;
		case 14: 
			setScreen(2);
			pendingScreen = 0;
			return;
		case 16: 
			state = 3;
			pendingScreen = 0;
			return;
		case 17: 
			setScreen(5);
			pendingScreen = 0;
			return;
		case 18: 
		case 19: 
			setScreen(focusIndex);
			pendingScreen = 0;
			return;
		case 20: 
			releaseAndExit();
			return;
		case 22: 
			pendingRedraw = false;
			state = 0;
			subCursor = 0;
			return;
		case 24: 
			state = 0;
			pendingScreen = 0;
			return;
		case 25: 
			resetTop();
			state = 3;
			return;
		default: 
		}
	}
	
	/**
	 * loaderThread may already be null, because the cancel path clears it; the exception from
	 * interrupt is then ignored. The references are dropped before the main screen is shown so the
	 * images can be collected.
	 */
	private void releaseAndExit() {
		try {
			loaderThread.interrupt();
		} catch (Exception localException) {
		}
		FileSystemRegistry.removeFileSystemListener(this);
		photoEntries = null;
		thumbnails = null;
		fullImages = null;
		thumbnailLabels = null;
		loaderThread = null;
		previewImage = null;
		currentThumb = null;
		System.gc();
		System.gc();
		System.gc();
		((BppPrintTest) this.midlet).showMainScreen(this);
	}
	
	/**
	 * Up-key handling. List states move the highlight up, or scroll the list up one place. At the
	 * top of the list they pass the list and its page size to updateScroll. The photo grid (state
	 * 2) and the layout grid (state 8) go back a row through retreatPage.
	 */
	private void moveSelection(int direction) {
		if (state == 10 || state == 11 || state == 25) {
			setCursor(0);
		}
		if (state != 2 && state != 8) {
			if (itemCursor > 0) {
				moveCursorUp();
				return;
			}
			if (topIndex > 0) {
				scrollListUp();
				return;
			}
			Vector list;
			int rows;
			switch (state) {
			case 5: 
				list = devices;
				rows = pageRows / 2;
				break;
			case 6: 
				list = devices;
				rows = LayoutConstants.tinyGap;
				break;
			case 7: 
				list = getPaperList();
				rows = pageRows;
				break;
			case 8: 
				list = getLayoutList();
				rows = LayoutConstants.cellCount;
				break;
			case 10: 
			case 11: 
			case 25: 
				if (topIndex > 0) {
					list = visibleLabels;
					rows = pageRows;
					break;
				}
				return;
			default: 
				return;
			}
			updateScroll(list, rows);
			return;
		}
		retreatPage();
	}
	
	/**
	 * Moves the grid up one row. At row 0, scrollOffset wraps to the last row, which is ceil(count
	 * / columns) - 1. For example, 10 photos in 3 columns give row 3, and 9 photos give row 2.
	 * Then the cursor moves up within the page, or the page moves back a block, or, at the top of
	 * the first page, the view jumps to the last page.
	 */
	private void retreatPage() {
		if (loaderThread.isAlive()) {
			return;
		}
		int i;
		pagingForward = false;
		if (scrollOffset == 0) {
			if (this.state != 8) {
				if (photoEntries.size() % LayoutConstants.defaultColumns != 0) {
					i = photoEntries.size() / LayoutConstants.defaultColumns;
				} else {
					i = photoEntries.size() / LayoutConstants.defaultColumns - 1;
				}
			} else if (this.state == 8) {
				if (layoutCount % LayoutConstants.cellRows != 0) {
					i = layoutCount / LayoutConstants.cellRows;
				} else {
					i = layoutCount / LayoutConstants.cellRows - 1;
				}
			} else if (photoEntries.size() % 2 != 0) {
				i = photoEntries.size() / 2;
			} else {
				i = photoEntries.size() / 2 - 1;
			}
		} else {
			i = scrollOffset - 1;
		}
		scrollOffset = i;
		if (this.state != 8) {
			clampRow();
		} else {
			clampPage();
		}
		if (itemCursor > 0) {
			moveCursorUp();
		} else if (pageIndex > 0) {
			retreatRow();
		} else {
			switch (this.state) {
			case 2: 
				positionPhotoPage(photoCount, LayoutConstants.maxPages / LayoutConstants.defaultColumns);
				break;
			case 8: 
				positionLayoutPage(layoutCount, LayoutConstants.cellCols);
				break;
			default: 
			}
		}
		resetKeys();
	}
	
	/**
	 * For photos, the page moves back a whole block of defaultRows rows. For example, with 4 rows
	 * and 3 columns, pageIndex 4 becomes 0 and pageOffset becomes 0. The thumbnails are marked
	 * stale and a new render starts. Layout pages move one row at a time.
	 */
	private void retreatRow() {
		if (pageIndex > 0) {
			if (this.state != 8) {
				pageIndex = pageIndex - LayoutConstants.defaultRows;
			} else {
				pageIndex = pageIndex - 1;
			}
		}
		if (this.state != 8) {
			pageOffset = (pageIndex * LayoutConstants.defaultColumns);
			thumbsLoaded = false;
			if (backward) {
				itemCursor = 2;
				rowCursor = 1;
			} else {
				resetCursor();
				resetRow();
			}
			detailsShown = true;
			startRender();
			return;
		}
		if (this.state == 8) {
			pageOffset = (pageIndex * LayoutConstants.cellRows);
		} else {
			pageOffset = (pageIndex * 2);
		}
	}
	
	/**
	 * Jumps to the last page of layouts. lastRow = (count - 1) / cellRows; for example, 7 layouts
	 * with cellRows 2 give row 3. The cursor row is min(lastRow, rows - 1). If the focused cell
	 * would be past the last layout, the cursor is moved back. In state 8 the shift is always 0.
	 */
	private void positionLayoutPage(int count, int rows) {
		int lastRow = (count - 1) / LayoutConstants.cellRows;
		int maxRow = rows - 1;
		setCursor(lastRow >= maxRow ? maxRow : lastRow);
		if (this.state != 8) {
			resetCursor();
		}
		int shift = 0;
		switch ((scrollOffset + 1) % 3) {
		case 0: 
			shift = 0;
			break;
		case 1: 
			shift = 2;
			break;
		case 2: 
			shift = 1;
			break;
		default: 
		}
		if (this.state == 8) {
			shift = 0;
		}
		if (shift > lastRow) {
			shift--;
		}
		setPageRow(lastRow - maxRow + shift, count);
		if (lastRow >= maxRow) {
			if (isBeyondPage(count)) {
				setCursor(0);
			}
		} else if (isBeyondPage(count)) {
			setCursor(lastRow - 1);
		}
		if (this.state != 8) {
			resetRow();
			detailsShown = true;
			startRender();
		}
	}
	
	/**
	 * Jumps to the last page of photos so that the page starts on a multiple of defaultRows. For
	 * example, with 14 photos, 3 columns and 4 visible rows: lastRow is 4 and maxRow is 3.
	 * scrollOffset 4 gives (4 + 1) % 4 = 1, so the shift is 3, setRowPhoto(4) runs, and pageOffset
	 * becomes 12, showing photos 12 and 13.
	 */
	private void positionPhotoPage(int count, int rows) {
		int lastRow = (count - 1) / LayoutConstants.defaultColumns;
		int maxRow = rows - 1;
		setCursor(lastRow >= maxRow ? maxRow : lastRow);
		resetCursor();
		int shift = 0;
		switch ((scrollOffset + 1) % LayoutConstants.defaultRows) {
		case 0: 
			shift = 0;
			break;
		case 1: 
			shift = LayoutConstants.defaultRows - 1;
			break;
		case 2: 
			shift = LayoutConstants.defaultRows - 2;
			break;
		case 3: 
			shift = LayoutConstants.defaultRows - 3;
			break;
		case 4: 
			shift = LayoutConstants.defaultRows - 4;
			break;
		default: 
		}
		setRowPhoto(lastRow - maxRow + shift, count);
		if (lastRow >= maxRow) {
			if (isBeyondPage(count)) {
				setCursor(0);
			}
		} else if (isBeyondPage(count)) {
			setCursor(lastRow - 1);
		}
		resetRow();
		detailsShown = true;
		startRender();
	}
	
	/**
	 * True when the focused cell's absolute index is past the last item, as on a partly filled
	 * final page.
	 */
	private boolean isBeyondPage(int count) {
		int i = (this.state != 8 ? linearIndex(rowCursor, itemCursor) : pageOffsetIndex(rowCursor, itemCursor));
		if (i + pageOffset > count - 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the row only if it is at most count / cellRows (count / 2 outside state 8); otherwise
	 * the previous pageIndex is kept. Negative rows become 0. pageOffset is then derived from
	 * pageIndex.
	 */
	private void setPageRow(int row, int count) {
		if (this.state == 8) {
			if (row <= count / LayoutConstants.cellRows) {
				pageIndex = row;
			}
			if (pageIndex < 0) {
				pageIndex = 0;
			}
			pageOffset = (pageIndex * LayoutConstants.cellRows);
		} else {
			if (row <= count / 2) {
				pageIndex = row;
			}
			if (pageIndex < 0) {
				pageIndex = 0;
			}
			pageOffset = (pageIndex * 2);
		}
	}
	
	/**
	 * Same rule as setPageRow, for the photo grid: row limit count / defaultColumns, and
	 * pageOffset = pageIndex * defaultColumns.
	 */
	private void setRowPhoto(int row, int count) {
		if (row <= count / LayoutConstants.defaultColumns) {
			pageIndex = row;
		}
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		pageOffset = pageIndex * LayoutConstants.defaultColumns;
	}
	
	/**
	 * Down-key handling. The grids page forward through advancePage; lists pass their page size to
	 * ensureVisible. On the device screen, fewer rows are used while a printer name is selected.
	 */
	private void scrollDown() {
		switch (state) {
		case 2: 
			advancePage(photoCount, LayoutConstants.maxPages / LayoutConstants.defaultColumns);
			break;
		case 5: {
			if (selectedName.toString().length() > 0) {
				pageRows = LayoutConstants.smallGap - 4;
			} else {
				pageRows = LayoutConstants.smallGap;
			}
			int rows = pageRows / 2;
			ensureVisible(devices, rows);
			break;
		}
		case 6: 
			ensureVisible(devices, LayoutConstants.tinyGap);
			break;
		case 7: 
			ensureVisible(getPaperList(), pageRows);
			break;
		case 8: 
			advancePage(layoutCount, LayoutConstants.cellCols);
			break;
		case 10: 
		case 11: 
		case 25: 
			// Help text scrolls only while lines remain below the page: the cursor is put on the
			// last visible line before ensureVisible.
			if (topIndex + pageRows < visibleLabels.size()) {
				setCursor(pageRows - 1);
				ensureVisible(visibleLabels, pageRows);
			}
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Moves the grid down one row. i is the last row on screen and k is the last row of data. If
	 * the cursor is not on the bottom visible row, it moves down, and returns to the first page
	 * when it lands past the data or scrollOffset wrapped. At the bottom row, advanceRow turns the
	 * page while rows remain; otherwise the view wraps to the first page.
	 */
	private void advancePage(int count, int maxVisible) {
		if (loaderThread.isAlive()) {
			return;
		}
		pagingForward = true;
		// scrollOffset is first wrapped against count; clampRow or clampPage then bounds it by the
		// row count.
		scrollOffset += 1;
		if (scrollOffset >= count) {
			scrollOffset = 0;
		}
		int i = pageIndex + maxVisible - 1;
		int k;
		if (this.state != 8) {
			clampRow();
			k = (count - 1) / LayoutConstants.defaultColumns;
		} else if (this.state == 8) {
			clampPage();
			k = (count - 1) / LayoutConstants.cellRows;
		} else {
			clampPage();
			k = (count - 1) / 2;
		}
		if (itemCursor < maxVisible - 1) {
			moveCursorDown();
			if ((isBeyondPage(count)) || (scrollOffset == 0)) {
				setCursor(0);
				if (this.state != 8) {
					setRowPhoto(0, count);
					if (scrollOffset * LayoutConstants.defaultColumns + 1 == photoEntries.size()) {
						scrollOffset += 1;
						clampRow();
					}
					resetRow();
					detailsShown = true;
					scrollOffset = 0;
					if (pageOffset > 0) {
						startRender();
					}
				} else if (this.state == 8) {
					setPageRow(0, count);
					if (scrollOffset * LayoutConstants.cellRows + 1 == layoutCount) {
						scrollOffset += 1;
						clampPage();
					}
					resetRow();
				} else {
					setPageRow(0, count);
				}
			}
		} else if (i < k) {
			advanceRow(count);
			if (isBeyondPage(count)) {
				setCursor(itemCursor - 1);
			}
		} else {
			setCursor(0);
			if (this.state != 8) {
				setRowPhoto(0, count);
				resetRow();
				detailsShown = true;
				startRender();
			} else if (this.state == 8) {
				setPageRow(0, count);
				resetRow();
			} else {
				setPageRow(0, count);
			}
		}
		resetKeys();
	}
	
	/**
	 * In the photo grid, the page moves by a whole block while pageIndex + 1 < count /
	 * defaultColumns. For example, with 14 photos and 3 columns the limit is 4, so from pageIndex
	 * 0 the page goes to pageIndex 4 and pageOffset 12, and a new render starts. Layout pages move
	 * one row.
	 */
	private void advanceRow(int count) {
		int i;
		if (this.state != 8) {
			i = count / LayoutConstants.defaultColumns;
			if (pageIndex + 1 < i) {
				pageIndex += LayoutConstants.defaultRows;
				pageOffset += this.viewWidth;
				thumbsLoaded = false;
				resetCursor();
				resetRow();
				detailsShown = true;
				startRender();
			}
		} else if (this.state == 8) {
			i = count / LayoutConstants.cellRows;
			if (pageIndex + 1 < i) {
				pageIndex += 1;
				pageOffset += LayoutConstants.cellCols;
			}
		} else {
			i = count / 2;
			if (pageIndex + 1 < i) {
				pageIndex += 1;
				pageOffset += 2;
			}
		}
	}
	
	/**
	 * Left-step handling. It steps to the previous photo in the single view, to the previous cell
	 * in the photo grid, or to the previous layout.
	 */
	private void moveToPrevious() {
		if (loaderThread.isAlive()) {
			return;
		}
		switch (this.state) {
		case 0: 
			this.backward = true;
			moveBackwardPhoto();
			this.backward = false;
			break;
		case 2: 
			goToPreviousPhoto(this.photoCount, LayoutConstants.maxPages / LayoutConstants.defaultColumns);
			break;
		case 8: 
			goToPreviousLayout(this.layoutCount, LayoutConstants.cellCols);
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Right-step handling. goToNextPhoto also serves the layout grid, because it switches on state
	 * 8 internally.
	 */
	private void moveToNext() {
		if (loaderThread.isAlive()) {
			return;
		}
		switch (this.state) {
		case 0: 
			moveForwardPhoto();
			break;
		case 2: 
			goToNextPhoto(this.photoCount, LayoutConstants.maxPages / LayoutConstants.defaultColumns);
			break;
		case 8: 
			goToNextPhoto(this.layoutCount, LayoutConstants.cellCols);
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Keys while the view menu is open (states 1 and 22). The select keys use the same
	 * position-to-option mapping as confirmAction.
	 */
	private void handleViewMenuKey() {
		switch (lastKeyCode) {
		case -11: 
		case -10: 
			pendingRedraw = false;
			if (state == 1) {
				setScreen(2);
				break;
			}
			state = 0;
			break;
		case -6: 
			confirmAction();
			break;
		case -5: 
		case 53: 
			if ((!canMarkAll) && (subCursor > 0)) {
				subCursor++;
				applyMenuOption(subCursor);
				pendingRedraw = false;
				break;
			}
			if ((!canUnmarkAll) && (subCursor > 1)) {
				subCursor++;
				applyMenuOption(subCursor);
				pendingRedraw = false;
				break;
			}
			applyMenuOption(subCursor);
			pendingRedraw = false;
			break;
		case -2: 
		case 56: 
			subCursorDown();
			break;
		case -1: 
		case 50: 
			subCursorUp();
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Option numbers are fixed: 0 switches between the grid and single view, 1 marks all, 2
	 * unmarks all, 3 opens help (state 10), 4 closes the menu.
	 */
	private void applyMenuOption(int option) {
		switch (option) {
		case 0: 
			if (state == 1) {
				state = 0;
				return;
			}
			cursor = 0;
			setScreen(2);
			return;
		case 1: 
			markAll();
			return;
		case 2: 
			unmarkAll();
			if (state == 1) {
				setScreen(2);
				return;
			}
			state = 0;
			return;
		case 3: 
			resetTop();
			state = 10;
			return;
		case 4: 
			pendingRedraw = false;
			if (state == 1) {
				setScreen(2);
				return;
			}
			state = 0;
			return;
		default: 
		}
	}
	
	private void handlePrintMenuKey() {
		switch (lastKeyCode) {
		case -11: 
		case -10: 
			state = 3;
			pendingRedraw = false;
			break;
		case -6: 
			confirmAction();
			pendingRedraw = false;
			break;
		case -5: 
		case 53: 
			selectMenuOption(subCursor);
			pendingRedraw = false;
			break;
		case -2: 
		case 56: 
			subCursorDown();
			break;
		case -1: 
		case 50: 
			subCursorUp();
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Confirmation menu options: 0 opens printer selection, 1 the paper list (state 7), 2 help
	 * (state 25), 3 closes the menu.
	 */
	private void selectMenuOption(int option) {
		switch (option) {
		case 0: 
			setScreen(5);
			setCursor(0);
			return;
		case 1: 
			state = 7;
			return;
		case 2: 
			resetTop();
			state = 25;
			return;
		case 3: 
			pendingRedraw = false;
			state = 3;
			return;
		default: 
		}
	}
	
	private void handleFindMenuKey() {
		switch (lastKeyCode) {
		case -11: 
		case -10: 
			setScreen(5);
			pendingRedraw = false;
			break;
		case -6: 
			confirmAction();
			pendingRedraw = false;
			break;
		case -5: 
		case 53: 
			applyDeviceMenuOption(subCursor);
			pendingRedraw = false;
			break;
		case -2: 
		case 56: 
			subCursorDown();
			break;
		case -1: 
		case 50: 
			subCursorUp();
			break;
		default: 
		}
		resetKeys();
	}
	
	/**
	 * Printer menu options: 0 shows the busy icon, registers with the model and returns to the
	 * device screen; 1 opens the delete screen; 2 opens help (state 11); 3 closes the menu.
	 */
	private void applyDeviceMenuOption(int option) {
		switch (option) {
		case 0: 
			if (!detailsShown) {
				// The status reset and listener registration happen only when the busy icon was
				// not already showing.
				detailsShown = true;
				repaint();
				resetEntryStatus();
				((BppPrintTest) midlet).model.setListener(this);
			}
			setScreen(5);
			return;
		case 1: 
			resetTop();
			setScreen(6);
			return;
		case 2: 
			resetTop();
			state = 11;
			return;
		case 3: 
			pendingRedraw = false;
			setScreen(5);
			return;
		default: 
		}
	}
	
	/**
	 * Three nested rectangles give a frame three pixels thick. Style 1 (focus) grows the frame by
	 * one pixel on each side. Style 2 (marked) adds the check image 20 pixels in from the
	 * bottom-right corner. Nothing is drawn while no thumbnails exist.
	 */
	private void drawSelectionFrame(Graphics graphics, int column, int row, int style) {
		if (thumbnails.size() > 0) {
			int y = gridTop + row * cellHeight + row * gapY;
			int x = gridLeft + column * cellWidth + column * gapX;
			int width = cellWidth;
			int height = cellHeight;
			boolean marked = false;
			switch (style) {
			case 1: 
				DeviceBrowser.setColorScheme(graphics, 7);
				x--;
				y--;
				width = cellWidth + 2;
				height = cellHeight + 2;
				break;
			case 2: 
				DeviceBrowser.setColorScheme(graphics, 8);
				marked = true;
				break;
			default: 
			}
			graphics.drawRect(x, y, width, height);
			graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
			graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
			if (marked) {
				try {
					graphics.drawImage(Image.createImage("/image/circle-check.png"), x + width - 20, y + height - 20, 20);
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	 * Column of a page-relative index: index % defaultColumns for photos, index % cellRows for
	 * layouts. For example, index 7 with 3 columns is column 1.
	 */
	private int columnIndex(int index) {
		if (state != 8) {
			return index % LayoutConstants.defaultColumns;
		}
		if (state == 8) {
			int column;
			if ((column = index % LayoutConstants.cellRows) < 0) {
				column = LayoutConstants.cellRows - 1;
			}
			return column;
		}
		return index % 2;
	}
	
	/**
	 * Steps to the next cell. Past the last item it wraps to the first page. Otherwise the column
	 * is updated, and when the next index falls on a lower row, advancePage moves the cursor down.
	 * For example, with 3 columns, index 2 becomes 3, which is column 0 in row 1.
	 */
	private void goToNextPhoto(int count, int rows) {
		System.gc();
		int index = (state != 8 ? linearIndex(rowCursor, itemCursor) : pageOffsetIndex(rowCursor, itemCursor)) + pageOffset;
		if (++index > count - 1) {
			wrapToFirstPage();
		} else {
			rowCursor = columnIndex(index - pageOffset);
			if (rowIndex(index - pageOffset) > itemCursor) {
				advancePage(count, rows);
			}
		}
		resetKeys();
	}
	
	/**
	 * setRowPhoto and setPageRow with row 0 always give pageIndex 0 and pageOffset 0. Only the
	 * photo grid restarts the thumbnail render.
	 */
	private void wrapToFirstPage() {
		rowCursor = 0;
		setCursor(0);
		if (state != 8) {
			setRowPhoto(0, 1);
			pagingForward = true;
			scrollOffset = 0;
			detailsShown = true;
			startRender();
			return;
		}
		if (state == 8) {
			setPageRow(0, 1);
			pagingForward = true;
			scrollOffset = 0;
			return;
		}
		setPageRow(0, 1);
	}
	
	/**
	 * Wraps below 0 to the last photo. pageOffset becomes the start of the page holding cursor.
	 * For example, with viewWidth 12, cursor 17 gives pageOffset 12 and, with 3 columns, pageIndex
	 * 4.
	 */
	private void moveBackwardPhoto() {
		cursor--;
		if (cursor < 0) {
			cursor = photoEntries.size() - 1;
		}
		selectGridCell();
		pageOffset = cursor - cursor % viewWidth;
		scrollOffset = pageOffset / LayoutConstants.defaultColumns;
		pageIndex = pageOffset / LayoutConstants.defaultColumns;
		detailsShown = true;
		jumpPending = true;
		startRender();
	}
	
	/**
	 * The forward counterpart of moveBackwardPhoto: past the last photo it wraps to 0.
	 */
	private void moveForwardPhoto() {
		cursor++;
		if (cursor >= photoEntries.size()) {
			cursor = 0;
		}
		selectGridCell();
		pageOffset = cursor - cursor % viewWidth;
		scrollOffset = pageOffset / LayoutConstants.defaultColumns;
		pageIndex = pageOffset / LayoutConstants.defaultColumns;
		detailsShown = true;
		startRender();
		jumpPending = true;
	}
	
	// Places the grid cursor on the cell of the current photo for the known grid sizes
	private void selectGridCell() {
		// rowCursor takes the column and itemCursor the row, matching linearIndex. For example, in
		// a 3-column page, position 7 is row 2, column 1.
		if (viewWidth == LayoutConstants.columnCount * LayoutConstants.photosPerRow) {
			switch (cursor % viewWidth) {
			case 0: itemCursor = 0; rowCursor = 0; break;
			case 1: itemCursor = 0; rowCursor = 1; break;
			case 2: itemCursor = 1; rowCursor = 0; break;
			case 3: itemCursor = 1; rowCursor = 1; break;
			case 4: itemCursor = 2; rowCursor = 0; break;
			case 5: itemCursor = 2; rowCursor = 1; break;
			default: 
			}
		} else if (viewWidth == LayoutConstants.rowCount * LayoutConstants.maxPhotosPerPage) {
			switch (cursor % viewWidth) {
			case 0: itemCursor = 0; rowCursor = 0; break;
			case 1: itemCursor = 0; rowCursor = 1; break;
			case 2: itemCursor = 0; rowCursor = 2; break;
			case 3: itemCursor = 1; rowCursor = 0; break;
			case 4: itemCursor = 1; rowCursor = 1; break;
			case 5: itemCursor = 1; rowCursor = 2; break;
			case 6: itemCursor = 2; rowCursor = 0; break;
			case 7: itemCursor = 2; rowCursor = 1; break;
			case 8: itemCursor = 2; rowCursor = 2; break;
			case 9: itemCursor = 3; rowCursor = 0; break;
			case 10: itemCursor = 3; rowCursor = 1; break;
			case 11: itemCursor = 3; rowCursor = 2; break;
			default: 
			}
		} else if (viewWidth == LayoutConstants.rowCount * LayoutConstants.maxZoomLevel) {
			switch (cursor % viewWidth) {
			case 0: itemCursor = 0; rowCursor = 0; break;
			case 1: itemCursor = 0; rowCursor = 1; break;
			case 2: itemCursor = 0; rowCursor = 2; break;
			case 3: itemCursor = 1; rowCursor = 0; break;
			case 4: itemCursor = 1; rowCursor = 1; break;
			case 5: itemCursor = 1; rowCursor = 2; break;
			case 6: itemCursor = 2; rowCursor = 0; break;
			case 7: itemCursor = 2; rowCursor = 1; break;
			case 8: itemCursor = 2; rowCursor = 2; break;
			case 9: itemCursor = 3; rowCursor = 0; break;
			case 10: itemCursor = 3; rowCursor = 1; break;
			case 11: itemCursor = 3; rowCursor = 2; break;
			case 12: itemCursor = 4; rowCursor = 0; break;
			case 13: itemCursor = 4; rowCursor = 1; break;
			case 14: itemCursor = 4; rowCursor = 2; break;
			default: 
			}
		}
	}
	
	/**
	 * Steps to the previous layout cell. Before the first cell, it wraps to the last page with
	 * scrollOffset on the last row and the cursor on the last layout. Otherwise the column is
	 * updated, and retreatPage runs when the row goes up or the index falls before the page.
	 */
	private void goToPreviousLayout(int count, int rows) {
		int index = pageOffsetIndex(rowCursor, itemCursor) + pageOffset;
		index--;
		if (index < 0) {
			int last = count - 1;
			int maxRow = rows - 1;
			int shift = 0;
			int lastRow;
			if (state == 8) {
				lastRow = (count - 1) / LayoutConstants.cellRows;
				if (count % LayoutConstants.cellRows == 0) {
					scrollOffset = count / LayoutConstants.cellRows - 1;
				} else {
					scrollOffset = count / LayoutConstants.cellRows;
				}
			} else {
				lastRow = (count - 1) / 2;
				if (photoEntries.size() % 2 == 0) {
					scrollOffset = photoEntries.size() / 2 - 1;
				} else {
					scrollOffset = photoEntries.size() / 2;
				}
			}
			switch ((scrollOffset + 1) % 3) {
			case 0: 
				shift = 0;
				break;
			case 1: 
				shift = 2;
				break;
			case 2: 
				shift = 1;
				break;
			default: 
			}
			if (state == 8) {
				shift = 0;
			}
			setPageRow(lastRow - maxRow + shift, count);
			setCursor(rowIndex(last - pageOffset));
			rowCursor = columnIndex(last - pageOffset);
			if (state != 8) {
				pagingForward = false;
				detailsShown = true;
				if (!backward) {
					resetRow();
					resetCursor();
				}
				startRender();
			}
		} else {
			rowCursor = columnIndex(index - pageOffset);
			if (rowIndex(index - pageOffset) < itemCursor || index < pageOffset) {
				retreatPage();
			}
		}
	}
	
	/**
	 * Photo version of goToPreviousLayout. For example, with 14 photos, 3 columns and 4 visible
	 * rows, wrapping gives scrollOffset 4 and shift 3, so pageOffset is 12. The cursor goes to row
	 * 0, column 1, the cell of photo 13, and a new render starts.
	 */
	private void goToPreviousPhoto(int count, int rows) {
		int index = linearIndex(rowCursor, itemCursor) + pageOffset;
		index--;
		if (index < 0) {
			int last = count - 1;
			int lastRow = (count - 1) / LayoutConstants.defaultColumns;
			int maxRow = rows - 1;
			int shift = 0;
			if (photoEntries.size() % LayoutConstants.defaultColumns == 0) {
				scrollOffset = photoEntries.size() / LayoutConstants.defaultColumns - 1;
			} else {
				scrollOffset = photoEntries.size() / LayoutConstants.defaultColumns;
			}
			switch ((scrollOffset + 1) % LayoutConstants.defaultRows) {
			case 0: 
				shift = 0;
				break;
			case 1: 
				shift = LayoutConstants.defaultRows - 1;
				break;
			case 2: 
				shift = LayoutConstants.defaultRows - 2;
				break;
			case 3: 
				shift = LayoutConstants.defaultRows - 3;
				break;
			case 4: 
				shift = LayoutConstants.defaultRows - 4;
				break;
			default: 
			}
			setRowPhoto(lastRow - maxRow + shift, count);
			setCursor(rowIndex(last - pageOffset));
			rowCursor = columnIndex(last - pageOffset);
			pagingForward = false;
			detailsShown = true;
			if (!backward) {
				resetRow();
				resetCursor();
			}
			startRender();
			return;
		}
		rowCursor = columnIndex(index - pageOffset);
		if (rowIndex(index - pageOffset) < itemCursor || index < pageOffset) {
			retreatPage();
		}
	}
	
	/**
	 * Row of a page-relative index: index / defaultColumns for photos, index / cellRows for
	 * layouts.
	 */
	private int rowIndex(int index) {
		if (state != 8) {
			return index / LayoutConstants.defaultColumns;
		}
		if (state == 8) {
			return index / LayoutConstants.cellRows;
		}
		return index / 2;
	}
	
	private void drawMarkFrame(Graphics graphics, int index) {
		ImageEntry entry;
		// The marked frame is drawn only once the photo's thumbnail has loaded.
		if ((entry = (ImageEntry) photoEntries.elementAt(index)).selected && thumbnails.elementAt(index) != null) {
			drawSelectionFrame(graphics, columnIndex(index - pageOffset), rowIndex(index - pageOffset), 2);
		}
	}
	
	/**
	 * Toggles the focused photo and mirrors the change in the model. Marking is refused with
	 * dialog 18 when free memory is below the threshold; the current state is kept in focusIndex
	 * for the way back. Any exception, such as an index past photoEntries, leaves the marks
	 * unchanged.
	 */
	private void toggleMark(long minFreeMemory) {
		try {
			int index = state != 8 ? linearIndex(rowCursor, itemCursor) : pageOffsetIndex(rowCursor, itemCursor);
			ImageEntry entry;
			if ((entry = (ImageEntry) photoEntries.elementAt(index + pageOffset)).selected) {
				entry.selected = false;
				((BppPrintTest) midlet).model.removePhoto(entry);
				photoEntries.setElementAt(entry, index + pageOffset);
			} else if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
				focusIndex = state;
				state = 18;
				pendingScreen = 18;
				searchText.setLength(0);
				searchText.append("Not enough memory to select this photo.");
			} else {
				entry.selected = true;
				((BppPrintTest) midlet).model.addPhoto(entry);
				photoEntries.setElementAt(entry, index + pageOffset);
			}
			markedCount = countMarked();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Marks each entry and adds it to the model. If the memory check fails, it stops and opens
	 * dialog 19, storing the menu's state in focusIndex. It returns to the grid when called from
	 * state 1, otherwise to the single view.
	 */
	private void markAll() {
		int size = photoEntries.size();
		int i = 0;
		while (i < size) {
			if (Runtime.getRuntime().freeMemory() >= 0L) {
				ImageEntry entry;
				(entry = (ImageEntry) photoEntries.elementAt(i)).selected = true;
				photoEntries.setElementAt(entry, i);
				((BppPrintTest) midlet).model.addPhoto(entry);
				i++;
				continue;
			}
			focusIndex = state;
			state = 19;
			pendingScreen = 19;
			searchText.setLength(0);
			searchText.append(PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRMEMALLOC"));
			break;
		}
		if (state == 1) {
			setScreen(2);
		} else {
			state = 0;
		}
		markedCount = countMarked();
	}
	
	private void unmarkAll() {
		for (int i = 0; i < photoEntries.size(); i++) {
			ImageEntry entry;
			(entry = (ImageEntry) photoEntries.elementAt(i)).selected = false;
			photoEntries.setElementAt(entry, i);
			((BppPrintTest) midlet).model.removePhoto(entry);
		}
		markedCount = countMarked();
	}
	
	/**
	 * Cell index as column + row * cellRows in the layout grid, and column + row * 2 elsewhere.
	 */
	private int pageOffsetIndex(int column, int row) {
		if (state == 8) {
			return column + row * LayoutConstants.cellRows;
		}
		return column + row * 2;
	}
	
	/**
	 * Photo index within the page: column + row * defaultColumns. For example, column 1 in row 2
	 * with 3 columns gives 7.
	 */
	private static int linearIndex(int column, int row) {
		return column + row * LayoutConstants.defaultColumns;
	}
	
	/**
	 * Returns the same shared vector after emptying it and recomputing the photo grid limits.
	 */
	private Vector rebuildLabels() {
		visibleLabels.removeAllElements();
		filterText = "";
		updateGridLimits();
		return visibleLabels;
	}
	
	/**
	 * Rebuilds the visible layout page on every paint from getLayoutList. layoutCount stays
	 * current, and the scroll thumb shows pageOffset within the full list.
	 */
	private void refreshLayoutGrid(Graphics graphics) {
		visibleLabels.removeAllElements();
		filterText = "";
		thumbnailLabels.removeAllElements();
		Vector layouts = getLayoutList();
		layoutCount = layouts.size();
		// Only one page of layouts (cellCount, from pageOffset on) gets icons and names.
		for (int i = pageOffset; i < layoutCount && i < pageOffset + LayoutConstants.cellCount; i++) {
			int id = ((ImageLayout) layouts.elementAt(i)).id;
			thumbnailLabels.addElement(DeviceBrowser.iconPath(id));
			visibleLabels.addElement(((ImageLayout) layouts.elementAt(i)).name);
		}
		updateLayoutLimits();
		drawScrollThumb(graphics, layoutCount, pageOffset, LayoutConstants.pageStepCount);
	}
	
	/**
	 * In state 8 the cursor maximum is layoutCount / cellRows if that is at most cellRows,
	 * otherwise cellCols. For example, 5 layouts with cellRows 2 give 2. The row limit is 2 for
	 * more than two layouts, 1 for two, and 0 otherwise.
	 */
	private void updateLayoutLimits() {
		switch (this.state) {
		case 8: {
			int i;
			if ((i = this.layoutCount / LayoutConstants.cellRows) <= LayoutConstants.cellRows) {
				setCursorMax(i);
			} else {
				setCursorMax(LayoutConstants.cellCols);
			}
			break;
		}
		default: 
		}
		if (this.layoutCount > 2) {
			setRowLimit(2);
		} else if (this.layoutCount == 2) {
			setRowLimit(1);
		} else {
			setRowLimit(0);
		}
	}
	
	/**
	 * In the photo states the cursor maximum is photoCount / defaultColumns when that fits within
	 * defaultColumns, otherwise defaultRows - 1. For example, 7 photos with 3 columns give 2. The
	 * row limit then depends on whether the count exceeds, equals, or falls below defaultColumns -
	 * 1.
	 */
	public final void updateGridLimits() {
		switch (this.state) {
		case 0: 
		case 2: {
			int i;
			if ((i = this.photoCount / LayoutConstants.defaultColumns) <= LayoutConstants.defaultColumns) {
				setCursorMax(i);
			} else {
				setCursorMax(LayoutConstants.defaultRows - 1);
			}
			break;
		}
		default: 
		}
		if (this.photoCount > LayoutConstants.defaultColumns - 1) {
			setRowLimit(LayoutConstants.defaultColumns - 1);
		} else if (this.photoCount == LayoutConstants.defaultColumns - 1) {
			setRowLimit(LayoutConstants.defaultColumns - 2);
		} else {
			setRowLimit(0);
		}
	}
	
	/**
	 * The menu holds only the actions that apply: mark all while some photo is unmarked, and
	 * unmark all while any is marked. The flags record which were added, so the key handlers can
	 * map positions to options.
	 */
	private void buildViewMenu(int mode) {
		this.cachedItems.removeAllElements();
		if (mode == 2) {
			this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_VIEWLARGE"));
		} else {
			this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_VIEWSMALL"));
		}
		if (this.markedCount < photoEntries.size()) {
			this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_MARKALL"));
			this.canMarkAll = true;
		} else {
			this.canMarkAll = false;
		}
		if (this.markedCount > 0) {
			this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_UNMARKALL"));
			this.canUnmarkAll = true;
		} else {
			this.canUnmarkAll = false;
		}
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
		this.subMin = 0;
		this.subMax = (this.cachedItems.size() - 1);
	}
	
	private void buildPrintMenu() {
		this.cachedItems.removeAllElements();
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_PRINTCONFIRM_CHANGEPRINTER"));
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_PRINTCONFIRM_PAGELAYOUT"));
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
		this.subMin = 0;
		this.subMax = (this.cachedItems.size() - 1);
	}
	
	private void buildFindMenu() {
		this.cachedItems.removeAllElements();
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_FIND"));
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"));
		this.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
		this.subMin = 0;
		this.subMax = (this.cachedItems.size() - 1);
	}
	
	/**
	 * The target height is requestedWidth * height / width. If that is taller than the requested
	 * width, the height is set to a fixed LayoutConstants value and the width is recomputed to
	 * keep the aspect ratio. For example, 640x480 at 160 gives 160x120. When the size is
	 * unchanged, a copy is returned. The result is always an immutable copy.
	 */
	public final Image scaleImage(Image source, int requestedWidth, boolean placeholder, String label) {
		Image localImage = null;
		Graphics localGraphics = null;
		int i = source.getWidth();
		int j = source.getHeight();
		int k = requestedWidth;
		int m;
		if ((m = k * j / i) > k) {
			if (k == LayoutConstants.buttonWidth) {
				m = LayoutConstants.buttonHeight;
			} else {
				m = LayoutConstants.listHeight;
			}
			k = m * i / j;
		}
		if ((m == j) && (k == i)) {
			return Image.createImage(source);
		}
		if (!placeholder) {
			localImage = Image.createImage(k, m);
			localGraphics = localImage.getGraphics();
			// Nearest-neighbour scaling, one pixel per clip
			for (int n = 0; n < m; n++) {
				for (int i1 = 0; i1 < k; i1++) {
					localGraphics.setClip(i1, n, 1, 1);
					// Each target pixel (i1, n) is clipped alone, and the source is shifted so
					// that source pixel (i1 * width / k, n * height / m) lands on it. This costs k
					// * m drawImage calls.
					localGraphics.drawImage(source, i1 - i1 * i / k, n - n * j / m, 20);
				}
			}
		} else {
			try {
				localImage = Image.createImage(k, m);
				localGraphics = localImage.getGraphics();
				localGraphics.setClip(0, 0, localImage.getWidth(), localImage.getHeight());
				// The placeholder uses the big image in the single view (state 0) and the small
				// one otherwise. A load failure leaves the placeholder blank apart from its label.
				localGraphics.drawImage(Image.createImage(this.state == 0 ? "/image/noThumbnail_Big.png" : "/image/noThumbnail_Small.png"), 0, 0, 20);
			} catch (Exception localException) {
			}
		}
		if (placeholder) {
			localGraphics.setClip(0, 0, localImage.getWidth(), localImage.getHeight());
			localGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// The label is centred horizontally, starting at mid-height; anchor 17 is HCENTER |
			// TOP.
			localGraphics.drawString(label, localImage.getWidth() / 2, localImage.getHeight() / 2, 17);
		}
		return Image.createImage(localImage);
	}
	
	/**
	 * Draws the background, then the screen for the current state. Most cases also draw the title
	 * panel with the soft-key labels that suit that screen.
	 */
	private void paintScreen(Graphics graphics) throws IOException {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		int left = gridLeft;
		int top = gridTop;
		int currentOffset = pageOffset;
		switch (state) {
		case 0:
			paintPreview(graphics);
			visibleLabels = rebuildLabels();
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 0);
			focusIndex = 0;
			return;
		case 1:
			try {
				drawThumbGridOf(graphics, currentOffset, thumbnails.size(), left, top);
				drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
				drawMenu(graphics, cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			} catch (Exception localException) {
			}
			return;
		case 2:
			try {
				if (photoCount > 0) {
					drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 0);
				}
				drawThumbGridOf(graphics, currentOffset, thumbnails.size(), left, top);
				pendingRedraw = false;
			} catch (Exception localException) {
			}
			focusIndex = 2;
			return;
		case 3:
			if (selectedName.length() > 0) {
				drawSummary(graphics);
				if (markedCount == 1) {
					drawTitledPanel(graphics, new StringBuffer().append(labelPrint).append(" ").append(labelPhoto).toString(), labelSelect, labelOptions, 1);
					return;
				}
				drawTitledPanel(graphics, new StringBuffer().append(labelPrint).append(" ").append(labelPhotos).toString(), labelSelect, labelOptions, 1);
				return;
			}
			// With no printer chosen yet, confirmation gives way to the printer screen.
			setScreen(5);
			drawDeviceScreen(graphics);
			return;
		case 4:
			drawSummary(graphics);
			drawMenu(graphics, cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			if (markedCount == 1) {
				drawTitledPanel(graphics, new StringBuffer().append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT")).append(" ").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_PHOTO")).toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
				return;
			}
			drawTitledPanel(graphics, new StringBuffer().append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT")).append(" ").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_PHOTOS")).toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			return;
		case 5:
			drawDeviceScreen(graphics);
			return;
		case 6:
			drawDeleteScreen(graphics);
			drawHighlightBar(graphics, itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(graphics, visibleLabels, 17, 0, 36, 19);
			return;
		case 7:
			pageRows = 8;
			try {
				// If the paper list cannot be read, an error line is shown in its place.
				refreshPapers(graphics);
			} catch (Exception e) {
				visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_ERROR_GETTIN_PAPER_SIZE"));
			}
			setCursorMax(visibleLabels.size() - 1);
			drawHighlightBar(graphics, itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsInColumn(graphics, visibleLabels, 17, 0, 36, 19, leftColumn);
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_PAPERSIZE_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), "", 1);
			return;
		case 8:
			try {
				refreshLayoutGrid(graphics);
				drawIconGrid(graphics, rowCursor, itemCursor, thumbnailLabels);
			} catch (RuntimeException e) {
				visibleLabels.addElement(new StringBuffer(PrintUtils.getString("JAVA_APP_HPPC_ERROR_GETTIN_LAYOUT")).append(e.toString()).toString());
			}
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_LAYOUT_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), "", 1);
			return;
		case 9:
			drawSummary(graphics);
			if (pendingScreen == 29) {
				drawTitledPanel(graphics, labelPrinting, "OK", "", 1);
				return;
			}
			drawTitledPanel(graphics, labelPrinting, "", labelCancel, 1);
			return;
		case 10:
			drawHelpScreen(graphics, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_IMGSELECTION");
			return;
		case 11:
			drawHelpScreen(graphics, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_BTSELECT");
			return;
		case 12:
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			drawHeaderHighlight(graphics, itemCursor, 36, 11, LayoutConstants.footerY, 15);
			drawDeviceList(graphics, visibleLabels, 36);
			drawScrollBar(graphics, devices, topIndex, pageRows);
			drawMenu(graphics, cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			return;
		case 13:
			drawHighlightBar(graphics, itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(graphics, visibleLabels, 17, 0, 36, 19);
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL"), 1);
			return;
		case 14:
			try {
				drawThumbGridOf(graphics, currentOffset, thumbnails.size(), left, top);
				drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			} catch (Exception localException1) {
			}
			return;
		case 16: 
		case 17: 
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_ALERT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		// The screen behind the memory dialog is redrawn from the state stored in focusIndex: the
		// grid when it came from state 2, otherwise the single view.
		case 18: {
			int size = thumbnails.size();
			if (focusIndex == 2) {
				drawThumbGridOf(graphics, currentOffset, size, left, top);
			} else {
				paintPreview(graphics);
			}
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		}
		case 19: {
			int size = thumbnails.size();
			// markAll stores the menu state (1 or 22), so 1 means the grid was behind the dialog.
			if (focusIndex == 1) {
				drawThumbGridOf(graphics, currentOffset, size, left, top);
			} else {
				paintPreview(graphics);
			}
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		}
		case 20:
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		case 22:
			paintPreview(graphics);
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
			drawMenu(graphics, cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
			return;
		case 24:
			paintPreview(graphics);
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_IMAGE_VIEW_TITLE2"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		case 25:
			drawHelpScreen(graphics, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_PRN_CONFIRM");
			return;
		case 26:
			drawDeviceListOnly(graphics);
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		case 27:
			pageRows = 8;
			drawHighlightBar(graphics, itemCursor, 11, 36, LayoutConstants.footerY, 19);
			drawItemsAt(graphics, visibleLabels, 17, 0, 36, 19);
			drawScrollBar(graphics, devices, topIndex, pageRows);
			drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
			return;
		default: 
		}
	}
	
	/**
	 * Draws the single-photo view. The preview is loaded and scaled only when previewImage is
	 * null; otherwise the cached entry is reused. The panel colour shows whether the photo is
	 * marked. Any exception is ignored, so a failed load leaves the frame without a preview.
	 */
	private void paintPreview(Graphics graphics) {
		graphics.drawImage(icon, LayoutConstants.screenWidth / 2, LayoutConstants.screenHeight / 2, 3);
		try {
			int i = linearIndex(rowCursor, itemCursor);
			// A zero cursor is recomputed from the grid position as pageOffset + itemCursor *
			// defaultColumns + rowCursor. For example, pageOffset 12 with row 1 and column 2 in 3
			// columns gives 17.
			if (cursor == 0) {
				cursor = (pageOffset + 1 + itemCursor * LayoutConstants.defaultColumns + rowCursor);
				cursor -= 1;
			}
			if (i + pageOffset > fullImages.size() - 1) {
				wrapToFirstPage();
			}
			ImageEntry entry;
			if (previewImage == null) {
				entry = (ImageEntry) photoEntries.elementAt(cursor);
				Image image = loadEntryImage((ImageEntry) photoEntries.elementAt(cursor));
				lastImage = image;
				currentEntry = entry;
				if (entry.hasImage) {
					previewImage = scaleImage(image, LayoutConstants.listWidth, false, null);
				} else {
					// Without a real image, the placeholder shows the file name with its directory
					// and last four characters removed.
					previewImage = scaleImage(image, LayoutConstants.listWidth, true, entry.path.substring(entry.path.lastIndexOf('/') + 1, entry.path.length() - 4));
				}
			} else {
				entry = currentEntry;
			}
			if (entry.selected) {
				DeviceBrowser.setColorScheme(graphics, 8);
			} else {
				DeviceBrowser.setColorScheme(graphics, 6);
			}
			graphics.fillRect(5, 30, LayoutConstants.screenWidth - 10, LayoutConstants.screenHeight - 58);
			if (previewImage.getHeight() > previewImage.getWidth()) {
				previewX = 40;
			} else {
				previewX = 8;
			}
			graphics.drawImage(previewImage, previewX, LayoutConstants.iconSize, 20);
			graphics.drawImage(Image.createImage("/image/arrow-left.png"), 7, arrowY, 20);
			graphics.drawImage(Image.createImage("/image/arrow-right.png"), LayoutConstants.boxWidth, arrowY, 20);
			if (entry.selected) {
				graphics.drawImage(Image.createImage("/image/circle-check.png"), LayoutConstants.iconSpacing, LayoutConstants.wideButtonWidth, 20);
			}
		} catch (Exception localException) {
		}
	}
	
	/**
	 * The scroll thumb total is rounded up to a whole page. For example, 14 photos with viewWidth
	 * 12 give 24, while 12 photos stay 12. Thumbnails are drawn row by row from index. A null
	 * thumbnail starts a render if none is running and does not advance index. With no photos, the
	 * screen switches to the "no photos" dialog (20).
	 */
	private void drawThumbGridOf(Graphics graphics, int index, int totalCount, int leftX, int topY) {
		if (photoCount > 0) {
			int k = 0;
			if (photoCount % this.viewWidth != 0) {
				k = this.viewWidth;
			}
			drawScrollThumb(graphics, photoCount + k - photoCount % this.viewWidth, pageOffset, LayoutConstants.maxPages);
			if (thumbsLoaded) {
				for (int m = 0; (m < LayoutConstants.defaultRows) && (index < totalCount); m++) {
					for (int n = 0; (n < LayoutConstants.defaultColumns) && (index < totalCount); n++) {
						currentThumb = ((Image) thumbnails.elementAt(index));
						detailsShown = true;
						if (currentThumb == null) {
							detailsShown = true;
							ensureRender();
						} else {
							if (this.currentThumb.getHeight() > this.currentThumb.getWidth()) {
								thumbXShift = 14;
							} else {
								thumbXShift = 0;
							}
							graphics.drawImage(currentThumb, leftX + gapX * n + cellWidth * n + thumbXShift, topY + gapY * m + cellHeight * m, 20);
							drawMarkFrame(graphics, index);
							if ((rowCursor == n) && thumbsLoaded) {
								drawSelectionFrame(graphics, rowCursor, itemCursor, 1);
							}
							index++;
						}
					}
				}
				updateBusy();
			}
			visibleLabels = rebuildLabels();
			if (thumbsLoaded) {
				drawSelectionFrame(graphics, rowCursor, itemCursor, 1);
			}
		} else {
			state = 20;
			pendingScreen = 20;
			repaint();
		}
	}
	
	/**
	 * Builds the confirmation lines: the photo count, the "will print" text, the printer, paper
	 * and layout names, and the page total. A missing paper or layout name is filled by selecting
	 * the first one before it is shown.
	 */
	private void drawSummary(Graphics graphics) {
		this.visibleLabels.removeAllElements();
		this.filterText = "";
		int i;
		if ((i = this.markedCount) == 1) {
			this.visibleLabels.addElement(new StringBuffer().append(i).append(" ").append(this.labelPhoto).toString());
		} else {
			this.visibleLabels.addElement(new StringBuffer().append(i).append(" ").append(this.labelPhotos).toString());
		}
		this.visibleLabels.addElement(this.labelWillPrint);
		this.visibleLabels.addElement(this.selectedName.toString());
		if (this.selectedPaperName.toString().length() == 0) {
			selectFirstPaper();
		}
		this.visibleLabels.addElement(this.selectedPaperName.toString());
		if (this.selectedLayoutName.toString().length() == 0) {
			selectFirstLayout();
		}
		this.visibleLabels.addElement(this.selectedLayoutName.toString());
		int j;
		// Pages = ceil(markedCount / imagesPerPage). For example, 5 photos at 4 per page give 2
		// pages.
		if ((j = (int) Math.ceil((double) this.markedCount / this.selectedDevice.imagesPerPage)) == 1) {
			this.visibleLabels.addElement(new StringBuffer().append(j).append(" ").append(this.labelPageTotal).toString());
		} else {
			this.visibleLabels.addElement(new StringBuffer().append(j).append(" ").append(this.labelPagesTotal).toString());
		}
		drawSummaryLines(graphics, this.visibleLabels, 87);
		drawIcon(graphics);
		setCursorMax(this.visibleLabels.size() - 1);
	}
	
	/**
	 * progressActive and state 9 are set before the model starts, so the progress overlay and
	 * cancel handling are active from the first frame. This canvas is passed as both the callback
	 * and the error listener.
	 */
	private void startPrint() {
		if (this.markedCount > 0) {
			this.progressActive = true;
			this.state = 9;
			((BppPrintTest) this.midlet).model.setSettings(this.selectedDevice);
			System.gc();
			((BppPrintTest) this.midlet).model.startPrinting(this, this);
		} else {
			this.state = 14;
			this.pendingScreen = 14;
		}
	}
	
	public final void showScreen(JobSettings device, boolean isRecent) {
		addFoundDevice(device, isRecent);
		repaint();
	}
	
	public final void showMessage(String message) {
		this.detailsShown = false;
		startSearch(message);
		repaint();
	}
	
	public final void setProgress2(int paramInt) {
		setProgress(paramInt);
	}
	
	/**
	 * Called by the model when printing ends. A null error means success: the screen either
	 * restarts through releaseAndExit or shows the main screen once. An empty error only resets
	 * progress. Any other text is shown in dialog 16, with one known key first translated through
	 * PrintUtils. After a cancel (exiting), the model is stopped and the screen released.
	 */
	public final void finish(String error) {
		System.gc();
		if (!this.exiting) {
			PrintUtils.reloadLocale();
			if (error != null) {
				this.hadError = true;
				if (!error.equals("")) {
					this.searchText.setLength(0);
					if (error.equals("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME")) {
						error = PrintUtils.getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
					}
					this.searchText.append(error);
					this.pendingScreen = 16;
					this.state = 16;
				}
				this.progressActive = false;
				this.progressPercent = 0;
				repaint();
			} else if (!this.exiting) {
				if (((BppPrintTest) this.midlet).restartScreen) {
					// Starting the print already released the image vectors.
					if (this.fullImages != null) {
						this.fullImages.removeAllElements();
						this.thumbnails.removeAllElements();
						this.thumbnailLabels.removeAllElements();
					}
					this.thumbnails = null;
					this.fullImages = null;
					this.thumbnailLabels = null;
					this.currentThumb = null;
					this.previewImage = null;
					System.gc();
					System.gc();
					System.gc();
					releaseAndExit();
				} else if (!this.repaintPending) {
					((BppPrintTest) this.midlet).showMainScreen(this);
					this.dialogShown = true;
				}
			}
			this.progressActive = false;
			return;
		}
		try {
			((BppPrintTest) this.midlet).model.stop();
		} catch (Exception localException) {
		}
		releaseAndExit();
	}
	
	/**
	 * Opens the PIN dialog and saves the current input text in lastQuery, so that paint can
	 * restore it once the PIN is confirmed.
	 */
	public final void notifySession(BppPrintManager manager) {
		this.textListener = manager;
		this.pendingScreen = 29;
		repaint();
		this.lastQuery = this.inputBuffer.toString();
	}

	/**
	 * Returns true only when the saved printer (matched on owner and path), paper (matched on
	 * name) and layout (matched on id) are all found; each match is applied to the model as it is
	 * found. The saved layout is parsed as an int, so a non-numeric value throws
	 * NumberFormatException to the caller. The 500 ms sleeps pause between model calls.
	 */
	private boolean autoPrint() {
		String printer = PrintUtils.readRecordStore("AUTOMATIC_PRINTER_ADDRESS");
		String name = PrintUtils.readRecordStore("AUTOMATIC_PRINTER_NAME");
		if ((printer == null) || (name == null)) {
			return false;
		}
		String paper;
		if ((paper = PrintUtils.readRecordStore("AUTOMATIC_PAPER")) == null) {
			return false;
		}
		String service;
		if ((service = PrintUtils.readRecordStore("AUTOMATIC_LAYOUT")) == null) {
			return false;
		}
		((BppPrintTest) this.midlet).model.setListener(this);
		try {
			Thread.sleep(500L);
		} catch (Exception localException) {
		}
		for (int i = 0; i < this.devices.size(); i++) {
			if ((((JobSettings) this.devices.elementAt(i)).owner.equals(printer)) && (((JobSettings) this.devices.elementAt(i)).path.equals(name))) {
				this.selectedDevice = ((JobSettings) this.devices.elementAt(i));
				this.selectedName.setLength(0);
				this.selectedName.append(this.selectedDevice.path);
				((BppPrintTest) this.midlet).model.setSettings(this.selectedDevice);
				try {
					Thread.sleep(500L);
				} catch (Exception localException1) {
				}
				Vector papers = getPaperList();
				for (int j = 0; j < papers.size(); j++) {
					if (((PaperInfo) papers.elementAt(j)).name.equals(paper)) {
						this.selectedPaperName.setLength(0);
						this.selectedPaperName.append(((PaperInfo) papers.elementAt(j)).name);
						this.selectedId = ((PaperInfo) papers.elementAt(j)).id;
						((BppPrintTest) this.midlet).model.setPaper(this.selectedId);
						Vector layouts = getLayoutList();
						for (int k = 0; k < layouts.size(); k++) {
							if (((ImageLayout) layouts.elementAt(k)).id == Integer.parseInt(service)) {
								this.imageIndex = ((ImageLayout) layouts.elementAt(k)).id;
								this.selectedLayoutName.setLength(0);
								this.selectedLayoutName.append(((ImageLayout) layouts.elementAt(k)).name);
								((BppPrintTest) this.midlet).model.setLayout(this.imageIndex);
								return true;
							}
						}
						return false;
					}
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Counterpart of autoPrint: it stores the current printer, paper and layout under the same
	 * four keys. selectedDevice must be set.
	 */
	private void saveAutoSettings() {
		String printer = this.selectedDevice.owner;
		String name = this.selectedDevice.path;
		String paper = this.selectedPaperName.toString();
		String service = Integer.toString(this.imageIndex);
		PrintUtils.writeRecordStore("AUTOMATIC_PRINTER_ADDRESS", printer);
		PrintUtils.writeRecordStore("AUTOMATIC_PRINTER_NAME", name);
		PrintUtils.writeRecordStore("AUTOMATIC_PAPER", paper);
		PrintUtils.writeRecordStore("AUTOMATIC_LAYOUT", service);
	}
	
	/**
	 * Falls back to the bundled big placeholder and marks the entry as having no image. Returns
	 * null if even the placeholder cannot be created.
	 */
	public static Image loadEntryImage(ImageEntry entry) {
		Image localImage = PrintUtils.loadImage(entry);
		System.gc();
		if (localImage == null) {
			try {
				localImage = Image.createImage("/image/noThumbnail_Big.png");
				entry.hasImage = false;
			} catch (Exception localException) {
				localImage = null;
			} catch (OutOfMemoryError localOutOfMemoryError) {
				localImage = null;
			}
		}
		return localImage;
	}
	
	/**
	 * Records the state being left in focusIndex before switching. The menu states 1, 4, 12 and 22
	 * set pendingRedraw, and 3, 5 and 6 clear it; these seven also reset subCursor. Entering the
	 * grid from confirmation resets it to the first page, and entering the layout screen resets
	 * its cursor and page. Any other screen only changes state.
	 */
	private void setScreen(int screen) {
		focusIndex = state;
		state = screen;
		boolean menuOpen;
		switch (screen) {
		case 0:
			pendingRedraw = false;
			return;
		case 1:
			menuOpen = true;
			break;
		case 2:
			if (this.focusIndex == 3) {
				setCursor(0);
				this.rowCursor = 0;
				setPageRow(0, this.photoCount);
			}
			this.pendingRedraw = false;
			return;
		case 3:
			menuOpen = false;
			break;
		case 4:
			menuOpen = true;
			break;
		case 5:
			menuOpen = false;
			break;
		case 6:
			menuOpen = false;
			break;
		case 8:
			setCursor(0);
			this.rowCursor = 0;
			setPageRow(0, LayoutConstants.cellCount);
			return;
		case 12:
			menuOpen = true;
			break;
		case 22:
			menuOpen = true;
			break;
		default:
			return;
		}
		this.pendingRedraw = menuOpen;
		this.subCursor = 0;
	}
	
	/**
	 * The marked count always comes from the model, so it counts what the model holds.
	 */
	private int countMarked() {
		return ((BppPrintTest) this.midlet).model.getCount();
	}
	
	/**
	 * When a storage root changes while the grid is showing, the photo loader and the thumbnail
	 * loader are restarted. During printing the change is reported as a print error instead.
	 */
	public final void rootChanged(int change, String rootName) {
		if (change == FileSystemListener.ROOT_ADDED) {
			if ((this.state == 2) && (!this.progressActive)) {
				this.loaderThread = new PhotoPaintThread(this);
				this.loaderThread.setPriority(Thread.MAX_PRIORITY);
				this.loaderThread.start();
				startRender();
			}
		} else if ((this.state == 2) && (!this.progressActive)) {
			this.loaderThread = new PhotoPaintThread(this);
			this.loaderThread.setPriority(Thread.MAX_PRIORITY);
			this.loaderThread.start();
			startRender();
		} else if (this.progressActive) {
			// The print error itself is drawn by paint through printError.
			this.pendingScreen = 28;
			this.printError = true;
			repaint();
		}
	}
	
	/**
	 * Keeps scrollOffset below the row count: ceil(layoutCount / cellRows) for layouts, or
	 * ceil(photoCount / 2) otherwise. An overflow wraps to 0 when paging forward and sticks at the
	 * last row when paging back. For example, 7 layouts with cellRows 2 give 4 rows, so forward
	 * from row 4 goes to 0.
	 */
	private void clampPage() {
		if (pagingForward) {
			if (this.state == 8) {
				if ((itemCursor == LayoutConstants.cellRows) && ((scrollOffset - 1) % LayoutConstants.cellCols == 0)) {
					scrollOffset += LayoutConstants.cellRows;
				}
			} else if ((itemCursor == 2) && ((scrollOffset - 1) % 3 == 0)) {
				scrollOffset += 2;
			} else if ((itemCursor == 2) && ((scrollOffset - 1) % 3 == 0)) {
				scrollOffset += 1;
			}
		}
		int i;
		if (this.state == 8) {
			if (this.layoutCount % LayoutConstants.cellRows == 0) {
				i = this.layoutCount / LayoutConstants.cellRows;
			} else {
				i = this.layoutCount / LayoutConstants.cellRows + 1;
			}
		} else if (photoCount % 2 == 0) {
			i = photoCount / 2;
		} else {
			i = photoCount / 2 + 1;
		}
		if (scrollOffset >= i) {
			scrollOffset = (pagingForward ? 0 : i - 1);
		}
	}
	
	/**
	 * Photo version of clampPage with ceil(photoCount / defaultColumns) rows. For example, 14
	 * photos in 3 columns give 5 rows, so row 5 becomes 0 going forward and 4 going back.
	 */
	private void clampRow() {
		if ((pagingForward) && (itemCursor == LayoutConstants.defaultColumns) && ((scrollOffset - 1) % LayoutConstants.defaultRows == 0)) {
			scrollOffset += this.viewWidth / 2 + 1;
		}
		int j;
		if (photoCount % LayoutConstants.defaultColumns == 0) {
			j = photoCount / LayoutConstants.defaultColumns;
		} else {
			j = photoCount / LayoutConstants.defaultColumns + 1;
		}
		if (scrollOffset >= j) {
			scrollOffset = (pagingForward ? 0 : j - 1);
		}
	}
	
	/**
	 * Like clampRow without the forward adjustment. When paging back, an overflow is set to the
	 * row count itself, not the last row. It then recomputes the visible range.
	 */
	public final void clampIndex() {
		int j;
		if (photoCount % LayoutConstants.defaultColumns == 0) {
			j = photoCount / LayoutConstants.defaultColumns;
		} else {
			j = photoCount / LayoutConstants.defaultColumns + 1;
		}
		if (scrollOffset >= j) {
			scrollOffset = (pagingForward ? 0 : j);
		}
		computeVisibleRange();
	}
	
	/**
	 * Forward: start = scrollOffset * defaultColumns. Backward: scrollOffset first moves back to
	 * the start of its block of defaultRows rows. For example, with 4 rows, 6 becomes 4 and 7
	 * becomes 4; with 3 columns the start is then 12. The end is start + viewWidth, capped at
	 * photoCount.
	 */
	private void computeVisibleRange() {
		int i = photoCount;
		if (pagingForward) {
			visibleStart = (scrollOffset * LayoutConstants.defaultColumns);
		} else {
			int j = 0;
			switch ((scrollOffset + 1) % LayoutConstants.defaultRows) {
			case 0: 
				j = LayoutConstants.defaultRows - 1;
				break;
			case 1: 
				j = 0;
				break;
			case 2: 
				j = 1;
				break;
			case 3: 
				j = 2;
				break;
			case 4: 
				j = 3;
				break;
			default: 
			}
			visibleStart = ((scrollOffset - j) * LayoutConstants.defaultColumns);
			scrollOffset -= j;
		}
		visibleEnd = (visibleStart + this.viewWidth);
		if (visibleEnd > i) {
			visibleEnd = i;
		}
		if (!initialized) {
			initialized = true;
		}
		if (jumpPending) {
			jumpPending = false;
			// After a single-photo jump, scrollOffset becomes the row of the focused photo.
			scrollOffset = (pageOffset / LayoutConstants.defaultColumns + itemCursor);
		}
	}
	
	/**
	 * Always starts a fresh thumbnail loader and interrupts one that is still running, so the
	 * loader works on the current page.
	 */
	private void startRender() {
		if (thumbnailLoader == null) {
			thumbnailLoader = new ThumbnailLoader(this);
		} else if (thumbnailLoader.isAlive()) {
			thumbnailLoader.interrupt();
		}
		detailsShown = true;
		thumbnailLoader = new ThumbnailLoader(this);
		thumbnailLoader.setPriority(Thread.MAX_PRIORITY);
		thumbnailLoader.start();
	}
	
	/**
	 * Starts a loader only when none is running, so repeated calls during one paint do not restart
	 * the work.
	 */
	private void ensureRender() {
		if (thumbnailLoader == null) {
			thumbnailLoader = new ThumbnailLoader(this);
		}
		if (!thumbnailLoader.isAlive()) {
			detailsShown = true;
			thumbnailLoader = new ThumbnailLoader(this);
			thumbnailLoader.setPriority(Thread.MAX_PRIORITY);
			thumbnailLoader.start();
		}
	}
	
	/**
	 * Rounds scrollOffset down to a multiple of defaultRows. For example, 6 becomes 4 with 4 rows.
	 */
	private void alignScroll() {
		scrollOffset -= scrollOffset % LayoutConstants.defaultRows;
	}
	
	/**
	 * The busy icon stays on while either loader thread is alive and goes off when both have
	 * finished. loaderThread must not be null when this runs.
	 */
	private void updateBusy() {
		boolean thumbnailsLoading = false;
		boolean photosLoading = false;
		if (thumbnailLoader != null) {
			if (thumbnailLoader.isAlive()) {
				thumbnailsLoading = true;
			} else {
				detailsShown = false;
			}
		}
		if (!loaderThread.isAlive()) {
			detailsShown = false;
		} else {
			photosLoading = true;
		}
		if ((thumbnailsLoading) || (photosLoading)) {
			detailsShown = true;
		}
	}
}
