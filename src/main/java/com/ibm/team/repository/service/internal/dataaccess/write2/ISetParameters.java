/*
 * Pairs SQL text with the code that binds an EObject's values into a prepared statement; Row hands
 * its parameter binding to it.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

public interface ISetParameters {

	String getSQL();

	void setParameters(EObject object, PreparedStatement ps)
			throws InternalRepositoryException;

}
