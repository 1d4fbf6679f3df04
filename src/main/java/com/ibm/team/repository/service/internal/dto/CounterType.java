/*
 * Defines two EMF enumerator singletons, RANGE with value 0 and SCALAR with value 1. Lookups by
 * literal, by name or by int return the shared instance or null.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class CounterType extends AbstractEnumerator {
	public static final int RANGE = 0;
	public static final int SCALAR = 1;

	public static final CounterType RANGE_LITERAL = new CounterType(
			RANGE, "RANGE", "RANGE");
	public static final CounterType SCALAR_LITERAL = new CounterType(
			SCALAR, "SCALAR", "SCALAR");

	private static final CounterType[] VALUES_ARRAY = new CounterType[] {
			RANGE_LITERAL, SCALAR_LITERAL };

	public static final List VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares each literal through toString. Because name and literal are the same text here,
	 * this method and getByName give the same answer. A null argument yields null.
	 */
	public static CounterType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CounterType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static CounterType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CounterType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Any int other than 0 or 1 returns null; for example, get(2) returns null.
	 */
	public static CounterType get(int value) {
		switch (value) {
		case RANGE:
			return RANGE_LITERAL;
		case SCALAR:
			return SCALAR_LITERAL;
		}
		return null;
	}
	private CounterType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
