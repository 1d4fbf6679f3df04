/*
 * Column headings, statement keywords and placeholder labels for query-statistics reports, built
 * on IDbUtilStrings so those strings are in scope as well. Several headings arrays share one
 * layout: a count, then total, min, avg and max for each measured value, with the SQL text last in
 * the TSV variants. The strings are printed exactly as written, so editing one changes the report
 * headings.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface IQueryStatisticsConstants extends IDbUtilStrings 
{
	static final String QUERY_TIME_COL = "query time";
	
	static final String ROWS_AFFECTED_COL = "rowsAffected";
		
	static final String RESULT_SET_TIME_COL = "result set time";
	
	static final String RESULT_SET_SIZE_COL = "result set size";
	
	/**
	 * Prints at most two fraction digits and drops trailing zeros: 3.14159 becomes 3.14 and 2.0
	 * becomes 2.
	 */
	static final DecimalFormat FORMAT = new DecimalFormat("#.##");		

	static final String  [] COL_NAMES = new String[] {
	QUERY_TIME_COL,
	ROWS_AFFECTED_COL,
	RESULT_SET_TIME_COL,
	RESULT_SET_SIZE_COL
	};


	/**
	 * A read-only list of the four COL_NAMES in array order; add, remove and set throw
	 * UnsupportedOperationException.
	 */
	static final List COL_NAMES_LIST = Collections.unmodifiableList(Arrays.asList(COL_NAMES));
	
	static final String INSERT = "INSERT";
	static final String DELETE = "DELETE";
	/**
	 * SELECT and WITH repeat the values inherited from IDbUtilStrings and hide those fields
	 * without changing their values.
	 */
	static final String SELECT = "SELECT";
	static final String UPDATE = "UPDATE";
	
	static final String WITH = "WITH";
	static final String [] TOTAL_COLUMNS = { "total crud",
		"total reads",
		"total rows read",
		"max result set",
		"max result set time",
		"total write queires",
		"max write query time",
		"total rows affected",
		"total deletes",
		"max delete time",
		"total rows deleted",
		"total updates",
		"max update time",
		"total rows updated",
		"total inserts",
		"max insert time",
		"rows inserted",
		"max query time"
	};

	static final String [] WRITE_SUMMARY_COLUMNS = { "number of stmts",
	   "max stmt time",
	   "min stmt time",
	   "avg stmt time",	   
	   "total stmt time",
	   "max rows affected",
	   "min rows affected",
	   "avg rows affected"
	};

	static final String [] READ_SUMMARY_COLUMNS = { "number of queries",
		"max query time",
		"min query time",
		"avg query time",
		"max result set time",
		"min result set time",
		"avg result set time",
		"total rows read",
		"max result set size",
		"min result set size",
		"avg result set size"
	};


	/**
	 * Execute time and fetch time are reported separately, and total query time follows them.
	 */
	static final String [] TSV_READ_QUERYS_COLUMNS = { "number of queries",
		"total execute time",
		"min execute time",
		"avg execute time",
		"max execute time",
		"total fetch time",
		"min fetch time",
		"avg fetch time",
		"max fetch time",
		"total query time",
		"total rows read",
		"min result set size",
		"avg result set size",
		"max result set size",		
		"SQL"
	};

	static final String [] TSV_WRITE_QUERYS_COLUMNS = { "number of stmts",
			"total stmt time",
			"min stmt time",
			"avg stmt time",
			"max stmt time",
			"total rows affected",
			"min rows affected",
			"avg rows affected",
			"max rows affected",
			"SQL"
	};

	static final String [] TSV_OTHER_QUERYS_COLUMNS = { "number of stmts",
			"total stmt time",
			"min stmt time",
			"avg stmt time",
			"max stmt time",
			"SQL"
	};

	/**
	 * Six headings whose order matches the six NO_ placeholder labels below, one label per
	 * heading.
	 */
	static final String [] OTHER_TOTAL_COLUMNS = { "----> max time query ",
		"----> max result set time query",
		"----> max result set size query",
		"----> max update query",
		"----> max delete query",
		"----> max insert query"};
	static final String PLUS = "+";

	static final String QUERY_DATA_TOTALS = "Query Data Totals";

	static final String QUERY_DATA_SUMMARY = "Query Summary Data";

	static final String DATA_FOR_QUERY = "data for query => ";
	
	static final String RAW_QUERY_DATA = "Raw Query Data";
	
	/**
	 * A char, unlike the String TAB in IDbUtilStrings, which this field hides, so an unqualified
	 * TAB in code using this interface is the char.
	 */
	public static final char TAB = '\t';

	public static final String NO_MAX_QUERY = "<no max query>";
	
	public static final String NO_MAX_RESULT_SET_TIME = "<no max result set time query>";
	
	public static final String NO_RESULT_SET_SIZE = "<no result set size query>";
	
	public static final String NO_UPDATE = "<no update query>";
	
	public static final String NO_DELETE = "<no delete query>";
	
	public static final String NO_INSERT = "<no insert query>";

	/**
	 * Matches the first five entries of TSV_READ_QUERYS_COLUMNS.
	 */
	public static final String [] DATA_POINT_FIELDS = {
		"number of queries",
		"total execute time",
		"min execute time",
		"avg execute time",
		"max execute time" };

	/**
	 * Matches TSV_WRITE_QUERYS_COLUMNS without its final SQL column.
	 */
	public static final String [] WRITE_DATA_POINT_FIELDS = { "number of stmts",
		"total stmt time",
		"min stmt time",
		"avg stmt time",
		"max stmt time",
		"total rows affected",
		"min rows affected",
		"avg rows affected",
		"max rows affected"
	};


}
