package com.ibm.team.repository.common;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The line delimiter conversion applied to stored text content. The column value is what the
 * database stores.
 */
public enum LineDelimiter implements Enumerator {

    /** The content is stored as is (binary content, or text whose delimiters are kept). */
    LINE_DELIMITER_NONE(0, "NONE"), //$NON-NLS-1$

    /** The content's line delimiters are converted to the platform's delimiter. */
    LINE_DELIMITER_PLATFORM(1, "PLATFORM"), //$NON-NLS-1$

    /** The content's line delimiters are converted to LF. */
    LINE_DELIMITER_LF(2, "LF"), //$NON-NLS-1$

    /** The content's line delimiters are converted to CR LF. */
    LINE_DELIMITER_CRLF(3, "CRLF"), //$NON-NLS-1$

    /** The content's line delimiters are converted to CR. */
    LINE_DELIMITER_CR(4, "CR"); //$NON-NLS-1$

    /**
     * This is the persisted value. Renumbering a constant changes how already stored rows are
     * read.
     */
    private final int columnValue;

    private final String literal;

    private LineDelimiter(int columnValue, String literal) {
        this.columnValue = columnValue;
        this.literal = literal;
    }

    /**
     * Returns the value stored in the database for this delimiter.
     *
     * @return the column value
     */
    public int columnValue() {
        return columnValue;
    }

    /**
     * Returns the delimiter stored in the database as the given value.
     *
     * @param columnValue the column value
     * @return the delimiter
     * @throws IllegalArgumentException if no delimiter has that value
     */
    public static LineDelimiter getLineDelimiter(int columnValue) {
        // An unknown stored value fails instead of falling back to NONE.
        for (LineDelimiter delimiter : values()) {
            if (delimiter.columnValue == columnValue) {
                return delimiter;
            }
        }
        throw new IllegalArgumentException("Unknown line delimiter value: " + columnValue); //$NON-NLS-1$
    }

    /**
     * Returns the column value (EMF enumerator value).
     */
    public int getValue() {
        // The EMF enumerator value is the column value, so the two always agree.
        return columnValue;
    }

    /**
     * Returns the constant's name.
     */
    public String getName() {
        // This is the Java constant name, e.g. LINE_DELIMITER_LF, while getLiteral gives "LF".
        return name();
    }

    /**
     * Returns the short literal, e.g. <code>LF</code>.
     */
    public String getLiteral() {
        return literal;
    }
}
