package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a ustar tar archive into a file. Because the file is written with random access, an
 * entry's size need not be known when it is started: the header is written first and its size
 * field is patched when the entry is closed. Data written between {@link #putNextEntry(TarEntry)}
 * (or {@link #putNextEntryUnknownSize(TarEntry)}) and {@link #closeEntry()} is the entry's data.
 */
public class TarOutputStream extends OutputStream {

    /**
     * Changes the data of an entry on its way into the archive, see
     * {@link TarOutputStream#putNextEntry(TarEntry, InputStream, Filter)}.
     */
    public interface Filter {
        /**
         * Returns the stream the entry data is written to. Closing it must finish the filtered
         * data without closing <code>out</code>.
         *
         * @param out the stream into the current entry; closing it has no effect
         * @throws IOException if the filter cannot be started
         */
        OutputStream filter(OutputStream out) throws IOException;
    }

    /** Stores the entry data gzip-compressed. */
    public static final Filter gzipFilter = new Filter() {
        // Closing the returned stream writes the gzip trailer and then closes out, which only
        // flushes, so the archive and its entry stay open.
        public OutputStream filter(OutputStream out) throws IOException {
            return new GZIPOutputStream(out, 8 * 1024);
        }
    };

    /** Archives are padded to a multiple of this many bytes, as tar tools expect. */
    private static final int RECORD_SIZE = 20 * TarEntry.BLOCK_SIZE;

    private final RandomAccessFile file;
    /**
     * Bytes gather here before reaching the file; a write larger than the whole buffer goes to the
     * file directly.
     */
    private final byte[] buffer = new byte[64 * 1024];
    /**
     * Reused by write(int) so single-byte writes allocate nothing.
     */
    private final byte[] single = new byte[1];
    /**
     * Count of bytes at the start of buffer not yet in the file.
     */
    private int buffered;
    /** Position in the file of the next byte written (buffered bytes included). */
    private long position;

    private TarEntry currentEntry;
    /**
     * File offset of the current entry's own header, rewritten by closeEntry when the size
     * changes.
     */
    private long headerPosition;
    /**
     * Data bytes of the current entry only: no header and no padding.
     */
    private long entryBytes;
    private boolean closed;

    /**
     * Creates the archive file, replacing any existing file of that name.
     *
     * @param path path of the archive file
     * @throws IOException if the file cannot be created
     */
    public TarOutputStream(String path) throws IOException {
        file = new RandomAccessFile(path, "rw"); //$NON-NLS-1$
        // Mode "rw" keeps the bytes of an existing file; truncating stops an older, longer file
        // from trailing the new archive.
        file.setLength(0);
    }

    /**
     * Starts an entry whose data follows through the write methods. If a different number of
     * bytes is written, the header is corrected when the entry is closed.
     *
     * @param entry the entry to start
     * @throws IOException if an entry is still open or the header cannot be written
     */
    public void putNextEntry(TarEntry entry) throws IOException {
        ensureOpen();
        if (currentEntry != null) {
            throw new IOException("The previous tar entry is not closed"); //$NON-NLS-1$
        }
        if (!entry.fitsHeader()) {
            writeLongName(entry.getName());
        }
        // Taken after any long-name entry, so a size patch rewrites this entry's header and not
        // the long-name one.
        headerPosition = position;
        byte[] header = new byte[TarEntry.BLOCK_SIZE];
        entry.writeHeader(header);
        writeRaw(header, 0, header.length);
        // Set only once the header is written; if writing fails, no entry is open.
        currentEntry = entry;
        entryBytes = 0;
    }

    /**
     * Starts an entry whose size is not known yet; its size is set when the entry is closed.
     *
     * @param entry the entry to start
     * @throws IOException if an entry is still open or the header cannot be written
     */
    public void putNextEntryUnknownSize(TarEntry entry) throws IOException {
        // With size 0 in the header, any data written makes closeEntry patch the size; an empty
        // entry needs no patch.
        entry.setSize(0);
        putNextEntry(entry);
    }

    /**
     * Starts an entry and writes the whole of <code>content</code> into it through
     * <code>filter</code>. The entry stays open and <code>content</code> is not closed.
     *
     * @param entry the entry to start
     * @param content the entry data
     * @param filter how the data is stored, e.g. {@link #gzipFilter}; <code>null</code> stores it as is
     * @throws IOException if reading the content or writing the archive fails
     */
    public void putNextEntry(TarEntry entry, InputStream content, Filter filter) throws IOException {
        putNextEntryUnknownSize(entry);
        // Data reaches the entry through write and so is counted; close only flushes, so a filter
        // cannot close the archive.
        OutputStream entryStream = new FilterOutputStream(this) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // FilterOutputStream would otherwise pass the array on one byte at a time.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
        OutputStream target = filter == null ? entryStream : filter.filter(entryStream);
        byte[] bytes = new byte[8 * 1024];
        int read;
        while ((read = content.read(bytes)) != -1) {
            target.write(bytes, 0, read);
        }
        // Closing finishes the filtered data, such as the gzip trailer, before closeEntry, so
        // those bytes count toward the entry size.
        target.close();
    }

    /**
     * Ends the current entry: pads its data to a whole block and, when the number of bytes
     * written differs from the header, rewrites the header with the real size. Does nothing when
     * no entry is open.
     *
     * @throws IOException if the archive cannot be written
     */
    public void closeEntry() throws IOException {
        if (currentEntry == null || closed) {
            return;
        }
        TarEntry entry = currentEntry;
        // Cleared first, so even if padding or the header rewrite fails, no entry stays open.
        currentEntry = null;
        // Padding goes through writeRaw so it is not counted as data. With 512-byte blocks, 1000
        // bytes leave 488 and get 24 zero bytes.
        int remainder = (int) (entryBytes % TarEntry.BLOCK_SIZE);
        if (remainder != 0) {
            writeRaw(new byte[TarEntry.BLOCK_SIZE - remainder], 0, TarEntry.BLOCK_SIZE - remainder);
        }
        if (entry.getSize() != entryBytes) {
            entry.setSize(entryBytes);
            byte[] header = new byte[TarEntry.BLOCK_SIZE];
            entry.writeHeader(header);
            // Buffered bytes belong before the seek; flushed afterwards they would land on the
            // header. After the flush, position is the end of the file, where writing resumes.
            flushBuffer();
            file.seek(headerPosition);
            file.write(header);
            file.seek(position);
        }
    }

    @Override
    public void write(int b) throws IOException {
        single[0] = (byte) b;
        write(single, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        // Data outside an entry would be neither counted nor padded, and readers would take it for
        // a header.
        if (currentEntry == null) {
            throw new IOException("No tar entry is open"); //$NON-NLS-1$
        }
        writeRaw(b, off, len);
        entryBytes += len;
    }

    @Override
    public void flush() throws IOException {
        // After close the file is closed, so flushing does nothing instead of failing.
        if (!closed) {
            flushBuffer();
        }
    }

    /**
     * Closes the open entry, writes the end-of-archive blocks and closes the file.
     */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        try {
            closeEntry();
            // Two zero blocks end the archive, then zeros fill a whole record. With 512-byte
            // blocks a record is 10240 bytes: at position 1536, end is 2560 and padded 10240, so
            // 8704 zero bytes follow.
            long end = position + 2 * TarEntry.BLOCK_SIZE;
            long padded = ((end + RECORD_SIZE - 1) / RECORD_SIZE) * RECORD_SIZE;
            writeRaw(new byte[(int) (padded - position)], 0, (int) (padded - position));
            flushBuffer();
        } finally {
            // In finally so the file is released even when the trailer cannot be written; later
            // calls then return at once.
            closed = true;
            file.close();
        }
    }

    /** Writes a GNU long-name entry holding <code>name</code> for the entry that follows. */
    private void writeLongName(String name) throws IOException {
        // The NUL is part of the name data and of the size in the long-name header.
        byte[] bytes = (name + '\0').getBytes(StandardCharsets.UTF_8);
        // GNU tar reads the data of this entry as the name of the entry that follows.
        TarEntry longName = new TarEntry("././@LongLink", 0644, 0, 0, bytes.length, 0, //$NON-NLS-1$
                TarEntry.GNU_LONG_NAME, "", "", "", 0, 0, 0, 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        byte[] header = new byte[TarEntry.BLOCK_SIZE];
        longName.writeHeader(header);
        writeRaw(header, 0, header.length);
        writeRaw(bytes, 0, bytes.length);
        int remainder = bytes.length % TarEntry.BLOCK_SIZE;
        if (remainder != 0) {
            writeRaw(new byte[TarEntry.BLOCK_SIZE - remainder], 0, TarEntry.BLOCK_SIZE - remainder);
        }
    }

    private void writeRaw(byte[] b, int off, int len) throws IOException {
        // Flushing first keeps bytes in order when a large write bypasses the buffer.
        if (len > buffer.length - buffered) {
            flushBuffer();
            if (len > buffer.length) {
                file.write(b, off, len);
                position += len;
                return;
            }
        }
        System.arraycopy(b, off, buffer, buffered, len);
        buffered += len;
        position += len;
    }

    private void flushBuffer() throws IOException {
        if (buffered > 0) {
            file.write(buffer, 0, buffered);
            buffered = 0;
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("The tar archive is closed"); //$NON-NLS-1$
        }
    }
}
