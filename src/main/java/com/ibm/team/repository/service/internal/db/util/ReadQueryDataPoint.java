/*
 * Accumulates running statistics for one read statement: fetch (result-set) time and rows read,
 * each with total, minimum, mean and maximum, plus a combined query time. update is called once
 * per execution and reads number() after super.update(time). The minimum treats number()==1 as the
 * first sample, and the means divide by number(). dataOn and addDataTo emit the same values after
 * the base class's own fields, as comma-separated text and as a list of strings that ends with the
 * SQL.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.util.List;

public class ReadQueryDataPoint extends QueryDataPoint {

	private int fTotalFetchTime = 0;
	private int fMinFetchTime = 0;
	private float fAvgFetchTime = 0;
	private int fMaxFetchTime = 0;

	private int fTotalQueryTime = 0;

	private int fTotalRowsRead = 0;
	private int fMinResultSet = 0;
	private float fAvgResultSet = 0;
	private int fMaxResultSet = 0;
	
	public ReadQueryDataPoint(String sql) {
		super(sql);
	}

	@Override
	public boolean isOther() {
		return false;
	}

	@Override
	public boolean isRead() {
		return true;
	}

	@Override
	public boolean isWrite() {
		return false;
	}

	public int totalFetchTime() {
		return fTotalFetchTime;
	}

	public int minFetchTime() {
		return fMinFetchTime;
	}

	public float avgFetchTime() {
		return fAvgFetchTime;
	}

	public int maxFetchTime() {
		return fMaxFetchTime;
	}

	public int totalQueryTime() {
		return fTotalQueryTime;
	}

	public int totalRowsRead() {
		return fTotalRowsRead;
	}

	public int minResultSet() {
		return fMinResultSet;
	}

	public int maxResultSet() {
		return fMaxResultSet;
	}

	public float avgResultSet() {
		return fAvgResultSet;
	}
	
	/**
	 * Worked example: with fetch times 5 and then 3, and number() at 1 and then 2, the minimum
	 * goes 5 then 3, the mean 5.0 then 4.0, and the maximum stays 5.
	 */
	public void update(int time, int resultSetTime, int resultSetSize) {
		super.update(time);
		
		fTotalFetchTime += resultSetTime;
		// The minimum takes the first value, then the smaller of it and each later value.
		fMinFetchTime = number() == 1 ? resultSetTime : Math.min(fMinFetchTime, resultSetTime);
		fAvgFetchTime = (float) fTotalFetchTime / number();
		// The maximum starts from 0 rather than from the first sample, so it is never below 0.
		fMaxFetchTime = Math.max(fMaxFetchTime, resultSetTime);
		
		fTotalRowsRead += resultSetSize;
		fMinResultSet = number() == 1 ? resultSetSize : Math.min(fMinResultSet, resultSetSize);
		fAvgResultSet = (float) fTotalRowsRead / number();
		fMaxResultSet = Math.max(fMaxResultSet, resultSetSize);
		
		// Each execution adds both its own time and its fetch time; time 10 with fetch 4 adds 14.
		fTotalQueryTime = fTotalQueryTime + time + resultSetTime;
	}

	@Override
	public void dataOn(StringBuffer b) {
		super.dataOn(b);
		// The averages go through FORMAT, while every other value is appended as a plain int.
		b.append(", ").append(totalFetchTime())
		.append(", ").append(minFetchTime())
		.append(", ").append(FORMAT.format(avgFetchTime()))
		.append(", ").append(maxFetchTime())
		.append(", ").append(totalQueryTime()) 
		.append(", ").append(totalRowsRead())
		.append(", ").append(minResultSet())
		.append(", ").append(FORMAT.format(avgResultSet()))
		.append(", ").append(maxResultSet()) 
		; 
	}

	@Override
	public void addDataTo(List aList) {
		// The order of these entries must match the read-query header that
		// RunningTotalQueryStatistics prints above each row.
		super.primAddDataTo(aList);
		aList.add(new Integer(totalFetchTime()).toString()); 
		aList.add(new Integer(minFetchTime()).toString()); 
		aList.add(FORMAT.format(new Float(avgFetchTime()))); 
		aList.add(new Integer(maxFetchTime()).toString()); 
		aList.add(new Integer(totalQueryTime()).toString()); 
		aList.add(new Integer(totalRowsRead()).toString()); 
		aList.add(new Integer(minResultSet()).toString()); 
		aList.add(FORMAT.format(new Float(avgResultSet()))); 
		aList.add(new Integer(maxResultSet()).toString()); 
		aList.add(sql());
	}
}
