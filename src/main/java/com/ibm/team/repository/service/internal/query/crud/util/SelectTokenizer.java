/*
 * Splits a select query string into its keyword, an optional distinct, the comma-separated
 * select-list entries and the word that follows them, reading everything through one shared
 * VapStringReader. Each public method continues from wherever the previous call left the reader,
 * so isSelect, isDistinct, tokenize and selectClauseSize each consume input and need a fresh
 * tokenizer. For example, select distinct a.b, c from T tokenizes to select, distinct, a.b, c,
 * from.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.List;

public class SelectTokenizer {
	public static final String SELECT = "select";
	public static final String DISTINCT = "distinct";
	public static final String INTO = "into";

	public static final char OPEN_PAREN = '(';
	public static final char CLOSE_PAREN = ')';

	public static final char COMMA = ',';
	public static final char SPACE = ' ';
	public static final String DELIMITERS = "" + COMMA + SPACE + ".(";
	public static final char QUOTE = '"';

	public static final String PAREN_SPACE = "( ";
	private VapStringReader fReader;

	public SelectTokenizer(String aQuery) {
		reader(new VapStringReader(aQuery));
	}

	public int selectClauseSize(String aQuery) {
		String token = readSelect();
		if (token == null)
			return -1;

		return selectClauseElements().size();
	}

	public VapStringReader reader() {
		return fReader;
	}

	public void reader(VapStringReader aReader) {
		fReader = aReader;
	}

	/**
	 * Returns null rather than a list when the text does not begin with select; the last entry is
	 * always the four characters read by readIntoOrFrom.
	 */
	public ListWrapper tokenize() {
		ListWrapper aList = new ListWrapper();
		String aPiece = readSelect();
		if (aPiece == null)
			return null;
		aList.add(aPiece);
		aList.addIfNotNull(readDistinct());
		aList.addAll(selectClauseElements());
		aList.add(readIntoOrFrom());
		return aList;
	}

	public boolean isSelect() {
		if (readSelect() == null)
			return false;
		return true;
	}

	public boolean isDistinct() {
		String aPiece = readSelect();
		if (aPiece == null) {
			return false;
		}
		if (readDistinct() == null) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSelectInto() {
		// Compares the final token of tokenize, the four characters after the select list, with
		// into, ignoring case.
		String aToken = (String) tokenize().last();
		return (aToken.equalsIgnoreCase("into"));
	}

	public String readSelect() {
		// Leading open parentheses and spaces are skipped so a query wrapped as ( select ... ) is
		// still recognised; the keyword match ignores case.
		reader().skipChar(PAREN_SPACE);

		String token = reader().next(SELECT.length());
		if (token.equalsIgnoreCase(SelectTokenizer.SELECT)) {
			return token;
		} else {
			return null;
		}
	}

	public String readDistinct() {
		reader().skipSpaces();

		// Peeks rather than reads so that, when the word is not distinct, it stays in the reader
		// as the first select-list entry.
		String token = reader().peek(DISTINCT.length());
		if (token.equalsIgnoreCase(DISTINCT)) {
			reader().next(DISTINCT.length());
			return token;
		} else {
			return null;
		}
	}

	public String readIntoOrFrom() {
		reader().skipSpaces();

		return reader().next(4);
	}

	public List selectClauseElements() {
		// tokens separated by commas.
		List aList = new ArrayList();
		while (!reader().atEnd()) {
			reader().skipSpaces();
			aList.add(nextSelectClauseElement());
			reader().skipSpaces();
			if (reader().peek() != COMMA) {
				return aList;
			} else {
				reader().next();
			}
		}
		return aList;
	}

	public String nextSelectClauseElement() {
		StringBuffer aBuffer = new StringBuffer();
		while (true) {
			nextDottedNameChunkOn(aBuffer);
			char ch = reader().peek();
			// Only a comma or space ends an entry; a dot or other delimiter is appended and the
			// next name chunk gathered, so a.b stays one entry.
			if (ch == COMMA || ch == SPACE)
				return aBuffer.toString();
			aBuffer.append(reader().next());
		}
	}

	public void nextDottedNameChunkOn(StringBuffer aBuffer) {
		if (reader().peek() == QUOTE)
			aBuffer.append(reader().nextDoubleQuotedChunk());
		else {
			aBuffer.append(reader().gatherUntil(DELIMITERS));
			if (reader().peek() == OPEN_PAREN) {
				aBuffer.append(reader().nextBalancedChunkFrom(OPEN_PAREN,
						CLOSE_PAREN));
			}
		}
	}
}
