/*
 * Models a table inside a schema that holds its columns and indices and has a primary key, with
 * lookups from a property name to a column name and by physical column name.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.ITable;

import org.eclipse.emf.common.util.EList;

public interface Table extends DbElement, ITable {

	EList<Column> getColumns();

	Schema getSchema();

	void setSchema(Schema dbSchema);

	Key getPrimaryKey();

	void setPrimaryKey(Key dbKey);

	EList<Index> getIndices();

	String getQualifiedName();

	String getColumnName(String propertyName);

	Column findColumn(String physicalName);

}
