/*
 * Returns whatever object the JDBC driver maps the column to, with no conversion and no null
 * check, for properties whose value type is open.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Transformers a open value type
 */
public class ObjectTransformer extends AbstractPropertyTransformer {

    public ObjectTransformer(String featurePath, int columnNumber) {
        super(featurePath, columnNumber);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet)
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, columnNumber);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet, int)
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        // SQL NULL comes back as null, and the Java type of the result follows the driver's
        // mapping for the column's SQL type, so callers must check the type themselves.
        return resultSet.getObject(columnNumber);
    }
}
