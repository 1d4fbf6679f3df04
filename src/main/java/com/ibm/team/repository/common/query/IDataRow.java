package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.UUID;

/**
 * One row of a data query result; columns follow the query's select list and can also be found
 * by field name.
 */
public interface IDataRow {

    /** @return the UUID in the column at <code>index</code>, or <code>null</code> */
    UUID getUUID(int index);

    /** @return the UUID in the column of the field named <code>name</code>, or <code>null</code> */
    UUID getUUID(String name);

    /** @return the boolean in the column at <code>index</code> */
    boolean getBoolean(int index);

    /** @return the string in the column at <code>index</code>, or <code>null</code> */
    String getString(int index);
}
