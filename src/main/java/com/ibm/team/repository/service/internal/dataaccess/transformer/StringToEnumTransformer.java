/*
 * Maps a string column to the instance of the EEnum literal with that name, using the enum held by
 * AbstractEnumTransformer; a null column gives null.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;

public class StringToEnumTransformer extends AbstractEnumTransformer {

    public StringToEnumTransformer(String featurePath, int columnNumber, EEnum eEnum) {
        super(featurePath, columnNumber, eEnum);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer
     * #transformToObject(java.sql.ResultSet)
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, this.columnNumber);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer
     * #transformToObject(java.sql.ResultSet, int)
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        String value = resultSet.getString(columnNumber);
        // getString already returns null for SQL NULL, so this check matches testing value for
        // null.
        if (resultSet.wasNull())
        {
            return null;
        }
        
        // The lookup is by literal name; a string matching no literal gives no literal and the
        // next line then fails with a NullPointerException.
        EEnumLiteral enumType = eEnum.getEEnumLiteral(value);
        
        return enumType.getInstance();
    }

}
