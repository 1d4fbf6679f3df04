/*
 * Unchecked exception, so throwing methods need not declare it; the message is optional.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class UnsupportedOperation extends RuntimeException {

	public UnsupportedOperation() {
		super();
	}

	public UnsupportedOperation(String detailMessage) {
		super(detailMessage);
	}

}
