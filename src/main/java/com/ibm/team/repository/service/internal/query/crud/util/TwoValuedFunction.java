/*
 * Callback that computes an object from two object arguments.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface TwoValuedFunction {
public Object value(Object obj, Object obj2);
}
