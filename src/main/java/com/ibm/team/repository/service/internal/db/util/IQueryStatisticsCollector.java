/*
 * Accumulates per-statement timings and row counts, keyed by SQL text or operation name, then
 * turns the gathered data into an IQueryStatistics through toStatistics.
 */
package com.ibm.team.repository.service.internal.db.util;

public interface IQueryStatisticsCollector 
{
   public void collect(String aQueryString, int addRowsCount);
	
   public void collect(String aQueryString, int executeTime, int rowsAffected);
	
   public void collect(String aQueryString, int executeTime, int fetchTime, int resultCount);
   
   public void updateDataFor(String anOperationName, int executeTime, int rowsAffected);
	
   public IQueryStatistics toStatistics();
	
}
