/*
 * Declares one method, value(), which takes no arguments and returns nothing.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface NoArgFunction {
	void value();
}
