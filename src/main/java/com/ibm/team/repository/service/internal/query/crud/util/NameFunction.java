/*
 * Maps an object to the String name that NamedCollection uses as its key.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface NameFunction {
	String nameof(Object anObject);
}
