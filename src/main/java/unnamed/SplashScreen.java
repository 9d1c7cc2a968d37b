/*
 * Splits painting into a one-time setup pass and a key-driven pass using firstFrame, which the
 * first call clears. photoCount and the layout values live in static LayoutConstants fields, so
 * whatever this screen sets is shared with every other screen. The MIDlet passed in must be a
 * BppPrintTest, since it is cast to one for the photo model and for showScreen; any other MIDlet
 * makes those casts throw ClassCastException.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the splash image. On its first paint it counts photos and sets the screen layout. Later,
 * any key either leaves the app or moves to the main screen.
 */
public final class SplashScreen extends DeviceBrowser {

	public MIDlet midlet;

	/**
	 * Cleared at the start of the first paint's setup and never set back, so setup runs once per
	 * instance.
	 */
	private boolean firstFrame;

	public String splashPath;
    public Image splashImage;

	public SplashScreen(MIDlet midlet) {
		super();

        this.midlet = midlet;

		firstFrame = true;
		setFullScreenMode(true);

        splashPath = "/image/splash.png";
		
		// Load the background images
        try {
        	// A load failure prints the stack trace and leaves splashImage null.
        	splashImage = Image.createImage(splashPath);
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

	public final void paint(Graphics g) {
		// After the first frame
		if (!firstFrame) {
			// Any exception while drawing or counting is swallowed, so the key handling below
			// still runs.
			try {
	            
			    g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				
	            // photoCount 0 means the photos have not been counted yet. The count replaces
	            // it, so a count of 0 causes a recount on each paint.
	            if (LayoutConstants.photoCount == 0) {
	    			refreshPhotoCount();
	    		}
	            
	        } catch (Exception e) {
	        }

		    // Any key code other than -11, -10 or 0 falls through to showScreen.
		    switch (lastKeyCode) {
				// Keys -11 and -10 end the midlet without showing the main screen.
				case -11:
				case -10:	
					try {
						midlet.notifyDestroyed();
					} catch (Exception e) {
					}
					return;
				
			    case 0:  // No key pressed yet
			    
			    	return;
			    	
			    default:
		    }
		    
		    ((BppPrintTest)midlet).showScreen();
		    return;
		}

		// Cleared before drawing, so even if something below throws, the next paint takes the
		// key-driven branch instead of repeating setup.
		firstFrame = false;
		
        g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		if (LayoutConstants.photoCount == 0) {
			refreshPhotoCount();
		}

		// The layout is fixed from the clip of this first Graphics only.
		initLayout(g);
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
	}
	
	private void refreshPhotoCount() {
		LayoutConstants.photoCount = countPhotos();
	}
	
	private int countPhotos() {
		// The number of entries that the model's load returns for these arguments becomes
		// LayoutConstants.photoCount.
		return ((BppPrintTest)midlet).model.load(null, 3).size();
	}

	
    /**
     * Only a clip at least 240 wide and 280 tall changes the layout, and it then fixes a 240 by
     * 320 screen even when the clip is larger; smaller clips keep whatever values LayoutConstants
     * already holds.
     */
    public static void initLayout(Graphics graphics) {
        int height = graphics.getClipHeight();
        int width = graphics.getClipWidth();

        if (height >= 280 && width >= 240) {
            LayoutConstants.defaultColumns = LayoutConstants.rowCount;
            LayoutConstants.defaultRows = LayoutConstants.maxZoomLevel;
            LayoutConstants.screenHeight = 320;
            LayoutConstants.screenWidth = 240;
            LayoutConstants.boxWidth = 218;
            LayoutConstants.iconSpacing = 113;
            LayoutConstants.wideButtonWidth = 230;
            // With 240 by 320: previewY = 320 − 68 = 252, statusY = 291 and, below, contentHeight
            // = 250 and contentWidth = 220.
            LayoutConstants.previewY = LayoutConstants.screenHeight - 68;
            LayoutConstants.statusY = LayoutConstants.screenHeight - 29;
            LayoutConstants.toolbarWidth = 145;
            LayoutConstants.iconSize = 70;
            // This and several later Y values are offsets from screenWidth, e.g. iconY = 240 − 21
            // = 219 and buttonRowY = 202.
            LayoutConstants.iconY = LayoutConstants.screenWidth - 21;
            LayoutConstants.scrollBottomY = LayoutConstants.screenWidth - 10;
            LayoutConstants.contentHeight = LayoutConstants.screenHeight - 70;
            LayoutConstants.contentWidth = LayoutConstants.screenWidth - 20;
            LayoutConstants.halfScreenWidth = LayoutConstants.screenWidth / 2;
            LayoutConstants.buttonRowY = LayoutConstants.screenWidth - 38;
            LayoutConstants.labelY = LayoutConstants.screenWidth - 36;
            LayoutConstants.hintY = LayoutConstants.screenWidth - 46;
            LayoutConstants.leftThumbX = LayoutConstants.halfScreenWidth - 8;
            LayoutConstants.rightThumbX = LayoutConstants.halfScreenWidth / 2 + 2;
            LayoutConstants.farRightX = LayoutConstants.halfScreenWidth / 2 + LayoutConstants.halfScreenWidth - 1;
            LayoutConstants.bottomBarY = LayoutConstants.screenHeight - 25;
            LayoutConstants.menuY = LayoutConstants.screenWidth - 41;
            // Integer division: 250 / 18 gives a gap of 13 in both directions.
            LayoutConstants.cellGapX = LayoutConstants.contentHeight / 18;
            LayoutConstants.cellGapY = LayoutConstants.contentHeight / 18;
            LayoutConstants.footerY = LayoutConstants.contentWidth - 13;
            LayoutConstants.scrollTopY = LayoutConstants.screenWidth - 26;
            LayoutConstants.listWidth = 224;
            LayoutConstants.listHeight = 168;
            LayoutConstants.buttonWidth = 65;
            LayoutConstants.buttonHeight = 48;
            LayoutConstants.menuItemWidth = 47;
            LayoutConstants.menuItemHeight = 64;
            LayoutConstants.padLeft = 3;
            LayoutConstants.hintTextY = LayoutConstants.screenWidth - 36;
            LayoutConstants.footerTextY = LayoutConstants.screenWidth - 33;
            // Integer division truncates: cellWidth = (250 − 22) / 21 = 10 and cellHeight = (220 −
            // 10) / 7 = 30, giving cellInset 29, cellBorderPad 40 − 58 − 1 = −19, cellOffsetY 11
            // and cellPitchY 150.
            LayoutConstants.cellWidth = (LayoutConstants.contentHeight - 22) / 21;
            LayoutConstants.cellHeight = (LayoutConstants.contentWidth - 10) / 7;
            LayoutConstants.cellInset = LayoutConstants.cellHeight - 1;
            LayoutConstants.cellBorderPad = 40 - 2 * LayoutConstants.cellInset - 1;
            LayoutConstants.cellOffsetY = 40 - LayoutConstants.cellInset;
            LayoutConstants.cellPitchY = 5 * LayoutConstants.cellHeight;
            LayoutConstants.halfWidth = LayoutConstants.halfScreenWidth / 2;
            LayoutConstants.fullWidth = LayoutConstants.halfScreenWidth;
            LayoutConstants.trimWidth = LayoutConstants.halfScreenWidth - 7;
            LayoutConstants.extraWidth = LayoutConstants.halfScreenWidth + 2;
            LayoutConstants.barY = LayoutConstants.screenHeight - 25;
            LayoutConstants.lowerY = LayoutConstants.screenWidth - 11;
            LayoutConstants.lowestY = LayoutConstants.screenWidth - 22;
            LayoutConstants.gridRowsHint = 67;
            LayoutConstants.gridColsHint = 82;
            LayoutConstants.lineGap = 12;
            LayoutConstants.rowHeight = 42;
            LayoutConstants.textHeight = 15;
            LayoutConstants.borderWidth = 9;
            LayoutConstants.pageStepCount = 9;
        }

        // Reached for every clip size, so hasPreview is false after any call.
        LayoutConstants.hasPreview = false;
    }
}
