/*
 * Reads SQL statements one at a time from a text file that is opened when the object is built.
 * Callers call next repeatedly and then close.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SQLStatementFileReader implements IDbUtilStrings {

	private BufferedReader fFileBuffer;

	public SQLStatementFileReader(String aFile) throws IOException {
		super();
		initialize(aFile);
	}

	/**
	 * Reads the next statement, joining its lines and skipping blank lines and
	 * lines starting with '-'. A trailing ';' ends the statement and is dropped.
	 */
	public String next() throws IOException {
		String next = fileBuffer().readLine();
		StringBuffer b = new StringBuffer();
		boolean first = true;
		while ( next != null ) {
			String trimmed = next.trim();
			// Lines whose first non-blank character is '-', such as "-- note", are skipped
			// entirely.
			if (trimmed.length() != 0 && trimmed.charAt(0) != '-') {
				if (! first) {
					b.append(" "); //$NON-NLS-1$
				}
				// A ';' ends a statement only at the end of a trimmed line, so "a; b" on one line
				// stays inside a single statement.
				if (trimmed.charAt(trimmed.length()-1) == ';' ) {
					b.append(trimmed.substring(0, trimmed.length()-1));
					return b.toString();
				}
				b.append(trimmed);
				first = false;
			}
			next = fileBuffer().readLine();
		}
		// At end of file this returns whatever was gathered, which is an empty string once no
		// statements remain.
		return b.toString();	
	}

	public void initialize(String aFile) throws IOException {
		fileBuffer((new BufferedReader(new FileReader(aFile))));
	}

	public BufferedReader fileBuffer() {
		return fFileBuffer;
	}

	public void fileBuffer(BufferedReader b) {
		fFileBuffer = b;
	}
	
	public void close() throws IOException {
		fileBuffer().close();
	}
}
