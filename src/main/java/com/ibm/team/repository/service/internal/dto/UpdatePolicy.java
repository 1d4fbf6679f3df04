/*
 * Three update policies, NO_RESTART, SERVICE_RESTART and FRAMEWORK_RESTART, as an EMF
 * AbstractEnumerator with ints 0, 1 and 2. Lookups go by literal, name or int and return null on
 * no match. The private constructor keeps these the only three instances, so == comparison holds.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class UpdatePolicy extends AbstractEnumerator {
	public static final int NO_RESTART = 0;

	public static final int SERVICE_RESTART = 1;

	public static final int FRAMEWORK_RESTART = 2;

	public static final UpdatePolicy NO_RESTART_LITERAL = new UpdatePolicy(0, "NO_RESTART", "NO_RESTART");

	public static final UpdatePolicy SERVICE_RESTART_LITERAL = new UpdatePolicy(1, "SERVICE_RESTART", "SERVICE_RESTART");

	public static final UpdatePolicy FRAMEWORK_RESTART_LITERAL = new UpdatePolicy(2, "FRAMEWORK_RESTART", "FRAMEWORK_RESTART");

	/**
	 * The array order matches the int values, so the entry at index i of VALUES has value i. For
	 * example, VALUES.get(2) is FRAMEWORK_RESTART_LITERAL.
	 */
	private static final UpdatePolicy[] VALUES_ARRAY = {NO_RESTART_LITERAL, SERVICE_RESTART_LITERAL, FRAMEWORK_RESTART_LITERAL};

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * A linear scan that compares each entry's toString() with the argument, case-sensitive. For
	 * example, get("SERVICE_RESTART") matches on the second entry.
	 */
	public static UpdatePolicy get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			UpdatePolicy result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Compares getName() instead of the literal. Each name here equals its literal, so both
	 * lookups agree.
	 */
	public static UpdatePolicy getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			UpdatePolicy result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps 0, 1 and 2 to their constants. For example, get(1) returns SERVICE_RESTART_LITERAL,
	 * while get(-1) or get(5) return null.
	 */
	public static UpdatePolicy get(int value) {
		switch (value) {
		case NO_RESTART: 
			return NO_RESTART_LITERAL;
		case SERVICE_RESTART: 
			return SERVICE_RESTART_LITERAL;
		case FRAMEWORK_RESTART: 
			return FRAMEWORK_RESTART_LITERAL;
		}
		return null;
	}

	private UpdatePolicy(int value, String name, String literal) {
		super(value, name, literal);
	}
}
