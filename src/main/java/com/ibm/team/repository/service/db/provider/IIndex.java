/*
 * Describes an index over a list of one table's columns, possibly unique.
 */
package com.ibm.team.repository.service.db.provider;

import java.util.List;

public interface IIndex extends INamedElement {
    public ITable getTable();
    public List<? extends IColumn> getColumns();
    public boolean isUnique();
}
