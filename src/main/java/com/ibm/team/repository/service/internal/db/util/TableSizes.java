/*
 * Holds a snapshot of row counts per table as a DataSet of (table name, Integer count) rows,
 * titled with the creation time, and compares two snapshots. compareWith indexes the other
 * snapshot by table name and walks this one. It reports tables whose counts differ or that appear
 * on only one side. The printing helpers sort by name or by size; the tab-delimited forms drop
 * tables that have zero rows.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableSizes implements IDbUtilStrings {
	private static final String TABLE = "table";
	private static final String BEFORE = "before";
	private static final String AFTER = "after";
	private static final String TABLE_NAME = "table_name";
	private static final String NO_ROWS = "no_of_rows";
	private static final String TABLE_SIZES = "TABLE_SIZES";
	private static final String TABLE_ROW_DIFFS = "table row diffs";

	private Date fCreated;
	
	private DataSet fData;

	public TableSizes() {
		super();
		data(newDataSet());
	}

	/**
	 * Set lazily; the constructor's newDataSet calls this first, which fixes the time shown in the
	 * title.
	 */
	public Date created() {
		if (fCreated == null) {
			fCreated = new Date();
		}
		return fCreated;
	}

	public void data (DataSet aDS) {
		fData = aDS;
	}

	public DataSet data() {
		return fData;
	}

	/**
	 * This snapshot supplies "after" and aTS supplies "before". A count of 10 here and 7 in aTS
	 * gives [T, 10, 7]. A table only here gives [T, 10, null], one only in aTS gives [T, null, 7],
	 * and equal counts are left out.
	 */
	public DataSet compareWith(TableSizes aTS) {
		Map aMap = toHashMap(aTS.data());
		Iterator it = data().dataPoints().iterator();
		String[] cols = {TABLE, AFTER , BEFORE };
		DataSet  aDS = new DataSet(TABLE_ROW_DIFFS, cols);
		while ( it.hasNext() ) {
			Object[] each = (Object[]) it.next();
			Object[] aDiff = diff(each, (Object[]) aMap.get(each[0]));
			if (aDiff != null) {
				aDS.add(aDiff);
			}
			// Removing each matched name leaves in the map only the tables absent from this
			// snapshot, which the second loop then reports.
			aMap.remove(each[0]);
		}
		it = aMap.entrySet().iterator();
		while ( it.hasNext() ) {
			aDS.add( diff(null, (Object[])((Map.Entry) it.next()).getValue()));
		}
		return aDS;
	}

	private Object[] diff(Object[] aNewRow1, Object[] aOldRow2) {
		Object[] diff = new Object[3];
		if (aOldRow2 == null) {
			diff[0] = aNewRow1[0];
			diff[1] = aNewRow1[1];
			return diff;
		}
		if (aNewRow1 == null) {
			diff[0] = aOldRow2[0];
			diff[2] = aOldRow2[1];
			return diff;
		}
		// The counts must be Integer objects, or the casts throw ClassCastException.
		if (((Integer)aNewRow1[1]).intValue() != ((Integer)aOldRow2[1]).intValue()) {
			diff[0] = aNewRow1[0];
			diff[1] = aNewRow1[1];
			diff[2] = aOldRow2[1];
			return diff;
		}
		return null;
	}

	public HashMap toHashMap() {
		return toHashMap(data());
	}

	/**
	 * Keys are the table names. If a name appears twice, the later row replaces the earlier one.
	 */
	private HashMap toHashMap(DataSet aDS) {
		HashMap aMap = new HashMap();
		Iterator it = aDS.dataPoints().iterator();
		while (it.hasNext()) {
			Object[] each = (Object[]) it.next();
			aMap.put(each[0], each);
		}
		return aMap;
	}

	public String toTableStringSortByName(){
		StringBuffer b = new StringBuffer();
		data().toSortedDataSet(0).printDataOn(b);
		return b.toString();
	}

	public String toTableStringSortBySize(){
		StringBuffer b = new StringBuffer();
		data().toSortedDataSet(1, false).printDataOn(b);
		return b.toString();
	}

	public void printTabDelimitedOnSortByName(PrintStream out) {
		supressSize(data().toSortedDataSet(0),0).printTabDelimitedDataOn(out);
	}

	/**
	 * Keeps only the rows whose count is strictly greater than aSize; with 0, empty tables are
	 * dropped.
	 */
	private DataSet supressSize(DataSet in, int aSize) {
		DataSet aDS = in.emptyCopy();
		Iterator it = in.iterator();
		while (it.hasNext()) {
			DataSet.Row each = (DataSet.Row) it.next();
			if (((Integer)each.get(1)).intValue() > aSize ) {
				aDS.add(each.toArray());
			}
		}
		return aDS;
	}

	public void printTabDelimitedOnSortBySize(PrintStream out) {
		supressSize(data().toSortedDataSet(1, false),0).printTabDelimitedDataOn(out);
	}

	private DataSet newDataSet() {
		StringBuffer b = new StringBuffer();
		String[] colNames = {TABLE_NAME, NO_ROWS};
		b.append(TABLE_SIZES).append(" - ").append(created()); //$NON-NLS-1$
		DataSet aDS = new DataSet(b.toString(), Arrays.asList(colNames));
		return aDS;
	}

	/**
	 * The names come from the snapshot sorted by column 0, the table name.
	 */
	public List tableNames() {
		return data().toSortedDataSet(0).columnAt(TABLE_NAME);
	}

}
