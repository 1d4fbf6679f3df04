/*
 * Builds an ItemHandle of one EClass fixed at construction from a single UUID column, with no type
 * column involved. The factory is resolved once in the constructor and reused for every row, and a
 * null column gives null before any handle is created, so every returned handle carries an item
 * id.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;

/**
 * Used to convert a column containing an item UUID into an ItemHandle of a fixed,
 * known handle class.
 */
public class ConcreteHandleTransformer extends AbstractPropertyTransformer {

    private final EClass eClass;
    private final EFactory classFactory;

    public ConcreteHandleTransformer(String featurePath, int idColumnNumber, EClass eClass) {
        super(featurePath, idColumnNumber);
        this.eClass = eClass;
        // Looking up the package factory once here avoids repeating it per row; a null eClass
        // fails at construction rather than at read time.
        this.classFactory = eClass.getEPackage().getEFactoryInstance();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet)
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, this.columnNumber);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet, int)
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {

        String rawValue = resultSet.getString(columnNumber);

        if (rawValue == null) {
            return null;
        }
        else {

            // The cast relies on the EClass given at construction creating ItemHandle instances;
            // any other class fails here with ClassCastException when the first non-null row is
            // read.
            ItemHandle handle = (ItemHandle)classFactory.create(eClass);
            UUID referencedItemId = UUID.valueOf(rawValue);
            handle.setItemId(referencedItemId);

            return handle;
        }

    }
}
