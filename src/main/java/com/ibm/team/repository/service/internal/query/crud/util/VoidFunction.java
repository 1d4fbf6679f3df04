/*
 * Callback applied to one object for its effect, returning nothing.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface VoidFunction {
	public void value(Object anObject);
}
