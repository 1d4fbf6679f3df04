/*
 * Declares a modeled database column with its SQL type text, JDBC type code, nullability and
 * owning table.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IColumn;

public interface Column extends DbElement, IColumn {

	String getDbType();

	void setDbType(String value);

	Table getTable();

	void setTable(Table value);

	int getJdbcType();

	void setJdbcType(int value);

	boolean isNullable();

	void setNullable(boolean value);

}
