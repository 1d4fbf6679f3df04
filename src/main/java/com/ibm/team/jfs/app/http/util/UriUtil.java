package com.ibm.team.jfs.app.http.util;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for URI strings: percent encoding of URI components (UTF-8), query string
 * parsing and building, and small path manipulations.
 */
public final class UriUtil {

    private static final String UNRESERVED = "-._~"; //$NON-NLS-1$
    private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

    private UriUtil() {
        // static helpers only
    }

    /**
     * Percent-encodes a string for use as a URI component: every character except the RFC 3986
     * unreserved ones (letters, digits, '-', '.', '_', '~') is written as UTF-8 %XX escapes.
     * 
     * @param s the string to encode, may be null
     * @return the encoded string, or null for null
     */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(s.length() + 16);
        // Works on the UTF-8 bytes, masked to 0-255, so each non-ASCII byte is escaped separately.
        // For example, "é" becomes "%C3%A9" and a space becomes "%20".
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || UNRESERVED.indexOf(c) >= 0) {
                result.append((char) c);
            } else {
                // Writes the high nibble, then the low nibble, in upper-case hex.
                result.append('%').append(HEX[c >> 4]).append(HEX[c & 0xF]);
            }
        }
        return result.toString();
    }

    /**
     * Decodes the %XX escapes of a string as UTF-8. A '+' is kept as is; a '%' that is not
     * followed by two hex digits is kept literally.
     * 
     * @param s the string to decode, may be null
     * @return the decoded string, or null for null
     */
    public static String decode(String s) {
        // Without a '%' the input string itself is returned.
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // Both hex digits must lie inside the string, so "100%" and "%G1" keep their '%'
            // literally.
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 3;
            } else {
                byte[] chunk = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(chunk, 0, chunk.length);
                i++;
            }
        }
        // Bytes that are not valid UTF-8 decode to the replacement character instead of failing.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Parses a raw (still encoded) query string into its parameters, in order of first
     * appearance. Names and values are decoded; a repeated name collects all of its values; a
     * parameter without '=' has the empty value.
     * 
     * @param rawQuery the query without the leading '?', may be null
     * @return the parameters, never null
     */
    public static Map<String, String[]> parseQueryParameters(String rawQuery) {
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        if (rawQuery == null || rawQuery.length() == 0) {
            return result;
        }
        // Empty pieces, as in "a=1&&b", are skipped. Only the first '=' splits a pair, so "a=b=c"
        // gives a the value "b=c".
        for (String pair : rawQuery.split("&")) { //$NON-NLS-1$
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1)); //$NON-NLS-1$
            String[] old = result.get(name);
            if (old == null) {
                result.put(name, new String[] { value });
            } else {
                // A repeated name grows its array by one, so "a=1&a=2" gives a = [1, 2].
                String[] values = Arrays.copyOf(old, old.length + 1);
                values[old.length] = value;
                result.put(name, values);
            }
        }
        return result;
    }

    /**
     * Builds an encoded query string (without '?') from parameters, leaving out the excluded
     * names.
     * 
     * @param parameters the parameters, each name with its values
     * @param excludedNames names to leave out, may be null
     * @return the query string, empty when no parameter remains
     */
    public static String queryString(Map<String, String[]> parameters, String[] excludedNames) {
        Set<String> excluded = new HashSet<String>();
        if (excludedNames != null) {
            excluded.addAll(Arrays.asList(excludedNames));
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            if (excluded.contains(entry.getKey())) {
                continue;
            }
            // A null array or null value is written as the empty value. '=' is always written, so
            // "flag" read by parseQueryParameters comes back as "flag=".
            String[] values = entry.getValue() == null ? new String[] { "" } : entry.getValue(); //$NON-NLS-1$
            for (String value : values) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(encode(entry.getKey())).append('=').append(encode(value == null ? "" : value)); //$NON-NLS-1$
            }
        }
        return result.toString();
    }

    /**
     * Drops scheme and authority from a URI, keeping path and query (and the fragment if asked),
     * so that it can be used as the URI of a request line.
     * 
     * @param uri an absolute or relative URI
     * @param includeFragment whether to keep the fragment
     * @return the relative URI, at least "/"
     * @throws URISyntaxException if the string is not a URI
     */
    public static String toRelativeUri(String uri, boolean includeFragment) throws URISyntaxException {
        URI parsed = new URI(uri);
        StringBuilder result = new StringBuilder();
        String path = parsed.getRawPath();
        result.append(path == null || path.length() == 0 ? "/" : path); //$NON-NLS-1$
        if (parsed.getRawQuery() != null) {
            result.append('?').append(parsed.getRawQuery());
        }
        if (includeFragment && parsed.getRawFragment() != null) {
            result.append('#').append(parsed.getRawFragment());
        }
        return result.toString();
    }

    /**
     * Removes all trailing '/' characters, so "/app/" gives "/app" and "/" gives "".
     * 
     * @param s the string, may be null
     * @return the trimmed string, or null for null
     */
    public static String trimTrailingSlash(String s) {
        if (s == null) {
            return null;
        }
        int end = s.length();
        // Strips every trailing slash, not just one, so "a//" gives "a".
        while (end > 0 && s.charAt(end - 1) == '/') {
            end--;
        }
        return s.substring(0, end);
    }
}
