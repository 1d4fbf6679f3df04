/*
 * Reads items that keep exactly one state, so it keys results by item id string rather than by
 * state id. The full current fetch uses a query filtered on the item id column, built once in the
 * constructor. The partial fetch builds a narrower query on each call. Many-valued features are
 * filled in a second pass. postProcessResult then re-reads each item's item id and state id and
 * throws if any state id differs from the one already loaded. Every state-based fetch throws
 * UnsupportedOperationException.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleItemReader extends ItemReader {

    //This is internal error message.
    final static String ITEMS_UPDATED_MSG = Messages.getServerString("SimpleItemReader.itemsUpdated");

    /**
     * Built once over all the given columns and filtered by item id, then reused by
     * fetchCurrentMultiple.
     */
    protected final String selectSomeCurrents;

    public SimpleItemReader(ItemTableMap itemTableMap, List<ColumnMap> columnMaps,
            List featureReaders,
            Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap,
            ColumnMap itemIdColumnMap) {
        super(itemTableMap, columnMaps, featureReaders, singleValuedFeatureReaderMap,
                manyValuedFeatureReaderMap,
                itemIdColumnMap
        );
        //Since there is only one state and one current.
        this.selectSomeCurrents = generateQuery(itemTableMap,
                columnMaps, itemIdColumnMap);
        // Left null, because every state-based fetch of this class throws instead of running a
        // query.
        this.selectStates = null;
        this.selectAllStates = null;
    }


    @Override
    protected ColumnMap getItemStateQueryColumnFilter() {
        // With one state per item, the item id column also serves as the state filter.
        return itemIdColumn;
    }

    @Override
    protected void processResult(Object value, ResultSet rs,
            Map attachCurrentFlag, Map pkToSelf)
            throws InternalRepositoryException {
        // Keys each loaded item by its item id string. A repeated id overwrites the earlier item,
        // and attachCurrentFlag is not used.
        final Item item = (Item) value;
        final String key = item.getItemId().getUuidValue();
        pkToSelf.put(key, item);
    }

    @Override
    protected Map postProcessResult(Connection conn, Map stateToItem) throws InternalRepositoryException {
        // A null feature list makes containsManyValuedFeatures check every structural feature of
        // clazz.
        return postProcessResult(conn, null, stateToItem);
    }

    @Override
    protected Map postProcessResult(Connection conn, List featureList, Map itemIdToItem) throws InternalRepositoryException {
        //Validate many valued features are retrieved successfully atomically
        if (!containsManyValuedFeatures(featureList)) {
            // When none of the requested features is many-valued, the map is returned without
            // re-reading the items.
            return itemIdToItem;
        }
        //Check all the ItemIds
        List simpleItemIdsToValidate = new ArrayList();
        // Copies the item id keys into a list so they can be turned into UUIDs for the re-read.
        for (Iterator it = itemIdToItem.keySet().iterator(); it.hasNext(); ) {
            String itemId = (String) it.next();
            simpleItemIdsToValidate.add(itemId);
        }
        if (simpleItemIdsToValidate.size() == 0) {
      //TODO - Some strange situation !!
            return itemIdToItem;
        }
        // Any item whose state id no longer matches fails the whole fetch, and the error names
        // clazz.
        if (!validateItems(conn, simpleItemIdsToValidate, itemIdToItem)) {
            // throw  exception
            throw new InternalRepositoryException(NLS.bind(ITEMS_UPDATED_MSG, clazz.getName()));


        }
        return itemIdToItem;
    }

    /**
     * Returns true at the first feature that has a reader in manyValuedFeatureReaderMap. A null
     * list stands for all structural features of clazz.
     */
    private boolean containsManyValuedFeatures(List featureList) {
        if (featureList == null) {
            featureList = clazz.getEAllStructuralFeatures();
        }
        for (int i = 0; i < featureList.size(); i++) {
            Object structuralFeature = featureList.get(i);
            if (manyValuedFeatureReaderMap.containsKey(structuralFeature)) {
                return true;
            }
        }
        return false;

    }

    /**
* @param conn
* @param simpleItemIdsToValidate
* @param itemIdToItem
* @return true if all the Items are current
*/
    private boolean validateItems(Connection conn, List simpleItemIdsToValidate, Map itemIdToItem)
            throws InternalRepositoryException {
        //for each of the item fetch partial state id and check against the item state id 
        List features = new ArrayList();
        // Only item id and state id are needed to compare versions, so the re-read stays narrow.
        features.add(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        features.add(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        // Read the current rows again by item id, since this class keys items by item id.
        UUID[] itemIds = new UUID[simpleItemIdsToValidate.size()];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = UUID.valueOf((String) simpleItemIdsToValidate.get(i));
        }
        // Re-reads the current rows through the partial fetch, keyed by item id.
        Item[] newSimpleItems = fetchCurrentMultiplePartial(conn, itemIds, features);
        if (newSimpleItems != null) {
            List simpleItemsToValidate = new ArrayList();

            for (int i = 0; i < newSimpleItems.length; i++) {
                SimpleItem newSimpleItem = (SimpleItem) newSimpleItems[i];
                // An id with no loaded item gives null here, and isSimpleItemCurrent then reports
                // false.
                SimpleItem originalSimpleItem = (SimpleItem) itemIdToItem.get(newSimpleItem.getItemId().getUuidValue());
                if (!isSimpleItemCurrent(originalSimpleItem, newSimpleItem)) {
                    // not a current 
                    simpleItemsToValidate.add(newSimpleItem.getItemId().getUuidValue());
                }
            }
            // True only when no re-read item differs, and a null array from the re-read counts as
            // a failure.
            if (simpleItemsToValidate.size() == 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
* @param originalSimpleItem
* @param newSimpleItem
* @return true iff originalSimpleItem and newSimpleItem are the same versions
*/
    private boolean isSimpleItemCurrent(SimpleItem originalSimpleItem, SimpleItem newSimpleItem) {
        // Compares the state id strings. For example, a loaded item with state "A" and a re-read
        // with state "B" returns false, and postProcessResult then throws. A null item on either
        // side also returns false.
        if (originalSimpleItem != null && newSimpleItem != null &&
                originalSimpleItem.getStateId().getUuidValue().equals(newSimpleItem.getStateId().getUuidValue())) {

            return true;
        }
        return false;
    }


    protected Map addFkToOwner() {
        return null;
    }

    public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }


    @Override
    public Item[] fetchAllStatesOfItem(Connection conn, UUID itemId) throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item fetchItemState(Connection conn, UUID stateId) throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item fetchItemStatePartial(Connection conn, List structuralFeatures, UUID stateId)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }


    @Override
    public Item[] fetchMultipleItemStates(Connection conn, List stateIdValues) throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item[] fetchMultipleItemStates(Connection conn, UUID[] stateIds) throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, List stateIdValues)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, UUID[] stateIds)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Wraps the id in a one-element array and returns null unless exactly one item comes back, so
     * an item that is not found gives null.
     */
    public Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException {
        final UUID[] itemIds = new UUID[1];
        itemIds[0] = itemId;

        final Item[] currents = fetchCurrentMultiple(conn, itemIds);
        if (currents != null && currents.length == 1) {
            return currents[0];
        } else {
            return null;
        }

    }

    public Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve)
            throws InternalRepositoryException {
        final UUID[] itemIds = new UUID[1];
        itemIds[0] = itemId;

        final Item[] currents = fetchCurrentMultiplePartial(conn, itemIds, structuralFeaturesToRetrieve);
        if (currents != null && currents.length == 1) {
            return currents[0];
        } else {
            return null;
        }

    }

    public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {

        // The query parameters are UUID string values in input order.
        final String[] itemIdValues = new String[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            itemIdValues[i] = itemIds[i].getUuidValue();
        }

        final Map stateIdToItem = new HashMap();

        // Fills stateIdToItem, which processResult keys by item id despite the name.
        super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", null, stateIdToItem);

        // Called before the many-valued pass, so that pass works on the map as it stands after
        // this call.
        applyCacheToIntermediateResults(stateIdToItem);

        //Process many valued features in a separate loop

        //		Process all the many valued features
        fetchManyValuedFeaturesUsingFeatureReaders(conn, manyValuedFeatureReaderMap.values(),
                stateIdToItem);

        // The array follows HashMap iteration order, not the order of itemIds.
        Item[] multipleCurrents = new Item[stateIdToItem.size()];

        return (Item[]) stateIdToItem.values().toArray(multipleCurrents);
    }

    public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds, List structuralFeatures)
            throws InternalRepositoryException {

        final Map stateIdToItem = new HashMap();

        final String[] itemIdValues = new String[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            itemIdValues[i] = itemIds[i].getUuidValue();
        }
        List featureReaders = new ArrayList();
        // featureReaders starts empty and is filled by this call, alongside the returned columns
        // to select.
        List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReaders);
        // Local query that shadows the field and covers only the requested columns.
        String selectSomeCurrents = generateQuery(tableMap, columnsToSelect, itemIdColumn);

        super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", featureReaders, null, stateIdToItem);

        //Process many valued features in a separate loop
        fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);

        Item[] multipleCurrents = new Item[stateIdToItem.size()];

        return (Item[]) stateIdToItem.values().toArray(multipleCurrents);

    }


}
