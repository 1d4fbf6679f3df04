/*
 * Stores and reads the states of one item class, each as a row of REPOSITORY.ITEM_STATES whose
 * ITEM_VALUE column holds the marshalled item, either plain or GZIP-compressed as recorded in
 * VAL_ENCODING. REPOSITORY.ITEM_TYPES records that an item exists, and REPOSITORY.ITEM_CURRENTS
 * points an auditable or simple item at its current state. Reads rewrite brace-placeholder SQL
 * through the query rewriter, run it through FetchRows or block IN queries, and decode every value
 * in doFetchItemValues, which also drops partially deleted items. Writes execute no SQL here: they
 * build IRow objects such as InsertLOBRow and UpdateLOBRow and pass them to the IRowReceiver
 * located for the connection, in the order the row kinds must reach it. Most methods branch on the
 * isAuditable, isSimpleItem and isVersionable flags, and each branch supports a different set of
 * operations.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.delete.AbstractBackgroundDeleter;
import com.ibm.team.repository.service.internal.dataaccess.delete.DocumentStatesCleanup;
import com.ibm.team.repository.service.internal.dataaccess.read2.AuditableReader;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.GZIPInputStream;

import org.eclipse.emf.ecore.EClass;

/**
 * One instance serves the item EClass passed to its constructor, and the item type, flags and type
 * database id that its methods use are tied to that class.
 */
public final class DocumentMediatorService extends BaseMediatorService
        implements IMediatorService, IMigrationMediatorService, IDataAccessConstants {

    /**
     * Localized message texts, looked up once when the class loads and used as exception messages
     * by the read paths.
     */
    static final String ERROR_FETCHING_ITEM_MSG = Messages.getServerString("DocumentMediatorService.errorFetchingStates"); 
    static final String ERROR_FETCHING_VALUES_MSG = Messages.getServerString("DocumentMediatorService.errorFetchingItemValues"); 
    /**
     * PARMS and CLOSE_AND_EQ format each bound parameter into an error message, so parameter 0
     * with value k1 becomes a line reading parameter[0] = k1.
     */
    static final String PARMS = "\n  parameter[";
    static final String CLOSE_AND_EQ = "] = ";
    static final String UNABLE_TO_READ_VALUE_ENCODING_MSG = Messages.getServerString("DocumentMediatorService.unableToReadValueEncoding"); 
    static final String UNABLE_TO_READ_ITEM_VLAUE_MSG = Messages.getServerString("DocumentMediatorService.unableToReadValueColumn"); 
    static final String UNABLE_TO_EXTRACT_STREAM_MSG = Messages.getServerString("DocumentMediatorService.unableToExtractBinaryStream"); 
    static final String UNABLE_TO_CREATE_DECOMPRESSOR_MSG = Messages.getServerString("DocumentMediatorService.unableToCreateDecompressorStream"); 
    static final String UNKNOWN_VALUE_ENCODING_MSG = Messages.getServerString("DocumentMediatorService.unknowValueEncoding"); 
    static final String UNABLE_TO_DEMARSHALL_ITEM_MSG = Messages.getServerString("DocumentMediatorService.unableToDemarshall"); 
    static final String UNABLE_TO_READ_AUDITABLE_MSG = Messages.getServerString("DocumentMediatorService.UnableToReadCurrent"); 

    /**
     * Set once by the constructor and returned as is by getGenericMediatorService.
     */
    private GenericDocumentMediatorService genericMediator;

    /**
     * The same rewriter is given to the superclass; this copy feeds the static helpers
     * fetchMultipleCurrentStateIds and fetchMultipleByKeyId, which cannot call getQueryRewriter.
     */
    private RepositoryQueryRewriter rewriter;
    /**
     * shouldUseGZIPCompression returns true, so every InsertLOBRow and UpdateLOBRow built here
     * writes encoding 2 with a GZIP-compressed value.
     */
    private final boolean useGZIP = shouldUseGZIPCompression();

    public DocumentMediatorService(IDbProvider aProvider,
                                   EClass anItemClass,
                                   RepositoryQueryRewriter rewriter,
                                   GenericDocumentMediatorService genericMediator) {
        super(aProvider, anItemClass, rewriter);
        // The instance is registered with the generic mediator before its own two fields are
        // assigned; a null genericMediator fails here with a NullPointerException.
        genericMediator.addDMS(this);
        this.genericMediator = genericMediator;
        this.rewriter = rewriter;
    }

    /**
     * Read once per instance through the useGZIP field initializer; changing the result switches
     * new rows to encoding 1, which doFetchItemValues reads as well.
     */
    private boolean shouldUseGZIPCompression() {
        return true;
    }

    public IGenericMediatorService getGenericMediatorService() {
        return genericMediator;
    }

    @Override
    public void delete(Connection conn, ItemHandle handle,
                       ContributorHandle contributor) throws TeamRepositoryException {
        // All removal is done by baseDelete with the handle and contributor.
        if (!baseDelete(conn, handle, contributor)) {
            return;
        }
    }

    @Override
    public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
        // The states cleanup deleter is run through runDeleter for the handle first, and
        // baseBackgroundDelete is called on the same connection only after it returns.
        AbstractBackgroundDeleter deleter = new DocumentStatesCleanup(anItemHandle);
        super.runDeleter(conn, anItemHandle, deleter);
        super.baseBackgroundDelete(conn, anItemHandle);
    }

    @Override
    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
        // Counts every state row of this item type, so an item with three saved states adds three.
        return doGetNumberOfItemOrItemStates(connection, "select count(*) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
    }

    @Override
    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
        // Counts each item UUID of this type once, however many states it has.
        return doGetNumberOfItemOrItemStates(connection, "select count(distinct {ITEM_UUID}) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
    }

    private long doGetNumberOfItemOrItemStates(Connection connection, String queryString) throws InternalRepositoryException {
        // The placeholders in the query text are rewritten into real table and column names before
        // the statement is prepared.
        final String query = getQueryRewriter().rewriteQuery(queryString);
        // One type code per bound parameter, in parameter order; the single parameter is this
        // class's item type database id.
        int[] parmTypes = new int[] {0};
        Object[] parameters = new Object[] {getItemTypeDbId(connection)};
        // A one-element array lets the anonymous FetchRows subclass store the count, since a
        // captured local cannot be assigned; a count query yields one row, and the value stays 0
        // if none is read.
        final long result[] = new long[1];
        FetchRows fetcher;
        try {
            fetcher = new FetchRows(connection, query, parmTypes, parameters) {
                protected void processRow() throws InternalRepositoryException, SQLException {
                    result[0] = getLong(1);
                }
            };
        } catch (SQLException e) {
            // A failure while preparing the statement is wrapped; failures during execute are left
            // to FetchRows.
            throw new InternalRepositoryException(ERROR_FETCHING_ITEM_MSG, e);
        }
        fetcher.execute();
        return result[0];
    }


    /**
     * Return a list of UUIDs
     */
    @Override
    public List findAllItemIds(Connection conn) throws InternalRepositoryException {
        // Reads item UUIDs from ITEM_TYPES, which has one row per item, so no DISTINCT is needed;
        // new int[1] supplies type code 0 for the single parameter and column 1 is the only one
        // fetched.
        List rows = MediatorUtils.fetchData(conn, getQueryRewriter()
                .rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.ITEM_TYPES} Where {ITEM_TYPE_DBID} = ?"), //$NON-NLS-1$
                new int[1], new Object[]{getItemTypeDbId(conn)},
                new int[]{1}, 0);
        // Each row array is replaced in place with its parsed UUID and partially deleted items are
        // removed, so rows a and b with b partially deleted come back as the list holding only
        // UUID a.
        ListIterator iter = rows.listIterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            String rawUUID = (String) row[0];
            UUID itemId = UUID.valueOf(rawUUID);
            if (isPartiallyDeleted(itemId)) {
                iter.remove();
                continue;
            }
            iter.set(itemId);
        }
        return rows;
    }

    /**
     * Return a list of UUIDs
     */
    @Override
    public List findItemIdsModifiedBefore(Connection conn, Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {

        // DISTINCT is needed because ITEM_STATES has a row per state; the comparison is strict, so
        // a state modified exactly at modifiedBeforeTime does not count.
        String s = getQueryRewriter()
                .rewriteQuery("select distinct {ITEM_UUID} from {REPOSITORY.ITEM_STATES} where {MODIFIED} < ? AND {ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
        List rows = MediatorUtils.fetchData(conn, s,
                new int[]{3, 0}, 
                new Object[]{modifiedBeforeTime, getItemTypeDbId(conn)},
                new int[]{1}, 0);
        // Same in-place conversion as findAllItemIds: every element left in the list is a UUID,
        // and partially deleted items are dropped.
        ListIterator iter = rows.listIterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            String rawUUID = (String) row[0];
            UUID itemId = UUID.valueOf(rawUUID);
            if (isPartiallyDeleted(itemId)) {
                iter.remove();
                continue;
            }
            iter.set(itemId);
        }
        return rows;
    }

    /**
     * Return a list of UUIDs
     */
    @Override
    public List findItemIdsModifiedBetween(Connection conn,
                                           Timestamp modifiedSinceTime,
                                           Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {

        // The window is half-open, excluding modifiedSinceTime and including modifiedBeforeTime,
        // so consecutive windows such as t0 to t1 and t1 to t2 count a state modified at t1 only
        // in the first.
        String s = getQueryRewriter()
                .rewriteQuery("Select Distinct {ITEM_UUID} From {REPOSITORY.ITEM_STATES} Where {MODIFIED} > ? And {MODIFIED} <= ? AND {ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
        List rows = MediatorUtils.fetchData(conn, s,
                new int[]{3, 3, 0},
                new Object[]{modifiedSinceTime, modifiedBeforeTime, getItemTypeDbId(conn)},
                new int[]{1}, 0);
        // Converts each surviving row to a UUID in place, removing partially deleted items as in
        // the other finders.
        ListIterator iter = rows.listIterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            String rawUUID = (String) row[0];
            UUID itemId = UUID.valueOf(rawUUID);
            if (isPartiallyDeleted(itemId)) {
                iter.remove();
                continue;
            }
            iter.set(itemId);
        }
        return rows;
    }

    @Override
    public boolean itemStateExists(Connection connection, ItemHandle itemHandle)
            throws InternalRepositoryException {

        // Both the item id and the state id must match one row; parameters are passed in string
        // form.
        Object parameters[] = new Object[]{
                itemHandle.getItemId().getUuidValue(),
                itemHandle.getStateId().getUuidValue()};

        String query = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ? and {A.KEY_UUID} = ?"; //$NON-NLS-1$
        query = getQueryRewriter()
                .rewriteQuery(query);
        // Stays null unless at least one row is returned, which is all the result depends on.
        final UUID[] current = new UUID[]{null};

        FetchRows fetcher;
        try {
            fetcher = new FetchRows(connection, query, parameters) {
                protected void processRow() throws SQLException {
                    UUID stateId = UUID.valueOf(getString(1));
                    current[0] = stateId;
                }
            };
        } catch (SQLException e) {
            throw new InternalRepositoryException(ERROR_FETCHING_ITEM_MSG, e);
        }
        fetcher.execute();
        if (current[0] != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns a list of the itemHandles that point to the states that exists for an item
     */
    @Override
    public ItemHandle[] fetchAllStates(Connection conn, UUID itemId) throws InternalRepositoryException {

        // Simple items keep a single value keyed by their item id, so they have no separate states
        // to list.
        if (isSimpleItem) {
            throw new InternalRepositoryException(new UnsupportedOperationException()); 
        }

        // A partially deleted item reports no states, without querying.
        if (isPartiallyDeleted(itemId)) {
            return new ItemHandle[0];
        }

        Object parameters[] = new Object[]{
                itemId.getUuidValue()};

        String query;
        final boolean includesCurrentAuditableState;
        // For auditable items the join adds the current state id as column 2 of every row, so an
        // item with no ITEM_CURRENTS row yields no rows and an empty array.
        if (isAuditable) {
            query = "Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ?"; //$NON-NLS-1$
            includesCurrentAuditableState = true;
        } else {
            query = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ?"; //$NON-NLS-1$
            includesCurrentAuditableState = false;
        }
        query = getQueryRewriter()
                .rewriteQuery(query);
        // The current state id is the same on every joined row, so it is read from the first row
        // and reused.
        final UUID[] current = new UUID[]{null};
        final List<ItemHandle> handles = new ArrayList<ItemHandle>();

        FetchRows fetcher;
        try {
            fetcher = new FetchRows(conn, query, parameters) {
                @Override
                protected void processRow() throws SQLException {
                    UUID stateId = UUID.valueOf(getString(1));
                    ItemHandle itemHandle = (ItemHandle) itemType.createItemHandle(itemId, stateId);
                    if (includesCurrentAuditableState) {
                        if (current[0] == null) {
                            current[0] = UUID.valueOf(getString(2));
                        }
                        // The current state is moved to index 0 and the others keep result order;
                        // states s1, s2, s3 with s2 current come back as s2, s1, s3.
                        if (stateId.equals(current[0])) {
                            handles.add(0, itemHandle);
                        } else {
                            handles.add(itemHandle);
                        }
                    } else {
                        handles.add(itemHandle);
                    }
                }
            };
        } catch (SQLException e) {
            throw new InternalRepositoryException(ERROR_FETCHING_ITEM_MSG, e);
        }
        fetcher.execute();
        // No ORDER BY is given, so apart from the current state moved to the front, order is
        // whatever the database returns.
        ItemHandle[] results = new ItemHandle[handles.size()];
        return handles.toArray(results);
    }

    public Item fetchCurrent(Connection conn, UUID itemId, String[] propertiesToFetch) throws InternalRepositoryException {
        Item result;
        String rawCurrentStateId;
        // For auditable items the current state id comes from ITEM_CURRENTS; no row there means
        // the item has no current state, and null is returned.
        if (isAuditable) {
            UUID[] itemIds = new UUID[]{itemId};
            List<String> stateIds = fetchMultipleCurrentStateIds(conn, rewriter, itemIds);
            if (stateIds.isEmpty()) {
                return null;
            }
            rawCurrentStateId = stateIds.get(0);
            // propertiesToFetch is passed along, but doReadItemValues drops it, so the full value
            // is demarshalled; null is also returned when the state is missing or partially
            // deleted.
            result = fetchByKeyId( conn,  rawCurrentStateId,  propertiesToFetch);
            return result;
        }
        else if (isSimpleItem) {
            if (isPartiallyDeleted(itemId)) {
                return null;
            }
            rawCurrentStateId = itemId.getUuidValue();
            result = fetchByKeyId( conn,  rawCurrentStateId,  propertiesToFetch);
            return result;
        } else {
            throw new InternalRepositoryException("Undefined operation for versionable types"); //$NON-NLS-1$
        }
    }

    /**
     * Returns an array of Auditable objects given an array of Auditable itemIds
     */
    public Item[] fetchMultipleCurrents( Connection conn, UUID[] itemIds, String[] propertiesToFetch) throws InternalRepositoryException {
        // An empty input returns at once, so no IN query with an empty list is built.
        if (itemIds.length == 0) {
            return new Item[0];
        }
        String[] keyIdsArray;
        if (isAuditable) {
            // The current state ids are not aligned with itemIds: items without a current row
            // contribute nothing.
            List<String> stateIds = fetchMultipleCurrentStateIds(conn, rewriter, itemIds);
            keyIdsArray = new String[stateIds.size()];
            keyIdsArray = stateIds.toArray(keyIdsArray);
        }
        else if (isSimpleItem) {
            keyIdsArray = getRawValues(itemIds);
        } else {
            throw new InternalRepositoryException("Undefined operation for versionable types"); //$NON-NLS-1$
        }

        // The IN list is appended by the block query code; the last argument is true for auditable
        // states, which allows a dirty read when the provider permits it, and false for simple
        // items, whose value row is updated in place.
        List<Item> result = doReadItemValuesByBlocks(getProvider(), conn, getQueryRewriter().rewriteQuery("Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} IN "), //$NON-NLS-1$
                keyIdsArray, propertiesToFetch, !isSimpleItem); 
        // Items whose row is missing or partially deleted are absent, so the array can be shorter
        // than itemIds and follows database order, not input order.
        return (Item[]) result.toArray(new Item[result.size()]);
    }

    static List<String> fetchMultipleCurrentStateIds(Connection conn,
                                                     RepositoryQueryRewriter rewriter,
                                                     UUID[] itemIds)
            throws InternalRepositoryException {
        // Static, so the rewriter is passed in; the query ends with IN so that
        // QueryByBlocksFactory can append the item id list.
        final String query = rewriter.rewriteQuery("Select {C.STATE_UUID} From {REPOSITORY.ITEM_CURRENTS C} Where {C.ITEM_UUID} IN "); //$NON-NLS-1$
        Object[] itemIdValues = getRawValues(itemIds);
        List<String> results = new ArrayList<String>();
        // The result set is opened here, before FetchRows takes it over.
        ResultSet rs = QueryByBlocksFactory.exec(conn, query, null, itemIdValues, null);

        FetchRows fetcher;
        try {
            fetcher = new FetchRows(rs) {
                @Override
                protected void processRow() throws SQLException {
                    String s = getString(1);
                    results.add(s);
                }
            };
            // Once the fetcher owns the result set the local is cleared, so the finally block
            // closes it only if the FetchRows constructor threw.
            rs = null;
        } finally {
            closeResultSet(rs);
        }
        fetcher.execute();
        return results;
    }

    /**
     * Returns an array of Items when given an array of UUIDs
     */
    @Override
    public Item[] fetchMultipleStates(Connection conn,
                                      UUID[] stateIds,
                                      String[] propertiesToFetch) throws InternalRepositoryException {

        // Simple items store no separate states, so reading by state id is refused.
        if (isSimpleItem) {
            throw new InternalRepositoryException(new UnsupportedOperationException()); 
        }


        if (stateIds.length == 0) {
            return new Item[0];
        }
        String[] rawStateIds = getRawValues(stateIds);

        // false disables dirty reading for these state reads; unknown and partially deleted states
        // are simply missing from the result.
        List<Item> states = fetchMultipleByKeyId(getProvider(), conn, rewriter, rawStateIds, propertiesToFetch, false);
        Item[] newResult = new Item[states.size()];
        states.toArray(newResult);
        return (Item[]) newResult;
    }

    /**
     * Returns an item when given an UUID
     */
    @Override
    public Item fetchState(Connection conn, UUID stateId, String[] propertiesToFetch) throws InternalRepositoryException {

        if (isSimpleItem) {
            throw new InternalRepositoryException(new UnsupportedOperationException()); 
        }

        // Returns null when no row has this key; the result of fetchByKeyId has already passed the
        // partial-deletion filter of doFetchItemValues.
        Item result = fetchByKeyId( conn, stateId.getUuidValue(), propertiesToFetch);
        if (result == null) {
            return null;
        }
        if (isPartiallyDeleted(result)) {
            return null;
        }
        return result;
    }

    protected Item fetchByKeyId(Connection conn,
                                String rawKeyId,
                                String[] propertiesToFetch) throws InternalRepositoryException {

        // A single-key read; the query has no third column because includesCurrentAuditableState
        // is passed as false.
        String query = getQueryRewriter().rewriteQuery("Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} = ?"); //$NON-NLS-1$

        String[] parameters = new String[]{
                rawKeyId};
        List<Item> result = doReadItemValues( conn, query, parameters, propertiesToFetch, false);

        // Only the first decoded item is returned; an empty list means the key was not found or
        // the item was partially deleted.
        if (result.isEmpty()) {
            return null;
        }

        return (Item) result.get(0);
    }

    static List<Item> fetchMultipleByKeyId(IDbProvider provider, Connection conn, RepositoryQueryRewriter rewriter, String rawKeyIds[],
            String propertiesToFetch[], boolean fetchingOnlyImmutableStates) throws InternalRepositoryException {

        // Block version of fetchByKeyId for many keys; the flag decides whether a dirty read may
        // be used.
        List<Item> result= doReadItemValuesByBlocks(provider, conn,
                rewriter.rewriteQuery("Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} IN "), //$NON-NLS-1$
                rawKeyIds, propertiesToFetch, fetchingOnlyImmutableStates); 
        return result;
    }

    /**
     * Returns a list of the itemHandles that point to the states of an item modified before a specified time.
     * For Auditable items the current state, if among them, is placed first.
     */
    @Override
    public List fetchModifiedStatesBefore(Connection conn, UUID itemId, Timestamp modifiedBeforeTime ) throws InternalRepositoryException {

        // Unlike most reads here, these refusals throw an unchecked UnsupportedOperationException
        // rather than InternalRepositoryException.
        if (isSimpleItem) {
            throw new UnsupportedOperationException(); 
        }

        // Abstract classes are refused because itemType would have to create handles of a concrete
        // type.
        if (clazz.isAbstract()) {
            throw new UnsupportedOperationException(); 
        }
        if (isPartiallyDeleted(itemId)) {
            return Collections.EMPTY_LIST;
        }

        List modifiedStateHandles= new ArrayList();

        List rows;
        if (isAuditable) {

            // Auditable rows carry the current state id in column 2; the comparison is strict, so
            // a state modified exactly at modifiedBeforeTime is excluded.
            rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} < ?"), new int[]{4, 3}, //$NON-NLS-1$
                            new Object[]{itemId, modifiedBeforeTime}, new int[]{1, 2}, 0);
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                Object[] row = (Object[])iter.next();
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
                UUID currentStateId = UUID.valueOf((String)row[1]);

                // The current state is only first if it was modified before the cutoff; with s1 at
                // time 1 and current s2 at time 5, cutoff 3 returns only s1, so callers must not
                // assume index 0 is current.
                if (currentStateId.equals(stateId)) {
                    // putting the current item state at position 0 so callers know which one is current.
                    modifiedStateHandles.add(0, itemHandle);
                }
                else {
                    modifiedStateHandles.add(itemHandle);
                }                
            }   
            return modifiedStateHandles;
          
        }
        // for versionable objects
        rows=MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Where {S.ITEM_UUID} = ? And {S.MODIFIED} < ?"), new int[]{4, 3}, //$NON-NLS-1$
                new Object[]{itemId, modifiedBeforeTime}, new int[]{1}, 0);
        // Versionable items have no current row, so handles are added in result order with no
        // reordering.
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            Object[] row = (Object[])iter.next();
            UUID stateId = UUID.valueOf((String) row[0]);
            IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
            modifiedStateHandles.add(itemHandle);            
        }   
        return modifiedStateHandles;       
    }
    

    /**
     * Returns a list of the itemHandles that point to the states of an item modified within the time interval.
     * For Auditable items the current state, if among them, is placed first.
     */
    @Override
    public List fetchModifiedStates(Connection conn, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {

        // Same refusals as fetchModifiedStatesBefore, thrown as unchecked exceptions.
        if (isSimpleItem) {
            throw new UnsupportedOperationException(); 
        }

        if (clazz.isAbstract()) {
            throw new UnsupportedOperationException();
        }

        if (isPartiallyDeleted(itemId)) {
            return Collections.EMPTY_LIST;
        }

        List modifiedStateHandles= new ArrayList();

        List rows;
        if (isAuditable) {

            // The window is half-open, excluding modifiedSinceTime and including
            // modifiedBeforeTime, matching findItemIdsModifiedBetween and findDeletedItemIds.
            rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_CURRENTS C} On {S.ITEM_UUID} = {C.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), new int[]{4, 3, 3}, //$NON-NLS-1$
                    new Object[]{itemId, modifiedSinceTime, modifiedBeforeTime}, new int[]{1, 2}, 0);
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                Object[] row = (Object[]) iter.next();
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
                UUID currentStateId = UUID.valueOf((String) row[1]);
                // As in fetchModifiedStatesBefore, index 0 holds the current state only when that
                // state falls inside the window.
                if (currentStateId.equals(stateId)) {
                    // putting the current item state at position 0 so callers know which one is current.
                    modifiedStateHandles.add(0, itemHandle);
                }
                else {
                    modifiedStateHandles.add(itemHandle);
                }
            }

        }else {
            // for versionable objects
            rows = MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery("Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"), new int[]{4, 3, 3}, //$NON-NLS-1$
                    new Object[]{itemId, modifiedSinceTime, modifiedBeforeTime}, new int[]{1}, 0);
            // Versionable states are listed in result order, with no current state to promote.
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                Object[] row = (Object[])iter.next();
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
                modifiedStateHandles.add(itemHandle);
            }
        }

        return modifiedStateHandles;
    }

    /**
     * Return a list of UUIDs
     */
    @Override
    public List findDeletedItemIds(Connection conn, Timestamp modifiedSinceTime,
                                   Timestamp modifiedBeforeTime) throws InternalRepositoryException {

        // Uses the same half-open window as the other between queries, applied to DELETED_WHEN.
        String s = getQueryRewriter()
                .rewriteQuery("Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} > ? And {DELETED_WHEN} <= ?"); //$NON-NLS-1$
        List rows = MediatorUtils.fetchData(conn, s,
                new int[]{0, 3, 3},
                new Object[]{getItemTypeDbId(conn), modifiedSinceTime, modifiedBeforeTime},
                new int[]{1}, 0);
        // Copies the rows into a new list of UUIDs; no partial-deletion filtering or
        // de-duplication is done here.
        List itemIds = new ArrayList(rows.size());
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            Object[] row = (Object[]) iter.next();
            UUID itemId = UUID.valueOf((String) row[0]);
            itemIds.add(itemId);
        }
        return itemIds;
    }

    /**
     * propertiesToFetch is discarded here, so every read decodes the whole stored value.
     */
    protected List<Item> doReadItemValues(Connection conn, String query, Object[] parameters, 
            String[] propertiesToFetch, boolean includesCurrentAuditableState) throws InternalRepositoryException {
        List<Item> result= doReadItemValues(conn, query, parameters, includesCurrentAuditableState);
        return result;
    }

    protected List<Item> doReadItemValues(Connection conn, String query, Object[] parameters, 
            boolean includesCurrentAuditableState) throws InternalRepositoryException {

        // The statement is prepared before the try block; the finally block closes the result set
        // first and then the statement.
        PreparedStatement ps = prepareQuery( conn,  query,  parameters);

        ResultSet rs = null;
        try {
            rs = ps.executeQuery();

            // doFetchItemValues reads every row before returning, so the list is complete before
            // the finally block closes the result set.
            return doFetchItemValues( conn,  rs, includesCurrentAuditableState);
        }catch (Exception e){
            // Any failure, including decoding errors already wrapped lower down, is rewrapped with
            // the statement text and each parameter on its own line.
            StringBuilder sb = new StringBuilder();
            sb.append(ERROR_FETCHING_VALUES_MSG).append("\n  statement = ").append(query); //$NON-NLS-1$
            for (int i = 0; i < parameters.length; i++) {
                Object object = parameters[i];
                sb.append(PARMS).append(i).append(CLOSE_AND_EQ).append(object);
            }
            throw new InternalRepositoryException(sb.toString(), e);
        }finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }

    protected static List<Item> doReadItemValuesByBlocks(IDbProvider provider, Connection conn, String query,
            Object[] parameters, String[] propertiesToFetch, boolean fetchingOnlyImmutableStates) throws InternalRepositoryException {
        // Delegates with an empty suffix, so nothing is appended after the IN list.
        List<Item> result= doReadItemValuesByBlocks(provider, conn,  query,  parameters, "", fetchingOnlyImmutableStates); //$NON-NLS-1$
        return result;        
    }

    protected static List<Item> doReadItemValuesByBlocks(IDbProvider provider, Connection conn, String queryBeforeParams,
            Object[] parameters, String queryAfterParams, boolean fetchingOnlyImmutableStates) throws InternalRepositoryException {
        // A dirty read is considered only when the caller states that the rows are immutable and
        // canEnterDirtyReadMode allows it for this provider and connection.
        boolean useDirtyRead = fetchingOnlyImmutableStates && canEnterDirtyReadMode(provider, conn);
        List<Item> items = null;
        try {            
            if (useDirtyRead) {
                // The flag takes startDirtyRead's result, so endDirtyRead runs only when
                // dirty-read mode actually began.
                useDirtyRead = startDirtyRead( provider,  conn);
            }
            // Failures of QueryByBlocksFactory.exec are outside the inner try and are not
            // rewrapped with the statement text.
            ResultSet rs = QueryByBlocksFactory.exec(conn, queryBeforeParams, null, parameters, queryAfterParams);
            try {
                items = doFetchItemValues( conn, rs, false);
                // The result set is closed and cleared on success, so the finally block closes it
                // only on the failure path.
                rs.close();
                rs = null;
            }catch (Exception e){
                StringBuilder sb = new StringBuilder();
                // The message lists the prefix, the suffix and every block parameter, to identify
                // which keys were being read.
                sb.append(ERROR_FETCHING_VALUES_MSG).append("\n  statement = ").append(queryBeforeParams).append( "\n  statement suffix =").append(queryAfterParams); //$NON-NLS-1$ //$NON-NLS-2$
                for (int i = 0; i < parameters.length; i++) {
                    Object object = parameters[i];
                    sb.append(PARMS).append(i).append(CLOSE_AND_EQ).append(object);
                }
                throw new InternalRepositoryException(sb.toString(), e);
            }finally {
                closeResultSet(rs);
            }
        } finally {
            // Dirty-read mode is ended even when the query or decoding fails, so the connection is
            // not left in that mode.
            if (useDirtyRead) {
                endDirtyRead( provider,  conn);
            }
        }
        return items;
    }

    /**
     * Columns are read by position: 1 is the encoding, 2 the value and, only when
     * includesCurrentAuditableState is set, 3 the current state id.
     */
    private static List<Item> doFetchItemValues(Connection conn, ResultSet resultSet, final boolean includesCurrentAuditableState) throws InternalRepositoryException {
        // The shared marshaller is cast to EObjectMarshaller to reach
        // demarshalInputStreamToObject.
        final EObjectMarshaller marshaller = (EObjectMarshaller) eObjectMarshaller; 
        final ArrayList<Item> list = new ArrayList<Item>();
        FetchRows fetcher = new FetchRows(resultSet) {
            @Override
            protected void processRow() throws InternalRepositoryException {
                // Starts at -1 so that a failed read cannot pass as a valid encoding.
                int encoding = -1;
                InputStream inputStream = null;
                InputStream rawStream = null;

                try {
                    encoding = getInt(1);
                } catch (SQLException e) {
                    throw new InternalRepositoryException(UNABLE_TO_READ_VALUE_ENCODING_MSG, e);
                }

                try {
                    rawStream = getBinaryStream(2);
                } catch (SQLException e) {
                    throw new InternalRepositoryException(UNABLE_TO_READ_ITEM_VLAUE_MSG, e);
                }

                // 1 = plain UTF-8, 2 = GZIP-compressed UTF-8
                if (encoding == 1) {
                    inputStream = rawStream;
                } else if (encoding == 2) {
                    try {
                        // The GZIPInputStream constructor reads the GZIP header at once, so a
                        // corrupt or non-GZIP value fails here with IOException; 0x2000 sets an
                        // 8192-byte buffer.
                        inputStream = new GZIPInputStream(rawStream, 0x2000);
                    } catch (IOException e) {
                        throw new InternalRepositoryException(UNABLE_TO_CREATE_DECOMPRESSOR_MSG, e);
                    }
                } else {
                    // Any other encoding value stops the whole fetch, and its number is put into
                    // the message.
                    throw new InternalRepositoryException(NLS.bind(UNKNOWN_VALUE_ENCODING_MSG, Integer.valueOf(encoding), new Object[] {}));
                }

                Object o = null;

                try {
                    // The decompressed or raw bytes are demarshalled as UTF-8 text into an EMF
                    // object, which is then cast to Item.
                    o = marshaller.demarshalInputStreamToObject(inputStream, UTF8);
                } catch (MarshallingException e) {
                    throw new InternalRepositoryException(NLS.bind(UNABLE_TO_DEMARSHALL_ITEM_MSG, Integer.valueOf(encoding), new Object[] {}), e);
                }

                Item item = (Item) o;
                if (!ItemEmfUtils.hasOnlyPersistentValues(item)) {
                    InternalRepositoryException ex = new InternalRepositoryException(); 
                    ex.fillInStackTrace();
                }

                if (includesCurrentAuditableState) {
                    String raw_current_state;
                    try {
                        // The third column must hold the current state id; the adapter receives 1
                        // for the current state and 0 for any other state.
                        raw_current_state = getString(3);
                    } catch (SQLException e) {
                        throw new InternalRepositoryException(UNABLE_TO_READ_AUDITABLE_MSG, e);
                    }
                    UUID currentStateId = UUID.valueOf(raw_current_state);
                    boolean isCurrentState = item.getStateId().equals(currentStateId);
                    AuditableReader.addAuditableStateAdapter((Auditable) item, isCurrentState ? 1 : 0);
                }

                list.add(item);
            }
        };
        fetcher.execute();

        // Partially deleted items are removed only after every row has been read, so they are
        // still fully demarshalled first.
        Iterator<Item> itr = list.iterator();
        while(itr.hasNext()) {
            Item item = itr.next();
            if (isPartiallyDeleted(item)) {
                itr.remove();
            }
        }
        return list;
    }

    /**
     * Keeps input order and length, so output index i is the string form of uuids[i].
     */
    private static String[] getRawValues(UUID[] uuids) {
        String[] output = new String[uuids.length];
        for (int i = 0; i < uuids.length; i++) {
            UUID uuid = uuids[i];
            output[i] = uuid.getUuidValue();
        }
        return output;
    }

    /**
     * Inserts the newState(s) into the item_states table and updates the current state in the item_currents table. If newStates contains more than
     * one state, all of the new states will be added to item_states, but only the last one will become the current state.
     * 
     * @throws TeamRepositoryException
     *             if not used on Auditable or SimpleItem objects.
     */
    @Override
    public void update(Connection conn, Item currentState, Item... newStates) throws TeamRepositoryException {
        // Rows are queued on the receiver for this connection rather than executed here.
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        if (isAuditable) {
            // With newStates empty, limit is -1 and nothing is queued, leaving the current pointer
            // unchanged.
            final int limit = newStates.length-1;
            for (int i=0; i <= limit; i++) {
                Auditable a = (Auditable) newStates[i];
                IRow row = new InsertLOBRow(a,a.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
                rr.receiveInsert(row);
                // Each state gets its own ITEM_STATES row, but only the last moves the current
                // pointer; for three states, rows 0, 1 and 2 are inserted and the current update
                // uses state 2.
                if (i==limit) {
                    // we only update the current state on the last one in the chain
                    row = new UpdateItemCurrentRow(currentState.getStateId(), a);
                    rr.receiveEarlyUpdate(row);
                }
            }
        }
        else if (!isSimpleItem) {
            throw new TeamRepositoryException(new UnsupportedOperationException("update of Versionable")); //$NON-NLS-1$
        }
        else {
            // A simple item keeps one value, so exactly one new state is required.
            if (newStates.length != 1) {
                throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new SimpleItem state, not {0}", newStates.length, new Object[] {} )); //$NON-NLS-1$
            }
            SimpleItem newState = (SimpleItem)newStates[0];
            // The current row is updated early, and the value row keyed by the item id is then
            // rewritten in place through UpdateLOBRow, passed to receiveInsert.
            IRow row = new UpdateItemCurrentRow(currentState.getStateId(), newState);
            rr.receiveEarlyUpdate(row);
            row = new UpdateLOBRow(newState, newState.getItemId(), useGZIP);
            rr.receiveInsert(row);
        }
    }

    // Save is not allowed for SimpleItems

    @Override
    public void save(Connection conn, Item anItem) throws TeamRepositoryException {

        // A versionable item not yet stored is written through saveNew, which also creates its
        // ITEM_TYPES row.
        if (isVersionable && !itemExistsPreSave( conn,  anItem)) {
            saveNew( conn,  anItem);
            return;
        }

        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        UUID keyUUID;
        IRow row;
        if (isAuditable) {
            Auditable a = (Auditable) anItem;
            keyUUID = a.getStateId();

            // An auditable item's current pointer is updated early, then its new state is inserted
            // under its state id.
            row = new UpdateItemCurrentRow(a);
            rr.receiveEarlyUpdate(row);
            row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
            rr.receiveInsert(row);
        }
        else if (isVersionable) {
            // Versionable items have no ITEM_CURRENTS row, so only a new state row is added.
            UnmanagedItem a = (UnmanagedItem) anItem;
            keyUUID = a.getStateId();
            row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
            rr.receiveInsert(row);
        }
        else if (isSimpleItem) {
            throw new TeamRepositoryException(new UnsupportedOperationException("save of SimpleItem; must update instead")); //$NON-NLS-1$
        }
        else {
            throw new UnsupportedOperationException(clazz.toString());
        }
    }

    @Override
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        // The ITEM_TYPES row is queued first, before the currents row and the state row.
        IRow row = new InsertItemTypeRow(anItem, getItemTypeDbIdInt(conn));
        rr.receiveInsert(row);

        // Only auditable and simple items get an ITEM_CURRENTS row; versionable items never have
        // one.
        if (!isVersionable) {
            row = new InsertItemCurrentRow(anItem);
            rr.receiveInsert(row);
        }

        UUID keyUUID;

        // A simple item's value is keyed by its item id and others by their state id;
        // fetchCurrent's simple-item path relies on this.
        if (!isVersionable && !isAuditable) {
            keyUUID = anItem.getItemId();
        }
        else {
            keyUUID = anItem.getStateId();
        }
        row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
        rr.receiveInsert(row);
    }

    /**
     * Inserts a set of states into the item_states table for this item type. There may be one or more objects that represent the state of the
     * item; the last one is used for the item type and current rows.
     * 
     * @throws InternalRepositoryException
     *             if a SimpleItem is not given exactly one state, or a state has the wrong item type.
     */
    @Override
    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {

        int size = statesOfNewItem.size();

        // a SimpleItem has exactly one state
        if (isSimpleItem && size != 1) {
            throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new {0} state, not {1}", itemType.getName(), new Object[] {size})); //$NON-NLS-1$
        }

        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        Item anItem = null;
        for (int i = 0; i < size; i++) {
            anItem = statesOfNewItem.get(i);
            IItemType type = anItem.getItemType();
            // Checked per element inside the loop, so rows for earlier elements have already been
            // passed to the receiver when a later one fails.
            if (!itemType.equals(type)) {
                throw new InternalRepositoryException(NLS.bind("Item type of \"{2}\" was wrong.  The expected type was \"{0}\" but the actual type was \"{1}\".", itemType, new Object[] { type, anItem })); //$NON-NLS-1$
            }
            UUID keyUUID;
            if (isSimpleItem) {
                keyUUID = anItem.getItemId();
            }
            else {
                keyUUID = anItem.getStateId();
            }
            IRow row = new InsertLOBRow(anItem, keyUUID, getItemTypeDbIdInt(conn), useGZIP);
            rr.receiveInsert(row);

        }
        // for isSimpleItem, the last object of the statesOfNewItem list must represent the new state
        // for isAuditable: the last object of the statesOfNewItem list must represent the current and latest state
        IRow row = new InsertItemTypeRow(anItem, getItemTypeDbIdInt(conn));
        rr.receiveInsert(row);
        if (!isVersionable) {
            row = new InsertItemCurrentRow(anItem);
            rr.receiveInsert(row);
        }
    }

    /**
     * Imports an item state. A new item is saved as new; for an existing item the state is added, or, for a SimpleItem,
     * its current row and value are replaced.
     */
    @Override
    public void importItem(Connection conn, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {

        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        // The receiver is obtained before the existence check; itemExistsPreImport also receives
        // the import status.
        boolean itemExists = super.itemExistsPreImport(conn, item, itemStatus);

        IRow row;
        if (!itemExists) {
            // A new non-auditable item is written by saveNew, giving it all its rows at once.
            if (!isAuditable) {
                saveNew(conn, item);
                return;
            }
            // A new auditable item gets its type row and this state's row here but no
            // ITEM_CURRENTS row; the auditable current imports below are the methods here that
            // write one for an existing item.
            Auditable a = (Auditable) item;
            int dbId = getItemTypeDbIdInt(conn);
            row = new InsertItemTypeRow(a, dbId);
            rr.receiveInsert(row);
            row = new InsertLOBRow(a, a.getStateId(), dbId, useGZIP);
            rr.receiveInsert(row);
        }
        else { // itemExists
            // a SimpleItem has a single state, so its current row and value are replaced
            if (isSimpleItem) {
                // The old currents row is deleted before the new one is inserted, and the value
                // row keyed by the item id is then rewritten through receiveUpdate.
                SimpleItem s = (SimpleItem) item;
                row = new DeleteItemRows(s, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID"); //$NON-NLS-1$ //$NON-NLS-2$
                rr.receiveDelete(row, 0, true);
                row = new InsertItemCurrentRow(s);
                rr.receiveInsert(row);
                row = new UpdateLOBRow(s, s.getItemId(), useGZIP);
                rr.receiveUpdate(row);
            }
            else { // not a SimpleItem
                // An existing auditable or versionable item gets this state added as a new row,
                // keyed by its state id.
                row = new InsertLOBRow(item, item.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
                rr.receiveInsert(row);
            }
        }
    }

    @Override
    public void importAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        boolean itemExists = super.itemExistsPreImport(conn, auditable, itemStatus);

        // A new item is written by saveNew, which creates type, current and state rows together.
        if (!itemExists) {
            saveNew(conn, auditable);
            return;
        }
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
        // For an existing item, a currents row and the state row are inserted without first
        // deleting an old currents row; importNewAuditableCurrent deletes it first.
        IRow row = new InsertItemCurrentRow(auditable);
        rr.receiveInsert(row);
        row = new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
        rr.receiveInsert(row);
    }

    @Override
    public void importNewAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        boolean itemExists = super.itemExistsPreImport(conn, auditable, itemStatus);

        if (!itemExists) {
            saveNew(conn, auditable);
            return;
        }

        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
        // The old currents row is deleted first so that the insert below replaces it rather than
        // adding a second row for the item.
        IRow row = new DeleteItemRows(auditable, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID"); //$NON-NLS-1$ //$NON-NLS-2$
        rr.receiveDelete(row, 0, true);

        row = new InsertItemCurrentRow(auditable);
        rr.receiveInsert(row);
        // The state row is inserted last, after the current pointer has been replaced.
        row = new InsertLOBRow(auditable, auditable.getStateId(), getItemTypeDbIdInt(conn), useGZIP);
        rr.receiveInsert(row);
    }

    /**
     * One queued insert of an ITEM_STATES row; keyUUID is the state id, or the item id for simple
     * items, as the callers choose.
     */
    private static class InsertLOBRow extends AbstractRow {
        private final Item itemToSave;

        private final UUID keyUUID;

        private final int itemTypeDbId;

        private final boolean useGZIP;

        public InsertLOBRow(Item itemToSave, UUID keyUUID, int itemTypeDbId, boolean useGZIP) {
            super(itemToSave);
            this.itemToSave = itemToSave;
            this.keyUUID = keyUUID;
            this.itemTypeDbId = itemTypeDbId;
            this.useGZIP = useGZIP;
        }

        /**
         * The braces are placeholders that are rewritten into real names, which is why
         * needsRewrite returns true.
         */
        private static final String INSERT_SQL = "Insert Into {REPOSITORY.ITEM_STATES} ({ITEM_UUID}, {KEY_UUID}, {MODIFIED}, {ITEM_TYPE_DBID}, {VAL_ENCODING}, {ITEM_VALUE}) VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

        @Override
        public String getSQL() {
            return INSERT_SQL;
        }

        @Override
        public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
            setUUID(ps, "ITEM_UUID", 1, itemToSave.getItemId()); //$NON-NLS-1$
            setUUID(ps, "KEY_UUID", 2, keyUUID); //$NON-NLS-1$
            // MODIFIED is the item's own modified time, which the time-window queries in this
            // class filter on.
            setTimestamp(ps, "MODIFIED", 3, itemToSave.getModified()); //$NON-NLS-1$
            setInt(ps, "ITEM_TYPE_DBID", 4, itemTypeDbId); //$NON-NLS-1$
            // Encoding 2 goes with a GZIP value and 1 with a plain value; doFetchItemValues relies
            // on this pairing to decode the row.
            if (useGZIP) {
                setInt(ps, "VAL_ENCODING", 5, 2); //$NON-NLS-1$
                setDocumentGZIP(ps, "ITEM_VALUE", 6, itemToSave); //$NON-NLS-1$
            } else {
                setInt(ps, "VAL_ENCODING", 5, 1); //$NON-NLS-1$
                setDocument(ps, "ITEM_VALUE", 6, itemToSave); //$NON-NLS-1$
            }
        }

        @Override
        public boolean needsRewrite() {
            return true;
        }
    }

    /**
     * Rewrites the value of the existing ITEM_STATES row with the given key; in this class it is
     * used only for simple items, keyed by their item id.
     */
    private static class UpdateLOBRow extends AbstractRow {
        private final Item itemToSave;

        private final UUID keyUUID;

        private final boolean useGZIP;

        public UpdateLOBRow(Item itemToSave, UUID keyUUID, boolean useGZIP) {
            super(itemToSave);
            this.itemToSave = itemToSave;
            this.keyUUID = keyUUID;
            this.useGZIP = useGZIP;
        }

        /**
         * Parameters follow placeholder order, so the key is bound last, as parameter 4.
         */
        private static final String UPDATE_SQL = "Update {REPOSITORY.ITEM_STATES} Set {MODIFIED} = ?, {VAL_ENCODING} = ?, {ITEM_VALUE} = ? Where {KEY_UUID} = ?"; //$NON-NLS-1$

        @Override
        public String getSQL() {
            return UPDATE_SQL;
        }

        @Override
        public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
            setTimestamp(ps, "MODIFIED", 1, itemToSave.getModified()); //$NON-NLS-1$
            // Uses the same encoding pairing as InsertLOBRow, so a value updated here decodes
            // through the same path.
            if (useGZIP) {
                setInt(ps, "VAL_ENCODING", 2, 2); //$NON-NLS-1$
                setDocumentGZIP(ps, "ITEM_VALUE", 3, itemToSave); //$NON-NLS-1$
            } else {
                setInt(ps, "VAL_ENCODING", 2, 1); //$NON-NLS-1$
                setDocument(ps, "ITEM_VALUE", 3, itemToSave); //$NON-NLS-1$
            }
            setUUID(ps, "KEY_UUID", 4, keyUUID); //$NON-NLS-1$
        }

        @Override
        public void validateResult(int result) throws TeamRepositoryException {
            // The affected-row count from the update is checked by oneOrNotFound.
            oneOrNotFound(result);
        }

        @Override
        public boolean needsRewrite() {
            return true;
        }
    }
}
