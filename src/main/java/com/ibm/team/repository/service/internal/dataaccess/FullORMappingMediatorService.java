/*
 * Handles persistence for one item class mapped to a simple table layout, turning reads, writes,
 * deletes, imports and history or count queries into row operations and SQL. The constructor
 * resolves column names from the table map and builds every SQL string it will need. When the
 * table is shared by an inheritance hierarchy, each per-type statement gets a discriminator filter
 * on the class's type id. Write and import paths get an IRowReceiver for the connection, queue
 * item-type and current-state rows, and then let the item writer store the state itself. Reads go
 * through the item reader or through MediatorUtils.fetchData with the prepared strings. Nothing
 * but these fields, fixed at construction, is shared between calls.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.delete.DeletePlanGenerator2;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemDeleter;
import com.ibm.team.repository.service.internal.dataaccess.read2.IItemReader;
import com.ibm.team.repository.service.internal.dataaccess.read2.ItemReaderFactory;
import com.ibm.team.repository.service.internal.dataaccess.write2.SaveItemFactory;
import com.ibm.team.repository.service.internal.dataaccess.write2.UpdateItem;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FullORMappingMediatorService extends BaseMediatorService
        implements IMediatorService, IMigrationMediatorService, IDataAccessConstants {

    /**
     * Message used when the state-id lookup returns more than one row for an item id and state id
     * pair.
     */
    static final String MORE_THAN_ONE_STATE_MSG =
        Messages.getServerString("FullORMappingMediatorService.moreThanOneState");
    /**
     * Wraps the SQLException raised while preparing the count queries.
     */
    static final String ERROR_FETCHING_ITEM_MSG =
        Messages.getServerString("FullORMappingMediatorService.errorFetchingItemStates");

    /**
     * Table mapping for this class; the constructor rejects any map that is not simple.
     */
    private ItemTableMap map;
    /**
     * Numeric id of the item class. It is written into item-type rows and inlined as a literal in
     * the discriminator filters and the deleted-items query.
     */
    private Integer itemTypeDbId;

    /**
     * The writer, deleter and updater are left null when the class is abstract; only the reader is
     * always created.
     */
    private ISaveItem itemWriter;
    private IItemReader itemReader;
    private ItemDeleter itemDeleter;
    private UpdateItem itemUpdater;

    /**
     * State-history SQL for one item. It is null for simple items that are not auditable, and
     * fetchModifiedStates and fetchModifiedStatesBefore reject simple items before reading it.
     */
    private String fetchStatesOfItemModifiedSince;
    private String fetchStatesOfItemModifiedBefore;

    /**
     * Item-id queries. The deleted-since query reads the shared deleted-items table; the others
     * read this class's table.
     */
    private String selectAllItemIds;
    private String selectItemIdsDeletedSince;
    private String selectItemIdsModifiedSince;
    private String selectItemIdsModifiedBefore;

    /**
     * Count queries run by doGetNumberOfItemOrItemStates. They take no parameters.
     */
    private String fetchNumberOfItems;
    private String fetchNumberOfItemStates;

    /**
     * Looks up one state by item id and state id; used by itemStateExists.
     */
    private String selectStateIdForItem;

    /**
     * Unmodifiable list of features that propertiesToFeatures adds to every partial fetch, so each
     * partial read still carries them.
     */
    private List minimalFeatures;

    public FullORMappingMediatorService(ItemTableMap map, RepositoryQueryRewriter rewriter, IDbProvider provider)
        throws InternalRepositoryException {
        // The base class supplies clazz, itemType and the isAuditable and isSimpleItem flags used
        // throughout.
        super(provider, map.getItemClass(), rewriter);
        if (!map.isSimple()) {
            throw new InternalRepositoryException("FullORMappingMediatorService only supported for SimpleItems; map =" + map.toString());
        }

        this.map = map;
        // The type id is looked up before any SQL is built, because the discriminator filters and
        // count queries inline it.
        itemTypeDbId = ItemTypesToDBIDs.INSTANCE.getDBID(clazz);
        if (clazz.isAbstract()) {
            itemWriter = null;
            itemDeleter = null;
            itemUpdater = null;
        } else {
            // Only concrete classes get a writer, deleter and updater. The updater is built from
            // the writer, so the writer must exist first.
            itemWriter = new SaveItemFactory().getSaveItem(clazz, map, false);
            itemDeleter = new DeletePlanGenerator2(clazz, map).generateItemDeleter();
            itemUpdater = new UpdateItem(map, clazz, itemWriter, provider.whenAreContraintsValidated());
        }
        itemReader = ItemReaderFactory.INSTANCE.getItemReader(clazz, map);
        // With no item type there are no minimal property names, so the list is empty and partial
        // fetches hold only the requested features.
        minimalFeatures = (itemType == null) ? Collections.EMPTY_LIST : minimalFeatures(itemType, clazz);

        // A shared table means several classes store rows in one table. Every per-type query below
        // then adds "typeColumn = itemTypeDbId".
        boolean sharesTable = map.isInheritanceHierarchy();
        String tableName = provider.getQualifiedName(map.getTable());
        // The item-id, modified and state-id columns are the first attribute columns of those
        // features in the map.
        String itemIdColumn = featureToDbName(ITEM_ID_FEATURE);
        String modifiedColumn = featureToDbName(MODIFIED_FEATURE);
        String stateIdColumn = featureToDbName(STATE_ID_FEATURE);

        String typeColumn;
        if (sharesTable) {
            ColumnMap discColumn = map.getInheritanceDiscriminatorColumn();
            typeColumn = discColumn.getDbName();
        } else {
            typeColumn = null;
        }

        // Auditable states are joined with the item-currents table so each row also carries that
        // table's state and current flag. The braced names are resolved by the query rewriter.
        if (isAuditable) {
            String tempFetchStatesOfItemModifiedSince = String.format(Locale.ENGLISH,  "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a.%s  = {b.ITEM_UUID} Where a.%s  = ? "
                    + "And a.%s  > ? And a.%s  <= ? And {b.ITEM_UUID} = ?",
                    stateIdColumn, tableName, itemIdColumn, itemIdColumn, modifiedColumn, modifiedColumn);
            fetchStatesOfItemModifiedSince =
                getQueryRewriter().rewriteQuery(tempFetchStatesOfItemModifiedSince);

            String tempFetchStatesOfItemModifiedBefore = createFetchAuditableStatesModifiedBeforeSQL(tableName, stateIdColumn, itemIdColumn, modifiedColumn);
            fetchStatesOfItemModifiedBefore =
                getQueryRewriter().rewriteQuery(tempFetchStatesOfItemModifiedBefore);
        } else if (isSimpleItem) {
            // No state history
            fetchStatesOfItemModifiedSince = null;
            fetchStatesOfItemModifiedBefore = null;
        } else {
            // Non-auditable, non-simple classes read states from their own table only. These
            // strings contain no braces and are not passed through the rewriter.
            fetchStatesOfItemModifiedSince = createFetchItemStatesModifiedAfterSQL(tableName, stateIdColumn, itemIdColumn, modifiedColumn);
            fetchStatesOfItemModifiedBefore = createFetchItemStatesModifiedBeforeSQL(tableName, stateIdColumn, itemIdColumn, modifiedColumn);
        }

        // The remaining statements depend only on the column names and sharing flag computed
        // above, so their order does not matter.
        initSeletedAllItemIds(tableName, itemIdColumn, typeColumn, sharesTable);
        initSelectItemIdsDeletedSince();
        initSelectItemIdsModifiedSince(tableName, itemIdColumn, modifiedColumn, typeColumn, sharesTable);
        initSelectItemIdsModifiedBefore(tableName, itemIdColumn, modifiedColumn, typeColumn, sharesTable);
        initSelectStateIdForItem(tableName, stateIdColumn, itemIdColumn);
        initFetchNumberOfItems(tableName, itemIdColumn, typeColumn, sharesTable);
        initFetchNumberOfItemStates(tableName, stateIdColumn, typeColumn, sharesTable);
    }

    /**
     * Counts distinct state ids. In a shared table only rows whose discriminator equals this
     * class's type id are counted.
     */
    private void initFetchNumberOfItemStates(String tableName, String stateIdColumn, String typeColumn, boolean sharesTable) {
        if (sharesTable) {
            this.fetchNumberOfItemStates =  String.format(Locale.ENGLISH, "select count(distinct c.%s) from %s c where %s = %s",
                    stateIdColumn,
                    tableName,
                    typeColumn,
                    itemTypeDbId.toString());
        } else {
            this.fetchNumberOfItemStates = String.format(Locale.ENGLISH, "select count(distinct c.%s) from %s c",
                    stateIdColumn,
                    tableName);
        }
    }

    /**
     * Counts distinct item ids, so an item with several stored states is counted once.
     */
    private void initFetchNumberOfItems(String tableName, String itemIdColumn, String typeColumn, boolean sharesTable) {
         if (sharesTable) {
            this.fetchNumberOfItems = String.format(Locale.ENGLISH, "select count(distinct c.%s) from %s c where %s = %s",
                    itemIdColumn,
                    tableName,
                    typeColumn,
                    itemTypeDbId.toString());
        } else {
            this.fetchNumberOfItems = String.format(Locale.ENGLISH, "select count(distinct c.%s) from %s c",
                    itemIdColumn,
                    tableName);
        }
    }

    /**
     * Example with columns ITEM_UUID and STATE_UUID on table T: "SELECT STATE_UUID FROM T WHERE
     * ITEM_UUID  =  ?  AND  STATE_UUID  =  ?". The first marker takes the item id and the second
     * the state id.
     */
    private void initSelectStateIdForItem(String tableName, String stateIdColumn, String itemIdColumn) {
        SimpleQueryBuilder sqb = new SimpleQueryBuilder(tableName);
        sqb.select(stateIdColumn);
        sqb.column(itemIdColumn).eq().marker();
        sqb.and();
        sqb.column(stateIdColumn).eq().marker();
        this.selectStateIdForItem = sqb.toString();
    }

    private void initSelectItemIdsModifiedBefore(String tableName, String itemIdColumn, String modifiedColumn, String typeColumn, boolean sharesTable) {
        // Writer selectItemIdsModifiedBefore
        SimpleQueryBuilder sqb = new SimpleQueryBuilder(tableName);
        // Uses DISTINCT because an item with several states older than the cutoff would otherwise
        // appear once per state.
        sqb.distinct().select(itemIdColumn);
        sqb.column(modifiedColumn).lt().marker();
        if (sharesTable) {
            sqb.and();
            // The type id goes in as a literal, so the only marker is the cutoff timestamp.
            sqb.column(typeColumn).eq().literal(itemTypeDbId);
        }
        this.selectItemIdsModifiedBefore = sqb.toString();
    }

    private void initSeletedAllItemIds(String tableName, String itemIdColumn, String typeColumn, boolean sharesTable) {
        // Select all item Ids
        //
        //  "Select itemIdColumn From tableName" or
        //  "Select itemIdColumn From tableName Where  typeColumn = X"
        SimpleQueryBuilder sqb = new SimpleQueryBuilder(tableName);
        // Without a shared table the statement has no WHERE clause and returns every distinct item
        // id in the table.
        sqb.distinct().select(itemIdColumn);
        if (sharesTable) {
            // No and() is needed here, because the type filter is the first and only condition.
            sqb.column(typeColumn).eq().literal(itemTypeDbId);
        }
        this.selectAllItemIds = sqb.toString();
    }

    private void initSelectItemIdsDeletedSince() {
        // Select deleted item ids
        //
        // "Select {REPOSITORY.DELETED_ITEMS.ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} "+
        //    "Where {REPOSITORY.DELETED_ITEMS.ITEM_TYPE_DBID} = X  "+
        //     "And {REPOSITORY.DELETED_ITEMS.DELETED_WHEN} > ? And {REPOSITORY.DELETED_ITEMS.DELETED_WHEN} <= ?"

        SimpleQueryBuilder sqb = new SimpleQueryBuilder(addBraces("REPOSITORY.DELETED_ITEMS"));
        // Matches rows by the numeric type id rather than by table, so only deletions of this
        // class are returned.
        sqb.select(addBraces("ITEM_UUID"));

        String deletedWhen = "DELETED_WHEN";
        sqb.column(addBraces("ITEM_TYPE_DBID")).eq().literal(itemTypeDbId);
        sqb.and();
        // The window is open at the start and closed at the end: a deletion exactly at the after
        // time is excluded, one exactly at the before time is included.
        sqb.column(addBraces(deletedWhen)).gt().marker();
        sqb.and();
        sqb.column(addBraces(deletedWhen)).lteq().marker();
        // Unlike the builder-only statements, this one is passed through the rewriter so the
        // braced names become real table and column names.
        this.selectItemIdsDeletedSince = getQueryRewriter().rewriteQuery(sqb.toString());
    }

    private void initSelectItemIdsModifiedSince(String tableName, String itemIdColumn, String modifiedColumn, String typeColumn, boolean sharesTable) {
        // Select modified ItemIds
        //
        // Select itemIdColumn From tableName
        //    "Where T.modifiedColumn > ? And T.modfiedColumn <= ?" or
        //    "Where T.modifiedColumn > ? And T.modfiedColumn <= ? And T.typeColumn = TYPE_VALUE"
        SimpleQueryBuilder sqb = new SimpleQueryBuilder(tableName);
        // The same open-start, closed-end window as the deleted-ids query, applied to the modified
        // column.
        sqb.distinct().select(itemIdColumn);
        sqb.column(modifiedColumn).gt().marker();
        sqb.and();
        sqb.column(modifiedColumn).lteq().marker();
        if (sharesTable) {
            sqb.and();
            sqb.column(typeColumn).eq().literal(itemTypeDbId);
        }
        this.selectItemIdsModifiedSince = sqb.toString();
    }

    /**
     * Wraps a name in braces, so "ITEM_UUID" becomes "{ITEM_UUID}", the form the query rewriter
     * replaces with a real name.
     */
    private String addBraces(String s) {
        StringBuffer b = new StringBuffer();
        b.append("{").append(s).append("}");
        return b.toString();
    }

    /**
     * Same join as the auditable modified-since query, but with one strict "<" bound on the
     * modified time instead of a window.
     */
    private String createFetchAuditableStatesModifiedBeforeSQL(String tableName, String stateIdColumn,
            String itemIdColumn, String modifiedColumn) {
        // Selects the states of an auditable item modified before a time, joined with ITEM_CURRENTS
        return String.format(Locale.ENGLISH, "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} From %s a Join {REPOSITORY.ITEM_CURRENTS b} "
                + "On a.%s = {b.ITEM_UUID} Where a.%s = ? And a.%s < ? And {b.ITEM_UUID} = ?",
                stateIdColumn, tableName, itemIdColumn, itemIdColumn, modifiedColumn);
    }

    /**
     * Markers in order: item id, after time (exclusive), before time (inclusive).
     */
    private String createFetchItemStatesModifiedAfterSQL(String tableName, String stateIdColumn, String itemIdColumn, String modifiedColumn) {
        // Fetch non auditable item states modified after a time
        //
        // "Select STATE_ID FROM dbName Where ITEM_ID = ? And MODIFIED > ? And MODIFIED <= ?"
        SimpleQueryBuilder sqb = new SimpleQueryBuilder(tableName);
        sqb.select(stateIdColumn);
        sqb.column(itemIdColumn).eq().marker();
        sqb.and();
        sqb.column(modifiedColumn).gt().marker();
        sqb.and();
        sqb.column(modifiedColumn).lteq().marker();
        return sqb.toString();
    }

    /**
     * Markers in order: item id, then cutoff time. States modified exactly at the cutoff are
     * excluded.
     */
    private String createFetchItemStatesModifiedBeforeSQL(String tableName, String stateIdColumn, String itemIdColumn, String modifiedColumn) {
        // Fetch non auditable item states modified before a time
        //
        // Select STATE_ID FROM dbName Where ITEM_ID = ? And MODIFIED < ?

        SimpleQueryBuilder sqb = new SimpleQueryBuilder(tableName);
        sqb.select(stateIdColumn);
        sqb.column(itemIdColumn).eq().marker();
        sqb.and();
        sqb.column(modifiedColumn).lt().marker();
        return sqb.toString();
    }

    /**
     * Uses the first attribute column of the feature's mapping, which is enough for single-column
     * attributes such as ids and timestamps.
     */
    private String featureToDbName(EStructuralFeature feature) {
        FeatureMap fmap = map.getFeatureMap(feature);
        ColumnMap cmap = fmap.getFirstAttributeColumn();
        String dbName = cmap.getDbName();
        return dbName;
    }

    public Item fetchState(Connection conn, UUID stateId, String[] properties)
    throws InternalRepositoryException {
        // should this be moved into BaseMediatorService?
        throw new UnsupportedOperationException("Needs to be upgraded for HistoriedItem");
    }

    public Item[] fetchMultipleStates(Connection conn, UUID[] stateIds, String[] properties)
    throws InternalRepositoryException {
        // should this be moved into BaseMediatorService?
        throw new UnsupportedOperationException("Needs to be upgraded for HistoriedItem");
    }

    public ItemHandle[] fetchAllStates(Connection conn, UUID itemUuid)
    throws InternalRepositoryException {
        // Only item id and state id are read, because the result holds handles, not full states.
        List features = getHandleFeatures();
        Item[] items = itemReader.fetchAllStatesOfItemPartial(conn, itemUuid, features);

        List auditableHandles = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) {
            // The cast requires every state of this class to be Auditable.
            Auditable anItem = (Auditable)items[i];

            AuditableHandle stateHandle =
                (AuditableHandle) ItemUtil.createItemHandle((ItemType) anItem.getItemType(), anItem.getItemId(), anItem.getStateId());

            // the current item - place at head of list
            AuditableStateAdapter auditableStateAdapter = (AuditableStateAdapter) AuditableStateAdapterFactory.INSTANCE.adapt(anItem, AuditableStateAdapter.class);
            // A state with no adapter, or with any state other than current, keeps reader order at
            // the tail.
            if (auditableStateAdapter != null) {
                int state = auditableStateAdapter.getState();
                if (state == ICurrentStates.CURRENT.intValue()) {
                    // The current state is inserted at index 0. If two states were flagged
                    // current, the one found later would end up first.
                    auditableHandles.add(0, stateHandle);
                    continue;
                }
            }

            auditableHandles.add(stateHandle);
        }
        // Every read state yields exactly one handle, so the array is exactly items.length long.
        return (AuditableHandle[]) auditableHandles.toArray(new AuditableHandle[items.length]);
    }

    private List getHandleFeatures() {
        // Builds a new list on each call, so callers cannot share or change one instance.
        List list = new ArrayList();
        list.add(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        list.add(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        return list;
    }

    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties)
    throws InternalRepositoryException {
        // A null feature list means no properties were asked for. The full current state is read
        // instead of a partial one.
        List features = propertiesToFeatures(properties);
        if (features == null) {
            return itemReader.fetchCurrent(conn, itemId);
        }
        Item item = itemReader.fetchCurrentPartial(conn, itemId, features);
        return item;
    }

    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties)
    throws InternalRepositoryException {
        // Same rule as fetchCurrent: null or empty properties read complete states for every id.
        List features = propertiesToFeatures(properties);
        if (features == null) {
            return itemReader.fetchCurrentMultiple(conn, itemIds);
        }
        Item[] items = itemReader.fetchCurrentMultiplePartial(conn, itemIds, features);
        return items;
    }

    public IGenericMediatorService getGenericMediatorService() {
        // Always returns null; this mediator offers no generic mediator.
        return null;
    }

    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
    throws TeamRepositoryException, ItemNotFoundException {

        // When the base delete reports false, the mapped rows are left alone.
        if (! super.baseDelete(conn, anItemHandle, contributor)) {
            return;
        }

        // The locator supplies the receiver for this connection. The deleter sends its delete rows
        // to it.
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        itemDeleter.foregroundDeleteItem(anItemHandle, rr, false);
    }

    /**
     * Delete the item using batches
     *
     * @param conn
     * @param anItemHandle
     * @throws TeamRepositoryException
     */
    public void backgroundDelete(Connection conn, ItemHandle anItemHandle)
        throws TeamRepositoryException {

        // The batching receiver groups the deleter's rows into batches, unlike the per-connection
        // receiver used by foreground delete.
        IRowReceiver rr = new BatchingRowReceiver(conn, getQueryRewriter(), true);

        // We need to delete item plus all of it states even if the  item is not history enabled
        itemDeleter.backgroundDeleteItem(anItemHandle, rr, false);

        // Runs after the item's own rows have been sent to the batching receiver.
        super.baseBackgroundDelete(conn, anItemHandle);
    }

    public void update(Connection conn, Item currentState, Item... newStates)
    throws TeamRepositoryException {
        // The receiver is obtained before the simple-item check, so it is requested even when the
        // call then throws.
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
        if (isSimpleItem) {
            // Exactly one new state is accepted. Zero or several raise an
            // InternalRepositoryException that reports the count.
            if (newStates.length != 1) {
                throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new SimpleItem state, not {0}",  new Integer(newStates.length)));
            }

            Item newState = newStates[0];
            // Stamps the new state with the transaction time unless it already has a modified
            // value.
            setModifiedTimestamp(newState, rr);
            // The current-state row is keyed by the old state id and is queued as an early update,
            // before the updater sends its rows.
            IRow row = new UpdateItemCurrentRow(currentState.getStateId(), newState);
            rr.receiveEarlyUpdate(row);

            // Because the length is exactly 1, the last element is the same state as newStates[0].
            itemUpdater.updateItem(currentState, newStates[newStates.length - 1], rr);

        } else {
            throw new InternalRepositoryException(NLS.bind("Only supported for SimpleItems; eClass = {0}", clazz));
        }
    }

    public void save(Connection conn, Item item)
    throws TeamRepositoryException {
        // Simple items must go through update. Any other class is rejected as unsupported.
        if (isSimpleItem) {
            throw new TeamRepositoryException(new UnsupportedOperationException("save of SimpleItem; must update instead"));
        }

        throw new InternalRepositoryException(NLS.bind("FullORMappingMediatorService only supported for SimpleItems; item = {0}", item));
    }

    public void saveNew(Connection conn, Item item)
    throws TeamRepositoryException {
        // Partially loaded items are rejected before any row is queued.
        if (!item.isComplete()) {
            throw new TeamRepositoryException(NLS.bind("Item must be fully initialized before saving; item={0}", item));
        }
        if (isSimpleItem) {
            // A simple item being saved for the first time must have no predecessor state.
            UUID predecessor = ((SimpleItem) item).getPredecessor();
            if (predecessor != null) {
                throw new InternalRepositoryException(NLS.bind("Expected predecessor for item \"{1}\" to be null but was \"{0}\".",
                                                               predecessor, item));
            }
        }
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        // The timestamp is set before any row is built, so the written state carries it.
        setModifiedTimestamp(item, rr);

        // The item-type row records this item under the class's type id.
        IRow row = new InsertItemTypeRow(item, itemTypeDbId);
        rr.receiveInsert(row);

        // Unmanaged items get no current-state row; all items get a type row and a stored state.
        if (! item.isUnmanaged()) {
            row = new InsertItemCurrentRow(item);
            rr.receiveInsert(row);
        }

        itemWriter.saveState(item, rr);
    }

    public void saveNew(Connection conn, List<Item> statesOfNewItem)
    throws TeamRepositoryException {
        if (isSimpleItem) {
            // Simple items carry one state, so the list must hold exactly one element; for
            // example, a list of two throws.
            if (statesOfNewItem.size() != 1) {
                throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new {0} state, not {1}", itemType.getName(), new Integer(statesOfNewItem.size())));
            }

            // With a size of 1, index size() - 1 is 0, the only state; it is saved through
            // saveNew(Connection, Item).
            Item currentState = (Item) statesOfNewItem.get(statesOfNewItem.size() - 1);
            saveNew(conn, currentState);
            return;
        }

        throw new InternalRepositoryException(NLS.bind("FullORMappingMediatorService only supported for SimpleItems; class = {0}", map.getItemClass().getName()));
    }

    /**
     * A modified value already set and non-null is kept. Otherwise the receiver's transaction time
     * is used.
     */
    private static void setModifiedTimestamp(Item item, IRowReceiver rr) {
        if (item.isSetModified() && item.getModified() != null) {
            return;
        }
        item.setModified(rr.transactionTime());
    }

    /**
     * Returns null for null or empty input; callers use that as the signal to read complete items.
     */
    private List propertiesToFeatures(String[] properties) {
        if ((properties == null) || (properties.length == 0)) {
            return null;
        }
        // Produces a new list, so the minimal features added below never change minimalFeatures
        // itself.
        List features = getStructuralFeaturesToRetrieve(properties);
        // Example: properties {"summary"} with minimal features A and B give [summary, A, B]. If
        // "summary" were one of the minimal features, it would not be added twice.
        for (int ndx = 0; ndx < minimalFeatures.size(); ndx++) {
            EStructuralFeature feature = (EStructuralFeature) minimalFeatures.get(ndx);
            addFeatureToListIfNecessary(features, feature);
        }
        return features;
    }

    private List getStructuralFeaturesToRetrieve(String[] properties) {
        List structuralFeaturesToRetrieve = new ArrayList();
        // An unknown property name throws IllegalArgumentException. A known but non-persistent
        // feature is dropped without error.
        for (int i = 0; i < properties.length; i++) {
            EStructuralFeature structuralFeature = clazz.getEStructuralFeature(properties[i]);
            if (structuralFeature == null) {
                throw new IllegalArgumentException(NLS.bind("{0} is not a valid property for {1}", properties[i], clazz.getName()));
            }
            if (ItemUtil.isPersistent(clazz, structuralFeature)) {
                structuralFeaturesToRetrieve.add(structuralFeature);
            }
        }
        return structuralFeaturesToRetrieve;
    }

    /**
     * Features whose mapped columns give the item-id, state-id and modified column names for the
     * SQL built in the constructor.
     */
    private static final EAttribute ITEM_ID_FEATURE = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
    private static final EAttribute STATE_ID_FEATURE = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
    private static final EAttribute MODIFIED_FEATURE = RepositoryPackage.eINSTANCE.getItem_Modified();

    private static void addFeatureToListIfNecessary(List structuralFeatures,
        EStructuralFeature structuralFeature) {
        // Uses the list's equals-based contains, so each feature appears at most once; the cost
        // grows linearly with list length.
        if (!structuralFeatures.contains(structuralFeature)) {
            structuralFeatures.add(structuralFeature);
        }
    }

    public List fetchModifiedStates(Connection conn, UUID itemId, Timestamp afterTimestamp, Timestamp beforeTimestamp)
    throws InternalRepositoryException {
        // Must come before any use of the query fields, which are null for non-auditable simple
        // items.
        if (isSimpleItem) {
            throw new UnsupportedOperationException();
        }
        // Abstract classes are also rejected, matching the constructor, which builds no writer for
        // them.
        if (clazz.isAbstract()) {
            throw new UnsupportedOperationException();
        }

        List modifiedStateHandles = new ArrayList();

        if (isAuditable) {
            List rows = MediatorUtils.fetchData(conn, fetchStatesOfItemModifiedSince,
                    new int[] {4, 3, 3},
                    new Object[] {itemId, afterTimestamp, beforeTimestamp},
                    new int[] {1, 2}, 0
            );
            Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                Object[] row = (Object[]) iter.next();
                // The first returned column holds the state id as a string. It is paired with the
                // caller's item id to build each handle.
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = (IItemHandle)itemType.createItemHandle(itemId, stateId);
                Integer currentFlag = (Integer) row[1];
                // The current state goes to the head of the list; all others keep the order the
                // database returned.
                if (currentFlag.equals(ICurrentStates.CURRENT)) {   // Return current item state as the head of the list
                    modifiedStateHandles.add(0, itemHandle);
                } else {
                    modifiedStateHandles.add(itemHandle);
                }
            }
            return modifiedStateHandles;
        } else {
            // No current items
            List rows = MediatorUtils.fetchData(conn, fetchStatesOfItemModifiedSince,
                    new int[] {4, 3, 3},
                    new Object[] {itemId, afterTimestamp, beforeTimestamp},
                    new int[] {1}, 0
            );
            // Without a current flag, handles stay in database order.
            Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                Object[] row = (Object[]) iter.next();
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = (IItemHandle) itemType.createItemHandle(itemId, stateId);
                modifiedStateHandles.add(itemHandle);
            }
            return modifiedStateHandles;

        }
    }

    public List fetchModifiedStatesBefore(Connection conn, UUID itemId, Timestamp beforeTimestamp)
    throws InternalRepositoryException {
        // Same guards as fetchModifiedStates, for the same null query fields.
        if (isSimpleItem) {
            throw new UnsupportedOperationException();
        }
        if (clazz.isAbstract()) {
            throw new UnsupportedOperationException();
        }

        List modifiedStateHandles = new ArrayList();

        if (isAuditable) {
            List rows = MediatorUtils.fetchData(conn, fetchStatesOfItemModifiedBefore,
                    new int[] {4, 3},
                    new Object[] {itemId, beforeTimestamp},
                    new int[] {1, 2}, 0
            );
            Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                Object[] row = (Object[]) iter.next();
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = (IItemHandle) itemType.createItemHandle(itemId, stateId);

                Integer currentFlag = (Integer) row[1];
                // As in fetchModifiedStates, the current state is moved to the head of the list.
                if (currentFlag.equals(ICurrentStates.CURRENT)) {   // Return current item state as the head of the list
                    modifiedStateHandles.add(0, itemHandle);
                } else {
                    modifiedStateHandles.add(itemHandle);
                }
            }
            return modifiedStateHandles;
        } else {
            List rows = MediatorUtils.fetchData(conn, fetchStatesOfItemModifiedBefore,
                    new int[] {4, 3},
                    new Object[] {itemId, beforeTimestamp},
                    new int[] {1}, 0
            );
            Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                Object[] row = (Object[]) iter.next();
                UUID stateId = UUID.valueOf((String) row[0]);
                IItemHandle itemHandle = (IItemHandle) itemType.createItemHandle(itemId, stateId);
                modifiedStateHandles.add(itemHandle);
            }
            return modifiedStateHandles;

        }
    }

    public List findAllItemIds(Connection conn)
    throws InternalRepositoryException {
        // No parameters are bound. The statement holds at most one literal, the type id, for
        // shared tables.
        List rows = MediatorUtils.fetchData(conn, selectAllItemIds, null, null, new int[] {1}, 0);
        List itemIds = new ArrayList(rows.size());
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            // Each row's single column is a UUID string, parsed back into a UUID.
            UUID itemId = UUID.valueOf((String) row[0]);
            itemIds.add(itemId);
        }
        return itemIds;
    }

    public boolean itemStateExists(Connection connection, ItemHandle itemHandle)
    throws InternalRepositoryException {
        // Binds the handle's item id and then its state id, in the order of the two markers.
        List rows = MediatorUtils.fetchData(connection, selectStateIdForItem,
                new int[] {4, 4},
                new Object[] {itemHandle.getItemId(), itemHandle.getStateId()},
                new int[] {1}, 0);
        // No matching row, or a null result, means the state is not stored.
        if ((rows == null) || (rows.size() == 0)) {
            return false;
        }
        // Two or more rows for one id pair are treated as an internal inconsistency, not as
        // "exists".
        if (rows.size() > 1) {
            throw new InternalRepositoryException(MORE_THAN_ONE_STATE_MSG);
        }
        Object[] row = (Object[]) rows.iterator().next();
        UUID stateId = UUID.valueOf((String) row[0]);
        // The returned id is compared with the requested state id again, on top of the WHERE
        // filter, before true is returned.
        return stateId.equals(itemHandle.getStateId());
    }

    /**
     * @param conn
     * @param afterTimestamp
     * @param beforeTimestamp
     * @return The itemId of every item deleted after afterTimestamp and up to and including beforeTimestamp.
     *
     * @throws InternalRepositoryException
     */
    public List findDeletedItemIds(Connection conn, Timestamp afterTimestamp, Timestamp beforeTimestamp)
    throws InternalRepositoryException {
        // Binds the after and before times to the two DELETED_WHEN markers in that order.
        List rows = MediatorUtils.fetchData(conn, selectItemIdsDeletedSince,
                new int[] {3, 3},
                new Object[] {afterTimestamp, beforeTimestamp},
                new int[] {1}, 0
            );
        List itemIds = new ArrayList(rows.size());
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            UUID itemId = UUID.valueOf((String) row[0]);
            itemIds.add(itemId);
        }
        return itemIds;
    }

    public List findItemIdsModifiedBetween(Connection conn, Timestamp afterTimestamp, Timestamp beforeTimestamp)
    throws InternalRepositoryException {
        // The after time is exclusive and the before time inclusive. Each item appears once even
        // if several states fall in the window.
        List rows = MediatorUtils.fetchData(conn, selectItemIdsModifiedSince,
            new int[] {3, 3},
            new Object[] {afterTimestamp, beforeTimestamp},
            new int[] {1}, 0
        );
        List itemIds = new ArrayList(rows.size());
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            UUID itemId = UUID.valueOf((String) row[0]);
            itemIds.add(itemId);
        }
        return itemIds;
    }

    public List findItemIdsModifiedBefore(Connection connection, Timestamp modifiedBefore)
    throws InternalRepositoryException {
        // Strictly earlier than modifiedBefore. The type filter, if any, is a literal, so this is
        // the only marker.
        List rows = MediatorUtils.fetchData(connection, selectItemIdsModifiedBefore,
                new int[] {3},
                new Object[] {modifiedBefore},
                new int[] {1}, 0
        );
        List itemIds = new ArrayList(rows.size());
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            Object[] row = (Object[]) iter.next();
            UUID itemId = UUID.valueOf((String) row[0]);
            itemIds.add(itemId);
        }
        return itemIds;
    }

    public void importAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus)
    throws TeamRepositoryException {
        // Writes the state row directly, with no item-type or current-state row.
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
        itemWriter.saveState(auditable, rr);
    }

    public void importItem(Connection conn, Item item, ItemImportStatus itemStatus)
    throws TeamRepositoryException {
        // Only simple items can be imported here; others raise a wrapped
        // UnsupportedOperationException.
        if (!isSimpleItem) {
            throw new TeamRepositoryException(new UnsupportedOperationException("only supports SimpleItems"));
        }
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());

        // Checked before any row is queued. An item that already exists keeps its type row, and
        // the branches below use the same answer.
        boolean exists = itemExistsPreImport(conn, item, itemStatus);

        if (!exists) {
            IRow row = new InsertItemTypeRow(item, itemTypeDbId);
            rr.receiveInsert(row);
        }

        // Auditable items are imported as non-current states and are not given a current-state row
        // here.
        if (isAuditable) {
            Auditable auditable = (Auditable) item;
            itemWriter.saveNonCurrentState(auditable, rr);
        } else if (isSimpleItem) { // the imported state replaces the prior version (if one exists in the database)
            if (exists) {
                // An existing simple item loses all stored states and its current-state row before
                // the imported state is written, so exactly one state remains.
                itemDeleter.deleteAllStatesOfItemORM(item, rr, true, false);
                IRow row = new DeleteItemRows(item, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID");
                rr.receiveDelete(row, 0, true);
            }
            // The current-state row is inserted before the writer stores the state, the same order
            // as saveNew.
            IRow row = new InsertItemCurrentRow(item);
            rr.receiveInsert(row);
            itemWriter.saveState(item, rr);
        } else {
            itemWriter.saveState(item, rr);
        }
    }

     public void importNewAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus)
     throws TeamRepositoryException {
         IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, getQueryRewriter());
         // The existing current state is demoted before the new one is saved through the same
         // receiver.
         itemWriter.demoteCurrent(auditable, rr);
         itemWriter.saveState(auditable, rr);
     }

    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
        // Counts distinct state ids of this class, filtered by type when the table is shared.
        return doGetNumberOfItemOrItemStates(connection, this.fetchNumberOfItemStates);
    }

    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
        // Counts distinct item ids, so items with several states count once.
        return doGetNumberOfItemOrItemStates(connection, this.fetchNumberOfItems);
    }

    private long doGetNumberOfItemOrItemStates(Connection connection, String query) throws InternalRepositoryException {

        // The count queries have no markers, so both arrays are empty.
        int[] parmTypes = {};
        Object[] parameters = {};

        // A one-element array lets the anonymous subclass store the count, because a captured
        // local variable cannot be reassigned.
        final long[] result = new long[1];

        FetchRows fetcher;
        try {
            fetcher = new FetchRows(connection, query, parmTypes, parameters) {
                protected void processRow() throws InternalRepositoryException, SQLException {
                    // Reads the first column of each row. A count query returns one row; with
                    // none, the result stays 0.
                    result[0] = getLong(1);
                }
            };
        } catch (SQLException e) {
            // Only an SQLException thrown while building the fetcher is wrapped here. Errors from
            // execute propagate as thrown.
            throw new InternalRepositoryException(ERROR_FETCHING_ITEM_MSG, e);
        }
        fetcher.execute();
        return result[0];
    }



    /*
     * Cheat way to generate SQL
     */
    private static class SimpleQueryBuilder {
        /**
         * Builds "SELECT [DISTINCT] columns FROM table [WHERE ...]" text. It does no brace
         * rewriting; the caller decides whether to pass the result to the rewriter.
         */
        private boolean distinct = false;
        private final List selectColumns = new ArrayList();
        private final String tableName;

        private final StringBuffer whereClause = new StringBuffer();
        /**
         * Set by the first appended token and never cleared, so every later token is preceded by
         * one space.
         */
        private boolean lastWasWord = false;

        public SimpleQueryBuilder(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Example: table T, DISTINCT, column ID and where clause "M  >  ?" give "SELECT DISTINCT
         * ID FROM T WHERE M  >  ?". The doubled spaces do not change the SQL's meaning.
         */
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("SELECT ");

            if (distinct) {
                b.append("DISTINCT ");
            }

            boolean first = true;
            for (Iterator iter = selectColumns.iterator(); iter.hasNext(); ) {
                String s = (String) iter.next();
                if (first) {
                    first = false;
                } else {
                    b.append(", ");
                }
                b.append(s);
            }

            b.append(" FROM ").append(tableName);

            // With no conditions added, the WHERE keyword is omitted entirely.
            if (whereClause.length() == 0) {
                return b.toString();
            }

            b.append(" WHERE ");
            b.append(whereClause);

            return b.toString();
        }

        public SimpleQueryBuilder distinct() {
            distinct = true;
            return this;
        }

        /**
         * Returns void, unlike the other methods, so it must be called as its own statement and
         * cannot be chained.
         */
        public void select(String columnName) {
            selectColumns.add(columnName);
        }

        private void addWord(String word) {
            // Operators already carry their own padding, so this extra space produces the doubled
            // spaces seen in the output.
            if (lastWasWord) {
                whereClause.append(" ");
            }
            whereClause.append(word);
            lastWasWord = true;
        }

        private void addNonWord(String nonWord) {
            // Behaves exactly like addWord, so operators and markers also set lastWasWord.
            addWord(nonWord);
        }

        public SimpleQueryBuilder and() {
            // Adds no parentheses, so a chain of conditions joined this way is a flat conjunction.
            addWord( " AND ");
            return this;
        }

        public SimpleQueryBuilder eq() {
            addNonWord(" = ");
            return this;
        }

        public SimpleQueryBuilder gt() {
            addNonWord(" > ");
            return this;
        }

        public  SimpleQueryBuilder lt() {
            addNonWord(" < ");
            return this;
        }

        public SimpleQueryBuilder lteq() {
            addNonWord(" <= ");
            return this;
        }

        public SimpleQueryBuilder marker() {
            // Appends a JDBC parameter marker. Callers must bind values in the order the markers
            // were added.
            addNonWord("?");
            return this;
        }

        public SimpleQueryBuilder literal(Integer integer) {
            // The value is written into the SQL text rather than bound as a parameter; it is only
            // ever used with the class's type id.
            addWord(integer.toString());
            return this;
        }

        public SimpleQueryBuilder column(String columnName) {
            // The name is appended unquoted and unqualified. Aliased statements such as the join
            // queries are not built with this class.
            addWord(columnName);
            return this;
        }
    }

    private static List minimalFeatures(final ItemType itemType, final EClass itemClass)
    {
        // Resolves each minimal property name against the item class, in the order the names are
        // returned.
        final List minimalFeatures = new ArrayList();
        final List minimalPropertyNames = ItemUtil.getMinimalPropertyNames(itemType);

        for (Iterator itr = minimalPropertyNames.iterator(); itr.hasNext();) {
            String name = (String) itr.next();
            EStructuralFeature feature = itemClass.getEStructuralFeature(name);
            minimalFeatures.add(feature);
        }
        // Wrapped as unmodifiable because one list is kept in a field and shared by every partial
        // fetch on this instance.
        return Collections.unmodifiableList(minimalFeatures);
    }


}
