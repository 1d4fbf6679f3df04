package com.ibm.team.repository.common.model;


/**
 * The description of one selected field of a data query.
 */
public interface DataField {

    /** @return the name */
    String getName();

    /** @param value the name */
    void setName(String value);

    /** @return the type, one of the IDataTypes constants */
    int getFieldType();

    /** @param value the type, one of the IDataTypes constants */
    void setFieldType(int value);
}
