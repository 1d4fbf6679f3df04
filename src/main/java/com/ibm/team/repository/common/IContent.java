package com.ibm.team.repository.common;

/**
 * Describes a stored content (a blob): id, type, encoding and length.
 */
public interface IContent {

    /**
     * Returns the id of the content.
     *
     * @return the content id
     */
    UUID getContentId();

    /**
     * Returns the character encoding of text content.
     *
     * @return the encoding, or <code>null</code> for binary content
     */
    String getCharacterEncoding();

    /**
     * Returns the length of the content as stored by the client, before any line delimiter conversion.
     *
     * @return the length in bytes
     */
    long getRawLength();
}
