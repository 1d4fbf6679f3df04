/*
 * Accumulates timing statistics for one SQL string: each update call adds a sample, raises the
 * count and total, and refreshes the minimum, average and maximum. dataOn and toString render the
 * five figures as comma-separated text. addDataTo appends them to a list as strings, followed by
 * the SQL.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.util.List;

public class QueryDataPoint implements IQueryStatisticsConstants {
	

	private int fNumber = 0;

	private int fTotalTime = 0;

	private int fMinTime = 0;

	private float fAvgTime = 0;

	private int fMaxTime = 0;

	private String fSQL;
	
	public QueryDataPoint(String sql) {
		sql(sql);
	}

	public String sql() { 
		return fSQL; 
	}
	public void sql(String sql) { 
		fSQL = sql; 
	}
	
	public boolean isRead() {
		return false;
	}

	public boolean isWrite() {
		return false;
	}

	public boolean isOther() {
		return true;
	}

	public int number() {
		return fNumber;
	}

	public int totalTime() {
		return fTotalTime;
	}

	public int minTime() {
		return fMinTime;
	}

	public int maxTime() {
		return fMaxTime;
	}

	public float avgTime() {
		return fAvgTime;
	}

	public String[] fieldNames() {
		return DATA_POINT_FIELDS;
	}

	/**
	 * Example: update(10) then update(4) gives number 2, total 14, min 4 (10 after the first
	 * call), average 7.0 and max 10.
	 */
	public void update(int time) {
		fNumber++;
		fTotalTime += time;
		// the first sample sets the minimum
		fMinTime = fNumber == 1 ? time : Math.min(fMinTime, time);
		// The float cast keeps the fraction: a total of 14 over 3 samples gives about 4.67 rather
		// than 4.
		fAvgTime = fTotalTime / (float)fNumber;
		fMaxTime = Math.max(fMaxTime, time);
	}
	
	public void dataOn(StringBuffer b) {
		b
		 .append(number())
		 .append(", ")
		 .append(totalTime())
		 .append(", ")
		 .append(minTime())
		 .append(", ")
		 .append(FORMAT.format(avgTime()))
		 .append(", ")
		 .append(maxTime());
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(this.getClass().getSimpleName())
		 .append("(");
		dataOn(b);
		b.append(")");
		return b.toString();
	}
	
	/**
	 * Adds six entries in order: count, total, min, formatted average, max, then the SQL.
	 */
	public void addDataTo(List aList) 	{
		this.primAddDataTo(aList);
		aList.add(sql());
	} 
	
	public void primAddDataTo(List aList) 	{
		aList.add(new Integer(number()).toString());
		aList.add(new Integer(totalTime()).toString());
		aList.add(new Integer(minTime()).toString());
		aList.add(FORMAT.format(new Float(avgTime())));
		aList.add(new Integer(maxTime()).toString());
	} 
		
}
