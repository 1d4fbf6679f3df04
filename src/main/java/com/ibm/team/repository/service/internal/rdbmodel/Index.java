/*
 * Models a database index over a list of columns in a table, with a uniqueness flag and subset
 * tests against another index.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IIndex;

import org.eclipse.emf.common.util.EList;

public interface Index extends DbElement, IIndex {

	EList<Column> getColumns();

	boolean isUnique();

	void setUnique(boolean value);

	Table getTable();

	void setTable(Table value);

	String getQualifiedName();

	boolean isSubsetOf(Index index);

	boolean isUnorderedSubsetOf(Index index);

}
