/*
 * Models a table's primary key as a list of columns, together with its owning table.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IPrimaryKey;

import org.eclipse.emf.common.util.EList;

public interface Key extends DbElement, IPrimaryKey {

	EList<Column> getColumns();

	Table getTable();

	void setTable(Table value);

}
