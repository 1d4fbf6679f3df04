/*
 * Maps an integer column to the instance of the EEnum literal whose value equals that integer. The
 * enum comes from AbstractEnumTransformer, and this is the transformer PropertyTransformerFactory
 * returns for every enum data type.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;

/**
 * Transformers a column containing integers to enum attributes.
 */
public class IntToEnumTransformer extends AbstractEnumTransformer {
    
    public IntToEnumTransformer(String featurePath, int columnNumber, EEnum eEnum) {
        super(featurePath, columnNumber, eEnum);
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
        int id = resultSet.getInt(columnNumber);
        // getInt yields 0 for SQL NULL, so wasNull is what separates a null column from a literal
        // whose value is 0.
        if (resultSet.wasNull()) {
            return null;
        }

        // The lookup is by literal value, not by position; a value matching no literal gives no
        // literal and the next line then fails with a NullPointerException.
        EEnumLiteral enumType = eEnum.getEEnumLiteral(id);
        
        return enumType.getInstance();
        
    }
    
}
