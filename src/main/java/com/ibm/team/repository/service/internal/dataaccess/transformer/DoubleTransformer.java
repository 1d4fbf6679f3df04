/*
 * Keeps a feature path and column number like the other transformers, but both read overloads
 * return null for every row without reading the result set.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleTransformer extends AbstractPropertyTransformer {

    public DoubleTransformer(String featurePath, int columnNumber) {
        super(featurePath, columnNumber);
    }

    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, this.columnNumber);
    }

    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        return null; // not implemented
    }
}
