/*
 * Gives an initializing service a way to add new auditables and simple items under ids the caller
 * chooses, plus access to content storage.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * This interface provides what is exposed to an initializable repository service.
 */
public interface IRepositoryInitializerContext {

	public void addNewAuditable(Auditable auditable, UUID itemId) throws TeamRepositoryException;
	
	public void addNewSimpleItem(SimpleItem simpleItem, UUID itemId) throws TeamRepositoryException;
	
	/**
	 * Callers must handle TeamRepositoryException even just to obtain the content service.
	 */
	public IContentService getContentService() throws TeamRepositoryException;
	
}
