package com.ibm.team.repository.service.internal.util;

public enum LargeTimeUnit {
	
	/**
	 * Each constant is built from the one before it, so the declaration order must stay as it is.
	 */
	seconds(1000),
	minutes(60 * seconds.millis()),
	hours(60 * minutes.millis()),
	days(24 * hours.millis()),
	weeks(7 * days.millis()),
	/**
	 * A month is fixed at 30 days, or 2,592,000,000 ms.
	 */
	months(30 * days.millis());
	
	private long milliseconds;

	LargeTimeUnit(long milliseconds) {
		this.milliseconds = milliseconds;
	}
	
	/**
	 * @return The number of milliseconds for this unit
	 */
	public long millis() {
		return milliseconds;
	}
	
	/**
	 * @param num number of unit to return in millis
	 * @return millis value of a number of units
	 */
	public long millis(long num) {
		// No overflow check is made; very large counts wrap around silently.
		return num * millis();
	}
	
	/**
	 * @param num number of units, must not be null
	 * @param units string name of units, must not be null
	 * @return millis value of a number of unit
	 * 
	 * @throws IllegalArgumentException if num or units is null, if num is not a number, if units is not recognized
	 */
	public static long millis(String num, String units) {
		if (num == null)
			throw new IllegalArgumentException("num must not be null");
		if (units == null)
			throw new IllegalArgumentException("units must not be null");
		// Unit names are case-sensitive and must match a constant, such as "days". An unknown name
		// throws IllegalArgumentException, and a non-numeric num throws NumberFormatException.
		LargeTimeUnit largeTimeUnits = LargeTimeUnit.valueOf(units);
		long numLong = Long.parseLong(num);
		long result = largeTimeUnits.millis(numLong);
		return result;
	}
}
