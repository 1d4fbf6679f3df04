/*
 * Unchecked exception for a disallowed operation, with an optional detail message.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class IllegalOperation extends RuntimeException {
	
	public IllegalOperation() {
		super();
	}
	
	public IllegalOperation(String detail) {
		super(detail);
	}
}
