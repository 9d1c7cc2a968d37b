/*
 * Screen geometry and print settings shared as static fields, sized for a 240 by 320 screen. Many
 * positions are computed from screenWidth, screenHeight and the values derived from them while the
 * class initializes, top to bottom, so each derived field needs its sources declared above it.
 * Changing a base field later leaves every derived field at its load-time value.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Layout and configuration constants for the mobile print application.
 * Contains screen dimensions, UI element positions, sizes, and appearance settings.
 */
public final class LayoutConstants {

    public static boolean menuAtTop = false;

    public static int photoCount = 0;

    public static boolean hasPreview = true;

    public static int columnCount = 2;

    public static int rowCount = 3;

    public static int photosPerRow = 3;

    public static int maxPhotosPerPage = 4;

    public static int maxZoomLevel = 5;

    /**
     * Copied once at load, so defaultColumns stays 2 and defaultRows stays 3 (taken from
     * photosPerRow, not rowCount) even if those fields change later.
     */
    public static int defaultColumns = columnCount;

    public static int defaultRows = photosPerRow;

    public static int defaultSelection = 1;

    public static String photoDirectory = "pictures/camera_semc/100MSDCF/";

    public static int screenWidth = 240;

    public static int screenHeight = 320;

    /**
     * With the defaults, contentHeight is 320 - 70 = 250 and contentWidth is 240 - 20 = 220.
     */
    public static int contentHeight = screenHeight - 70;

    public static int contentWidth = screenWidth - 20;

    public static int halfScreenWidth = screenWidth / 2;

    /**
     * These vertical positions are offsets from screenWidth: 240 - 38 = 202 here.
     */
    public static int buttonRowY = screenWidth - 38;

    public static int labelY = screenWidth - 36;

    public static int hintY = screenWidth - 46;

    /**
     * Computed from the default font's height when the class loads, placing text around y = 13, so
     * it needs the lcdui Font system ready before this class is first used.
     */
    public static final int titleBaseline = 13 - Font.getFont(0).getHeight() / 2;

    public static int leftThumbX = halfScreenWidth - 8;

    public static int rightThumbX = halfScreenWidth / 2 + 2;

    public static int farRightX = halfScreenWidth / 2 + halfScreenWidth - 1;

    public static int bottomBarY = screenHeight - 23;

    public static int menuY = screenWidth - 41;

    /**
     * Integer division: 250 / 18 gives 13 for both gaps.
     */
    public static int cellGapX = contentHeight / 18;

    public static int cellGapY = contentHeight / 18;

    public static int footerY = contentWidth - 13;

    public static final int smallGap = contentHeight / 15;

    public static final int tinyGap = contentHeight / 19;

    public static int scrollTopY = screenWidth - 26;

    public static int scrollBottomY = screenWidth - 11;

    public static int statusY = screenHeight - 29;

    public static final int headerBaseline = 37 - Font.getFont(0).getHeight() / 2;

    public static int previewY = screenHeight - 68;

    public static int iconY = screenWidth - 21;

    public static int menuItemWidth = 47;

    public static int menuItemHeight = 64;

    public static int toolbarWidth = 75;

    public static int boxWidth = 155;

    public static int padLeft = 5;

    public static int padTop = 5;

    public static int iconSize = 33;

    public static int iconSpacing = 80;

    public static int wideButtonWidth = 145;

    public static int buttonWidth = 65;

    public static int buttonHeight = 48;

    public static int listWidth = 160;

    public static int listHeight = 120;

    public static final int halfContentWidth = contentWidth / 2;

    public static int gridRowsHint = 69;

    public static int gridColsHint = 73;

    public static int lineGap = 12;

    public static int rowHeight = 37;

    public static int textHeight = 13;

    public static int borderWidth = 7;

    public static int strokeWidth = 2;

    /**
     * cellCols = 250 / 73 = 3 and cellRows = 220 / 69 = 3, so cellCount is 9 with the defaults.
     */
    public static final int cellCols = contentHeight / gridColsHint;

    public static final int cellRows = contentWidth / gridRowsHint;

    public static final int cellCount = cellCols * cellRows;

    public static int maxPages = 6;

    public static int pageStepCount = 4;

    public static int bottomTextY = screenWidth - 33;

    public static int footerTextY = screenWidth - 33;

    public static int hintTextY = screenWidth - 36;

    /**
     * cellWidth = (250 - 22) / 21 = 10 and cellHeight = (220 - 10) / 7 = 30, both truncated.
     */
    public static int cellWidth = (contentHeight - 22) / 21;

    public static int cellHeight = (contentWidth - 10) / 7;

    /**
     * From cellHeight 30: cellInset is 29, cellBorderPad is 40 - 58 - 1 = -19, cellOffsetY is 11
     * and cellPitchY is 150.
     */
    public static int cellInset = cellHeight - 1;

    public static int cellBorderPad = 40 - 2 * cellInset - 1;

    public static int cellOffsetY = 40 - cellInset;

    public static int cellPitchY = 5 * cellHeight;

    public static int halfWidth = halfScreenWidth / 2;

    public static int fullWidth = halfScreenWidth;

    public static int trimWidth = halfScreenWidth - 7;

    public static int extraWidth = halfScreenWidth + 2;

    public static int barY = screenHeight - 25;

    public static int lowerY = screenWidth - 11;

    public static int lowestY = screenWidth - 22;

    public static int printFileNumber = 0;

    public static int textInset = 13;

    public static String pageHeaderKey = "JAVA_APP_HPPC_QTN_RS_BUF_TEMPLATE_PAGEHEADER_PAGE";

    public static int shortTimeoutMs = 12000;

    public static int longTimeoutMs = 36000;

    public static int retryTimeoutMs = 12000;
}
