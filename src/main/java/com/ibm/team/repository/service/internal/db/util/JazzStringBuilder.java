package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.schemagen.util.DBStringBuffer;

import java.util.Iterator;

/**
 * <p>
 * Helper class to build Strings. This class provides a slightly easier-to-use
 * set of Stringbuilder operations, specifically comma and space separators, and
 * several special character constructs, as well as methods to apply such common
 * constructs to arbitrary strings. Instances of this class are <b>not</b>
 * thread safe.
 * </p>
 * 
 */
public class JazzStringBuilder implements IDbUtilStrings, CharSequence, Appendable {

    /**
     * This is assigned only by the constructors through builder(StringBuilder). Every operation
     * reads it through builder().
     */
    private StringBuilder fBuilder;

    /**
     * Construct an instance of this class with an empty internal buffer of the
     * default size.
     */
    public JazzStringBuilder() {
        builder(new StringBuilder());
    }

    /**
     * Construct an instance with a buffer of a specific size.
     * 
     * @param size
     *            the initial capacity of this buffer. See
     *            {@link java.lang.StringBuilder#StringBuilder(int)}
     */
    public JazzStringBuilder(int size) {
        // A negative size throws NegativeArraySizeException from the StringBuilder constructor.
        builder(new StringBuilder(size));
    }

    /**
     * Construct an instance and seed the buffer with a given initial String.
     * 
     * @param initialString
     *            seed the buffer with this string.
     */
    public JazzStringBuilder(String initialString) {
        // A null initialString throws NullPointerException from the StringBuilder constructor. It
        // does not seed the text "null".
        builder(new StringBuilder(initialString));
    }

    /**
     * This is the single access point to the buffer. All public operations delegate through it.
     */
    private StringBuilder builder() {
        return fBuilder;
    }

    private void builder(StringBuilder b) {
        fBuilder = b;
    }

    /**
     * Append the characters of an array.
     * 
     * @param chars
     *            the values to append to the current buffer
     * @return this reference
     * @see java.lang.StringBuilder#append(char[])
     */
    public JazzStringBuilder append(char[] chars) {
        builder().append(chars);
        return this;
    }

    /**
     * Append the String value of a range of characters.
     * 
     * @param chars
     *            array of characters to value append.
     * @param charOffSet
     *            array offset, first character to append.
     * @param length
     *            no of characters to append
     * @return this reference.
     * @see java.lang.StringBuilder#append(char[], int, int)
     */
    public JazzStringBuilder append(char[] chars, int charOffSet, int length) {
        builder().append(chars, charOffSet, length);
        return this;
    }

    /**
     * Append the String value of a single character.
     * 
     * @param ch
     *            character to append.
     * @return this reference
     * @see java.lang.StringBuilder#append(char)
     */
    public JazzStringBuilder append(char ch) {
        builder().append(ch);
        return this;
    }

    /**
     * Append a String form of a double to the buffer.
     * 
     * @param d
     *            the double to display
     * @return this reference.
     * @see java.lang.StringBuilder#append(double)
     */
    public JazzStringBuilder append(double d) {
        // All the primitive overloads convert to a String first and then pass through
        // append(String). The text is the same as what StringBuilder's own overloads would
        // produce.
        return append(String.valueOf(d));
    }

    /**
     * Append a String form of a float to the buffer.
     * 
     * @param f
     *            the float to display
     * @return this reference.
     * @see java.lang.StringBuilder#append(float)
     */
    public JazzStringBuilder append(float f) {
        return append(String.valueOf(f));
    }

    /**
     * Append a String form of an int to the buffer.
     * 
     * @param i
     *            the int to display
     * @return this reference.
     * @see java.lang.Integer#toString(int)
     */
    public JazzStringBuilder append(int i) {
        return append(Integer.toString(i));
    }

    /**
     * Append a String form of a long to the buffer.
     * 
     * @param l
     *            the long to display
     * @return this reference.
     * @see java.lang.Long#toString(long)
     */
    public JazzStringBuilder append(long l) {
        return append(Long.toString(l));
    }

    /**
     * Append a String form of an object to the buffer. Note that this will not
     * work properly for arrays.
     * 
     * @param o
     *            the object to display
     * @return this reference.
     */
    public JazzStringBuilder append(Object o) {
        // String.valueOf turns a null reference into the four characters "null" instead of
        // throwing. Every wrapper below that appends an Object relies on this.
        return append(String.valueOf(o));
    }

    /**
     * Append a string to the buffer.
     * 
     * @param s
     *            the string to append
     * @return this reference
     */
    public JazzStringBuilder append(String s) {
        // Every append or insert ends up in a call that returns this, so calls can be chained. The
        // CharSequence and char overloads also satisfy Appendable, and they do not throw
        // IOException.
        builder().append(s);
        return this;
    }

    /**
     * Append a String form of a boolean to the buffer.
     * 
     * @param b
     *            the boolean to display
     * @return this reference.
     * @see java.lang.StringBuilder#append(boolean)
     */
    public JazzStringBuilder append(boolean b) {
        return append(String.valueOf(b));
    }

    /**
     * @return
     * @see java.lang.StringBuilder#capacity()
     */
    public int capacity() {
        return builder().capacity();
    }

    /**
     * @param index
     * @return
     * @see java.lang.StringBuilder#charAt(int)
     */
    public char charAt(int index) {
        return builder().charAt(index);
    }

    /**
     * @param start
     * @param end
     * @return
     * @see java.lang.StringBuilder#delete(int, int)
     */
    public JazzStringBuilder delete(int start, int end) {
        builder().delete(start, end);
        return this;
    }

    /**
     * @param index
     * @return
     * @see java.lang.StringBuilder#deleteCharAt(int)
     */
    public JazzStringBuilder deleteCharAt(int index) {
        builder().deleteCharAt(index);
        return this;
    }

    /**
     * @param minimumCapacity
     * @see java.lang.StringBuilder#ensureCapacity(int)
     */
    public void ensureCapacity(int minimumCapacity) {
        builder().ensureCapacity(minimumCapacity);
    }

    /**
     * @param srcBegin
     * @param srcEnd
     * @param dst
     * @param dstBegin
     * @see java.lang.StringBuilder#getChars(int, int, char[], int)
     */
    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        builder().getChars(srcBegin, srcEnd, dst, dstBegin);
    }

    /**
     * @param offset
     * @param str
     * @return
     * @see java.lang.StringBuilder#insert(int, char[])
     */
    public JazzStringBuilder insert(int offset, char[] str) {
        builder().insert(offset, str);
        return this;
    }

    /**
     * @param index
     * @param str
     * @param offset
     * @param len
     * @return
     * @see java.lang.StringBuilder#insert(int, char[], int, int)
     */
    public JazzStringBuilder insert(int index, char[] str, int offset, int len) {
        builder().insert(index, str, offset, len);
        return this;
    }

    /**
     * @param offset
     * @param c
     * @return
     * @see java.lang.StringBuilder#insert(int, char)
     */
    public JazzStringBuilder insert(int offset, char c) {
        builder().insert(offset, c);
        return this;
    }

    /**
     * @param offset
     * @param d
     * @return
     * @see java.lang.StringBuilder#insert(int, double)
     */
    public JazzStringBuilder insert(int offset, double d) {
        return insert(offset, String.valueOf(d));
    }

    /**
     * @param offset
     * @param f
     * @return
     * @see java.lang.StringBuilder#insert(int, float)
     */
    public JazzStringBuilder insert(int offset, float f) {
        return insert(offset, String.valueOf(f));
    }

    /**
     * @param offset
     * @param i
     * @return
     * @see java.lang.StringBuilder#insert(int, int)
     */
    public JazzStringBuilder insert(int offset, int i) {
        return insert(offset, Integer.toString(i));
    }

    /**
     * @param offset
     * @param l
     * @return
     * @see java.lang.StringBuilder#insert(int, long)
     */
    public JazzStringBuilder insert(int offset, long l) {
        return insert(offset, Long.toString(l));
    }

    /**
     * @param offset
     * @param obj
     * @return
     * @see java.lang.StringBuilder#insert(int, java.lang.Object)
     */
    public JazzStringBuilder insert(int offset, Object obj) {
        return insert(offset, String.valueOf(obj));
    }

    /**
     * @param offset
     * @param str
     * @return
     * @see java.lang.StringBuilder#insert(int, java.lang.String)
     */
    public JazzStringBuilder insert(int offset, String str) {
        builder().insert(offset, str);
        return this;
    }

    /**
     * @param offset
     * @param b
     * @return
     * @see java.lang.StringBuilder#insert(int, boolean)
     */
    public JazzStringBuilder insert(int offset, boolean b) {
        return insert(offset, String.valueOf(b));
    }

    /**
     * @return
     * @see java.lang.StringBuilder#length()
     */
    public int length() {
        return builder().length();
    }

    /**
     * @param start
     * @param end
     * @param str
     * @return
     * @see java.lang.StringBuilder#replace(int, int, java.lang.String)
     */
    public JazzStringBuilder replace(int start, int end, String str) {
        builder().replace(start, end, str);
        return this;
    }

    /**
     * @return
     * @see java.lang.StringBuilder#reverse()
     */
    public JazzStringBuilder reverse() {
        builder().reverse();
        return this;
    }

    public void setCharAt(int index, char ch) {
        builder().setCharAt(index, ch);
    }

    public void setLength(int newLength) {
        builder().setLength(newLength);
    }

    public String substring(int start) {
        return builder().substring(start);
    }

    public String substring(int start, int end) {
        return builder().substring(start, end);
    }

    /**
     * Convert the buffer to a String.
     * 
     * @return string value, as produced by
     *         {@link java.lang.StringBuilder#toString()}
     */
    @Override
    public String toString() {
        return builder().toString();
    }

    /**
     * A null StringBuffer is appended as "null", following StringBuilder.append(StringBuffer).
     */
    public JazzStringBuilder append(StringBuffer sb) {
        builder().append(sb);
        return this;
    }

    /**
     * This returns a String copy of the range. Later changes to this builder are not reflected in
     * the returned sequence.
     */
    public CharSequence subSequence(int start, int end) {
        return substring(start, end);
    }

    public int indexOf(String str) {
        // This searches from index 0, the same as StringBuilder.indexOf(String). It returns -1
        // when str does not occur.
        return indexOf(str, 0);
    }

    public int indexOf(String str, int fromIndex) {
        return builder().indexOf(str, fromIndex);
    }

    public int lastIndexOf(String str) {
        return builder().lastIndexOf(str);
    }

    public int lastIndexOf(String str, int fromIndex) {
        return builder().lastIndexOf(str, fromIndex);
    }

    /**
     * A null seq throws NullPointerException from the StringBuilder constructor.
     */
    public JazzStringBuilder(CharSequence seq) {
        builder(new StringBuilder(seq));
    }

    public JazzStringBuilder append(CharSequence s) {
        builder().append(s);
        return this;
    }

    public JazzStringBuilder append(CharSequence s, int start, int end) {
        builder().append(s, start, end);
        return this;
    }

    public JazzStringBuilder insert(int dstOffset, CharSequence s) {
        builder().insert(dstOffset, s);
        return this;
    }

    public JazzStringBuilder insert(int dstOffset, CharSequence s, int start, int end) {
        builder().insert(dstOffset, s, start, end);
        return this;
    }

    public void trimToSize() {
        builder().trimToSize();
    }

    public int codePointAt(int index) {
        return builder().codePointAt(index);
    }

    public int codePointBefore(int index) {
        return builder().codePointBefore(index);
    }

    public int codePointCount(int beginIndex, int endIndex) {
        return builder().codePointCount(beginIndex, endIndex);
    }

    public int offsetByCodePoints(int index, int codePointOffset) {
        return builder().offsetByCodePoints(index, codePointOffset);
    }

    public JazzStringBuilder appendCodePoint(int codePoint) {
        builder().appendCodePoint(codePoint);
        return this;
    }

    /**
     * Append a '.' character. This is essentially just a convenience method to
     * save folks they keystrokes of typing ".".
     * 
     * @return this reference
     */
    public JazzStringBuilder dot() {
        append(".");
        return this;
    }

    /**
     * Append a space to the buffer. This method is equivalent to append(" ").
     * 
     * @return this reference
     */
    public JazzStringBuilder space() {
        append(" ");
        return this;
    }

    /**
     * Add n spaces to the buffer.
     * 
     * @param n
     *            number of spaces to add. If a negative number is provided then
     *            this method will do nothing.
     * 
     * @return this reference
     */
    public JazzStringBuilder space(int n) {
        // A zero or negative count appends nothing. One space is added per iteration, so n = 3
        // appends "   ".
        if (n < 0)
            return this;
        for (int i = 0; i < n; i++) {
            append(" ");
        }
        return this;
    }

    /**
     * 
     * Append a comma, a space and the string value of an <code>Object</code>
     * to the buffer. A null value is appended as "null". For example;
     * 
     * <br>
     * <code>
     * <br> JazzStringBuilder sb = new JazzStringBuilder("first");
     * <br> sb.commaSpace("second");
     * <br>
     * <br> System.out.println(sb.toString());
     * <br> first, second</code>
     * 
     * @param s value to append following the comma
     * 
     * @return this reference
     */
    public JazzStringBuilder commaSpace(Object s) {
        // This always adds ", " before the value, even when the buffer is empty. For example, new
        // JazzStringBuilder().commaSpace("x") gives ", x".
        append(", ");
        append(s);
        return this;
    }

    /**
     * Add a comma following the current value of the buffer. This method is
     * equivalent to append(",").
     * 
     */
    public JazzStringBuilder comma() {
        append(",");
        return this;
    }

    /**
     * Add a semicolon following the current value of the buffer.
     * 
     * This method is equivalent to append(";").
     * 
     */
    public JazzStringBuilder semi() {
        append(";");
        return this;
    }

    /**
     * Add a colon following the current value of the buffer.
     * 
     * This method is equivalent to append(":").
     * 
     */
    public JazzStringBuilder colon() {
        append(":");
        return this;
    }

    /**
     * For appending ", ". Same as <code>
     * append(", ")</code>
     * 
     */
    public JazzStringBuilder commaSpace() {
        append(", ");
        return this;
    }

    /**
     * Same as <code>
     * append("(")</code>
     * 
     */
    public JazzStringBuilder openParen() {
        append("(");
        return this;
    }

    /**
     * Same as <code>
     * append("\n")</code>
     * 
     */
    public JazzStringBuilder nl() {
        append("\n");
        return this;
    }

    /**
     * Same as <code>
     * append("\t")</code>
     * 
     */
    public JazzStringBuilder tab() {
        append("\t");
        return this;
    }

    /**
     * Same as <code>
     * append("-")</code>
     * 
     */
    public JazzStringBuilder hyphen() {
        append("-");
        return this;
    }

    /**
     * Same as <code>
     * append('\'')</code>
     * 
     */
    public JazzStringBuilder singleQuote() {
        append('\'');
        return this;
    }

    /**
     * Same as <code>
     * append('\"')</code>
     * 
     */
    public JazzStringBuilder doubleQuote() {
        append('\"');
        return this;
    }

    /**
     * Same as <code>
     * append('[')</code>
     * 
     */
    public JazzStringBuilder openBracket() {
        append("[");
        return this;
    }

    /**
     * Same as <code>
     * append('{')</code>
     * 
     */
    public JazzStringBuilder openBrace() {
        append("{");
        return this;
    }

    /**
     * Same as <code>
     * append(']')</code>
     * 
     */
    public JazzStringBuilder closeBracket() {
        append("]");
        return this;
    }

    /**
     * Same as <code>
     * append(')')</code>
     * 
     */
    public JazzStringBuilder closeParen() {
        append(")");
        return this;
    }

    /**
     * Same as <code>
     * append('}')</code>
     * 
     */
    public JazzStringBuilder closeBrace() {
        append("}");
        return this;
    }

    /**
     * Same as <code>
     * append('#')</code>
     * 
     */
    public JazzStringBuilder pound() {
        append("#");
        return this;
    }

    /**
     * Wraps a comma separated list of values in parentheses
     * 
     * Equivalent to calling
     * <code>
     * openParen();
     * <br> commaList(Iterator, format);
     * <br> closeParen();</code>
     * 
     * 
     * @param iter
     *            the iterator of values to append
     * @param f
     *            format utility for formatting values
     * @return this reference
     */
    public JazzStringBuilder parensList(Iterator iter, DBStringBuffer.Format f) {
        // The parentheses are written even when commaList appends nothing, so an empty or fully
        // rejected iterator yields "()".
        openParen();
        commaList(iter, f);
        closeParen();
        return this;
    }

    /**
     * Appends a comma separated list of values
     * 
     * This method is equivalent to calling
     * <code>
     * boolean first = true;
     * <br> while(iter.hasNext()) {
     * <br> Object o = iter.next();
     * <br> if (!first) {
     * <br> commaSpace(f.format(o));
     * <br> } else {
     * <br> append(f.format(o));
     * <br> first = false;
     * <br> }
     * <br> }
     * <br> return this;</code>
     * 
     * <br>
     * <br>
     * However each value from iterator will not be appended if
     * <code>f.canFormat(Object)</code> fails.
     * 
     * @param iter
     *            the iterator of values to append
     * @param f
     *            format utility for formatting values
     * @return this reference
     */
    public JazzStringBuilder commaList(Iterator iter, DBStringBuffer.Format f) {
        // first only becomes false once an element has actually been written. Elements rejected by
        // canFormat therefore never cause a leading or doubled separator.
        boolean first = true;
        while (iter.hasNext()) {
            Object o = iter.next();
            // Elements for which canFormat is false are dropped without a placeholder. For
            // example, [a, x, b] with x rejected gives "a, b". If every element is rejected, or
            // the iterator is empty, nothing is appended.
            if (f.canFormat(o)) {
                // After the first written element, each later one gets ", " in front of it, so no
                // separator trails the list.
                if (!first) {
                    commaSpace(f.format(o));
                } else {
                    append(f.format(o));
                    first = false;
                }
            }
        }

        return this;
    }

    /**
     * Appends a comma separated list of values from iterator
     * 
     * This method is equivalent to calling
     * <code>
     * boolean first = true;
     * <br> while(iter.hasNext()) {
     * <br> Object o = iter.next();
     * <br> if (!first) {
     * <br> commaSpace(o);
     * <br> } else {
     * <br> append(o);
     * <br> first = false;
     * <br> }
     * <br> }
     * <br> return this;</code>
     * 
     * @param iter
     *            the iterator of values to append
     * @return this reference
     */
    public JazzStringBuilder commaList(Iterator iter) {
        // Every element is written, with no filtering. A null element appears as "null", because
        // both branches go through the append(Object)/String.valueOf path. An empty iterator
        // appends nothing.
        boolean first = true;
        while (iter.hasNext()) {
            Object o = iter.next();
            if (!first) {
                commaSpace(o);
            } else {
                append(o);
                first = false;
            }
        }

        return this;
    }

    /**
     * Wraps a value in parentheses. This is equivalent to the following
     * sequence of calls:
     * <code>
     * <br> openParen();
     * <br> append(value);
     * <br> closeParen();</code>
     * 
     * <br>
     * <br>
     * <b>Note:</b> A null object is appended as "null".
     * 
     * @param value
     *            it's value will be appended unchanged, wrapped in parentheses.
     * @return this reference.
     */
    public JazzStringBuilder parens(Object value) {
        // Only the single value is wrapped. A null value gives "(null)".
        openParen().append(value).closeParen();
        return this;
    }

    /**
     * Wraps a value in single quotes. This is equivalent to the following
     * sequence of calls:
     * <code>
     * <br> singleQuote();
     * <br> append(value);
     * <br> singleQuote();</code>
     * 
     * <br>
     * <br>
     * <b>Note:</b> A null object is appended as "null".
     * 
     * @param value
     *            it's value will be appended unchanged, wrapped in single
     *            quotes.
     * @return this reference.
     */
    public JazzStringBuilder singleQuote(Object value) {
        // The value is not escaped, so any quote characters inside it appear unchanged between the
        // outer quotes.
        singleQuote().append(value).singleQuote();
        return this;
    }

    /**
     * Wraps a value in double quotes. This is equivalent to the following
     * sequence of calls:
     * <code>
     * <br> doubleQuote();
     * <br> append(value);
     * <br> doubleQuote();</code>
     * 
     * <br>
     * <br>
     * <b>Note:</b> A null object is appended as "null".
     * 
     * @param value
     *            it's value will be appended unchanged, wrapped in double
     *            quotes.
     * @return this reference.
     */
    public JazzStringBuilder quote(Object value) {
        // The value is not escaped, so embedded double quotes are copied as they are.
        doubleQuote().append(value).doubleQuote();
        return this;
    }

    /**
     * Wraps a value in brackets. This is equivalent to the following sequence
     * of calls:
     * <code>
     * <br> openBracket();
     * <br> append(value);
     * <br> closeBracket();</code>
     * 
     * <br>
     * <br>
     * <b>Note:</b> A null object is appended as "null".
     * 
     * @param value
     *            it's value will be appended unchanged, wrapped in brackets.
     * @return this reference.
     */
    public JazzStringBuilder bracket(Object value) {
        openBracket().append(value).closeBracket();
        return this;
    }

    /**
     * Appends comma separated list of values from an array of <code>Object</code>.
     * 
     * This method is equivalent to a variable number of sized list of
     * <code>
     * append([index 0], delimiter, [index 1], delimiter, ...,
     * <br> delimiter, [final index])</code>
     * 
     * @param s
     *            array of values
     * 
     * @return this reference.
     */
    public JazzStringBuilder commaSpace(Object... s) {
        // An empty array is not accepted: the loop is skipped, and s[s.length - 1] then reads
        // index -1 and throws ArrayIndexOutOfBoundsException. A null array throws
        // NullPointerException at s.length.
        if (s.length == 1) {
            return append(s[0]);
        }

        // This stops one short of the end so that no separator trails the last element. That
        // element is appended after the loop.
        for (int i = 0; i < s.length - 1; i++) {
            append(s[i]);
            commaSpace();
        }
        append(s[s.length - 1]);

        return this;
    }

    /**
     * Same as {@link #commaSpace(Object...)} except each element of the array
     * is wrapped in braces.
     * 
     * <br>
     * <br>
     * <b>Note:</b> A null object is appended as "null".
     * 
     * @param s
     *            list of values to append
     * @return reference to this JazzStringBuilder
     * @see #brace(java.lang.Object)
     */
    public JazzStringBuilder commaSpaceWithBraces(Object... s) {
        // As with commaSpace(Object...), an empty array throws ArrayIndexOutOfBoundsException at
        // s[s.length - 1]. Each element is wrapped by brace(), so ("a", null) appends "{a},
        // {null}".
        if (s.length == 1) {
            return brace(s[0]);
        }

        for (int i = 0; i < s.length - 1; i++) {
            brace(s[i]);
            commaSpace();
        }
        brace(s[s.length - 1]);

        return this;
    }

    /**
     * Wraps a value in braces. This is equivalent to the following sequence of
     * calls:
     * <code>
     * <br> openBrace();
     * <br> append(value);
     * <br> closeBrace();</code>
     * 
     * <br>
     * <br>
     * <b>Note:</b> A null object is appended as "null".
     * 
     * @param value
     *            it's value will be appended unchanged, wrapped in braces.
     * @return this reference.
     */
    public JazzStringBuilder brace(Object value) {
        openBrace().append(value).closeBrace();
        return this;
    }

    /**
     * Appends a variable length of array of <code>Object</code> values to the
     * buffer. This is 100% equivalent to a sequence of append(object); calls.
     * 
     * @param s
     *            list of values to append
     * @return this reference
     */
    public JazzStringBuilder append(Object... s) {
        // A single non-array argument binds to append(Object) rather than to this method. Null
        // elements are appended as "null" through String.valueOf.
        for (int i = 0; i < s.length; i++) {
            append(s[i]);
        }
        return this;
    }

    /**
     * Append an object to the buffer. It's <code>toString()</code> will appear
     * to the left of the buffer. So that if the following call is performed;
     * 
     * <br>
     * <code> new JazzStringBuilder("+")
     * <br> .appendPadRight("String", 10);</code>
     * 
     * <br>
     * <br>the operation will have created the following buffer;
     * 
     * <code>
     * <br> +String____</code>
     * 
     * <br>
     * <br>Where '_' denotes a single space character.
     * 
     * @param o
     *            object to append
     * @param aSize
     *            total size of the resultant String appended to the buffer.
     * @return this reference to the increasingly bloated buffer.
     */
    public JazzStringBuilder appendPadRight(Object o, int aSize) {
        // o must not be null. String.valueOf would append "null", but the o.toString() call below
        // would then throw NullPointerException after the buffer has already changed.
        append(o);

        // The padding is aSize minus the length of the value's own text, so the existing buffer
        // length plays no part. For example, "String" (6 chars) with aSize 10 adds 4 trailing
        // spaces. Text at or over aSize is appended whole, neither truncated nor padded.
        int j = aSize - o.toString().length();
        if (j > 0) {
            for (int i = 0; i < j; i++) {
                space();
            }
            return this;
        }
        return this;
    }

    /**
     * Append an object to the buffer. It's <code>toString()</code> will appear
     * to the right of the buffer. So that if the following call is performed;
     * 
     * <br>
     * <code> new JazzStringBuilder("-")
     * <br> .appendPadLeft("String", 10);</code>
     * 
     * <br>
     * <br>the operation will have created the following buffer;
     * 
     * <code>
     * <br> -____String</code>
     * 
     * <br>
     * <br>Where '_' denotes a single space character.
     * 
     * @param o
     *            object to append
     * @param aSize
     *            total size of the resultant String appended to the buffer.
     * @return this reference to the increasingly bloated buffer.
     */
    public JazzStringBuilder appendPadLeft(Object o, int aSize) {
        // The width is measured before anything is appended. For a null o, the toString() call
        // therefore throws while the buffer is still unchanged. For example, "String" with aSize
        // 10 gives 4 leading spaces. A longer value gets no padding and is not cut.
        int j = aSize - o.toString().length();
        if (j > 0) {
            for (int i = 0; i < j; i++) {
                space();
            }
        }
        // The value goes after the padding, so it ends at the right edge of the aSize-wide field.
        append(o);

        return this;
    }
}
