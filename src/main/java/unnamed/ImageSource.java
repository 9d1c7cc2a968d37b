package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
* A photo on a memory card which includes
* the photo size and file name
*/
public final class ImageSource {

    /**
     * The photo this source reads. The second constructor builds a new entry so the copy's name
     * can differ from the original's.
     */
    public ImageEntry imageInfo = null; //the photo
    public int group = 0;
    /**
     * Byte offset where the JPEG scan data begins. It stays 0 if no start-of-scan marker is found.
     */
    public int scanOffset = 0;
    public int chunkSize = 0;
    public int remaining = 0;
    public boolean done = false;
    public int chunkId = 0;
    public boolean written = false;
    public FileConnection fileConnection = null;
    public InputStream stream;
    public boolean opened = false;
    /**
     * Number of bytes consumed from the current stream. readAt compares it with the requested
     * start to decide whether to reopen.
     */
    public long position;

    /**
    * Constructor method #1
    * @throws Exception 
    */
    public ImageSource(ImageEntry entry) throws Exception {
        imageInfo = entry;
        // The header is parsed at construction, so scanOffset and size are known before the first
        // readBytes call.
        parseHeader();
    }

    /**
    * Constructor method #2
    */
    public ImageSource(ImageSource src, String fileName) {
        // Shares the path, size and scan offset of src without opening any file. Only the name is
        // replaced.
        scanOffset = src.scanOffset;
        imageInfo = new ImageEntry();
        imageInfo.path = src.imageInfo.path;
        imageInfo.size = src.imageInfo.size;
        imageInfo.name = fileName;
    }

    /**
    * Read the photo from the blackberry's
    * internal memory to a byte array
    * 
    * @param d The destination array
    * @param start Position in the file to start reading from
    * @param max Maximum number of bytes to read
    * @return The number of bytes have been read
    * @throws Exception 
    */
    public final int readBytes(byte[] d, long start, long max) throws Exception {
        open();
        // The requested length is capped by the array size, so a large max cannot overrun d.
        if (d.length < max) {
            max = d.length;
        }
        // start and max are narrowed to int, so offsets beyond the int range are not supported.
        return readAt(d, (int) start, (int) max);
    }

    /**
    * Walks the JPEG markers to find where the scan data starts,
    * then reads the file size and closes the file
    * 
    * @throws Exception 
    */
    private void parseHeader() throws Exception {
        boolean found = false;
        // Nine bytes is enough to read the marker, the segment length, and a little more at each
        // step.
        byte[] dest = new byte[9];

        open();

        int bytesRead = readAt(dest, 0, dest.length);
        // The file must begin with 0xFF 0xD8, the JPEG start-of-image marker. Otherwise no markers
        // are walked and scanOffset stays 0.
        if (bytesRead == dest.length && dest[0] == -1 && dest[1] == ((byte) 216)) {
            // Bytes 4-5 are the big-endian length of the first segment after the start-of-image
            // marker. For example, 0x00 0x10 gives 16.
            int offset = (unsigned(dest[4]) << 8) + unsigned(dest[5]);
            // Each segment is its 2 marker bytes plus the length field, which counts itself. With
            // offset 0 and a length of 16, the next marker is read at 20. The walk stops on a
            // short read or when a byte other than 0xFF appears where a marker should be.
            for (int startPos = offset + 4; (bytesRead = readAt(dest, startPos, dest.length)) == dest.length && dest[0] == -1; startPos = offset + ((unsigned(dest[2]) << 8) + unsigned(dest[3])) + 2) {
                switch (dest[1]) {
                    // 0xDA is start-of-scan. Image data begins right after this segment's header.
                    case (byte) 218:
                        // A start-of-scan segment at 100 with a length of 12 gives scanOffset 114.
                        scanOffset = (startPos + ((unsigned(dest[2]) << 8) + unsigned(dest[3]))) + 2;
                        found = true;
                        break;
                    default:
                        break;
                }
                if (found) {
                    break;
                }
                offset = startPos;
            }
        }
        // For resource paths, the size comes from skipping to the end of the stream, starting from
        // the bytes already consumed. Other paths ask the file connection directly.
        if (PrintUtils.isRemovablePath(imageInfo.path)) {
            imageInfo.size = skipAll(stream, position);
        } else {
            try {
                this.imageInfo.size = fileConnection.fileSize();
            } catch (Exception e) {
                close();
                throw e;
            }
        }
        // The file is closed after parsing. readBytes reopens it on demand.
        close();
    }

    /**
     * Does nothing if the stream is already open. A file that cannot be opened is closed again
     * and its error thrown to the reader.
     */
    private void open() throws Exception {
        if (!opened) {
            if (PrintUtils.isRemovablePath(imageInfo.path)) {
                try {
                    this.stream = getClass().getResourceAsStream(imageInfo.path);
                    opened = true;
                    position = 0L;
                } catch (Exception e) {
                }
            } else {
                try {
                    fileConnection = (FileConnection) Connector.open(new StringBuffer("file:///").append(imageInfo.path).toString(), Connector.READ);
                    opened = true;
                    stream = fileConnection.openDataInputStream();
                    position = 0L;
                    return;
                } catch (Exception e2) {
                    close();
                    throw e2;
                }
            }
        }
    }

    /**
    * Skips to the end of the stream
    * 
    * @param s
    * @param offset
    * @return The offset plus the number of bytes skipped
    */
    private static long skipAll(InputStream s, long offset) {
        long skipped = -1;
        while (skipped != 0) {
            try {
                skipped = s.skip(1000000);
                offset += skipped;
            } catch (Exception e) {
                skipped = 0;
            }
        }
        return offset;
    }

    /**
     * Each close is attempted separately, so a failure closing the stream does not leave the
     * connection open. opened is cleared either way.
     */
    public final void close() {
        try {
            stream.close();
        } catch (Exception e) {
        }
        try {
            if (fileConnection != null) {
                fileConnection.close();
            }
            fileConnection = null;
        } catch (Exception e2) {
        }
        opened = false;
    }

    /**
    * Converts a signed byte to its unsigned value
    * 
    * @param x
    * @return 
    */
    private static int unsigned(byte x) {
        if (x >= 0) {
            return x;
        }
        return (x & 0x7f) | 128;
    }

    /**
    * Reads from the given position, reopening the stream
    * when it is not already there
    * 
    * @param dest
    * @param startPos
    * @param length
    * @return
    * @throws Exception 
    */
    private int readAt(byte[] dest, int startPos, int length) throws Exception {
        int r;
        try {
            if (startPos != position) {
                stream.close();
                if (PrintUtils.isRemovablePath(imageInfo.path)) {
                    stream = getClass().getResourceAsStream(imageInfo.path);
                } else {
                    stream = fileConnection.openDataInputStream();
                }

                position = 0L;
                // The shared scratch buffer receives the skipped bytes. A larger temporary array
                // is used only when the skip exceeds its length.
                byte[] temp = MimeWriter.scratch;
                if (MimeWriter.scratch.length < startPos) {
                    temp = new byte[startPos];
                    r = stream.read(temp, 0, startPos);
                } else {
                    r = stream.read(MimeWriter.scratch, 0, startPos);
                }
                // A stream may return fewer bytes than asked, so reading goes on until startPos
                // is reached or the stream ends.
                for (int n; r > 0 && r < startPos && (n = stream.read(temp, r, startPos - r)) > 0; ) {
                    r += n;
                }
                position += r;
                // A skip cut short by the end of the stream returns 0, which callers treat the
                // same as a failed read.
                if (r != startPos && startPos != 0) {
                    return 0;
                }
            }
            r = stream.read(dest, 0, length);
            for (int n; r > 0 && r < length && (n = stream.read(dest, r, length - r)) > 0; ) {
                r += n;
            }
            // position tracks the bytes consumed so that the next call at the following offset
            // reads straight on without reopening.
            position += r;
            return r;
        } catch (Exception e) {
            // A failed read closes the file, so the header parse does not leave it open.
            close();
            throw e;
        }
    }

    /**
    * Get the photo's file name
    * 
    * @return 
    */
    public final String getFileName() {
        return imageInfo.name;
    }

    /**
    * Get the photo's page number
    * 
    * @return 
    */
    public final int getPageNumber() {
        return imageInfo.pageNumber;
    }
}
