package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: a map from names to values, kept in insertion order. Values are
 * {@link JSONObject}s (or other maps), {@link JSONArray}s (or other collections and arrays),
 * strings, numbers, booleans or <code>null</code>; other objects are written as their string
 * form. Parsed integers are <code>Long</code>s, other numbers <code>Double</code>s.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty object.
     */
    public JSONObject() {
        super();
    }

    /**
     * Parses JSON text whose value is an object.
     *
     * @param reader the text; not closed
     * @return the object
     * @throws IOException if reading fails or the text is not a JSON object
     */
    public static JSONObject parse(Reader reader) throws IOException {
        Object value = JSONParser.parse(reader);
        if (!(value instanceof JSONObject)) {
            throw new IOException("JSON text is not an object"); //$NON-NLS-1$
        }
        return (JSONObject) value;
    }

    /**
     * Writes this object as compact JSON text and flushes the writer.
     *
     * @param writer the writer; not closed
     * @throws IOException if writing fails
     */
    public void serialize(Writer writer) throws IOException {
        serialize(writer, false);
    }

    /**
     * Writes this object as JSON text and flushes the writer.
     *
     * @param writer the writer; not closed
     * @param verbose <code>true</code> to indent the text over several lines
     * @throws IOException if writing fails
     */
    public void serialize(Writer writer, boolean verbose) throws IOException {
        write(writer, this, verbose, 0);
        // The writer is flushed but never closed. Closing it stays with the caller.
        writer.flush();
    }

    /**
     * Returns this object as compact JSON text.
     */
    @Override
    public String toString() {
        return toJSON(this);
    }

    /**
     * Shared with JSONArray.toString, so both write the same compact form.
     */
    static String toJSON(Object value) {
        StringWriter writer = new StringWriter();
        try {
            write(writer, value, false, 0);
        } catch (IOException e) {
            // a StringWriter does not fail
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    private static void newLine(Writer writer, boolean verbose, int indent) throws IOException {
        if (verbose) {
            writer.write('\n');
            for (int i = 0; i < indent; i++) {
                // Two spaces per nesting level. Lines are broken only when verbose.
                writer.write("  "); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes any JSON value.
     */
    static void write(Writer writer, Object value, boolean verbose, int indent) throws IOException {
        if (value == null) {
            writer.write("null"); //$NON-NLS-1$
        } else if (value instanceof String) {
            writeString(writer, (String) value);
        } else if (value instanceof Boolean) {
            writer.write(value.toString());
        } else if (value instanceof Number) {
            // NaN and the infinities have no JSON form and are written as null. So Double.NaN
            // reads back as null, not a number.
            boolean finite = !(value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
                    && !(value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()));
            writer.write(finite ? value.toString() : "null"); //$NON-NLS-1$
        } else if (value instanceof Map) {
            writer.write('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    writer.write(',');
                }
                first = false;
                newLine(writer, verbose, indent + 1);
                // Keys go through String.valueOf, so a null key is written as "null".
                writeString(writer, String.valueOf(entry.getKey()));
                writer.write(verbose ? ": " : ":"); //$NON-NLS-1$ //$NON-NLS-2$
                write(writer, entry.getValue(), verbose, indent + 1);
            }
            if (!first) {
                // The closing line break is written only after at least one member. An empty map
                // stays {} even when verbose.
                newLine(writer, verbose, indent);
            }
            writer.write('}');
        } else if (value instanceof Collection || value instanceof Object[]) {
            Iterator<?> it = value instanceof Collection ? ((Collection<?>) value).iterator()
                    : java.util.Arrays.asList((Object[]) value).iterator();
            writer.write('[');
            boolean first = true;
            while (it.hasNext()) {
                if (!first) {
                    writer.write(',');
                }
                first = false;
                newLine(writer, verbose, indent + 1);
                write(writer, it.next(), verbose, indent + 1);
            }
            if (!first) {
                newLine(writer, verbose, indent);
            }
            writer.write(']');
        } else {
            // Other objects are written as quoted strings of their toString. They read back as
            // strings, not as their own type.
            writeString(writer, value.toString());
        }
    }

    private static void writeString(Writer writer, String s) throws IOException {
        writer.write('"');
        // Surrogate pairs and other non-ASCII chars pass through unchanged. The writer's encoding
        // must be able to hold them.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':
                writer.write("\\\""); //$NON-NLS-1$
                break;
            case '\\':
                writer.write("\\\\"); //$NON-NLS-1$
                break;
            case '\n':
                writer.write("\\n"); //$NON-NLS-1$
                break;
            case '\r':
                writer.write("\\r"); //$NON-NLS-1$
                break;
            case '\t':
                writer.write("\\t"); //$NON-NLS-1$
                break;
            case '\b':
                writer.write("\\b"); //$NON-NLS-1$
                break;
            case '\f':
                writer.write("\\f"); //$NON-NLS-1$
                break;
            default:
                // Control characters, and the separators JavaScript does not allow in strings.
                if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    writer.write(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
                } else {
                    writer.write(c);
                }
            }
        }
        writer.write('"');
    }
}
