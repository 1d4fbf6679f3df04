/*
 * Writes an integer column that holds the database id of the handle's EClass, taken from
 * ItemTypesToDBIDs, instead of a feature value. Binding is inherited from SaveInteger.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Saves the database id of the handle's item type to the DB
 */
class SaveItemType extends SaveInteger {

    public SaveItemType(ColumnMap columnMap, int parameterIndex) {
        super(columnMap, parameterIndex);
    }

    @Override
    public Object getValue(EObject handle) throws InternalRepositoryException {
        EClass clazz = handle.eClass();
        return ItemTypesToDBIDs.INSTANCE.getDBID(clazz);
    }
    
}
