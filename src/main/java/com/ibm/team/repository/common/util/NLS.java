package com.ibm.team.repository.common.util;

/**
 * Binds values into message patterns. {@code {n}} is replaced by binding {@code n} (a missing
 * binding gives {@code <missing argument>}, a {@code null} one gives {@code null}); text
 * between single quotes is copied as it is, and two single quotes give one.
 */
public final class NLS {

    private static final Object[] NO_BINDINGS = new Object[0];

    private NLS() {
    }

    /**
     * Binds one value into {@code message}.
     *
     * @param message the pattern
     * @param binding the value of {@code {0}}
     * @return the bound message
     */
    public static String bind(String message, Object binding) {
        return internalBind(message, new Object[] { binding });
    }

    /**
     * Binds values into {@code message}: {@code binding} is {@code {0}} and the further
     * bindings are {@code {1}}, {@code {2}} and on.
     *
     * @param message the pattern
     * @param binding the value of {@code {0}}
     * @param bindings the values of {@code {1}} and on
     * @return the bound message
     */
    public static String bind(String message, Object binding, Object... bindings) {
        Object[] all = new Object[1 + (bindings == null ? 0 : bindings.length)];
        all[0] = binding;
        if (bindings != null) {
            System.arraycopy(bindings, 0, all, 1, bindings.length);
        }
        return internalBind(message, all);
    }

    /**
     * Binds values into {@code message}: binding {@code n} is {@code {n}}.
     *
     * @param message the pattern
     * @param bindings the values
     * @return the bound message
     */
    public static String bind(String message, Object[] bindings) {
        return internalBind(message, bindings == null ? NO_BINDINGS : bindings);
    }

    private static String internalBind(String message, Object[] bindings) {
        if (message == null) {
            return "No message available."; //$NON-NLS-1$
        }
        int length = message.length();
        // Reserves the pattern length plus 16 characters per binding, e.g. 52 for a 20-character
        // pattern with two bindings; it is only a starting size and the builder grows as needed.
        StringBuilder buffer = new StringBuilder(length + bindings.length * 16);
        for (int i = 0; i < length; i++) {
            char c = message.charAt(i);
            if (c == '{') {
                int close = message.indexOf('}', i);
                // A brace with no closing brace, or with anything but one to four digits before
                // it, is copied as a plain character, so "{x}" stays as it is.
                Integer number = close < 0 ? null : parseIndex(message.substring(i + 1, close));
                if (number == null) {
                    buffer.append(c);
                } else {
                    int index = number.intValue();
                    // An index past the last binding gives the placeholder, and a null binding
                    // gives "null" through String.valueOf.
                    buffer.append(index < bindings.length ? String.valueOf(bindings[index]) : "<missing argument>"); //$NON-NLS-1$
                    // Jumps to the closing brace; the loop increment then resumes just after it.
                    i = close;
                }
            } else if (c == '\'') {
                // Two adjacent quotes are checked first, so "''" gives one quote rather than an
                // empty quoted section.
                if (i + 1 < length && message.charAt(i + 1) == '\'') {
                    buffer.append(c);
                    i++;
                } else {
                    int close = message.indexOf('\'', i + 1);
                    if (close < 0) {
                        // A quote that is never closed is kept as a literal character.
                        buffer.append(c);
                    } else {
                        buffer.append(message, i + 1, close);
                        i = close;
                    }
                }
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    private static Integer parseIndex(String text) {
        // At most four digits, so an index is at most 9999 and Integer.valueOf cannot overflow.
        if (text.length() == 0 || text.length() > 4) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return null;
            }
        }
        return Integer.valueOf(text);
    }
}
