/*
 * Status codes OK, ERROR and WARNING as an EMF AbstractEnumerator with ints 0, 1 and 2. Lookups go
 * by literal, name or int and return null on no match. The private constructor keeps these three
 * objects the only instances.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class StatusCode extends AbstractEnumerator {
	public static final int ERROR = 1;

	public static final int OK = 0;

	public static final int WARNING = 2;

	public static final StatusCode ERROR_LITERAL = new StatusCode(1, "ERROR", "ERROR");

	public static final StatusCode OK_LITERAL = new StatusCode(0, "OK", "OK");

	public static final StatusCode WARNING_LITERAL = new StatusCode(2, "WARNING", "WARNING");

	/**
	 * The array order is ERROR, OK, WARNING, so VALUES lists the codes in that order and not in
	 * numeric order.
	 */
	private static final StatusCode[] VALUES_ARRAY = {ERROR_LITERAL, OK_LITERAL, WARNING_LITERAL};

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * A linear scan over the three entries, using toString(). For example, get("OK") returns
	 * OK_LITERAL, while get("ok") returns null because the match is case-sensitive.
	 */
	public static StatusCode get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			StatusCode result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Compares getName() instead of the literal. Each name here equals its literal, so both
	 * lookups give the same result.
	 */
	public static StatusCode getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			StatusCode result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps each of 0, 1 and 2 to its constant. For example, get(2) returns WARNING_LITERAL and
	 * get(3) returns null.
	 */
	public static StatusCode get(int value) {
		switch (value) {
		case OK: 
			return OK_LITERAL;
		case ERROR: 
			return ERROR_LITERAL;
		case WARNING: 
			return WARNING_LITERAL;
		}
		return null;
	}

	private StatusCode(int value, String name, String literal) {
		super(value, name, literal);
	}
}
