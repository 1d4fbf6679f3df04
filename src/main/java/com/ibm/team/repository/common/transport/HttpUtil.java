package com.ibm.team.repository.common.transport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HTTP helpers shared by the client and the server side: media types, character encodings,
 * header value lists.
 */
public class HttpUtil {

    /**
     * The media types the transport knows; {@link #toString()} gives the MIME type.
     */
    public enum MediaType {
        /** Any media type. */
        ANY("*/*"), //$NON-NLS-1$
        /** A media type that is not understood. */
        UNKNOWN("unknown/unknown"), //$NON-NLS-1$
        /** Plain text. */
        TEXT_PLAIN("text/plain"), //$NON-NLS-1$
        /** JSON. */
        JSON("application/json"), //$NON-NLS-1$
        /** XML sent as an application type. */
        APP("application/xml"), //$NON-NLS-1$
        /** XML sent as a text type. */
        XML("text/xml"), //$NON-NLS-1$
        /** Any text type. */
        TEXT("text/*"), //$NON-NLS-1$
        /** HTML. */
        HTML("text/html"), //$NON-NLS-1$
        /** RSS feeds. */
        RSS("application/rss+xml"), //$NON-NLS-1$
        /** XHTML. */
        XHTML("application/xhtml+xml"), //$NON-NLS-1$
        /** HTML form data. */
        FORM_URLENCODED("application/x-www-form-urlencoded"); //$NON-NLS-1$

        private final String mimeType;

        private MediaType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Returns the media type named by {@code value}, a MIME type that may carry parameters
         * such as {@code ;q=0.8} or {@code ;charset=utf-8}.
         *
         * @param value the MIME type text
         * @return the media type, or {@code null} when {@code value} names none of them
         */
        public static MediaType fromString(String value) {
            if (value == null) {
                return null;
            }
            // Parameters after the first semicolon are ignored, and matching ignores case:
            // "Application/JSON; q=0.8" gives JSON.
            int semicolon = value.indexOf(';');
            String type = (semicolon < 0 ? value : value.substring(0, semicolon)).trim();
            for (MediaType mediaType : values()) {
                if (mediaType != UNKNOWN && mediaType.mimeType.equalsIgnoreCase(type)) {
                    return mediaType;
                }
            }
            // text/json is taken as another name for JSON; an empty value matches nothing and
            // gives null.
            if ("text/json".equalsIgnoreCase(type)) { //$NON-NLS-1$
                return JSON;
            }
            return null;
        }

        /**
         * Returns the MIME type.
         */
        @Override
        public String toString() {
            return mimeType;
        }
    }

    /**
     * The character encodings the transport knows; {@link #toString()} gives the charset name.
     */
    public enum CharsetEncoding {
        /** UTF-8. */
        UTF8("UTF-8"), //$NON-NLS-1$
        /** ISO-8859-1. */
        ISO8859("ISO-8859-1"), //$NON-NLS-1$
        /** Any encoding; UTF-8 is used for it. */
        ANY("*"); //$NON-NLS-1$

        private final String charsetName;

        private CharsetEncoding(String charsetName) {
            this.charsetName = charsetName;
        }

        /**
         * Returns the Java charset of this encoding ({@code UTF-8} for {@link #ANY}).
         *
         * @return the charset
         */
        public Charset toCharset() {
            // "*" is not a legal charset name, so Charset.forName would throw for ANY.
            return this == ANY ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
        }

        /**
         * Returns the charset name.
         */
        @Override
        public String toString() {
            return charsetName;
        }
    }

    /**
     * Returns the value of a {@code Content-Type} header for a media type and a charset.
     *
     * @param mediaType the MIME type
     * @param charset the charset name, may be {@code null}
     * @return the header value
     */
    public static String contentTypeHeader(String mediaType, String charset) {
        // An empty charset counts as none; ("application/json", "UTF-8") gives "application/json;
        // charset=UTF-8".
        if (charset == null || charset.length() == 0) {
            return mediaType;
        }
        return mediaType + "; charset=" + charset; //$NON-NLS-1$
    }

    /**
     * Returns a buffered reader that decodes {@code stream} with {@code encoding}.
     *
     * @param stream the stream to read
     * @param encoding the encoding
     * @return the reader
     */
    public static Reader createReader(InputStream stream, CharsetEncoding encoding) {
        return new BufferedReader(new InputStreamReader(stream, encoding.toCharset()));
    }

    /**
     * Returns a buffered writer that encodes onto {@code stream} with {@code encoding}.
     *
     * @param stream the stream to write
     * @param encoding the encoding
     * @return the writer
     */
    public static Writer createWriter(OutputStream stream, CharsetEncoding encoding) {
        return new BufferedWriter(new OutputStreamWriter(stream, encoding.toCharset()));
    }

    /**
     * Splits a header value written with the HTTP "#rule" (a comma separated list) into its
     * trimmed, non-empty elements. Commas inside quoted strings do not split.
     *
     * @param header the header value
     * @return the elements, in order
     */
    public static List<String> splitHashRuleHeader(String header) {
        return splitHashRuleHeader(header, 0, Integer.MAX_VALUE);
    }

    /**
     * Splits a header value like {@link #splitHashRuleHeader(String)} and checks that it has
     * between {@code min} and {@code max} elements.
     *
     * @param header the header value
     * @param min the least number of elements
     * @param max the largest number of elements
     * @return the elements, in order
     * @throws IllegalArgumentException when the number of elements is out of range
     */
    public static List<String> splitHashRuleHeader(String header, int min, int max) {
        List<String> elements = new ArrayList<String>();
        if (header != null) {
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < header.length(); i++) {
                char c = header.charAt(i);
                // Inside quotes a backslash and the next character are copied together, so an
                // escaped quote does not end the quoted string; outside quotes a backslash is
                // ordinary.
                if (quoted && c == '\\' && i + 1 < header.length()) {
                    current.append(c).append(header.charAt(++i));
                    continue;
                }
                // Quotes stay in the elements, and an unclosed quote keeps the rest of the header
                // in one element.
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    addElement(elements, current);
                    continue;
                }
                current.append(c);
            }
            // Example: a, "b,c", ,d gives [a, "b,c", d]; empty elements are dropped before the
            // count is checked.
            addElement(elements, current);
        }
        // A null header gives an empty list, which fails only when min is above zero.
        if (elements.size() < min || elements.size() > max) {
            // Locale.ENGLISH keeps the numbers in ASCII digits whatever the default locale.
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "The header \"%s\" has %d elements, expected %d to %d", header, elements.size(), min, max)); //$NON-NLS-1$
        }
        return elements;
    }

    private static void addElement(List<String> elements, StringBuilder current) {
        String element = current.toString().trim();
        if (element.length() != 0) {
            elements.add(element);
        }
        // Reset so the next element starts empty.
        current.setLength(0);
    }

    /**
     * Rounds a time in milliseconds down to whole seconds, as HTTP dates carry no milliseconds.
     *
     * @param millis the time in milliseconds
     * @return the time in milliseconds, truncated to the second
     */
    public static long roundToSeconds(long millis) {
        // floorMod rounds toward minus infinity, also before 1970: 1500 gives 1000 and -1500 gives
        // -2000, where % would give -1000.
        return millis - Math.floorMod(millis, 1000L);
    }
}
