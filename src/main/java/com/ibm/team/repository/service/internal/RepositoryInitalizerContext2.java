/*
 * Saves new auditable and simple items under ids chosen by the caller, through the item service it
 * was given, after checking that each item's context id is set and not null. The string value of
 * each saved id is recorded in a static set that every instance shares and that getItemsCreated
 * exposes. The component id passed to the constructor is not stored.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryInitializerContext;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.emf.ecore.EObject;

public class RepositoryInitalizerContext2 implements IRepositoryInitializerContext
{
	private IRepositoryItemService trueService;
	private IContentService contentService;

	/**
	 * Static, so it gathers ids from every instance. As a HashSet it records a repeated id only
	 * once.
	 */
	private static final Collection itemIdsCreated = new HashSet();

	public RepositoryInitalizerContext2(IRepositoryItemService trueService, IContentService contentService, String componentId)
	{
		this.trueService = trueService;
		this.contentService = contentService;
	}
	
	/**
	 * The id is assigned before the context check. Because the check and saveItem throw on
	 * failure, an id is recorded only after a successful save.
	 */
	public void addNewAuditable(Auditable newItem, UUID sentinel) throws TeamRepositoryException {
		newItem.setItemId(sentinel);
	    checkContext(newItem);
		trueService.saveItem(newItem);
		storeItemCreated(sentinel); // remember the ids of the items created
	}

	public void addNewSimpleItem(SimpleItem newItem, UUID sentinel) throws TeamRepositoryException {
		newItem.setItemId(sentinel);
	    checkContext(newItem);
		trueService.saveItem(newItem);
		storeItemCreated(sentinel); // remember the ids of the items created
	}

	private void storeItemCreated(UUID itemID) {
		itemIdsCreated.add(itemID.getUuidValue());
	}

	/**
	 * Returns the shared set itself, so later additions show through the collection a caller
	 * already holds.
	 */
	public static Collection getItemsCreated() {
		return itemIdsCreated;
	}

	public IContentService getContentService() throws TeamRepositoryException {
		return contentService;
	}

    /**
     * eIsSet tells an attribute that was never assigned apart from one that was assigned, so both
     * an unassigned context id and an explicit null are rejected.
     */
    private void checkContext(IItem item) throws TeamRepositoryException {
        EObject eObject = (EObject) item.getAdapter(EObject.class);
        if (!eObject.eIsSet(RepositoryPackage.eINSTANCE.getItem_ContextId()))
            throw new TeamRepositoryException("Context id must be set");
        
        // The context id must also not be null
        UUID contextId = item.getContextId();
        if (contextId == null)
        	throw new TeamRepositoryException("Context id must not be null");
    }    
}
