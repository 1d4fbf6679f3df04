package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.ItemType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Helpers for the URIs of item locations.
 */
public final class LocationUtil {

    /**
     * The characters that may stay as they are in a URI: the unreserved and the reserved ones.
     */
    private static final String URI_CHARACTERS = "-._~:/?#[]@!$&'()*+,;="; //$NON-NLS-1$

    private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

    private LocationUtil() {
    }

    /**
     * Escapes the characters that may not appear in a URI (spaces, non-ASCII and the like) as
     * UTF-8 percent escapes. Reserved characters and existing escapes stay as they are, so the
     * text can be parsed with {@link java.net.URI#URI(String)}.
     *
     * @param text the URI text
     * @return the escaped text
     */
    public static String encode(String text) {
        StringBuilder result = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters, digits and URI characters stay. '%' stays only when two hex
            // digits follow, so "%41" is kept while a lone "%" becomes "%25".
            if (c < 0x80 && (Character.isLetterOrDigit(c) || URI_CHARACTERS.indexOf(c) >= 0 || isEscape(text, i))) {
                result.append(c);
                continue;
            }
            // A surrogate pair is encoded together so that UTF-8 yields one 4-byte sequence. An
            // unpaired surrogate is encoded alone, where getBytes substitutes "?", giving "%3F".
            int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
            for (byte b : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                // The byte is signed. Masking after the shift gives the right digit, e.g. 0xC3
                // (-61) >> 4 is -4, and & 0xF gives C, so "é" becomes "%C3%A9".
                result.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
            }
            // Skips the low surrogate already encoded with its pair.
            i = end - 1;
        }
        return result.toString();
    }

    private static boolean isEscape(String text, int i) {
        // Requires both hex digits inside the text, so a '%' in one of the last two places is
        // always escaped.
        return text.charAt(i) == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
                && Character.digit(text.charAt(i + 2), 16) >= 0;
    }

    /**
     * Returns whether items of the handle's type can be located by an identifying property, so
     * that they have a named location.
     *
     * @param handle an item or item handle
     * @return {@code true} when the item type has an identifying property
     */
    public static boolean hasNamedIdentifier(IItemHandle handle) {
        // Types that are not ItemType never have a named location.
        return handle.getItemType() instanceof ItemType && ((ItemType) handle.getItemType()).idPropertyName() != null;
    }

    /**
     * Returns the query string of request parameters: {@code name=value} pairs joined with
     * {@code &}, names and values form-encoded in UTF-8.
     *
     * @param parameters the parameters, each with its values
     * @return the query string, without the leading {@code ?}
     */
    public static String queryString(Map<String, String[]> parameters) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            // A null or empty value array still yields one "name=" pair.
            String[] values = entry.getValue() == null || entry.getValue().length == 0 ? new String[] { "" } : entry.getValue(); //$NON-NLS-1$
            for (String value : values) {
                if (result.length() != 0) {
                    result.append('&');
                }
                result.append(formEncode(entry.getKey())).append('=').append(formEncode(value));
            }
        }
        return result.toString();
    }

    private static String formEncode(String text) {
        // Null encodes as empty. Form encoding turns a space into '+', not "%20".
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8); //$NON-NLS-1$
    }
}
