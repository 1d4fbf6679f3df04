/*
 * Integer status codes 1 to 6 for database state. Each value is distinct, so a code identifies
 * exactly one state.
 */
package com.ibm.team.repository.service.internal;

public interface IDbStatusIds {
	public static final int OK_CODE = 1;
	public static final int EXCEPTION_CODE = 2;
	public static final int TABLES_DONT_EXIST_CODE = 3;
	public static final int DB_CREATION_IN_PROGRESS = 4;
	public static final int DB_CREATION_NOT_REQUESTED = 5;
	public static final int DB_CREATION_COMPLETED = 6;
}
