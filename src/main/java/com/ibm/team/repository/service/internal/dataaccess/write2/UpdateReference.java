/*
 * Writes the columns of a single-valued helper or item reference stored with its parent. It reuses
 * UpdateObject with the referenced type's own feature maps, and picks an id feature by reference
 * kind. It then adds handling for the reference being set, changing type, or being cleared. When
 * the mapping has a discriminator column, that column holds the database id of the referenced
 * object's EClass.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

public class UpdateReference extends UpdateObject {
    private FeatureMap featureMap;

    public UpdateReference(FeatureMap featureMap) throws InternalRepositoryException {
        // getRefIdFeature is static because it must run before the superclass constructor. Any
        // feature that is neither a helper nor an item reference makes it throw
        // IllegalArgumentException.
        super(featureMap.getFeatureMaps(), getRefIdFeature(featureMap));
        this.featureMap = featureMap;
    }

    private static EStructuralFeature getRefIdFeature(FeatureMap featureMap) {
        if (featureMap.isHelperRef())
            return RepositoryPackage.eINSTANCE.getHelper_InternalId();
        else if (featureMap.isItemRef())
            return RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
        else
            throw new IllegalArgumentException("Cannot get the id feature of a non-reference feature."); //$NON-NLS-1$
    }

    /**
     * When newObject is set, its features are diffed, and the discriminator changes only if the
     * old object is null or its type id differs. Example: old and new of the same EClass give
     * equal ids, so no change; a null old object gives a change from null to the new id. When only
     * the old object exists, its collections are deleted before its features are nulled. When both
     * are null, nothing is written.
     */
    @Override
    public void update(RowChange change, EObject oldObject, EObject newObject, UUID newRootId, IRowReceiver rr) throws TeamRepositoryException {
        //If currently set, update the existing object.
        if (newObject != null) {
            super.update(change, oldObject, newObject, newRootId, rr);

            ColumnMap discriminatorMap = featureMap.getReferenceDiscriminatorColumn();
            if (discriminatorMap != null) {
                boolean needsChange = true;
                Integer newDiscriminator = ItemTypesToDBIDs.INSTANCE.getDBID(newObject.eClass());
                Integer oldDiscriminator = null;

                if (oldObject != null) {
                    oldDiscriminator = ItemTypesToDBIDs.INSTANCE.getDBID(oldObject.eClass());
                    if (oldDiscriminator.equals(newDiscriminator))
                        needsChange = false;
                }

                if(needsChange)
                    change.addColumn(new ColumnChange(discriminatorMap, EcorePackage.eINSTANCE.getEInt(), oldDiscriminator, newDiscriminator));
            }
        }
        //If we have an old object, and none set, delete its collections and set all of the fields in the feature to "null"
        else if (oldObject != null) {
            deleteCollections(oldObject, rr);
            nullOutFeatures(change, oldObject);
        }
    }

    @Override
    protected void nullOutFeatures(RowChange change, EObject oldObject) {
        // After the nested attributes are nulled, the discriminator column is also cleared when
        // the mapping has one.
        super.nullOutFeatures(change, oldObject);

        ColumnMap discriminatorColumm = featureMap.getReferenceDiscriminatorColumn();
        if (discriminatorColumm != null)
            change.addColumn(new ColumnChange(discriminatorColumm, EcorePackage.eINSTANCE.getEInt(), null, null));
    }

    /**
     * The parent UpdateObject uses this feature to read the reference value from the owning
     * object.
     */
    public EStructuralFeature getFeature() {
        return featureMap.getFeature();
    }
}
