package com.ibm.team.repository.service.internal.query.crud.util;

public interface IntFunction {
	
	/**
	 * value - evaluates a function that returns a value from another value.
	 * 
	 */
	int value(int value);
}
