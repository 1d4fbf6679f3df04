/*
 * Decides whether the current user may read a stored content through the administration-level
 * content API. It resolves the owning item's type and refuses internal items outright. When read
 * checks are off it lets everything else through; otherwise it refuses application managed items
 * and admits public ones. For any other item it loads the owner with the mediator injected through
 * setRepositoryDataMediator and asks the context manager whether the user belongs to that item's
 * context.
 */
package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.Messages;

/**
 * Check permission to retrieve content using the administration layer API.
 * 
 * This checker enforces the following rules:
 * <ul>
 * <li>not allowed to retrieve internal item's content</li>
 * <li>authentication check: allowed if the current user is in the item's
 * context</li>
 * <li>not allowed to retrieve application managed item's content</li>
 * </ul>
 */
public class RepoContentReadAccessChecker extends
		AbstractContentReadAccessChecker {

    /**
     * Set per request through setRepositoryDataMediator, and only read when the owner of a
     * non-public item must be fetched.
     */
    private IRepositoryDataMediator txMediator;

	public RepoContentReadAccessChecker(IContextManagerService contextMgrService) {
		super(contextMgrService);
    }

    @Override
    public void setRepositoryDataMediator(IRepositoryDataMediator repositoryDataMediator) {
        this.txMediator = repositoryDataMediator;

    }
	@Override
	public void assertPermission(StoredContent storedContent)  throws TeamRepositoryException{
		
		IItemType itemType = getItemType(storedContent);
		
        // This is checked before the enabled flag, so internal contents are refused even with read
        // permission checking turned off.
        if (itemType.isInternal()) {
            throw new PermissionDeniedException(
                    "Internal item contents must be retrieved using component APIs"); //$NON-NLS-1$
        }

        if (!isReadPermissionEnabled()) {
        	// read permission check is disabled
        	return;
        }
        
        if (itemType.isApplicationManaged()) {
            throw new PermissionDeniedException(
                    "Application managed item contents must be retrieved using component APIs"); //$NON-NLS-1$
        }
        
        if (itemType.isPublic()) {
            return;
        }
        
        
        // In this case the item is neither public nor application managed, so the owner item
        // itself must be loaded to learn its context, which needs the mediator to have been set.
        UUID ownerItemId = storedContent.ownerItemId();
        ItemHandle itemHandle = (ItemHandle) itemType.createItemHandle(ownerItemId, null);
        
        Item item =  txMediator.fetchItem(itemHandle, IRepositoryDataMediator.COMPLETE);
        
        UUID contextId = item.getContextId();
        // Membership in the owner's context is the only grant here; a false answer becomes a
        // PermissionDeniedException whose message is bound with the current user id.
        boolean hasReadPermission = contextMgrService.isUserInContext(contextId);
        if (!hasReadPermission) {
            String userId = TeamServiceContext.getCurrent().getUserid();
            String pattern = Messages.getServerString("RepoContentReadAccessChecker.IllegalReadAccess");
            String message = NLS.bind(pattern, userId, new Object[0]);
            throw new PermissionDeniedException(message);
        }
        
		

	}



}
