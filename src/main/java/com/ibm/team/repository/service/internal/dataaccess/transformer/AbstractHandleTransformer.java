/*
 * Reads an item id column and an item type column from the current result-set row and builds an
 * ItemHandle of the matching handle class with that id set. Both public transformToObject
 * overloads delegate to the private three-argument version. The one-argument form uses the column
 * numbers given at construction, while the two-argument form assumes the type column directly
 * follows the id column. A null in either column yields null, and a type that cannot be resolved,
 * or whose created object is not an ItemHandle, raises UnsupportedOperationException.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Used to convert a column containing an item UUID and a second column containing the item
 * type into an ItemHandle of the appropriate item type.
 */
public class AbstractHandleTransformer extends AbstractPropertyTransformer {

    /**
     * Column holding the numeric item type code, read together with the id column kept in the
     * superclass.
     */
    private final int typeColumnNumber;

    public AbstractHandleTransformer(String featurePath, int idColumnNumber, int typeColumnNumber) {
        super(featurePath, idColumnNumber);
        this.typeColumnNumber = typeColumnNumber;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet)
     */
    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, this.columnNumber, this.typeColumnNumber);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer#transformToObject(java.sql.ResultSet, int)
     */
    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        // The type column is taken to be the next one, so with the id in column 3 the type is read
        // from column 4.
        return transformToObject(resultSet, columnNumber, columnNumber + 1);
    }

    private Object transformToObject(ResultSet resultSet, int idColumnNumber, int typeColumnNumber) throws SQLException {

        String rawIdValue = resultSet.getString(idColumnNumber);
        String rawItemType = resultSet.getString(typeColumnNumber);

        if (rawIdValue == null || rawItemType == null) {
            return null;
        }
        else {
            UUID itemId = UUID.valueOf(rawIdValue);
            ItemType itemType = null;
            try {
                // The type column must hold a decimal integer known to ItemTypesToDBIDs; a
                // non-numeric string or a lookup that throws InternalRepositoryException leaves
                // itemType null, so both failures reach the single check below.
                itemType = ItemTypesToDBIDs.INSTANCE.getType(Integer.parseInt(rawItemType));
            }
            catch (NumberFormatException e) {
            }
            catch (InternalRepositoryException e) {
            }

            if (itemType == null) {
                throw new UnsupportedOperationException(NLS.bind("Unable to create a handle of type: {0}", rawItemType));
            }
            EClass eClass = ItemUtil.getHandleEClass( itemType );
            // The handle is created by the EMF factory of the class's own package, so the concrete
            // instance class comes from the model.
            EObject maybeHandle = eClass.getEPackage().getEFactoryInstance().create(eClass);
            
            if (!(maybeHandle instanceof ItemHandle)) {
                throw new UnsupportedOperationException(NLS.bind("Unable to create a handle of type: {0}", rawItemType));                
            }
            
            ItemHandle handle = (ItemHandle)maybeHandle;
            handle.setItemId(itemId);            

            return handle;
        }

    }
}
