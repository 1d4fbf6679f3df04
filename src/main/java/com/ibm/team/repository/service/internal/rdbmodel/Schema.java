/*
 * Models a schema that holds tables and views, with a virtual flag, a settable database provider,
 * qualified naming of tables and lookup by table name.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;

import org.eclipse.emf.common.util.EList;

public interface Schema extends DbElement, ISchema {

	EList<Table> getTables();

	EList<View> getViews();

	boolean isVirtual();

	void setVirtual(boolean value);

	void setDbProvider(IDbProvider dbProvider);

	String getQualifiedName(Table t);

	String getDbName();

	Table getTable(String tableName);

}
