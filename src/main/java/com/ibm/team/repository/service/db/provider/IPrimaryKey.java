/*
 * Names the columns forming one table's primary key, and that table.
 */
package com.ibm.team.repository.service.db.provider;

import java.util.List;

public interface IPrimaryKey extends INamedElement {
    List<? extends IColumn> getColumns();

    ITable getTable();
}
