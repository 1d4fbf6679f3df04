/*
 * Data-access object that each IRepositoryRunnable receives: it creates, saves, deletes, fetches
 * and queries items, tracks changes made in the current transaction, and stores content. Content
 * goes in two steps: rememberFutureContent records the data, then claimOrConfirmContent must run
 * in the saving transaction before commit. preCommitNotify, postCommitNotify and rolledBack are
 * the hooks for the end of a transaction.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;

import java.io.InputStream;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public interface IRepositoryDataMediator {

	/**
	 * Hardcoded UUID for the admin app user.
	 * 
	 * Use it in preference to accessing Contributor.ADMIN_UUID when referencing the contributor who make changes to the server "by hand"
	 */
	final UUID ADMIN_UUID = Contributor.ADMIN_UUID;

	/**
	 * Hardcoded UUID used when making anonymous requests (not logged in).
	 */
	final UUID GUEST_UUID = Contributor.GUEST_UUID;
	
	/**
	 * A String[] constant whose value is null, matching the extensions parameters of the fetch
	 * methods; passing it is the same as passing null.
	 */
	public static final String[] COMPLETE = null;
	
	/**
	 * Callback for fetchContent that takes the StoredContent read for the requested id.
	 */
	public static interface IContentReceiver {
		public void receiveContent(StoredContent content) throws InternalRepositoryException;
	}
	
	/**
	 * Passed to visitPendingChanges: acceptDelete takes a deleted item's handle, and acceptState
	 * takes an item state plus a flag telling whether that state is new.
	 */
	public static interface PendingChangesVisitor {
	    public void acceptDelete(IItemHandle item);
	    public void acceptState(IItem item, boolean newState);
	}

	/**
	 * Returns the IMediatorService for an EClass type.
	 */
	public IMediatorService serviceFor(EClass type) throws InternalRepositoryException;

	/**
	 * Needs the metadata provider and mapping services, as all three queryData overloads do.
	 */
	public RepositoryRoot getRepositoryRoot(IComponentMetadataProviderManagerService providerService, IMappingService mappingService) throws TeamRepositoryException;
	public boolean itemExists(IItemHandle itemRef) throws TeamRepositoryException;
	/**
	 * Create and save methods come in pairs for simple, auditable and unmanaged items;
	 * updateSimpleItem returns a SimpleItem and, like saveAuditable, declares StaleDataException.
	 */
	public void createSimpleItem(SimpleItem item) throws TeamRepositoryException;
	public void createAuditable(Auditable item) throws TeamRepositoryException;
	public void createUnmanagedItem(UnmanagedItem item) throws TeamRepositoryException;
	public SimpleItem updateSimpleItem(SimpleItem item) throws TeamRepositoryException, StaleDataException;
	public void saveAuditable(Auditable item) throws TeamRepositoryException,StaleDataException ;
	public void saveUnmanagedItem(UnmanagedItem item) throws TeamRepositoryException;
	/**
	 * Deletes are overloaded on handle type, and each takes the modifying contributor.
	 */
	public void delete(SimpleItemHandle ref, ContributorHandle modifier) throws TeamRepositoryException;
	public void delete(AuditableHandle ref, ContributorHandle modifier) throws TeamRepositoryException;
	/**
	 * Runs an AstQuery with the given params and returns its results as a list of Object arrays.
	 */
	public List<Object[]> queryData(IComponentMetadataProviderManagerService providerService, IMappingService mappingService, AstQuery query, Object[] params) throws InternalRepositoryException, TeamRepositoryException;
    /**
     * The flag is a boxed Boolean, so null can be passed as well as true or false.
     */
    public List<Object[]> queryData(IComponentMetadataProviderManagerService _providerService, IMappingService _mappingService, AstQuery query, Object[] params, Boolean isFilterOnReadPermission) 
    		throws InternalRepositoryException, TeamRepositoryException; 
    /**
     * Queries for the set of items for each of the provided item ids.  The provided array will have any required
     * filtering applied on it.  May return a new array without the appropriate items.  This array must be immutable.
     * @param _providerService
     * @param _mappingService
     * @param query
     * @param params
     * @param itemIds
     * @throws InternalRepositoryException
     * @throws TeamRepositoryException
     */
    public List<Object[]> queryData(IComponentMetadataProviderManagerService _providerService, IMappingService _mappingService, AstQuery query, Object[] params, UUID[] itemIds) 
    		throws InternalRepositoryException, TeamRepositoryException;
    
	/**
	 * Fetch by handle with an extensions array; fetchItems by handle list takes none.
	 */
	public Item fetchItem(ItemHandle ref, String[] extensions) throws TeamRepositoryException;
	
	/**
	 * Fetches managed items of one type by a list of ids.
	 */
	public List<ManagedItem> fetchItems(ItemType type, List<UUID> ids, String[] extensions) throws TeamRepositoryException;
	public List<Item> fetchItems(List<IItemHandle> refs) throws TeamRepositoryException;
	public IItem fetchState(ItemHandle ref, String[] extensions) throws TeamRepositoryException;
	public List<Item> fetchStates(List<? extends IItemHandle> refs, String[] extensions) throws TeamRepositoryException;
	/**
	 * Returns state handles for the item and throws only InternalRepositoryException.
	 */
	public IItemHandle[] fetchAllStates(ItemHandle itemRef) throws InternalRepositoryException;	
	/**
	 * Do not use this method unless you really mean it
	 * @param stateHandle
	 * @throws InternalRepositoryException
	 */
	Item fetchStateBypassCache(IItemHandle stateHandle) throws InternalRepositoryException;
	
	/**
	 * Called around transaction end: before commit, after commit, or after rollback.
	 */
	public void preCommitNotify() throws TeamRepositoryException;	
	public void postCommitNotify() throws TeamRepositoryException;
	public void rolledBack();
	
	/**
	 * Saves within the current transaction using the given content service and returns a UUID;
	 * pending changes are exposed through visitPendingChanges, statesSavedInTxn and
	 * itemsDeletedInTxn.
	 */
	public UUID saveItemInTxn(IItem item, IContributorHandle thisContributor, IInternalContentService contentService) throws TeamRepositoryException;
	public void deleteItemInTxn(IItemHandle h, IContributorHandle thisContributor) throws TeamRepositoryException;
	public void visitPendingChanges(PendingChangesVisitor visitor);
	public List<IItemHandle> statesSavedInTxn();
	public List<IItemHandle> itemsDeletedInTxn();
	
	public void abortTxnIfModified(IManagedItemHandle handle) throws TeamRepositoryException;
	
	/**
	 * Records content under the id with a data length and a separate encoded length, the
	 * compression method, a CRC-32, a content hash and a predecessor hash; claimOrConfirmContent
	 * must follow before commit.
	 */
	public void rememberFutureContent(String id, LineDelimiter lineDelim, UUID contentHash, UUID predecessorContentHash, InputStream data, 
          long dataLen, long encodedLen, CompressionMethod compression, HashCode crc32, String mimeType) throws TeamRepositoryException;

	/**
	 * This or confirm *must* be called after rememberFutureContent() and before transaction commit in the context of the transaction that saved
	 * the item that references the content
	 * @param item
	 * @param content
	 * @param confirm
	 */
	public void claimOrConfirmContent(Item item, Content content, boolean confirm) throws TeamRepositoryException;
	
	/**
	 * Takes a list of content ids of unchecked element type and returns StoredContent metadata.
	 */
	public List<StoredContent> getContentMetadata(List<?> contentIds) throws TeamRepositoryException;
	
	/**
	 * Hands the content to the receiver and takes a read-permission checker as well.
	 */
	public void fetchContent(UUID contentId, IContentReceiver receiver, IContentReadPermissionChecker permCheck)
            throws TeamRepositoryException;

    /**
     * The cutoff is a time in milliseconds, e.g. one hour ago is System.currentTimeMillis() -
     * 3600000.
     */
    public void cleanupUnclaimedContent(long cutoffTimeMs) throws InternalRepositoryException;
    
    public UUID getContentDeltaPredecessor(UUID contentId) throws InternalRepositoryException;

    /**
     * Passes the stored content to an extractor whose extract may throw IOException, while this
     * method declares only InternalRepositoryException.
     */
    public void readContent(UUID contentId, IStoredContentExtractor extractor) throws InternalRepositoryException;
    public void saveContent(StoredContent content) throws InternalRepositoryException;
    public boolean contentExists(UUID contentId) throws InternalRepositoryException;



}
