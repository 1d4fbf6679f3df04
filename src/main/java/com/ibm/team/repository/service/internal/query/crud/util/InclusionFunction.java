/*
 * One-argument predicate; HashedNamedCollection.reject keeps the elements for which it returns
 * false.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface InclusionFunction {
	
	boolean value(Object anObject);
}
