/*
 * Contract for saving one mapped feature: save binds the feature's value from an EObject into a
 * prepared statement, and saveNestedRows sends any extra rows the feature needs to the row
 * receiver.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

interface ISaveFeature {

	void save(PreparedStatement ps, EObject eObject)
			throws InternalRepositoryException;
	
	void saveNestedRows(EObject eObject, UUID internalId, IRowReceiver rr)
	throws TeamRepositoryException;


}
