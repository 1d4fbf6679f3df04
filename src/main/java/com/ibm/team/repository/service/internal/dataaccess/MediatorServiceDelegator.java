/*
 * Forwards every mediator, migration and item-context call unchanged to one wrapped service
 * object. It returns that object's results and lets its exceptions pass through. The constructor
 * casts the single object to all three interfaces, so it must implement each of them. Being
 * abstract, the class is used only through a subclass, which can override any forwarding method to
 * act before or after the wrapped call. Mediator operations go through mediatorSvc, migration and
 * import operations through migrationSvc, and context membership and URL mapping through
 * itemContextMediatorSvc. All three fields refer to the same object.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public abstract class MediatorServiceDelegator implements IMediatorService, IMigrationMediatorService, IItemContextMediatorService {

    /**
     * Three typed views of one object, so each forwarding method can make its call without
     * casting.
     */
    private final IMediatorService mediatorSvc;
    private final IMigrationMediatorService migrationSvc;
    private final IItemContextMediatorService itemContextMediatorSvc;
    
    /**
     * A realSvc that lacks either extra interface fails here with ClassCastException. A null
     * realSvc passes the casts and fails only at the first forwarded call, with
     * NullPointerException.
     */
    public MediatorServiceDelegator(IMediatorService realSvc) {
        mediatorSvc = realSvc;
        migrationSvc = (IMigrationMediatorService) realSvc;
        itemContextMediatorSvc = (IItemContextMediatorService) realSvc;
    }
    
    /**
     * Calls made on the returned object go straight to the wrapped service and skip any subclass
     * overrides.
     */
    public IMediatorService _getMediatorService() {
        return mediatorSvc;
    }
    
    /**
     * Returns the same object as _getMediatorService, typed as the migration view. The
     * item-context view has no accessor and stays private.
     */
    public IMigrationMediatorService _getMigrationMediatorService() {
        return migrationSvc;
    }
    
    /**
     * The two saveNew overloads are chosen at compile time by argument type. A single Item goes
     * here; a List of Item goes to the next method.
     */
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
        mediatorSvc.saveNew(conn, anItem);
    }

    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
        mediatorSvc.saveNew(conn, statesOfNewItem);
    }

    /**
     * Existence checks are split by interface: itemExists goes through the mediator view and
     * itemStateExists through the migration view. Both still land on the same object.
     */
    public boolean itemExists(Connection conn, ItemHandle handle) throws TeamRepositoryException {
        boolean result = mediatorSvc.itemExists(conn, handle);
        return result;
    }

    public boolean itemStateExists(Connection connection, ItemHandle itemHandle) throws InternalRepositoryException {
        boolean result = migrationSvc.itemStateExists(connection, itemHandle);
        return result;
    }

    /**
     * Both counts come back as long values straight from the wrapped service.
     */
    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
        long numberOfItemStates = migrationSvc.getNumberOfItemStates(connection);
        return numberOfItemStates;
    }

    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
        long numberOfUniqueItems = migrationSvc.getNumberOfUniqueItems(connection);
        return numberOfUniqueItems;
    }

    /**
     * delete passes the contributor handle along, while backgroundDelete below takes none.
     */
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor) throws TeamRepositoryException {
        mediatorSvc.delete(conn, anItemHandle, contributor);
    }

    public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
        mediatorSvc.backgroundDelete(conn, anItemHandle);
    }

    /**
     * Arrays and items from the fetch methods are returned as the wrapped service produced them,
     * with no copying or filtering here.
     */
    public ItemHandle[] fetchAllStates(Connection conn, UUID itemUuid) throws InternalRepositoryException {
        ItemHandle[] results = mediatorSvc.fetchAllStates(conn, itemUuid);
        return results;
    }

    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties) throws InternalRepositoryException {
        Item results = mediatorSvc.fetchCurrent(conn, itemId, properties);
        return results;
    }

    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties) throws InternalRepositoryException {
        Item[] results = mediatorSvc.fetchMultipleCurrents(conn, itemIds, properties);
        return results;
    }

    /**
     * Hands back the wrapped service's generic mediator directly, not a delegating wrapper around
     * it.
     */
    public IGenericMediatorService getGenericMediatorService() {
        IGenericMediatorService results = mediatorSvc.getGenericMediatorService();
        return results;
    }

    public Item[] fetchMultipleStates(Connection conn, UUID[] stateIds, String[] properties) throws InternalRepositoryException {
        Item[] results = mediatorSvc.fetchMultipleStates(conn, stateIds, properties);
        return results;
    }

    public Item fetchState(Connection conn, UUID stateId, String[] properties) throws InternalRepositoryException {
        Item results = mediatorSvc.fetchState(conn, stateId, properties);
        return results;
    }

    /**
     * Nothing here chooses between saveNew, save and update; each is forwarded as called.
     */
    public void save(Connection conn, Item anItem) throws TeamRepositoryException {
        mediatorSvc.save(conn, anItem);
    }

    /**
     * The newStates array is passed on as the same array rather than rewrapped. A call with no new
     * states therefore forwards an empty array.
     */
    public void update(Connection conn, Item currentState, Item... newStates) throws TeamRepositoryException {
        mediatorSvc.update(conn, currentState, newStates);
    }

    /**
     * Both auditable import methods pass the caller's ItemImportStatus through unchanged, leaving
     * its handling to the wrapped service.
     */
    public void importAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        migrationSvc.importAuditableCurrent(connection, auditable, itemStatus);
    }

    public void importNewAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        migrationSvc.importNewAuditableCurrent(connection, auditable, itemStatus);
    }

    /**
     * The migration queries return raw Lists, whose element types are whatever the wrapped service
     * puts in them.
     */
    public List fetchModifiedStates(Connection connection, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        List results = migrationSvc.fetchModifiedStates(connection, itemId, modifiedSinceTime, modifiedBeforeTime);
        return results;
    }

    public List fetchModifiedStatesBefore(Connection connection, UUID itemId, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        List results = migrationSvc.fetchModifiedStatesBefore(connection, itemId, modifiedBeforeTime);
        return results;
    }

    public List findAllItemIds(Connection connection) throws InternalRepositoryException {
        List results = migrationSvc.findAllItemIds(connection);
        return results;
    }

    public List findDeletedItemIds(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        List results = migrationSvc.findDeletedItemIds(connection, modifiedSinceTime, modifiedBeforeTime);
        return results;
    }

    /**
     * The Between form takes two time bounds and the Before form takes one, like the two
     * fetchModifiedStates forms above.
     */
    public List findItemIdsModifiedBetween(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        List results = migrationSvc.findItemIdsModifiedBetween(connection, modifiedSinceTime, modifiedBeforeTime);
        return results;
    }

    public List findItemIdsModifiedBefore(Connection connection, Timestamp modifiedBefore) throws InternalRepositoryException {
        List results = migrationSvc.findItemIdsModifiedBefore(connection, modifiedBefore);
        return results;
    }

    public List findAllItemAndContextIds(Connection connection) throws InternalRepositoryException {
        List results = migrationSvc.findAllItemAndContextIds(connection);
        return results;
    }

    /**
     * Like the auditable imports, importItem forwards the status without checking it.
     */
    public void importItem(Connection connection, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {
        migrationSvc.importItem(connection, item, itemStatus);
    }

	/**
	 * From here on every method uses the item-context view. This one takes an array of contributor
	 * handles, while addUserToContext below takes contributor and context ids.
	 */
	public void addUsersToContext(Connection connection, IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
		itemContextMediatorSvc.addUsersToContext(connection, contributor, context);
	}

	public void addUserToContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
		itemContextMediatorSvc.addUserToContext(connection, contributorId, contextId);
	}

	public void removeUsersFromContext(Connection connection, IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
		itemContextMediatorSvc.removeUsersFromContext(connection, contributor, context);
	}

	/**
	 * Unlike addUserToContext, the single removal identifies the contributor by handle rather than
	 * by UUID.
	 */
	public void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID context) throws TeamRepositoryException {
		itemContextMediatorSvc.removeUserFromContext(connection, contributor, context);
	}

	public void setPublic(Connection connection, UUID context, boolean isPublic) throws TeamRepositoryException {
		itemContextMediatorSvc.setPublic(connection, context, isPublic);
	}

	/**
	 * No caching happens here, so every membership check is a call on the wrapped service.
	 */
	public boolean isUserInContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
		return itemContextMediatorSvc.isUserInContext(connection, contributorId, contextId);
	}

	public List<String> fetchUserContexts(Connection connection, UUID contributorId) throws TeamRepositoryException {
		return itemContextMediatorSvc.fetchUserContexts(connection, contributorId);
	}

	public List<String> fetchAllContexts(Connection connection) throws TeamRepositoryException {
		return itemContextMediatorSvc.fetchAllContexts(connection);
	}

	/**
	 * The context list methods return the wrapped service's List of String as is.
	 */
	public List<String> fetchContextMembers(Connection connection, UUID contextId) throws TeamRepositoryException {
		return itemContextMediatorSvc.fetchContextMembers(connection, contextId);
	}

	public void addContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException {
		itemContextMediatorSvc.addContextURLMapping(connection, contextURL, contextId);
	}

	/**
	 * removeContextURLMapping is overloaded: this form takes the URL and the next takes the
	 * context id. The String or UUID argument type picks which one runs.
	 */
	public void removeContextURLMapping(Connection connection, String contextURL) throws TeamRepositoryException {
		itemContextMediatorSvc.removeContextURLMapping(connection, contextURL);
	}

	public void removeContextURLMapping(Connection connection, UUID contextId) throws TeamRepositoryException{
		itemContextMediatorSvc.removeContextURLMapping(connection, contextId);
	}

	/**
	 * Looks up the context id registered for a URL, the reverse direction of addContextURLMapping.
	 */
	public UUID fetchContextId(Connection connection, String contextURL) throws TeamRepositoryException {
		UUID contectId = itemContextMediatorSvc.fetchContextId(connection, contextURL);
		return contectId;
	}

}
