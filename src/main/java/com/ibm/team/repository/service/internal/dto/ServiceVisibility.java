/*
 * Fixed set of two visibility constants built on EMF's AbstractEnumerator. They can be looked up
 * by literal, by name or by int value. The private constructor means LOCAL_LITERAL and
 * REMOTE_LITERAL are the only instances, so callers can compare them with ==.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ServiceVisibility extends AbstractEnumerator {
	public static final int LOCAL = 0;

	/**
	 * REMOTE has the same int value, 0, as LOCAL.
	 */
	public static final int REMOTE = 0;

	public static final ServiceVisibility LOCAL_LITERAL = new ServiceVisibility(0, "LOCAL", "LOCAL");

	public static final ServiceVisibility REMOTE_LITERAL = new ServiceVisibility(0, "REMOTE", "REMOTE");

	private static final ServiceVisibility[] VALUES_ARRAY = {LOCAL_LITERAL, REMOTE_LITERAL};

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Scans VALUES_ARRAY in order and compares each entry's toString() with the argument. The
	 * match is case-sensitive, and a string that matches no entry gives null.
	 */
	public static ServiceVisibility get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ServiceVisibility result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Same scan as get(String), but it compares getName(). Here each name equals its literal.
	 */
	public static ServiceVisibility getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ServiceVisibility result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Only case 0 is handled, and it returns LOCAL_LITERAL. Any other int gives null, so no int
	 * value yields REMOTE_LITERAL.
	 */
	public static ServiceVisibility get(int value) {
		switch (value) {
		case LOCAL: 
			return LOCAL_LITERAL;
		}
		return null;
	}

	private ServiceVisibility(int value, String name, String literal) {
		super(value, name, literal);
	}
}
