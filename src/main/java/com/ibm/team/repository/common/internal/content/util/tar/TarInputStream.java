package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tar archive (ustar, with GNU long names and pax <code>path</code> records) entry by
 * entry. After {@link #getNextEntry()} the read methods return the data of that entry and end
 * with -1 at its end.
 */
public class TarInputStream extends InputStream {

    private final InputStream in;
    private final byte[] header = new byte[TarEntry.BLOCK_SIZE];
    private final byte[] single = new byte[1];
    /** Data bytes of the current entry not read yet. */
    private long remaining;
    /** Padding bytes after the current entry's data. */
    private long padding;
    /** Number of archive bytes consumed so far. */
    private long position;
    private boolean atEnd;

    /**
     * Creates a reader over an archive.
     *
     * @param in the archive bytes; closed by {@link #close()}
     */
    public TarInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Skips what is left of the current entry and reads the header of the next one.
     *
     * @return the next entry, or <code>null</code> at the end of the archive
     * @throws IOException if the archive cannot be read or a header is damaged
     */
    public TarEntry getNextEntry() throws IOException {
        String longName = null;
        while (true) {
            // What the caller left unread of the previous entry is skipped first, with its padding
            // to the 512-byte boundary.
            skipFully(remaining + padding);
            remaining = 0;
            padding = 0;
            // atEnd keeps later calls returning null once the end was seen, without reading past
            // it.
            if (atEnd || !readHeaderBlock()) {
                atEnd = true;
                return null;
            }
            TarEntry entry = TarEntry.readHeader(header);
            // Sets remaining, so readData and the read methods stop at this entry's data.
            startData(entry.getSize());
            byte type = entry.getTypeFlag();
            // Long-name and pax entries are not returned; they name the next real entry. Pax
            // global headers are skipped.
            if (type == TarEntry.GNU_LONG_NAME) {
                // The whole name entry is read into memory; its data is NUL-padded.
                longName = trimNul(new String(readData(), StandardCharsets.UTF_8));
            } else if (type == TarEntry.PAX_HEADER) {
                String path = paxPath(readData());
                if (path != null) {
                    longName = path;
                }
            } else if (type != TarEntry.PAX_GLOBAL_HEADER) {
                if (longName != null) {
                    entry.setName(longName);
                }
                return entry;
            }
        }
    }

    /**
     * @return the offset in the archive of the next data byte of the current entry
     */
    long getPosition() {
        // Header bytes are counted, so right after getNextEntry this is the offset of the entry's
        // first data byte, which TarFile indexes.
        return position;
    }

    @Override
    public int read() throws IOException {
        return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // -1 at the end of the current entry even when the archive goes on.
        if (remaining <= 0) {
            return -1;
        }
        if (len == 0) {
            return 0;
        }
        int read = in.read(b, off, (int) Math.min(len, remaining));
        // End of input inside an entry's declared size is an error, not an end.
        if (read == -1) {
            throw new EOFException("Unexpected end of tar archive"); //$NON-NLS-1$
        }
        remaining -= read;
        position += read;
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        long toSkip = Math.min(n, remaining);
        skipFully(toSkip);
        remaining -= toSkip;
        return toSkip;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(remaining, in.available());
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private void startData(long size) {
        remaining = size;
        long remainder = size % TarEntry.BLOCK_SIZE;
        // E.g. 1000 data bytes take 24 bytes of padding to reach 1024; 1024 bytes take none.
        padding = remainder == 0 ? 0 : TarEntry.BLOCK_SIZE - remainder;
    }

    /** Reads a header block; false at the end of the archive (end of file or a zero block). */
    private boolean readHeaderBlock() throws IOException {
        int total = 0;
        while (total < header.length) {
            int read = in.read(header, total, header.length - total);
            if (read == -1) {
                if (total == 0) {
                    return false;
                }
                throw new EOFException("Truncated tar header"); //$NON-NLS-1$
            }
            total += read;
        }
        position += total;
        // An all-zero block marks the end of the archive.
        for (byte b : header) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    private byte[] readData() throws IOException {
        byte[] data = new byte[(int) remaining];
        int total = 0;
        while (total < data.length) {
            int read = read(data, total, data.length - total);
            if (read == -1) {
                break;
            }
            total += read;
        }
        return data;
    }

    private void skipFully(long n) throws IOException {
        byte[] scratch = null;
        while (n > 0) {
            long skipped = in.skip(n);
            // When a stream skips nothing, bytes are read and dropped, so progress is made and end
            // of input is detected.
            if (skipped <= 0) {
                if (scratch == null) {
                    scratch = new byte[8 * 1024];
                }
                int read = in.read(scratch, 0, (int) Math.min(scratch.length, n));
                if (read == -1) {
                    throw new EOFException("Unexpected end of tar archive"); //$NON-NLS-1$
                }
                skipped = read;
            }
            n -= skipped;
            position += skipped;
        }
    }

    private static String trimNul(String s) {
        int nul = s.indexOf('\0');
        return nul < 0 ? s : s.substring(0, nul);
    }

    /** Returns the value of the <code>path</code> record of pax extended header data, if any. */
    private static String paxPath(byte[] records) {
        int index = 0;
        while (index < records.length) {
            int space = index;
            while (space < records.length && records[space] != ' ') {
                space++;
            }
            int length;
            try {
                length = Integer.parseInt(new String(records, index, space - index, StandardCharsets.US_ASCII));
            } catch (NumberFormatException e) {
                break;
            }
            // the length counts the bytes of the whole record, its final newline included
            int end = Math.min(records.length, index + length);
            if (length <= 0 || space + 1 >= end) {
                break;
            }
            // A record is "<length> <key>=<value>\n", e.g. "20 path=a/long/name\n" is 20 bytes.
            // The value lies between the space and the final newline.
            String record = new String(records, space + 1, end - space - 2, StandardCharsets.UTF_8);
            if (record.startsWith("path=")) { //$NON-NLS-1$
                return record.substring(5);
            }
            index = end;
        }
        return null;
    }
}
