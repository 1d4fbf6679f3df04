/*
 * Parses a single JSON value from a reader by recursive descent, reading one character at a time
 * with one character of lookahead. parse builds one parser per text, reads a value, then accepts
 * only whitespace before the end. readValue picks a reader by the first character that is not
 * whitespace, and the object and array readers call readValue back for each member. The parser
 * counts consumed characters for its error messages and tracks nesting depth, which enter bounds.
 * Every syntax error is an IOException.
 */
package com.ibm.team.repository.common.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reads JSON text (RFC 8259) into {@link JSONObject}s, {@link JSONArray}s, strings,
 * <code>Long</code>s (integers), <code>Double</code>s (other numbers), <code>Boolean</code>s and
 * <code>null</code>.
 */
final class JSONParser {

    /** Nesting limit, so that hostile input cannot exhaust the stack. */
    private static final int MAX_DEPTH = 512;

    private final Reader reader;

    /** The next character when already read ahead, else -2. */
    private int lookahead = -2;

    /**
     * Characters consumed by next; a peeked character is counted only once consumed, so an error
     * reports the offset including the character that failed.
     */
    private long position;

    /**
     * Current nesting of objects and arrays, raised by enter and lowered when one closes.
     */
    private int depth;

    private JSONParser(Reader reader) {
        // Reads go one character at a time, so the reader is wrapped in a buffer unless it already
        // buffers or reads from a string.
        this.reader = reader instanceof BufferedReader || reader instanceof StringReader
                ? reader : new BufferedReader(reader);
    }

    /**
     * Parses one JSON value that makes up the whole text.
     *
     * @param reader the text
     * @return the value
     * @throws IOException if reading fails or the text is not JSON
     */
    static Object parse(Reader reader) throws IOException {
        JSONParser parser = new JSONParser(reader);
        Object value = parser.readValue();
        parser.skipWhitespace();
        if (parser.next() != -1) {
            throw parser.error("Unexpected text after the JSON value"); //$NON-NLS-1$
        }
        return value;
    }

    private int next() throws IOException {
        int c;
        // -2 marks an empty lookahead; -1 cannot serve, as it is the end-of-input value peek may
        // hold.
        if (lookahead != -2) {
            c = lookahead;
            lookahead = -2;
        } else {
            c = reader.read();
        }
        // The end of input is not counted, so repeated reads at the end leave the position
        // unchanged.
        if (c != -1) {
            position++;
        }
        return c;
    }

    private int peek() throws IOException {
        if (lookahead == -2) {
            lookahead = reader.read();
        }
        return lookahead;
    }

    private void skipWhitespace() throws IOException {
        int c = peek();
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
            next();
            c = peek();
        }
    }

    private IOException error(String message) {
        return new IOException(message + " at character " + position); //$NON-NLS-1$
    }

    private void expect(char expected) throws IOException {
        skipWhitespace();
        // Whitespace is skipped first, so separators may be surrounded by spaces.
        if (next() != expected) {
            throw error("Expected '" + expected + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private Object readValue() throws IOException {
        skipWhitespace();
        int c = next();
        switch (c) {
        case '{':
            return readObject();
        case '[':
            return readArray();
        case '"':
            return readString();
        case 't':
            // The first letter is already consumed, so only the rest is matched; "tru" followed by
            // the end fails as an invalid literal.
            readLiteral("rue"); //$NON-NLS-1$
            return Boolean.TRUE;
        case 'f':
            readLiteral("alse"); //$NON-NLS-1$
            return Boolean.FALSE;
        case 'n':
            readLiteral("ull"); //$NON-NLS-1$
            return null;
        case -1:
            throw error("Unexpected end of JSON text"); //$NON-NLS-1$
        default:
            if (c == '-' || (c >= '0' && c <= '9')) {
                return readNumber((char) c);
            }
            throw error("Unexpected character '" + (char) c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void readLiteral(String rest) throws IOException {
        for (int i = 0; i < rest.length(); i++) {
            if (next() != rest.charAt(i)) {
                throw error("Invalid literal"); //$NON-NLS-1$
            }
        }
    }

    private void enter() throws IOException {
        // Depth is not restored when this throws; the parser is used for one parse and discarded.
        if (++depth > MAX_DEPTH) {
            throw error("JSON nesting too deep"); //$NON-NLS-1$
        }
    }

    private JSONObject readObject() throws IOException {
        enter();
        JSONObject object = new JSONObject();
        skipWhitespace();
        // An empty object is closed here, before the loop that needs a key.
        if (peek() == '}') {
            next();
        } else {
            while (true) {
                // Keys must be quoted strings; "{"a":1,}" fails here, after the comma.
                expect('"');
                String key = readString();
                expect(':');
                // For a repeated key the later value replaces the earlier one, and the key keeps
                // its first position.
                object.put(key, readValue());
                skipWhitespace();
                int c = next();
                if (c == '}') {
                    break;
                }
                if (c != ',') {
                    throw error("Expected ',' or '}'"); //$NON-NLS-1$
                }
            }
        }
        depth--;
        return object;
    }

    private JSONArray readArray() throws IOException {
        enter();
        JSONArray array = new JSONArray();
        skipWhitespace();
        // An empty array is closed here; after a trailing comma readValue meets ']' and fails.
        if (peek() == ']') {
            next();
        } else {
            while (true) {
                // addValue takes values of any type, past the array's nominal element type.
                array.addValue(readValue());
                skipWhitespace();
                int c = next();
                if (c == ']') {
                    break;
                }
                if (c != ',') {
                    throw error("Expected ',' or ']'"); //$NON-NLS-1$
                }
            }
        }
        depth--;
        return array;
    }

    private String readString() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = next();
            if (c == -1) {
                throw error("Unterminated string"); //$NON-NLS-1$
            }
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append((char) c);
                continue;
            }
            c = next();
            switch (c) {
            case '"':
            case '\\':
            case '/':
                sb.append((char) c);
                break;
            case 'b':
                sb.append('\b');
                break;
            case 'f':
                sb.append('\f');
                break;
            case 'n':
                sb.append('\n');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'u':
                int code = 0;
                for (int i = 0; i < 4; i++) {
                    int digit = Character.digit(next(), 16);
                    if (digit < 0) {
                        throw error("Invalid unicode escape"); //$NON-NLS-1$
                    }
                    code = code * 16 + digit;
                }
                sb.append((char) code);
                break;
            default:
                throw error("Invalid escape"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Collects every character that can occur in a number, then lets Long or Double judge the
     * whole text: 12 gives Long 12, 1.5e3 gives Double 1500.0, and 1-2 fails both and becomes an
     * error.
     */
    private Object readNumber(char first) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        boolean integral = true;
        int c = peek();
        while ((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
            if (c == '.' || c == 'e' || c == 'E') {
                integral = false;
            }
            sb.append((char) next());
            c = peek();
        }
        String text = sb.toString();
        try {
            if (integral) {
                try {
                    // Integer text too large for a long, such as 99999999999999999999, falls
                    // through to Double and gives 1.0E20.
                    return Long.valueOf(text);
                } catch (NumberFormatException e) {
                    // too large for a long
                }
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw error("Invalid number " + text); //$NON-NLS-1$
        }
    }
}
