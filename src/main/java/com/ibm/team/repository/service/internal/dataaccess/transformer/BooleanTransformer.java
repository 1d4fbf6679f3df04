/*
 * Reads a non-nullable boolean column into a Boolean, and both overloads share the two-argument
 * logic.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Transformers a Boolean property from a Boolean database value.
 */
public class BooleanTransformer extends AbstractPropertyTransformer {

    public BooleanTransformer(String featurePath, int columnNumber) {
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
        boolean value = resultSet.getBoolean(columnNumber);
        // getBoolean returns false for SQL NULL, so wasNull, checked straight after the read,
        // tells a stored false from a missing value; a null raises InvalidPropertyException naming
        // the feature path.
        if (resultSet.wasNull())
            throw new InvalidPropertyException(NLS.bind("Boolean property \"{0}\" value is null.", featurePath));
        // Returns the shared Boolean constants instead of boxing a new object.
        return value ? Boolean.TRUE : Boolean.FALSE;
    }
}
