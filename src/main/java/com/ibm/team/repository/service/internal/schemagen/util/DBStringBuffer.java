/*
 * Builds SQL statement text by wrapping a single StringBuffer. Static factories start a buffer
 * with a DDL keyword such as CREATE TABLE, CREATE INDEX or ALTER TABLE, optionally followed by a
 * name. Chained instance methods then append punctuation, keywords and values, and each returns
 * the same object so calls can be strung together. The remaining methods forward directly to the
 * wrapped buffer, and toString yields the finished statement. The nested Format class lets
 * commaList and parensList decide per item whether and how an iterator element is written.
 */
package com.ibm.team.repository.service.internal.schemagen.util;

import com.ibm.team.repository.service.internal.schemagen.ISchemaGenConstants;

import java.util.Iterator;

public class DBStringBuffer implements ISchemaGenConstants {
	
	/**
	 * Strategy for rendering list items in commaList; canFormat returns true by default, so every
	 * item is written unless a subclass overrides it to filter some out.
	 */
	public static abstract class Format {
		public abstract String format(Object value);
		public boolean canFormat(Object value) {
			return true;
		}
	}

	public static DBStringBuffer createTable() {
		// 255 is only a starting capacity; the StringBuffer grows as text is appended, so longer
		// statements still work.
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("CREATE TABLE");
		return sb;
	}

	public static DBStringBuffer createTable(String name) {
		final DBStringBuffer sb = new DBStringBuffer(255);
		// Produces "CREATE TABLE name" with exactly one space before the name and nothing after
		// it, so the caller must add the column list itself, for example with space() and
		// parensList.
		sb.append("CREATE TABLE").space(name);
		return sb;
	}
	
	public static DBStringBuffer createView(String name) {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("CREATE VIEW").space(name);
		return sb;
	}

	public static DBStringBuffer createIndex() {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("CREATE INDEX");
		return sb;
	}

	public static DBStringBuffer createIndex(String name, boolean unique) {

		final DBStringBuffer sb = new DBStringBuffer(255);
		// The unique flag only changes the keyword: createIndex("IX1", true) gives "CREATE UNIQUE
		// INDEX IX1", and createIndex("IX1", false) gives "CREATE INDEX IX1".
		if (unique) {
			sb.append("CREATE UNIQUE INDEX").space(name);
		} else {
			sb.append("CREATE INDEX").space(name);
		}
		return sb;
	}

	public static DBStringBuffer dropIndex(String name) {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("DROP INDEX").space(name);
		return sb;
	}

	public static DBStringBuffer alterTable() {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("ALTER TABLE");
		return sb;
	}

	public static DBStringBuffer alterTable(String name) {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("ALTER TABLE").space(name);
		return sb;
	}
	
	public static DBStringBuffer createView() {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("CREATE VIEW");
		return sb;
	}

	public static DBStringBuffer dropIndex() {
		final DBStringBuffer sb = new DBStringBuffer(255);
		sb.append("DROP INDEX");
		return sb;
	}

	/**
	 * The only state of the object; every append, insert, delete and keyword helper mutates this
	 * buffer in place.
	 */
	private StringBuffer sb;

	public DBStringBuffer() {
		sb = new StringBuffer();
	}

	public DBStringBuffer(int initialCapacity) {
		sb = new StringBuffer(initialCapacity);
	}

	public DBStringBuffer(String text) {
		sb = new StringBuffer(text);
	}

	public DBStringBuffer append(boolean value) {
		sb.append(value);
		return this;
	}

	public DBStringBuffer append(char value) {
		sb.append(value);
		return this;
	}

	public DBStringBuffer append(char[] chars) {
		sb.append(chars);
		return this;
	}

	public DBStringBuffer append(char[] chars, int offset, int length) {
		sb.append(chars, offset, length);
		return this;
	}

	public DBStringBuffer append(double value) {
		sb.append(value);
		return this;
	}

	public DBStringBuffer append(float value) {
		sb.append(value);
		return this;
	}

	public DBStringBuffer append(int value) {
		sb.append(value);
		return this;
	}

	/**
	 * StringBuffer.append(Object) writes String.valueOf(value), so a null value appears in the SQL
	 * as the text "null" rather than failing.
	 */
	public DBStringBuffer append(Object value) {
		sb.append(value);
		return this;
	}

	public DBStringBuffer append(String value) {
		sb.append(value);
		return this;
	}

	public DBStringBuffer append(StringBuffer text) {
		sb.append(text);
		return this;
	}

	public DBStringBuffer append(long value) {
		sb.append(value);
		return this;
	}

	public int capacity() {
		return sb.capacity();
	}

	public char charAt(int index) {
		return sb.charAt(index);
	}

	public DBStringBuffer delete(int start, int end) {
		sb.delete(start, end);
		return this;
	}

	public DBStringBuffer deleteCharAt(int index) {
		sb.deleteCharAt(index);
		return this;
	}

	public void ensureCapacity(int minimumCapacity) {
		sb.ensureCapacity(minimumCapacity);
	}

	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
		sb.getChars(srcBegin, srcEnd, dst, dstBegin);
	}

	public int indexOf(String text) {
		return sb.indexOf(text);
	}

	public int indexOf(String text, int fromIndex) {
		return sb.indexOf(text, fromIndex);
	}

	public DBStringBuffer insert(int offset, boolean value) {
		sb.insert(offset, value);
		return this;
	}

	public DBStringBuffer insert(int offset, char value) {
		sb.insert(offset, value);
		return this;
	}

	public DBStringBuffer insert(int offset, char[] chars) {
		sb.insert(offset, chars);
		return this;
	}

	public DBStringBuffer insert(int index, char[] chars, int offset, int length) {
		sb.insert(index, chars, offset, length);
		return this;
	}

	public DBStringBuffer insert(int offset, double value) {
		sb.insert(offset, value);
		return this;
	}

	public DBStringBuffer insert(int offset, float value) {
		sb.insert(offset, value);
		return this;
	}

	public DBStringBuffer insert(int offset, int value) {
		sb.insert(offset, value);
		return this;
	}

	public DBStringBuffer insert(int offset, Object value) {
		sb.insert(offset, value);
		return this;
	}

	public DBStringBuffer insert(int offset, String text) {
		sb.insert(offset, text);
		return this;
	}

	public DBStringBuffer insert(int offset, long value) {
		sb.insert(offset, value);
		return this;
	}

	public int lastIndexOf(String text) {
		return sb.lastIndexOf(text);
	}

	public int lastIndexOf(String text, int fromIndex) {
		return sb.lastIndexOf(text, fromIndex);
	}

	public int length() {
		return sb.length();
	}

	public DBStringBuffer replace(int start, int end, String text) {
		sb.replace(start, end, text);
		return this;
	}

	public DBStringBuffer reverse() {
		sb.reverse();
		return this;
	}

	public void setCharAt(int index, char ch) {
		sb.setCharAt(index, ch);
	}

	public void setLength(int newLength) {
		sb.setLength(newLength);
	}

	public CharSequence subSequence(int start, int end) { 
		return sb.subSequence(start, end);
	}

	public String substring(int start) {
		return sb.substring(start);
	}

	public String substring(int start, int end) {
		return sb.substring(start, end);
	}

	public String toString() {
		return sb.toString();
	}

	public DBStringBuffer dot() {
		sb.append('.');
		return this;
	}

	/**
	 * The separator is written before the value, so starting from "T" and calling dot("COL") gives
	 * "T.COL".
	 */
	public DBStringBuffer dot(Object value) {
		sb.append('.');
		sb.append(value);
		return this;
	}

	public DBStringBuffer space() {
		sb.append(' ');
		return this;
	}

	/**
	 * Like dot(value), the space precedes the value, which lets factories write "CREATE VIEW"
	 * followed by " V1".
	 */
	public DBStringBuffer space(Object value) {
		sb.append(' ');
		sb.append(value);
		return this;
	}

	public DBStringBuffer comma() {
		sb.append(',');
		return this;
	}

	/**
	 * Writes ", " before the value; commaList relies on this for every rendered item after the
	 * first.
	 */
	public DBStringBuffer commaSpace(Object value) {
		sb.append(", "); 
		sb.append(value);
		return this;
	}

	public DBStringBuffer openParen() {
		sb.append('(');
		return this;
	}

	public DBStringBuffer closeParen() {
		sb.append(')');
		return this;
	}

	/**
	 * Wraps commaList output in parentheses; an iterator that is empty, or whose items are all
	 * rejected by canFormat, yields "()".
	 */
	public DBStringBuffer parensList(Iterator<Object> iter, Format formatter) {
		openParen();
		commaList(iter, formatter);
		closeParen();
		return this;
	}

	/**
	 * The first flag tracks rendered items rather than iterated ones, so skipped items leave no
	 * stray comma. For items A, B, C where canFormat rejects B, the output is "A, C". This method
	 * returns void, unlike its siblings, so it cannot be chained.
	 */
	public void commaList(Iterator<Object> iter, Format formatter) {
		boolean first = true;
		while (iter.hasNext()) {
			final Object item = iter.next();
			if (formatter.canFormat(item)) {
				if (!first) {
					commaSpace(formatter.format(item));
				} else {
					sb.append(formatter.format(item));
					first = false;
				}
			}
		}
	}

	public DBStringBuffer parens(Object value) {
		openParen().append(value).closeParen();
		return this;
	}

	public DBStringBuffer addConstraint(String name) {
		// No space is written before "ADD CONSTRAINT", so the caller must already have ended the
		// buffer with a space or table name plus space().
		sb.append("ADD CONSTRAINT"); space();
		sb.append(name);
		return this;
	}

	public DBStringBuffer primaryKey(String columnName) {
		// Takes one preformatted string, so primaryKey("ID") gives "PRIMARY KEY (ID)"; a
		// multi-column key must be passed already joined, as in "A, B".
		sb.append("PRIMARY KEY"); space(); openParen(); sb.append(columnName); closeParen();
		return this;
	}

	public DBStringBuffer underscore() {
		sb.append('_');
		return this;
	}

	public DBStringBuffer underscore(Object value) { 
		underscore(); sb.append(value);
		return this;
	}

	public DBStringBuffer _PK() {
		// Appends the literal suffix "_PK"; for example "ITEMS" followed by _PK() becomes
		// "ITEMS_PK".
		underscore("PK");
		return this;
	}

	public DBStringBuffer _V() {
		underscore(); sb.append('V');
		return this;
	}

	// The following methods provide controlled vocabulary for some common keywords
	// used.
	public DBStringBuffer select() {
		// Keyword helpers write no leading space, so the caller separates clauses:
		// select("A").space().from("T") gives "SELECT A FROM T", while omitting space() would give
		// "SELECT AFROM T".
		return append("SELECT");
	}

	public DBStringBuffer select(Object value) {
		return select().space().append(value);
	}

	public DBStringBuffer from(Object value) {
		return from().space().append(value);
	}
	
	public DBStringBuffer from() {
		return append("FROM");
	}

	public DBStringBuffer as(Object value) {
		return as().space().append(value);
	}

	public DBStringBuffer as() {
		return append("AS");
	}
	
	public DBStringBuffer where(Object value) {
		return where().space().append(value);
	}

	public DBStringBuffer where() {
		return append("WHERE");
	}

	public DBStringBuffer innerJoin(Object value) {
		return innerJoin().space().append(value);
	}

	public DBStringBuffer innerJoin() {
		return append("INNER JOIN");
	}

	public DBStringBuffer on(Object value) {
		return on().space().append(value);
	}

	public DBStringBuffer on() {
		return append("ON");
	}
	
	public DBStringBuffer equal(Object value) {
		// Pads both sides of the operator, so "X" followed by equal("Y") gives "X = Y".
		return space().append('=').space().append(value);
	}

}
