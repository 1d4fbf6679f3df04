package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ITextQueryPage;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.permission.read.ReadPermissionHelpers;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.InternalQueryServiceAccessController;

import java.util.Set;

/**
 * 
 * IQueryService delegation providing permissions check
 *
 */
public class SecureQueryService implements IQueryService {


    private static final String REMOTE_QUERIES_NOT_ALLOWED_MSG = "Remote queries are not allowed for the application-managed item type \"{0}\"";
    private static final String ILLEGAL_QUERY_MSG = "The component \"{0}\" may not query the application-managed item type \"{1}\" from component \"{2}\"";

    private final IQueryService delegate;
    private final String componentId;
    private final IContextManagerService contextManager;

    /**
     * Construct a secure query service using passed parameters
     * 
     * @param service query service
     * @param contextManager
     *        context manager used for the permission checks
     * @param dependentComponentId
     */
    SecureQueryService(Object service, IContextManagerService contextManager, String dependentComponentId) {
        this.delegate = (IQueryService) service;
        this.contextManager = contextManager;
        this.componentId = dependentComponentId;
    }

    /**
     * @return <code>true</code> if the query originates from a remote client
     */
    private boolean isRemote() {
        // Only the literal caller id "_REMOTE_SERVICE_REQUEST" counts as remote; every other
        // component id is treated as a local caller and goes through the owning-component check
        // instead.
        return "_REMOTE_SERVICE_REQUEST".equals(componentId);
    }

    /**
     * Checks if the query is allowed
     * <p/>
     * A query is allowed if none of the queried item types is treated as application-managed, or if it is a local
     * query from the same component that owns the application-managed item type.
     * <p/>
     * Remote queries are not allowed for application-managed item types
     * 
     * @param query
     *        query that should be checked
     * @throws PermissionDeniedException if the queried item types include 1 or more run-time
     * application-managed types and a) the caller is remote or b) the calling component ID 
     * does not match the component ID owning such a type
     */
    private void checkQueryAllowed(IQuery query) throws PermissionDeniedException {
        // The cast assumes every query handed to this service is an AstQuery; any other IQuery
        // implementation fails here with ClassCastException before a permission decision is made.
        final AstQuery astQuery = (AstQuery) query;
        final Set<IItemType> queriedItemTypes = astQuery.getQueriedItemTypes();
        for (final IItemType itemType : queriedItemTypes) {
            if (ReadPermissionHelpers.treatAsApplicationManaged(contextManager, itemType)) {
                // A remote caller is refused as soon as any one queried type is
                // application-managed, even when other queried types are ordinary.
                if (isRemote()) {
                    String message = NLS.bind(REMOTE_QUERIES_NOT_ALLOWED_MSG, ItemUtil.itemType2String(itemType),
                            new Object[0]);
                    throw new PermissionDeniedException(message);
                } else {
                    final String referencedComponentId = ComponentRegistry.INSTANCE.getComponentId(itemType);
                    // The check is written as componentId.equals(...) so a null owner from the
                    // registry makes the query denied rather than throwing; a null componentId
                    // would throw NullPointerException here.
                    if (!componentId.equals(referencedComponentId)) {
                        String message = NLS.bind(ILLEGAL_QUERY_MSG, componentId, new Object[]{
                                ItemUtil.itemType2String(itemType), referencedComponentId});
                        throw new PermissionDeniedException(message);
                    }
                }
            }
        }
    }
    
    /**
     * Verify that the specified contexts does not contain any context that the user is
     * not a member of. A simple use could the one with a single-context query.
     * 
     * @throws PermissionDeniedException if the user is not a member of any context/project area/team area specified in the contextIds array
     */
    private void checkIsUserMemberInContext(final UUID[] contextIds) throws TeamRepositoryException {
    	//The logged in user who has Jazz Administrator role has permission of accessing all the items in any context
    	if (userHasJazzAdminsRole())
    		return;

    	// Every context must pass, so a single context the user does not belong to rejects the
    	// whole query. An empty array passes the loop with nothing checked.
    	for (UUID contextId : contextIds) {
    		boolean isUserInContext = contextManager.isUserInContext(contextId);
    		if (!isUserInContext) {
    			String pattern = "Not authorized to access items in {0}";
    			String message = NLS.bind(pattern, contextId);
    			throw new PermissionDeniedException(message);
    		}
    	}
    }

    private boolean userHasJazzAdminsRole() {
    	ITeamServiceContext context = TeamServiceContext.getCurrent();
    	UUID loggedInContributorId = context.getContributorUUID();
    	// The built-in administrator contributor is accepted by identity alone, without looking at
    	// roles.
    	if (loggedInContributorId.equals(Contributor.ADMIN_UUID))
    		return true;

    	// Any other contributor needs the "JazzAdmins" role to bypass the per-context membership
    	// check.
    	return context.isUserInRole("JazzAdmins");
    }

    private void checkCaller() throws TeamRepositoryException {
        // Permission-unaware queries skip every read check, so they are limited to threads the
        // access controller accepts; a refused thread gets an InternalRepositoryException rather
        // than a PermissionDeniedException.
        final boolean isValidCaller = InternalQueryServiceAccessController.isCurrentThreadAllowedAccess();
        if (!isValidCaller) {
            final String message = "Access violation. " +
                            "APIs to control read access are restricted to repository component";
            throw new InternalRepositoryException(message);
        }
    }

    /**
     * Text queries and page fetches go straight to the delegate with no type or context check in
     * this class.
     */
    public ITextQueryPage executeTextQuery(String query, int pageSize) throws TeamRepositoryException {
        return delegate.executeTextQuery(query, pageSize);
    }

    public IQueryPage fetchPage(UUID queryId, int start, int pageSize) throws TeamRepositoryException {
        return delegate.fetchPage(queryId, start, pageSize);
    }

    public IDataQueryPage queryData(IDataQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException {
        // The type check runs before the delegate call so no rows of a forbidden type are ever
        // read.
        checkQueryAllowed(query);
        return delegate.queryData(query, parameters, pageSize);
    }
    

    public IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException {
        checkQueryAllowed(query);
        return delegate.queryItems(query, parameters, pageSize);
    }
    
    /**
     * The type check runs first, then context membership, so a forbidden type is reported even
     * when the user is also outside a context.
     */
    public IItemQueryPage queryItemsInContext(IItemQuery query, Object[] parameters, int pageSize, UUID[] contextIds) throws TeamRepositoryException {
        checkQueryAllowed(query);
        checkIsUserMemberInContext(contextIds);
        return delegate.queryItemsInContext(query, parameters, pageSize, contextIds);
    }

    public IItemQueryPage queryItemsPermissionsUnAware(IItemQuery query,
    		Object[] parameters, int pageSize) throws TeamRepositoryException {
        checkCaller();
        return delegate.queryItemsPermissionsUnAware(query, parameters, pageSize);
    }

    public IDataQueryPage queryDataInContext(IDataQuery query,
			Object[] parameters, int pageSize, UUID[] contextIds) throws TeamRepositoryException {
        checkQueryAllowed(query);
        checkIsUserMemberInContext(contextIds);
        return delegate.queryDataInContext(query, parameters, pageSize, contextIds);
	}

	/**
	 * Uncommitted reads go through the same application-managed type check as committed ones, but
	 * no context membership check.
	 */
	public IDataQueryPage uncommittedQueryData(IDataQuery query, Object[] parameters, int pageSize)
			throws TeamRepositoryException {
        checkQueryAllowed(query);
		return delegate.uncommittedQueryData(query, parameters, pageSize);
	}

	public IItemQueryPage uncommittedQueryItems(IItemQuery query, Object[] parameters, int pageSize)
			throws TeamRepositoryException {
        checkQueryAllowed(query);
		return delegate.uncommittedQueryItems(query, parameters, pageSize);
	}	
}
