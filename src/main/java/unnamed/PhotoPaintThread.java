package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.util.Vector;

/**
 * Background thread that fills the photo screen.
 * Clears the photo lists, loads the photo entries and adds an empty
 * placeholder slot for each of them.
 */
public final class PhotoPaintThread extends Thread {

    /** The photo screen being filled */
    public CanvasPhotos screen;

    /**
     * Creates a new PhotoPaintThread instance for the specified screen.
     */
    public PhotoPaintThread(CanvasPhotos screen) {
        this.screen = screen;
    }

    /**
     * Runs the photo screen setup on a background thread.
     * Waits briefly on the first frame, clears the lists, and loads photos.
     */
    public final void run() {
        System.out.println("PaintPhotosThread run");

        // The first run waits 100 ms before touching the screen; an interrupt only cuts the wait
        // short, and the flag is still cleared.
        if(screen.firstFrame) {
            try {
                Thread.sleep(100L);
            } catch(InterruptedException caught) {
                caught.printStackTrace();
            }
            screen.firstFrame = false;
        }

        screen.clampIndex();
        try {
            // All three lists are emptied before reloading, so repeated runs do not duplicate
            // entries.
            screen.thumbnails.removeAllElements();
            screen.fullImages.removeAllElements();
            screen.photoEntries.removeAllElements();
            Vector photos = ((BppPrintTest)screen.midlet).model.load(null, 3);
            screen.detailsShown = true;
            // When the list is empty, detailsShown stays true and no slots are added.
            if(photos.size() > 0) {
                for(int i = 0; i < photos.size(); ++i) {
                    ImageEntry entry = (ImageEntry)photos.elementAt(i);
                    screen.photoEntries.addElement(entry);
                }
                // A null thumbnail and a null full image are added per photo, keeping both lists
                // the same length as photoEntries.
                for(int i = 0; i < photos.size(); ++i) {
                    try {
                        // detailsShown turns false only while adding the last slot, marking the
                        // end of loading.
                        if(i == photos.size() - 1) {
                            screen.detailsShown = false;
                        }
                        screen.thumbnails.addElement(null);
                        screen.thumbsLoaded = false;
                        // photoCount grows one at a time so the grid limits are updated after
                        // each new slot.
                        screen.photoCount = screen.thumbnails.size();
                        screen.fullImages.addElement(null);
                        screen.updateGridLimits();
                    } catch(Exception caught) {
                    }
                }
                // The finally block still sets the title to "Finished" after this early return and
                // after any exception.
                return;
            }
        } catch(Exception caught) {
        } finally {
            screen.setTitle("Finished");
        }
    }
}
