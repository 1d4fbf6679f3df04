package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  Interface for various types of transformers that can convert database column items into
 *  object models for a certain attribute on an item.
 */
public interface IPropertyTransformer {
    
    /**
     * Reads the value from the column index this transformer was built with.
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException;

    /**
     * Reads from the given one-based column, overriding the built-in index.
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException;

}
