/*
 * Records timing samples per query as four-int arrays, in a map keyed by the query text, with one
 * DataSet per query created on first use. Each collect overload starts from a point of -1s and
 * fills only the slots it knows: slot 0 is the time, slot 1 the rows affected, and slots 2 and 3
 * the result-set time and size. updateDataFor later fills slots 2 and 3 of the newest point in
 * place, so a collect for the same query must come first. toStatistics wraps this collector in a
 * QueryStatistics.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryTimeSeriesStatisticsCollector implements IQueryStatisticsCollector {

	static final String MISSING_POINT_MSG = Messages.getServerString("QueryTimeSeriesStatisticsCollector.MissingDataPoint"); //$NON-NLS-1$
	static final String NO_DATA_MSG = Messages.getServerString("QueryTimeSeriesStatisticsCollector.NoDataPoints"); //$NON-NLS-1$
	
	private Map fQueryData = new HashMap();
	
	public Map queryData() {
		return fQueryData;
	}
	
	public DataSet getDataFor (final String query) {
		DataSet data = (DataSet) queryData().get(query);
		if (data == null) {
			data = new DataSet(query, getMetadata());
			queryData().put(query, data) ;
		}
		return data;
	}
	
	public List getMetadata() {
		return QueryStatistics.COL_NAMES_LIST;
	}
	
	/**
	 * Throws RuntimeException if the query has no data set or its set is empty. It returns the
	 * stored array itself, so writes to it change the recorded point.
	 */
	public int[] getLastDataPointFor (final String query) {
		DataSet data = (DataSet) queryData().get(query); 
		if (data == null) {
			throw new RuntimeException(MISSING_POINT_MSG);
		}
		if (data.isEmpty()) {
			throw new RuntimeException(NO_DATA_MSG);
		}
		return (int[])data.last();
	}
	
	private int[] emptyDataPoint() {
		// A -1 marks a slot that the collect overload did not supply.
		int[] anArray = {-1, -1, -1, -1};
		return anArray;
	}
	
	public void collect(String query, int time) {
		int[] anArray = emptyDataPoint();
		anArray[0] = time;
		getDataFor(query).add(anArray);
	}

	public void collect(String query, int time, int rowsAffected) {
		int[] anArray = emptyDataPoint();
		anArray[0] = time;
		anArray[1] = rowsAffected;
		getDataFor(query).add(anArray);
	}

	public void collect(String query, int time, int resultSetTime, int resultSetSize) {
		int[] anArray = emptyDataPoint();
		anArray[0] = time;
		anArray[2] = resultSetTime;
		anArray[3] = resultSetSize;
		getDataFor(query).add(anArray);
	}
	
	public void updateDataFor(String query, int resultSetTime, int resultSetSize) {
		int[] anArray = getLastDataPointFor(query);
		anArray[2] = resultSetTime;
		anArray[3] = resultSetSize;
	}
	
	public IQueryStatistics toStatistics() {
		return new QueryStatistics(this);
	}
}
