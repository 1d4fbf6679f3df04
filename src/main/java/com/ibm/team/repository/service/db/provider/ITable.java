/*
 * Describes a named table: its containing schema, its columns, its indices and its primary key.
 */
package com.ibm.team.repository.service.db.provider;

import java.util.List;

public interface ITable extends INamedElement {
   
    public ISchema getSchema();
    public List<? extends IColumn> getColumns();
    public List<? extends IIndex> getIndices();
    public IPrimaryKey getPrimaryKey();
}
