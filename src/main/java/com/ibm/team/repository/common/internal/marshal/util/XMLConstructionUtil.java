package com.ibm.team.repository.common.internal.marshal.util;

/**
 * Checks used when building XML documents from data.
 */
public final class XMLConstructionUtil {

    private XMLConstructionUtil() {
        // static helpers only
    }

    /**
     * Tells whether a string can be used as the local part of an element or attribute name: a
     * non-empty XML 1.0 name without a colon (an NCName), so that a namespace prefix can be put
     * in front of it.
     *
     * @param name the candidate name, may be <code>null</code>
     * @return <code>true</code> if the name is valid
     */
    public static boolean validXMLName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); ) {
            int c = name.codePointAt(i);
            if (i == 0 ? !isNameStartChar(c) : !isNameChar(c)) {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }

    /** NameStartChar of XML 1.0 (fifth edition), without ':'. */
    private static boolean isNameStartChar(int c) {
        return (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z')
                || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
                || (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
                || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
                || (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    /** NameChar of XML 1.0 (fifth edition), without ':'. */
    private static boolean isNameChar(int c) {
        return isNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
                || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }
}
