/*
 * Shared persistence logic for item mediators. Each instance is bound to one EMF class: the
 * constructor derives the item type and its flags, and the type's database id is cached lazily on
 * first use. Existence checks combine three inputs: the item's clean-up status, an optional import
 * status, and the item's ITEM_TYPES row, whose type id is compared with this class's id. The
 * result is exists, deleted or unknown, and the pre-import and pre-save variants turn a deleted
 * result into StaleDataException. Deletes, context-member writes and context-URL writes are sent
 * as IRow objects to a row receiver obtained for the connection and query rewriter. Reads run SQL
 * through prepared statements, and the local query helpers close their result sets and statements
 * in finally blocks.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.delete.AbstractBackgroundDeleter;
import com.ibm.team.repository.service.internal.dataaccess.delete.AuditDelete;
import com.ibm.team.repository.service.internal.dataaccess.delete.ContentCleanup;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemCleanup;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextMembersInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextMembersRemover;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextURLMappingInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextURLMappingRemover;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextURLMappingUpdater;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Parent class for the concrete (persistent, non-abstract) Mediator services.
 */
abstract class BaseMediatorService extends AbstractDocumentMediatorService implements
	IMediatorService, IItemContextMediatorService, IMigrationMediatorService
{

    /**
     * Three-way result of getItemKnownStatus; ITEM_UNKNOWN means no row and no import status says
     * the item exists, and callers treat it as not existing rather than as deleted.
     */
    enum ItemKnownStatus { ITEM_DELETED, ITEM_EXISTS, ITEM_UNKNOWN };

    /**
     * Message templates are resolved once when the class loads and filled in with NLS.bind where
     * they are thrown, e.g. UNKNOWN_STATUS_MSG with the status and UNEXPECTED_NUMBER_OF_ROWS_MSG
     * with the row count.
     */
    static final String ITEM_OF_ANOTHER_TYPE_MSG = com.ibm.team.repository.migration.internal.nls.Messages.getServerString("BaseMediatorService.itemOfAnotherType"); //$NON-NLS-1$
    static final String UNKNOWN_STATUS_MSG = com.ibm.team.repository.migration.internal.nls.Messages.getServerString("BaseMediatorService.unknownStatus"); //$NON-NLS-1$
    static final String ANOTHER_ITEM_EXISTS_MSG = com.ibm.team.repository.migration.internal.nls.Messages.getServerString("BaseMediatorService.sameItemId"); //$NON-NLS-1$
    static final String ITEM_IMPORTED_ALREADY_DELETED_MSG = com.ibm.team.repository.migration.internal.nls.Messages.getServerString("BaseMediatorService.itemToIMportAlreadyDeleted"); //$NON-NLS-1$
    static final String ITEM_TO_SAVE_ALREADY_DELETED_MSG = com.ibm.team.repository.migration.internal.nls.Messages.getServerString("BaseMediatorService.itemToSaveAlredayDeleted"); //$NON-NLS-1$
    static final String UNEXPECTED_NUMBER_OF_ROWS_MSG = com.ibm.team.repository.migration.internal.nls.Messages.getServerString("BaseMediatorService.unexpectedNumberOfRows"); //$NON-NLS-1$

    /**
     * Each template below is passed through rewriteQuery before it is prepared, and its ? markers
     * are bound in the order of the parameter arrays built by the callers.
     */
    private static final String SELECT_ITEM_TYPE = "Select {ITEM_UUID}, {ITEM_TYPE_DBID} from {REPOSITORY.ITEM_TYPES}  where {ITEM_UUID} = ?"; //$NON-NLS-1$
    private static final String IS_CONTEXT_MEMBER_PRESENT_QUERY = "select {CONTEXT_UUID} from {REPOSITORY.CONTEXT_MEMBERS} Where {CONTEXT_UUID} = ? AND {MEMBER_UUID} = ?"; //$NON-NLS-1$
    private static final String CONTEXTS_FOR_USER_QUERY = "select {CONTEXT_UUID} from {REPOSITORY.CONTEXT_MEMBERS} Where {MEMBER_UUID} = ?"; //$NON-NLS-1$
    /**
     * With no distinct, this returns one row per membership row, so a context with several members
     * appears several times.
     */
    private static final String ALL_CONTEXTS_QUERY = "select {CONTEXT_UUID} from {REPOSITORY.CONTEXT_MEMBERS}"; //$NON-NLS-1$
    private static final String MEMBERS_OF_CONTEXT_QUERY = "select {MEMBER_UUID} from {REPOSITORY.CONTEXT_MEMBERS} Where {CONTEXT_UUID} = ?"; //$NON-NLS-1$
    /**
     * fetchContextId expects at most one row from this lookup and throws when it finds more.
     */
    private static final String CONTEXT_ID_FOR_CONTEXT_URL_QUERY = "select {CONTEXT_UUID} from {REPOSITORY.CONTEXT_URL_MAPPING} Where {CONTEXT_URL} = ?"; //$NON-NLS-1$

    /**
     * The concrete EClass this mediator serves; the item type and the four flags below are derived
     * from it once in the constructor and never reassigned.
     */
    protected final EClass clazz;
    protected final ItemType itemType;

    protected final boolean isAuditable;
    protected final boolean isSimpleItem;
    protected final boolean isVersionable;
    protected final boolean isContentOwner;

    /**
     * Cached database id for clazz, valid only while itemTypeInitializedFrom still refers to the
     * current types map; it is written only inside the synchronized block of initItemTypeDbId.
     */
    private Integer itemTypeDbId= null;
    
    /**
     * The {@link ItemTypesToDBIDs#getTypesMap()} instance the id was read from, to detect a flushed cache.
     */
    private Object itemTypeInitializedFrom= null;

    /**
     * Used to rewrite every query template and handed to each row receiver and background deleter.
     */
    private RepositoryQueryRewriter rewriter;

    /**
     * The type's database id is not resolved here but on the first call to getItemTypeDbId, so
     * construction needs no access to ItemTypesToDBIDs.
     */
    protected BaseMediatorService(IDbProvider provider, EClass clazz, RepositoryQueryRewriter rewriter) {
        super(provider);
		this.clazz = clazz;
		this.rewriter = rewriter;
		itemType = ItemUtil.itemTypeFor(clazz);
        isSimpleItem = itemType.isSimple();
        isAuditable = itemType.isAuditable();
        isVersionable= itemType.isUnmanaged();
        isContentOwner= hasContentReference(clazz);
    }
    
    protected static final EClass CONTENT_CLASS= RepositoryPackage.eINSTANCE.getContent();
    
    /**
     * @return true iff clazz (or a type it contains) has a containment reference to type Content.
     */
    private static boolean hasContentReference(EClass clazz) {
    	// Depth-first walk over all persistent containment references, inherited ones included.
    	// Example: if A contains B and B contains Content, the loop over A recurses into B and
    	// returns true. Non-containment references are skipped, so a plain link to Content does
    	// not make a class a content owner.
    	@SuppressWarnings("unchecked")
		List<EReference> references= clazz.getEAllReferences();
    	for (EReference reference : references) {
			if (ItemUtil.isPersistent(clazz, reference) && reference.isContainment()) {
		    	// The facade target is resolved before the subtype test, so the check applies to
		    	// the real target class.
		    	EClass refType= ItemUtil.getTargetClassIfFacade(reference);
				if (CONTENT_CLASS.isSuperTypeOf(refType))
					return true;
				else if (hasContentReference(refType))
					return true;
			}
		}
    	return false;
    }

    /**
     * Deletes the item's ITEM_TYPES row and inserts the corresponding audit entry.
     * Returns false if the item is already deleted.
     */
    protected boolean baseDelete(Connection conn, ItemHandle handle, ContributorHandle contributor)
	throws TeamRepositoryException
	{
    	// Clean-up status is checked before any database read, so an item that is already
    	// partially deleted returns false without touching ITEM_TYPES or writing an audit row.
    	if (isPartiallyDeleted(handle))
    		return false;
    	
	    Integer fetchedDbId = fetchItemType(conn, handle.getItemId());
	    // A missing ITEM_TYPES row for the id is also treated as already deleted and returns
	    // false.
	    if (fetchedDbId == null)
	    	return false;// Item is already deleted
	    	
	    // The row's type id must match this mediator's class; a row of another type means the id
	    // belongs to a different kind of item, and the delete is refused with the handle attached
	    // to the exception.
	    if (!fetchedDbId.equals(getItemTypeDbId(conn))) {
	    	InternalRepositoryException ex= new InternalRepositoryException(ITEM_OF_ANOTHER_TYPE_MSG);
	    	ex.setData(handle);
	    	throw ex;
	    }

	    // One receiver takes the type-row delete, the optional current-state delete and the audit
	    // insert, in that order.
	    IRowReceiver rr= IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
		DeleteItemRows.deleteItemTypeRow(handle, rr);

	    // Delete CURRENT_STATE_ID row as well for non-versionable namespaces
	    if (!isVersionable)
			DeleteItemRows.deleteCurrentStateIdRow(handle, rr);

	    // The audit row records the item, the deleting contributor, the receiver's transaction
	    // time and this class's type id; the fifth argument is the negation of isContentOwner.
	    IRow row= new AuditDelete(handle, contributor.getItemId(), rr.transactionTime(), getItemTypeDbId(conn), !isContentOwner, false);
	    rr.receiveInsert(row);
	    
	    return true;
	}

    
    protected void baseBackgroundDelete(Connection conn, ItemHandle handle) throws TeamRepositoryException {
    	// At this level, background deletion only runs a ContentCleanup for the handle; runDeleter
    	// accepts any other AbstractBackgroundDeleter.
    	AbstractBackgroundDeleter del= new ContentCleanup(handle);
    	runDeleter(conn, handle, del);
    }
    
    protected void runDeleter(Connection conn, ItemHandle handle, AbstractBackgroundDeleter deleter) throws TeamRepositoryException {
    	// An SQLException from the deleter is wrapped in TeamRepositoryException carrying the
    	// handle; other exceptions from run propagate unchanged.
    	try {
			deleter.run(conn, getQueryRewriter());
		} catch (SQLException ex) {
			TeamRepositoryException ex2= new TeamRepositoryException(ex);
			ex2.setData(handle);
			throw ex2;
		}
    }

    // --- Item exists ---
    
	public boolean itemExists(Connection conn, ItemHandle handle)
	throws TeamRepositoryException
	{
		// No import status is passed, so the answer comes from clean-up status and the ITEM_TYPES
		// row. Deleted and unknown both give false, and an item of another type throws inside
		// getItemKnownStatus instead of returning.
		ItemKnownStatus status= getItemKnownStatus(conn, handle, null);
		if (status == ItemKnownStatus.ITEM_EXISTS)
			return true;
		else if (status == ItemKnownStatus.ITEM_DELETED)
			return false;
		else if (status == ItemKnownStatus.ITEM_UNKNOWN)
			return false;
		else
			throw new InternalRepositoryException(NLS.bind(UNKNOWN_STATUS_MSG, status));
	}

    protected boolean isPartiallyDeleted(UUID itemId) {
        // Builds a handle of this mediator's item type for the bare id, passing null as the second
        // argument, so that the handle-based clean-up check can be applied.
        ItemHandle handle = (ItemHandle)itemType.createItemHandle(itemId, null);
        return ItemCleanup.isPartiallyDeleted(handle);
    }

    /**
     * Returns true if handle identifies an item that was already deleted by clean-up.
     */
    protected static boolean isPartiallyDeleted(ItemHandle handle) {
    	return ItemCleanup.isPartiallyDeleted(handle);
    }
    
    protected ItemKnownStatus getItemKnownStatus(Connection conn, ItemHandle handle, ItemImportStatus itemStatus)
	throws TeamRepositoryException
	{
    	// Item may already have been deleted
    	int pdStatus= ItemCleanup.getPartialDeletionStatus(handle);
    	// Partial-deletion status values 3 and 1 both map to deleted; any other value falls
    	// through to the import-status and database checks.
    	if (pdStatus == 3)
    		return ItemKnownStatus.ITEM_DELETED;
    	else if (pdStatus == 1)
    		return ItemKnownStatus.ITEM_DELETED;

    	// A known import status takes precedence over the database.
    	if (itemStatus == ItemImportStatus.ITEM_ALREADY_IMPORTED)
    		return ItemKnownStatus.ITEM_EXISTS;
    	else if (itemStatus == ItemImportStatus.ITEM_IS_NEW)
    		return ItemKnownStatus.ITEM_UNKNOWN;
		
	    // Check if it is present in the database
	    Integer fetchedDbId = fetchItemType(conn, handle.getItemId());
	    // No row and no import status means the id is unknown, not deleted.
	    if (fetchedDbId == null)
	    	return ItemKnownStatus.ITEM_UNKNOWN; 
	    	
	    // A matching type id is the only database outcome that reports existence.
	    if (fetchedDbId.equals(getItemTypeDbId(conn)))
	    	return ItemKnownStatus.ITEM_EXISTS;
	    	
	    {
			// On a type mismatch, the existing row's type is looked up from its db id to build a
			// handle for the other item. The incoming handle is replaced by its full state's
			// handle when it has one, and both go into the message. This block always throws.
			ItemType existingType= ItemTypesToDBIDs.INSTANCE.getType(fetchedDbId);
			IItemHandle existingHandle= existingType.createItemHandle(handle.getItemId(), null);
			IItemHandle newHandle= handle;
			if (newHandle.hasFullState())
				newHandle= newHandle.getFullState().getItemHandle();
			String msg= NLS.bind(ANOTHER_ITEM_EXISTS_MSG, existingHandle, newHandle);

			TeamRepositoryException ex= new TeamRepositoryException(msg);
			ex.setData(handle);
			throw ex;
		}
	}

	protected boolean itemExistsPreImport(Connection conn, ItemHandle handle, ItemImportStatus itemStatus)
	throws TeamRepositoryException
	{
		// The answer is true for ITEM_ALREADY_IMPORTED and false for ITEM_IS_NEW, with no database
		// read in either case, unless clean-up status marks the item deleted first. Only a deleted
		// result reaches the StaleDataException below, whose message gets the status and the
		// handle.
		ItemKnownStatus status= getItemKnownStatus(conn, handle, itemStatus);
		if (status == ItemKnownStatus.ITEM_EXISTS)
			return true;
		else if (status == ItemKnownStatus.ITEM_UNKNOWN)
			return false;
		
		IItemHandle newHandle= handle;
		if (newHandle.hasFullState())
			newHandle= newHandle.getFullState().getItemHandle();

		String msg= NLS.bind(ITEM_IMPORTED_ALREADY_DELETED_MSG, status, newHandle);
		throw new StaleDataException((msg), handle);
	}
	
	protected boolean itemExistsPreSave(Connection conn, ItemHandle handle)
	throws TeamRepositoryException
	{
		// Same decision as the pre-import check but without an import status, so existence comes
		// from the database row and a deleted result ends in StaleDataException.
		ItemKnownStatus status= getItemKnownStatus(conn, handle, null);
		if (status == ItemKnownStatus.ITEM_EXISTS)
			return true;
		else if (status == ItemKnownStatus.ITEM_UNKNOWN)
			return false;
		
		IItemHandle newHandle= handle;
		if (newHandle.hasFullState())
			newHandle= newHandle.getFullState().getItemHandle();

		String msg= NLS.bind(ITEM_TO_SAVE_ALREADY_DELETED_MSG, status, newHandle);
		throw new StaleDataException((msg), handle);
	}
	
    private void initItemTypeDbId() throws InternalRepositoryException {
    	// The types map is compared by identity: when ItemTypesToDBIDs returns a different map
    	// instance than the one last used, the id is re-read for clazz. Example: the first call
    	// sees null, reads the id and stores the map; later calls with the same map instance do
    	// nothing.
    	synchronized (this) {
    		Map currentAllTypes= ItemTypesToDBIDs.INSTANCE.getTypesMap();
    		if (itemTypeInitializedFrom != currentAllTypes) {
    			itemTypeDbId= ItemTypesToDBIDs.INSTANCE.getDBID(clazz);
    			itemTypeInitializedFrom= currentAllTypes;
    		}
    	}
    }

	/**
	 * @return the item type db id of this item for its concrete persistent entity class only.
	 */
	public Integer getItemTypeDbId(Connection conn) throws InternalRepositoryException {
	    // The refresh check runs on every call, so a replaced types map is noticed before the id
	    // is returned.
	    initItemTypeDbId();
	    return itemTypeDbId;
	}

	public int getItemTypeDbIdInt(Connection conn) throws InternalRepositoryException {
	    // Unboxed form of getItemTypeDbId.
	    return getItemTypeDbId(conn).intValue();
	}
	
	protected Integer fetchItemType(Connection conn, UUID itemId) throws InternalRepositoryException {
		// The item id is the single bound parameter. Each element of data is an Object[] of the
		// selected columns, and the type id is read from index 1.
		List data = MediatorUtils.fetchData(conn, rewriter.rewriteQuery(SELECT_ITEM_TYPE),
				new int[] { 4 }, new Object[] { itemId },
				new int[] { 1, 2 }, 0);
		// Zero rows means no item with this id is recorded; more than one row is an internal error
		// that reports the count.
		if (data.isEmpty())
			return null;

		if (data.size() > 1)
			throw new InternalRepositoryException(NLS.bind(
					UNEXPECTED_NUMBER_OF_ROWS_MSG, data.size()));

		Object[] row = (Object[]) data.get(0);
		Integer fetchedDbId;
		// The type column may come back as BigDecimal or Integer, and both are narrowed with
		// intValue, e.g. BigDecimal 7 becomes Integer 7.
		if (row[1] instanceof BigDecimal)
			fetchedDbId = Integer.valueOf(((BigDecimal) row[1]).intValue());
		else
			fetchedDbId = Integer.valueOf(((Integer) row[1]).intValue());
		return fetchedDbId;	
	}
	
	protected RepositoryQueryRewriter getQueryRewriter() {
		return rewriter;
	}
	
	//-- Item context service methods
	
	public void addUserToContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
		// Membership is checked first, so a second call for the same contributor and context
		// inserts nothing.
		if (isUserInContext(connection, contributorId, contextId)) {
			return;
		}
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
	    IRow row = new ContextMembersInserter(contextId, contributorId);
	    rowReceiver.receiveInsert(row);
	}
	
	public void addUsersToContext(Connection connection, IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		// One receiver serves the whole array, and each contributor found already in the context
		// is skipped.
		for (IContributorHandle contributor : contributors) {
			if (!isUserInContext(connection, contributor.getItemId(), contextId)) {
			    IRow row = new ContextMembersInserter(contextId, contributor.getItemId());
			    rowReceiver.receiveInsert(row);
			}
		}
	}

	public void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID contextId) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
	    IRow row = new ContextMembersRemover(contextId, contributor.getItemId());
	    // No existence check is made before the delete; the receiver is called with 0 and true
	    // here, while the batch removal below passes false.
	    rowReceiver.receiveDelete(row, 0, true);
	}
	
	public void removeUsersFromContext(Connection connection, IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		for (IContributorHandle contributor : contributors) {
		    IRow row = new ContextMembersRemover(contextId, contributor.getItemId());
		    rowReceiver.receiveDelete(row, 0, false);
		}
	}
	
	public void setPublic(Connection connection, UUID contextId, boolean isPublic) throws TeamRepositoryException {
		// Making a context public first deletes through a remover built from the context id alone,
		// then inserts IContext.PUBLIC as a member; each step gets its own receiver from the
		// locator.
		if (isPublic) {
			IRowReceiver deleteRowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		    IRow deleteRow = new ContextMembersRemover(contextId);
		    deleteRowReceiver.receiveDelete(deleteRow, 1, true);
		    IRowReceiver insertRowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		    IRow insertRow = new ContextMembersInserter(contextId, IContext.PUBLIC);
		    insertRowReceiver.receiveInsert(insertRow);
		} else {
			// Making it private removes the PUBLIC member row, then adds the context's own id as a
			// member unless that row is already present; other members are left untouched.
			IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		    IRow row = new ContextMembersRemover(contextId, IContext.PUBLIC);
		    rowReceiver.receiveDelete(row, 1, true);
		    if (isUserInContext(connection, contextId, contextId)) {
				return;
			}
		    IRowReceiver insertRowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		    IRow insertRow = new ContextMembersInserter(contextId, contextId);
		    insertRowReceiver.receiveInsert(insertRow);
		}
	}
	
	public boolean isUserInContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
		String query = rewriter.rewriteQuery(IS_CONTEXT_MEMBER_PRESENT_QUERY);
	    String[] parameters = new String[2];
	    // Parameters are bound as UUID strings in query order, with the context first and then the
	    // member.
	    parameters[0] = contextId.getUuidValue();
	    parameters[1] = contributorId.getUuidValue();
	    return isPresent(connection, query, parameters);
	}
	
	private boolean isPresent(Connection conn, String query, Object[] parameters) throws InternalRepositoryException {
	    PreparedStatement ps= prepareQuery(conn, query, parameters);
	    ResultSet rs= null;
	    // Every matching row is counted, and the result is true only when exactly one row matches.
	    int numberOfRows = 0;
	    try {
	        rs= ps.executeQuery();
	        if (rs != null) {
	            while (rs.next()) {
	            	numberOfRows++;
	            }
	        }          
	    } catch (Exception e) {
	        // Any failure while executing or reading is wrapped with a message that lists the SQL
	        // and the bound parameters.
	        String exceptionMessage = handleException(e, query, parameters);
	        throw new InternalRepositoryException(exceptionMessage, e);
	    } finally {
	        closeResultSet(rs);
	        closePreparedStatement(ps);
	    }
	    if (numberOfRows == 1) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	public List<String> fetchUserContexts(Connection connection, UUID contributorId) throws TeamRepositoryException {
		String query = rewriter.rewriteQuery(CONTEXTS_FOR_USER_QUERY);
	    String[] parameters = new String[1];
	    parameters[0] = contributorId.getUuidValue();
	    return runContextQuery(connection, query, parameters);
	}
	
	public List<String> fetchAllContexts(Connection connection) throws TeamRepositoryException {
		String query = rewriter.rewriteQuery(ALL_CONTEXTS_QUERY);
	    // An empty parameter array, so nothing is bound to the query.
	    String[] parameters = new String[0];
	    return runContextQuery(connection, query, parameters);
	}
	
	private List<String> runContextQuery(Connection conn, String query, Object[] parameters) throws TeamRepositoryException {
	    PreparedStatement ps= prepareQuery(conn, query, parameters);
	    ResultSet rs= null;
	    // Column 1 of each row is read as a string in result order; an empty result gives an empty
	    // list, not null.
	    List<String> userContexts = new ArrayList<String>(10);
	    try {
	        rs= ps.executeQuery();
	        if (rs != null) {
	            while (rs.next()) {
	            	String userContext = rs.getString(1);
	            	userContexts.add(userContext);
	            }
	        }
	        return userContexts;
	    } catch (Exception e) {
	        String exceptionMessage = handleException(e, query, parameters);
	        throw new InternalRepositoryException(exceptionMessage, e);
	    } finally {
	        closeResultSet(rs);
	        closePreparedStatement(ps);
	    }
	}
	
	public List<String> fetchContextMembers(Connection connection, UUID contextId) throws TeamRepositoryException {
		String query = rewriter.rewriteQuery(MEMBERS_OF_CONTEXT_QUERY);
	    String[] parameters = new String[1];
	    parameters[0] = contextId.getUuidValue();
	    return runContextQuery(connection, query, parameters);
	}
	
	/**
	 * Only formats text: a fixed server message, the SQL and each parameter on its own line. For
	 * example, two parameters give lines "parameter[0] = ..." and "parameter[1] = ...". Callers
	 * attach the cause when they wrap it.
	 */
	private String handleException(Exception e, String query, Object[] parameters) {
        StringBuilder sb = new StringBuilder();
        sb.append(com.ibm.team.repository.migration.internal.nls.Messages.getServerString("Error fetching context members")); //$NON-NLS-1$
        sb.append("\n"); //$NON-NLS-1$
        sb.append("SQL Statement = "); //$NON-NLS-1$
        sb.append(query);
        for (int i = 0; i < parameters.length; i++) {
        	Object object = parameters[i];
        	sb.append("\n  parameter["); //$NON-NLS-1$
        	sb.append(i);
        	sb.append("] = "); //$NON-NLS-1$
            sb.append(object);
        }
        return sb.toString();
	}
	
	/**
	 * Fetches the item id and context id of every item in this item type's table.
	 */
	public List<String> findAllItemAndContextIds(Connection connection) throws InternalRepositoryException {
		// The table map comes from the registered mapping service, and column and table names come
		// from that map, so this query is built with String.format and not passed through the
		// rewriter.
		IMappingService mappingService = TeamServiceRegistry.INSTANCE.getService(IMappingService.class);
		ItemTableMap itemTableMap = mappingService.getTableMapForEClass(clazz);
		
		String contextIdColumn = featureToDbName(itemTableMap, RepositoryPackage.eINSTANCE.getItem_ContextId());
		String itemIdColumn = featureToDbName(itemTableMap, RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
		String qualifiedName = itemTableMap.getQualifiedName();
		
		// distinct removes duplicate item and context pairs from the result.
		String pattern = "select distinct %s, %s from %s"; //$NON-NLS-1$
		String query = String.format(Locale.ENGLISH, pattern, itemIdColumn, contextIdColumn, qualifiedName);
		List<String> itemAndContextIds = runFetchItemAndContextIdsQuery(connection, query, IQueryService.EMPTY_PARAMETERS);
		return itemAndContextIds;
	}
	
    /**
     * Gets the DB name for the specified feature in the table map.
     * 
     * @param map an ItemTableMap
     * @param feature an EStructuralFeature
     * 
     * @return the db name of the feature in the specified map.
     */
    private String featureToDbName(ItemTableMap map, EStructuralFeature feature) {
        // Only the feature's first attribute column is used, so a feature mapped to several
        // columns yields that first column's name.
        FeatureMap fmap = map.getFeatureMap(feature);
        ColumnMap cmap = fmap.getFirstAttributeColumn();
        String dbName = cmap.getDbName();
        return dbName;
    }
    
	
	/**
	 * Returns a list of strings with each string in the form: itemId|contextId
	 */
	private List<String> runFetchItemAndContextIdsQuery(Connection conn, String query, Object[] parameters) throws InternalRepositoryException {
	    PreparedStatement ps= prepareQuery(conn, query, parameters);
	    ResultSet rs= null;
	    List<String> itemAndContextIds = new ArrayList<String>(10);
	    try {
	        rs= ps.executeQuery();
	        if (rs != null) {
	            // Each row is joined as column 1, a pipe, then column 2; for example, item a and
	            // context b give "a|b".
	            while (rs.next()) {
	            	String itemId = rs.getString(1);
	            	String contextId = rs.getString(2);
	            	StringBuffer buffer = new StringBuffer(itemId);
	            	buffer.append("|"); //$NON-NLS-1$
	            	buffer.append(contextId);
	            	itemAndContextIds.add(buffer.toString());
	            }
	        }
	        return itemAndContextIds;
	    } catch (Exception e) {
	        String exceptionMessage = handleException(e, query, parameters);
	        throw new InternalRepositoryException(exceptionMessage, e);
	    } finally {
	        closeResultSet(rs);
	        closePreparedStatement(ps);
	    }
	}
	
	public void addContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException {
		// Three cases: no mapping yet inserts a row, the same context id does nothing, and a
		// different id updates the existing row. fetchContextId throws first if the URL already
		// maps to several rows.
		UUID contextIdPresentInTable = fetchContextId(connection, contextURL);
		if (contextIdPresentInTable == null) {
			doAddContextURLMapping(connection, contextURL, contextId);
			return;
		}
		if (contextIdPresentInTable.equals(contextId)) {
			return;
		}
		doReplaceContextURLMapping(connection, contextURL, contextId);
	}
	
	private void doAddContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		IRow row = new ContextURLMappingInserter(contextURL, contextId);
		rowReceiver.receiveInsert(row);
	}
	
	private void doReplaceContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
		IRow row = new ContextURLMappingUpdater(contextURL, contextId);
		// Replaces the context id for an existing URL row through an update, not a delete and
		// insert.
		rowReceiver.receiveUpdate(row);
	}
	
	public void removeContextURLMapping(Connection connection, String contextURL) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
	    IRow row = new ContextURLMappingRemover(contextURL);
	    // Removes mappings by URL; the overload below removes them by context id.
	    rowReceiver.receiveDelete(row, 0, true);
	}
	
	public void removeContextURLMapping(Connection connection, UUID contextId) throws TeamRepositoryException {
		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, rewriter);
	    IRow row = new ContextURLMappingRemover(contextId);
	    rowReceiver.receiveDelete(row, 0, true);
	}
	
	public UUID fetchContextId(Connection connection, String contextURL) throws TeamRepositoryException {
		String query = rewriter.rewriteQuery(CONTEXT_ID_FOR_CONTEXT_URL_QUERY);
	    String[] parameters = new String[1];
	    parameters[0] = contextURL;
	    // Reuses the single-column reader, then gives null for no row, the id parsed with
	    // UUID.valueOf for exactly one row, and throws when several rows match the same URL.
	    List<String> contexts = runContextQuery(connection, query, parameters);
	    if (contexts == null || contexts.size() == 0) {
	    	return null;
	    } else if (contexts.size() != 1) {
	    	throw new TeamRepositoryException("More than 1 context id found for context URL"); //$NON-NLS-1$
	    } else {
	    	UUID contextId = UUID.valueOf(contexts.get(0));
	    	return contextId;
	    }
	}
	
}
