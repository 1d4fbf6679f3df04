/*
 * Reads a non-nullable integer column into an Integer, raising InvalidPropertyException with the
 * feature path when the column is SQL NULL.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Transformers a Integer property from a Int database value.
 */
public class IntegerTransformer extends AbstractPropertyTransformer {

    public IntegerTransformer(String featurePath, int columnNumber) {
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
        int value = resultSet.getInt(columnNumber);
        // getInt returns 0 for SQL NULL, so only wasNull, called right after the read, tells a
        // stored 0 from a missing value.
        if (resultSet.wasNull())
            throw new InvalidPropertyException(NLS.bind("Integer property \"{0}\" value is null.", featurePath));
        // A new Integer is boxed for each row.
        return new Integer(value);
    }
}
