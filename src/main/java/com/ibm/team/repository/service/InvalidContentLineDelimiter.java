/*
 * Checked exception type for a rejected line delimiter; each constructor passes its arguments
 * straight to the matching TeamRepositoryException constructor.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Indicates that the line delimiter being supplied is not valid.
 */
public class InvalidContentLineDelimiter extends TeamRepositoryException {
	/**
	 * A fixed serial id keeps serialized instances compatible while it is unchanged.
	 */
	private static final long	serialVersionUID	= 4151346144832560341L;

	public InvalidContentLineDelimiter(String message) {
		super(message);
	}

	public InvalidContentLineDelimiter(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * origin is an extra object handed to the superclass along with the message.
	 */
	public InvalidContentLineDelimiter(Object origin, String message) {
		super(origin, message);
	}

	public InvalidContentLineDelimiter(Throwable cause) {
		super(cause);
	}

	public InvalidContentLineDelimiter(Object origin, String message, Throwable cause) {
		super(origin, message, cause);
	}
}
