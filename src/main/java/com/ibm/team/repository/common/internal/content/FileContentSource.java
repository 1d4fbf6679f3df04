package com.ibm.team.repository.common.internal.content;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Content read from a file. Reads go through a window of the file kept in memory, so the
 * byte-by-byte access of delta compression does not turn into one file read per byte.
 */
public class FileContentSource implements RandomAccessContentSource {

    /**
     * One refill reads up to 64 KiB.
     */
    private static final int WINDOW_SIZE = 64 * 1024;

    private final File file;
    private final boolean deleteOnClose;
    private final RandomAccessFile access;
    private final long length;
    private final byte[] window = new byte[WINDOW_SIZE];
    /** File offset of window[0]; -1 while the window holds nothing. */
    private long windowStart = -1;
    private int windowLength;

    /**
     * Opens the file for reading.
     *
     * @param file the content
     * @param deleteOnClose <code>true</code> if the source owns the file (a temporary file) and
     *            deletes it when closed
     * @throws FileNotFoundException if the file cannot be opened
     */
    public FileContentSource(File file, boolean deleteOnClose) throws FileNotFoundException {
        this.file = file;
        this.deleteOnClose = deleteOnClose;
        this.access = new RandomAccessFile(file, "r"); //$NON-NLS-1$
        // The length is taken once at opening; later growth or truncation of the file is not seen.
        this.length = file.length();
    }

    public long getLength() {
        return length;
    }

    public byte getByte(long offset) throws IOException {
        // windowStart is -1 before the first read, which forces the first load. A miss reloads the
        // window starting at offset, so forward reads hit it: a miss at 70000 in a 100000-byte
        // file loads bytes 70000 to 99999.
        if (offset < windowStart || offset >= windowStart + windowLength || windowStart < 0) {
            checkRange(offset, 1);
            windowStart = offset;
            windowLength = (int) Math.min(WINDOW_SIZE, length - offset);
            access.seek(offset);
            access.readFully(window, 0, windowLength);
        }
        return window[(int) (offset - windowStart)];
    }

    public void copyBytes(byte[] dest, long offset, int length) throws IOException {
        offsetCopyBytes(dest, 0, offset, length);
    }

    public void offsetCopyBytes(byte[] dest, int destOffset, long offset, int length) throws IOException {
        checkRange(offset, length);
        // Served from the window only when the whole range is inside it; otherwise read from the
        // file, leaving the window as it is.
        if (windowStart >= 0 && offset >= windowStart && offset + length <= windowStart + windowLength) {
            System.arraycopy(window, (int) (offset - windowStart), dest, destOffset, length);
            return;
        }
        access.seek(offset);
        access.readFully(dest, destOffset, length);
    }

    /**
     * Closes the file, and deletes it if the source owns it.
     */
    public void close() throws IOException {
        // Deleting in finally removes an owned temporary file even when closing fails.
        try {
            access.close();
        } finally {
            if (deleteOnClose) {
                file.delete();
            }
        }
    }

    private void checkRange(long offset, int count) throws EOFException {
        if (offset < 0 || count < 0 || offset + count > length) {
            throw new EOFException("Range " + offset + "+" + count + " is outside the content"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}
