/*
 * Manages contributor (user) items in the repository: saving them, deleting them, attaching their
 * details item, and looking up item ids and the archived flag by user id through a cache. Each
 * public entry point validates its arguments and checks permission outside any transaction, then
 * runs a private do* helper inside runInTransaction, so item saves, deletes, cache updates and
 * license changes happen in one transaction. The cache, transaction service and query service are
 * set in activate and cleared in deactivate, so activate must run before any public method. Saves
 * and deletes keep the cache in step through replace and invalidateAfterTxn calls.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;

public class ContributorService extends AbstractService implements IContributorService, IInternalContributorService
{
		
    /**
     * Keys for localized message patterns in Messages, used only to build the text of the user-id
     * collision exception.
     */
    private static final String NLS_EXISTING_USER = "ContributorService.ExistingUser";//$NON-NLS-1$

	private static final String NLS_NEW_USER = "ContributorService.NewUser";//$NON-NLS-1$

    private static final String NLS_USER_ALREADY_EXISTS = "ContributorService.UserAlreadyExists";//$NON-NLS-1$

    /**
     * Key value for the "caseInsensitiveUserIds" property. Set to true if case insensitive usernames should be used,
     * false if case sensitive usernames should be used.
     */
    private static final String PROPERTY_INSENSITIVE_USERIDS = "caseInsensitiveUserIds"; //$NON-NLS-1$
    /**
     * Maps user ids to the item id and archived flag. It is built in activate with the configured
     * case rule and set to null in deactivate.
     */
    private ContributorCache userIdToCacheInfo;

    /**
     * A copy of the case rule given to the cache, so that checkForUserIdCollision compares stored
     * user ids the same way the cache looks them up.
     */
    private boolean caseInsensitiveUserIds;
    
	/**
	 * Passed to the cache's get, replace and invalidateAfterTxn calls, together with queryService
	 * where the call takes it.
	 */
	private IInternalTransactionService txnSvc;

	private IQueryService queryService;

    public ContributorService()
    {
        super();
    }

    @Override
    protected void activate() 
    {
        super.activate();
        this.txnSvc = getService(IInternalTransactionService.class);
        this.queryService = getService(IQueryService.class);

        // The one local value goes both to the cache constructor and to the field, so the cache
        // and the collision check cannot disagree on case.
        final boolean caseInsensitiveUserIds = getBooleanConfigProperty(PROPERTY_INSENSITIVE_USERIDS);
        
		this.userIdToCacheInfo = new ContributorCache(caseInsensitiveUserIds);
		this.caseInsensitiveUserIds = caseInsensitiveUserIds;

    }

    /**
     * The permission service is looked up on each call. A caller without the role gets a
     * PermissionDeniedException and the operation stops before any transaction starts.
     */
    private void assertPermission(String roleName) throws PermissionDeniedException
    {
        IPermissionService permissionService = getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }

	/**
     * Checks whether another item exists with the same userId.
     * <p>If no items exist using that userId, then the operation returns with no action. Otherwise, a stale item exception is thrown.</p>
     * <p>If another item exists that matches on item ID, then the operation has no effect</p>
     *
     * @param contributorWorkingCopy The contributor working copy
     */
    private void checkForUserIdCollision(final IContributor contributorWorkingCopy, String newUserId)
        throws TeamRepositoryException, StaleDataException 
    {
        // The lookup goes through the cache and trims the id. A null result means no contributor
        // holds the id, so there is no collision.
        IContributorHandle otherItemHandle = fetchContributorByUserId(newUserId);
        if(otherItemHandle == null) return;

        // Is the item we're updating?
        if(contributorWorkingCopy.sameItemId(otherItemHandle)) return;

        // Oops, there's another item by that ID!
        try 
        {
            // Fetches the full item to read its stored user id. If that item no longer exists, the
            // ItemNotFoundException below is treated as no collision.
            final IContributor otherItem = (IContributor)getRepoItemService().fetchItem(otherItemHandle, IRepositoryItemService.COMPLETE);
            // paranoia, check to make sure new and current users actually match
            final String otherId = otherItem.getUserId();
            // A match under the configured case rule throws. An item returned for this id whose
            // stored user id differs under that rule passes.
            if(caseInsensitiveUserIds ? otherId.equalsIgnoreCase(newUserId) : otherId.equals(newUserId))
            {
				// The message has three parts: the already-exists text, then a newline and tab
				// before the existing item, then a newline and tab before the new working copy.
				StringBuilder buffer = new StringBuilder(90);
				String pattern = Messages.getClientString(NLS_USER_ALREADY_EXISTS);
            	String message = NLS.bind(pattern, (newUserId), new Object[0]);
            	buffer.append(message);
            	buffer.append('\n');
            	buffer.append('\t');
            	pattern = Messages.getClientString(NLS_EXISTING_USER);
            	message = NLS.bind(pattern, (otherItem), new Object[0]);
            	buffer.append(message);
            	buffer.append('\n');
            	buffer.append('\t');
            	pattern = Messages.getClientString(NLS_NEW_USER);
            	message = NLS.bind(pattern, (contributorWorkingCopy), new Object[0]);
            	buffer.append(message);
                String msg = buffer.toString();
                StaleDataException e = new StaleDataException(msg);
                // The rejected working copy is attached to the exception, so the caller gets back
                // the item whose save failed.
                e.setData(contributorWorkingCopy);
                throw e;
            }
            otherItemHandle = null;
        }
        catch (ItemNotFoundException e) 
        {
            otherItemHandle = null;
        }
    }

    @Override
    protected void deactivate() 
    {
		// After this, the public methods would hit null fields until activate runs again.
		this.userIdToCacheInfo = null;
        this.txnSvc = null;
        this.queryService = null;
        super.deactivate();
    }


    private void assertContributorNotNull(IContributorHandle contrib) 
    {
        if(contrib == null)
        {
            throw new IllegalArgumentException("Contributor must not be null");
        }
    }


    /**
     * Deletes a contributor, its details item and its license assignments. The admin and guest ids
     * are rejected before the permission check, so even a JazzAdmins member gets an
     * IllegalArgumentException for them. Unlike a save, deleting your own record gives no
     * exemption from the JazzAdmins check.
     */
    public void deleteContributor(final IContributorHandle contributorHandle) throws TeamRepositoryException
    {
        assertContributorNotNull(contributorHandle);

        if (isAdminOrGuest(contributorHandle))
        {
        	throw new IllegalArgumentException("Guest and Admin contributor cannot be deleted");
        }

        assertPermission("JazzAdmins");  // admin

        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable(){

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
            {
                doDeleteContributor(contributorHandle, txMediator);
                return null;
            }});
    }
    
 
    private void doDeleteContributor(IContributorHandle contributorHandle, IRepositoryDataMediator txMediator)
        throws TeamRepositoryException
    {
        IContributor contributor;
        // The complete item is fetched before the delete, because its user id and details handle
        // are needed after the item itself is gone.
        contributor = (IContributor)getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        String userId = contributor.getUserId();
        // Cache invalidation for the old user id is scheduled before the delete.
        userIdToCacheInfo.invalidateAfterTxn(userId, txnSvc, queryService);
        
        getRepoItemService().deleteItemInTxn(contributorHandle);
        
        // The details handle is null for a contributor that never had details, and then there is
        // nothing more to delete.
        if (contributor.getDetails() != null)
        {
            getRepoItemService().deleteItemInTxn(contributor.getDetails());
        }

        ILicenseAdminService licenseAdminService = getService(ILicenseAdminService.class);
        // Licenses are released in the same transaction as the delete.
        licenseAdminService.unassignAllLicenses(contributorHandle);
    }


    /**
     * Runs inside the save transaction in this order: collision check, fetch of the stored
     * predecessor, details fix-up, save, cache update, and then a fresh fetch of the stored item.
     */
    private IContributor doSaveContributor(IContributor contributorWorkingCopy,
            IRepositoryDataMediator txMediator) throws TeamRepositoryException
    {                   
        String newUserId = contributorWorkingCopy.getUserId();
        checkForUserIdCollision(contributorWorkingCopy, newUserId);

        IContributor predecessor;
        
        // A new item has no stored version, so further down it only gets a cache replace and no
        // invalidation.
        if(contributorWorkingCopy.isNewItem()) 
        {
            predecessor = null;
        }
        else
        {
            predecessor = (IContributor)getRepoItemService().fetchItem(contributorWorkingCopy, IRepositoryItemService.COMPLETE);
        }
        
        // ensure that when a contributor gets saved, a contributor details instance gets always stored
        if(contributorWorkingCopy.isPropertySet(IContributor.DETAILS_PROPERTY) && (contributorWorkingCopy.getDetails() == null))
        {
            IContributorDetails details = createEmptyContributorDetail();
            getRepoItemService().saveItem(details);
            
            if(predecessor != null)
            {
                IContributorDetailsHandle detailsHandle = predecessor.getDetails();
                
                if(detailsHandle != null)
                {
                    getRepoItemService().deleteItemInTxn(detailsHandle);
                }
            }
            
            contributorWorkingCopy.setDetails((IContributorDetailsHandle)details.getItemHandle());
        }
        
        getRepoItemService().saveItem(contributorWorkingCopy);
        UUID itemId = contributorWorkingCopy.getItemId();
        boolean isArchived = contributorWorkingCopy.isArchived();
        
        // For a new contributor, its user id is mapped to its item id and archived flag.
        if(predecessor == null) 
        {
            userIdToCacheInfo.replace(newUserId, itemId, contributorWorkingCopy.isArchived(), txnSvc);
        }
        else 
        {
            String oldUserId = predecessor.getUserId();
            // The cache is touched only when the user id or the archived flag changed. For
            // example, renaming "ann" to "anna" invalidates "ann" and maps "anna" to the same item
            // id. This equals test is case-sensitive whatever the cache rule is, so "Ann" to "ann"
            // also updates the cache.
            if(!newUserId.equals(oldUserId) || (isArchived != predecessor.isArchived())) {
                userIdToCacheInfo.invalidateAfterTxn(oldUserId, 
						txnSvc, 
						queryService);
                userIdToCacheInfo.replace(newUserId, itemId, isArchived, txnSvc);
                // Archiving a contributor releases all its licenses. This branch runs only when
                // the flag is now true.
                if(isArchived)
                {
                	ILicenseAdminService licenseAdminService = getService(ILicenseAdminService.class);
                    licenseAdminService.unassignAllLicenses(contributorWorkingCopy);
                }
            }
        }
        // Returns the stored state as fetched after the save, not the caller's working copy.
        return (IContributor)getRepoItemService().fetchItem(contributorWorkingCopy, IRepositoryItemService.COMPLETE);
    }
    
    private IContributorDetails createEmptyContributorDetail() 
    {
        // Creates the item but does not save it, so the caller must save it. The context is set to
        // public, as for contributors.
        IContributorDetails details = (IContributorDetails)IContributorDetails.ITEM_TYPE.createItem();
        setContext(details);
        return details;
    }

    /**
     * Saves the given details item and makes sure the contributor points at it. If the contributor
     * already references the same item id, nothing else changes. Otherwise its old details item is
     * deleted and a working copy pointing at the new item is saved. For example, a contributor
     * with details D1 given D2: D2 is saved, D1 is deleted, and the contributor is saved pointing
     * at D2.
     */
    private IContributorDetails doSetContributorDetails(IContributorHandle contributorHandle,
        IContributorDetails detailsWorkingCopy, IRepositoryDataMediator txMediator) throws TeamRepositoryException
    {
        getRepoItemService().saveItem(detailsWorkingCopy);
        IContributorDetails details = (IContributorDetails)getRepoItemService().fetchItem(detailsWorkingCopy, IRepositoryItemService.COMPLETE);
        IContributor contributor = (IContributor)getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        
        if(contributor != null)
        {
            IContributorDetailsHandle detailsHandle = contributor.getDetails();
            
            if(!((detailsHandle != null) && detailsHandle.sameItemId(details)))
            {
                if(detailsHandle != null)
                {
                    getRepoItemService().deleteItemInTxn(detailsHandle);
                }

                // The fetched item cannot be written, so a working copy is needed to call
                // setDetails and save.
                contributor = (IContributor)contributor.getWorkingCopy();
                contributor.setDetails((IContributorDetailsHandle)details.getItemHandle());
                getRepoItemService().saveItem(contributor);
            }
        }
        
        return details;
    }

    /**
     * Returns null when no contributor has the user id. Otherwise it returns a handle built only
     * from the cached item id.
     */
    public IContributorHandle fetchContributorByUserId(final String userId) throws TeamRepositoryException {       
        UUID itemId = fetchContributorItemIdByUserId(userId);
        if(itemId == null) return null;

        ContributorHandle handle = (ContributorHandle)IContributor.ITEM_TYPE.createItemHandle(itemId, null);
        return handle;
    }

	public UUID fetchContributorItemIdByUserId(final String userId) throws TeamRepositoryException {
		// Trims the id and rejects a null or blank one before the cache lookup, so " bob " and
		// "bob" resolve alike.
		String checkedUserId = checkUserIdArg(userId);
		ContributorCache.UserCacheInfo info = getInfoFromCache(checkedUserId);        
		if(info == null) return null;
		return info.getItemId();
	}

    /**
     * Wraps an InterruptedException from the cache in an InternalRepositoryException, so callers
     * see only repository exceptions.
     */
    private ContributorCache.UserCacheInfo getInfoFromCache(String userId)
            throws TeamRepositoryException, InternalRepositoryException
    {
        ContributorCache.UserCacheInfo info = null;
        try 
        {
            info = userIdToCacheInfo.get(userId, txnSvc, queryService);
        }
        catch (InterruptedException e) 
        {
            throw new InternalRepositoryException(e);
        }
        return info;
    }

    /**
     * Returns the trimmed id. For example, "  bob " becomes "bob", while "   " fails the empty
     * test after trimming.
     */
    private String checkUserIdArg(String userId) {
        if(userId == null) 
        {
            throw new IllegalArgumentException("Contributor userId must not be null.");
        }
        userId = userId.trim();
        if(userId.length() == 0) 
        {
            throw new IllegalArgumentException("Invalid Contributor User Id. Contributor userId must not be empty");
        }
        return userId;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.service.IContributorService#fetchIsArchived(java.lang.String)
     */
    public boolean fetchIsArchived(String userId) throws TeamRepositoryException {
        userId = checkUserIdArg(userId);
        ContributorCache.UserCacheInfo info = getInfoFromCache(userId);
        // An unknown user id is an error here, whereas fetchContributorItemIdByUserId returns null
        // for it.
        if(info == null) 
        {
            String message = NLS.bind("Unknown user id: {0}", userId, new Object[0]);
            throw new TeamRepositoryException(message);
        }
        return info.isArchived();
    }

    private IInternalTransactionService getInternalTransactionService() 
    {
        // Both service getters look up the service on every call instead of using the fields set
        // in activate.
        return getService(IInternalTransactionService.class);
    }

    
    private IRepositoryItemService getRepoItemService() 
    {
        return getService(IRepositoryItemService.class);
    }


    /**
     * Compares only against the two fixed admin and guest item ids. Other contributors are not
     * protected by this check.
     */
    private boolean isAdminOrGuest(IContributorHandle contributorHandle) 
    {
        UUID itemId = contributorHandle.getItemId();
        if (itemId.equals(Contributor.ADMIN_UUID) || itemId.equals(Contributor.GUEST_UUID))
        {
        	return true;
        }
        
        return false;
    }
    
    /**
     * Tests if the contribor being saved is the contributor authenticated for the current reuest or not
     * @return true if the current user is saving their own data
     */
    private boolean isOwner(IContributorHandle contributorToBeSaved) 
    {
    	// With no authenticated contributor the result is false, so callers then require
    	// JazzAdmins.
    	IContributorHandle authenticatedContributor = getAuthenticatedContributor();
        if (authenticatedContributor != null)
        {
            return authenticatedContributor.sameItemId(contributorToBeSaved);
        }
        
        return false;
    }
    
    /**
     * Normalizes the name, user id and email address by trimming them.
     * The contributor working copy must have been checked before to be non null and pointing at a complete item.
     */
    private void normalizeContributorNameUserIdAndEmail(IContributor contributor)
    {
        // Assumes name, user id and email are non-null. saveContributor checks this in its
        // validate calls, which therefore must run first.
        contributor.setName(contributor.getName().trim());
        contributor.setUserId(contributor.getUserId().trim());
        contributor.setEmailAddress(contributor.getEmailAddress().trim());
    }
    
    private void setContext(IContributor contributor) 
    {
        contributor.setContextId(IContext.PUBLIC);
    }

    private void setContext(IContributorDetails details) 
    {
        details.setContextId(IContext.PUBLIC);
    }
    
    /**
     * Checks run in this order: null, working copy, complete, archiving of admin or guest, field
     * validation, then permission, which is skipped when saving your own record. Only after these
     * is the copy trimmed, given a public context and saved in a transaction. The validators trim
     * only to test for emptiness; the stored values are trimmed at the normalize step.
     */
    public IContributor saveContributor(final IContributor contributorWorkingCopy) throws TeamRepositoryException
    {
        assertContributorNotNull(contributorWorkingCopy);
        
        if (!contributorWorkingCopy.isWorkingCopy())
        {
        	throw new IllegalArgumentException("Contributor must be a working copy");
        }

        if (!contributorWorkingCopy.isComplete())
        {
        	throw new IllegalArgumentException("Contributor must be complete");
        }
        
        // Saving admin or guest is allowed as long as the working copy is not archived.
        if (isArchivingAdminOrGuest(contributorWorkingCopy)) 
        {
            throw new IllegalArgumentException("Admin and Guest users cannot be archived.");
        }

        validateContributorName(contributorWorkingCopy);
        validateContributorUserId(contributorWorkingCopy);
        validateContributorEmail(contributorWorkingCopy);
        
        if (!isOwner(contributorWorkingCopy))
        {
        	assertPermission("JazzAdmins");  // admin
        }
        
        normalizeContributorNameUserIdAndEmail(contributorWorkingCopy);
        setContext(contributorWorkingCopy);

        Object finalResult = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable()
        {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
			{
				return doSaveContributor(contributorWorkingCopy, txMediator);
			}});
        
        return (IContributor)finalResult;
    }

	private boolean isArchivingAdminOrGuest(final IContributor contributor) 
	{
		// Returns false for any other contributor. For admin or guest it returns the working
		// copy's archived flag.
		if(!contributor.getItemId().equals(Contributor.ADMIN_UUID) && 
				!contributor.getItemId().equals(Contributor.GUEST_UUID)) 
		{
			return false;
		}
		else 
		{
			return contributor.isArchived();
		}
	}

	private void validateContributorName(final IContributor contributorWorkingCopy) 
	{
		if(contributorWorkingCopy.getName() == null)
		{
			throw new IllegalArgumentException("Contributor name must not be null");
		}
		// Trimming here is only for the test, so a name of "  " is rejected but the value itself
		// is not changed yet.
		if(contributorWorkingCopy.getName().trim().length() == 0)
		{
			throw new IllegalArgumentException("Invalid Contributor Name. Contributor name must not be empty");
		}
	}
	
	private void validateContributorUserId(final IContributor contributorWorkingCopy) 
	{
		checkUserIdArg(contributorWorkingCopy.getUserId());
	}

	private void validateContributorEmail(final IContributor contributorWorkingCopy) 
	{
		if(contributorWorkingCopy.getEmailAddress() == null)
		{
			throw new IllegalArgumentException("Contributor Email address must not be null");
		}
		if(contributorWorkingCopy.getEmailAddress().trim().length() == 0)
		{
			throw new IllegalArgumentException("Invalid Contributor Email address. Contributor Email address must not be empty");
		}
	}

    /**
     * Owners may set their own details, and anyone else needs JazzAdmins. The details context is
     * set to public before the transaction, and null arguments are rejected before the permission
     * check.
     */
    public IContributorDetails setContributorDetails(final IContributorHandle contributorHandle, final IContributorDetails detailsWorkingCopy) throws TeamRepositoryException
    {
    	assertContributorNotNull(contributorHandle);
        
        if(detailsWorkingCopy == null)
        {
        	throw new IllegalArgumentException("Contributor Details must not be null");
        }
            
        if (!isOwner(contributorHandle))
        {
        	assertPermission("JazzAdmins");  // admin
        }
        
        setContext(detailsWorkingCopy);
        
        Object finalResult = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable()
        {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
			{
				return doSetContributorDetails(contributorHandle, detailsWorkingCopy, txMediator);
			}});
        
        return (IContributorDetails)finalResult;
    }


}
