package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes the characters of a {@link VerifyLineDelimiterInputStream} back into bytes, in the
 * encoding they were decoded from, so that checked text content can be stored as a byte stream.
 */
public class ReaderToInputStream extends InputStream {

    private final VerifyLineDelimiterInputStream reader;

    private final CharsetEncoder encoder;

    /** Characters read but not yet encoded (kept ready for reading). */
    private final CharBuffer chars = CharBuffer.allocate(4096);

    /** Encoded bytes not yet returned (kept ready for reading). */
    private final ByteBuffer bytes = ByteBuffer.allocate(16384);

    private boolean endOfInput;

    private boolean flushing;

    private boolean done;

    /**
     * Creates a byte stream over the given reader, using the reader's encoding.
     *
     * @param reader the characters to encode
     */
    public ReaderToInputStream(VerifyLineDelimiterInputStream reader) {
        this.reader = reader;
        this.encoder = reader.getCharset().newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // Both buffers start empty and in read mode, so the first read calls fill and compact
        // keeps nothing stale.
        chars.flip();
        bytes.flip();
    }

    /**
     * Encodes more characters; returns false at the end of the content.
     */
    private boolean fill() throws IOException {
        // Only called when no bytes remain, so clearing loses nothing.
        bytes.clear();
        // A round can produce no bytes, for example when the reader returns no characters. The
        // loop runs until some output exists or the encoder is finished.
        while (bytes.position() == 0 && !done) {
            if (!endOfInput) {
                // compact keeps characters the encoder left unconsumed and switches to write mode.
                // flip returns the buffer to read mode for the encoder.
                chars.compact();
                int n = reader.read(chars);
                chars.flip();
                if (n < 0) {
                    endOfInput = true;
                }
            }
            if (!flushing) {
                // With REPORT, malformed or unmappable characters raise here instead of being
                // replaced. Passing endOfInput makes leftover characters an error rather than
                // input still to come.
                CoderResult result = encoder.encode(chars, bytes, endOfInput);
                if (result.isError()) {
                    result.throwException();
                }
                // Flush only after the final encode has consumed everything. An overflow means the
                // output is full, and the next fill resumes encoding.
                if (endOfInput && result.isUnderflow()) {
                    flushing = true;
                }
            }
            // flush may overflow a full buffer, so done is set only when it completes.
            if (flushing && encoder.flush(bytes).isUnderflow()) {
                done = true;
            }
        }
        bytes.flip();
        return bytes.hasRemaining();
    }

    @Override
    public int read() throws IOException {
        if (!bytes.hasRemaining() && !fill()) {
            return -1;
        }
        return bytes.get() & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        if (!bytes.hasRemaining() && !fill()) {
            return -1;
        }
        int n = Math.min(len, bytes.remaining());
        bytes.get(b, off, n);
        return n;
    }

    @Override
    public int available() {
        return bytes.remaining();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
