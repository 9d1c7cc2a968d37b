/*
 * A MIDP canvas that holds the screen state and drawing helpers for a printing app. It covers the
 * printer list, paper and layout lists, help and about text, menus, progress, alert and PIN
 * dialogs, and multi-tap text entry. Found printers enter through addFoundDevice into two parallel
 * vectors, entries and devices. Refresh methods copy the window that starts at topIndex into
 * visibleLabels, and the draw methods paint that window. The cursor and scroll helpers keep
 * itemCursor and topIndex in range, and the selection methods pass choices to the MIDlet's model.
 * A screen must set pageRows and refresh its labels before it draws highlights and text, because
 * both read the refreshed cursor range.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Only run() implements Runnable, and it does nothing but call repaint(), so handing this canvas
 * to a thread or serial call just schedules a redraw.
 */
public class DeviceBrowser extends Canvas implements Runnable {
  /**
   * Cast to BppPrintTest wherever the model or the screenReady flag is used, so those methods need
   * the MIDlet to be of that type.
   */
  public MIDlet midlet;
  /**
   * Screen state number. This class sets it to 3, 7, 13, 26 and 27, and in states 10, 11 and 25
   * the list scroll methods move a whole page at a time instead of one row.
   */
  public int state = 0;
  public int focusIndex = 0;
  /**
   * Wraps between minRow and rowLimit in scrollRowDown and scrollRowUp; setRowLimit pulls it back
   * when the limit shrinks.
   */
  public int rowCursor = 0;
  /**
   * Highlighted row counted from topIndex, so the item under the cursor is topIndex + itemCursor;
   * the cursor helpers keep it within cursorMin..cursorMax.
   */
  public int itemCursor = 0;
  public int rowLimit = 0;
  public int minRow = 0;
  public int cursorMax = 0;
  public int cursorMin = 0;
  /**
   * Copy of itemCursor taken by updateScanState.
   */
  public int savedCursor = 0;
  public boolean pendingRedraw = false;
  /**
   * Bounds for subCursor, which drawMenu uses as the selected menu row.
   */
  public int subMax = 0;
  public int subMin = 0;
  public int pageSize = 0;
  public int subCursor = 0;
  /**
   * Index of the first shown item. For the printer list it counts printers, so their strings are
   * read from entries at topIndex * 3.
   */
  public int topIndex = 0;
  /**
   * Number of label lines that fit on the current screen. wrapText also pads bold sections to a
   * multiple of it, so it must be set before wrapping.
   */
  public int pageRows = 0;
  public int viewWidth = 0;
  public int lastKeyCode = 0;
  /**
   * 0 after resetKeys, 1 after any key release, and 2 after a release of key code -10 or -11 that
   * came at least 1000 ms after the press.
   */
  public int keyState = 0;
  /**
   * Press time in ms written by keyPressed. It is static, so every instance shares it.
   */
  private static long lastKeyTime = 0L;
  /**
   * Set by setProgress; drawProgressDialog clears it at 100 percent or on an out-of-range value.
   */
  public boolean progressActive = false;
  public int progressPercent = 0;
  /**
   * Screen requested next: 17 after startSearch, 29 while the PIN dialog is open, 13, 26 or 27
   * from scan and connect results, and 0 once a PIN is submitted.
   */
  public int pendingScreen = 0;
  /**
   * Set by connectSelectedDevice. A non-empty selectedName adds the current-printer header to the
   * list and removes four label lines from pageRows.
   */
  public JobSettings selectedDevice;
  public StringBuffer selectedName = new StringBuffer();
  /**
   * Id of the chosen layout, also used by iconPath to pick the preview image.
   */
  public int imageIndex = 1;
  /**
   * Id of the chosen paper size, passed to the model's setPaper.
   */
  public int selectedId = 1;
  public StringBuffer selectedLayoutName = new StringBuffer();
  public StringBuffer selectedPaperName = new StringBuffer();
  public StringBuffer searchText = new StringBuffer();
  /**
   * Text widths start from LayoutConstants and are read again in drawMenu after a large screen
   * re-runs SplashScreen.initLayout.
   */
  public int leftColumn = LayoutConstants.buttonRowY;
  public int textWidth = LayoutConstants.labelY;
  public int bodyWidth = LayoutConstants.hintY;
  public int valueColumn = LayoutConstants.leftThumbX;
  /**
   * Read position in the text being split, shared by nextToken and every wrap method; each wrap
   * sets it to 0 before its first token.
   */
  public int wrapPos = 0;
  /**
   * Larger than tapTimeout, so writing it to tapElapsed closes the multi-tap window.
   */
  public int initialTimeout = 10000;
  public int tapCount = 0;
  public int lastKey = 0;
  public int tapTimeout = 1000;
  /**
   * The strings now on screen. The refresh methods refill it, and the help and about screens
   * replace it with wrapped lines.
   */
  public Vector visibleLabels = new Vector();
  /**
   * devices[k] is the JobSettings whose path, owner and status sit at entries[3k], entries[3k+1]
   * and entries[3k+2].
   */
  public Vector devices = new Vector();
  public Vector entries = new Vector();
  public Vector cachedItems = new Vector();
  /**
   * Typed text, which always ends in a '|' caret; appendToInput and deleteLastChar keep the caret
   * last.
   */
  public StringBuffer inputBuffer = new StringBuffer("|");
  /**
   * The normal input saved while the PIN dialog borrows inputBuffer, and put back after the PIN is
   * sent.
   */
  public String lastQuery = null;
  /** The session waiting for the PIN typed in the PIN dialog (pendingScreen 29). */
  public BppPrintManager textListener = null;
  /**
   * Starts at initialTimeout, above tapTimeout, so the first key press does not count as a repeat
   * tap.
   */
  public double tapElapsed = initialTimeout;
  /**
   * Time of day in ms of the previous tap, read and replaced by elapsedMillis.
   */
  public double lastTimestamp = 0.0D;
  /**
   * Key of the help text now wrapped into visibleLabels. The other refresh methods set it to "" so
   * the next help screen wraps its text again.
   */
  public String filterText = "";
  public boolean detailsShown = false;
  public Image icon;
  public static String languageFile = null;
  /**
   * Set once by finishSplash so its delay and model stop run only the first time.
   */
  public boolean splashDone = false;

  /**
   * The body is empty, so the repaint() calls in this class paint nothing by themselves; screens
   * are drawn by passing a Graphics to the draw methods.
   */
  public void paint(Graphics g) {
  }

  /**
   * Anchor 20 is TOP|LEFT, so (x, y) is the top-left corner. The return value is the y just below
   * the line, which callers use to stack lines.
   */
  public static int drawText(Graphics g, int x, int y, String text) {
    g.drawString(text, x, y, 20);
    return y + g.getFont().getHeight();
  }

  /**
   * Sets the system font (bold style or plain, size from flags) and draws one line: align 1
   * centres it on x, 2 starts it at x, and 5 ends it at x. Any other align draws nothing but still
   * returns y plus the font height.
   */
  public final int drawAlignedText(Graphics g, int x, int y, String text, int align, int maxWidth, boolean bold, int flags) {
    g.setFont(Font.getFont(0, bold ? 1 : 0, flags));

    int width;
    // A text wider than maxWidth is replaced by its leading whole words that fit; the offsets
    // below still use the width of the full text.
    String line = (width = g.getFont().stringWidth(text)) > maxWidth ? this.fitText(g, text, maxWidth) : text;
    switch(align) {
      case 1:
        drawText(g, x - width / 2, y, line);
        break;
      case 2:
        drawText(g, x, y, line);
        break;
      case 5:
        drawText(g, x - width, y, line);
    }

    return y + g.getFont().getHeight();
  }

  /**
   * Builds the longest run of leading tokens, each followed by a space, whose joined width stays
   * below maxWidth, and stops at the first token that would exceed it. It resets wrapPos first
   * because nextToken continues from there.
   */
  public final String fitText(Graphics g, String text, int maxWidth) {
    this.wrapPos = 0;
    StringBuffer sb = new StringBuffer();
    String word = this.nextToken(text, g, maxWidth, 0);

    while (word != null) {
      if ((g.getFont().stringWidth((new StringBuffer(String.valueOf(sb.toString()))).append(word).toString())) < maxWidth) {
        sb.append(word);
        sb.append(" ");
        word = this.nextToken(text, g, maxWidth, 0);
      } else {
        word = null;
      }
    }

    return sb.toString();
  }

  /**
   * Splits text into lines narrower than maxWidth. Whitespace-separated "<" and ">" tokens open
   * and close a bold section: its lines are measured in bold and stored with a leading "<", which
   * drawVisibleItems strips and draws bold. Before a bold section, blank lines pad the output to a
   * multiple of pageRows. Also resets the cursor range to the line count.
   */
  public final Vector wrapText(Graphics g, String text, int maxWidth, int flags) {
    int lineCount = 0;
    this.wrapPos = 0;
    boolean fits = true;
    Vector lines = new Vector();
    StringBuffer currentLine = new StringBuffer();
    g.setFont(Font.getFont(0, 0, flags));
    String word = this.nextToken(text, g, maxWidth, 0);
    // "<" and ">" tokens enclose a bold section; its lines are stored with a leading "<"
    boolean insideTag = false;
    boolean bold = false;

    // Each pass of the outer loop fills one line; a word that did not fit stays in word and starts
    // the next line.
    while (word != null) {
      while (word != null && fits) {
        if (word.equals("<")) {
          insideTag = true;
          bold = true;
          // Padding applies only when earlier lines or words exist, so a bold section at the very
          // start of the text is not preceded by blank lines.
          if (!lines.isEmpty() || currentLine.length() > 0) {
            if (currentLine.length() > 0) {
              lines.addElement(currentLine.toString());
              currentLine.setLength(0);
              ++lineCount;
            }

            // pad with blank lines so the bold section starts on a new page
            try {
              // Example: with pageRows 8 and lineCount 5, three " " lines are added. With pageRows
              // 0 the modulo throws, the catch ends the padding, and no blank lines are added.
              while (lineCount % this.pageRows != 0) {
                lines.addElement(" ");
                ++lineCount;
              }
            } catch (ArithmeticException e) {
            }
          }

          // The marker token itself is never added to any line.
          word = this.nextToken(text, g, maxWidth, 0);
          continue;
        } else if (word.equals(">")) {
          insideTag = false;
          bold = false;
          if (currentLine.length() > 0) {
            // Closing the section flushes its last line with the bold marker, so plain text after
            // ">" starts on a fresh line.
            currentLine.insert(0, "<");
            lines.addElement(currentLine.toString());
            currentLine.setLength(0);
            ++lineCount;
          }

          word = this.nextToken(text, g, maxWidth, 0);
          continue;
        }

        g.setFont(Font.getFont(0, bold ? 1 : 0, flags));
        // Measured in the font set just above, so bold words are measured at their bold width.
        if (g.getFont().stringWidth((new StringBuffer(String.valueOf(currentLine.toString()))).append(word).toString()) < maxWidth + 0) {
          currentLine.append(word);
          currentLine.append(" ");
          word = this.nextToken(text, g, maxWidth, 0);
        } else {
          // The line is full; the inner loop exits and the same word begins the next line.
          fits = false;
        }
      }

      // A line broken inside a bold section gets the marker too, so every bold line in the output
      // starts with "<".
      if (insideTag) {
        currentLine.insert(0, "<");
      }

      lines.addElement(currentLine.toString());
      currentLine.setLength(0);
      ++lineCount;
      fits = true;
    }

    // One cursor position per line, so with 12 lines the cursor can reach index 11.
    this.setCursorMax(lines.size() - 1);
    return lines;
  }

  /**
   * Wraps each string in items on its own, without bold markers or padding, and resets the cursor
   * range to the total line count.
   */
  public final Vector wrapItems(Graphics g, Vector items, int maxWidth, int flags) {
    this.wrapPos = 0;
    boolean fits = true;
    Vector lines = new Vector();
    StringBuffer currentLine = new StringBuffer();
    g.setFont(Font.getFont(0, 0, flags));

    for(int i = 0; i < items.size(); ++i) {
      // Each item is a new text, so the shared read position restarts at 0.
      this.wrapPos = 0;
      String item = (String)items.elementAt(i);
      String word = this.nextToken(item, g, maxWidth, 0);

      while (word != null) {
        while(word != null && fits) {
          if (g.getFont().stringWidth((new StringBuffer(String.valueOf(currentLine.toString()))).append(word).toString()) < maxWidth + 0) {
            currentLine.append(word);
            currentLine.append(" ");
            word = this.nextToken(item, g, maxWidth, 0);
          } else {
            fits = false;
          }
        }

        // The last line of every item is flushed here, so two items never share a line.
        lines.addElement(currentLine.toString());
        currentLine.setLength(0);
        fits = true;
      }
    }

    this.setCursorMax(lines.size() - 1);
    return lines;
  }

  /**
   * Skips spaces, newlines, tabs and returns, then reads characters up to the next such character,
   * or until one more character would make the token as wide as maxWidth + extraWidth. Words too
   * wide for a line therefore come back in pieces. Returns null at the end of the text, which ends
   * the callers' loops.
   */
  public final String nextToken(String text, Graphics g, int maxWidth, int extraWidth) {
    StringBuffer token;
    for(token = new StringBuffer(); this.wrapPos < text.length() && (text.charAt(this.wrapPos) == ' ' || text.charAt(this.wrapPos) == '\n' || text.charAt(this.wrapPos) == '\t' || text.charAt(this.wrapPos) == '\r'); ++this.wrapPos) {
    }

    for(; this.wrapPos < text.length() && text.charAt(this.wrapPos) != ' ' && text.charAt(this.wrapPos) != '\n' && text.charAt(this.wrapPos) != '\t' && text.charAt(this.wrapPos) != '\r' && g.getFont().stringWidth((new StringBuffer(String.valueOf(token.toString()))).append(text.charAt(this.wrapPos)).toString()) < maxWidth + extraWidth; ++this.wrapPos) {
      token.append(text.charAt(this.wrapPos));
    }

    return token.length() > 0 ? token.toString() : null;
  }

  /**
   * Only records the press time; keyReleased compares against it to detect a long press.
   */
  public void keyPressed(int keyCode) {
    Calendar cal = Calendar.getInstance();
    lastKeyTime = cal.getTime().getTime();
  }

  public void keyRepeated(int keyCode) {
    this.lastKeyCode = keyCode;
    this.repaint();
  }

  /**
   * Example: key -10 pressed at t=5000 ms and released at t=6200 ms gives keyState 2; released at
   * t=5500 ms it stays 1.
   */
  public void keyReleased(int keyCode) {
    this.lastKeyCode = keyCode;
    this.keyState = 1;
    if (this.lastKeyCode == -11 || this.lastKeyCode == -10) {
      Calendar cal = Calendar.getInstance();
      long keyTime = cal.getTime().getTime();
      if (keyTime - lastKeyTime >= 1000L) {
        this.keyState = 2;
      }
    }

    this.repaint();
  }

  /**
   * Clears both values so the same key release is not handled a second time.
   */
  public final void resetKeys() {
    this.keyState = this.lastKeyCode = 0;
  }

  /**
   * Moves down and wraps from rowLimit back to minRow.
   */
  public final void scrollRowDown() {
    this.rowCursor = this.rowCursor < this.rowLimit ? this.rowCursor + 1 : this.minRow;
  }

  public final void scrollRowUp() {
    this.rowCursor = this.rowCursor > this.minRow ? this.rowCursor - 1 : this.rowLimit;
  }

  /**
   * Moves down and wraps from cursorMax back to cursorMin; moveCursorUp wraps the other way.
   */
  public final void moveCursorDown() {
    this.itemCursor = this.itemCursor < this.cursorMax ? this.itemCursor + 1 : this.cursorMin;
  }

  public final void moveCursorUp() {
    this.itemCursor = this.itemCursor > this.cursorMin ? this.itemCursor - 1 : this.cursorMax;
  }

  public final void resetCursor() {
    this.itemCursor = 0;
  }

  public final void resetRow() {
    this.rowCursor = 0;
  }

  /**
   * Clamps into cursorMin..cursorMax. Example: with range 0..3, 7 becomes 3 and -2 becomes 0.
   */
  public final void setCursor(int value) {
    this.itemCursor = value < this.cursorMin ? this.cursorMin : (value > this.cursorMax ? this.cursorMax : value);
  }

  /**
   * Zero or less collapses both the range and the cursor to 0, as for an empty or one-item list.
   * Otherwise the cursor is pulled back to the new last position; cursorMin is not changed.
   */
  public final void setCursorMax(int value) {
    if (value <= 0) {
      this.cursorMax = this.itemCursor = 0;
    } else {
      this.cursorMax = value;
      if (this.itemCursor > this.cursorMax) {
        this.itemCursor = this.cursorMax;
      }
    }

  }

  /**
   * Same rules as setCursorMax, applied to rowLimit and rowCursor.
   */
  public final void setRowLimit(int value) {
    if (value <= 0) {
      this.rowLimit = this.rowCursor = 0;
    } else {
      this.rowLimit = value;
      if (this.rowCursor > this.rowLimit) {
        this.rowCursor = this.rowLimit;
      }
    }

  }

  /**
   * Moves the menu selection down and wraps from subMax to subMin; subCursorUp wraps the other
   * way.
   */
  public final void subCursorDown() {
    this.subCursor = this.subCursor < this.subMax ? this.subCursor + 1 : this.subMin;
  }

  public final void subCursorUp() {
    this.subCursor = this.subCursor > this.subMin ? this.subCursor - 1 : this.subMax;
  }

  /**
   * Scrolls only while the last shown row (topIndex + n - 1) is before the last item. In states
   * 10, 11 and 25 it jumps by pageRows, so the step can pass the end of v.
   */
  public final void scrollListDown(Vector v, int n) {
    if (this.topIndex + (n - 1) < v.size() - 1) {
      this.topIndex += this.state != 10 && this.state != 11 && this.state != 25 ? 1 : this.pageRows;
    }

  }

  /**
   * A negative topIndex is first set to 0. The step matches scrollListDown, so a page step can
   * take topIndex below 0 until the next call.
   */
  public final void scrollListUp() {
    if (this.topIndex < 0) {
      this.topIndex = 0;
    }

    if (this.topIndex > 0) {
      this.topIndex -= this.state != 10 && this.state != 11 && this.state != 25 ? 1 : this.pageRows;
    }

  }

  /**
   * Index of the last row in a window. Example: a start of 4 with 5 rows ends at 8.
   */
  public static int endIndex(int startIndex, int count) {
    return startIndex + count - 1;
  }

  public static int lastIndexOf(Vector v) {
    return v.size() - 1;
  }

  /**
   * Puts the last item on the bottom visible row. Example: 10 items and 4 lines give cursor 3 and
   * topIndex 6; 2 items and 4 lines give cursor 1 and topIndex 0, because setTopIndex turns -2
   * into 0.
   */
  public final void updateScroll(Vector items, int maxLines) {
    if (items.size() > 0) {
      this.setCursor((items.size() >= maxLines ? maxLines : items.size()) - 1);
      this.setTopIndex(items.size() - 1 - (maxLines - 1), items, maxLines);
    }
  }

  /**
   * Draws a track at y 35 with a thumb whose offset and length are topIndex/size and
   * visibleRows/size of the track. The thumb is cut so it never passes the track end. Example: 20
   * items, top 15 and 8 rows give start 0.75 and length 0.4, cut to 0.25. Errors are swallowed, so
   * a bad layout value draws nothing.
   */
  public final void drawScrollBar(Graphics g, Vector items, int topIndex, int visibleRows) {
    if (items.size() > 0) {
      try {
        int trackHeight = LayoutConstants.previewY;
        int trackX = LayoutConstants.iconY;
        float thumbStart = (float)topIndex / (float)items.size();
        float thumbSize;
        if ((thumbSize = (float)visibleRows / (float)items.size()) > 1.0F) {
          thumbSize = 1.0F;
        }

        if (thumbStart + thumbSize > 1.0F) {
          thumbSize = 1.0F - thumbStart;
        }

        int thumbY = (int)(thumbStart * (float)trackHeight);
        int thumbHeight = (int)(thumbSize * (float)trackHeight);
        g.setGrayScale(200);
        // Gray track, then a darker gray edge down its right side and across its bottom, then the
        // thumb inside in dark gray.
        g.fillRect(trackX, 35, 4, trackHeight);
        setColorScheme(g, 4);
        g.drawLine(trackX + 4, 35, trackX + 4, 35 + trackHeight - 1);
        g.drawLine(trackX + 4, 35 + trackHeight - 1, trackX + 4 + 6, 35 + trackHeight - 1);
        setColorScheme(g, 1);
        g.fillRect(trackX + 4 + 1, 35 + thumbY, 6, thumbHeight);
      } catch (Exception e) {
      }
    }

  }

  /**
   * Like drawScrollBar but takes an item count and does not cut a thumb that would run past the
   * track end.
   */
  public final void drawScrollThumb(Graphics g, int totalItems, int topIndex, int visibleRows) {
    if (totalItems > 0) {
      int trackHeight = LayoutConstants.previewY;
      int trackX = LayoutConstants.iconY;
      float thumbStart = (float)topIndex / (float)totalItems;
      float thumbSize;
      if ((thumbSize = (float)visibleRows / (float)totalItems) > 1.0F) {
        thumbSize = 1.0F;
      }

      int thumbY = (int)(thumbStart * (float)trackHeight);
      int thumbHeight = (int)(thumbSize * (float)trackHeight);
      g.setGrayScale(200);
      g.fillRect(trackX, 35, 4, trackHeight);
      setColorScheme(g, 4);
      g.drawLine(trackX + 4, 35, trackX + 4, 35 + trackHeight - 1);
      g.drawLine(trackX + 4, 35 + trackHeight - 1, trackX + 4 + 6, 35 + trackHeight - 1);
      setColorScheme(g, 1);
      g.fillRect(trackX + 4 + 1, 35 + thumbY, 6, thumbHeight);
    }

  }

  /**
   * Moves the cursor down until it reaches the last visible row, then scrolls the list one step.
   * Past the end it returns both cursor and list to the top, so repeated calls cycle through all
   * items.
   */
  public final void ensureVisible(Vector items, int visibleRows) {
    if (this.itemCursor < visibleRows - 1) {
      this.moveCursorDown();
    } else if (endIndex(this.topIndex, visibleRows) < lastIndexOf(items)) {
      this.scrollListDown(items, visibleRows);
    } else {
      this.setCursor(0);
      this.setTopIndex(0, items, visibleRows);
    }

  }

  /**
   * An index is accepted only if a full window still fits after it (index <= size - visibleRows);
   * otherwise topIndex stays unchanged. A negative result is then set to 0.
   */
  public final void setTopIndex(int index, Vector items, int visibleRows) {
    if (index <= items.size() - 1 - (visibleRows - 1)) {
      this.topIndex = index;
    }

    if (this.topIndex < 0) {
      this.topIndex = 0;
    }

  }

  /**
   * Returns to the first item with the cursor on the top row.
   */
  public final void resetTop() {
    this.topIndex = 0;
    this.setCursor(0);
  }

  /**
   * Draws a popup menu: a 27 px header with the localized title, then 20 px per item. By default
   * the menu ends 27 px above statusY, or it starts at y 30 when LayoutConstants.menuAtTop is set.
   * Example: 3 items give menuY = statusY - 87.
   */
  public final void drawMenu(Graphics g, Vector items, String title) {
    int itemCount = items.size();
    int menuWidth = LayoutConstants.scrollBottomY;
    int menuY = LayoutConstants.statusY - 27 - 20 * itemCount;
    if (LayoutConstants.menuAtTop) {
      menuY = 30;
    }

    // On screens of at least 240x280 with hasPreview set, the layout constants are rebuilt from
    // this Graphics and the cached widths are reloaded.
    if (g.getClipHeight() >= 280 && g.getClipWidth() >= 240 && LayoutConstants.hasPreview) {
      System.out.println("Entro al if");
      new SplashScreen(this.midlet);
      SplashScreen.initLayout(g);
      this.bodyWidth = LayoutConstants.hintY;
      menuWidth = LayoutConstants.scrollBottomY;
      this.leftColumn = LayoutConstants.buttonRowY;
      this.textWidth = LayoutConstants.labelY;
      this.bodyWidth = LayoutConstants.hintY;
      this.valueColumn = LayoutConstants.leftThumbX;
    }

    int textY = menuY + LayoutConstants.headerBaseline;
    int entryY = menuY + 27 + 20;
    setColorScheme(g, 4);
    g.fillRect(5, menuY, menuWidth, 27);
    setColorScheme(g, 10);
    g.fillRect(5, menuY + 27, menuWidth, 20 * itemCount);
    setColorScheme(g, 9);
    g.drawRect(5, menuY, menuWidth, 27 + 20 * itemCount);

    for(int i = 0; i < itemCount - 1; ++i) {
      g.drawLine(5, entryY + i * 20, menuWidth + 5, entryY + i * 20);
    }

    // entryY is the bottom of the first row, and drawSelectionBox steps back one row, so subCursor
    // 0 highlights the first item.
    this.drawSelectionBox(g, this.subCursor, 5, entryY, menuWidth, 20);
    int lineY = 0;
    g.setGrayScale(255);
    // title is a key for PrintUtils.getString, while the items are drawn as given.
    this.drawAlignedText(g, 12, menuY + 1, PrintUtils.getString(title), 2, this.textWidth, true, 16);
    g.setGrayScale(0);

    for(int i = 0; i < itemCount; ++i) {
      String itemText = new String((String)items.elementAt(i));
      this.drawAlignedText(g, 12, textY + lineY++ * 20, itemText, 2, this.textWidth, false, 0);
    }

  }

  /**
   * Fills only the soft-key backgrounds, and only for non-empty labels: scheme 5 for the key named
   * by selected (1 left, 2 right), scheme 7 otherwise. drawTitledPanel draws the labels over them.
   */
  public final void drawSoftKeys(Graphics g, String leftKey, String rightKey, int selected) {
    if (leftKey.length() > 0) {
      setColorScheme(g, selected == 1 ? 5 : 7);
      g.fillRect(5, LayoutConstants.barY, LayoutConstants.trimWidth, 22);
    }

    if (rightKey.length() > 0) {
      setColorScheme(g, selected == 2 ? 5 : 7);
      g.fillRect(LayoutConstants.extraWidth, LayoutConstants.barY, LayoutConstants.trimWidth, 22);
    }

  }

  /**
   * Draws a grid of tiles, each with an icon loaded from the path in services and the label at the
   * same index in visibleLabels, centred below it. The outer loop runs cellCols times and the
   * inner loop cellRows times. Tile (col, row) is highlighted when it matches selectedCol and
   * selectedRow. Drawing stops after the last service, so services must hold at least one path and
   * visibleLabels at least as many labels as services.
   */
  public final void drawIconGrid(Graphics g, int selectedCol, int selectedRow, Vector services) {
    int cellW = LayoutConstants.gridRowsHint;
    int cellH = LayoutConstants.gridColsHint;
    int startX = LayoutConstants.lineGap;
    int startY = LayoutConstants.rowHeight;
    int spacing = LayoutConstants.strokeWidth;
    int serviceIndex = 0;
    // Icons are centred as if 25 px wide, and labels start 32 px plus the border width below the
    // icon top.
    int iconX = startX + (cellW - 25) / 2;
    int iconY = startY + LayoutConstants.textHeight;
    int labelX = startX + cellW / 2;
    int labelY = iconY + 32 + LayoutConstants.borderWidth;

    for(int row = 0; row < LayoutConstants.cellCols; ++row) {
      for(int col = 0; col < LayoutConstants.cellRows; ++col) {
        if (selectedCol == col && selectedRow == row) {
          setColorScheme(g, 8);
        } else {
          setColorScheme(g, 10);
        }

        g.fillRect(startX + cellW * col + spacing * col, startY + cellH * row + spacing * row, cellW, cellH);
        drawImageAt(g, (String)services.elementAt(serviceIndex), iconX + cellW * col + spacing * col, iconY + cellH * row + spacing * row);
        setBlack(g);
        this.drawAlignedText(g, labelX + cellW * col + spacing * col, labelY + cellH * row + spacing * row, (String)this.visibleLabels.elementAt(serviceIndex), 1, this.leftColumn, true, 8);
        ++serviceIndex;
        if (serviceIndex > services.size() - 1) {
          return;
        }
      }
    }

  }

  /**
   * Fills the highlight for row index, counting rows from one row above offsetY.
   */
  public final void drawSelectionBox(Graphics g, int index, int offsetX, int offsetY, int width, int height) {
    int entryY = offsetY + (index - 1) * height;
    setColorScheme(g, 8);
    g.fillRect(offsetX, entryY, width, height);
  }

  /**
   * Draws a box with a 24 px header and a 60 px body ending 24 px above statusY, showing title,
   * message and a progress bar with its percentage.
   */
  public final void drawProgressDialog(Graphics g, String title, String message) {
    int boxWidth = LayoutConstants.lowerY;
    int textWidth = LayoutConstants.lowestY;
    int boxY = LayoutConstants.statusY - 24 - 60;
    int barY = boxY + 24 + 12;
    setColorScheme(g, 4);
    g.fillRect(5, boxY, boxWidth, 24);
    setColorScheme(g, 10);
    g.fillRect(5, boxY + 24, boxWidth, 60);

    try {
      Image icon = Image.createImage("/image/info.png");
      g.drawImage(icon, 5, boxY, 20);
    } catch (Exception e) {
    }

    setColorScheme(g, 9);
    g.drawRect(5, boxY, boxWidth, 84);
    g.setGrayScale(255);
    this.drawAlignedText(g, 17 + LayoutConstants.textInset, boxY + 2, title, 2, textWidth, true, 16);
    g.setGrayScale(0);
    this.drawAlignedText(g, 10, barY - 9, message, 2, textWidth, true, 0);
    setColorScheme(g, 4);
    // The bar outline spans x 10..109, so a fill of progressPercent px covers exactly 1 px per
    // percent and 100 percent fills it.
    g.drawRect(10, barY + 16, 99, 23);
    g.setGrayScale(80);
    // At 100 percent the dialog marks progress done. A value above 100, possible only by setting
    // the field directly since setProgress caps it, resets progress to 0 and closes it.
    if (this.progressPercent <= 100) {
      g.fillRect(10, barY + 16, this.progressPercent, 23);
      // Clears any pending key every frame, so key presses while the bar is shown are dropped.
      this.resetKeys();
      if (this.progressPercent == 100) {
        this.progressActive = false;
      }
    } else {
      this.progressActive = false;
      this.progressPercent = 0;
    }

    g.setGrayScale(150);
    String progressMessage = (new StringBuffer(String.valueOf(String.valueOf(this.progressPercent)))).append("%").toString();
    // Centres the percentage on x 59, the middle of the bar.
    drawText(g, 59 - g.getFont().stringWidth(progressMessage) / 2, barY + 18, progressMessage);
  }

  /**
   * Wraps message into lines and draws a box of 24 px header plus 20 px per line, plus one extra
   * 20 px row, ending 24 px above statusY. Example: 3 wrapped lines give lineCount 4 and boxY =
   * statusY - 104. The soft-key labels are drawn just above statusY.
   */
  public final void drawAlertDialog(Graphics g, String message, String leftKey, String rightKey) {
    Vector cachedLines = new Vector();
    cachedLines = this.wrapText(g, message, LayoutConstants.lowestY, 0);
    int lineCount = cachedLines.size() + 1;
    int boxWidth = LayoutConstants.lowerY;
    int textWidth = LayoutConstants.lowestY;
    int boxY = LayoutConstants.statusY - 24 - 20 * lineCount;
    int textY = boxY + 28;
    setColorScheme(g, 4);
    g.fillRect(5, boxY, boxWidth, 24);
    setColorScheme(g, 10);
    g.fillRect(5, boxY + 24, boxWidth, 20 * lineCount);

    try {
      Image icon = Image.createImage("/image/alert.png");
      g.drawImage(icon, 5, boxY, 20);
    } catch (Exception e) {
    }

    setColorScheme(g, 9);
    g.drawRect(5, boxY, boxWidth, 24 + 20 * lineCount);
    int lineY = 0;
    System.gc();
    System.gc();
    System.gc();
    String headerTitle;
    // An empty localized header falls back to "Alert".
    if ((headerTitle = PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_ALERT")).equals("")) {
      headerTitle = "Alert";
    }

    System.gc();
    g.setGrayScale(255);
    this.drawAlignedText(g, 17 + LayoutConstants.textInset, boxY + 1, headerTitle, 2, textWidth, true, 16);
    g.setGrayScale(0);

    // Draws only the wrapped lines; the extra row counted in lineCount is left for spacing.
    for(int i = 0; i < lineCount - 1; ++i) {
      String line = new String((String)cachedLines.elementAt(i));
      this.drawAlignedText(g, 12, textY + lineY++ * 20, line, 2, textWidth, false, 0);
    }

    this.drawAlignedText(g, 15, LayoutConstants.statusY - 17, leftKey, 2, this.leftColumn, false, 0);
    this.drawAlignedText(g, 127, LayoutConstants.statusY - 17, rightKey, 2, this.leftColumn, false, 0);
  }

  /**
   * The alert layout with a fixed header and an input box showing inputBuffer, caret included. The
   * input box sits at a fixed y 157 and does not move with the dialog height.
   */
  public final void drawPinDialog(Graphics g, String message, String leftKey, String rightKey) {
    Vector cachedLines = new Vector();
    cachedLines = this.wrapText(g, message, LayoutConstants.lowestY, 0);
    int lineCount = cachedLines.size() + 1;
    int boxWidth = LayoutConstants.lowerY;
    int textWidth = LayoutConstants.lowestY;
    int boxY = LayoutConstants.statusY - 24 - 20 * lineCount;
    int textY = boxY + 28;
    setColorScheme(g, 4);
    g.fillRect(5, boxY, boxWidth, 24);
    setColorScheme(g, 10);
    g.fillRect(5, boxY + 24, boxWidth, 20 * lineCount);

    try {
      Image icon = Image.createImage("/image/alert.png");
      g.drawImage(icon, 5, boxY, 20);
    } catch (Exception e) {
    }

    setColorScheme(g, 9);
    g.drawRect(5, boxY, boxWidth, 24 + 20 * lineCount);
    int lineY = 0;
    g.setGrayScale(255);
    this.drawAlignedText(g, 17 + LayoutConstants.textInset, boxY + 1, "Enter Obex PIN", 2, textWidth, true, 16);
    g.setGrayScale(0);

    for(int i = 0; i < lineCount - 1; ++i) {
      String line = new String((String)cachedLines.elementAt(i));
      this.drawAlignedText(g, 12, textY + lineY++ * 20, line, 2, textWidth, false, 0);
    }

    this.drawAlignedText(g, 15, LayoutConstants.statusY - 17, leftKey, 2, this.leftColumn, false, 0);
    this.drawAlignedText(g, 127, LayoutConstants.statusY - 17, rightKey, 2, this.leftColumn, false, 0);
    setColorScheme(g, 12);
    g.drawRect(12, 157, LayoutConstants.hintTextY, 22);
    setColorScheme(g, 6);
    g.fillRect(13, 158, LayoutConstants.hintTextY - 1, 21);
    setBlack(g);
    this.drawAlignedText(g, 17, 157, this.inputBuffer.toString(), 2, LayoutConstants.hintTextY, true, 0);
  }

  /**
   * Loads the image each call. Any failure, such as a missing resource, is ignored, so that image
   * is simply not drawn.
   */
  public static void drawImageAt(Graphics g, String path, int x, int y) {
    try {
      Image img = Image.createImage(path);
      g.drawImage(img, x, y, 20);
    } catch (IOException e) {
    } catch (Exception e) {
    }

  }

  /**
   * Draws up to six lines at x 17: the first two bold, then four plain. A 5 px gap comes before
   * the third line, and each line starts where the previous one ended.
   */
  public final void drawSummaryLines(Graphics g, Vector items, int startY) {
    int size = items.size();
    int y = 0;
    int index = 0;
    setBlack(g);
    if (0 < size) {
      y = this.drawAlignedText(g, 17, startY, (String)items.elementAt(index++), 2, this.leftColumn, true, 0);
    }

    if (index < size) {
      y = this.drawAlignedText(g, 17, y + 0, (String)items.elementAt(index++), 2, this.leftColumn, true, 0);
    }

    if (index < size) {
      y = this.drawAlignedText(g, 17, y + 5, (String)items.elementAt(index++), 2, this.leftColumn, false, 0);
    }

    if (index < size) {
      y = this.drawAlignedText(g, 17, y + 0, (String)items.elementAt(index++), 2, this.leftColumn, false, 0);
    }

    if (index < size) {
      y = this.drawAlignedText(g, 17, y + 0, (String)items.elementAt(index++), 2, this.leftColumn, false, 0);
    }

    if (index < size) {
      this.drawAlignedText(g, 17, y + 0, (String)items.elementAt(index), 2, this.leftColumn, false, 0);
    }

  }

  /**
   * Draws the printer list from path/status pairs as refreshLabels stores them. When a printer is
   * selected, its localized header and name come first from y 41 with a separator line, and startY
   * is then ignored. With no entries, a single localized message is drawn instead.
   */
  public final void drawDeviceList(Graphics g, Vector items, int startY) {
    int entryCount = items.size();
    int y = startY;
    int shown = 0;
    boolean isDark = true;
    setBlack(g);
    int index = 0;
    // The list then starts at 61 + 2 * bold font height, the same offset drawHeaderHighlight uses.
    if (this.selectedName.toString().length() > 0) {
      int labelBottom = this.drawAlignedText(g, 15, 41, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_CURRENT"), 2, this.leftColumn, true, 0);
      y = this.drawAlignedText(g, 15, labelBottom + 3, this.selectedName.toString(), 2, this.leftColumn, true, 0) + 8;
      setColorScheme(g, 4);
      g.drawLine(14, y, LayoutConstants.scrollTopY, y);
      y += 9;
    }

    if (entryCount == 0) {
      String nodevice = PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FIRSTLINE");
      setBlack(g);
      this.drawAlignedText(g, 15, y + 7, nodevice, 2, this.leftColumn, true, 0);
      return;
    }

    // entries alternate between a bold name line and a smaller status line
    while (shown < entryCount && index < items.size()) {
      String item = (String)items.elementAt(index);
      // Even positions hold paths, drawn bold and black; odd positions hold statuses, drawn small
      // and gray. Lines are 15 px apart, so each printer takes 30 px.
      if (isDark) {
        setBlack(g);
        this.drawAlignedText(g, 15, y - 2, item, 2, this.leftColumn, isDark, 0);
      } else {
        setColorScheme(g, 4);
        this.drawAlignedText(g, 15, y - 1, item, 2, this.leftColumn, isDark, 8);
      }

      isDark = !isDark;
      ++index;
      ++shown;
      y += 15;
    }

  }

  /**
   * Draws every item one lineHeight apart at x + offsetX, or a localized no-printer message at
   * (15, startY) when items is empty.
   */
  public final void drawItemsAt(Graphics g, Vector items, int x, int offsetX, int startY, int lineHeight) {
    int entryCount = items.size();
    setBlack(g);
    if (entryCount == 0) {
      String nodevice = PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FIRSTLINE");
      setBlack(g);
      this.drawAlignedText(g, 15, startY, nodevice, 2, this.leftColumn, true, 0);
      return;
    }

    for(int i = 0; i < entryCount; ++i) {
      this.drawAlignedText(g, x + offsetX, startY + i * lineHeight, (String)items.elementAt(i), 2, this.leftColumn - 2, false, 0);
    }

  }

  /**
   * Like drawItemsAt, but the width limit comes from rightMargin and nothing is drawn for an empty
   * list.
   */
  public final void drawItemsInColumn(Graphics g, Vector items, int x, int offsetX, int startY, int lineHeight, int rightMargin) {
    int entryCount = items.size();
    setBlack(g);

    for(int i = 0; i < entryCount; ++i) {
      this.drawAlignedText(g, x + offsetX, startY + i * lineHeight, (String)items.elementAt(i), 2, rightMargin, false, 0);
    }

  }

  /**
   * Highlights row index of height px, leaving the row's last pixel line unfilled as a gap.
   */
  public final void drawHighlightBar(Graphics g, int index, int offsetX, int offsetY, int width, int height) {
    int itemY = offsetY + index * height;
    setColorScheme(g, 8);
    g.fillRect(offsetX, itemY, width, height - 1);
  }

  /**
   * Draws the lines from topIndex on, at most LayoutConstants.cellGapY of them. A line beginning
   * with "<" loses the marker and is drawn bold. With flags 8, a small font, the line pitch
   * shrinks by 3 px.
   */
  public final void drawVisibleItems(Graphics g, Vector items, int flags, int x, int offsetX, int startY, int lineHeight, int maxWidth) {
    int entryCount = items.size();
    int yadjust = 0;
    if (flags == 8) {
      yadjust = 3;
    }

    setBlack(g);
    int index = 0;

    for(int i = this.topIndex; i < entryCount && i < this.topIndex + LayoutConstants.cellGapY; ++i) {
      String item = (String)items.elementAt(i);
      boolean bold;
      // a leading "<" marks a bold line
      if (item.startsWith("<")) {
        bold = true;
        try {
          item = item.substring("<".length());
        } catch (IndexOutOfBoundsException e) {
        }
      } else {
        bold = false;
      }

      this.drawAlignedText(g, x + offsetX, startY + index++ * (lineHeight - yadjust), item, 2, maxWidth + 0, bold, flags);
    }

  }

  /**
   * Same window and spacing as drawVisibleItems, but every line is drawn bold and a leading "<" is
   * left in the text.
   */
  public final void drawVisibleItemsPlain(Graphics g, Vector items, int flags, int x, int offsetX, int startY, int lineHeight, int maxWidth) {
    int entryCount = items.size();
    int yadjust = 0;
    if (flags == 8) {
      yadjust = 3;
    }

    setBlack(g);
    int index = 0;

    for(int i = this.topIndex; i < entryCount && i < this.topIndex + LayoutConstants.cellGapY; ++i) {
      String item = (String)items.elementAt(i);
      this.drawAlignedText(g, x + offsetX, startY + index++ * (lineHeight - yadjust), item, 2, maxWidth + 0, true, flags);
    }

  }

  /**
   * The soft-key backgrounds go first so the white title and the centred key labels are drawn on
   * top of them.
   */
  public final void drawTitledPanel(Graphics g, String title, String leftKey, String rightKey, int selection) {
    this.drawSoftKeys(g, leftKey, rightKey, selection);
    g.setGrayScale(255);
    this.drawAlignedText(g, 30, LayoutConstants.titleBaseline, title, 2, this.bodyWidth, true, 0);
    this.drawAlignedText(g, LayoutConstants.rightThumbX, LayoutConstants.bottomBarY, leftKey, 1, this.valueColumn, true, 0);
    this.drawAlignedText(g, LayoutConstants.farRightX, LayoutConstants.bottomBarY, rightKey, 1, this.valueColumn, true, 0);
  }

  /**
   * Draws the preview for the current layout id at a fixed y of 47.
   */
  public final void drawIcon(Graphics g) {
    drawImageAt(g, iconPath(this.imageIndex), LayoutConstants.halfContentWidth, 47);
  }

  /**
   * Example: index 3 gives "/image/3-up.png".
   */
  public static String iconPath(int index) {
    return (new StringBuffer("/image/")).append(index).append("-up.png").toString();
  }

  /**
   * The first call blocks the calling thread for 2 s, marks the splash done, sets the MIDlet's
   * screenReady flag, moves to state 3 and stops the model, ignoring any error from the stop.
   * Later calls do nothing.
   */
  public final void finishSplash() {
    if (!this.splashDone) {
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      this.splashDone = true;
      System.gc();
      Thread.yield();
      ((BppPrintTest)this.midlet).screenReady = true;
      this.state = 3;
      this.progressActive = false;

      try {
        ((BppPrintTest)this.midlet).model.stop();
      } catch (Exception e) {
      }
    }

  }

  /**
   * Highlights printer index as a two-line block of 2 * itemHeight - 1 px. When a printer is
   * selected, baseY is replaced by the list start that drawDeviceList computes: label at 41 plus
   * font height, 3 px gap, name plus font height, 8 and 9 px around the line, giving 61 + 2 * font
   * height.
   */
  public final void drawHeaderHighlight(Graphics g, int index, int baseY, int x, int width, int itemHeight) {
    int offsetY = baseY;
    if (this.selectedName.toString().length() > 0) {
      // leave room for the "current device" header
      g.setFont(Font.getFont(0, 1, 0));
      offsetY = 61 + 2 * g.getFont().getHeight();
    }

    int entryY = offsetY + itemHeight * 2 * index;
    setColorScheme(g, 8);
    g.fillRect(x, entryY, width, 2 * itemHeight - 1);
  }

  /**
   * Same two-line block as drawHeaderHighlight without the header offset.
   */
  public final void drawBlockHighlight(Graphics g, int index, int baseY, int x, int width, int tileHeight) {
    int itemY = baseY + tileHeight * 2 * index;
    setColorScheme(g, 8);
    g.fillRect(x, itemY, width, 2 * tileHeight - 1);
  }

  /**
   * Caps the value at 100, so drawProgressDialog's 100 percent branch ends the progress.
   */
  public final void setProgress(int percent) {
    this.progressActive = true;
    this.progressPercent = percent > 100 ? 100 : percent;
    this.repaint();
  }

  /**
   * A printer already listed under the same path and owner only gets its status changed to
   * "recently used" or "found". Otherwise it is added with that status.
   */
  public final void addFoundDevice(JobSettings device, boolean isRecent) {
    int index;
    if ((index = this.indexOfEntry(device.path, device.owner)) > -1) {
      if (isRecent) {
        this.setEntryStatus(index, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_RECENTLYUSED"));
      } else {
        this.setEntryStatus(index, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FOUND"));
      }

    } else {
      if (isRecent) {
        this.addEntry(device.path, device.owner, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_RECENTLYUSED"), device);
      } else {
        this.addEntry(device.path, device.owner, PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_FOUND"), device);
      }

    }
  }

  // entries holds three strings per device: path, owner and status
  public final void addEntry(String path, String owner, String status, JobSettings device) {
    this.entries.addElement(path);
    this.entries.addElement(owner);
    this.entries.addElement(status);
    this.devices.addElement(device);
    this.setCursorMax((this.entries.size() - 1) / 3);
  }

  /**
   * Returns the position in entries (a multiple of 3) of the printer with this path and owner, not
   * its printer index. Returns -1 when either is null or blank, or when no match is found.
   */
  public final int indexOfEntry(String path, String owner) {
    if (path != null && owner != null) {
      if (path.trim().length() != 0 && owner.trim().length() != 0) {
        for(int i = 0; i < this.entries.size(); i += 3) {
          String currentPath = (String)this.entries.elementAt(i);
          String currentOwner = (String)this.entries.elementAt(i + 1);
          // Blankness is checked on trimmed values, but the match compares the strings exactly.
          if (path.trim().length() > 0 && owner.trim().length() > 0 && currentPath.equals(path) && currentOwner.equals(owner)) {
            return i;
          }
        }

        return -1;
      } else {
        return -1;
      }
    } else {
      return -1;
    }
  }

  /**
   * index must be a position from indexOfEntry; the status string is two places after it.
   */
  public final void setEntryStatus(int index, String status) {
    this.entries.setElementAt(status, index + 2);
  }

  /**
   * Marks every listed printer as "recently used", stepping from the first status slot in threes.
   */
  public final void resetEntryStatus() {
    for(int i = 2; i < this.entries.size(); i += 3) {
      this.entries.setElementAt(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_BTDEVICE_DATA_RECENTLYUSED"), i);
    }
  }

  /**
   * Fills visibleLabels with path and status pairs for printers from topIndex on, up to pageRows
   * strings. Any error, such as an entry that is not a String, is swallowed and leaves the labels
   * built so far.
   */
  public final void refreshLabels() {
    try {
      this.visibleLabels.removeAllElements();
      this.filterText = "";
      int index = 0;

      // index goes up once in the body and once in the loop step, so each printer uses two label
      // slots. Example: pageRows 8 and 5 printers give 8 labels for the first 4, and cursorMax (8
      // - 1) / 2 = 3.
      for(int i = this.topIndex * 3; i < this.entries.size() && index < this.pageRows; ++index) {
        String value = (String)this.entries.elementAt(i);
        this.visibleLabels.addElement(value);
        ++index;
        if (index >= this.pageRows) {
          break;
        }

        value = (String)this.entries.elementAt(i + 2);
        this.visibleLabels.addElement(value);
        i += 3;
      }

      this.setCursorMax((this.visibleLabels.size() - 1) / 2);
    } catch (Exception e) {
    }

  }

  /**
   * A null query is ignored; otherwise the text is stored for the screen that pendingScreen 17
   * selects, and a DelayThread is started with this canvas.
   */
  public final void startSearch(String query) {
    if (query != null) {
      this.searchText.setLength(0);
      this.searchText.append(query);
      this.pendingScreen = 17;
      (new DelayThread(this)).start();
    }

  }

  /**
   * One path per printer, for at most LayoutConstants.tinyGap printers from topIndex on. The
   * cursor range is set to the number of paths shown.
   */
  public final void refreshDeviceLabels() {
    this.visibleLabels.removeAllElements();
    this.filterText = "";

    int i;
    for(i = this.topIndex; i < this.devices.size() && i < this.topIndex + LayoutConstants.tinyGap; ++i) {
      String value = (String)this.entries.elementAt(i * 3);
      this.visibleLabels.addElement(value);
    }

    this.setCursorMax(this.visibleLabels.size() - 1);
  }

  /**
   * Shows the names of up to pageRows paper sizes from topIndex on, then draws a scroll bar over
   * the full list.
   */
  public final void refreshPapers(Graphics g) {
    this.visibleLabels.removeAllElements();
    this.filterText = "";
    Vector papers = ((BppPrintTest)this.midlet).model.getPaperSizes();

    for(int i = this.topIndex; i < papers.size() && i < this.topIndex + this.pageRows; ++i) {
      PaperInfo paper = (PaperInfo)papers.elementAt(i);
      this.visibleLabels.addElement(paper.name);
    }

    this.setCursorMax(this.visibleLabels.size() - 1);
    this.drawScrollBar(g, papers, this.topIndex, this.pageRows);
  }

  /**
   * Like refreshPapers, but the window size is LayoutConstants.cellCount.
   */
  public final void refreshLayouts(Graphics g) {
    this.visibleLabels.removeAllElements();
    this.filterText = "";
    Vector layouts = ((BppPrintTest)this.midlet).model.getLayouts();

    for(int i = this.topIndex; i < layouts.size() && i < this.topIndex + LayoutConstants.cellCount; ++i) {
      ImageLayout layout = (ImageLayout)layouts.elementAt(i);
      this.visibleLabels.addElement(layout.name);
    }

    this.setCursorMax(this.visibleLabels.size() - 1);
    this.drawScrollBar(g, layouts, this.topIndex, LayoutConstants.cellCount);
  }

  /**
   * Any error from the model gives an empty vector, so callers that check size() just do nothing.
   */
  public final Vector getPaperList() {
    try {
      return ((BppPrintTest)this.midlet).model.getPaperSizes();
    } catch (Exception e) {
      return new Vector();
    }
  }

  public final Vector getLayoutList() {
    try {
      return ((BppPrintTest)this.midlet).model.getLayouts();
    } catch (Exception e) {
      return new Vector();
    }
  }

  /**
   * index is a printer index. The printer's three strings and its JobSettings are removed, and the
   * model is asked to forget it. If it was the selected printer, the selection is cleared. An
   * index out of range throws before anything is removed, and the outer catch hides it.
   */
  public final void removeDevice(int index) {
    try {
      String path = (String)this.entries.elementAt(index * 3);
      if (path.equals(this.selectedName.toString())) {
        this.selectedName.setLength(0);
        this.selectedDevice = null;
      }

      // Removing the last printer moves the window up one so it does not start past the end.
      if (index == this.devices.size() - 1) {
        this.setTopIndex(this.topIndex - 1, this.devices, LayoutConstants.tinyGap);
      }

      // Each removal moves the later elements down, so three removals at the same position take
      // the path, owner and status.
      this.entries.removeElementAt(index * 3);
      this.entries.removeElementAt(index * 3);
      this.entries.removeElementAt(index * 3);
      JobSettings device = (JobSettings)this.devices.elementAt(index);
      this.devices.removeElementAt(index);

      try {
        ((BppPrintTest)this.midlet).model.forgetPrinter(device);
      } catch (Exception e) {
      }
    } catch (Exception e) {
    }

    // With no printers left, (0 - 1) / 3 is 0 in integer division, so setCursorMax(0) puts the
    // cursor on 0.
    this.setCursorMax((this.entries.size() - 1) / 3);
  }

  /**
   * Picks state 13 when any printer is known and 27 when none is, for both state and
   * pendingScreen.
   */
  public final void updateScanState() {
    if (this.devices.size() > 0) {
      this.state = 13;
      this.pendingScreen = 13;
      this.pendingRedraw = false;
    } else {
      this.state = 27;
      this.pendingScreen = 27;
    }

    this.savedCursor = this.itemCursor;
  }

  /**
   * Takes the printer under the cursor (topIndex + itemCursor), gives it to the model, records its
   * path as the selected name, enters state 7 and goes back to the top. With no printers it
   * requests screen 26. Errors are swallowed.
   */
  public final void connectSelectedDevice() {
    try {
      int actualIndex = this.topIndex + this.itemCursor;
      if (this.devices.size() > 0) {
        this.detailsShown = false;
        this.state = 7;
        this.selectedDevice = (JobSettings)this.devices.elementAt(actualIndex);
        ((BppPrintTest)this.midlet).model.setSettings(this.selectedDevice);
        this.selectedName.setLength(0);
        this.selectedName.append(this.selectedDevice.path);
        this.resetTop();
      } else {
        this.state = 26;
        this.pendingScreen = 26;
      }

    } catch (Exception e) {
    }
  }

  /**
   * Stores the id and name of the paper under the cursor, passes the id to the model and goes back
   * to the top; an empty list changes nothing.
   */
  public final void selectCurrentPaper() {
    try {
      Vector papers;
      if ((papers = this.getPaperList()).size() > 0) {
        this.selectedId = ((PaperInfo)papers.elementAt(this.topIndex + this.itemCursor)).id;
        this.selectedPaperName.setLength(0);
        this.selectedPaperName.append(((PaperInfo)papers.elementAt(this.topIndex + this.itemCursor)).name);
        ((BppPrintTest)this.midlet).model.setPaper(this.selectedId);
        this.resetTop();
      }
    } catch (Exception e) {
    }

  }

  /**
   * Same as selectCurrentPaper but always takes the first paper size.
   */
  public final void selectFirstPaper() {
    try {
      Vector papers;
      if ((papers = this.getPaperList()).size() > 0) {
        this.selectedId = ((PaperInfo)papers.elementAt(0)).id;
        this.selectedPaperName.setLength(0);
        this.selectedPaperName.append(((PaperInfo)papers.elementAt(0)).name);
        ((BppPrintTest)this.midlet).model.setPaper(this.selectedId);
        this.resetTop();
      }
    } catch (Exception e) {
    }

  }

  /**
   * index is absolute, not relative to topIndex. The layout's id becomes imageIndex, which
   * drawIcon uses, and the state returns to 3.
   */
  public final void selectLayout(int index) {
    try {
      Vector layouts;
      if ((layouts = this.getLayoutList()).size() > 0) {
        this.state = 3;
        this.imageIndex = ((ImageLayout)layouts.elementAt(index)).id;
        this.selectedLayoutName.setLength(0);
        this.selectedLayoutName.append(((ImageLayout)layouts.elementAt(index)).name);
        ((BppPrintTest)this.midlet).model.setLayout(this.imageIndex);
        this.resetTop();
      }
    } catch (Exception e) {
    }

  }

  /**
   * Same as selectLayout with index 0.
   */
  public final void selectFirstLayout() {
    try {
      Vector layouts;
      if ((layouts = this.getLayoutList()).size() > 0) {
        this.state = 3;
        this.imageIndex = ((ImageLayout)layouts.elementAt(0)).id;
        this.selectedLayoutName.setLength(0);
        this.selectedLayoutName.append(((ImageLayout)layouts.elementAt(0)).name);
        ((BppPrintTest)this.midlet).model.setLayout(this.imageIndex);
        this.resetTop();
      }
    } catch (Exception e) {
    }

  }

  /**
   * The header for a selected printer uses four label lines, which is two printers, so pageRows
   * drops by 4. The scroll bar counts printers, so it gets pageRows / 2 rows. Labels are refreshed
   * before the highlight so the cursor range is current.
   */
  public final void drawDeviceScreen(Graphics g) {
    this.pageRows = this.selectedName.toString().length() > 0 ? LayoutConstants.smallGap - 4 : LayoutConstants.smallGap;
    this.refreshLabels();
    this.drawScrollBar(g, this.devices, this.topIndex, this.pageRows / 2);
    this.drawHeaderHighlight(g, this.itemCursor, 36, 11, LayoutConstants.footerY, 15);
    this.drawDeviceList(g, this.visibleLabels, 36);
    this.drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_R_RS_BUF_BTSELECT_VIEW_TITLE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_SELECT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_OPTIONS"), 1);
  }

  /**
   * The same list as drawDeviceScreen without the title and soft keys.
   */
  public final void drawDeviceListOnly(Graphics g) {
    this.pageRows = this.selectedName.toString().length() > 0 ? LayoutConstants.smallGap - 4 : LayoutConstants.smallGap;
    this.refreshLabels();
    this.drawScrollBar(g, this.devices, this.topIndex, this.pageRows / 2);
    this.drawHeaderHighlight(g, this.itemCursor, 36, 11, LayoutConstants.footerY, 15);
    this.drawDeviceList(g, this.visibleLabels, 36);
  }

  /**
   * One path per row, so the scroll bar window equals the row count.
   */
  public final void drawDeleteScreen(Graphics g) {
    this.pageRows = LayoutConstants.tinyGap;
    this.refreshDeviceLabels();
    this.drawScrollBar(g, this.devices, this.topIndex, LayoutConstants.tinyGap);
    this.drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE"), PrintUtils.getString("JAVA_APP_HPPC_QTN_BTSELECT_VIEW_MENU_DELETE_BTN"), PrintUtils.getString("JAVA_APP_HPPC_QTN_CANCEL"), 1);
  }

  /**
   * helpText is a localized key. Its text is wrapped only when the key differs from filterText, so
   * scrolling reuses the wrapped lines.
   */
  public final void drawHelpScreen(Graphics g, String helpText) {
    if (!helpText.equals(this.filterText)) {
      this.visibleLabels.removeAllElements();
      // Set before wrapText because bold sections are padded to a multiple of pageRows.
      this.pageRows = LayoutConstants.cellGapY;
      this.visibleLabels = this.wrapText(g, PrintUtils.getString(helpText), LayoutConstants.menuY, 0);
      this.filterText = helpText;
    }

    this.setCursorMax(this.visibleLabels.size() - 1);
    this.drawVisibleItems(g, this.visibleLabels, 0, 15, 0, 39, 18, LayoutConstants.menuY);
    this.drawScrollBar(g, this.visibleLabels, this.topIndex, this.pageRows);
    this.drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_HELP"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
  }

  /**
   * Wraps the given strings again on every call; bold markers are not handled here.
   */
  public final void drawAboutScreen(Graphics g, Vector items) {
    this.visibleLabels.removeAllElements();
    this.filterText = "";
    this.pageRows = LayoutConstants.cellGapY;
    this.visibleLabels = this.wrapItems(g, items, LayoutConstants.menuY, 0);
    this.setCursorMax(this.visibleLabels.size() - 1);
    this.drawVisibleItemsPlain(g, this.visibleLabels, 0, 15, 0, 39, 18, LayoutConstants.menuY);
    this.drawScrollBar(g, this.visibleLabels, this.topIndex, this.pageRows);
    this.drawTitledPanel(g, PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_ABOUT"), PrintUtils.getString("JAVA_APP_HPPC_QTN_MENUPANE_MAIN_VIEW_OK"), "", 1);
  }

  // multi-tap text entry: repeated presses of the same key within tapTimeout cycle its characters
  public final void handleTapKey(int key, Thread filterThread) {
    // Gets the time since the previous tap, counts a repeat of the same key within tapTimeout, and
    // types the matching character. Example: pressing the key with code 50 twice 400 ms apart
    // types "a", then replaces it with "b".
    Calendar cal = Calendar.getInstance();
    // Uses hour, minute, second and millisecond fields of the current time.
    this.tapElapsed = this.elapsedMillis(cal.get(10), cal.get(12), cal.get(13), cal.get(14));
    if (this.isTapWindowOpen()) {
      ++this.tapCount;
      if (filterThread != null) {
        // A repeat tap interrupts filterThread when one is given.
        filterThread.interrupt();
      }
    } else {
      this.tapCount = 0;
    }

    // A different key closes the window and starts its character cycle from the first character,
    // so it appends instead of replacing.
    if (this.isNewKey(key)) {
      this.tapElapsed = this.initialTimeout;
      this.tapCount = 0;
    }

    this.handleDigitKey(key);
  }

  /**
   * Within the tap window the character before the caret is replaced, so the cycle shows one
   * character. Otherwise it is appended. Setting tapElapsed to 0 keeps the window open until the
   * next key reports its own time.
   */
  public final void typeCharacter(String c) {
    if (this.isTapWindowOpen() && this.inputBuffer.length() > 1) {
      this.deleteLastChar();
    }

    this.appendToInput(c);
    this.tapElapsed = 0.0D;
  }

  /**
   * The printer asks for a PIN: the input is kept in lastQuery, and the PIN dialog opens on an
   * empty input.
   */
  public void notifySession(BppPrintManager session) {
    this.textListener = session;
    this.lastQuery = this.inputBuffer.toString();
    this.inputBuffer.setLength(0);
    this.inputBuffer.append("|");
    this.pendingScreen = 29;
    this.repaint();
  }

  /**
   * A key while printing, in the PIN dialog: digits and CLR type the PIN by multi-tap, and OK hands
   * it without its caret to the waiting session and restores the kept input.
   */
  public final void handlePinKey() {
    if (this.pendingScreen != 29) {
      return;
    }
    // Key codes -6, -5 and 53 submit the PIN.
    switch (this.lastKeyCode) {
      case -6:
      case -5:
      case 53:
        // Drops the trailing caret. Example: "1234|" sends "1234".
        this.textListener.setPassword(this.inputBuffer.toString().substring(0, this.inputBuffer.length() - 1));
        this.inputBuffer.setLength(0);
        this.inputBuffer.append(this.lastQuery);
        this.pendingScreen = 0;
        break;
      case -8:
        // After the deletion, handleTapKey with -8 types nothing but makes -8 the last key, so the
        // next digit is appended as new.
        this.deleteLastChar();
        // falls through
      default:
        if (this.lastKeyCode >= 48 && this.lastKeyCode <= 57 || this.lastKeyCode == -8) {
          this.handleTapKey(this.lastKeyCode, null);
        }
    }
  }

  /**
   * Removes the character before the caret and puts the caret back. Example: "ab|" becomes "a|". A
   * buffer holding only the caret stays unchanged.
   */
  public final void deleteLastChar() {
    if (this.inputBuffer.length() > 1) {
      this.inputBuffer.setLength(this.inputBuffer.length() - 2);
      this.inputBuffer.append("|");
    }

  }

  /**
   * Drops the last character, normally the caret, then appends c and a new caret. Example: "a|"
   * with "b" becomes "ab|".
   */
  public final void appendToInput(String c) {
    if (this.inputBuffer.length() > 0) {
      this.inputBuffer.setLength(this.inputBuffer.length() - 1);
    }

    this.inputBuffer.append(c);
    this.inputBuffer.append("|");
  }

  /**
   * Open while the time since the last tap is at most tapTimeout, 1000 ms by default.
   */
  public final boolean isTapWindowOpen() {
    return !(this.tapElapsed > (double)this.tapTimeout);
  }

  /**
   * Also records key as lastKey, so only the first of repeated calls with one key returns true.
   */
  public final boolean isNewKey(int key) {
    if (key == this.lastKey) {
      return false;
    } else {
      this.lastKey = key;
      return true;
    }
  }

  /**
   * Converts the time of day to ms, stores it, and returns the change since the last call.
   * Example: 10:00:00.900 then 10:00:01.200 gives 300.
   */
  public final double elapsedMillis(int hours, int minutes, int seconds, int millis) {
    double last = this.lastTimestamp;
    this.lastTimestamp = (double)(hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + millis);
    return this.lastTimestamp - last;
  }

  /**
   * Key codes 48 to 57 are the number keys 0 to 9. tapCount chooses a character from the key's
   * cycle of letters, its digit and, for some keys, punctuation or accented letters. Other codes
   * type nothing.
   */
  public final void handleDigitKey(int key) {
    switch(key) {
      case 48:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter(" ");
            return;
          case 1:
            this.typeCharacter("0");
            return;
          // Beyond the last character the cycle wraps: the first character is typed again and
          // tapCount goes back to 0, so the next tap gives the second character.
          default:
            this.typeCharacter(" ");
            this.tapCount = 0;
            return;
        }
      case 49:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter(".");
            return;
          case 1:
            this.typeCharacter(",");
            return;
          case 2:
            this.typeCharacter("'");
            return;
          case 3:
            this.typeCharacter("?");
            return;
          case 4:
            this.typeCharacter("!");
            return;
          case 5:
            this.typeCharacter("\"");
            return;
          case 6:
            this.typeCharacter("1");
            return;
          case 7:
            this.typeCharacter("-");
            return;
          case 8:
            this.typeCharacter("(");
            return;
          case 9:
            this.typeCharacter(")");
            return;
          case 10:
            this.typeCharacter("@");
            return;
          case 11:
            this.typeCharacter("/");
            return;
          case 12:
            this.typeCharacter(":");
            return;
          case 13:
            this.typeCharacter("_");
            return;
          default:
            this.typeCharacter(".");
            this.tapCount = 0;
            return;
        }
      case 50:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("a");
            return;
          case 1:
            this.typeCharacter("b");
            return;
          case 2:
            this.typeCharacter("c");
            return;
          case 3:
            this.typeCharacter("2");
            return;
          case 4:
            this.typeCharacter("\u00e4");
            return;
          case 5:
            this.typeCharacter("\u00e6");
            return;
          case 6:
            this.typeCharacter("\u00e5");
            return;
          case 7:
            this.typeCharacter("\u00e0");
            return;
          case 8:
            this.typeCharacter("\u00e1");
            return;
          case 9:
            this.typeCharacter("\u00e2");
            return;
          case 10:
            this.typeCharacter("\u00e3");
            return;
          case 11:
            this.typeCharacter("\u00e7");
            return;
          default:
            this.typeCharacter("a");
            this.tapCount = 0;
            return;
        }
      case 51:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("d");
            return;
          case 1:
            this.typeCharacter("e");
            return;
          case 2:
            this.typeCharacter("f");
            return;
          case 3:
            this.typeCharacter("3");
            return;
          default:
            this.typeCharacter("d");
            this.tapCount = 0;
            return;
        }
      case 52:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("g");
            return;
          case 1:
            this.typeCharacter("h");
            return;
          case 2:
            this.typeCharacter("i");
            return;
          case 3:
            this.typeCharacter("4");
            return;
          default:
            this.typeCharacter("g");
            this.tapCount = 0;
            return;
        }
      case 53:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("j");
            return;
          case 1:
            this.typeCharacter("k");
            return;
          case 2:
            this.typeCharacter("l");
            return;
          case 3:
            this.typeCharacter("5");
            return;
          default:
            this.typeCharacter("j");
            this.tapCount = 0;
            return;
        }
      case 54:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("m");
            return;
          case 1:
            this.typeCharacter("n");
            return;
          case 2:
            this.typeCharacter("o");
            return;
          case 3:
            this.typeCharacter("6");
            return;
          default:
            this.typeCharacter("m");
            this.tapCount = 0;
            return;
        }
      case 55:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("p");
            return;
          case 1:
            this.typeCharacter("q");
            return;
          case 2:
            this.typeCharacter("r");
            return;
          case 3:
            this.typeCharacter("s");
            return;
          case 4:
            this.typeCharacter("7");
            return;
          default:
            this.typeCharacter("p");
            this.tapCount = 0;
            return;
        }
      case 56:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("t");
            return;
          case 1:
            this.typeCharacter("u");
            return;
          case 2:
            this.typeCharacter("v");
            return;
          case 3:
            this.typeCharacter("8");
            return;
          default:
            this.typeCharacter("t");
            this.tapCount = 0;
            return;
        }
      case 57:
        switch(this.tapCount) {
          case 0:
            this.typeCharacter("w");
            return;
          case 1:
            this.typeCharacter("x");
            return;
          case 2:
            this.typeCharacter("y");
            return;
          case 3:
            this.typeCharacter("z");
            return;
          case 4:
            this.typeCharacter("9");
            return;
          default:
            this.typeCharacter("w");
            this.tapCount = 0;
            return;
        }
      // Key 60 types nothing and only closes the tap window, so the next character is appended.
      case 60:
        this.tapElapsed = (double)this.initialTimeout;
        break;
    }
  }

  /**
   * Sets an RGB colour by scheme number from 1 to 12. Any other number returns early and leaves
   * the current colour unchanged. In this class 8 marks highlights, 4 headers and gray edges, 10
   * panel backgrounds and 9 borders.
   */
  public static void setColorScheme(Graphics g, int colorScheme) {
    int red;
    int green;
    int blue;
    switch(colorScheme) {
      case 1:
        red = 102;
        green = 102;
        blue = 102;
        break;
      case 2:
        red = 214;
        green = 229;
        blue = 245;
        break;
      case 3:
        red = 255;
        green = 102;
        blue = 0;
        break;
      case 4:
        red = 153;
        green = 153;
        blue = 153;
        break;
      case 5:
        red = 105;
        green = 0;
        blue = 51;
        break;
      case 6:
        red = 255;
        green = 255;
        blue = 255;
        break;
      case 7:
        red = 204;
        green = 0;
        blue = 102;
        break;
      case 8:
        red = 153;
        green = 204;
        blue = 255;
        break;
      case 9:
        red = 204;
        green = 204;
        blue = 204;
        break;
      case 10:
        red = 238;
        green = 238;
        blue = 238;
        break;
      case 11:
        red = 199;
        green = 227;
        blue = 255;
        break;
      case 12:
        red = 125;
        green = 157;
        blue = 185;
        break;
      default:
        return;
    }

    g.setColor(red, green, blue);
  }

  /**
   * Gray level 0, which draws black.
   */
  public static void setBlack(Graphics g) {
    g.setGrayScale(0);
  }

  public void run() {
    this.repaint();
  }

  /**
   * The alert dialog layout with an info icon and a caller-given title; an empty title falls back
   * to "Information".
   */
  public final void drawInfoDialog(Graphics g, String title, String message, String leftKey, String rightKey) {
    Vector cachedLines = new Vector();
    cachedLines = this.wrapText(g, message, LayoutConstants.lowestY, 0);
    int lineCount = cachedLines.size() + 1;
    int boxWidth = LayoutConstants.lowerY;
    int textWidth = LayoutConstants.lowestY;
    int boxY = LayoutConstants.statusY - 24 - 20 * lineCount;
    int textY = boxY + 28;
    setColorScheme(g, 4);
    g.fillRect(5, boxY, boxWidth, 24);
    setColorScheme(g, 10);
    g.fillRect(5, boxY + 24, boxWidth, 20 * lineCount);

    try {
      Image icon = Image.createImage("/image/info.png");
      g.drawImage(icon, 5, boxY, 20);
    } catch (Exception e) {
    }

    setColorScheme(g, 9);
    g.drawRect(5, boxY, boxWidth, 24 + 20 * lineCount);
    int lineY = 0;
    System.gc();
    System.gc();
    System.gc();
    if (title.equals("")) {
      title = "Information";
    }

    System.gc();
    g.setGrayScale(255);
    this.drawAlignedText(g, 17 + LayoutConstants.textInset, boxY + 1, title, 2, textWidth, true, 16);
    g.setGrayScale(0);

    for(int i = 0; i < lineCount - 1; ++i) {
      String line = new String((String)cachedLines.elementAt(i));
      this.drawAlignedText(g, 12, textY + lineY++ * 20, line, 2, textWidth, false, 0);
    }

    this.drawAlignedText(g, 15, LayoutConstants.statusY - 17, leftKey, 2, this.leftColumn, false, 0);
    this.drawAlignedText(g, 127, LayoutConstants.statusY - 17, rightKey, 2, this.leftColumn, false, 0);
  }
}
