package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;

/**
 * Content passed to and from an {@link ITeamContentService}: a stream of bytes with its id,
 * size, media type, character encoding, line delimiter, hash and time of last change. The
 * setters return the receiver so they can be chained.
 */
public class TeamContent {

    /**
     * Null until set; nothing here checks that it matches the bytes of the stream.
     */
    private UUID contentId;

    private UUID predecessorContentId;

    private InputStream inputStream;

    /**
     * Set by the caller and never checked against the stream, so it may differ from the number of
     * bytes pumpBytes copies.
     */
    private int size;

    private String mediaType;

    private String characterEncoding;

    /**
     * Starts as NONE, so getLineDelimiter returns null only after setLineDelimiter(null) was
     * called.
     */
    private LineDelimiter lineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;

    private HashCode contentHashCode;

    private Timestamp lastModified;

    /**
     * Returns the content id.
     *
     * @return the id, or {@code null}
     */
    public UUID getContentId() {
        return contentId;
    }

    /**
     * Sets the content id.
     *
     * @param contentId the id
     * @return this content
     */
    public TeamContent setContentId(UUID contentId) {
        this.contentId = contentId;
        return this;
    }

    /**
     * Returns the id of the content this content is a delta of.
     *
     * @return the id, or {@code null}
     */
    public UUID getPredecessorContentId() {
        return predecessorContentId;
    }

    /**
     * Sets the id of the content this content is a delta of.
     *
     * @param predecessorContentId the id
     * @return this content
     */
    public TeamContent setPredecessorContentId(UUID predecessorContentId) {
        this.predecessorContentId = predecessorContentId;
        return this;
    }

    /**
     * Returns the stream of the bytes.
     *
     * @return the stream, or {@code null}
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Sets the stream of the bytes.
     *
     * @param inputStream the stream
     * @return this content
     */
    public TeamContent setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    /**
     * Returns the number of bytes.
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the number of bytes.
     *
     * @param size the size
     * @return this content
     */
    public TeamContent setSize(int size) {
        this.size = size;
        return this;
    }

    /**
     * Returns the MIME type, without parameters.
     *
     * @return the media type, or {@code null}
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * Sets the MIME type.
     *
     * @param mediaType the media type
     * @return this content
     */
    public TeamContent setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Returns the value of a {@code Content-Type} header for this content: the media type and,
     * when known, the charset.
     *
     * @return the content type, or {@code null} when the media type is not known
     */
    public String getContentType() {
        // A known encoding is dropped when there is no media type, so the header is either null or
        // carries the media type.
        return mediaType == null ? null : HttpUtil.contentTypeHeader(mediaType, characterEncoding);
    }

    /**
     * Sets the media type, and the character encoding when {@code contentType} carries a
     * {@code charset} parameter, from the value of a {@code Content-Type} header.
     *
     * @param contentType the header value
     * @return this content
     */
    public TeamContent setContentType(String contentType) {
        // Only the media type is cleared; an encoding set before is kept.
        if (contentType == null) {
            this.mediaType = null;
            return this;
        }
        // For example "text/plain; charset=\"UTF-8\"" gives media type "text/plain" and encoding
        // "UTF-8".
        String[] parts = contentType.split(";"); //$NON-NLS-1$
        this.mediaType = parts[0].trim();
        for (int i = 1; i < parts.length; i++) {
            String parameter = parts[i].trim();
            // Compares the first 8 characters, the length of "charset=", ignoring case. When
            // several charset parameters are present, the last one wins. With none, the encoding
            // set before is kept.
            if (parameter.regionMatches(true, 0, "charset=", 0, 8)) { //$NON-NLS-1$
                // Quotes anywhere in the value are removed, not only those around it.
                this.characterEncoding = parameter.substring(8).replace("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return this;
    }

    /**
     * Returns the character encoding of text content.
     *
     * @return the encoding, or {@code null}
     */
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    /**
     * Sets the character encoding of text content.
     *
     * @param characterEncoding the encoding
     * @return this content
     */
    public TeamContent setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
        return this;
    }

    /**
     * Returns the line delimiter of text content.
     *
     * @return the line delimiter, {@link LineDelimiter#LINE_DELIMITER_NONE} unless set
     */
    public LineDelimiter getLineDelimiter() {
        return lineDelimiter;
    }

    /**
     * Sets the line delimiter of text content.
     *
     * @param lineDelimiter the line delimiter
     * @return this content
     */
    public TeamContent setLineDelimiter(LineDelimiter lineDelimiter) {
        this.lineDelimiter = lineDelimiter;
        return this;
    }

    /**
     * Sets the line delimiter of text content from its literal (for example {@code LF}), its
     * constant name or its column value, as sent in a request.
     *
     * @param lineDelimiter the line delimiter text
     * @return this content
     * @throws IllegalArgumentException if the text names no line delimiter
     */
    public TeamContent setLineDelimiter(String lineDelimiter) {
        // A null argument throws NullPointerException here, not IllegalArgumentException.
        String text = lineDelimiter.trim();
        for (LineDelimiter delimiter : LineDelimiter.values()) {
            // The first delimiter in values() order that matches by literal, name or column value
            // is taken.
            if (delimiter.getLiteral().equalsIgnoreCase(text) || delimiter.name().equalsIgnoreCase(text)
                    || String.valueOf(delimiter.columnValue()).equals(text)) {
                return setLineDelimiter(delimiter);
            }
        }
        throw new IllegalArgumentException("Unknown line delimiter: " + lineDelimiter); //$NON-NLS-1$
    }

    /**
     * Returns the hash of the bytes.
     *
     * @return the hash, or {@code null}
     */
    public HashCode getContentHashCode() {
        return contentHashCode;
    }

    /**
     * Sets the hash of the bytes.
     *
     * @param contentHashCode the hash
     * @return this content
     */
    public TeamContent setContentHashCode(HashCode contentHashCode) {
        this.contentHashCode = contentHashCode;
        return this;
    }

    /**
     * Returns the time the content was last changed.
     *
     * @return the time, or {@code null}
     */
    public Timestamp getLastModified() {
        return lastModified;
    }

    /**
     * Sets the time the content was last changed.
     *
     * @param lastModified the time
     * @return this content
     */
    public TeamContent setLastModified(Timestamp lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    /**
     * Copies bytes of the content stream to {@code out}.
     *
     * @param out the stream to write
     * @param length the number of bytes to copy, or -1 for all of them
     * @throws IOException when reading or writing fails
     */
    public void pumpBytes(OutputStream out, int length) throws IOException {
        // With no stream nothing is written, and out is not flushed.
        if (inputStream == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        // A negative length becomes Long.MAX_VALUE, so the loop ends only at the end of the
        // stream. A length of 0 copies nothing but still flushes.
        long remaining = length < 0 ? Long.MAX_VALUE : length;
        while (remaining > 0) {
            // The cast is safe because the value is at most 8192. For example, a length of 10000
            // reads at most 8192 bytes and then at most 1808.
            int read = inputStream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            // A stream that ends early stops the copy without an error, so fewer than length bytes
            // may be written.
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        // Neither stream is closed here; the caller owns both.
        out.flush();
    }
}
