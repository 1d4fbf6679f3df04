/*
 * Reads a column as a string and turns it into a value of the EMF data type given at construction
 * through EcoreUtil.createFromString, which uses that data type's package factory.
 * PropertyTransformerFactory uses it for byte arrays and for every data type it has no dedicated
 * transformer for.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Converts a string column into a value of the given EMF data type.
 */
public class DataTypeTransformer extends AbstractPropertyTransformer {
    
    private EDataType dataType;
    
    public DataTypeTransformer(String featurePath, int columnNumber, EDataType dataType) {
        super(featurePath, columnNumber);
        this.dataType = dataType;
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
        // getString returns null for SQL NULL, so null columns give null without calling the
        // converter.
        if (value == null)
            return null;
        return EcoreUtil.createFromString(dataType, value);
    }
     
}
