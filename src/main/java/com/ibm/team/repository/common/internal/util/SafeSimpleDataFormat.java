package com.ibm.team.repository.common.internal.util;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Thread-safe conversion of dates to and from the text of date literals in queries: ISO-8601 in
 * UTC with milliseconds, for example {@code 2024-03-05T09:07:00.250Z}.
 */
public final class SafeSimpleDataFormat {

    private SafeSimpleDataFormat() {
    }

    /**
     * Returns the text of a date.
     *
     * @param date the date
     * @return the text
     */
    public static String convertDateToString(Date date) {
        // The text is always UTC with a trailing Z. A fraction appears only when the milliseconds
        // are nonzero: 250 ms gives 09:07:00.250Z, and 0 ms gives 09:07:00Z. A null date throws
        // NullPointerException here.
        return Instant.ofEpochMilli(date.getTime()).toString();
    }

    /**
     * Returns the date of a text made by {@link #convertDateToString(Date)}.
     *
     * @param text the text
     * @return the date
     * @throws IllegalArgumentException when the text is not such a date
     */
    public static Date convertStringToDate(String text) {
        try {
            return Date.from(Instant.parse(text));
        } catch (DateTimeParseException exception) {
            throw new IllegalArgumentException("Not a date: " + text, exception); //$NON-NLS-1$
        }
    }
}
