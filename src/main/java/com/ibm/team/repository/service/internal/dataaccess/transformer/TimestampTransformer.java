/*
 * Reads a timestamp column and returns the driver's java.sql.Timestamp unchanged, giving null for
 * SQL NULL instead of raising an error as the integer, long and boolean transformers do.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Transformers a Timestamp property from a Timestamp database value.
 */
public class TimestampTransformer extends AbstractPropertyTransformer {

    public TimestampTransformer(String featurePath, int columNumber) {
        super(featurePath, columNumber);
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
        Timestamp value = resultSet.getTimestamp(columnNumber);
        // getTimestamp already returns null for SQL NULL, so this check gives the same result as
        // testing value.
        if (resultSet.wasNull())
            return null;
        // The cast has no effect; the driver's Timestamp object is returned as it is.
        return (Object) value;
    }

}
