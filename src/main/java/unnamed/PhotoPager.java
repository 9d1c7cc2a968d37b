package unnamed;

import java.util.Date;
import java.util.Vector;

public final class PhotoPager {
	public int mode;	// job type; 1 lays out photos
	public long totalBytes;

	public Vector photos = new Vector();
	public Vector contacts;
	public Vector events;

	public Date date;
	
	/** The job settings for this layout */
	public JobSettings options;
	
	/** Pages to print, of the job design */
	private Vector pages = null;
	
	/** If pages are counted, this stores the original list 
	 * (that could potentially be paged) */
	private Vector savedPhotos;
	private int pageIndex = 0;

	/**
	 * imagesPerPage is used as the number of photos per page; if options is null, the page size falls
	 * back to 1.
	 */
	public final int getPageSize() {
		int pageSize;
		try {
			pageSize = options.imagesPerPage;
		} catch (Exception ex) {
			pageSize = 1;	// Shouldn't happen
		}
		return pageSize;
	}
	
	/** Recreates the temporary directory and copies each photo into it. */
	private void savePhotosToFiles() {
		// The copy path uses the retry timeout, while layoutPages resets it to the long timeout
		// before calling here.
		LayoutConstants.shortTimeoutMs = LayoutConstants.retryTimeoutMs;
		int error = 0;
		try{
		// Runs at most once: error reaches 1 after the first pass, so the continue also ends the
		// loop.
		while ( error < 1 ){
		error++;
		if(PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer())){
		if(! PrintUtils.createDirectory("c:/Other/tmpDirHP/"))
			continue;
		for(int i =0; i<photos.size(); i++){
			ImageEntry img = (ImageEntry)photos.elementAt(i);
			byte[] photoBytes = PrintUtils.readJpegBytes(img.path);
			if (photoBytes != null){
				String filename = "c:/Other/tmpDirHP/photo" + i + ".jpg";
				PrintUtils.writeFile(photoBytes, filename);
				// Entries are redirected to their copies, photo0.jpg, photo1.jpg and so on, and
				// their sizes are updated.
				img.path = filename;
				img.name = "photo" + i + ".jpg";
				img.size = photoBytes.length;
			}
		}
		if ( photos.size() > 0  ){
			break;
		}
		}
		}
		}catch ( Exception e) {
		}
	}
	
	public final void layoutPages() {
		LayoutConstants.shortTimeoutMs = LayoutConstants.longTimeoutMs;
		
		switch (mode) {
		case 1:
			int pageSize = getPageSize();
			if (pageSize >= 12) {
				// Copy photos to the temporary directory for 12-up layouts
				savePhotosToFiles();
			}
			pages = new Vector();

			savedPhotos = photos;

			int count = photos.size();
			// Example: 13 photos with page size 4 give ceil(3.25) = 4 pages, and the last page is
			// padded with 3 blanks.
			int numpages = (int)(Math.ceil((double)count /(double)pageSize));
			
			if(numpages > 0) {
				LayoutConstants.defaultSelection = numpages;
			}
			long blankByteCount = 0;
			for (int i = 1; i <= numpages; i++) {
				Vector pageImages = new Vector();
				int start = (i-1) * pageSize;
				for(int j = start; j<(i)*pageSize; j++){
					// Fill the rest of the last page with blank images
					ImageEntry entry;
					if ((j)<photos.size()) {
						entry = (ImageEntry)photos.elementAt(j);
					} else { 
						entry = new ImageEntry();
						// Each blank counts as 663 bytes, so the 3 blanks add 1989 to totalBytes.
						entry.size = 663;
						blankByteCount += 663;
						entry.path = "/image/blank-img.jpg";
						entry.name = "blankimg.jpg";
					}
					pageImages.addElement(entry);
				}
				pages.addElement(pageImages);
			}
			
			totalBytes = totalPhotoBytes() + blankByteCount;
			// Example with retry 1000 and a total of 2500: rounding gives 3000, which exceeds the
			// total and is above one step, so it becomes 2000. The value is never reduced below
			// one step.
			if( pageSize < 12 && totalBytes < LayoutConstants.shortTimeoutMs) {
				// Round the total up to a multiple of retryTimeoutMs, then step back one if that overshoots
				LayoutConstants.shortTimeoutMs = (int)(Math.ceil((double)totalBytes / LayoutConstants.retryTimeoutMs)) * LayoutConstants.retryTimeoutMs;
				if(LayoutConstants.shortTimeoutMs > totalBytes) {
					if(LayoutConstants.shortTimeoutMs / LayoutConstants.retryTimeoutMs > 1) {
						LayoutConstants.shortTimeoutMs -= LayoutConstants.retryTimeoutMs;
					}
				}
			}
			break;
		}
	}

	/**
	 * Replaces photos with each page in turn; restorePhotos brings back the full list afterwards.
	 */
	public final boolean nextPage() {
		if(pages != null)
			if(pageIndex < pages.size()) {
				photos = (Vector)pages.elementAt(pageIndex);
				pageIndex++;
				return true;
			}
		return false;
	}
	
	public final void restorePhotos() {
		if(pages != null) {
			photos = savedPhotos;
			savedPhotos = null;
		}
	}
	
	public final int getCurrentPageIndex() {
		// After nextPage this is the index of the page just loaded, and -1 before the first call.
		return pageIndex - 1;
	}
	
	public final long totalPhotoBytes() {
		long total = 0;
		if(mode == 1){
			for(int i=0; i < photos.size(); i++) {
				total += ((ImageEntry)photos.elementAt(i)).size;
			}
		}
		return total;
	}
}
