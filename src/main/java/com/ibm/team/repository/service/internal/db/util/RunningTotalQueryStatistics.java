/*
 * Writes a collector's accumulated per-statement statistics as tab-separated sections. Read
 * queries come first, then write statements split into inserts, updates and deletes, then other
 * statements. Each section is a header row taken from a column-name constant, followed by one row
 * per data point built by that point's addDataTo. Write statements are classified by their first
 * word. Any write that is neither INSERT nor UPDATE lands in the deletes group.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RunningTotalQueryStatistics implements IQueryStatisticsConstants, IQueryStatistics {
	
	private QueryRunningTotalStatisticsCollector fCollector;
	
	public RunningTotalQueryStatistics(QueryRunningTotalStatisticsCollector aCollector) {
		collector(aCollector);
	}
	
	public QueryRunningTotalStatisticsCollector collector() {
		return fCollector;
	}
	
	public void collector(QueryRunningTotalStatisticsCollector aCollector) {
		fCollector = aCollector;
	}
	
	
	public void printSummaryTSV(PrintStream out) {
		List inserts = new ArrayList();
		List updates = new ArrayList();
		List deletes = new ArrayList();
		// Classification looks only at the leading word, upper-cased, so "  insert into ..."
		// counts as an insert.
		Iterator it = collector().writeQueryData().values().iterator();
		while (it.hasNext()) {
			QueryDataPoint each = (QueryDataPoint) it.next();
			String stmt = each.sql();
			if (isInsert(stmt)) {
				inserts.add(each);
			}
			else {
				if (isUpdate(stmt)) {
					updates.add(each);
				}
				else {
					deletes.add(each);
				}
			}

		}
		out.println();
		printQueryTSVRecords(out, collector().readQueryData().values());
		printWriteTSVRecords(out, inserts);
		out.println();
		printWriteTSVRecords(out, updates);
		out.println();
		printWriteTSVRecords(out, deletes);
		out.println();
		printOtherTSVRecords(out, collector().otherQueryData().values());
	}
	
	private void printQueryTSVRecords(PrintStream out, Collection data) {
		List columns = new ArrayList();
		columns.addAll(Arrays.asList(TSV_READ_QUERYS_COLUMNS));
		printTSVRecord(out, columns);
		printTSVRecords(out, data, columns);
	}	
	
	private void printWriteTSVRecords(PrintStream out, Collection data) {
		out.println();
		List columns = new ArrayList();
		columns.addAll(Arrays.asList(TSV_WRITE_QUERYS_COLUMNS));
		printTSVRecord(out, columns);
		printTSVRecords(out, data, columns);
	}	
	
	private void printOtherTSVRecords(PrintStream out, Collection data) {
		out.println();
		List columns = new ArrayList();
		columns.addAll(Arrays.asList(TSV_OTHER_QUERYS_COLUMNS ));
		printTSVRecord(out, columns);
		printTSVRecords(out, data, columns);
	}
	private void printTSVRecords(PrintStream out, Collection data, List columns) {
		Iterator it = data.iterator();
		while (it.hasNext() ) {
			QueryDataPoint each =(QueryDataPoint) it.next();
			// The same list first holds the header and is then reused for each row. Clearing it
			// first makes each printed row hold only that point's values.
			columns.clear();
			each.addDataTo(columns);
			printTSVRecord(out, columns);
		}
	}	
	
	/**
	 * Puts a tab between values but not before the first, and trims each value. Every element must
	 * be a String or the cast fails.
	 */
	private void printTSVRecord(PrintStream out, List list) {
		boolean first = true;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			if (first) {
				first = false;
			}
			else {
				out.print('\t');
			}
			String s = (String) iter.next();
			out.print(s.trim());
		}
		out.println();
	}
	
	/**
	 * The word is upper-cased so that the INSERT and UPDATE checks ignore case.
	 */
	private String queryOp(String query) {
		VapStringReader r = new VapStringReader(query);
		r.skipSpaces();
		return r.gatherUntil(" ").toUpperCase(); //$NON-NLS-1$ 
	}
	
	private boolean isInsert(String query){
		return queryOp(query).equals("INSERT");
	}

	private boolean isUpdate(String query){
		return queryOp(query).equals("UPDATE");
	}
	
}
