/*
 * Stores and reads migration blackboard records in database tables named through schema
 * placeholders: unknown items, deferred item states, deleted items, replacement mappings, unknown
 * properties and keyed arbitrary properties. Every SQL template is passed through a rewriter built
 * from the blackboard schema before it is prepared. Writes go through a row receiver obtained for
 * the caller's connection and are given inserter or updater row objects. Several store methods
 * first run a presence query and throw when a matching row already exists, while the storeNew
 * variants insert without that check. Reads all prepare, execute and hand the result set to a
 * fetcher that decodes the rows, then close the result set and statement.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.BlackboardSchemaProvider;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.dataaccess.AbstractDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Shares one rewriter across all calls; the connection is always supplied by the caller, so
 * transaction scope and commit stay with the caller.
 */
public class BlackboardMigrationMediatorService extends AbstractDocumentMediatorService implements IBlackboardMigrationMediatorService {

    /**
     * Message keys resolved through Messages.getServerString and filled in with NLS.bind, each
     * bound to a single argument such as the offending handle or item id.
     */
    private static final String NLS_ERROR_FETCHING_ITEM_VALUES = "BlackboardMigrationMediatorService.ErrorFetchingItemValues";  //$NON-NLS-1$
    private static final String NLS_MORE_THAN_ONE_REPLACEMENT_FOUND = "BlackboardMigrationMediatorService.MoreThanOneReplacementFound";  //$NON-NLS-1$
    private static final String NLS_UNKNOWN_PROPERTIES_PRESENT = "BlackboardMigrationMediatorService.UnknownPropertiesPresent";  //$NON-NLS-1$
    private static final String NLS_REPLACEMENT_ITEM_PRESENT = "BlackboardMigrationMediatorService.ReplacementItemPresent";  //$NON-NLS-1$
    private static final String NLS_DEFERRED_ITEM_STATE_PRESENT = "BlackboardMigrationMediatorService.DeferredItemStatePresent";  //$NON-NLS-1$
    private static final String NLS_UNKNOWN_ITEM_STATE_PRESENT = "BlackboardMigrationMediatorService.UnknownItemStatePresent";  //$NON-NLS-1$

    /**
     * Turns the braced table and column placeholders in the templates below into names from the
     * blackboard schema; created once in the constructor and never replaced.
     */
    private final RepositoryQueryRewriter rewriter;    
    
    /**
     * Templates are written against placeholders, not real names, so each must go through
     * rewriter.rewriteQuery before prepareQuery sees it; the single ? is bound from the String
     * array built by the caller.
     */
    private static final String SELECT_UNKNOWN_ITEM_BY_ITEM_UUID = "Select {VAL_ENCODING}, {ITEM_VALUE} From {BLACKBOARD.UNKNOWN_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
    private static final String SELECT_UNKNOWN_PROPERTIES_BY_KEY_UUID = "Select {VAL_ENCODING}, {UNKNOWN_PROPERTIES_VALUE} From {BLACKBOARD.UNKNOWN_PROPERTIES} Where {KEY_UUID} = ?"; //$NON-NLS-1$ 

    private static final String SELECT_ARBITRARY_PROPERTIES_BY_KEY = "Select {VAL_ENCODING}, {ARBITRARY_PROPERTIES_VALUE} From {BLACKBOARD.ARBITRARY_PROPERTIES} Where {KEY_COL} = ?"; //$NON-NLS-1$

    /**
     * DISTINCT collapses the several state rows one deferred item can have into one row per item
     * id for the requested type.
     */
    private static final String SELECT_ALL_DEFERRED_ITEMS_FOR_TYPE = "Select DISTINCT {ITEM_UUID}, {ITEM_TYPE_DBID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_TYPE_DBID} = ?"; //$NON-NLS-1$
    /**
     * Returns every stored state of one item, including the IS_CURRENT flag that the with-current
     * handle fetcher reads.
     */
    private static final String SELECT_DEFERRED_ITEM_STATES = "Select {ITEM_UUID}, {KEY_UUID}, {ITEM_TYPE_DBID}, {IS_CURRENT} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
    /**
     * Keyed by state id rather than item id, so it selects the one stored state of a deferred item
     * together with its current flag.
     */
    private static final String SELECT_DEFERRED_ITEM_BY_KEY_UUID = "Select {IS_CURRENT}, {VAL_ENCODING}, {ITEM_VALUE} From {BLACKBOARD.DEFERRED_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
    private static final String SELECT_DEFERRED_UNKNOWN_PROPERTIES_BY_KEY_UUID = "Select {VAL_ENCODING}, {UNKNOWN_PROPERTIES_VALUE} From {BLACKBOARD.DEFERRED_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
    
    /**
     * At most one replacement is expected per item id; doFetchReplacement throws when this returns
     * more than one row.
     */
    private static final String SELECT_REPLACEMENT_ITEM_BY_ITEM_ID = 
        "Select {REPLACEMENT_ITEM_UUID}, {REPLACEMENT_TYPE_DBID} from {BLACKBOARD.REPLACEMENT_ITEMS} where {ITEM_UUID} = ?";  //$NON-NLS-1$
    
    /**
     * Presence queries select one identifying column and are only counted by isPresent; their
     * values are never read.
     */
    private static final String IS_UNKNOWN_ITEM_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.UNKNOWN_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
    private static final String IS_UNKNOWN_PROPERTIES_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.UNKNOWN_ITEMS} Where {KEY_UUID} = ?"; //$NON-NLS-1$
    
    /**
     * Matches an item in any of its states, unlike the next query, which also needs the state id.
     */
    private static final String IS_DEFERRED_ITEM_PRESENT = "Select DISTINCT {ITEM_UUID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
    private static final String IS_DEFERRED_ITEM_STATE_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ? AND {KEY_UUID} = ?"; //$NON-NLS-1$
    /**
     * Matches a state of the item whose IS_CURRENT column equals 1.
     */
    private static final String IS_DEFERRED_ITEM_CURRENT_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.DEFERRED_ITEMS} Where {ITEM_UUID} = ? AND {IS_CURRENT} = 1"; //$NON-NLS-1$
    private static final String IS_REPLACEMENT_ITEM_PRESENT = "Select {REPLACEMENT_ITEM_UUID} From {BLACKBOARD.REPLACEMENT_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
    
    /**
     * Checked by storeArbitraryProperties to decide between an update and an insert for the same
     * key.
     */
    private static final String IS_ARBITRARY_KEY_PRESENT = "Select {KEY_COL} From {BLACKBOARD.ARBITRARY_PROPERTIES} Where {KEY_COL} = ?"; //$NON-NLS-1$
          
    private static final String IS_DELETED_ITEM_PRESENT = "Select {ITEM_UUID} From {BLACKBOARD.DELETED_ITEMS} Where {ITEM_UUID} = ?"; //$NON-NLS-1$
        
    /**
     * The database provider goes to the superclass, and the blackboard schema is looked up through
     * the same service so the rewriter resolves names for this component.
     */
    public BlackboardMigrationMediatorService(IComponentMetadataProviderManagerService cmpms) {
        super(cmpms.getDbProvider());      
        Schema schema = BlackboardSchemaProvider.getSchema(cmpms);
        rewriter = new RepositoryQueryRewriter(schema);
    }    

    /**
     * Refuses a second row for the same state id: the presence check runs first and throws
     * TeamRepositoryException naming the state, so no insert is attempted when a row is found.
     */
    public void storeUnknownItem(Connection conn, DynamicItem dynamicItem) throws TeamRepositoryException {
        if(isUnknownItemStatePresent(conn, dynamicItem.getStateId().getUuidValue())) {
            String pattern = Messages.getServerString(NLS_UNKNOWN_ITEM_STATE_PRESENT);
            // The empty array means the pattern gets only the state id as its argument.
            String message = NLS.bind(pattern, dynamicItem.getStateId(), new Object[0]);
            throw new TeamRepositoryException(message);
        }              
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        IRow row = new UnknownItemInserter(dynamicItem);
        rowReceiver.receiveInsert(row);
    }
	
    /**
     * Duplicate check is by item id plus state id, so the same item may hold many states but each
     * state only once.
     */
    public void storeDeferredItem(Connection conn, Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException {
        if(deferredItemStateExists(conn, item)) {
            String message = NLS.bind(Messages.getServerString(NLS_DEFERRED_ITEM_STATE_PRESENT), item, new Object[0]);
            throw new TeamRepositoryException(message);
        }
        
        // Only a new current state triggers the updater, and only when the item already has a
        // state marked current; it runs as an early update before the insert below.
        if(isCurrent && isDeferredCurrentItemStatePresent(conn, item.getItemId().getUuidValue()))
            updateDeferredItemCurrentState(conn, item.getItemId());
        
        storeNewDeferredItem(conn, item, isCurrent, unknownProperties);
    }
    
    /**
     * Builds a DeferredItemUpdater from the raw item id and hands it to receiveEarlyUpdate rather
     * than receiveUpdate, so it is queued ahead of the new row written by storeNewDeferredItem.
     */
    private void updateDeferredItemCurrentState(Connection conn, UUID itemId) throws TeamRepositoryException {
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        IRow row = new DeferredItemUpdater(itemId.getUuidValue());
        rowReceiver.receiveEarlyUpdate(row);
    }
    
    /**
     * Inserts with no existence check, so callers that bypass storeDeferredItem must ensure the
     * state is not already stored and handle any current flag themselves.
     */
    public void storeNewDeferredItem(Connection conn, Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException {
    	IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        IRow row = new DeferredItemInserter(item, isCurrent, unknownProperties);
        rowReceiver.receiveInsert(row);
    }

    /**
     * Insert only; there is no presence check, so storing the same deleted handle twice relies on
     * the table or row receiver to reject or accept it.
     */
    public void storeDeletedItem(Connection conn, IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        IRow row = new DeletedItemInserter(dynamicItemHandle);
        rowReceiver.receiveInsert(row);
    }

    /**
     * Allows one replacement per dynamic item id and throws if one is already recorded; the new
     * mapping is then written by storeNewReplacement.
     */
    public void storeReplacement(Connection conn, DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
        if(isReplacementPresent(conn, dynamicItemHandle.getItemId().getUuidValue())) {
            String message = NLS.bind(Messages.getServerString(NLS_REPLACEMENT_ITEM_PRESENT), dynamicItemHandle, new Object[0]);
            throw new TeamRepositoryException(message);
        }
        storeNewReplacement(conn, dynamicItemHandle, itemHandle);
    }

    /**
     * The replacement's type is stored as its database id, looked up from the item type of the
     * replacing handle, not of the dynamic handle.
     */
    public void storeNewReplacement(Connection conn, DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        int itemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(itemHandle.getItemType());
        IRow row = new ReplacementItemInserter(dynamicItemHandle, itemHandle, itemTypeDBId);
        rowReceiver.receiveInsert(row);
    }
    
    /**
     * The presence check uses the handle's state id, so unknown properties are recorded once per
     * state, not per item.
     */
    public void storeUnknownProperties(Connection conn, ItemHandle itemHandle, UnknownProperties unknownProperties) throws TeamRepositoryException {
        if(isUnknownPropertiesPresent(conn, itemHandle.getStateId().getUuidValue())) {
            String message = NLS.bind(Messages.getServerString(NLS_UNKNOWN_PROPERTIES_PRESENT), itemHandle, new Object[0]);
            throw new TeamRepositoryException(message);
        }
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        IRow row = new UnknownPropertiesInserter(itemHandle, unknownProperties);
        rowReceiver.receiveInsert(row);
    }
    
    /**
     * Acts as an upsert on the key: an existing row gets an ArbitraryPropertiesUpdater through
     * receiveUpdate, otherwise a new row is inserted. The check and the write are separate
     * statements on the caller's connection.
     */
    public void storeArbitraryProperties(Connection conn, String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        if(isArbitraryPropertiesPresent(conn, key)) {
            IRow row = new ArbitraryPropertiesUpdater(key, arbitraryProperties);
            rowReceiver.receiveUpdate(row);
        } else {
            IRow row = new ArbitraryPropertiesInserter(key, arbitraryProperties);
            rowReceiver.receiveInsert(row);            
        }
    }
    
    /**
     * Always inserts, skipping the lookup that storeArbitraryProperties does.
     */
    public void storeNewArbitraryProperties(Connection conn, String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        IRow row = new ArbitraryPropertiesInserter(key, arbitraryProperties);
        rowReceiver.receiveInsert(row);
    }
    
    /**
     * Decodes the stored value through doReadObject; returns null when no row is found for the id,
     * otherwise casts the decoded object to DynamicItem.
     */
    public DynamicItem fetchUnknownItem(Connection conn, UUID key) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_UNKNOWN_ITEM_BY_ITEM_UUID);
        // A String array is used even though the field type is Object[], matching the text form of
        // the UUID column.
        Object[] parameters = new String[] {key.getUuidValue()};
        Object object = doReadObject(conn, query, parameters);
        if (object != null) {
            return (DynamicItem)object;
        }
        return null;
    }
   
    public UnknownProperties fetchUnknownProperties(Connection conn, UUID key) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_UNKNOWN_PROPERTIES_BY_KEY_UUID);
        Object[] parameters = new String[] {key.getUuidValue()};
        Object object = doReadObject(conn, query, parameters);
        if (object != null) {
            return (UnknownProperties)object;
        }
        return null;
    }

    /**
     * Declared to return the interface but casts to the concrete ArbitraryProperties, so the
     * decoded value must be of that class or the cast throws ClassCastException.
     */
    public IArbitraryProperties fetchArbitraryProperties(Connection conn, String key) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_ARBITRARY_PROPERTIES_BY_KEY);
        Object[] parameters = new String[] {key};
        Object object = doReadObject(conn, query, parameters);
        if (object != null) {
            return (ArbitraryProperties)object;
        }
        return null;
    }
    
    /**
     * Translates the item type into its database id and queries by that number; the returned
     * handles carry no state id.
     */
    public List<IItemHandle> fetchDeferredItemsForType(Connection conn, ItemType itemType) throws TeamRepositoryException {
        int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(itemType);
        return doFetchDeferredItemsForType(conn, dbid);
    }
    
    private List<IItemHandle> doFetchDeferredItemsForType(Connection conn, int dbid) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_ALL_DEFERRED_ITEMS_FOR_TYPE);
        // The type id is bound as an Integer, unlike the String-bound UUID queries elsewhere.
        Object[] parameters = new Integer[] {new Integer(dbid)};
        return doReadItemHandles(conn, query, parameters, false);
    }
    
    
    /**
     * Asks for state ids and the current flag, so the five-argument doReadItemHandles selects the
     * with-current fetcher.
     */
    public List<IItemHandle> fetchDeferredItemStates(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_DEFERRED_ITEM_STATES);
        Object[] parameters = new String[] {itemHandle.getItemId().getUuidValue()};
        return doReadItemHandles(conn, query, parameters, true, true);
    }

    /**
     * Looks up by the handle's state id; returns null when that state has no deferred row.
     */
    public ExportedItem fetchDeferredItemState(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException {
        UUID stateId = itemHandle.getStateId();
        return doFetchDeferredItemByKey(conn, stateId.getUuidValue());
    }
    
    /**
     * Uses the deferred fetcher, which yields an ExportedItem rather than the plain decoded object
     * returned by doReadObject.
     */
    private ExportedItem doFetchDeferredItemByKey(Connection conn, String rawKeyId) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_DEFERRED_ITEM_BY_KEY_UUID);
        Object[] parameters = new String[] {rawKeyId};
        Object object = doReadExportedItem(conn, query, parameters);
        if (object != null) {
            return (ExportedItem) object;
        }
        return null;
    }
    
    /**
     * Reads the unknown-properties column of the deferred row for the handle's state id; null
     * means no deferred row or no decoded value.
     */
    public UnknownProperties fetchDeferredUnknownProperties(Connection conn, IItemHandle itemHandle) throws TeamRepositoryException {
        UUID stateId = itemHandle.getStateId();
        return fetchDeferredUnknownPropertiesByKey(conn, stateId.getUuidValue());
    }

    private UnknownProperties fetchDeferredUnknownPropertiesByKey(Connection conn, String rawKeyId) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_DEFERRED_UNKNOWN_PROPERTIES_BY_KEY_UUID);
        Object[] parameters = new String[] {rawKeyId};
        Object object = doReadObject(conn, query, parameters);
        if (object != null) {
            return (UnknownProperties) object;
        }
        return null;        
    }

    /**
     * Returns the single replacement for the dynamic item id, or null when none is stored.
     */
    public ItemHandle fetchReplacement(Connection conn, DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
        UUID dynamicItemId = dynamicItemHandle.getItemId();
        return doFetchReplacement(conn, dynamicItemId.getUuidValue());
    }
    
    private ItemHandle doFetchReplacement(Connection conn, String dynamicItemId) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(SELECT_REPLACEMENT_ITEM_BY_ITEM_ID);
        Object[] parameters = new String[] {dynamicItemId};
        // Handles are read without state ids, so the returned handle identifies only the replacing
        // item and its type.
        List<IItemHandle> itemHandles = doReadItemHandles(conn, query, parameters, false);
        // Zero rows mean no replacement was stored; more than one breaks the one-replacement rule
        // kept by storeReplacement and is reported as an internal error naming the item id.
        if ((itemHandles == null) || (itemHandles.size() == 0)) 
            return null;
        if (itemHandles.size() > 1) {
            String message = NLS.bind(Messages.getServerString(NLS_MORE_THAN_ONE_REPLACEMENT_FOUND), dynamicItemId, new Object[0]);
            throw new InternalRepositoryException(message);
        }
        return (ItemHandle) itemHandles.get(0);
    }
    
    /**
     * prepareQuery runs before the try block, so a failure there leaves this method without
     * wrapping the exception or closing anything; once the statement exists, the finally block
     * closes the result set and statement on every path.
     */
    private Object doReadObject(Connection conn,
            String query,
            Object[] parameters)
        throws InternalRepositoryException {

        PreparedStatement ps = prepareQuery(conn, query, parameters);
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            return doFetchObject(conn, rs);
        }
        catch (Exception e) {
            String message = handleException(e, query, parameters);
            throw new InternalRepositoryException(message, e);
        }
        finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }
    
    /**
     * The fetcher reads the encoding and value columns of the result set and unmarshals them with
     * the inherited marshaller; the result is null when no row gives an object.
     */
    private Object doFetchObject(Connection conn, ResultSet resultSet) throws InternalRepositoryException {
        BlackboardItemFetcher itemFetcher = new BlackboardItemFetcher(super.eObjectMarshaller, resultSet);
        itemFetcher.execute();
        return itemFetcher.getEncodedObject();
    }
    
    /**
     * Same prepare, execute, wrap and close sequence as doReadObject, differing only in the
     * fetcher used to decode the row.
     */
    private ExportedItem doReadExportedItem(Connection conn,
            String query,
            Object[] parameters)
        throws InternalRepositoryException {

        PreparedStatement ps = prepareQuery(conn, query, parameters);
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            return doFetchExportedItem(conn, rs);
        }
        catch (Exception e) {
            String message = handleException(e, query, parameters);
            throw new InternalRepositoryException(message, e);
        }
        finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }
    
    private ExportedItem doFetchExportedItem(Connection conn, ResultSet resultSet) throws InternalRepositoryException {
        // DeferredItemFetcher is held through its BlackboardItemFetcher type; its encoded object
        // is cast to ExportedItem, matching the three columns of SELECT_DEFERRED_ITEM_BY_KEY_UUID.
        BlackboardItemFetcher itemFetcher = new DeferredItemFetcher(super.eObjectMarshaller, resultSet);
        itemFetcher.execute();
        return (ExportedItem) itemFetcher.getEncodedObject();
    }
    
    /**
     * Builds a multi-line diagnostic: the localized error text, the rewritten SQL, then one line
     * per parameter. For one String parameter the text ends with a line reading parameter[0] =
     * followed by that value, indented by two spaces.
     */
    private String handleException(Exception e, String query, Object[] parameters) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getServerString(NLS_ERROR_FETCHING_ITEM_VALUES));
        sb.append("\n"); //$NON-NLS-1$
        sb.append("SQL Statement = "); //$NON-NLS-1$
        sb.append(query);
        // Each parameter is appended through its toString form, so Integer ids and UUID strings
        // print as plain values.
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
     * Convenience overload that reads handles without the current flag.
     */
    private List<IItemHandle> doReadItemHandles(Connection conn,
            String query,
            Object[] parameters,
            boolean includeStateId)
        throws InternalRepositoryException {
        
        return doReadItemHandles(conn, query, parameters, includeStateId, false);
    }

    /**
     * includeStateId decides whether each handle gets a state id from the result set;
     * includeCurrent picks the fetcher that also reads IS_CURRENT, which only
     * SELECT_DEFERRED_ITEM_STATES provides among the queries here.
     */
    private List<IItemHandle> doReadItemHandles(Connection conn,
            String query,
            Object[] parameters,
            boolean includeStateId,
            boolean includeCurrent)
        throws InternalRepositoryException {

        PreparedStatement ps = prepareQuery(conn, query, parameters);
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            if(includeCurrent) 
                return doFetchItemHandlesWithCurrent(conn, rs, includeStateId);
            return doFetchItemHandles(conn, rs, includeStateId);
        }
        catch (Exception e) {
            String message = handleException(e, query, parameters);
            throw new InternalRepositoryException(message, e);
        }
        finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }
    
    /**
     * The handle fetcher builds one handle per row from the selected columns and returns them as a
     * list once execute has run.
     */
    private List<IItemHandle> doFetchItemHandles(Connection conn, ResultSet resultSet, boolean includeStateId) throws InternalRepositoryException {
        BlackboardItemHandleFetcher itemFetcher = new BlackboardItemHandleFetcher(resultSet, includeStateId);
        itemFetcher.execute();
        return itemFetcher.getItemHandles();
    }
    
    private List<IItemHandle> doFetchItemHandlesWithCurrent(Connection conn, ResultSet resultSet, boolean includeStateId) throws InternalRepositoryException {
        BlackboardItemHandleWithCurrentFetcher itemFetcher = new BlackboardItemHandleWithCurrentFetcher(resultSet, includeStateId);
        itemFetcher.execute();
        return itemFetcher.getItemHandles();
    }    

    /**
     * The state id is bound to the KEY_UUID column of the unknown-items table.
     */
    private boolean isUnknownItemStatePresent(Connection conn, String stateId) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_UNKNOWN_ITEM_PRESENT);
        Object[] parameters = new String[] {stateId};
        return isPresent(conn, query, parameters);
    }
    
    /**
     * True only when exactly one row matches, so it depends on the DISTINCT in
     * IS_DEFERRED_ITEM_PRESENT to turn many states of one item into a single row.
     */
    public boolean deferredItemExists(Connection conn, ItemHandle itemHandle) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_DEFERRED_ITEM_PRESENT);
        Object[] parameters = new String[] {itemHandle.getItemId().getUuidValue()};
        return isPresent(conn, query, parameters);
    }
    
    /**
     * Binds item id then state id, in the order of the two ? markers in the template.
     */
    public boolean deferredItemStateExists(Connection conn, ItemHandle itemHandle) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_DEFERRED_ITEM_STATE_PRESENT);
        Object[] parameters = new String[] {itemHandle.getItemId().getUuidValue(), itemHandle.getStateId().getUuidValue()};
        return isPresent(conn, query, parameters);
    }
    
    private boolean isDeferredCurrentItemStatePresent(Connection conn, String itemId) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_DEFERRED_ITEM_CURRENT_PRESENT);
        Object[] parameters = new String[] {itemId};
        return isPresent(conn, query, parameters);
    }
    
	/**
	 * Takes the raw UUID string directly rather than a handle, unlike most lookups here.
	 */
	public boolean isItemDeleted(Connection connection, String itemId) throws TeamRepositoryException {
        String query = rewriter.rewriteQuery(IS_DELETED_ITEM_PRESENT);
        Object[] parameters = new String[] {itemId};
        return isPresent(connection, query, parameters);
	}

    private boolean isReplacementPresent(Connection conn, String itemId) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_REPLACEMENT_ITEM_PRESENT);
        Object[] parameters = new String[] {itemId};
        return isPresent(conn, query, parameters);
    }

    private boolean isUnknownPropertiesPresent(Connection conn, String stateId) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_UNKNOWN_PROPERTIES_PRESENT);
        Object[] parameters = new String[] {stateId};
        return isPresent(conn, query, parameters);
    }
    
    private boolean isArbitraryPropertiesPresent(Connection conn, String key) throws InternalRepositoryException {
        String query = rewriter.rewriteQuery(IS_ARBITRARY_KEY_PRESENT);
        Object[] parameters = new String[] {key};
        return isPresent(conn, query, parameters);
    }    

    /**
     * Counts every returned row and answers true only when the count is exactly one: no rows gives
     * false, and so do two or more.
     */
    private boolean isPresent(Connection conn, String query, Object[] parameters) throws InternalRepositoryException {
        PreparedStatement ps = prepareQuery(conn, query, parameters);
        ResultSet rs = null;
        int numberOfRows = 0;
        try {
            rs = ps.executeQuery();
            // A null result set is treated as zero rows instead of being dereferenced.
            if (rs != null) {
                while (rs.next()) {
                    numberOfRows++;
                }
            }
        }
        catch (Exception e) {
            String exceptionMessage = handleException(e, query, parameters);
            throw new InternalRepositoryException(exceptionMessage, e);
        }
        finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
        
        // The result is decided after the finally block has closed the statement, so the count is
        // the only state carried out of the try.
        if (numberOfRows == 1) 
            return true;

        return false;        
    }    
}
