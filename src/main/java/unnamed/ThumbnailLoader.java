package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Load thumbnails for the Camera Roll.
 *
 */
public final class ThumbnailLoader extends Thread {
	
	public CanvasPhotos owner;
	
	public ThumbnailLoader(CanvasPhotos owner) {
		this.owner = owner;
	}

	/**
	 * Waits for the owner's current loader thread to end, so only one loader walks the thumbnail
	 * list at a time. Interrupts do not stop the wait.
	 */
	public final void run() {

		// We're waiting for the existing loader thread to finish
		while (owner.loaderThread.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		// The indexes are clamped before the visible range is read.
		owner.clampIndex();

		Image img;
		Image thumb;

		try {
			// This is the lazy loader.

			if (owner.photoEntries.size() > 0) {

				// Thumbnails outside visibleStart and visibleEnd are set to null to free memory,
				// and visible ones are loaded only once. owner.thumbnails must have the same
				// length as photoEntries.
				for (int i = 0; i < owner.photoEntries.size(); i++) {
					try {
						// On the last entry, details are hidden.
						if (i == (owner.photoEntries.size() - 1)) {
							owner.detailsShown = false;
						}

						// If the original image is within the range of being
						// displayed, load it.
						if (i >= owner.visibleStart && i < owner.visibleEnd) {
							ImageEntry entry = (ImageEntry) owner.photoEntries.elementAt(i);

							// TODO Do we still need to GC?
							System.gc();

							// We have not already loaded this one
							if (owner.thumbnails.elementAt(i) == null) {
								img = CanvasPhotos.loadEntryImage(entry);

								// If we just loaded a portrait
								if (img.getHeight() > img.getWidth()) {
									// Mark it as portrait for later
									((ImageEntry) owner.photoEntries.elementAt(i)).portrait = true;
								}
								
								// TODO eliminate need for if-else by moving code to scaleImage function
								if (!entry.hasImage) {
									// generated canvas doesn't need a filename
									thumb = owner.scaleImage(img, LayoutConstants.buttonWidth, true,
											entry.path.substring(entry.path.lastIndexOf('/') + 1,
													entry.path.length() - 4));
								} else {
									thumb = owner.scaleImage(img, LayoutConstants.buttonWidth, false, null);
								}

								System.gc();
						
								owner.thumbnails.setElementAt(thumb, i);
							}
							owner.thumbsLoaded = true;
						} else {
							owner.thumbnails.setElementAt(null, i);
						}

						owner.photoCount = owner.thumbnails.size();

						if (owner.state == 2) {
							owner.repaint();
						}

						if (owner.state == 0) {
							// This handles adding the first photo when a new
							// one is taken
							if (owner.fullImages.size() == 1) {
								owner.repaint();
							}
						}

						owner.updateGridLimits();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Always repaints at the end, even after an error.
			owner.repaint();
		}
	}

}
