/*
 * Works out the row changes that turn an old EMF object into a new one, driven by a list of
 * feature maps. The constructor sorts the features once into three groups: plain attributes,
 * single-valued helper or item references, and multi-valued features. References are handled by
 * nested UpdateReference updaters, which are UpdateObjects themselves. Multi-valued features are
 * handled by UpdateCollection or UpdateSortedCollection. update walks the three groups in that
 * order: attribute differences become column changes on the given RowChange, references recurse
 * into their own features, and collections pass their rows to the IRowReceiver.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class UpdateObject {
    private List<FeatureMap>       attributes;
    private List<UpdateReference>  nestedReferences;
    private List<UpdateCollection> collections;
    private EStructuralFeature     idFeature;

    /**
     * The id feature is stored before sorting because each collection updater built during sorting
     * takes it as its parent id feature.
     */
    public UpdateObject(List<FeatureMap> features, EStructuralFeature idFeature) throws InternalRepositoryException {
        this.idFeature = idFeature;
        addFeaturesToUpdate(features);
    }

    protected EStructuralFeature getIdFeature() {
        return idFeature;
    }

    private void addFeaturesToUpdate(List<FeatureMap> features) throws InternalRepositoryException {
        attributes = new ArrayList<FeatureMap>();
        nestedReferences = new ArrayList<UpdateReference>();
        collections = new ArrayList<UpdateCollection>();

        for (FeatureMap featureMap : features) {
            //Multi-valued features become collection updaters, references become nested updaters, the rest are plain attributes
            if (featureMap.isMany()) {
                // Any feature whose isMany is true must be a MultivaluedFeatureMap, or this cast
                // throws ClassCastException.
                MultivaluedFeatureMap mvFeature = (MultivaluedFeatureMap) featureMap;
                // A position column means entry order is stored, so the sorted updater is chosen,
                // which compares entries index by index.
                if (mvFeature.getPositionColumn() != null)
                    collections.add(new UpdateSortedCollection(mvFeature, idFeature));
                else
                    collections.add(new UpdateCollection(mvFeature, idFeature));
            } else if (featureMap.isHelperRef() || featureMap.isItemRef())
                nestedReferences.add(new UpdateReference(featureMap));
            else
                attributes.add(featureMap);
        }
    }

    /**
     * oldObject may be null, but newObject may not, because eGet is called on it directly. Only
     * attributes and references write into change; collections get the two objects and rr instead.
     */
    public void update(RowChange change, EObject oldObject, EObject newObject, UUID newRootId, IRowReceiver rr) throws TeamRepositoryException {

        for (FeatureMap attributeFeature : attributes) {
            EStructuralFeature feature = attributeFeature.getFeature();
            // With no old object, every attribute counts as previously null, so each non-null new
            // value becomes a column change.
            Object oldValue = (oldObject != null) ? oldObject.eGet(feature) : null;
            Object newValue = newObject.eGet(feature);

            addChangeIfDifferent(change, attributeFeature, oldValue, newValue);
        }

        for (UpdateReference referenceUpdater : nestedReferences) {
            EStructuralFeature feature = referenceUpdater.getFeature();
            EObject oldValue = (oldObject != null) ? (EObject) oldObject.eGet(feature) : null;
            EObject newValue = (EObject) newObject.eGet(feature);
            referenceUpdater.update(change, oldValue, newValue, newRootId, rr);
        }

        for (UpdateCollection collection : collections)
            collection.update(oldObject, newObject, newRootId, rr);
    }

    /**
     * oldObject must be non-null. References that are unset are skipped, and set ones recurse so
     * collections nested inside them are deleted too.
     */
    public void deleteCollections(EObject oldObject, IRowReceiver rr) throws TeamRepositoryException {
        for (UpdateReference referenceUpdater : nestedReferences) {
            Object oldRef = oldObject.eGet(referenceUpdater.getFeature());
            if (oldRef != null)
                referenceUpdater.deleteCollections((EObject) oldRef, rr);
        }

        for (UpdateCollection collection : collections)
            collection.delete(oldObject, rr);
    }

    /**
     * Sets every attribute of this object that currently has a value to null.
     * Nested references that are set get their features nulled out as well.
     */
    protected void nullOutFeatures(RowChange change, EObject oldObject) {
        for (FeatureMap attributeMap : attributes) {
            Object oldValue = oldObject.eGet(attributeMap.getFeature());
            // An attribute that is already null needs no change, so no column is added for it.
            if (oldValue == null)
                continue;

            change.addColumn(new ColumnChange(attributeMap, oldValue, null));
        }

        for (UpdateReference reference : nestedReferences) {
            Object oldRef = oldObject.eGet(reference.getFeature());
            if (oldRef == null)
                continue;

            reference.nullOutFeatures(change, (EObject) oldRef);
        }
    }

    /**
     * The identity test handles both-null and same-instance cases, and equals runs only when both
     * are non-null. Example: old "a" and new null gives a change from "a" to null, while null and
     * null returns at the first test.
     */
    private void addChangeIfDifferent(RowChange change, FeatureMap featureMap, Object oldValue, Object newValue) {
        if (oldValue == newValue)
            return;

        if (oldValue != null && newValue != null && newValue.equals(oldValue))
            return;

        change.addColumn(new ColumnChange(featureMap, oldValue, newValue));
    }
}
