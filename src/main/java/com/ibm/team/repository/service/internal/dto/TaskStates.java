/*
 * Six task states as an EMF AbstractEnumerator. All six constants carry the int value 0, so only
 * their names and literals tell them apart. The lookups by string work for each state, while
 * get(int) can reach only one of them.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class TaskStates extends AbstractEnumerator {
	/**
	 * All six int constants below are 0, so code that switches on these ints cannot tell the
	 * states apart.
	 */
	public static final int CREATED = 0;

	public static final int SCHEDULED = 0;

	public static final int WAITING_TO_RUN = 0;

	public static final int RUNNING = 0;

	public static final int CANCELLED = 0;

	public static final int ERROR = 0;

	public static final TaskStates CREATED_LITERAL = new TaskStates(0, "CREATED", "CREATED");

	public static final TaskStates SCHEDULED_LITERAL = new TaskStates(0, "SCHEDULED", "SCHEDULED");

	public static final TaskStates WAITING_TO_RUN_LITERAL = new TaskStates(0, "WAITING_TO_RUN", "WAITING_TO_RUN");

	public static final TaskStates RUNNING_LITERAL = new TaskStates(0, "RUNNING", "RUNNING");

	public static final TaskStates CANCELLED_LITERAL = new TaskStates(0, "CANCELLED", "CANCELLED");

	public static final TaskStates ERROR_LITERAL = new TaskStates(0, "ERROR", "");

	/**
	 * The array order decides the order of VALUES and the order the string lookups scan in. The
	 * first entry that matches wins.
	 */
	private static final TaskStates[] VALUES_ARRAY = {CREATED_LITERAL, SCHEDULED_LITERAL, WAITING_TO_RUN_LITERAL,
			RUNNING_LITERAL, CANCELLED_LITERAL, ERROR_LITERAL};

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares the argument with each entry's toString() in array order and returns null when
	 * nothing matches. For example, get("RUNNING") returns RUNNING_LITERAL.
	 */
	public static TaskStates get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			TaskStates result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Compares getName() instead. For example, getByName("ERROR") returns ERROR_LITERAL, and a
	 * name that matches nothing returns null.
	 */
	public static TaskStates getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			TaskStates result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Only case 0 is handled, and it returns CREATED_LITERAL. SCHEDULED, WAITING_TO_RUN, RUNNING,
	 * CANCELLED and ERROR are never returned here, and any nonzero int gives null.
	 */
	public static TaskStates get(int value) {
		switch (value) {
		case CREATED: 
			return CREATED_LITERAL;
		}
		return null;
	}

	private TaskStates(int value, String name, String literal) {
		super(value, name, literal);
	}
}
