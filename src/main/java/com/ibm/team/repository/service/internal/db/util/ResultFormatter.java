/*
 * Renders a JDBC ResultSet as text. By default it is a boxed table with a row-number column and
 * '=' rules; after setForInserts it is plain comma-separated rows. Every printing path calls
 * next() until the result set is exhausted, so one formatter can render its rows only once.
 * toDataString's table path first copies everything into a list through toList and dataOn. That
 * list holds the widths, then the names, then one String[] per row, and column widths come from
 * the actual values rather than from metadata display sizes.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.IntArray;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultFormatter implements IDbUtilStrings {

	private ResultSet fResultSet;
	private boolean fInsertFlag = false;

	public ResultFormatter(ResultSet rs) {
		super();
		resultSet(rs);
	}

	/**
	 * Each width is the larger of the column's metadata display size and its name length. The rule
	 * has 3 per column + 1 plus the widths: two columns of widths 5 and 8 give 20 '=' characters.
	 */
	public void printColumnsOn (final StringBuffer b) throws SQLException {
		ResultSetMetaData rsmd = resultSet().getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		int w = 3 * numberOfColumns + 1;
		int[] fieldSize = new int[numberOfColumns];
		appendWithPadOnLeft(b, "", 8); //$NON-NLS-1$
		for (int i = 1; i <= numberOfColumns; i++) { 
			String aName = rsmd.getColumnName(i);
			fieldSize[i-1] = Math.max(rsmd.getColumnDisplaySize(i), aName.length()); 
			appendWithPadOnRight(b, aName, fieldSize[i-1]); 
			w += fieldSize[i-1];
		}
		b.append(" |").append("\n").append(" "); //$NON-NLS-1$ //$NON-NLS-2$

		for (int i = 0; i < w; i++) {
			b.append("="); //$NON-NLS-1$ 
		}
		b.append("\n"); //$NON-NLS-1$
		int n = 1;
		while (resultSet().next() ) {
			appendWithPadOnLeft(b, new Integer(n++).toString(), 8);
			for (int i = 1; i <= numberOfColumns; i++) { 
				String aValue = resultSet().getString(i);
				appendWithPadOnRight(b, aValue, fieldSize[i-1]); 
			}
			b.append(" |").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}


	/**
	 * Each row becomes one line with its values joined by ", ". A null value is written as "null"
	 * by StringBuffer.append.
	 */
	public void printColumnsForInsertOn(StringBuffer b) throws SQLException {
		ResultSetMetaData rsmd = resultSet().getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		b.append("\n"); //$NON-NLS-1$
		while (resultSet().next() ) {
			for (int i = 1; i <= numberOfColumns; i++) { 
				b.append(resultSet().getString(i)) ;
				if (i < numberOfColumns) {
					b.append(", "); //$NON-NLS-1$
				}
			}
			b.append("\n"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Precondition: aList.get(0) is an int[] with at least one slot per column. The widths grow in
	 * place. A null counts as 4 characters, the length of the "null" that StringBuffer prints for
	 * it.
	 */
	public void dataOn(List aList) throws SQLException {
		ResultSetMetaData rsmd = resultSet().getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		int[] maxWidth = (int[]) aList.get(0); 
		while (resultSet().next() ) {
			String[] anArray = new String[numberOfColumns];
			for (int i = 0; i < numberOfColumns; i++) { 
				anArray[i] = resultSet().getString(i+1);
				maxWidth[i] = Math.max(anArray[i]==null?4:anArray[i].length(), maxWidth[i]);
			}
			aList.add(anArray);
		}
	}

	/**
	 * Layout: index 0 holds the int[] widths, seeded with the header name lengths; index 1 holds
	 * the names; every later element is one row's String[].
	 */
	public List toList() throws SQLException {
		List aList = new ArrayList();
		ResultSetMetaData rsmd = resultSet().getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		int[] fieldSize = new int[numberOfColumns];
		String[] names = new String[numberOfColumns];

		for (int i = 0; i < numberOfColumns; i++) { 
			names[i] = rsmd.getColumnName(i+1);
			fieldSize[i] = names[i].length(); 
		}
		
		aList.add(fieldSize);
		aList.add(names);
		
		dataOn(aList);
		return aList;
	}
	
	public String toDataString() throws SQLException {
		StringBuffer aBuffer = new StringBuffer();
		if (isForInserts()) {
			printColumnsForInsertOn(aBuffer);
		}
		else {
			aBuffer.append("\n"); 
			// toList must read every row before printing, because the column widths depend on all
			// values.
			printColumnsOn(aBuffer, toList()); 
		}
		return aBuffer.toString();
		
	}

	/**
	 * Writes " | ", then the value, then spaces up to aSize; longer values are not cut. Example:
	 * aSize 6 and "abc" give " | abc   ".
	 */
	public void appendWithPadOnRight(StringBuffer aBuffer, String aString, int aSize) {
		aBuffer.append(" |").append(" ").append(aString); //$NON-NLS-1$ //$NON-NLS-2$
		int j = aSize - (aString==null? 4 : aString.length());
		if (j > 0) {
			for (int i = 0; i < j; i++) { aBuffer.append(" "); } //$NON-NLS-1$
		}
	}

	/**
	 * Right-aligns the value after " | ". It is used for the 8-wide row-number column.
	 */
	public void appendWithPadOnLeft(StringBuffer aBuffer, String aString, int aSize) {
		aBuffer.append(" |").append(" "); //$NON-NLS-1$ //$NON-NLS-2$
		int j = aSize - (aString==null? 4 : aString.length());
		if (j > 0) {
			for (int i = 0; i < j; i++) { aBuffer.append(" "); } //$NON-NLS-1$
		}
		aBuffer.append(aString);
	}

	public void resultSet(ResultSet rs) { 
		fResultSet = rs; 
	}
	public ResultSet resultSet() { 
		return fResultSet; 
	}
	public boolean isForInserts() {
		return fInsertFlag;
	}


	public void setForInserts() {
		fInsertFlag = true;
	}



	/**
	 * Expects data in toList's layout: the widths first, the names second, then the rows.
	 */
	public void printColumnsOn (final StringBuffer b, final List data) {
		Iterator it = data.iterator();
		int[] fieldSizes = (int[]) it.next();
		String[] names = (String []) it.next();
		int numberOfColumns = fieldSizes.length;
		// Example: widths 4 and 6 give w = 7 + 10 = 17, so the rule drawn is 28 characters long.
		int w = 3 * numberOfColumns + 1;
		w += new IntArray(fieldSizes).sum();
		lineOn(b, w+11); // * string length 8 + 3;

		appendWithPadOnLeft(b, "", 8); //$NON-NLS-1$
		for (int i = 0; i < numberOfColumns; i++) { 
			appendWithPadOnRight(b, names[i], fieldSizes[i]); 
		}
		b.append(" |"); //$NON-NLS-1$
		lineOn(b, w+11);
		int n = 1;
		while (it.hasNext()) {
			appendWithPadOnLeft(b, new Integer(n++).toString(), 8);
			String[] columns = (String[]) it.next();
			for (int i = 0; i < numberOfColumns; i++) { 
				appendWithPadOnRight(b, columns[i], fieldSizes[i]); 
			}
			b.append(" |").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Starts a new line, indents it one space, draws the rule and ends the line, so the next
	 * output begins on a fresh line.
	 */
	public void lineOn (StringBuffer b, int width) {
		b.append("\n").append(" "); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < width; i++) {
			b.append("="); //$NON-NLS-1$ 
		}
		b.append("\n"); //$NON-NLS-1$
	}
	
}
