package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

/**
 * The description of a stored content (file contents), owned by an item.
 */
public interface Content extends Helper, IContent {

    /**
     * Returns the line delimiter of text content.
     *
     * @return the line delimiter, {@link LineDelimiter#LINE_DELIMITER_NONE} if not set
     */
    LineDelimiter getLineDelimiter();

    /**
     * Sets the line delimiter of text content.
     *
     * @param lineDelimiter the line delimiter, or <code>null</code> to unset it
     */
    void setLineDelimiter(LineDelimiter lineDelimiter);

    /**
     * Returns the checksum as a hash code.
     *
     * @return the hash code, or <code>null</code> if the checksum is not set
     */
    HashCode getRawHashCode();

    /** @return the content id */
    UUID getContentId();

    /** @param value the content id */
    void setContentId(UUID value);

    /** @return the media type */
    String getContentType();

    /** @param value the media type */
    void setContentType(String value);

    /** @return the character encoding */
    String getCharacterEncoding();

    /** @param value the character encoding */
    void setCharacterEncoding(String value);

    /** @return the length in bytes */
    long getContentLength();

    /** @param value the length in bytes */
    void setContentLength(long value);

    /** @return the id of the content this one is stored as a delta of */
    UUID getDeltaPredecessor();

    /** @param value the id of the content this one is stored as a delta of */
    void setDeltaPredecessor(UUID value);

    /** @return the checksum of the bytes */
    long getChecksum();

    /** @param value the checksum of the bytes */
    void setChecksum(long value);

    /** @return whether the checksum of the bytes is set */
    boolean isSetChecksum();

    /** @return whether the line delimiter column value is set */
    boolean isSetLineDelimiterSetting();

    /** @return the number of line delimiters */
    int getLineDelimiterCount();

    /** @param value the number of line delimiters */
    void setLineDelimiterCount(int value);

    /** @return whether the number of line delimiters is set */
    boolean isSetLineDelimiterCount();
}
