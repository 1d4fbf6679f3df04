package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * Base of the readers of items that keep several states: rows are keyed by state id, and the
 * values kept in other tables refer to the state id.
 */
public abstract class HistoriedItemReader extends ItemReader {

    /** The column holding the state id. */
    protected final ColumnMap stateIdColumn;

    /**
     * Creates the reader.
     *
     * @param itemTableMap the item's table
     * @param allColumnMaps the columns of all the single-valued feature readers
     * @param featureReaders the single-valued feature readers, in column order
     * @param singleValuedFeatureReaderMap the same readers by feature
     * @param manyValuedFeatureReaderMap the readers of values kept in other tables, by feature
     * @param itemIdColumnMap the item id column
     * @param stateIdColumnMap the state id column
     */
    public HistoriedItemReader(ItemTableMap itemTableMap, List<ColumnMap> allColumnMaps, List featureReaders,
            Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap, ColumnMap itemIdColumnMap,
            ColumnMap stateIdColumnMap) {
        // Only the item id column goes to the base reader; the state id column is held here and
        // used by getItemStateQueryColumnFilter.
        super(itemTableMap, allColumnMaps, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap,
                itemIdColumnMap);
        this.stateIdColumn = stateIdColumnMap;
    }

    /**
     * States are told apart by their state id.
     */
    @Override
    protected ColumnMap getItemStateQueryColumnFilter() {
        // Returning the state id column rather than the item id column keeps two states of one
        // item apart in item-state queries.
        return stateIdColumn;
    }

    /**
     * Keeps each state read in pkToSelf under its raw state id (under its item id if the state id
     * was not read).
     */
    @Override
    protected void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf)
            throws InternalRepositoryException {
        Item item = (Item) value;
        // When no state id was read, the item id is used instead. Two such states of one item then
        // share a key, and the later put replaces the earlier.
        UUID key = item.getStateId() != null ? item.getStateId() : item.getItemId();
        // The map is keyed by getUuidValue(), not by the UUID object, so lookups in pkToSelf must
        // use the same form. rs and fkToOwner are not used here.
        pkToSelf.put(key.getUuidValue(), item);
    }

    /**
     * States are read whole, so nothing is left to do.
     */
    @Override
    protected Map postProcessResult(Connection connection, Map stateIdToItem) throws InternalRepositoryException {
        // The map passed in is returned as is; no copy is made and no entry is added or removed.
        return stateIdToItem;
    }

    /**
     * A state does not change once written, so a partial read needs no further check.
     */
    @Override
    protected Map postProcessResult(Connection connection, List structuralFeatures, Map stateIdToItem)
            throws InternalRepositoryException {
        // structuralFeatures is ignored, and the same map comes back unchanged.
        return stateIdToItem;
    }
}
