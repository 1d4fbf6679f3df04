/*
 * Reads a string column and passes it through the output conversion of the current repository
 * database's provider before returning it. A null column returns null before the provider is
 * reached, so the conversion only ever sees non-null strings.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Mapping for simple strings, converted by the current database provider
 * after being loaded.
 */
public class StringTransformer extends AbstractPropertyTransformer {
    
    public StringTransformer(String featurePath, int columnNumber) {
        super(featurePath, columnNumber);
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet)
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, this.columnNumber);
    }

    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet, int)
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        String value = resultSet.getString(columnNumber);
        if (resultSet.wasNull())
            return null;
        // The database is fetched on every call rather than at construction, so the conversion
        // used is that of whichever database is current when the row is read.
        IRepositoryDatabase database = RepositoryDatabase.getCurrentDatabase();
        return database.getDbProvider().convertOutputStringData(value);
    }
     
}
