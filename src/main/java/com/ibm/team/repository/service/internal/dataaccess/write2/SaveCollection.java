package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

/**
 * Generates the save rows for the elements of a multivalued feature.
 */
public class SaveCollection implements ISaveCollection {

	/**
	 * The featuremap is the one mapped to the multivalued feature.
	 */
	final MultivaluedFeatureMap featureMap;
	/**
	 * Generates the row(s) for a single element of the collection.
	 */
	final IRowGenerator rowGenerator;
	/**
	 * @param featureMap the map of the multivalued feature
	 * @param rowGenerator generates the rows for each element
	 */
	public SaveCollection(MultivaluedFeatureMap featureMap, IRowGenerator rowGenerator) {
		super();
		this.featureMap = featureMap;
		this.rowGenerator = rowGenerator;
	}


	/**
	 * @throws TeamRepositoryException
	 *
	 * Common method which goes through the attribute values and calls down to "generateSaveRows"
	 * with the position of each element.
	 */
	public void generateSaveRows(EObject object, UUID internalId,
			UUID root, IRowReceiver rr) throws TeamRepositoryException {
		if (object==null)
			return;
		Collection collection;
		// The feature must be multivalued, so eGet returns a Collection.
		collection = (Collection) object.eGet(featureMap.getFeature());

		if (collection == null || collection.isEmpty())
			return;

		// Positions are 0-based and follow the collection's iteration order. Each element is
		// passed its index.
		int position = 0;
		EObject element = null;
		Iterator iter = collection.iterator();
		while (iter.hasNext()) {
			element = (EObject) iter.next();
			rowGenerator.generateSaveRows(element, internalId, root,
					position, rr);
			position++;
		}
	}

}
