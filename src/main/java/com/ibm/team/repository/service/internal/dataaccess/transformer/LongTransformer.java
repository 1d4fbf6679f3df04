/*
 * Reads a non-nullable bigint-style column into a Long, raising InvalidPropertyException with the
 * feature path when the column is SQL NULL.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Transformers a Long property from a Long database value.
 */
public class LongTransformer extends AbstractPropertyTransformer {

    public LongTransformer(String featurePath, int columnNumber) {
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
        long value = resultSet.getLong(columnNumber);
        // getLong returns 0 for SQL NULL, so wasNull, checked right after the read, separates a
        // stored 0 from a missing value.
        if (resultSet.wasNull()) {
            throw new InvalidPropertyException(NLS.bind("Long property \"{0}\" value is null.", featurePath));
        }
        // A new Long is boxed for each row.
        return new Long(value);
    }
}
