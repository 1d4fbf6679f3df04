/*
 * Holds statistics for one named counter facet: a long count, double min, max, standard deviation,
 * total and average, and a CounterType that is RANGE or SCALAR.
 */
package com.ibm.team.repository.service.internal.dto;

public interface CounterFacetDTO {
	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();
	long getCount();
	void setCount(long count);
	void unsetCount();
	boolean isSetCount();
    double getMin();
    void setMin(double min);
    void unsetMin();
    boolean isSetMin();
    double getMax();
    void setMax(double max);
    void unsetMax();
    boolean isSetMax();
    double getStdv();
    void setStdv(double stdv);
    void unsetStdv();
    boolean isSetStdv();
    double getTotal();
    void setTotal(double total);
    void unsetTotal();
    boolean isSetTotal();
    CounterType getCounterType();
	void setCounterType(CounterType counterType);
	void unsetCounterType();
	boolean isSetCounterType();
	/**
	 * Average is its own field beside count and total. Nothing in this interface ties it to total
	 * divided by count.
	 */
	double getAverage();
	void setAverage(double average);
	void unsetAverage();
    boolean isSetAverage();
}
