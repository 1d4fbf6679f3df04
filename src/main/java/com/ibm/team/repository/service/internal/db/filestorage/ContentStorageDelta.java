/*
 * Encodes a target document as a byte stream of copy and insert instructions against a base
 * content source, and decodes such streams back into the target. computeDelta hands a fresh
 * instance to DeltaTable, which appends instructions through addInsertInstruction and
 * addCopyInstruction into a temporary caching stream. The caller then reads the result with
 * getDeltaInputStream and frees it with dispose. Each instruction starts with a header whose top
 * bit marks COPY, followed by a variable-length length; a copy then carries a variable-length base
 * offset, and an insert carries its literal bytes. apply decodes a whole stream eagerly into an
 * output stream, while getUncompressedStream decodes lazily as bytes are read.
 */
package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedOutputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayOutputStream;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Computes the delta between two save points documents and creates the delta
 * between them. Also used to rebuild document from the delta and base file.
 * 
 * 
 */
public class ContentStorageDelta {
    /**
     * Loaded through Messages when the class initializes; used when an insert instruction promises
     * more literal bytes than the delta stream holds.
     */
    static final String END_OF_FILE_MSG = Messages.getServerString("ContentStorageDelta.endOfFile"); //$NON-NLS-1$
    static final String IS_CLOSED_MSG = "The DeltaUncompressedStream is closed.";

    /**
     * Size of the scratch buffers, of the wrappers put around unbuffered streams and of the chunks
     * copied in apply; also passed to the temporary caching stream.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Values of the header's top bit (0x80): clear for an insert and set for a copy, so the
     * decoded bit can be compared directly with these booleans.
     */
    public static final boolean INSERT = false;
    public static final boolean COPY = true;

    /**
     * Receives every encoded instruction byte; computeDelta closes it on success, and dispose
     * releases it and sets it to null.
     */
    private TemporaryCachingOutputStream out;

    /**
     * Running count of encoded bytes written, header bytes plus literal bytes, so it is the size
     * of the delta stream rather than of the rebuilt document.
     */
    private long length;

    
    private ContentStorageDelta(TemporaryCachingOutputStream out) {
        this.out = out;
    }

    /**
     * Compute the delta from one document to another document. This method will
     * read the first file and store each block of characters using an adler
     * checksum. It will then try to find duplication in the second file and
     * then create a series of insert and copy instructions describing how to
     * rebuild the second file from the first.
     * 
     * @param base
     *            source document
     * @param target
     *            target document
     * @param tmpDir
     *            directory to use to store delta
     * @return the delta difference between the two files
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static ContentStorageDelta computeDelta(RandomAccessContentSource base, RandomAccessContentSource target,
            File tmpDir)
            throws IOException {
        DeltaTable table = new DeltaTable();
        ContentStorageDelta delta = new ContentStorageDelta(new TemporaryCachingOutputStream(BUFFER_SIZE, tmpDir));
        boolean success = false;
        try {
            table.computeXDelta(delta, base, target);
            success = true;
        } finally {
            // Only a completed computation closes the stream so it can be read back; on any
            // exception the partly written data is released and the exception propagates, so no
            // half-built delta is returned.
            if (success) {
                delta.out.close();
            } else {
                delta.out.release();
            }
        }
        return delta;
    }

    public static InputStream getUncompressedStream(RandomAccessContentSource base, InputStream deltaStream) {
        return new DeltaUncompressedInputStream(base, deltaStream);
    }

    public static void apply(RandomAccessContentSource base, InputStream deltaStream, OutputStream out) throws IOException {
        // Streams that are already in memory or buffered are used as they are; anything else is
        // wrapped so the many single-byte header reads do not each reach the underlying stream.
        if (!(deltaStream instanceof UnsynchronizedByteArrayInputStream) &&
            !(deltaStream instanceof UnsynchronizedBufferedInputStream) &&
            !(deltaStream instanceof TemporaryCachingOutputStream.TemporaryInputStream)) {
            deltaStream = new UnsynchronizedBufferedInputStream(deltaStream, BUFFER_SIZE);
        }
        UnsynchronizedBufferedOutputStream bout = null;
        if (!(out instanceof UnsynchronizedByteArrayOutputStream) &&
            !(out instanceof UnsynchronizedBufferedOutputStream) &&
            !(out instanceof TemporaryCachingOutputStream)) {
            // bout is set only when this method did the wrapping, so only then is the final flush
            // needed; the caller's stream is never closed here.
            out = bout = new UnsynchronizedBufferedOutputStream(out, BUFFER_SIZE);
        }
        byte[] buf = new byte[BUFFER_SIZE];
        while (true) {
            // A -1 at an instruction boundary is the normal end of the delta; end of input inside
            // an instruction raises EOFException instead.
            int read = deltaStream.read();
            if (read == -1) {
                break;
            }    
            boolean type = (read & 0x80) != 0;
            // Example: header bytes 0xE4 0x01 give type COPY (0x80 set), low six bits 36 with the
            // 0x40 more flag set, then 1 shifted left by 6, so length 100.
            long length = readBitPlusLong(read, deltaStream);
            if (type == COPY) {
                long offset = readLong(deltaStream);
                while (length != 0) {
                    // Copies go in chunks of at most BUFFER_SIZE; a 20000-byte copy at offset 0
                    // reads base ranges at 0, 8192 and 16384 with lengths 8192, 8192 and 3616.
                    int toRead = (int)Math.min(buf.length, length);
                    base.offsetCopyBytes(buf, 0, offset, toRead);
                    out.write(buf, 0, toRead);
                    length -= toRead;
                    offset += toRead;
                }
            } else {
                while (length != 0) {
                    int toRead = (int)Math.min(buf.length, length);
                    // A short read is allowed; the loop keeps reading until the declared literal
                    // length is consumed.
                    read = deltaStream.read(buf, 0, toRead);
                    if (read == -1) {
                        throw new EOFException(END_OF_FILE_MSG);
                    }
                    out.write(buf, 0, read);
                    length -= read;
                }
            }
        }
        if (bout != null) {
            bout.flushToStream();
        }
    }
    
    /**
     * Writes the instruction header: the first byte holds the low six bits of l, with 0x40 when
     * more bytes follow and 0x80 when bit is set, and each further byte holds seven more bits with
     * 0x80 as the continuation flag. Returns the byte count so callers can add it to length;
     * length 100 as a copy encodes to 0xE4 0x01, two bytes.
     */
    private int writeBitPlusLong(boolean bit, long l) throws IOException {
        int i = 0;
        while (true) {
            if (i == 0) {
                int b = (int)(l & 0x3f); l >>>= 6;
                boolean hasMore = l != 0;
                if (hasMore) b |= 0x40;
                if (bit) b |= 0x80;
                out.write(b);
                i++;
                if (!hasMore) break;
            } else {
                int b = (int)(l & 0x7f); l >>>= 7;
                boolean hasMore = l != 0;
                if (hasMore) b |= 0x80;
                out.write(b);
                i++;
                if (!hasMore) break;
            }
        }
        return i;
    }
    
    /**
     * Writes l as little-endian seven-bit groups with 0x80 marking continuation; after eight
     * groups (56 bits) a ninth byte holds the remaining bits with no flag, matching case 56 in
     * readLong, so an offset takes one to nine bytes.
     */
    private int writeLong(long l) throws IOException {
        int i = 0;
        while (true) {
            if (i == 8) {
                out.write((int)(l & 0x7f));
                i++;
                break;
            } else {
                int b = (int)(l & 0x7f); l >>>= 7;
                boolean hasMore = l != 0;
                if (hasMore) b |= 0x80;
                out.write(b);
                i++;
                if (!hasMore) break;
            }
        }
        return i;
    }
    
    /**
     * Decodes the header written by writeBitPlusLong, given its already-read first byte; the type
     * bit is ignored here and read by callers. A shift above 62 means more continuation bytes than
     * a long can hold and raises IllegalStateException, and end of input mid-value raises
     * EOFException.
     */
    public static long readBitPlusLong(int firstByte, InputStream in) throws IOException {
        long result = 0;
        int shift = 0;
        search:
        while (true) {
            if (shift > 62) {
                throw new IllegalStateException();
            }
            switch (shift) {
                case 0:
                    result = (firstByte & 0x3f);
                    if ((firstByte & 0x40) != 0) {
                        shift = 6;
                    } else {
                        break search;
                    }
                    break;
                default:
                    int b = in.read();
                    if (b == -1) {
                        throw new EOFException();
                    }
                    result |= ((long) (b & 0x7f) << shift);
                    if ((b & 0x80) != 0) {
                        shift += 7;
                    } else {
                        break search;
                    }
                    break;
            }
        }
        return result;
    }
    
    /**
     * Inverse of writeLong; for example, bytes 0x85 0x02 give 5 + (2 << 7) = 261.
     */
    public static long readLong(InputStream in) throws IOException {
        long result = 0L;
        int shift = 0;
        search:
        while (true) {
            int b = in.read();
            if (b == -1) {
                throw new EOFException();
            }
            switch (shift) {
                case 56:
                    // At shift 56 all eight bits of the byte are taken with no continuation check,
                    // because writeLong writes no flag in its ninth byte.
                    result |= ((long) b << 56);
                    // All bits of a long are filled; no need to read the last byte
                    break search;
                default:
                    result |= ((long) (b & 0x7f) << shift);
                    if ((b & 0x80) != 0) {
                        shift += 7;
                    } else {
                        break search;
                    }
            }
        }
        return result;
    }
    /**
     * Declare that you would insert the given region of the ContentSource into
     * the target document.
     * 
     * @param offset
     *            the offset of the insert region
     * @param length
     *            the length of the insert region
     * 
     * @throws IOException
     *             if an I/O error occurs.
     */
    public void addInsertInstruction(RandomAccessContentSource insertDoc, long offset, long length) throws IOException {
        // The do-while below always writes at least one byte, so a zero length would put a stray
        // byte after a zero-length header and corrupt the instruction stream.
        if (length == 0) {
            throw new IllegalArgumentException();
        }
        this.length += writeBitPlusLong(INSERT, length);
        long limit = offset + length;
        // Bytes are fetched one at a time from insertDoc and each adds one to length, so the range
        // from offset up to limit ends up verbatim in the delta.
        do {
            out.write(insertDoc.getByte(offset));
            offset++;
            this.length++;
        } while (offset < limit);
    }

    /**
     * Declare that you would insert the given bytes into the target document.
     * 
     * @param offset
     *            the offset of the insert region
     * @param length
     *            the length of the insert region
     * 
     * @throws IOException
     *             if an I/O error occurs.
     */
    public void addInsertInstruction(byte[] source, int offset, int length) throws IOException {
        // Zero-length inserts are rejected as in the other overload; otherwise the header is
        // followed by length bytes of source starting at offset.
        if (length == 0) {
            throw new IllegalArgumentException();
        }
        this.length += writeBitPlusLong(INSERT, length);
        out.write(source, offset, length);
        this.length += length;
    }
    
    /**
     * Add a copy instruction. Declare that you would copy the given region of
     * the source document into the target document.
     * 
     * @param offset
     *            the offset of the copy region
     * @param length
     *            the length of the copy region
     * 
     * @throws IOException
     *             if an I/O error occurs.
     */
    public void addCopyInstruction(long offset, long length) throws IOException {
        // Copies of any length, including zero, are accepted; both decoders pass over a
        // zero-length instruction without output.
        this.length += writeBitPlusLong(COPY, length);
        this.length += writeLong(offset);
    }

    public long getLength() {
        return length;
    }

    /**
     * Reads back what computeDelta wrote; it must be called before dispose, which clears out.
     */
    public InputStream getDeltaInputStream() throws IOException {
        return out.getInputStream();
    }
    
    /**
     * Releases the temporary storage; a second call does nothing because out is then null.
     */
    public void dispose() throws IOException {
        if (out != null) {
            out.release();
            out = null;
        }
    }
    
    /**
     * Lazily rebuilds the target. It holds the current instruction's type, the bytes left in it
     * (lengthRemainig) and, for a copy, the next base offset, and it fetches a new instruction
     * only when lengthRemainig reaches zero.
     */
    private static class DeltaUncompressedInputStream extends InputStream {
        private RandomAccessContentSource base;
        private InputStream deltaStream;
        private boolean instruction;
        private long lengthRemainig;
        private long offset;

        public DeltaUncompressedInputStream(RandomAccessContentSource base, InputStream deltaStream) {
            if (!(deltaStream instanceof UnsynchronizedByteArrayInputStream) &&
                !(deltaStream instanceof UnsynchronizedBufferedInputStream) &&
                !(deltaStream instanceof TemporaryCachingOutputStream.TemporaryInputStream)) {
                deltaStream = new UnsynchronizedBufferedInputStream(deltaStream, BUFFER_SIZE);
            }
            // Wrapping follows the same rule as apply, so header bytes come from a buffered
            // stream.
            this.deltaStream = deltaStream;
            this.base = base;
        }

        @Override
        public int read() throws IOException {
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            // When the current instruction is used up a new one is read; false from
            // readInstruction means the delta ended cleanly at an instruction boundary.
            if (lengthRemainig == 0) {
                if (!readInstruction()) {
                    return -1;
                }
            }
            int result;
            if (instruction == COPY) {
                // Masked to 0..255 so a byte such as 0xFF is not returned as -1, which would read
                // as end of stream.
                result = base.getByte(offset) & 0x000000FF;
                offset++;
            } else {
                result = deltaStream.read();
                if (result == -1) {
                    throw new EOFException(END_OF_FILE_MSG);
                }
            }
            lengthRemainig--;
            return result;
        }

        /**
         * Loops past zero-length instructions so callers always get an instruction with bytes to
         * supply, or false at the end of the delta stream.
         */
        private boolean readInstruction() throws IOException {
            while (true) {
                int read = deltaStream.read();
                if (read == -1) {
                    return false;
                }
                instruction = (read & 0x80) != 0;
                lengthRemainig = readBitPlusLong(read, deltaStream);
                if (instruction == COPY) {
                    offset = readLong(deltaStream);
                }
                if (lengthRemainig != 0) {
                    return true;
                }
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (b == null) {
                throw new NullPointerException();
            } else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            if (lengthRemainig == 0) {
                if (!readInstruction()) {
                    return -1;
                }
            }
            // A call never spans two instructions, so it can return fewer than len bytes even when
            // more data follows; len 100 with 30 bytes left in the current copy returns 30.
            int toCopy = (int)Math.min(len, lengthRemainig);
            int result;
            if (instruction == COPY) {
                base.offsetCopyBytes(b, off, offset, toCopy);
                result = toCopy;
                offset += toCopy;
            } else {
                result = deltaStream.read(b, off, toCopy);
                if (result == -1) {
                    throw new EOFException(END_OF_FILE_MSG);
                }
            }
            lengthRemainig -= result;
            return result;
        }

        @Override
        public long skip(long n) throws IOException {
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }

            long skipped = 0;
            if (n > 0) {
                while (true) {
                    if (lengthRemainig == 0) {
                        if (!readInstruction()) {
                            return skipped;
                        }
                    }
                    long toSkip = Math.min(n, lengthRemainig);
                    long result;
                    // Copy bytes come from base by offset, so they are skipped by advancing the
                    // offset, without reading.
                    if (instruction == COPY) {
                        result = toSkip;
                        offset += toSkip;
                    } else {
                        // skip on the delta stream may skip fewer bytes than asked; the result <
                        // toSkip check below then stops early and reports the partial count.
                        result = deltaStream.skip(toSkip);
                    }
                    skipped += result;
                    n -= result;
                    lengthRemainig -= result;
                    if (n == 0 || result < toSkip) {
                        break;
                    }
                }
            }
            return skipped;
        }

        @Override
        public int available() throws IOException {
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            // Reports 1 or 0 depending only on whether the delta stream has bytes ready, not on
            // how many decoded bytes those would yield.
            return deltaStream.available() > 0 ? 1 : 0;
        }

        @Override
        public void close() throws IOException {
            // Clearing deltaStream makes every later read, skip or available throw IOException
            // with IS_CLOSED_MSG and makes a repeated close do nothing; base is not closed.
            if (deltaStream != null) {
                deltaStream.close();
                deltaStream = null;
            }
        }
    }
}
