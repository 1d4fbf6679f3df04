package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import org.eclipse.emf.ecore.EObject;

//
// A Collection is a 0->n Feature.  A single object can own multiple ISaveCollection objects when
//  there is more than one collection.
//

public interface ISaveCollection {
	/**
	 * Called once per collection feature of the object. The collection's rows are sent to the
	 * receiver rather than written here, so a null object or an empty collection produces no rows.
	 */
	void generateSaveRows(EObject object, UUID uuid, UUID root, IRowReceiver rr)
			throws TeamRepositoryException;

}
