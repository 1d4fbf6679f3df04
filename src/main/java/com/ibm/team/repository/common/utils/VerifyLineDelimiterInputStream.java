package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.LineDelimiter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Decodes text content in its character encoding and checks, while it is read, that every line
 * ends with the declared line delimiter; it also counts the lines. A stray CR or LF, or a
 * malformed byte sequence, fails the read with an {@link IOException}. Wrap it in a
 * {@link ReaderToInputStream} to get the (unchanged) bytes back.
 */
public class VerifyLineDelimiterInputStream extends Reader {

    private final Reader reader;

    private final Charset charset;

    private final LineDelimiter lineDelimiter;

    private int lineDelimiterCount;

    /** Number of characters checked so far. */
    private long position;

    /** True when the last character was a CR that still waits for its LF (CRLF only). */
    private boolean pendingCR;

    /**
     * Creates a checking reader over the given bytes.
     *
     * @param in the encoded text
     * @param encoding the name of the character encoding; UTF-8 when <code>null</code>
     * @param lineDelimiter the declared delimiter: LF, CR or CRLF
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public VerifyLineDelimiterInputStream(InputStream in, String encoding, LineDelimiter lineDelimiter)
            throws UnsupportedEncodingException {
        if (lineDelimiter != LineDelimiter.LINE_DELIMITER_LF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CR
                && lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF) {
            throw new IllegalArgumentException("Line delimiter must be LF, CR or CRLF: " + lineDelimiter); //$NON-NLS-1$
        }
        try {
            // A null encoding means UTF-8. Bad or unknown names become
            // UnsupportedEncodingException, the declared exception.
            this.charset = encoding == null ? Charset.forName("UTF-8") : Charset.forName(encoding); //$NON-NLS-1$
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(encoding);
        }
        this.lineDelimiter = lineDelimiter;
        // REPORT makes bad byte sequences fail the read rather than being replaced, so re-encoding
        // yields the same bytes.
        this.reader = new InputStreamReader(in, charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT));
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        // A zero-length read returns 0 without reading or checking anything.
        if (len == 0) {
            return 0;
        }
        int n = reader.read(cbuf, off, len);
        if (n < 0) {
            // In CRLF mode, input ending right after a CR means the last delimiter was a bare CR.
            if (pendingCR) {
                fail();
            }
            return n;
        }
        // Only the characters just read, from off to off plus n, are checked.
        for (int i = off; i < off + n; i++) {
            check(cbuf[i]);
        }
        return n;
    }

    private void check(char c) throws IOException {
        // position is the 1-based index of the current character, used in the failure message. In
        // LF mode, "a\rb" fails at character 2.
        position++;
        switch (lineDelimiter) {
        case LINE_DELIMITER_LF:
            if (c == '\r') {
                fail();
            } else if (c == '\n') {
                lineDelimiterCount++;
            }
            break;
        case LINE_DELIMITER_CR:
            if (c == '\n') {
                fail();
            } else if (c == '\r') {
                lineDelimiterCount++;
            }
            break;
        default:
            // A CR must be followed directly by LF. The pair counts as one delimiter, counted at
            // the LF.
            if (pendingCR) {
                if (c != '\n') {
                    fail();
                }
                pendingCR = false;
                lineDelimiterCount++;
            } else if (c == '\r') {
                pendingCR = true;
            } else if (c == '\n') {
                // An LF without a preceding CR is a stray delimiter.
                fail();
            }
        }
    }

    private void fail() throws IOException {
        throw new IOException("Line delimiter at character " + position //$NON-NLS-1$
                + " does not match the declared line delimiter " + lineDelimiter.getLiteral()); //$NON-NLS-1$
    }

    /**
     * Returns the number of line delimiters read so far.
     *
     * @return the line delimiter count
     */
    public int getLineDelimiterCount() {
        // This counts delimiters, not lines: "a\nb" gives 1.
        return lineDelimiterCount;
    }

    /**
     * Returns the character encoding of the content.
     *
     * @return the charset used to decode
     */
    public Charset getCharset() {
        return charset;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
