/*
 * Maps value classes to handlers that turn dates, timestamps and UUIDs into transmittable values
 * and back. getHandler picks one of three shared handler instances by the requested class and
 * returns null for any other class. The date and timestamp handlers share one UTC millisecond
 * format and differ only in which class they rebuild. All state is final and built once with the
 * singleton.
 */
package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * The {@link IPrimitiveRegistry}: handlers for dates, timestamps and UUIDs.
 */
final class PrimitiveRegistry implements IPrimitiveRegistry {

    /**
     * The only instance; the private constructor keeps others from being made.
     */
    static final PrimitiveRegistry INSTANCE = new PrimitiveRegistry();

    /**
     * Millisecond precision with a literal Z, so epoch millis 0 formats as
     * 1970-01-01T00:00:00.000Z; any Timestamp nanos finer than a millisecond are dropped.
     */
    private static final DateTimeFormatter ISO_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC); //$NON-NLS-1$

    private final IPrimitiveHandler dateHandler = new DateHandler(false);
    private final IPrimitiveHandler timestampHandler = new DateHandler(true);
    private final IPrimitiveHandler uuidHandler = new IPrimitiveHandler() {
        public Object objectToString(Object value) throws SerializeException {
            if (!(value instanceof UUID)) {
                throw new SerializeException("Not a UUID: " + value); //$NON-NLS-1$
            }
            return ((UUID) value).getUuidValue();
        }

        public Object stringToObject(Object serialized) throws SerializeException {
            try {
                // A non-String input fails the cast, and that RuntimeException becomes a
                // SerializeException just like a malformed UUID string.
                return UUID.valueOf((String) serialized);
            } catch (RuntimeException e) {
                throw new SerializeException("Not a UUID: " + serialized, e); //$NON-NLS-1$
            }
        }
    };

    private PrimitiveRegistry() {
    }

    public IPrimitiveHandler getHandler(Class<?> type) {
        // Timestamp must be tested first: it extends Date, so the Date check would also match it
        // and rebuild it as a plain Date.
        if (Timestamp.class.isAssignableFrom(type)) {
            return timestampHandler;
        }
        if (Date.class.isAssignableFrom(type)) {
            return dateHandler;
        }
        // Exact class match, unlike the date checks, which also accept subclasses.
        if (UUID.class.equals(type)) {
            return uuidHandler;
        }
        return null;
    }

    /** Dates as ISO 8601 text in UTC; read back as {@link Date} or {@link Timestamp}. */
    private static final class DateHandler implements IPrimitiveHandler {
        private final boolean timestamp;

        DateHandler(boolean timestamp) {
            this.timestamp = timestamp;
        }

        public Object objectToString(Object value) throws SerializeException {
            if (!(value instanceof Date)) {
                throw new SerializeException("Not a date: " + value); //$NON-NLS-1$
            }
            return ISO_UTC.format(Instant.ofEpochMilli(((Date) value).getTime()));
        }

        /** Accepts ISO 8601 text with a zone offset, or a number of epoch milliseconds. */
        public Object stringToObject(Object serialized) throws SerializeException {
            long millis;
            try {
                // A number is taken as epoch millis; longValue truncates fractions, so 1500.9
                // becomes 1500.
                if (serialized instanceof Number) {
                    millis = ((Number) serialized).longValue();
                } else {
                    millis = Instant.parse((String) serialized).toEpochMilli();
                }
            } catch (RuntimeException e) {
                // A null input, a value of another type or unparsable text all end up here.
                throw new SerializeException("Not a date: " + serialized, e); //$NON-NLS-1$
            }
            return timestamp ? new Timestamp(millis) : new Date(millis);
        }
    }
}
