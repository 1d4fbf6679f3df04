/*
 * Reads a column holding a UUID's string form and parses it with UUID.valueOf, giving null for a
 * null column; PropertyTransformerFactory picks it for the repository UUID data type.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.UUID;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Transforms an item uuid to a uuid
 */
public class UUIDTransformer extends AbstractPropertyTransformer {

    public UUIDTransformer(String featurePath, int columnNumber) {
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
    public Object transformToObject(ResultSet rs, int columnNumber) throws SQLException {

        Object value = null;

        String rawValue = rs.getString(columnNumber);
        // The null test on the string stands in for wasNull, so a NULL column leaves value null
        // and nothing is parsed.
        if (rawValue != null) {
            value = UUID.valueOf(rawValue);
        }

        return value;
    }


}
