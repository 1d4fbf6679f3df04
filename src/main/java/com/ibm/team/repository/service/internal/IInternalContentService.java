/*
 * Internal content handling: persisting content for an item with optional compression, and saving
 * all of an item's content. It also configures how content is located or claimed, and streams
 * application-managed content to an output stream or receiver.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;

import java.io.IOException;
import java.io.OutputStream;

public interface IInternalContentService {
	
	public void internalPersistAndMaybeCompressStoredContent(
			IItem dbitem, Content cContent, IRepositoryDataMediator dataMediator)
			throws TeamRepositoryException;
	
	public void saveAllContent(Item dbItem, IRepositoryDataMediator dataMediator)
			throws TeamRepositoryException;
	
	/**
	 * Replaces the IContentLocator used to find stored content.
	 */
	public void setContentLocator(IContentLocator contentLocator);

	/**
	 * Sets whether content must be claimed from a temporary directory.
	 */
	public void setMustClaimContentFromTempDir(boolean mustClaimContent);
	
	public void retrieveApplicationManagedContent(IContent contentReference, OutputStream outStream)
			throws TeamRepositoryException;
		
	/**
	 * Can fail with both IOException and TeamRepositoryException.
	 */
	public void getWithReceiverApplicationManaged(String id, IDirectWritingContentService.ITeamContentReceiver receiver)
			throws IOException, TeamRepositoryException;
}
