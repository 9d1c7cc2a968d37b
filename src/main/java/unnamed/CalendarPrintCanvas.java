/*
 * Runs a full-screen MIDP canvas that lists the events of a selected day, lets the user pick
 * another date, choose a device, paper and layout, and start a print job. All key handling happens
 * inside paint: the key stored in the inherited lastKeyCode goes to a handler chosen by the
 * inherited state number. That handler changes the state, the selected date or a cursor, and the
 * same paint call then draws the screen for the new state plus any overlay named by pendingScreen.
 * Each day change starts a new RenderThread and shows the busy icon. The canvas passes itself to
 * the MIDlet's model, and showScreen, showMessage, onProgress and finish are the entry points the
 * model calls back into.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The state numbers used throughout mean the following by what they draw: 0 day view, 1 day view
 * with options menu, 2 date picker, 3 print confirm, 4 confirm with options menu, 5 device screen,
 * 6 delete list, 7 paper list, 8 layout list, 9 printing, 10, 11 and 25 help texts, 12 device
 * options menu, 13 delete confirm, and 14, 16, 17, 26 and 27 alert-style overlays.
 */
public final class CalendarPrintCanvas extends DeviceBrowser implements MenuListener, PrintCallback, ErrorListener {
    /**
     * Set at the start of every paint, so it holds the Graphics of the most recent repaint.
     */
    public Graphics currentGraphics;
    public Image backgroundImage;

    /**
     * Pixel origin of the date-picker grid. fillCell, the highlight bands, the arrows and
     * drawMonthGrid all measure from here.
     */
    public int gridLeft = 15;
    public int gridTop = 40;
    /**
     * cellWidth and cellHeight are the size of one picker cell. Row 0 of the grid holds the year,
     * row 1 the month, and week rows start at row 2.
     */
    public int cellWidth = LayoutConstants.cellHeight;
    public int cellHeight = LayoutConstants.cellInset;
    public int rowSpacing = LayoutConstants.cellBorderPad;
    public int footerHeight = LayoutConstants.cellOffsetY;
    /**
     * labelWidth plus textPadding is the x at which drawList and drawPlainList start every text
     * line.
     */
    public int labelWidth = 11;
    public int listTop = 35;
    public int textPadding = 4;
    public int itemHeight = LayoutConstants.cellPitchY;
    public int titleHeight = 18;
    /**
     * buildEntryList shows at most visibleRows - 2 events per page, so 6 with the default of 8.
     */
    public int visibleRows = 8;

    /**
     * Shared Calendar that drawMonthGrid overwrites with the displayed month on every picker
     * paint, so its fields do not keep the current time after that.
     */
    private Calendar calendar;
    /**
     * The selected date uses Calendar numbering for the month (0 to 11) and 1-based days. The date
     * helpers keep the day within the month's length.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Today's date, taken once at construction. It drives the "today" title suffix and the red day
     * number in the grid, and the menu's jump-to-today restores it.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    // The date the picker opened on; its Cancel and BACK return to it.
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    /**
     * Reused buffers for the year and month headings in the picker. They are cleared and refilled
     * on each drawMonthGrid.
     */
    private StringBuffer yearText = new StringBuffer();
    private StringBuffer monthText = new StringBuffer();

    /**
     * Indexed by the 0-based month, so monthNames[selectedMonth] is the displayed month name.
     */
    public final String[] monthNames = new String[]{PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_JAN"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_FEB"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_MARCH"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_APRIL"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_MAY"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_JUNE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_JULY"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_AUG"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_SEPT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_OCT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_NOV"), PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_MON_DEC")};

    /**
     * Which picker row is active: 0 highlights the year row, 1 the month row, and 2 the selected
     * day cell. The week-shift methods set it, and drawScreen state 2 and drawMonthGrid read it.
     */
    private int selectionMode = 2;
    /**
     * Length of the selected month. It is refreshed when the day view or the picker is drawn, and
     * nextDay and shiftWeekForward rely on that cached value instead of recomputing it.
     */
    private int daysInSelectedMonth = 28;
    /**
     * Replaced by a new started thread on each day change; the earlier thread object is simply
     * dropped.
     */
    public RenderThread loaderThread = null;
    /**
     * Vector of CalendarEvent read by buildEntryList and the scroll code. This class only creates
     * it empty.
     */
    public Vector events;

    /**
     * These labels are read from PrintUtils once, at construction.
     */
    public String printingLabel = PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTING");
    public String menuLabel = PrintUtils.getString("JAVA_APP_HPPC_QTN_APP_MENU_STRING");
    public String cancelLabel = PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL");
    /**
     * Set when the user cancels while printing (state 9). While it is true, paint draws only the
     * cancel panel, and finish stops the model instead of showing a result.
     */
    public boolean cancelRequested = false;
    public boolean firstRun = true;

    /**
     * Seeds the inherited cursor bounds, reads today's date as the first selection, then loads
     * images and starts the two worker threads.
     */
    public CalendarPrintCanvas(MIDlet midlet) {
        super.midlet = midlet;
        this.setFullScreenMode(true);
        // The same bounds that resetCursorRange restores: rows up to 6 and cursor up to 7,
        // matching a picker with two heading rows and up to six week rows.
        super.minRow = 0;
        super.rowLimit = 6;
        super.cursorMin = 0;
        super.cursorMax = 7;
        super.tapCount = 10;
        super.itemCursor = 15;
        super.subCursor = 0;
        super.subMin = 0;
        super.pendingRedraw = false;
        super.state = 0;
        this.calendar = Calendar.getInstance();
        this.selectedDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.selectedMonth = this.calendar.get(Calendar.MONTH);
        this.selectedYear = this.calendar.get(Calendar.YEAR);
        this.todayDay = this.selectedDay;
        this.todayMonth = this.selectedMonth;
        this.todayYear = this.selectedYear;
        // Computed here so nextDay has a valid month length before the first paint refreshes it.
        this.daysInSelectedMonth = this.daysInMonth(this.todayYear, this.todayMonth);
        this.yearText.setLength(0);
        this.yearText.append(String.valueOf(this.todayYear));
        this.monthText.setLength(0);
        this.monthText.append(this.monthNames[this.todayMonth]);
        super.pageRows = 8;
        // Every step below shares one catch that does nothing. If an image fails to load, the
        // steps after it are skipped silently, so the background image or the PrintTestThread may
        // never be set up.
        try {
            this.events = new Vector<>();
            // detailsShown makes paint draw this busy icon centred over the screen.
            super.icon = Image.createImage("/image/static_busy.png");
            super.detailsShown = true;
            this.loaderThread = new RenderThread(this);
            // 10 is Thread.MAX_PRIORITY.
            this.loaderThread.setPriority(10);
            this.loaderThread.start();
            this.backgroundImage = Image.createImage("/image/background3.png");
            PrintTestThread thread = new PrintTestThread(this);
            thread.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Back from the day view sets screenReady before switching to the main screen. The hide that
     * follows only clears the flag, and an unexpected hide ends the MIDlet once DebugLog.flushed
     * is set.
     */
    public final void hideNotify() {
        if (((BppPrintTest)super.midlet).screenReady) {
            ((BppPrintTest)super.midlet).screenReady = false;
        } else if (DebugLog.flushed) {
            super.midlet.notifyDestroyed();
        }
    }

    /**
     * Each repaint does four things in order: handle the pending key, handle an open options menu,
     * draw the screen for the resulting state, then draw progress and overlay dialogs on top.
     */
    public final void paint(final Graphics g) {
        this.currentGraphics = g;
        // After a cancel, every repaint shows only the top background and the cancel message until
        // finish switches screens.
        if (this.cancelRequested) {
            try {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(Image.createImage("/image/background3_top.png"), 0, 0, 20);
            }
            catch (IOException ex) {}
            this.drawProgressDialog(g, this.menuLabel, new StringBuffer(String.valueOf(this.cancelLabel)).append(" ").append(this.printingLabel).toString());
            this.drawTitledPanel(g, new StringBuffer(String.valueOf(this.cancelLabel)).append(" ").append(this.printingLabel).toString(), "", this.cancelLabel, 1);
            return;
        }
        // This dispatch runs only when no options menu is open and no print is in progress. In
        // those cases the key is left for the menu handlers or the progress switch below.
        if (!super.pendingRedraw && !super.progressActive) {
            switch (super.lastKeyCode) {
                case -11:
                // Back keys act only when keyState is 1, but they are reset either way so they are
                // not handled twice.
                case -10: {
                    if (super.keyState == 1) {
                        this.executeBackBtn();
                    }
                    this.resetKeys();
                    break;
                }
                case -7: {
                    this.executeRightBtn();
                    this.resetKeys();
                    break;
                }
                case -6: {
                    this.executeLeftBtn();
                    this.resetKeys();
                    break;
                }
                case -5:
                // 50, 52, 53, 54 and 56 are Canvas.KEY_NUM2, 4, 5, 6 and 8, so the keypad digits
                // mirror the navigation keys. The select case resets the keys inside
                // executeSelectBtn.
                case 53: {
                    this.executeSelectBtn();
                    break;
                }
                case -4:
                case 54: {
                    this.onRightKey();
                    break;
                }
                case -3:
                case 52: {
                    this.onLeftKey();
                    break;
                }
                case -2:
                case 56: {
                    this.scrollDown();
                    break;
                }
                case -1:
                case 50: {
                    this.scrollUp();
                    break;
                }
            }
        }
        // pendingRedraw doubles as the "options menu open" flag. The menu items are rebuilt before
        // its key handler runs, so subMax matches the current item list.
        if (super.pendingRedraw && !super.progressActive) {
            switch (super.state) {
                case 1: {
                    this.buildCalendarMenu();
                    this.handleCalendarKeys();
                    break;
                }
                case 4: {
                    this.buildPrintMenu();
                    this.handlePrintMenuKeys();
                    break;
                }
                case 12: {
                    this.buildDeviceMenu();
                    this.handleDeviceMenuKeys();
                    break;
                }
            }
        }
        try {
            // Drawing comes after key handling so the screen reflects the state the key just
            // produced. An IOException from an image load only prints a trace, and the dialogs
            // below still draw.
            this.drawScreen(g);
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        // During printing, the right soft key cancels the job and resets the locale strings to the
        // English defaults. The PIN dialog (pendingScreen 29) takes digits and CLR, and OK hands
        // the PIN without its caret to the waiting session.
        if (super.progressActive) {
            switch (super.lastKeyCode) {
                default: {
                    // Every key other than the right soft key goes to the PIN handling while a
                    // print is active.
                    this.handlePinKey();
                    break;
                }
                case -7: {
                    super.progressActive = false;
                    this.executeRightBtn();
                    this.resetKeys();
                    PrintUtils.reloadLocale();
                    PrintUtils.loadLocaleDefaults("english.dat");
                    break;
                }
            }
            // Drawn after the screen so the progress dialog stays on top of the state-9 confirm
            // lines.
            this.drawProgressDialog(g, this.menuLabel, this.printingLabel);
        }
        // pendingScreen names an overlay drawn over whatever drawScreen produced. The execute
        // handlers set it back to 0 when the overlay is dismissed.
        switch (super.pendingScreen) {
            case 14: {
                this.drawInfoDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT"), PrintUtils.getString("JAVA_APP_HPPC_NO_ENTRIES2"), "", "");
                break;
            }
            case 26:
            case 27: {
                this.drawAlertDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FIRSTLINE"), "", "");
                break;
            }
            case 16: {
                // State 16 shows the model's finish message over a redrawn confirm list.
                // drawPrintConfirm is called so the summary behind the alert stays current.
                this.drawPrintConfirm(g, this.selectedMonth + 1);
                this.drawAlertDialog(g, super.searchText.toString(), "", "");
                break;
            }
            case 17: {
                this.drawAlertDialog(g, super.searchText.toString(), "", "");
                break;
            }
            case 13: {
                this.drawHighlightBar(g, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
                this.drawItemsAt(g, super.visibleLabels, 17, 0, 36, 19);
                this.drawScrollBar(g, super.devices, super.topIndex, super.pageRows);
                this.drawAlertDialog(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), "", "");
                break;
            }
            case 29: {
                this.drawPinDialog(g, "", "", "");
                break;
            }
        }
        // Clears the key so a later repaint without a new key press does not act again.
        this.resetKeys();
        if (super.detailsShown) {
            // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, which centres the busy icon on the
            // screen.
            g.drawImage(super.icon, LayoutConstants.screenWidth / 2, LayoutConstants.screenHeight / 2, 3);
        }
    }

    /**
     * The right soft key toggles the options menus (0 and 1, 3 and 4, 5 and 12). It also cancels
     * the date picker, leaves the delete screens for the device screen, and in state 9 cancels the
     * print and returns to the main screen.
     */
    private void executeRightBtn() {
        switch (super.state) {
            case 0: {
                super.pendingRedraw = true;
                super.state = 1;
                super.subCursor = 0;
                break;
            }
            case 1: {
                super.pendingRedraw = false;
                super.state = 0;
                super.subCursor = 0;
                break;
            }
            case 2: {
                this.closeDatePicker();
                break;
            }
            case 3: {
                super.pendingRedraw = true;
                super.state = 4;
                super.subCursor = 0;
                break;
            }
            case 4: {
                super.pendingRedraw = false;
                super.state = 3;
                super.subCursor = 0;
                break;
            }
            case 5: {
                super.pendingRedraw = true;
                super.state = 12;
                super.subCursor = 0;
                break;
            }
            case 6: {
                this.setMode(5);
                super.pendingScreen = 0;
                break;
            }
            case 13: {
                this.setMode(6);
                super.pendingScreen = 0;
                break;
            }
            case 9: {
                // The flag is set and a repaint is queued before finishSplash and the screen
                // switch, so the cancel panel is what is shown while the job winds down.
                this.cancelRequested = true;
                this.repaint();
                this.finishSplash();
                this.showMainCanvas();
                break;
            }
            case 12: {
                super.pendingRedraw = false;
                super.pendingScreen = 0;
                this.setMode(5);
                super.subCursor = 0;
                break;
            }
        }
    }

    /**
     * The left soft key confirms the current screen. In the day view it goes to print confirm, in
     * the picker it accepts the date, on the confirm screen it prints, and in menus it applies the
     * highlighted item.
     */
    private void executeLeftBtn() {
        switch (super.state) {
            case 0: {
                // Printing needs at least one event. With none, state and overlay 14 show the "no
                // entries" alert instead.
                if (this.events.size() > 0) {
                    this.resetTop();
                    super.state = 3;
                    this.setCursor(0);
                    // If the saved printer and paper are found, the confirm screen is shown
                    // directly. Otherwise the busy icon is shown, the model is given this canvas
                    // as listener, and the device screen opens.
                    if (this.tryAutoPrint()) {
                        break;
                    }
                    super.detailsShown = true;
                    this.resetEntryStatus();
                    ((BppPrintTest)super.midlet).model.setListener(this);
                    this.setMode(5);
                    break;
                } else {
                    super.state = 14;
                    super.pendingScreen = 14;
                    break;
                }
            }
            case 2: {
                // Accepting a picked date keeps the new selection and starts a reload for it,
                // unlike closeDatePicker, which restores the date the picker opened with.
                super.state = 0;
                this.resetToDayView();
                break;
            }
            case 3: {
                this.startPrinting();
                break;
            }
            case 16: {
                super.state = 3;
                super.pendingScreen = 0;
                break;
            }
            case 14: {
                super.state = 0;
                super.pendingScreen = 0;
                break;
            }
            case 10: {
                this.resetTop();
                super.state = 0;
                break;
            }
            case 11: {
                this.resetTop();
                super.state = 5;
                break;
            }
            case 25: {
                this.resetTop();
                super.state = 3;
                break;
            }
            case 5: {
                this.connectSelectedDevice();
                break;
            }
            case 17:
            case 26: {
                this.setMode(5);
                super.pendingScreen = 0;
                break;
            }
            case 27: {
                this.setMode(6);
                super.pendingScreen = 0;
                break;
            }
            case 12: {
                this.resetKeys();
                this.applyDeviceMenuAction(super.subCursor);
                super.pendingScreen = 0;
                super.pendingRedraw = false;
                break;
            }
            case 1: {
                this.applyMenuAction(super.subCursor);
                super.pendingRedraw = false;
                break;
            }
            case 13: {
                this.setMode(6);
                super.pendingScreen = 0;
                // savedCursor is a row on the visible page, so topIndex is added to get the
                // absolute device index.
                this.removeDevice(super.topIndex + super.savedCursor);
                break;
            }
            case 4: {
                this.applyPrintMenuAction(super.subCursor);
                super.pendingRedraw = false;
                break;
            }
            case 6: {
                this.updateScanState();
                break;
            }
            case 7: {
                this.selectCurrentPaper();
                super.state = 3;
                break;
            }
            case 8: {
                // The cursor counts rows on the visible page, so adding topIndex gives the index
                // in the full layout list.
                final int layoutIndex = super.topIndex + super.itemCursor;
                this.selectLayout(layoutIndex);
                break;
            }
            case 9: {
                break;
            }
        }
    }

    /**
     * Same as the left soft key for most states. In the day view, though, the device screen opens
     * only when no device is selected or no paper name is set; otherwise the confirm screen is
     * kept without trying the saved auto-print settings.
     */
    private void executeSelectBtn() {
        switch (super.state) {
            case 0: {
                if (this.events.size() > 0) {
                    this.resetTop();
                    super.state = 3;
                    this.setCursor(0);
                    if (super.selectedDevice == null || super.selectedPaperName.length() == 0) {
                        super.detailsShown = true;
                        this.resetEntryStatus();
                        ((BppPrintTest)super.midlet).model.setListener(this);
                        this.setMode(5);
                        break;
                    }
                    break;
                } else {
                    super.state = 14;
                    super.pendingScreen = 14;
                    break;
                }
            }
            case 2: {
                this.resetToDayView();
                break;
            }
            case 3: {
                this.startPrinting();
                break;
            }
            case 14: {
                super.state = 0;
                super.pendingScreen = 0;
                break;
            }
            case 10: {
                this.resetTop();
                super.state = 0;
                break;
            }
            case 11: {
                this.resetTop();
                super.state = 5;
                break;
            }
            case 25: {
                this.resetTop();
                super.state = 3;
                break;
            }
            case 5: {
                this.connectSelectedDevice();
                break;
            }
            case 26: {
                this.setMode(5);
                super.pendingScreen = 0;
                break;
            }
            case 27: {
                this.setMode(6);
                super.pendingScreen = 0;
                break;
            }
            case 13: {
                this.setMode(6);
                super.pendingScreen = 0;
                this.removeDevice(super.topIndex + super.savedCursor);
                break;
            }
            case 6: {
                this.updateScanState();
                break;
            }
            case 7: {
                this.selectCurrentPaper();
                super.state = 3;
                break;
            }
            case 8: {
                final int layoutIndex = super.topIndex + super.itemCursor;
                this.selectLayout(layoutIndex);
                break;
            }
        }
        this.resetKeys();
    }

    /**
     * Back steps one level out. From the day view it returns to the main screen, and from menus,
     * lists and alerts it returns to the screen they were opened from.
     */
    private void executeBackBtn() {
        switch (super.state) {
            case 0: {
                this.showMainCanvas();
                ((BppPrintTest)super.midlet).screenReady = true;
                break;
            }
            case 1: {
                super.pendingRedraw = false;
                super.state = 0;
                super.subCursor = 0;
                break;
            }
            case 2: {
                this.closeDatePicker();
                break;
            }
            case 3: {
                super.state = 0;
                break;
            }
            case 4: {
                super.pendingRedraw = false;
                super.state = 3;
                super.subCursor = 0;
                break;
            }
            case 5: {
                super.detailsShown = false;
                super.state = 0;
                this.resetTop();
                break;
            }
            case 7: {
                this.setMode(5);
                this.resetTop();
                break;
            }
            case 6: {
                this.setMode(5);
                break;
            }
            case 8: {
                super.state = 7;
                this.resetTop();
                break;
            }
            case 13: {
                this.setMode(6);
                super.pendingScreen = 0;
                break;
            }
            case 14: {
                super.state = 0;
                super.pendingScreen = 0;
                break;
            }
            case 16: {
                super.state = 3;
                super.pendingScreen = 0;
                break;
            }
            case 17: {
                this.setMode(5);
                super.pendingScreen = 0;
                break;
            }
            case 10: {
                this.resetTop();
                super.state = 0;
                break;
            }
            case 11: {
                this.resetTop();
                super.state = 5;
                break;
            }
            case 25: {
                this.resetTop();
                super.state = 3;
                break;
            }
            case 9: {
                // Back while printing cancels the job, just as the right soft key does in state 9.
                this.cancelRequested = true;
                this.repaint();
                this.finishSplash();
                this.showMainCanvas();
                break;
            }
            case 12: {
                super.pendingRedraw = false;
                super.pendingScreen = 0;
                this.setMode(5);
                super.subCursor = 0;
                break;
            }
        }
    }

    /**
     * Up moves the cursor one row on lists and one week in the picker. At the first row of a page
     * the list scrolls, and at the very top the list and page size for the state go to
     * updateScroll.
     */
    private void scrollUp() {
        // Help screens scroll by pages, so the cursor is pinned to the first row before moving.
        if (super.state == 10 || super.state == 11 || super.state == 25) {
            this.setCursor(0);
        }
        if (super.state == 2) {
            this.shiftWeekBack();
        } else if (super.itemCursor > 0) {
            this.moveCursorUp();
        } else if (super.topIndex > 0) {
            this.scrollListUp();
        } else {
            switch (super.state) {
                case 0: {
                    // The day view pages by pageRows - 2 events, matching the rows buildEntryList
                    // shows. The device screen in state 5 uses half a page.
                    this.updateScroll(this.events, super.pageRows - 2);
                    break;
                }
                case 5: {
                    this.updateScroll(super.devices, super.pageRows / 2);
                    break;
                }
                case 6: {
                    this.updateScroll(super.devices, super.pageRows);
                    break;
                }
                case 7: {
                    this.updateScroll(this.getPaperList(), super.pageRows);
                    break;
                }
                case 8: {
                    this.updateScroll(this.getLayoutList(), super.pageRows);
                    break;
                }
                case 10:
                case 11:
                case 25: {
                    if (super.topIndex > 0) {
                        this.updateScroll(super.visibleLabels, super.pageRows);
                    }
                    break;
                }
            }
        }
        this.resetKeys();
    }

    /**
     * Moves the picker cursor up one row. Rows 0 and 1 select the year or month heading, and a
     * week row moves the day back seven.
     */
    private void shiftWeekBack() {
        this.moveCursorUp();
        switch (super.itemCursor) {
            case 0: {
                this.selectionMode = 0;
                break;
            }
            case 1: {
                this.selectionMode = 1;
                break;
            }
            default: {
                this.selectionMode = 2;
                if (super.itemCursor < super.cursorMax) {
                    // If the day cannot go back a whole week, focus moves to the month row
                    // instead. For example, day 5 gives 5 - 7 = -2, so the cursor goes to row 1
                    // and the day is kept.
                    if (this.selectedDay - 7 < 1) {
                        this.selectionMode = 1;
                        this.setCursor(1);
                        return;
                    }
                    this.selectedDay -= 7;
                    break;
                } else if (this.selectedDay < 15) {
                    this.selectedDay = this.daysInSelectedMonth;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Down moves the cursor or reveals further rows through ensureVisible, using the same page
     * sizes as scrollUp.
     */
    private void scrollDown() {
        switch (super.state) {
            case 5: {
                this.ensureVisible(super.devices, super.pageRows / 2);
                break;
            }
            case 11: {
                // Help screens only advance while rows remain below the page. The cursor is put on
                // the last page row first so ensureVisible scrolls.
                if (super.topIndex + super.pageRows < super.visibleLabels.size()) {
                    this.setCursor(super.pageRows - 1);
                    this.ensureVisible(super.visibleLabels, super.pageRows);
                    break;
                }
                break;
            }
            case 7: {
                this.ensureVisible(this.getPaperList(), super.pageRows);
                break;
            }
            case 8: {
                this.ensureVisible(this.getLayoutList(), super.pageRows);
                break;
            }
            case 0: {
                this.ensureVisible(this.events, super.pageRows - 2);
                break;
            }
            case 25: {
                if (super.topIndex + super.pageRows < super.visibleLabels.size()) {
                    this.setCursor(super.pageRows - 1);
                    this.ensureVisible(super.visibleLabels, super.pageRows);
                    break;
                }
                break;
            }
            case 10: {
                if (super.topIndex + super.pageRows < super.visibleLabels.size()) {
                    this.setCursor(super.pageRows - 1);
                    this.ensureVisible(super.visibleLabels, super.pageRows);
                    break;
                }
                break;
            }
            case 2: {
                this.shiftWeekForward();
                break;
            }
            case 6: {
                this.ensureVisible(super.devices, super.pageRows);
                break;
            }
        }
        this.resetKeys();
    }

    /**
     * Moves the picker cursor down one row. Rows 0 and 1 select the year or month heading, and
     * rows past the first week row move the day forward seven.
     */
    private void shiftWeekForward() {
        this.moveCursorDown();
        switch (super.itemCursor) {
            case 0: {
                this.selectionMode = 0;
                break;
            }
            case 1: {
                this.selectionMode = 1;
                break;
            }
            default: {
                this.selectionMode = 2;
                if (super.itemCursor > 2) {
                    // If a whole week would pass the month's end, focus wraps to the year row. For
                    // example, day 26 in a 30-day month gives 33 > 30, so the cursor goes to row 0
                    // and the day is kept.
                    if (this.selectedDay + 7 > this.daysInSelectedMonth) {
                        this.selectionMode = 0;
                        this.setCursor(0);
                        return;
                    }
                    this.selectedDay += 7;
                    break;
                } else if (this.selectedDay > 15) {
                    this.selectedDay = 1;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Left decreases whichever picker field the cursor row selects (row 0 year, row 1 month,
     * otherwise day). In the day view it steps to the previous day.
     */
    private void onLeftKey() {
        switch (super.state) {
            case 2: {
                switch (super.itemCursor) {
                    case 0: {
                        this.decrementYear();
                        return;
                    }
                    case 1: {
                        this.retreatMonth();
                        return;
                    }
                    default: {
                        this.previousDay();
                        return;
                    }
                }
            }
            case 0: {
                this.previousDay();
                break;
            }
        }
    }

    /**
     * Steps the selection back one day, crossing into the previous month or year when needed.
     * Events are reloaded only when the day view is active.
     */
    private void previousDay() {
        this.scrollRowUp();
        if (this.selectedDay - 1 >= 1) {
            --this.selectedDay;
        } else {
            // retreatMonth moves the month and year, and the day is then set to the new month's
            // length. For example, day 1 of month 0 becomes day 31 of month 11 of the previous
            // year.
            this.retreatMonth();
            this.selectedDay = this.daysInMonth(this.selectedYear, this.selectedMonth);
        }
        try {
            if (super.state == 0) {
                super.icon = Image.createImage("/image/static_busy.png");
                super.detailsShown = true;
                (this.loaderThread = new RenderThread(this)).setPriority(10);
                this.loaderThread.start();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Right increases the picker field selected by the cursor row, or steps to the next day in the
     * day view.
     */
    private void onRightKey() {
        switch (super.state) {
            case 2: {
                switch (super.itemCursor) {
                    case 0: {
                        this.incrementYear();
                        return;
                    }
                    case 1: {
                        this.advanceMonth();
                        return;
                    }
                    default: {
                        this.nextDay();
                        return;
                    }
                }
            }
            case 0: {
                this.nextDay();
                break;
            }
        }
    }

    private void nextDay() {
        this.scrollRowDown();
        // Uses the cached month length. For example, day 30 of a 30-day month moves to day 1 of
        // the next month, and advanceMonth handles a year change.
        if (this.selectedDay + 1 <= this.daysInSelectedMonth) {
            ++this.selectedDay;
        } else {
            this.advanceMonth();
            this.selectedDay = 1;
        }
        try {
            if (super.state == 0) {
                super.icon = Image.createImage("/image/static_busy.png");
                super.detailsShown = true;
                (this.loaderThread = new RenderThread(this)).setPriority(10);
                this.loaderThread.start();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Keys while the calendar options menu is open. Select or the left soft key runs the
     * highlighted item, and back closes the menu without acting.
     */
    private void handleCalendarKeys() {
        switch (super.lastKeyCode) {
            case -11:
            case -10: {
                super.pendingRedraw = false;
                super.state = 0;
                break;
            }
            case -6: {
                // In state 1, executeLeftBtn runs applyMenuAction with subCursor, so this matches
                // the select key.
                this.executeLeftBtn();
                break;
            }
            case -5:
            case 53: {
                this.applyMenuAction(super.subCursor);
                super.pendingRedraw = false;
                break;
            }
            case -2:
            case 56: {
                this.subCursorDown();
                break;
            }
            case -1:
            case 50: {
                this.subCursorUp();
                break;
            }
        }
        this.resetKeys();
    }

    /**
     * Keys while the print options menu is open. Back returns to the confirm screen.
     */
    private void handlePrintMenuKeys() {
        switch (super.lastKeyCode) {
            case -11:
            case -10: {
                super.state = 3;
                super.pendingRedraw = false;
                break;
            }
            case -6: {
                this.executeLeftBtn();
                super.pendingRedraw = false;
                break;
            }
            case -5:
            case 53: {
                this.applyPrintMenuAction(super.subCursor);
                super.pendingRedraw = false;
                break;
            }
            case -2:
            case 56: {
                this.subCursorDown();
                break;
            }
            case -1:
            case 50: {
                this.subCursorUp();
                break;
            }
        }
        this.resetKeys();
    }

    /**
     * Keys while the device options menu is open. Back returns to the device screen through
     * setMode, which also records the previous state.
     */
    private void handleDeviceMenuKeys() {
        switch (super.lastKeyCode) {
            case -11:
            case -10: {
                this.setMode(5);
                super.pendingRedraw = false;
                break;
            }
            case -6: {
                this.executeLeftBtn();
                super.pendingRedraw = false;
                break;
            }
            case -5:
            case 53: {
                this.applyDeviceMenuAction(super.subCursor);
                super.pendingRedraw = false;
                break;
            }
            case -2:
            case 56: {
                this.subCursorDown();
                break;
            }
            case -1:
            case 50: {
                this.subCursorUp();
                break;
            }
        }
        this.resetKeys();
    }

    /**
     * The year is not clamped. The day is kept within the month's length.
     */
    private void incrementYear() {
        ++this.selectedYear;
        this.clampDay();
    }

    /**
     * Decreasing the year can shorten February, so the day is clamped. Day 29 becomes 28 when the
     * new year's February has 28 days.
     */
    private void decrementYear() {
        --this.selectedYear;
        this.clampDay();
    }

    /**
     * Month values run from 0 to 11 as in Calendar. A wrap crosses a year boundary and also resets
     * the day to 1. Otherwise a day past the new month's length becomes its last day.
     */
    private void advanceMonth() {
        ++this.selectedMonth;
        if (this.selectedMonth > 11) {
            this.selectedMonth = 0;
            this.selectedDay = 1;
            ++this.selectedYear;
        }
        this.clampDay();
    }

    private void retreatMonth() {
        --this.selectedMonth;
        if (this.selectedMonth < 0) {
            this.selectedMonth = 11;
            this.selectedDay = 1;
            --this.selectedYear;
        }
        this.clampDay();
    }

    /**
     * Only lowers the day. For example, day 31 moved to month 3 (30 days) becomes 30, and a
     * smaller day stays unchanged.
     */
    private void clampDay() {
        this.selectedDay = Math.min(this.selectedDay, this.daysInMonth(this.selectedYear, this.selectedMonth));
    }

    /**
     * Leaving the picker this way starts no reload, since the date goes back to the one already
     * loaded.
     */
    private void closeDatePicker() {
        this.selectedYear = this.pickerYear;
        this.selectedMonth = this.pickerMonth;
        this.selectedDay = this.pickerDay;
        super.state = 0;
    }

    /**
     * column and row are 0-based grid cells that include the two heading rows. Column 3 on row 2
     * fills from x = gridLeft + 3 * cellWidth, y = gridTop + 2 * cellHeight.
     */
    private void fillCell(final Graphics graphics, final int column, final int row) {
        final int y = this.gridTop + row * this.cellHeight;
        final int x = this.gridLeft + column * this.cellWidth;
        DeviceBrowser.setColorScheme(graphics, 8);
        graphics.fillRect(x, y, this.cellWidth, this.cellHeight);
    }

    /**
     * Highlight band over the month heading (grid row 1), used when selectionMode is 1.
     */
    private void fillLowerHighlight(final Graphics graphics) {
        DeviceBrowser.setColorScheme(graphics, 8);
        graphics.fillRect(LayoutConstants.halfWidth, this.gridTop + this.cellHeight, LayoutConstants.fullWidth, this.cellHeight);
    }

    /**
     * Highlight band over the year heading (grid row 0), used when selectionMode is 0.
     */
    private void fillUpperHighlight(final Graphics graphics) {
        DeviceBrowser.setColorScheme(graphics, 8);
        graphics.fillRect(LayoutConstants.halfWidth, this.gridTop, LayoutConstants.fullWidth, this.cellHeight);
    }

    /**
     * The state is set to 0 before the check, so the busy icon and a new RenderThread are always
     * started here.
     */
    private void resetToDayView() {
        super.state = 0;
        super.pendingRedraw = false;
        try {
            if (super.state == 0) {
                super.icon = Image.createImage("/image/static_busy.png");
                super.detailsShown = true;
                (this.loaderThread = new RenderThread(this)).setPriority(10);
                this.loaderThread.start();
            }
        }
        catch (Exception ex) {}
    }

    private void drawList(final Graphics graphics, final Vector lines, final int top, final int lineHeight, final boolean alternate, final int column) {
        final int size = lines.size();
        DeviceBrowser.setBlack(graphics);
        if (alternate) {
            for (int i = 0; i < size; ++i) {
                final String s = (String)lines.elementAt(i);
                if (isEvenRow(i)) {
                    this.drawAlignedText(graphics, this.labelWidth + this.textPadding, top + i * lineHeight + 2, s, 2, column, false, 8);
                } else {
                    this.drawAlignedText(graphics, this.labelWidth + this.textPadding, top + i * lineHeight - 1, s, 2, column, true, 0);
                }
            }
        } else {
            for (int j = 0; j < size; ++j) {
                final String text = (String)lines.elementAt(j);
                this.drawAlignedText(graphics, this.labelWidth + this.textPadding, top + j * lineHeight, text, 2, column, false, 0);
            }
        }
    }

    /**
     * Used for a single message line, drawn 8 pixels into its slot.
     */
    private void drawPlainList(final Graphics graphics, final Vector lines, final int top, final int lineHeight, final int column) {
        final int size = lines.size();
        DeviceBrowser.setBlack(graphics);
        for (int i = 0; i < size; ++i) {
            final String text = (String)lines.elementAt(i);
            this.drawAlignedText(graphics, this.labelWidth + this.textPadding, top + i * lineHeight + 8, text, 2, column, true, 0);
        }
    }

    /**
     * Integer division drops the remainder, so an odd row fails the check. For row 5, 5 / 2 = 2
     * and 2 * 2 = 4, which is not 5.
     */
    private static boolean isEvenRow(final int row) {
        final int half = row / 2;
        return half * 2 == row;
    }

    /**
     * Fills the shared visibleLabels with the page of events starting at topIndex, two labels per
     * event, or with one "no entries" message.
     */
    private Vector buildEntryList() {
        super.visibleLabels.removeAllElements();
        super.filterText = "";
        if (this.events.size() > 0) {
            // The window is capped at visibleRows - 2 events and at the end of the list, so a
            // short last page just has fewer labels.
            for (int i = super.topIndex; i < this.events.size() && i < super.topIndex + (this.visibleRows - 2); ++i) {
                final CalendarEvent calendarEvent = (CalendarEvent)this.events.elementAt(i);
                super.visibleLabels.addElement(calendarEvent.timeRange);
                super.visibleLabels.addElement(calendarEvent.summary);
            }
        } else {
            super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_NO_ENTRIES2"));
        }
        // The cursor moves per event, not per label. For example, 3 events give 6 labels and a
        // cursor max of 2, and the single message gives 1 / 2 - 1 = -1.
        this.setCursorMax(super.visibleLabels.size() / 2 - 1);
        return super.visibleLabels;
    }

    /**
     * Date handed to the model's seekTo before printing, built from a fresh Calendar in the
     * default time zone. Month and day follow the selection fields unchanged.
     */
    public final Date getSelectedDate() {
        final Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, this.selectedYear);
        instance.set(Calendar.MONTH, this.selectedMonth);
        instance.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        instance.set(Calendar.HOUR, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        return instance.getTime();
    }

    /**
     * Restores the constructor's picker bounds. drawScreen calls it on every picker paint, and
     * drawMonthGrid then narrows cursorMax to the month's real week count.
     */
    private void resetCursorRange() {
        super.minRow = 0;
        super.rowLimit = 6;
        super.cursorMin = 0;
        super.cursorMax = 7;
        this.setCursorMax(7);
    }

    /**
     * The item order must match applyMenuAction: 0 opens the date picker, 1 jumps to today, 2
     * shows help. subMax is the last index, so 2.
     */
    private void buildCalendarMenu() {
        super.cachedItems.removeAllElements();
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_CALENDAR_VIEW_TO_DATE"));
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_CALENDAR_VIEW_TO_TODAY"));
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
        super.subMin = 0;
        super.subMax = super.cachedItems.size() - 1;
    }

    /**
     * The order matches applyPrintMenuAction: 0 device screen, 1 paper list, 2 help.
     */
    private void buildPrintMenu() {
        super.cachedItems.removeAllElements();
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_PRINTCONFIRM_CHANGEPRINTER"));
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_PRINTCONFIRM_PAGELAYOUT"));
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
        super.subMin = 0;
        super.subMax = super.cachedItems.size() - 1;
    }

    /**
     * The order matches applyDeviceMenuAction: 0 searches again, 1 opens the delete list, 2 shows
     * help.
     */
    private void buildDeviceMenu() {
        super.cachedItems.removeAllElements();
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_FIND"));
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"));
        super.cachedItems.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"));
        super.subMin = 0;
        super.subMax = super.cachedItems.size() - 1;
    }

    /**
     * Draws the background and then the screen for the current state. Some cases also change data
     * or state as they draw: the paper and layout lists refresh visibleLabels, and confirm without
     * a device switches to the device screen.
     */
    private void drawScreen(final Graphics graphics) throws IOException {
        graphics.drawImage(this.backgroundImage, 0, 0, 20);
        StringBuffer todaySuffix = new StringBuffer();
        // Months are drawn 1-based, while selectedMonth stays 0-based everywhere else.
        final int month = this.selectedMonth + 1;
        switch (super.state) {
            case 12: {
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
                this.drawHeaderHighlight(graphics, super.itemCursor, 36, 11, LayoutConstants.footerY, 15);
                this.drawDeviceList(graphics, super.visibleLabels, 36);
                this.drawScrollBar(graphics, super.devices, super.topIndex, super.pageRows);
                this.drawMenu(graphics, super.cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
                break;
            }
            case 5: {
                this.drawDeviceScreen(graphics);
                break;
            }
            case 6: {
                this.drawDeleteScreen(graphics);
                this.drawHighlightBar(graphics, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
                this.drawItemsAt(graphics, super.visibleLabels, 17, 0, 36, 19);
                break;
            }
            case 13: {
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL"), 1);
                break;
            }
            case 7: {
                super.pageRows = 8;
                // If the paper refresh throws, an error label is appended so the list still has a
                // row to select.
                try {
                    this.refreshPapers(graphics);
                } catch (Exception probeException) {
                    super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_ERROR_GETTIN_PAPER_SIZE"));
                }
                // The cursor max follows whatever visibleLabels now holds, including the error
                // label.
                this.setCursorMax(super.visibleLabels.size() - 1);
                this.drawHighlightBar(graphics, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
                this.drawItemsInColumn(graphics, super.visibleLabels, 17, 0, 36, 19, super.leftColumn);
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_PAPERSIZE_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), "", 1);
                break;
            }
            case 8: {
                try {
                    this.refreshLayouts(graphics);
                } catch (RuntimeException probeException2) {
                    super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_ERROR_GETTIN_LAYOUT"));
                }
                this.setCursorMax(super.visibleLabels.size() - 1);
                this.drawHighlightBar(graphics, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
                this.drawItemsInColumn(graphics, super.visibleLabels, 17, 0, 36, 19, super.leftColumn);
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_LAYOUT_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), "", 1);
                break;
            }
            case 4: {
                this.drawPrintConfirm(graphics, month);
                this.drawMenu(graphics, super.cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT") + " " + PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_CALENDAR"), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
                break;
            }
            case 1: {
                this.drawEntries(graphics);
                this.buildCalendarMenu();
                this.drawMenu(graphics, super.cachedItems, "JAVA_APP_HPPC_QTN_OPTIONS");
                todaySuffix = new StringBuffer();
                // The suffix is added only when all three selected fields equal today's, so the
                // title reads "M/D/Y (label)".
                if (this.selectedYear == this.todayYear && this.selectedMonth == this.todayMonth && this.selectedDay == this.todayDay) {
                    todaySuffix.append(new StringBuffer(" (").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CALENDAR_VIEW_TITLE")).append(")").toString());
                }
                this.drawTitledPanel(graphics, new StringBuffer(String.valueOf(month)).append("/").append(this.selectedDay).append("/").append(this.selectedYear).append(todaySuffix.toString()).toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), "", 1);
                break;
            }
            case 0: {
                this.drawEntries(graphics);
                todaySuffix = new StringBuffer();
                if (this.selectedYear == this.todayYear && this.selectedMonth == this.todayMonth && this.selectedDay == this.todayDay) {
                    todaySuffix.append(new StringBuffer(" (").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CALENDAR_VIEW_TITLE")).append(")").toString());
                }
                this.drawTitledPanel(graphics, new StringBuffer(String.valueOf(month)).append("/").append(this.selectedDay).append("/").append(this.selectedYear).append(todaySuffix.toString()).toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 1);
                // Refreshed after the day view is drawn, so nextDay's month-end check uses the
                // displayed month.
                this.daysInSelectedMonth = this.daysInMonth(this.selectedYear, this.selectedMonth);
                break;
            }
            case 10: {
                this.drawHelpScreen(graphics, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_CALENDAR");
                break;
            }
            case 11: {
                this.drawHelpScreen(graphics, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_BTSELECT");
                break;
            }
            case 3: {
                // The confirm screen needs a chosen device name. Without one, the state changes to
                // the device screen with a reset cursor and page during this paint.
                if (super.selectedName.length() > 0) {
                    this.drawPrintConfirm(graphics, month);
                    this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINT") + " " + PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_CALENDAR"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_IMAGE_SEL_VIEW_PRINT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 1);
                    break;
                } else {
                    this.setMode(5);
                    this.setCursor(0);
                    this.setTopIndex(0, new Vector(), 1);
                    this.drawDeviceScreen(graphics);
                    break;
                }
            }
            case 2: {
                try {
                    final Image leftArrow = Image.createImage("/image/arrow-left-month.png");
                    final Image rightArrow = Image.createImage("/image/arrow-right-month.png");
                    graphics.drawImage(leftArrow, this.gridLeft + 5, this.gridTop + this.cellHeight / 2 - leftArrow.getHeight() / 2, 20);
                    // The right arrow's x is derived from the grid width of seven cells. Each
                    // arrow pair is drawn centred on the year row and the month row.
                    graphics.drawImage(rightArrow, this.gridLeft - 5 + LayoutConstants.cellHeight * 7 - 7, this.gridTop + this.cellHeight / 2 - rightArrow.getHeight() / 2, 20);
                    graphics.drawImage(leftArrow, this.gridLeft + 5, this.gridTop + 3 * this.cellHeight / 2 - leftArrow.getHeight() / 2, 20);
                    graphics.drawImage(rightArrow, this.gridLeft - 5 + LayoutConstants.cellHeight * 7 - 7, this.gridTop + 3 * this.cellHeight / 2 - rightArrow.getHeight() / 2, 20);
                } catch (Exception probeException3) {
                }
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_APP_DATE_LABEL_TEXT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_SELECT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL"), 1);
                this.resetCursorRange();
                // The picker never keeps a menu open, so the flag is cleared on each picker paint.
                super.pendingRedraw = false;
                switch (this.selectionMode) {
                    case 1: {
                        this.fillLowerHighlight(graphics);
                        break;
                    }
                    case 0: {
                        this.fillUpperHighlight(graphics);
                        break;
                    }
                }
                DeviceBrowser.setBlack(graphics);
                this.drawMonthGrid(graphics, this.selectedMonth, this.selectedYear);
                break;
            }
            case 9: {
                this.drawPrintConfirm(graphics, month);
                // The left label reads "OK" only while the PIN dialog (pendingScreen 29) is up.
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTING"), super.pendingScreen == 29 ? "OK" : "", PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL"), 0);
                break;
            }
            case 25: {
                this.drawHelpScreen(graphics, "JAVA_APP_HPPC_QTN_RS_BUF_HELPTEXT_PRN_CONFIRM");
                break;
            }
            case 26: {
                this.drawDeviceListOnly(graphics);
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
                break;
            }
            case 27: {
                this.drawHighlightBar(graphics, super.itemCursor, 11, 36, LayoutConstants.footerY, 19);
                this.drawItemsAt(graphics, super.visibleLabels, 17, 0, 36, 19);
                this.drawScrollBar(graphics, super.devices, super.topIndex, super.pageRows);
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
                break;
            }
            case 14: {
                this.drawEntries(graphics);
                todaySuffix = new StringBuffer();
                if (this.selectedYear == this.todayYear && this.selectedMonth == this.todayMonth && this.selectedDay == this.todayDay) {
                    todaySuffix.append(new StringBuffer(" (").append(PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_CALENDAR_VIEW_TITLE")).append(")").toString());
                }
                this.drawTitledPanel(graphics, new StringBuffer(String.valueOf(month)).append("/").append(this.selectedDay).append("/").append(this.selectedYear).append(todaySuffix.toString()).toString(), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
                break;
            }
            case 16:
            case 17: {
                this.drawTitledPanel(graphics, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_ALERT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
                break;
            }
        }
    }

    /**
     * Entering the day view resets selectionMode to 2, so the next time the picker opens it
     * highlights the day.
     */
    private void drawEntries(final Graphics graphics) {
        this.selectionMode = 2;
        super.visibleLabels = this.buildEntryList();
        int highlightWidth;
        // Fewer than two labels means only the "no entries" message, which gets a highlight 11
        // pixels wider and the plain single-line layout.
        if (super.visibleLabels.size() < 2) {
            highlightWidth = LayoutConstants.footerY + 11;
        }
        else {
            highlightWidth = LayoutConstants.footerY;
        }
        this.drawBlockHighlight(graphics, super.itemCursor, 36, 11, highlightWidth, 18);
        if (super.visibleLabels.size() < 2) {
            this.drawPlainList(graphics, super.visibleLabels, this.listTop, 18, super.leftColumn);
        }
        else {
            this.drawList(graphics, super.visibleLabels, this.listTop, 18, true, super.leftColumn);
        }
        // The scroll bar uses the event count and the same pageRows - 2 page size as the scrolling
        // code.
        this.drawScrollBar(graphics, this.events, super.topIndex, super.pageRows - 2);
    }

    /**
     * Requires selectedDevice to be set, because saveAutoPrintSettings reads its fields first. The
     * steps then mark printing active, move to state 9, give the model the date and device, and
     * start the job with this canvas as both listeners.
     */
    private void startPrinting() {
        this.saveAutoPrintSettings();
        super.progressActive = true;
        super.state = 9;
        ((BppPrintTest)super.midlet).model.seekTo(this.getSelectedDate());
        ((BppPrintTest)super.midlet).model.setSettings(super.selectedDevice);
        // A garbage collection is requested before the print job starts.
        System.gc();
        ((BppPrintTest)super.midlet).model.mode = 3;
        ((BppPrintTest)super.midlet).model.startPrinting(this, this);
    }

    /**
     * A device found by the model is added unless PrintUtils.isDpofPrinter accepts its hash. The
     * repaint shows the updated list either way.
     */
    public final void showScreen(final JobSettings jobSettings, final boolean finished) {
        if (!PrintUtils.isDpofPrinter(jobSettings.hash)) {
            this.addFoundDevice(jobSettings, finished);
        }
        this.repaint();
    }

    /**
     * Hides the busy icon and passes the text to startSearch.
     */
    public final void showMessage(final String s) {
        super.detailsShown = false;
        this.startSearch(s);
    }

    public final void onProgress(final int percent) {
        this.setProgress(percent);
    }

    /**
     * Called when the job ends. After a cancel it stops the model and returns to the main screen.
     * Otherwise a non-empty message becomes the state-16 alert, and a null or empty one returns to
     * the day view.
     */
    public final void finish(final String message) {
        if (this.cancelRequested) {
            try {
                ((BppPrintTest)super.midlet).model.stop();
            }
            catch (Exception ex) {}
            this.showMainCanvas();
            return;
        }
        if (message != null && !message.equals("")) {
            // searchText carries the message into paint, which draws it in the state-16 alert.
            super.searchText.setLength(0);
            super.searchText.append(message);
            super.pendingScreen = 16;
            super.state = 16;
        } else {
            super.state = 0;
        }
        super.progressActive = false;
        super.progressPercent = 0;
        this.repaint();
    }

    private void showMainCanvas() {
        ((BppPrintTest)super.midlet).showMainScreen(this);
    }

    /**
     * java.util.Calendar numbers DAY_OF_WEEK from 1 (Sunday) to 7, which the grid uses directly as
     * its column. If day 1 falls on weekday 4, days 1 to 4 fill columns 4 to 7 of the first week
     * row, and day 5 starts the next row at column 1.
     */
    private void drawMonthGrid(final Graphics graphics, final int month, final int year) {
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month);
        // Day 1 is set after the year and month so DAY_OF_WEEK gives the weekday the month starts
        // on.
        this.calendar.set(Calendar.DAY_OF_MONTH, 1);
        final int firstWeekday = this.calendar.get(Calendar.DAY_OF_WEEK);
        this.daysInSelectedMonth = this.daysInMonth(year, month);
        this.yearText.setLength(0);
        this.yearText.append(String.valueOf(year));
        this.monthText.setLength(0);
        this.monthText.append(this.monthNames[month]);
        // The year and month headings are centred vertically in grid rows 0 and 1, 2 pixels below
        // the font's half height.
        this.drawAlignedText(graphics, LayoutConstants.halfScreenWidth, this.gridTop + this.cellHeight / 2 - Font.getFont(0).getHeight() / 2 + 2, this.yearText.toString(), 1, super.leftColumn, true, 0);
        this.drawAlignedText(graphics, LayoutConstants.halfScreenWidth, this.gridTop + 3 * this.cellHeight / 2 - Font.getFont(0).getHeight() / 2 + 2, this.monthText.toString(), 1, super.leftColumn, true, 0);
        int startColumn = firstWeekday;
        int day = 1;
        int row = 0;
        while (day <= this.daysInSelectedMonth) {
            int column = startColumn;
            while (column <= 7 && day <= this.daysInSelectedMonth) {
                final int y = this.gridTop + (row + 2) * this.cellHeight;
                final int x = this.gridLeft + (column - 1) * this.cellWidth;
                // Only in day mode, the selected cell fixes the cursor: tapCount takes the 0-based
                // column and the cursor takes the week row plus the two heading rows, then the
                // cell is filled before its number is drawn.
                if (day == this.selectedDay && this.selectionMode == 2) {
                    super.tapCount = column - 1;
                    this.setCursor(row + 2);
                    this.fillCell(graphics, super.tapCount, super.itemCursor);
                }
                // Today's number is red only when the displayed month and year are today's. The
                // colour goes back to black so later text is not tinted.
                if (day == this.todayDay && this.selectedMonth == this.todayMonth && this.selectedYear == this.todayYear) {
                    graphics.setColor(200, 0, 0);
                    this.drawAlignedText(graphics, x + this.cellWidth, y, String.valueOf(day), 5, super.leftColumn, false, 0);
                    DeviceBrowser.setBlack(graphics);
                }
                else {
                    DeviceBrowser.setBlack(graphics);
                    this.drawAlignedText(graphics, x + this.cellWidth, y, String.valueOf(day), 5, super.leftColumn, false, 0);
                }
                ++column;
                ++day;
            }
            // Every week after the first starts at column 1.
            startColumn = 1;
            ++row;
        }
        graphics.setGrayScale(180);
        for (int k = 0; k <= 7; ++k) {
            final int top = this.gridTop;
            final int lineX = this.gridLeft + k * this.cellWidth;
            // The inner vertical lines skip the two heading rows, and the outer two run the full
            // eight rows, so each heading spans the whole width.
            if (k != 0 && k != 7) {
                graphics.drawLine(lineX, top + 2 * this.cellHeight, lineX, top + 8 * this.cellHeight);
            }
            else {
                graphics.drawLine(lineX, top, lineX, top + 8 * this.cellHeight);
            }
        }
        // Nine horizontal lines bound eight rows: two headings and up to six weeks.
        for (int l = 0; l < 9; ++l) {
            final int lineY = this.gridTop + l * this.cellHeight;
            graphics.drawLine(this.gridLeft, lineY, this.gridLeft + 7 * this.cellWidth, lineY);
        }
        // row is now the number of week rows used, so row + 1 is the index of the last week row.
        // For example, 5 weeks span rows 2 to 6, so cursorMax is 6.
        this.setCursorMax(row + 1);
    }

    private int daysInMonth(final int year, final int month) {
        int days = computeDaysInMonth(year, month);
        // Calendar month 1 is February. The value probed by computeDaysInMonth is overridden here,
        // and the 28/29 choice follows the isCommonYear result, so a true result gives 28
        // days.
        if (month == 1) {
            if (isCommonYear(year)) {
                days = 28;
            }
            else {
                days = 29;
            }
        }
        return days;
    }

    // Probes the days from the 31st downwards until the calendar accepts one.
    private static int computeDaysInMonth(final int year, final int month) {
        final Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        int days = 31;
        for (int i = 31; i > 26; --i) {
            // The month is set again on each pass because reading a rolled-over day moves the
            // calendar into the next month.
            instance.set(Calendar.MONTH, month);
            instance.set(Calendar.DAY_OF_MONTH, i);
            days = i;
            int weekday;
            try {
                weekday = instance.get(Calendar.DAY_OF_WEEK);
                // A lenient calendar rolls a day past the month's end into the next month.
                if (instance.get(Calendar.DAY_OF_MONTH) != i) {
                    weekday = -10;
                }
            }
            catch (Exception ex) {
                weekday = -10;
            }
            // DAY_OF_WEEK is always 1 to 7, so the first accepted day ends the loop. If 31 down to
            // 27 were all rejected, 27 would be returned.
            if (weekday > -10) {
                break;
            }
        }
        return days;
    }

    // Returns true when February of the given year has 28 days.
    private static boolean isCommonYear(final long year) {
        final boolean[] commonYear = new boolean[8];
        commonYear[0] = true;
        commonYear[6] = true;
        // Each bit of the index is a divisibility test: 1 for 400, 2 for 100, 4 for 4. A year not
        // divisible by 4 gives 0 (true). Divisible by 4 only gives 4 (false). Divisible by 100 but
        // not 400 gives 6 (true). Divisible by 400 gives 7 (false).
        return commonYear[((year % 400L == 0L) ? 1 : 0) + ((year % 100L == 0L) ? 1 : 0) * 2 + ((year % 4L == 0L) ? 1 : 0) * 4];
    }

    /**
     * Records the previous state in focusIndex before switching. Only modes 3, 4, 5, 6 and 12 also
     * set pendingRedraw (true for the menu modes 4 and 12) and reset the menu cursor; any other
     * mode just changes the state.
     */
    private void setMode(final int mode) {
        super.focusIndex = super.state;
        super.state = mode;
        boolean pendingRedraw;
        switch (mode) {
            case 3: {
                pendingRedraw = false;
                break;
            }
            case 6: {
                pendingRedraw = false;
                break;
            }
            case 12: {
                pendingRedraw = true;
                break;
            }
            case 5: {
                pendingRedraw = false;
                break;
            }
            case 4: {
                pendingRedraw = true;
                break;
            }
            default:
                return;
        }
        super.pendingRedraw = pendingRedraw;
        super.subCursor = 0;
    }

    /**
     * Restores the last used printer and paper from the record store. It returns true only when a
     * discovered device matches the saved owner and path, and a paper of the saved name is then
     * found for it.
     */
    private boolean tryAutoPrint() {
        final String savedAddress = PrintUtils.readRecordStore("AUTOMATIC_PRINTER_ADDRESS");
        final String savedName = PrintUtils.readRecordStore("AUTOMATIC_PRINTER_NAME");
        if (savedAddress == null || savedName == null) {
            return false;
        }
        final String savedPaper = PrintUtils.readRecordStore("AUTOMATIC_PAPER");
        if (savedPaper == null) {
            return false;
        }
        ((BppPrintTest)super.midlet).model.setListener(this);
        try {
            // Two 500 ms waits run on the calling thread, which here is paint through
            // executeLeftBtn, before the device list and then the paper list are read.
            Thread.sleep(500L);
        }
        catch (Exception ex2) {}
        for (int i = 0; i < super.devices.size(); ++i) {
            // Both the owner and the path must match. The first match is taken, and the search
            // stops there even if its paper is missing.
            if (((JobSettings)super.devices.elementAt(i)).owner.equals(savedAddress) && ((JobSettings)super.devices.elementAt(i)).path.equals(savedName)) {
                super.selectedDevice = (JobSettings)super.devices.elementAt(i);
                super.selectedName.setLength(0);
                super.selectedName.append(super.selectedDevice.path);
                ((BppPrintTest)super.midlet).model.setSettings(super.selectedDevice);
                try {
                    Thread.sleep(500L);
                }
                catch (Exception ex) {}
                final Vector paperList = this.getPaperList();
                for (int j = 0; j < paperList.size(); ++j) {
                    if (((PaperInfo)paperList.elementAt(j)).name.equals(savedPaper)) {
                        super.selectedPaperName.setLength(0);
                        super.selectedPaperName.append(((PaperInfo)paperList.elementAt(j)).name);
                        super.selectedId = ((PaperInfo)paperList.elementAt(j)).id;
                        ((BppPrintTest)super.midlet).model.setPaper(super.selectedId);
                        return true;
                    }
                }
                // A matching device without the saved paper stays selected and is sent to the
                // model, but false sends the user on to the device screen.
                return false;
            }
        }
        return false;
    }

    /**
     * Writes the three keys that tryAutoPrint reads back, so the next print from the day view can
     * skip device and paper selection.
     */
    private void saveAutoPrintSettings() {
        final String owner = super.selectedDevice.owner;
        final String path = super.selectedDevice.path;
        final String paper = super.selectedPaperName.toString();
        PrintUtils.writeRecordStore("AUTOMATIC_PRINTER_ADDRESS", owner);
        PrintUtils.writeRecordStore("AUTOMATIC_PRINTER_NAME", path);
        PrintUtils.writeRecordStore("AUTOMATIC_PAPER", paper);
    }

    /**
     * This builds the confirm lines: date, caption, printer, paper, an optional layout, and a
     * blank line. Drawing passes the list to drawSummaryLines, and the cursor max follows the line
     * count.
     */
    private void drawPrintConfirm(final Graphics graphics, final int month) {
        super.visibleLabels.removeAllElements();
        super.filterText = "";
        super.visibleLabels.addElement(new StringBuffer(String.valueOf(month)).append("/").append(this.selectedDay).append("/").append(this.selectedYear).toString());
        super.visibleLabels.addElement(PrintUtils.getString("JAVA_APP_HPPC_QTN_PRINTCONFIRM_WILL_PRINT"));
        super.visibleLabels.addElement(super.selectedName.toString());
        // With no paper chosen yet, selectFirstPaper runs before the paper line is added so the
        // summary shows a paper name.
        if (super.selectedPaperName.toString().length() == 0) {
            this.selectFirstPaper();
        }
        if (super.selectedLayoutName.length() > 0) {
            super.visibleLabels.addElement(super.selectedPaperName.toString());
            super.visibleLabels.addElement(super.selectedLayoutName.toString());
        } else {
            super.visibleLabels.addElement(super.selectedPaperName.toString());
        }
        super.visibleLabels.addElement("");
        // The summary lines start at y = 87, and the cursor max then matches the line count.
        this.drawSummaryLines(graphics, super.visibleLabels, 87);
        this.drawIcon(graphics);
        this.setCursorMax(super.visibleLabels.size() - 1);
    }

    /**
     * Runs the calendar options item chosen by its index, which matches the order in
     * buildCalendarMenu.
     */
    private void applyMenuAction(final int item) {
        int state;
        switch (item) {
            case 2: {
                this.resetTop();
                state = 10;
                break;
            }
            case 1: {
                // Jumping to today restores all three fields and starts a reload. The state is set
                // to 0 after the thread starts.
                this.selectedDay = this.todayDay;
                this.selectedMonth = this.todayMonth;
                this.selectedYear = this.todayYear;
                try {
                    super.icon = Image.createImage("/image/static_busy.png");
                    super.detailsShown = true;
                    (this.loaderThread = new RenderThread(this)).setPriority(10);
                    this.loaderThread.start();
                }
                catch (Exception ex) {}
                state = 0;
                break;
            }
            case 3: {
                super.pendingRedraw = false;
                state = 0;
                break;
            }
            case 0: {
                // Saves the date the picker opens with, so closeDatePicker can restore it on
                // cancel or back.
                this.pickerYear = this.selectedYear;
                this.pickerMonth = this.selectedMonth;
                this.pickerDay = this.selectedDay;
                super.state = 2;
                return;
            }
            default:
                return;
        }
        super.state = state;
    }

    /**
     * Runs the print options item chosen by its index, which matches buildPrintMenu. Paper goes to
     * state 7, help to 25, and the device screen goes through setMode.
     */
    private void applyPrintMenuAction(final int item) {
        int state;
        switch (item) {
            case 1: {
                state = 7;
                break;
            }
            case 2: {
                this.resetTop();
                state = 25;
                break;
            }
            case 3: {
                super.pendingRedraw = false;
                state = 3;
                break;
            }
            case 0: {
                this.setMode(5);
                this.resetTop();
                return;
            }
            default:
                return;
        }
        super.state = state;
    }

    /**
     * Runs the device options item chosen by its index, which matches buildDeviceMenu. Help goes
     * to state 11 and delete to mode 6.
     */
    private void applyDeviceMenuAction(final int item) {
        switch (item) {
            case 2: {
                this.resetTop();
                super.state = 11;
                return;
            }
            case 1: {
                this.resetTop();
                this.setMode(6);
                return;
            }
            case 3: {
                super.pendingRedraw = false;
                this.setMode(5);
                return;
            }
            case 0: {
                // A new search starts only when the busy icon is not already shown. The icon is
                // repainted before the model is given this canvas as listener, so it appears while
                // devices are found.
                if (!super.detailsShown) {
                    super.detailsShown = true;
                    this.repaint();
                    this.resetEntryStatus();
                    ((BppPrintTest)super.midlet).model.setListener(this);
                }
                this.setMode(5);
                return;
            }
            default: {
                return;
            }
        }
    }
}
