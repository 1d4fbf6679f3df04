/*
 * Hashes any object with its own hashCode, so a null argument throws NullPointerException.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class GenericHashFunction implements HashFunction {
public int hashValue(Object anObject) {
	return anObject.hashCode();
}
}
