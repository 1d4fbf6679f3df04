package com.ibm.team.repository.common.internal.marshal.util;

/**
 * Escaping of text for XML and HTML. Control characters that XML 1.0 does not allow (below
 * U+0020 other than tab, line feed and carriage return) are written as hexadecimal character
 * references such as <code>&amp;#x1;</code>; {@link #decodeControlChars(String)} turns those
 * references back into the characters.
 */
public final class XMLEscapeUtil {

    private XMLEscapeUtil() {
        // static helpers only
    }

    /**
     * Escapes text for an XML or HTML element or attribute: <code>&amp; &lt; &gt; " '</code> become
     * entity or character references and disallowed control characters become character
     * references.
     *
     * @param s the text, not <code>null</code>
     * @return the escaped text
     */
    public static String convert(String s) {
        StringBuilder out = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String replacement;
            switch (c) {
            case '&': replacement = "&amp;"; break; //$NON-NLS-1$
            case '<': replacement = "&lt;"; break; //$NON-NLS-1$
            case '>': replacement = "&gt;"; break; //$NON-NLS-1$
            case '"': replacement = "&quot;"; break; //$NON-NLS-1$
            case '\'': replacement = "&#39;"; break; //$NON-NLS-1$
            default: replacement = isDisallowedControl(c) ? reference(c) : null;
            }
            if (replacement != null && out == null) {
                out = new StringBuilder(s.length() + 16).append(s, 0, i);
            }
            if (out != null) {
                if (replacement != null) {
                    out.append(replacement);
                } else {
                    out.append(c);
                }
            }
        }
        return out == null ? s : out.toString();
    }

    /**
     * Replaces each disallowed control character by its character reference and leaves all
     * other text unchanged; the inverse of {@link #decodeControlChars(String)}.
     *
     * @param s the text, may be <code>null</code>
     * @return the encoded text
     */
    public static String encodeControlChars(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean control = isDisallowedControl(c);
            if (control && out == null) {
                out = new StringBuilder(s.length() + 16).append(s, 0, i);
            }
            if (out != null) {
                if (control) {
                    out.append(reference(c));
                } else {
                    out.append(c);
                }
            }
        }
        return out == null ? s : out.toString();
    }

    /**
     * Replaces hexadecimal character references of disallowed control characters (such as
     * <code>&amp;#x1;</code> or <code>&amp;#x1F;</code>) by the characters; other text, other
     * references included, is left unchanged.
     *
     * @param s the text, may be <code>null</code>
     * @return the decoded text
     */
    public static String decodeControlChars(String s) {
        if (s == null || s.indexOf("&#x") < 0) { //$NON-NLS-1$
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int end = s.startsWith("&#x", i) ? s.indexOf(';', i + 3) : -1; //$NON-NLS-1$
            if (end > i + 3 && end <= i + 7) {
                try {
                    int code = Integer.parseInt(s.substring(i + 3, end), 16);
                    if (code < 0x20 && isDisallowedControl((char) code)) {
                        out.append((char) code);
                        i = end + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // not a reference; copied as text below
                }
            }
            out.append(s.charAt(i));
            i++;
        }
        return out.toString();
    }

    private static boolean isDisallowedControl(char c) {
        return c < 0x20 && c != '\t' && c != '\n' && c != '\r';
    }

    private static String reference(char c) {
        return "&#x" + Integer.toHexString(c).toUpperCase() + ';'; //$NON-NLS-1$
    }
}
