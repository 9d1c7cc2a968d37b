package unnamed;

import java.util.Vector;

/**
 * Generates BPP multiplexed MIME data on a background thread into caller-supplied buffers.
 */
public final class MimeWriter implements Runnable {

    /**
     * Line terminator used between headers and after each chunk; counted as 2 bytes in
     * computeLength.
     */
    public final byte[] crlf = "\r\n".getBytes();
    public final byte[] space = " ".getBytes();

    public final byte[] chkPrefix  = "CHK ".getBytes();

    /**
     * Chunk header suffixes; MORE and LAST are the same length, so computeLength can count full
     * chunks with moreSuffix alone.
     */
    public final byte[] moreSuffix = " MORE\r\n".getBytes();
    public final byte[] lastSuffix = " LAST\r\n".getBytes();

    // Data to write out
    public HtmlDocument document;

    // Receives filled buffers and failure messages
    public BppPrintManager listener = null;

    // Thread handing a filled buffer to the listener; current output buffer and its fill level
    private DataWriter writer;
    private byte[]	   buffer = null;
	private int		   bufferLength = 0;

	// Search position for next image in document HTML (see findImageTag)
    private int searchPos = 0;

    // Next chunk ID to assign to an image
    private int nextImageId = 0;

	// Bytes written
	private long bytesWritten = 0;

	// Bytes written when the text part was completed
	private long committedLength = 0;

	// Total length. Computed on demand by getLength.
	private long totalLength = 0;

	// Whether the text part has been completely written
	private boolean lengthKnown = false;

	// All ImageSources
	public Vector images = new Vector();

	// Buffer for image data chunks
	private byte[] imageChunk = new byte[9000];

	// Indices of the unfinished images of a group (see pickNextImage)
	private int[] pendingIndices = new int[10];

	// Current state: 0 = finished, 2 = generating, 3 = paused waiting for a buffer
	private int state = 0;

	// Cancelled by user
	private boolean cancelled = false;

	// Shared scratch buffer
	public final static byte[] scratch = new byte[10000];

	/**
	 * Get the length of the last generated output.
	 */
	public final long getLength() {
		// If length not yet computed and the text part is complete...
		if ((totalLength == 0) && lengthKnown) {
			// Prepare image groups for length computation
			prepareGroups();

			// Compute length
			computeLength();
		}

		// Return total length
		return totalLength;
	}

	/**
	 * Start generating MIME on a separate thread and write to the given buffer in the background.
	 */
	public final void start(byte[] buffer) {
		// If not idle...
		if (state != 0) {
			// Throw exception
			throw new IllegalStateException();
		}

		// If no buffer specified...
		if (buffer == null) {
			// Throw exception
			throw new NullPointerException();
		}

		// Update state
		state = 2;

		// Initialise write state
		this.buffer 	   = buffer;
		// Reset all counters so getLength recomputes for this run instead of returning the
		// previous total.
		this.bufferLength  = 0;
		this.totalLength   = 0;
		this.bytesWritten  = 0;
		this.committedLength = 0;
		this.lengthKnown   = false;
		this.cancelled     = false;

		// Start generator thread
		Thread thread = new Thread(this);

		// Generation runs on its own thread because writeData blocks in wait() whenever the buffer
		// fills.
		thread.start();
	}

	/**
	 * Cancel writing release images etc.
	 */
	public final void cancel() {
		// Serialise
		synchronized (this) {
			// If generating - set cancellation flag
			if (state == 2) {
				// The generator sees this flag at its next writeData call and throws "Cancelled",
				// which run() handles silently.
				cancelled = true;

			// Else if writing - clear all state immediately
			} else if (state == 3) {
				// The generator is blocked in wait(), so state and images are cleared here; the
				// woken writeData sees state 0 and returns.
				cancelled = true;
				state     = 0;

				// Close file handles etc.
				closeImages();

				// Release generator blocked on paused notification
				notify();
			}
		}
	}

    /**
     * Output order: multipart headers, text chunks (ID 1) interleaved with each image's first
     * part, then remaining image data, then the closing "CHK 0 0 LAST" chunk.
     */
    private void generateMime() throws Exception {
        // Update state
        state = 2;

        // Reset bytes written; the cancelled flag is reset by start, so a cancel that comes
		// before this thread runs holds.
		bytesWritten = 0;

        // Clear copy of HTML and images
        images.removeAllElements();

		// Iterate elements for image sources
		Vector elements = document.elements;
		// Every element is cast to ImageEntry; any other element type throws ClassCastException.
		int count = elements.size();

		for (int i = 0; i < count; i++) {
			ImageEntry entry = (ImageEntry) elements.elementAt(i);

			// Create image information...
			addImage(entry);
		}

		// Re-initialise buffer length / position to allow non-cached rewrite
		bufferLength = 0;

		// Write mime headers...
		String headers =
			"Content-Type: application/vnd.pwg-multiplexed; type=application/vnd.pwg-xhtml-print+xml\r\n" +
			"Content-Transfer-Encoding: binary\r\n" +
			"Content-Description: ";

		writeAll(headers.getBytes());
		writeAll("mime version".getBytes());
		writeAll(crlf);
		writeAll(crlf);

        // Reset search position
        searchPos = 0;

        // Start image content-id at 2 (1 assigned to text part)
        nextImageId = 2;

        // Recover embedded images from original HTML
        int srcStart[] = new int[1];
        // The HTML is re-read after each duplicate rename, because a copy of it is edited and tag
        // offsets shift; the document itself keeps its own names.
        String html = document.html.toString();
        String srcName[] = new String[1];
        int tagEnd;

        // Read next image...
        while ((tagEnd = findImageTag(html, searchPos, srcName, srcStart)) != -1) {
			// If cancelled...
			if (state == 0) {
				// State 0 here means cancel() ran while paused; the images have already been
				// closed.
				return;
			}

            // Get next image
            ImageSource img = findImage(srcName[0]);

            // If image found...
            if (img != null) {
                // If image not already written to output stream...
                if (!img.written) {
                    // Assign increasing ID to each image
                    img.chunkId = nextImageId++;
                    // A second tag with the same src takes the duplicate branch; each image ID is
                    // written once only.
                    img.written	 = true;

                    // Write text up to next image
                    writeTextPart(html, searchPos, tagEnd - searchPos, 1);

                    // Write scanned data to output stream
                    writeImagePart(img, 0, img.scanOffset);

                // Else if image already written...
                } else {
                    // Get duplicate image content ID
                    String contentID = "DuplicateImage" + nextImageId + ".jpg";

					// Create new image source
					ImageSource dup = addDuplicate(img, contentID);

					// Assign content-id
					dup.chunkId = nextImageId++;
					dup.written	 = true;

					// Replace original image source with content-id of duplicate in a copy of the HTML
					StringBuffer buffer = new StringBuffer(html);

					// The src value is replaced with the duplicate's content-id so the text refers
					// to the new chunk. Example: a 9-char name replaced by a 21-char id moves
					// tagEnd by +12.
					buffer.delete(srcStart[0], srcStart[0] + srcName[0].length());
					buffer.insert(srcStart[0], contentID);

					// Shift end of tag by the change in source name length
					tagEnd += contentID.length() - srcName[0].length();

					// Access new document string data
					html = buffer.toString();

					// Write text up to next image
					writeTextPart(html, searchPos, tagEnd - searchPos, 1);

					// Write first part data to output stream
					writeImagePart(dup, 0, dup.scanOffset);
                }

            // Else if image does not exist...
            } else {
                // Write text up to next image tag
                writeTextPart(html, searchPos, tagEnd - searchPos, 1);
            }

            // Update search position
            searchPos = tagEnd;
        }

        // Write up to end of document
        writeTextPart(html, searchPos, -1, 1);

        // Write remaining image data to output stream
		try {
			// A failure here is logged and passed on to run, which closes the images and tells the
			// listener.
			writeImages();

		} catch (Exception e) {
            e.printStackTrace();
            throw e;
		}

        // Write last data...
        writeLast("CHK 0 0 LAST\r\n".getBytes(), 2);

        // Close / release all images and files
        closeImages();
    }

	/**
	 * Resume writing with the given buffer.
	 */
	public final void resume(byte[] buffer) {
		// If no buffer specified...
		if (buffer == null) {
			// Throw exception
			throw new NullPointerException();
		}

		// Serialise
		synchronized (this) {
			// If not paused...
			if (state != 3) {
				// Throw exception
				throw new IllegalStateException();
			}

			// Replace buffer
			this.buffer = buffer;
			// The new buffer is filled from its start; data already handed to the listener stays
			// with the old buffer.
			this.bufferLength = 0;

			// Release the generator thread
			notify();
		}
	}

	/**
	 * Generator thread.
	 */
	public final void run() {
		try {
			try  {
				// Generate MIME data...
				generateMime();

			} catch (Error e) {
				// Errors such as OutOfMemoryError are turned into an Exception so the same cleanup
				// and failure report run.
				throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRMEMALLOC") + " in doGenerateMime");
			}

		} catch (Exception e) {
			// Cleanup images
			closeImages();

			// Update state
			state = 0;

			// If not cancelled...
			if (!"Cancelled".equals(e.getMessage())) {
				// Every failure except cancellation is reported; one without a message by its
				// name, since a null message would read as success.
				listener.fail(e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
	}

	/**
	 * Add image entry to image list - used to re-populate images for POST request.
	 */
	private ImageSource addImage(final ImageEntry entry) throws Exception {
		// Add image
		ImageSource item = new ImageSource(entry);

		images.addElement(item);

		// Release any unwanted resources
		System.gc();

		return item;
	}

	/**
	 * Add duplicate image to image list - used to re-populate images for POST request.
	 */
	private ImageSource addDuplicate(final ImageSource source, final String name) {
		// Add copy of the source image under the new name
		ImageSource item = new ImageSource(source, name);

		images.addElement(item);

		// Release any unwanted resources
		System.gc();

		return item;
	}

	/**
	 * Find next image tag in the given input.
	 *
	 * @param html HTML data to search.
	 * @param position Offset to start search.
	 * @param srcName Receives the value of the SRC attribute.
	 * @param srcStart Receives the offset of the SRC attribute value.
	 *
	 * @return end offset of image tag, or if not found then -1.
	 */
	private static int findImageTag(final String html, int position, final String srcName[], final int srcStart[]) {
		int imageTagStart = -1;

		// Find next image tag...
		if ((imageTagStart = html.indexOf("<img ", position)) >= 0) {
			// If SRC parameter found...
			if ((imageTagStart = html.indexOf(" src=\"", imageTagStart)) >= 0) {
				// Advance search position to start of attribute
				imageTagStart += " src=\"".length();

				int imageTagEnd;

				// Get end of source
				if ((imageTagEnd = html.indexOf("\"", imageTagStart)) >= 0) {
					// Get position and value of SRC term
					srcStart[0] = imageTagStart;
					// The returned end is the first "/>" after the src value, so any attributes
					// between are included in the text part.
					srcName[0] = html.substring(imageTagStart, imageTagEnd);

					// Get end of image tag
					if ((imageTagEnd = html.indexOf("/>", imageTagEnd)) >= 0) {
						// Return the end position of the image tag
						return imageTagEnd + "/>".length();
					}
				}
			}
		}

		// Returns -1 when the tag, the src attribute, its closing quote, or "/>" is missing; the
		// remaining text is then written as one chunk.
		return -1;
	}

	/**
	 * Find image with the given name.
	 */
	private ImageSource findImage(final String name) {
		// Exit here if no image name
		if (name == null) {
			return null;
		}

		// For each image...
		for (int i = 0; i < images.size(); i++){
			// Get image
			ImageSource image = (ImageSource) images.elementAt(i);

			// If names match...
			if (name.compareTo(image.getFileName()) == 0) {
				// Return found image
				return image;
			}
		}

		return null;
	}

	/**
	 * Write a chunk of text (length == -1 includes from offset to end of text).
	 */
	private void writeTextPart(final String text, final int offset, final int length, final int chunkId) throws Exception{
		int contentLength = length;

		if (contentLength == -1) {
			// A length of -1 means up to the end of the text; that chunk is marked LAST and
			// commits the length.
			contentLength = text.length() - offset;
		}

		// Get chunk bytes
		byte[] bytes = text.substring(offset, offset + contentLength).getBytes("UTF-8");

		int chunkLength = bytes.length;

		// If first part written...
		if (offset == 0) {
			// Write headers
			String headers =
				"Content-Type: application/vnd.pwg-xhtml-print+xml\r\n" +
				"Content-Transfer-Encoding: binary\r\n" +
				"Content-Location: bpp.xhtml\r\n" +
				"\r\n";

			// The header's character count is used as its byte count, which holds only while the
			// header is ASCII.
			chunkLength += headers.length();
		}

		// Write chunk header...
		writeAll(chkPrefix);
		writeAll(Integer.toString(chunkId).getBytes());
		writeAll(space);
		writeAll(Integer.toString(chunkLength).getBytes());

		// Terminate with CRLF
		writeAll(offset + contentLength == text.length() ? lastSuffix : moreSuffix);

		// If first part written...
		if (offset == 0) {
			// Write headers
			String headers =
				"Content-Type: application/vnd.pwg-xhtml-print+xml\r\n" +
				"Content-Transfer-Encoding: binary\r\n" +
				"Content-Location: bpp.xhtml\r\n" +
				"\r\n";

			writeAll(headers.getBytes());
		}

		// Write chunk content
		writeAll(text.substring(offset, offset + contentLength).getBytes("UTF-8"));

		// Terminate chunk (the last one commits the text length)
		if (offset + contentLength == text.length()) {
			// The final text chunk passes mode 1, so committedLength includes everything up to and
			// including this CRLF.
			writeLast(crlf, 1);
		} else {
			writeAll(crlf);
		}
	}

	/**
	 * Write a chunk of image data (length == -1 includes from offset to end of image).
	 */
	private void writeImagePart(final ImageSource img, final int offset, final int length) throws Exception {
		long contentLength = length;

		if (contentLength == -1) {
			contentLength = img.imageInfo.size - offset;
		}

		long chunkLength = contentLength;

		// If first part written...
		if (offset == 0) {
			// Add length of headers
			String headers =
				"Content-Type: image/jpeg\r\n" +
				"Content-Transfer-Encoding: binary\r\n" +
				"Content-Location: ";

			// Length of the Content-Location header plus the file name and two CRLFs, matching the
			// bytes written below.
			chunkLength += headers.length() + img.getFileName().length() + crlf.length * 2;
		}

		// Write chunk header
		writeAll(chkPrefix);
		writeAll(Integer.toString(img.chunkId).getBytes());
		writeAll(space);
		writeAll(Long.toString(chunkLength).getBytes());

		// Terminate with CRLF
		writeAll(offset + contentLength == img.imageInfo.size ? lastSuffix : moreSuffix);

		// If first part written...
		if (offset == 0) {
			// Write headers
			String headers =
				"Content-Type: image/jpeg\r\n" +
				"Content-Transfer-Encoding: binary\r\n" +
				"Content-Location: ";

			writeAll(headers.getBytes());
			writeAll(img.getFileName().getBytes());
			writeAll(crlf);
			writeAll(crlf);
		}

		// Get chunk data...
		if (offset == 0) {
			// Read first part into a new array
			byte[] data = new byte[(int)contentLength];

			// The first part is read into a fresh array sized to scanOffset, which may differ from
			// the 9000-byte chunk buffer.
			img.readBytes(data, 0, contentLength);

			// Write chunk data
			writeRange(data, 0, data.length);

		} else {
			// Read image data rest into shared buffer
			img.readBytes(imageChunk, offset, contentLength);

			// Write chunk data
			writeRange(imageChunk, 0, (int)contentLength);
		}

		// Terminate with CRLF
		writeAll(crlf);
	}

	/**
	 * Write the remaining data of every image in chunk ID order.
	 */
	private void writeImages() throws Exception {
		// Get pending image, if any
		int index = nextPendingImage();

		// For each pending image...
		while (index >= 0) {
			// If cancelled...
			if (state == 0) {
				return;
			}

			// Get image source
			ImageSource image = (ImageSource) images.elementAt(index);

			int group = image.getPageNumber();

			// If not part of a group...
			if (group <= 0) {
				// Send remaining data
				int offset = image.scanOffset;
				// Remaining bytes are sent in 9000-byte chunks, with the final one marked LAST.
				// Example: 20000 remaining gives chunks of 9000, 9000 and 2000.
				int length = (int) image.imageInfo.size - offset;

				// Compute chunk count
				int chunks = length / 9000;

				if ((length % 9000) > 0) {
					chunks++;
				}

				// For each chunk...
				for (int i = 0; i < chunks - 1; i++) {
					// If cancelled...
					if (state == 0) {
						return;
					}

					// Each chunk must fit in imageChunk, which holds 9000 bytes.
					writeImagePart(image, offset, 9000);

					// Update state
					offset = offset + 9000;
				}

				// Send last data...
				writeImagePart(image, offset, -1);

				// Marks the image done so nextPendingImage moves on to the next ID.
				image.done = true;

				// Get next pending image, if any
				index = nextPendingImage();

			// Else if part of a group...
			} else {
				// Update upload chunk sizes for group
				computeChunkSizes(group);

				// Write chunks in round-robin order
				writeChunks(group);
				// Get next pending image, if any
				index = nextPendingImage();
			}
		}
	}

	/**
	 * Compute chunk size for each image in the specified group.
	 */
	private int computeChunkSizes(final int group) {
		int groupLength = -1;

		// Assign each group member a proportion of the total consistent with
		// its share of total bytes.
		int count = images.size();

		for (int i = 0; i < count; i++) {
			// Get next image
			ImageSource image = (ImageSource) images.elementAt(i);

			// If part of the group...
			if (image.getPageNumber() == group) {
				// Update bytes remaining to write
				int length = (int)image.imageInfo.size - image.scanOffset;

				// remaining holds the bytes remaining and chunkSize holds the per-round chunk size;
				// writeChunks relies on both.
				image.remaining = length;

				// If maximum so far...
				if (length > groupLength) {
					// Update group length
					groupLength = length;
				}
			}
		}

		count = images.size();

		// Compute chunk length of each image in group
		for (int i = 0; i < count; i++) {
			// Get next image
			ImageSource image = (ImageSource) images.elementAt(i);

			// If part of the group...
			if (image.getPageNumber() == group) {
				// Chunk size scales with the image's share of the largest remainder. Example: 3000
				// of a 6000 maximum gives 4500. Any remainder gets at least 1; with nothing
				// remaining in the whole group every image gets 0.
				image.chunkSize = groupLength > 0 ? Math.max(1, (int)(9000L * image.remaining / groupLength)) : 0;
			}
		}

		return groupLength;
	}

	/**
	 * Write image data of a group in round-robin order.
	 */
	private void writeChunks(final int group) throws Exception {
		// For each chunk in the group...
		int index = pickNextImage(group, -1);

		while (index >= 0) {
			// If cancelled...
			if (state == 0) {
				return;
			}

			// Get image source
			ImageSource image = (ImageSource) images.elementAt(index);

			// The offset is derived from the bytes remaining, so it advances as remaining shrinks.
			int offset = (int)image.imageInfo.size - image.remaining;
			int length = image.remaining;

			int chunk = image.chunkSize;

			if (chunk > length){
				// The last chunk is cut down to what remains. A chunkSize is 0 only when
				// nothing remains, so each pass shrinks remaining or closes the image.
				chunk = length;
			}

			// Send next chunk...
			writeImagePart(image, offset, chunk);

			// Update length remaining
			image.remaining -= chunk;

			if (image.remaining == 0) {
				image.done = true;
			}

			// Get next image in round-robin order
			index = pickNextImage(group, index);
		}
	}

	/**
	 * Get next image awaiting write completion.
	 */
	private int nextPendingImage() {
		// Find unfinished image with the lowest ID
		int minimum = 10000;
		int index = -1;

		for (int i = 0; i < images.size(); i++) {
			// Get next image
			ImageSource image = (ImageSource) images.elementAt(i);
			int imageID = image.chunkId;

			// If lowest ID so far...
			if ((imageID > 0) && (imageID < minimum) && !image.done) {
				// Only images with an ID assigned (greater than 0) and not yet closed are
				// considered; IDs start at 2.
				minimum = imageID;
				index   = i;
			}
		}

		return index;
	}

	/**
	 * Get the next image in round-robin order (i.e. the next image in the group after
	 * the one just written).
	 */
	private int pickNextImage(final int group, int index) {
		// Collect list of live images
		int frames = 0;

		for (int i = 0; i < images.size(); i++) {
			// Get next image
			ImageSource image = (ImageSource) images.elementAt(i);

			// If live and part of the specified group...
			if ((image.getPageNumber() == group) && !image.done) {
				// If list too small...
				if (frames == pendingIndices.length) {
					// Allocate new list
					int[] list = new int[frames + 10];

					// Cache contents of old list
					System.arraycopy(pendingIndices, 0, list, 0, frames);

					// Substitute new list
					pendingIndices = list;
				}

				// Add image to list
				pendingIndices[frames] = i;
				// pendingIndices grows by 10 slots whenever it is full, so groups of any size fit.
				frames++;
			}
		}

		// If no pending live images...
		if (frames == 0) {
			return -1;

		// Else if last image does not restrict choice...
		} else if ((frames == 1) || (index == -1)) {
			// Return first image in list
			return pendingIndices[0];
		}

		// Get index in live list of last image
		int position = 0;

		// If the previous image has just closed, it is missing from the list, so the position runs
		// past the end and the choice goes back to the first image.
		while ((position < frames) && (index != pendingIndices[position])) {
			position++;
		}

		// If no match found or next image wraps to start of list...
		if (position >= frames - 1) {
			// Return first image in list
			return pendingIndices[0];
		}

		// Return next live image
		return pendingIndices[position + 1];
	}

	/**
	 * Compute chunk sizes once for each image group.
	 */
	private void prepareGroups() {
		// Create list of groups
		int groups[] = new int[20];
		int count = 0;

		for (int i = 0; i < images.size(); i++) {
			// Get next image
			ImageSource image = (ImageSource) images.elementAt(i);

			boolean found = false;

			// If part of a group...
			if (image.group > 0) {
				// Search for group already handled...
				for (int j = 0; j < count; j++) {
					// Each group is sized once, even when several images share it.
					if (image.group == groups[j]) {
						found = true;
						break;
					}
				}

				// If group not handled yet...
				if (!found) {
					// Compute chunk size for group
					computeChunkSizes(image.group);

					// Add group to list
					groups[count] = image.group;
					count++;

					// If groups table full...
					if (count >= groups.length) {
						// Allocate larger list
						int list[] = new int[groups.length + 10];

						// Cache existing list
						System.arraycopy(groups, 0, list, 0, groups.length);

						// Substitute new list
						groups = list;
					}
				}
			}
		}
	}

	/**
	 * Compute the total file length.
	 */
	private void computeLength() {
		int totalImageLength = 0;
		int chunkOverhead	= 0;

		// For each image...
		for (int i = 0; i < images.size(); i++) {
			// Get next image
			ImageSource image = (ImageSource) images.elementAt(i);

			// Overhead of each full chunk
			int length = chkPrefix.length + space.length + moreSuffix.length + crlf.length + Integer.toString(image.chunkId).length();
			// Per-image overhead uses the same chunk size that writeImages uses: 9000, or chunkSize
			// for grouped images.
			int chunk  = 9000;

			if (image.group > 0) {
				chunk = image.chunkSize;
			}

			length += Integer.toString(chunk).length();

			// Compute number of chunks
			int imageLength = (int)(image.imageInfo.size - image.scanOffset);
			int chunkCount  = imageLength / chunk;
			int lastChunk   = imageLength % chunk;

			if (lastChunk == 0) {
				lastChunk = chunk;
				// When the remainder divides evenly, the last full chunk is counted as the LAST
				// chunk. Example: 18000 over 9000 gives one MORE and one LAST.
				chunkCount--;
			}

			chunkOverhead += length * chunkCount +
							 chkPrefix.length + space.length + lastSuffix.length + crlf.length + Integer.toString(image.chunkId).length() +
							 Integer.toString(lastChunk).length();

			totalImageLength += imageLength;
		}

		// Total = overhead + data
		totalLength = (int) (chunkOverhead + totalImageLength + committedLength);

		// Add closing chunk
		totalLength += "CHK 0 0 LAST\r\n".length();
	}

	/**
	 * Free images and close files.
	 */
	private void closeImages() {
		for (int i = 0; i < images.size(); i++) {
			// Get next image source
			ImageSource image = (ImageSource) images.elementAt(i);

			// Release the image's resources
			image.close();
		}
	}

	/**
	 * Write byte buffer to output stream.
	 */
	private void writeAll(final byte[] data) throws Exception {
		// All output goes through writeData, where cancellation and the buffer-full pause are
		// handled.
		writeData(data, 0, data.length, 0);
	}

	/**
	 * Write part of a byte buffer to output stream.
	 */
	private void writeRange(final byte[] data, final int offset, final int length) throws Exception {
		writeData(data, offset, length, 0);
	}

	/**
	 * Write byte buffer to output stream with the given completion mode
	 * (1 = text part complete, 2 = output complete).
	 */
	private void writeLast(final byte[] data, final int newState) throws Exception {
		writeData(data, 0, data.length, newState);
	}

	/**
	 * Write byte buffer to HTTP stream: if buffer is filled, go to paused state
	 * until the buffer is replaced (via <code>resume</code>).
	 */
	private void writeData(final byte[] data, final int offset, final int length, final int newState) throws Exception {
		// If cancelled...
		if (cancelled) {
			throw new Exception("Cancelled");
		}

		// Data larger than a whole buffer is written in parts that each fit in one buffer
		if (length > buffer.length) {
			writeData(data, offset, buffer.length, 0);
			writeData(data, offset + buffer.length, length - buffer.length, newState);
			return;
		}

		// If data to write is larger than buffer...
		if (length > buffer.length - bufferLength) {
			// Serialise
			synchronized (this) {
				// If generating...
				if (state == 2) {
					// Request follow on buffer
					writer = new DataWriter(listener);
					// The filled buffer is handed off on a separate thread while this thread waits
					// for resume().
					writer.write(bufferLength, false);
					writer.start();

					// Pause until buffer replaced
					try {
						// Update state
						state = 3;

						// Wait for buffer...
						wait();

						// If cancelled...
						if (state == 0) {
							// Cancelled while paused: the data is dropped, and the next writeData
							// throws because cancelled is set.
							return;
						}

						// Update state
						state = 2;

					} catch (Exception e) {}
				}
			}
		}

		// Write data to buffer
		System.arraycopy(data, offset, buffer, bufferLength, length);

		// Each write fits in the buffer here, as larger ones are split above.
		bytesWritten += length;
		bufferLength += length;

		// If committing content length...
		if (newState == 1) {
			lengthKnown      = true;
			// The text length is fixed here; getLength returns 0 until this point.
			committedLength = bytesWritten;

		// Else if finishing...
		} else if (newState == 2) {
			// Update state
			state = 0;

			// Start write of final buffer
			writer = new DataWriter(listener);
			writer.write(bufferLength, true);
			writer.start();
		}
	}
}
