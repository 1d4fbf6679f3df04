/*
 * Describes a table column by its database type, nullability and owning table.
 */
package com.ibm.team.repository.service.db.provider;

public interface IColumn extends INamedElement {
    public String getDbType();
    public boolean isNullable();
    
    public ITable getTable();
}
