package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.sql.PreparedStatement;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Saves the features of an object embedded through a single valued reference, and the
 * nested rows of that embedded object.
 */

 public class SaveEmbeddedEObject implements ISaveFeature {
	/**
	 * The featuremap is the SingleValuedFeatureMap for this reference.
	 */
	final SingleValuedFeatureMap featureMap;
	/**
	 * The features of the embedded object.
	 */
	final ISaveFeature[] saveFeatures;
	/**
	 * Collections of the embedded object, stored when the parent is stored.
	 */
	final ISaveCollection[] collections;


	public SaveEmbeddedEObject(SingleValuedFeatureMap featureMap, List saveFeatures,
	List<ISaveCollection> saveCollections) {
		this.featureMap = featureMap;
		// The lists are copied into arrays, so later changes to the lists do not affect this
		// saver.
		this.saveFeatures = (ISaveFeature[])saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
		this.collections = (ISaveCollection[])saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
	}
	private EReference getEReference() {
		return (EReference) featureMap.getFeature();
	}

	/**
	 * The embedded object's columns live in the parent row. When the reference is unset, the null
	 * object still reaches every feature, so each one binds null and its nullability rule applies.
	 */
	public void save(PreparedStatement ps, EObject eObject)
			throws InternalRepositoryException {
		EObject embeddedObject = null;
		if (eObject != null)
			embeddedObject = (EObject) eObject.eGet(this.getEReference());
		for (int i = 0; i < this.saveFeatures.length; i++) {
			ISaveFeature element = this.saveFeatures[i];
			element.save(ps, embeddedObject);
		}
	}


	/**
	 * Unlike save, an absent embedded object is skipped entirely because it has no nested rows.
	 */
	public void saveNestedRows(EObject eObject, UUID root, IRowReceiver rr) throws TeamRepositoryException {

		EObject embeddedObject = null;
		if (eObject != null)
			embeddedObject = (EObject) eObject.eGet(this.getEReference());
		if (embeddedObject == null) {
			return;
		}
		// Collections are keyed by the embedded object's own internal id, while nested features
		// get the root id.
		UUID thisuuid = (UUID) embeddedObject.eGet(RepositoryPackage.eINSTANCE.getHelper_InternalId());
		// nested collections
		for (ISaveCollection collection : collections) {
			collection.generateSaveRows(embeddedObject, thisuuid, root, rr);
		}
		// nested rows of the embedded object's features
		for (ISaveFeature element : this.saveFeatures) {
			element.saveNestedRows(embeddedObject, root, rr);
		}

	}

}
