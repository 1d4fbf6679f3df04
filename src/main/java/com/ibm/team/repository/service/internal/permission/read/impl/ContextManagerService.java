/*
 * Keeps read-permission contexts: which contributors belong to each context, which contexts are
 * public, and which URL maps to which context id. Each write makes the persistent change through
 * IItemContextMediator inside a write transaction, then updates an in-memory cache in the same
 * runnable. activate creates both caches, so it must run before any method that uses them.
 * Membership checks run a fixed chain of shortcuts (read permission disabled, the public context,
 * the admin user, the JazzAdmins role, the contributor's own context, the public flag) before the
 * cache lookup. Whether read permission is enabled comes from a configuration property unless an
 * override is set.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.permission.read.ContextManagerUtil;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContextManagerService extends AbstractService implements IContextManagerService, IInternalContextManagerService {
	/**
	 * Configuration property key that isReadPermissionEnabled reads when no override is set.
	 */
	public static final String PROPERTY_READ_PERMISSION_ENABLED = "readPermissionEnabled";

	/**
	 * Null means the configuration property decides; a non-null value set through
	 * overrideReadPermissionConfiguration takes precedence over it.
	 */
	private Boolean readPermissionOverride;
	
	/**
	 * Membership and public-flag cache; it is null until activate runs.
	 */
	private ContextMembersCache cache;
	private ContextURLMappingCache contextURLMappingCache;
	
	@Override
	protected void activate() {
		super.activate();
		// Both caches are built with a reference back to this service.
		cache = new ContextMembersCache(this);
		contextURLMappingCache = new ContextURLMappingCache(this);
		// Registers this instance with the shared ContextManagerUtil singleton, so code that goes
		// through that utility reaches this service.
		ContextManagerUtil.INSTANCE.setContextManagerService(this);
	}
	
	/**
	 * Adds one contributor to a context. The store write and the cache update run in the same
	 * write transaction (runInTransaction with false), so if the mediator call throws, the cache
	 * update is never reached.
	 */
	public void addUserToContext(final IContributorHandle contributor, final UUID contextId) throws TeamRepositoryException {
		if (contributor==null)
			throw new IllegalArgumentException("Contributor must not be null");
		if (contextId ==null)
			throw new IllegalArgumentException("Context must not be null");		
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doAddUserToContext(txMediator, contributor, contextId);
				// The cache is keyed by the contributor's item id; updating it only after the
				// store write stops it from recording a change that failed.
				cache.addContextMember(contextId, contributor.getItemId());
				return null;
			}
		});		
	}


	private void doAddUserToContext(IRepositoryDataMediator txMediator, IContributorHandle contributor, UUID contextId) throws TeamRepositoryException {
		// The cast requires the transaction's mediator to also implement IItemContextMediator;
		// otherwise a ClassCastException is thrown.
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
		itemContextMediator.addUserToContext(contributor, contextId);
	}
	
	/**
	 * Batch counterpart of addUserToContext; only the array reference is checked for null, not its
	 * elements.
	 */
	public void addUsersToContext(final IContributorHandle[] contributors, final UUID contextId) throws TeamRepositoryException {
		if (contributors==null)
			throw new IllegalArgumentException("Contributor must not be null");
		if (contextId ==null)
			throw new IllegalArgumentException("Context must not be null");		
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doAddUsersToContext(txMediator, contributors, contextId);
				cache.addContextMembers(contextId, contributors);
				return null;
			}
		});
	}
	
	private void doAddUsersToContext(IRepositoryDataMediator txMediator, IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
		itemContextMediator.addUsersToContext(contributors, contextId);
	}

	public void removeUserFromContext(final IContributorHandle contributor, final UUID contextId) throws TeamRepositoryException {
		if (contributor==null)
			throw new IllegalArgumentException("Contributor must not be null");
		if (contextId ==null)
			throw new IllegalArgumentException("Context must not be null");
		// Removals from the public context are refused here, while the add methods accept
		// IContext.PUBLIC.
		if (contextId.equals(IContext.PUBLIC))
			throw new IllegalArgumentException("Public context members cannot be modified using removeUserFromContext");
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doRemoveUserFromContext(txMediator, contributor, contextId);
				cache.removeContextMember(contextId, contributor.getItemId());
				return null;
			}
		});	
	}
	
	private void doRemoveUserFromContext(IRepositoryDataMediator txMediator, IContributorHandle contributor, UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
		itemContextMediator.removeUserFromContext(contributor, contextId);
	}


	/**
	 * Batch counterpart of removeUserFromContext, with the same null and public-context rules.
	 */
	public void removeUsersFromContext(final IContributorHandle[] contributors, final UUID contextId) throws TeamRepositoryException {
		if (contributors==null)
			throw new IllegalArgumentException("Contributor must not be null");
		if (contextId ==null)
			throw new IllegalArgumentException("Context must not be null");
		if (contextId.equals(IContext.PUBLIC))
			throw new IllegalArgumentException("Public context members cannot be modified using removeUserFromContext");
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doRemoveUsersFromContext(txMediator, contributors, contextId);
				cache.removeContextMembers(contextId, contributors);
				return null;
			}
		});	
	}

	private void doRemoveUsersFromContext(IRepositoryDataMediator txMediator, IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
		itemContextMediator.removeUsersFromContext(contributors, contextId);
	}

	/**
	 * Answered from the cache alone, without opening a transaction.
	 */
	public boolean isPublic(UUID contextId) throws TeamRepositoryException {
		return cache.isPublic(contextId);
	}
	
	/**
	 * Unlike the membership methods, this does no null check on contextId.
	 */
	public void setPublic(final UUID contextId, final boolean isPublic) throws TeamRepositoryException {		
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doSetPublic(txMediator, contextId, isPublic);
				// The cache is updated even when doSetPublic skipped the store write.
				cache.setPublic(contextId, isPublic);
				return null;
			}
		});				
	}
	
	private void doSetPublic(IRepositoryDataMediator txMediator, UUID contextId, boolean isPublic) throws TeamRepositoryException {
		// Making an already public context public skips the store write; making a context private
		// always writes. The check reads the cache, not the transaction's view.
		if (isPublic) {
			if (isPublic(contextId)) return; //already public	
		}
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;		
		itemContextMediator.setPublic(contextId, isPublic);
	}

	/**
	 * Decides whether the logged-in contributor may read items in a context; each check returns
	 * true as soon as it matches, and the cache lookup runs last. For example, with read
	 * permission disabled even a null contextId returns true, because that check comes before the
	 * null check.
	 */
	public boolean isUserInContext(UUID contextId) throws TeamRepositoryException{
		if (!isReadPermissionEnabled()) return true;
		if (contextId==null) return false;
		if (contextId.equals(IContext.PUBLIC))
			return true;
		
		// The admin and role checks come before any cache lookup, so privileged users never depend
		// on membership data.
		if (isAdminUserLoggedIn()) return true;
		
		if (userHasJazzAdminsRole()) return true;
		
		// A contributor's own id also counts as a context they belong to; getAllUserContexts adds
		// it for the same reason.
		if (isLoggedInContributorContext(contextId))
			return true;
		if (isPublic(contextId)) return true;
		
		return doIsUserInContext(contextId);
	}
	
	private boolean isAdminUserLoggedIn() {
		UUID loggedInContributorId = getLoggedInContributorUUID();
		// Calls equals on the logged-in id, so the current request context must carry a
		// contributor UUID.
		return loggedInContributorId.equals(Contributor.ADMIN_UUID);
	}
	
	private boolean userHasJazzAdminsRole() {
		ITeamServiceContext context = TeamServiceContext.getCurrent();
		// Role membership is asked of the current request's service context.
		return context.isUserInRole("JazzAdmins");
	}
	
	private boolean isLoggedInContributorContext(UUID contextId) {
		UUID loggedInContributorId = getLoggedInContributorUUID();		
		return contextId.equals(loggedInContributorId);
	}

	private UUID getLoggedInContributorUUID() {
		TeamServiceContext context = TeamServiceContext.getCurrent();
		UUID loggedInContributorId = context.getContributorUUID();
		return loggedInContributorId;
	}
	
	/**
	 * Looks up the logged-in contributor in the cache; isUserInContext2 instead queries the store
	 * for any contributor.
	 */
	private boolean doIsUserInContext(UUID contextId) throws TeamRepositoryException {
		UUID loggedInContributorId = getLoggedInContributorUUID();		
		return cache.isUserInContext(loggedInContributorId, contextId);
	}

	/**
	 * Same enablement and privilege checks as isUserInContext, then resolves the URL through the
	 * mapping cache. An unmapped URL gives false; a mapped one goes through the full
	 * isUserInContext chain, which repeats those first checks.
	 */
	public boolean isUserInContextURL(String contextURL) throws TeamRepositoryException {
		if (!isReadPermissionEnabled()) return true;
		if (contextURL==null) return false;
		if (isAdminUserLoggedIn()) return true;
		if (userHasJazzAdminsRole()) return true;
		UUID contextId = contextURLMappingCache.getContextId(contextURL);
		if (contextId==null) {
			return false;
		}
		return isUserInContext(contextId);
	}
	
	/**
	 * Checks any contributor, not just the logged-in one, directly against the store in a
	 * read-only transaction (true). It skips the cache and every shortcut, including the
	 * read-permission switch, and any TeamRepositoryException becomes false.
	 */
	public boolean isUserInContext2(final UUID contributorId, final UUID contextId) {
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		Object finalResult;
		try {
			finalResult = internalTransactionService.runInTransaction(true, new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					Boolean value = doIsUserInContext(txMediator, contributorId, contextId);
					return value;
				}
			});
		} catch (TeamRepositoryException e) {
			return false;
		}
		// Unboxing requires the runnable to have returned a non-null Boolean.
		return ((Boolean) finalResult).booleanValue();
	}
	
	private Boolean doIsUserInContext(IRepositoryDataMediator txMediator, UUID contributorId, UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
		boolean isUserInContext = itemContextMediator.isUserInContext(contributorId, contextId);
		return isUserInContext;		
	}

	/**
	 * Package-private; the service is looked up on every call rather than kept in a field.
	 */
	IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	/**
	 * Example: after overrideReadPermissionConfiguration(Boolean.FALSE) this returns false
	 * whatever the property says; after overriding with null it reads the property again.
	 */
	public boolean isReadPermissionEnabled() {
		if (readPermissionOverride==null)
			return getBooleanConfigProperty(PROPERTY_READ_PERMISSION_ENABLED);
		else
			return readPermissionOverride.booleanValue();
	}
	
	/**
	 * Returns the effective value in force before the change; passing null removes the override.
	 */
	public boolean overrideReadPermissionConfiguration(Boolean enabled) {
		boolean oldValue = isReadPermissionEnabled();
		readPermissionOverride = enabled;
		return oldValue;
	}
	
	public UUID[] getUserContexts() throws TeamRepositoryException {
		UUID loggedInContributorId = getLoggedInContributorUUID();
		return this.getUserContexts(loggedInContributorId);
	}

	/**
	 * Passes the PUBLIC context id where a contributor id is expected, so the result is whatever
	 * contexts the cache lists under that id.
	 */
	public UUID[] getPublicContexts() throws TeamRepositoryException {
		return this.getUserContexts(IContext.PUBLIC);
	}
	

	private UUID[] getUserContexts(UUID contributorId) throws TeamRepositoryException {
		Collection<String> userContexts = cache.getUserContexts(contributorId);
		return this.convertToUUIDArray(userContexts);
	}

	/**
	 * A null collection gives an empty array; each string is parsed with UUID.valueOf, keeping the
	 * collection's iteration order.
	 */
	private UUID[] convertToUUIDArray(Collection<String> values) {
		if (values == null) return new UUID[0];
		List<UUID> uuids = new ArrayList<UUID>(values.size());
		for (String value:values) {			
			uuids.add(UUID.valueOf(value));
		}		
		return uuids.toArray(new UUID[uuids.size()]);
	}

	/**
	 * Like getUserContexts, but it also appends the contributor's own id, so the result always has
	 * at least one element.
	 */
	public UUID[] getAllUserContexts() throws TeamRepositoryException {
		UUID loggedInContributorId = getLoggedInContributorUUID();
		Collection<String> userContexts = cache.getUserContexts(loggedInContributorId);
		// A null cache result is replaced with a fresh list so the add below has somewhere to go.
		if (userContexts == null) {
			userContexts = new ArrayList<String>(1);
		}
		userContexts.add(loggedInContributorId.getUuidValue());
		return this.convertToUUIDArray(userContexts);
	}

	/**
	 * Reads members from the store in a read-only transaction. A TeamRepositoryException, or a
	 * null list from the mediator, gives null rather than an empty array, so callers must check
	 * for null.
	 */
	public IContributorHandle[] fetchMembersInContext(final UUID contextId) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		Object finalResult;
		try {
			finalResult = internalTransactionService.runInTransaction(true, new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					return doFetchMembersInContext(txMediator, contextId);
				}
			});
		} catch (TeamRepositoryException e) {
			return null;
		}
		return (IContributorHandle[]) finalResult;
	}

	private IContributorHandle[] doFetchMembersInContext(IRepositoryDataMediator txMediator, UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
		List<IContributorHandle> contributorHandles = itemContextMediator.fetchContextMembers(contextId);
		if (contributorHandles  == null) {
			return null;
		} else {
			return contributorHandles.toArray(new IContributorHandle[contributorHandles.size()]);
		}
	}

	/**
	 * Validity is decided by the cache alone.
	 */
	public boolean isValidContext(UUID context) throws TeamRepositoryException {
		return cache.isValidContext(context);
	}
	
	/**
	 * Stores the URL-to-context mapping, then adds it to the mapping cache in the same
	 * transaction. The public context is refused whether it is named by its reserved URL string or
	 * by its id.
	 */
	public void addContextURLMapping(final String contextURL, final UUID contextId) throws TeamRepositoryException {
		if (contextURL==null)
			throw new IllegalArgumentException("Context URL must not be null");
		if (contextId ==null)
			throw new IllegalArgumentException("Context must not be null");
		if (contextURL.equals("_PUBLIC_CONTEXT")||contextId.equals(IContext.PUBLIC))
			throw new IllegalArgumentException("Public context mapping cannot be modified");
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
				itemContextMediator.addContextURLMapping(contextURL, contextId);
				contextURLMappingCache.addContextURLMapping(contextURL, contextId);
				return null;
			}
		});	
	}


	/**
	 * Removes the mapping by URL from the store and then from the cache; only the reserved public
	 * URL is refused.
	 */
	public void removeContextURLMapping(final String contextURL) throws TeamRepositoryException {
		if (contextURL ==null)
			throw new IllegalArgumentException("Context URL must not be null");

		if (contextURL.equals("_PUBLIC_CONTEXT"))
			throw new IllegalArgumentException("Public context URL mapping cannot be removed");

		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
				itemContextMediator.removeContextURLMapping(contextURL);
				contextURLMappingCache.removeContextURLMapping(contextURL);
				return null;
			}
		});	
	}
	
	/**
	 * Removes the mapping that points at the given context id, from the store and then from the
	 * cache; the public context id is refused.
	 */
	public void removeContextURLMappingForContext(final UUID contextId) throws TeamRepositoryException {
		if (contextId ==null)
			throw new IllegalArgumentException("Context must not be null");

		if (contextId.equals(IContext.PUBLIC))
			throw new IllegalArgumentException("Public context URL mapping cannot be removed");
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
				itemContextMediator.removeContextURLMapping(contextId);
				contextURLMappingCache.removeContextURLMapping(contextId);
				return null;
			}
		});	
	}	
	
	/**
	 * Cache lookup only; isUserInContextURL treats a null result as meaning no mapping exists.
	 */
	public UUID getContextIDFor(String contextURL) throws TeamRepositoryException {
		return contextURLMappingCache.getContextId(contextURL);
	}
	
}
