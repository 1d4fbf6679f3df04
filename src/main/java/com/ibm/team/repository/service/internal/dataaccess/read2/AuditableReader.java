package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AuditableStateAdapter;
import com.ibm.team.repository.service.internal.dataaccess.AuditableStateAdapterFactory;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Reader for auditable items, which keep several states per item; this class can read all states
 * of an item or only the current ones.
 */
public class AuditableReader extends HistoriedItemReader {
    static final String PROCESSING_RESULT_SET_MSG = Messages
        .getServerString("AuditableReader.processingResultSet"); //$NON-NLS-1$

    static final String UNABLE_TO_FETCH_CURRENT_MSG = Messages
        .getServerString("AuditableReader.unableToFetch"); //$NON-NLS-1$

    static final String UNABLE_TO_CREATE_MSG = Messages
        .getServerString("AuditableReader.unableToCreate"); //$NON-NLS-1$

    static final String A = "A"; //$NON-NLS-1$

    /**
     * Joins the item table, aliased a, to the currents table b on state id; the caller's item ids
     * follow "in".
     */
    static final String QUERY_CHUNK = " REPOSITORY.AUDITABLE_CURRENTS b where a.state_uuid = b.state_uuid and b.item_uuid in "; //$NON-NLS-1$

    protected final String selectSomeCurrents; // Will be a string query of the form (select ...  from table a, REPOSITORY.AUDITABLE_CURRENTS b where ... in (?, ? ...?) );


    /**
     * @param itemTableMap
     * @param allColumnMaps
     * @param singleValuedFeatureReaders
     * @param singleValuedFeatureReaderMap
     * @param manyValuedFeatureReaderMap
     * @param itemIdColumnMap
     * @param stateIdColumnMap
     */
    public AuditableReader(ItemTableMap itemTableMap, List<ColumnMap> allColumnMaps, List singleValuedFeatureReaders, Map singleValuedFeatureReaderMap,
            Map manyValuedFeatureReaderMap, ColumnMap itemIdColumnMap, ColumnMap stateIdColumnMap) {
        super(itemTableMap, allColumnMaps, singleValuedFeatureReaders, singleValuedFeatureReaderMap,
                manyValuedFeatureReaderMap, itemIdColumnMap, stateIdColumnMap);
        // All three queries are built once here; the partial fetch methods build their own queries
        // from the requested features instead.
        selectStates = generateQuery(itemTableMap, allColumnMaps, stateIdColumnMap);
        selectSomeCurrents = generateQueryForFetchingCurrents(itemTableMap, allColumnMaps);
        selectAllStates = generateQuery(itemTableMap, allColumnMaps, null, itemIdColumnMap);
    }

    @Override
    protected void executeQuery(Connection connection, String sqlBeforeParams, Object[] params,
            String sqlAfterParams, List featureReaders, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        ResultSet resultSet = null;
        try {
            // Runs with no filter string; params are bound between sqlBeforeParams and
            // sqlAfterParams.
            resultSet = QueryByBlocksFactory.exec(connection, sqlBeforeParams, null, params, sqlAfterParams);
            while (resultSet.next()) {
                Object value = transformResultSetToObjectPartial(resultSet, featureReaders);
                processResult(value, resultSet, fkToOwner, pkToSelf);
            }
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(PROCESSING_RESULT_SET_MSG, clazz.getName()), e);
        } finally {
            closeResultSet(resultSet);
        }
    }

    /**
     * Utility method to execute the query for fetching ALL the states of a specific item.
     * Item has to be auditable and the query in this case is not restricted to only current values.
     * 
     * @param conn The database connection that this transaction is to be performed over.
     * @param itemId the uuid of the item for which all the states need to be fetched
     * @param structuralFeatures the features that need to be retrieved during this process.
     * @return all the states of the item, or null if there are none
     * @throws InternalRepositoryException
     */
    public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures)
            throws InternalRepositoryException {
        // Results are keyed by state id, so each state of the item appears once.
        Map stateIdToItem = new HashMap();
        String rawItemId = itemId.getUuidValue();
        String[] params = new String[] { rawItemId };
        List featureReadersToUse = new ArrayList();
        List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);
        String selectAllStates = generateQuery(tableMap, columnsToSelect, null, itemIdColumn);
        // Null is passed for fkToOwner because all states are collected into stateIdToItem only.
        executeQuery(conn, selectAllStates, params, "", featureReadersToUse, null, stateIdToItem); //$NON-NLS-1$
        // Returning null rather than an empty array tells the caller the item has no states.
        if (stateIdToItem.size() == 0)
            return null; // no states for this item

        // The returned array is built from the cache-applied list rather than from the raw map.
        List results = applyCacheToIntermediateResults(stateIdToItem); // get the relevant cached ones.

        fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);

        Item[] allStates = new Item[results.size()];
        allStates = (Item[]) results.toArray(allStates);
        return allStates;
    }

    public Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException {
        UUID[] itemIds = new UUID[1];
        itemIds[0] = itemId;
        Item[] currents = fetchCurrentMultiple(conn, itemIds);
        // Any result count other than exactly one, including none, yields null.
        if (currents != null && currents.length == 1)
            return currents[0];
        return null;
    }

    public Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve)
            throws InternalRepositoryException {
        UUID[] itemIds = new UUID[1];
        itemIds[0] = itemId;

        Item[] currents = fetchCurrentMultiplePartial(conn, itemIds, structuralFeaturesToRetrieve);
        if (currents != null && currents.length == 1)
            return currents[0];
        return null;
    }

    /**
     * Each id must be non-null, since getUuidValue is called on every element.
     */
    public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
        String[] itemIdValues = new String[itemIds.length];

        for (int i = 0; i < itemIds.length; i++) {
            itemIdValues[i] = itemIds[i].getUuidValue();
        }
        Map stateIdToItem = new HashMap();
        super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", null, stateIdToItem); //$NON-NLS-1$
        // Cached states are applied only after the database read so they replace the freshly read
        // objects in the map.
        applyCacheToIntermediateResults(stateIdToItem); // Need to apply cache **after** retrieve items from the DB
        // Many-valued features are read for all readers in the map, since this fetch is not
        // restricted to chosen features.
        fetchManyValuedFeaturesUsingFeatureReaders(conn, manyValuedFeatureReaderMap.values(), stateIdToItem);
        // The result order follows the map, not the order of itemIds; ids without a current state
        // are left out.
        Item[] multipleCurrents = new Item[stateIdToItem.size()];
        return (Item[]) stateIdToItem.values().toArray(multipleCurrents);
    }

    /**
     * Fetches the current states of the given items, retrieving only the given structural features.
     */
    public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds, List structuralFeatures)
            throws InternalRepositoryException {
        Map/* <UUID, Item> */stateIdToItem = new HashMap();
        String[] itemIdValues = new String[itemIds.length];

        for (int i = 0; i < itemIds.length; i++) {
            itemIdValues[i] = itemIds[i].getUuidValue();
        }

        List featureReaders = new ArrayList();
        List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReaders);
        // The current filter from getCurrentFilter may be null, in which case no extra condition
        // is added.
        String selectSomeCurrents = generateQuery(tableMap, columnsToSelect, getCurrentFilter(), itemIdColumn);
        super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", featureReaders, null, stateIdToItem); //$NON-NLS-1$
        fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);
        Item[] multipleCurrents = new Item[stateIdToItem.size()];
        return (Item[]) stateIdToItem.values().toArray(multipleCurrents);
    }

    @Override
    protected void processResult(Object value, ResultSet rs, Map attachCurrentFlag, Map pkToSelf)
            throws InternalRepositoryException {
        super.processResult(value, rs, attachCurrentFlag, pkToSelf);
    }

    protected void processCurrentColumn(Object value, ResultSet rs, int currentFlagColumnNumber)
            throws InternalRepositoryException {
        Auditable item = (Auditable) value;
        int currentFlag;
        try {
            // The flag is read as an int and stored as the auditable state by
            // addAuditableStateAdapter.
            currentFlag = rs.getInt(currentFlagColumnNumber);
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FETCH_CURRENT_MSG, clazz.getName()), e);
        }
        addAuditableStateAdapter(item, currentFlag);
    }

    /**
     * @param item
     * @param currentFlag
     * @throws InternalRepositoryException
     */
    public static void addAuditableStateAdapter(Auditable item, int currentFlag)
            throws InternalRepositoryException {
        EObject eObject = (EObject) item.getAdapter(EObject.class);
        AuditableStateAdapter auditableStateAdapter = (AuditableStateAdapter) AuditableStateAdapterFactory.INSTANCE.adapt(eObject, AuditableStateAdapter.class);
        if (auditableStateAdapter == null) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_CREATE_MSG, eObject.eClass().getName()));
        }

        auditableStateAdapter.setState(new Integer(currentFlag));
    }

    /**
     * Filter for current states, to be overridden if necessary. By default, nothing returned.
     * 
     * @return the filter, or null
     */
    protected String getCurrentFilter() {
        return null;
    }

    /**
     * Generate query for fetching currents.
     * 
     * @param tableMap
     * @param columnMaps
     * @return the query, or null if there are no columns to select
     */
    protected String generateQueryForFetchingCurrents(TableMap tableMap, List<ColumnMap> columnMaps) {
        // No columns means no valid SELECT list can be formed, so null is returned.
        if (columnMaps == null || columnMaps.size() == 0) {
            return null;
        }
        StringBuffer query = new StringBuffer(200);
        query.append("SELECT "); //$NON-NLS-1$

        boolean first = true;
        for (Iterator i = columnMaps.iterator(); i.hasNext();) {
            ColumnMap columnMap = (ColumnMap) i.next();
            if (!first) {
                query.append(", "); //$NON-NLS-1$
            } else {
                first = false;
            }
            query.append(A).append(".").append(columnMap.getDbName()); //$NON-NLS-1$
        }

        query.append(" FROM "); //$NON-NLS-1$
        query.append(tableMap.getQualifiedName()).append(" ").append(A).append(", "); //$NON-NLS-1$//$NON-NLS-2$
        query.append(QUERY_CHUNK);

        return query.toString();
    }
}
