package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.List;

/**
	 VapStringReader reads from a character-input string. Thread safe
     for parallel reading.
*/

public class VapStringReader {
	/**
	 * Every change to the read position synchronizes on this object, which defaults to the reader
	 * itself.
	 */
	protected Object lock;
	private String str = new String();
	private int length;
	private int next = 0;
protected VapStringReader() {
	super();
	this.lock = this;
}
public VapStringReader(String s) {
	super();
	this.lock = this;
	// A null string reads as empty: length 0, so atEnd is true at once.
	if (s == null) {
		this.length = 0;
		
	} else {
		this.str = s;
		this.length = s.length();
	}
}
/**
 * Splits on single spaces, while any whitespace is skipped between words, so "a  b" gives ["a",
 * "b"].
 */
public java.util.List asBlankDelimitedSubstrings() {
	List aList = new ArrayList();
	skipSpaces();
	while (! atEnd()) {
		aList.add(gatherUntil(' '));
		skipSpaces();
	}   
	return aList;
}
/**
 * Quoted chunks keep their quotes; a word that runs into a quote stops there, so ab"c" gives ab
 * and "c".
 */
public java.util.List asBlankDelimitedSubstringsWithDoubleQuotedChunks() {
	List aList = new ArrayList();
	char[] chars = new char[2];
	chars[0] = ' ';
	chars[1] = '"';
	skipSpaces();
	while (! atEnd()) {
		if (peek() == '"') {
			aList.add(nextDoubleQuotedChunk());
		} else {
			aList.add(gatherUntil(chars));
		}
		skipSpaces();
	}   
	return aList;
}
/**
 * Runs of delimiters count as one and leading or trailing ones are dropped, so ",a,,b," on ','
 * gives ["a", "b"].
 */
public List asDelimitedSubstrings(char[] aChars) {
	List aList = new ArrayList();
	skipChar(aChars);
	while (! atEnd()) {
		aList.add(gatherUntil(aChars));
		skipChar(aChars);
	}
	return aList;
}
public List asDelimitedSubstrings(char aChar) {
	List aList = new ArrayList();
	skipChar(aChar);
	while (! atEnd()) {
		aList.add(gatherUntil(aChar));
		skipChar(aChar);
	}
	return aList;
}
/**
 * Checks by reading one character and stepping back; a closed reader, whose string is null, fails
 * here.
 */
public boolean atEnd() {
	// read is thread safe for position.
	if (str.length() == 0) {return true;}
	int aByte = read();
	if (aByte != -1) {backup();}
	if (aByte == -1) {
		return true;
	}
	return false;
}
public long backup() {
	return skip(-1);
}
public long backup(int i) {
	return skip(-1*i);
}
/**
 * Backup to preceeding char=c, if any. Return number of backs, or zero if none.
 */
public long backupToChar(char c) {
	int i = 0;
	// Stays in place when peek finds c at the current position; otherwise moves back, stopping at
	// 0.
	if (next == 0) {return i;}
	// At position 0 the first character is never tested, so i counts steps even when c is not
	// found.
	while (next != 0) {
		if (peek() == c) {return i;}
		next--;
		i++;
	}
	return i;
}
public void close() {
	str = null;
	reset();
}
/**
 * Determine length to pattern match, extract the chunk from the stream, and return it.
 */
public String gatherUntil(char[] chars) {
	StringBuffer aBuffer = new StringBuffer();
	while (!atEnd()) {
		char ch = next();
		if (isOneOf(ch,chars)) {
			// Steps back so the delimiter is still unread for the next call.
			next--;
			return aBuffer.toString();
		}
		aBuffer.append(ch);
	}
	return aBuffer.toString();
}/**
 * Determine length to pattern match, extract the chunk from the stream, and return it.
 */
public String gatherUntil(String delimitingString) {
	// Any character of the string is a delimiter, not the whole string.
	return gatherUntil(delimitingString.toCharArray());
}/**
 * Determine length to pattern match, extract the chunk from the stream, and return it.
 */
public String gatherUntil(char delimitingChar) {
	StringBuffer aBuffer = new StringBuffer();
	while (!atEnd()) {
		char ch = next();
		if (ch == delimitingChar) {
			next--;
			return aBuffer.toString();
		}
		aBuffer.append(ch);
	}
	return aBuffer.toString();
}
public boolean hasNext() {
	return !atEnd();
}
public boolean isOneOf(char aChar, char[] chars) {
	for (int i=0; i < chars.length; i++) {
	  if (aChar == chars[i]) {return true;}
	}
	return false;
}
/**
 * Return the next character in the stream.
 */
public char next() {
	// read is thread safe for position.
	int aByte = read();
	if (aByte == -1) {
		throw new RuntimeException("reading beyond end of string");
	}
	return (char) aByte;
}
/**
 * Return a string consisting of the next n chars from the stream (or less if there is not the full complement).
 */
public String next(int n) {
	StringBuffer aBuffer = new StringBuffer();
	int i;
	for (int j = 0; j < n; j++) {
		i = read();
		if (i == -1) {return aBuffer.toString();}
		aBuffer.append((char) i);
	}
	return aBuffer.toString();
}
public String nextAlphaNumeric() {
	StringBuffer aBuffer = new StringBuffer();
	char aChar;
	while (! atEnd()) {
		aChar = next();
		if (!Character.isLetterOrDigit(aChar)) {
			// Leaves the first character that is not a letter or digit unread.
			backup();
			break;
		}
		aBuffer.append(aChar);
	}
	return aBuffer.toString();
}
/**
 * Returns a String from the reader, or an empty String if
 * there are no tokens left available.
 */
public String nextToken() {
	// Gives an empty string when only whitespace is left; the ending whitespace is consumed.
	skipSpaces();
	StringBuffer b = new StringBuffer();
	while (hasNext()) {
		char ch = next();
		if (isSpace(ch)) {
			break;
		} else {
			b.append(ch);
		}
	}
	return b.toString();
}
/**
 * Save next chunk until the matching closing paren is arrived at (gathering whole parenthesized text). 
 */
public String nextBalancedChunkFrom(char openingParen, char closingParen) {
	// The opening paren is counted before the loop, so the chunk ends at its matching closing
	// paren.
	int parenLevel = 1;
	char ch;
	StringBuffer aBuffer = new StringBuffer();
	skipSpaces();
	// Throws at the end too, because peek throws there.
	if (peek() != openingParen) { throw new RuntimeException("unexpected token"); }
	aBuffer.append(next());		// OK to do this with no conditions during atEnd, it doesn't access beyond
	while (parenLevel !=  0) {
		if (atEnd()) { throw new RuntimeException("unbalanced parens"); }
		ch = next();
		// When both parens are the same character, the first one after the opening one ends the
		// chunk.
		if (ch == closingParen) { parenLevel--; }
		if (ch == openingParen) { parenLevel++; }
		aBuffer.append(ch);
	}
	return aBuffer.toString();
}
/**
 * Reads a double-quoted chunk, quotes included; a doubled quote inside stands for one quote character.
 */
public String nextDoubleQuotedChunk() {
	boolean allDone = false;
	char ch;
	char quote = '"';
	StringBuffer aBuffer = new StringBuffer();
	skipSpaces();
	if (peek() != quote) { throw new RuntimeException("unexpected token"); }
	aBuffer.append(next());		// OK to do this with no conditions during atEnd, it doesn't access beyond.
	while (!allDone) {
		if (atEnd()) { 
			throw new RuntimeException("unbalanced quotes"); 
		} else {
			ch = next();
			// A doubled quote puts both quotes in the result, so "a""b" comes back unchanged.
			if (ch == quote) {
				if (atEnd()) { 
					allDone = true;
				} else {
					if (peek() == quote) {
						aBuffer.append(next());
					} else {
						allDone = true;
					}
				}
			}
			aBuffer.append(ch);
		}
	}
	return aBuffer.toString();
}
public Object nextElement() {
	return new Character(next());
}
public String nextHostVarChar() {
	// Also keeps these characters inside a host variable name.
	String hostVarChars = "@_!.?$";
	StringBuffer aBuffer = new StringBuffer();
	char aChar;
	while (! atEnd()) {
		aChar = next();
		if (!Character.isLetterOrDigit(aChar) && (hostVarChars.indexOf(aChar) <=  -1)) {
			backup();
			break;
		}
		aBuffer.append(aChar);
	}
	return aBuffer.toString();
}
/**
 * Consumes the rest of the string; the count starts at the current position, not at the start.
 */
public int occurrencesOf(char aChar) {
	int i=0;
	while (hasNext()) {
		if (next() == aChar) {
			i++;
		}
	}
	return i;
}
/**
 * Return the next character in the stream. 
 */
public char peek() {
	// read is thread safe for position.
	int aByte = read();
	if (aByte == -1) {
		throw new RuntimeException("peeking beyond end of string");
	}
	backup();
	return (char) aByte;
}
/**
 * Return a string consisting of the next n chars from the stream, and restore position.
 */
public String peek(int n) {
	StringBuffer aBuffer = new StringBuffer();
	int i;
	for (int j = 0; j < n; j++) {
		i = read();
		if (i == -1) {
			break;
		}
		aBuffer.append((char) i);
	}
	// Steps back by the number of characters read, so the position is unchanged even when the end
	// comes before n.
	backup(aBuffer.length());
	return aBuffer.toString();
}
/**
 * Answer the next character of data, or -1 if the end of the
 * string is reached.
 */
private int read() {
	synchronized (lock) {
		// Every read of the position is under the lock; the methods above, which call read several
		// times, are not atomic.
		if (next >= length) {return -1;}
		return str.charAt(next++);
	}
}
public void remove() {
}
public void reset() {
	synchronized (lock) {
		next = 0;
	}
}
/**
 * Skip one character.
 */
public long skip() {
	return skip(1);
}
/**
 * Skip over the next n characters of the string, providing there is enough
 * data to skip over. The skip method skips the minimum of the number of
 * characters left and n. Answer the number of characters actually skipped.
 *
 * If n is negative, as will be the case with backup, the skip will happen
 * in the reverse direction, e.g.  -n characters left will be skipped over.
 */
public long skip(long ns) {
	synchronized (lock) {
		// Skipping forward at the end does nothing, but skipping backward still works.
		if (ns > 0 && next >= length) {
			return 0;
		}
		// Minimum of chars left and the amount to skip
		long n = Math.min(length - next, ns);
		int oldNext = next;
		next += n;
		// Going back past the start stops at 0 and returns the real count: backup(5) at position 3
		// gives 3.
		if (next < 0) {
			next = 0;
			return oldNext;		// backed up all the way, so return total number of backups.
		}
		return n;
	}
}
/**
 * Skip present and contiguous runs of the characters in chars.
 * Note this is not repeated as in, for example, backslashcr.
 */
public void skipChar(char[] chars) {
	while (true) {
		if (atEnd()) {return;}
		// The first character that is not a delimiter is read, then the backup below puts it back.
		if (!isOneOf(next(),chars)) { break; }
	}
	backup();
}
/**
 * Skip present and contiguous runs of the characters in the String delimitingString.
 */
public void skipChar(String delimitingString) {
	skipChar(delimitingString.toCharArray());
}
/**
 * Skip present and contiguous runs of the char delimitingChar.
 */
public void skipChar(char delimitingChar) {
	while (true) {
		if (atEnd()) {return;}
		if (delimitingChar != next()) { break; }
	}
	backup();
}
public void skipSpaces() {
	while (true) {
		if (atEnd()) {return;}
		if (!Character.isWhitespace(next())) { break; }
	}
	backup();
}
/**
 * Skip up to, but not including, the next character = aCh.
 */
public int skipUpTo(char aCh) {
	int i = 0;
	char c;
	while (! atEnd()) {
		c = next();
		if (c == aCh) {
			backup();
			break;
		}
		i++;
	}
	return i;
}
/**
 * Skip up to, but not including, the next substring = aString.
 */
public int skipUpToSubString(String aString) {
	// Counts characters skipped; when aString is not found, the position ends at the end.
	int i = 0;
	int len = aString.length();
	while (! atEnd()) {
		if (peek(len).equals(aString)) {
			break;
		}
		next();
		i++;
	}
	return i;
}

/**
 * Skip past the next substring.
 */
public int skipPastSubString(String aString) {
	int i = 0;
	int len = aString.length();
	while (! atEnd()) {
		if (peek(len).equals(aString)) {
			break;
		}
		next();
		i++;
	}
	// When aString is not found, only the skipped count is returned and nothing more is consumed.
	if (atEnd()) {
		return i;
	}
	next(len);
	return i + len;
}
/**
 * Save next chunk until but not including the next character = aCh.
 */
public String upTo(char aChar) {
	StringBuffer aBuffer = new StringBuffer();
	char c;
	while (! atEnd()) {
		c = next();
		if (c == aChar) {
			backup();
			break;
		}
		aBuffer.append(c);
	}
	return aBuffer.toString();
}
/**
 * Save next chunk until but not including the next substring = aString.
 */
public String upToSubString(String aString) {
	int len = aString.length();
	StringBuffer aBuffer = new StringBuffer();
	while (! atEnd()) {
		if (peek(len).equals(aString)) {
			break;
		}
		aBuffer.append(next());
	}
	return aBuffer.toString();
}
/**
 * Save next chunk until the end.
 */
public String upToEnd() {
	StringBuffer aBuffer = new StringBuffer();
	while (! atEnd()) {
		aBuffer.append(next());
	}
	return aBuffer.toString();
}
public String nextLine() {
	// Stops at either \n or \r, so "\r\n" leaves an empty line to be read next.
	String aString = gatherUntil("\n\r");
	// At the end of the string this skip does nothing.
	skip();		// throw away the \n or \r
	return aString;
}
/**
 * Answer true if the supplied character is a white
 * space character.
 */
private boolean isSpace(char c) {
	return Character.isWhitespace(c);
}
}
