/*
 * Adds nothing to InternalRepositoryException beyond a constructor that takes only a message.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;

public class TransactionNestingException extends InternalRepositoryException {

	private static final long serialVersionUID = 1L;

	public TransactionNestingException(String message) {
		super(message);
	}

	
}
