/*
 * Resolves the item type of the item that owns a stored content, and answers type questions about
 * it: internal, application managed or public. It also reports whether read permission checking is
 * on, so subclasses can build their assertPermission rules from these helpers. Each type helper
 * looks the type up again through getItemType.
 */
package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

public abstract class AbstractContentReadAccessChecker implements
        IContentReadPermissionChecker {
	/**
	 * Shared with subclasses: it supplies the read-permission switch and, for the repository
	 * checker, the user-in-context test.
	 */
	protected IContextManagerService contextMgrService;

	public AbstractContentReadAccessChecker(
			IContextManagerService contextMgrService) {
		super();
		this.contextMgrService = contextMgrService;
	}

	public void setRepositoryDataMediator(IRepositoryDataMediator mediator) {
		/*
		 * By default nothing needs to be done. This hook is provided for
		 * checkers that need to run queries against the database.
		 */
	}

	
    /**
     * Maps the owner's numeric item type id, as kept with the stored content, to its ItemType
     * through the shared ItemTypesToDBIDs table.
     */
    protected ItemType getItemType(StoredContent storedContent)
		throws TeamRepositoryException {
    	int ownerTypeDBId = storedContent.ownerItemTypeDBId();
    	ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(ownerTypeDBId);
    	return  itemType;
	}
 

	protected boolean isApplicatedManaged(StoredContent storedContent)
		throws TeamRepositoryException {
		ItemType itemType = getItemType(storedContent);
        return itemType.isApplicationManaged();
	}

	protected boolean isInternal(StoredContent storedContent)
			throws TeamRepositoryException {
		ItemType itemType = getItemType(storedContent);
        return itemType.isInternal();
	}
    
	protected boolean isPublic(StoredContent storedContent)
    	throws TeamRepositoryException {
	    ItemType itemType = getItemType(storedContent);
        return itemType.isPublic();
    }

    /**
     * @return true if read permission checking is enabled, false otherwise.
     */
    protected boolean isReadPermissionEnabled() {
        return contextMgrService.isReadPermissionEnabled();
    }

}
