/*
 * Callback that computes an object from an object and an int.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface TwoValuedIntFunction {
public Object value(Object obj, int i);
}
