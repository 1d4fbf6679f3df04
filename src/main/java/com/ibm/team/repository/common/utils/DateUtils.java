package com.ibm.team.repository.common.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses the date formats of the web protocols: ISO 8601 (Atom feeds, logs),
 * RFC 3339 and RFC 822 (HTTP headers, RSS).
 */
public final class DateUtils {

    /** ISO 8601 in UTC with milliseconds, e.g. <code>2005-07-31T12:29:29.000Z</code>. */
    private static final DateTimeFormatter ISO8601 = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).withZone(ZoneOffset.UTC); //$NON-NLS-1$

    /** RFC 3339 in the local time zone, e.g. <code>2005-07-31T14:29:29.000+02:00</code>. */
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US); //$NON-NLS-1$

    /** RFC 822 / HTTP date in GMT, e.g. <code>Sun, 31 Jul 2005 12:29:29 GMT</code>. */
    private static final DateTimeFormatter RFC822 = DateTimeFormatter
            .ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC); //$NON-NLS-1$

    /**
     * Lenient ISO 8601 reader: a date, optionally followed by a time (seconds and fraction
     * optional) and a zone offset (<code>Z</code>, <code>+hh:mm</code>, <code>+hhmm</code> or
     * <code>+hh</code>). Times without an offset are taken as UTC.
     */
    private static final DateTimeFormatter ISO8601_PARSER = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart()
            .appendLiteral('T')
            .appendValue(ChronoField.HOUR_OF_DAY, 2)
            .appendLiteral(':')
            .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
            .optionalStart()
            .appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
            .optionalStart()
            .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
            .optionalEnd()
            .optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd() //$NON-NLS-1$ //$NON-NLS-2$
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd() //$NON-NLS-1$ //$NON-NLS-2$
            .optionalStart().appendOffset("+HH", "Z").optionalEnd() //$NON-NLS-1$ //$NON-NLS-2$
            .optionalEnd()
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
            .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
            .toFormatter(Locale.US);

    private DateUtils() {
        // static helpers only
    }

    /**
     * Formats a date as ISO 8601 in UTC, e.g. <code>2005-07-31T12:29:29.000Z</code>.
     *
     * @param date the date
     * @return the formatted date
     */
    public static String formatTimeISO8601(Date date) {
        // The formatter carries UTC, so an Instant can be formatted directly; a null date throws
        // NullPointerException.
        return ISO8601.format(Instant.ofEpochMilli(date.getTime()));
    }

    /**
     * Formats a date as RFC 3339 in the local time zone, with its offset.
     *
     * @param date the date
     * @return the formatted date
     */
    public static String formatTimeRFC3339(Date date) {
        // Uses the host's default zone at call time, so the same date gives different text on
        // differently configured hosts.
        return RFC3339.format(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()));
    }

    /**
     * Formats a date as an RFC 822 date in GMT, as used by HTTP headers and RSS.
     *
     * @param date the date
     * @return the formatted date
     */
    public static String formatTimeRFC822(Date date) {
        return RFC822.format(Instant.ofEpochMilli(date.getTime()));
    }

    /**
     * Parses an ISO 8601 date or date and time. A blank taken from a URL-decoded '+' before the
     * zone offset is accepted.
     *
     * @param text the text to parse
     * @return the time stamp, keeping fractions of seconds
     * @throws ParseException if the text is not an ISO 8601 date
     */
    public static Timestamp parseTimeISO8601(String text) throws ParseException {
        // A null text is reported as ParseException rather than NullPointerException.
        if (text == null) {
            throw new ParseException("null", 0); //$NON-NLS-1$
        }
        String value = text.trim();
        // The parser is case-insensitive, so a lowercase 't' also marks the time part.
        int timeStart = value.indexOf('T');
        if (timeStart < 0) {
            timeStart = value.indexOf('t');
        }
        // Blanks are turned into '+' only when a time part follows a date and a blank comes after
        // it, e.g. "2005-07-31T14:29:29.000 02:00" becomes "...+02:00". Leading and trailing
        // blanks were already trimmed, so this touches only inner ones.
        if (timeStart > 0 && value.indexOf(' ', timeStart) > 0) {
            value = value.replace(' ', '+');
        }
        try {
            TemporalAccessor parsed = ISO8601_PARSER.parse(value);
            // A date without a time still converts, since the parser defaults hour, minute and
            // second to zero, giving midnight.
            LocalDateTime local = LocalDateTime.from(parsed);
            // Without an offset the time is taken as UTC, not the local zone.
            ZoneOffset offset = parsed.isSupported(ChronoField.OFFSET_SECONDS)
                    ? ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS))
                    : ZoneOffset.UTC;
            // Timestamp.from keeps nanoseconds, so fractions finer than milliseconds survive.
            return Timestamp.from(local.toInstant(offset));
        } catch (DateTimeParseException e) {
            // The error index refers to the trimmed value, in which blanks may have been replaced.
            ParseException pe = new ParseException(text, e.getErrorIndex());
            pe.initCause(e);
            throw pe;
        } catch (RuntimeException e) {
            // Other failures, such as a missing field in LocalDateTime.from, have no position and
            // are reported at index 0.
            ParseException pe = new ParseException(text, 0);
            pe.initCause(e);
            throw pe;
        }
    }
}
