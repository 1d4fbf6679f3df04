/*
 * Reads versionable items, which can have many states. The constructor builds two queries over all
 * single-valued columns: one filtered by state id and one filtered by item id.
 * fetchAllStatesOfItemPartial builds a narrower item-id query on each call for only the requested
 * features, then runs the many-valued pass on the loaded states. Every current-item fetch throws
 * UnsupportedOperationException with its message.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionableReader extends HistoriedItemReader {

    final static String FETCH_FOR_AUDITABLE_MSG = Messages.getServerString("VersionableReader.invokeOnAuditable");

    public VersionableReader(ItemTableMap itemTableMap, List<ColumnMap> allSingleValueColumnMaps, List featureReaders,
                             Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap,
                             ColumnMap itemIdColumnMap, ColumnMap stateIdColumnMap) {

        super(itemTableMap, allSingleValueColumnMaps, featureReaders, singleValuedFeatureReaderMap,
                manyValuedFeatureReaderMap,
                itemIdColumnMap, stateIdColumnMap);
        // Filtered on the state id column to fetch chosen states.
        selectStates = generateQuery(itemTableMap, allSingleValueColumnMaps,
                null, stateIdColumnMap);
        // Filtered on the item id column to fetch every state of one item.
        selectAllStates = generateQuery(itemTableMap, allSingleValueColumnMaps,
                null, itemIdColumnMap);
    }


    protected Map addFkToOwner() {
        return null;
    }

    /**
     * Queries every state of one item, selecting only the columns and readers for the requested
     * features.
     */
    public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException {
        final Map stateIdToItem = new HashMap();

        final String rawItemId = itemId.getUuidValue();
        final String[] params = {rawItemId};
        final List featureReadersToUse = new ArrayList();
        // featureReadersToUse starts empty and is filled by this call alongside the returned
        // columns.
        final List<ColumnMap> columnMapsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);

        String selectAllStates = generateQuery(tableMap,
                columnMapsToSelect,
                null, itemIdColumn);
        executeQuery(conn, selectAllStates, params, ""
                , featureReadersToUse, null, stateIdToItem);
        if (stateIdToItem.size() == 0) {
            // An item with no stored states gives null, not an empty array.
            return null;
        } else {

            // The returned array is built from this list rather than from the map, but the
            // many-valued pass below runs on the map.
            final List results = applyCacheToIntermediateResults(stateIdToItem);

            fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);

            Item[] allStates = new Item[results.size()];
            allStates = (Item[]) results.toArray(allStates);
            return allStates;
        }
    }


    /**
     * Current-item lookups are unsupported here and fail with FETCH_FOR_AUDITABLE_MSG.
     */
    public Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException {
        //Internal error
        throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);

    }


    public Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve) throws InternalRepositoryException {
        //Internal error
        throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);

    }

    public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
        //Internal error
        throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);
    }


    //This can be called only in case of auditable items


    public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds,
                                              List structuralFeatures)
            throws InternalRepositoryException {
        //Internal Error
        throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);

    }


}
