/*
 * Reads item states from the item's database table and turns them into Item objects, leaving the
 * steps that depend on the kind of item to subclasses. Each fetch runs a query through the
 * inherited executeQuery, which fills a map keyed by raw state id. The many-valued features are
 * then loaded onto those items, and postProcessResult, which the subclass implements, returns the
 * map used for the result. Full fetches use the prepared selectStates or selectAllStates queries.
 * Partial fetches build a SELECT from the column maps of the requested single-valued features,
 * filtered by the column that getItemStateQueryColumnFilter names.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Defines the abstract superclass for classes required to retrieve data from 
 * a relational database. The ItemReader classes are created and configured
 * using the ItemReaderFactory class.
 *
 */
public abstract class ItemReader extends EObjectReader implements IItemReader, IDataAccessConstants {

    /**
     * Query run with raw state ids as parameters by both full state fetches, and by the partial
     * fetches when the requested features need no columns.
     */
    protected String selectStates;
    /**
     * Query run by fetchAllStatesOfItem with the raw item id as its only parameter.
     */
    protected String selectAllStates;

    /**
     * ItemReaderFactory supplies this as the first attribute column of the item id feature.
     */
    protected final ColumnMap itemIdColumn;

    public ItemReader(ItemTableMap tableMap, List<ColumnMap> tableColumns, 
                        List featureReaders, Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap,
                        ColumnMap itemIdColumnMap){

        // The EClass handed to EObjectReader is taken from the table map rather than passed in
        // separately.
        super(tableMap.getItemClass(), tableMap, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, tableColumns);
        itemIdColumn = itemIdColumnMap;
    }


    /**
     * Collects together the column maps required for the given structural
     * features and adds their single-valued feature readers to
     * featureReadersToUse. Many-valued features are not included.
     */
    protected List<ColumnMap> getColumnsAndFeatureReaders(List<EStructuralFeature> structuralFeatures, List<IFeatureReader> featureReadersToUse) {
        // Features with no single-valued reader add nothing here. Columns and readers are both
        // kept free of duplicates in first-seen order: if features f1 and f2 share a reader with
        // columns A and B, the result is [A, B] and the reader is added once, appended to whatever
        // featureReadersToUse already held.
        List<ColumnMap> columnMaps = new ArrayList<ColumnMap>();
        for (EStructuralFeature structuralFeature : structuralFeatures) {
            ISingleValuedFeatureReader singleValuedFeatureReader = (ISingleValuedFeatureReader) singleValuedFeatureReaderMap.get(structuralFeature);
            if (singleValuedFeatureReader != null) {
                addColumnMapsToList(columnMaps, singleValuedFeatureReader.getColumns());
                if (!featureReadersToUse.contains(singleValuedFeatureReader)) {
                    featureReadersToUse.add(singleValuedFeatureReader);
                }
            }
        }
        return columnMaps;
    }


    private void addColumnMapsToList(List<ColumnMap> allColumnMaps, List<ColumnMap> columnMapsToAdd) {
        // A reader with a null column list adds nothing.
        if (columnMapsToAdd == null) {
            return;
        }
        for (ColumnMap columnMap : columnMapsToAdd) {
            // contains scans the list, which keeps insertion order at the cost of a linear check
            // for each column.
            if (!allColumnMaps.contains(columnMap)) {
                allColumnMaps.add(columnMap);
            }
        }
    }
    
    /**
     * Gets the many-valued feature readers for the set of structural 
     * features passed.
     * @param structuralFeatures
     * @return a list containing any many-valued feature readers for
     * 		the structural features
     */
    protected List<ManyValuedFeatureReader> getManyValuedFeatureReaders(List structuralFeatures) {
        Iterator featureIterator = structuralFeatures.iterator();
        List<ManyValuedFeatureReader> manyValuedFeatureReaders = new ArrayList<ManyValuedFeatureReader>();
        while (featureIterator.hasNext()) {
            EStructuralFeature structuralFeature = (EStructuralFeature) featureIterator.next();
            // There is no duplicate check here, so a feature listed twice yields its reader twice.
            ManyValuedFeatureReader manyValuedFeatureReader = (ManyValuedFeatureReader) manyValuedFeatureReaderMap.get(structuralFeature);
            if (manyValuedFeatureReader != null) {
                manyValuedFeatureReaders.add(manyValuedFeatureReader);
            }
        }
        return manyValuedFeatureReaders;
    }

    public Item fetchItemState(Connection connection, UUID stateId) throws InternalRepositoryException {
        Map stateIdToItem = new HashMap();

        String rawStateId = stateId.getUuidValue();
        
        String[] params = new String[]{rawStateId};

        // Fills stateIdToItem; the lookup at the end expects the raw state id string to be its
        // key.
        super.executeQuery(connection, selectStates, params, "", null, stateIdToItem);

        // Zero rows, or more than one, give null instead of an item, and the many-valued step is
        // skipped.
        if (stateIdToItem.size() != 1) 
            return null;

        // A full fetch loads every many-valued feature of the class, using all readers in
        // manyValuedFeatureReaderMap.
        fetchManyValuedFeaturesUsingFeatureReaders(connection, manyValuedFeatureReaderMap.values(), stateIdToItem);

        // The map returned by postProcessResult replaces the local one, so the subclass must keep
        // its entries keyed by raw state id or the lookup below finds nothing.
        stateIdToItem = postProcessResult(connection, stateIdToItem);
        return (Item)stateIdToItem.get(rawStateId);
    }


    public Item fetchItemStatePartial(Connection connection, List structuralFeatures,
            UUID stateId) throws InternalRepositoryException {
        Map stateIdToItem = new HashMap();
        List featureReadersToUse = new ArrayList();

        String rawStateId = stateId.getUuidValue();

        String[] params = new String[]{rawStateId};

        // Only single-valued features contribute columns; featureReadersToUse collects the readers
        // that match those columns.
        List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);

        ColumnMap stateIdColumnFilter = getItemStateQueryColumnFilter();

        // With filter column STATEID this yields 'SELECT <columns> FROM <table> WHERE STATEID IN
        // ', and the state ids travel separately as params.
        String selectState = generateQuery(tableMap, columnsToSelect, (String)null, stateIdColumnFilter );
        
        // If only many-valued features were requested, no columns are selected, so the full
        // selectStates query runs instead and all single-valued columns are read.
        if (columnsToSelect.isEmpty()) {
            super.executeQuery(connection, selectStates, params, "", null, stateIdToItem);
        } else {
            // This overload also receives featureReadersToUse, the readers that match the selected
            // columns.
            super.executeQuery(connection, selectState, params, "", featureReadersToUse, (Map)null, stateIdToItem);
        }


        if (stateIdToItem.size() != 1) 
            return null;

        // Unlike the full fetch, which passes every many-valued reader, this step is given only
        // the requested features.
        fetchManyValuedFeatures(connection, structuralFeatures, stateIdToItem);

        stateIdToItem = postProcessResult(connection, structuralFeatures, stateIdToItem);

        return (Item)stateIdToItem.get(rawStateId);
    }


    public Item[] fetchMultipleItemStates(Connection connection, UUID[] stateIds) throws InternalRepositoryException {
        // Converts each UUID to its raw string form, the form used as query parameters and as map
        // keys.
        String[] stateIdValues = new String[stateIds.length];
        for(int i = 0; i < stateIds.length; i++) {
            stateIdValues[i] = stateIds[i].getUuidValue();
        }
        return fetchMultipleItemStates(connection, stateIdValues);
    }


    public Item[] fetchMultipleItemStatesPartial(Connection connection,
            List structuralFeatures, UUID[] stateIds) throws InternalRepositoryException {

        String[] stateIdValues = new String[stateIds.length];
        for(int i = 0; i < stateIds.length; i++) {
            stateIdValues[i] = stateIds[i].getUuidValue();
        }

        return fetchMultipleItemStatesPartial(connection, structuralFeatures, stateIdValues);
    }


    public Item[] fetchMultipleItemStates(Connection connection, List stateIdValues)
            throws InternalRepositoryException {

        // toArray into a String array throws ArrayStoreException if any element is not a String,
        // so callers must pass raw state id strings.
        String[] stateIdValuesAsString = new String[stateIdValues.size()];
        stateIdValuesAsString = (String[])stateIdValues.toArray(stateIdValuesAsString);

        return fetchMultipleItemStates(connection, stateIdValuesAsString);
    }


    public Item[] fetchMultipleItemStatesPartial(Connection connection,
            List structuralFeatures, List stateIdValues)
            throws InternalRepositoryException {

        String[] stateIdValuesAsString = new String[stateIdValues.size()];
        stateIdValuesAsString = (String[])stateIdValues.toArray(stateIdValuesAsString);     
        return fetchMultipleItemStatesPartial(connection, structuralFeatures, stateIdValuesAsString);
    }


    private Item[] fetchMultipleItemStates(Connection connection, String[] stateIdValues) throws InternalRepositoryException {
        Map stateIdToItem = new HashMap();

        // All ids go into one query as parameters; an id with no stored state simply produces no
        // entry.
        super.executeQuery(connection, this.selectStates, stateIdValues, "", null, stateIdToItem);

        // An empty result gives null, not an empty array.
        if ( stateIdToItem.size() == 0 ) 
            return null;

        fetchManyValuedFeaturesUsingFeatureReaders(connection, manyValuedFeatureReaderMap.values(), stateIdToItem);

        stateIdToItem = postProcessResult ( connection, stateIdToItem);

        // The array is built from the post-processed map's values, so its order follows HashMap
        // iteration rather than the order of stateIdValues; asking for three ids of which two
        // exist yields an array of length two in no set order.
        Item[] states = new Item[stateIdToItem.size()];
        states = (Item[]) stateIdToItem.values().toArray(states);

        return states;
    }


    private Item[] fetchMultipleItemStatesPartial(Connection connection,
            List structuralFeatures, String[] stateIdValues)
            throws InternalRepositoryException {
        Map stateIdToItem = new HashMap();
        List featureReadersToUse = new ArrayList();

        List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);

        ColumnMap stateIdColumnFilter = getItemStateQueryColumnFilter();

        // This local query shadows the selectStates field, which the full fetch uses and which is
        // used here when no columns are selected.
        String selectStates = generateQuery(tableMap, columnsToSelect, (String)null, stateIdColumnFilter );

        if (columnsToSelect.isEmpty()) {
            super.executeQuery(connection, this.selectStates, stateIdValues, "", null, stateIdToItem);
        } else {
            super.executeQuery(connection, selectStates, stateIdValues, "", featureReadersToUse, (Map)null, stateIdToItem);
        }

        if ( stateIdToItem.size() == 0 ) 
            return null;

        fetchManyValuedFeatures(connection, structuralFeatures, stateIdToItem);

        stateIdToItem = postProcessResult ( connection, structuralFeatures, stateIdToItem);

        Item[] states = new Item[stateIdToItem.size()];
        states = (Item[]) stateIdToItem.values().toArray(states);

        return states;
    }


    public Item[] fetchAllStatesOfItem(Connection connection, UUID itemId) throws InternalRepositoryException {
        Map stateIdToItem = new HashMap();

        String rawItemId = itemId.getUuidValue();

        String[] params = new String[]{rawItemId};
        
        Map fkToOwner = null;
        // selectAllStates is filtered by item id, so this can add many entries, one for each state
        // of the item.
        executeQuery(connection, selectAllStates, params, "", fkToOwner, stateIdToItem);

        if (stateIdToItem.size() == 0) 
            return null;

        // The list is taken before many-valued features are loaded and before post-processing; it
        // holds the same Item objects, so features loaded onto them in place still show up in the
        // returned array.
        List results = applyCacheToIntermediateResults(stateIdToItem);

        fetchManyValuedFeaturesUsingFeatureReaders(connection, manyValuedFeatureReaderMap.values(), stateIdToItem);

        stateIdToItem = postProcessResult (connection, stateIdToItem);

        // Sized from that list, which has one entry for each state the query read.
        Item[] allStates = new Item[results.size()];
        allStates = (Item[]) results.toArray(allStates);

        return allStates;
    }


    /**
     * The base version copies the map's values into a new list, so later changes to the map do not
     * affect it, while the Item objects themselves are shared. Subclasses may override this hook
     * to change the intermediate list.
     */
    protected List applyCacheToIntermediateResults(Map stateIdToItem) {
        List results = new ArrayList(stateIdToItem.size());

        results.addAll(stateIdToItem.values());
        return results;
    }


    protected String generateQuery(TableMap tableMap, List<ColumnMap> columnsToSelect) {
        // Returns null for a null or empty column list. Otherwise each column is written by its
        // bare database name, comma separated: columns ITEMID and STATEID give 'SELECT ITEMID,
        // STATEID FROM ' followed by the table's qualified name.
        if (columnsToSelect == null || columnsToSelect.size() == 0) {
            return null;
        }
        StringBuffer query = new StringBuffer(128);
        query.append("SELECT ");
        boolean first = true;
        for (ColumnMap columnMap : columnsToSelect) {
            if (!first) {
                query.append(", ");
            } else {
                first = false;
            }
            query.append(columnMap.getDbName());
        }
        query.append(" FROM ");
        query.append(tableMap.getQualifiedName());
        return query.toString();
    }


    protected String generateQuery(TableMap tableMap, List<ColumnMap> columnsToSelect, ColumnMap filterColumn) {
        // Same as the four-argument form with no extra filter text.
        return generateQuery(tableMap, columnsToSelect, null, filterColumn);
    }


    /**
     * Example: select ITEMID, STATEID from DBADMIN.T_ITEMHANDLE WHERE DBADMIN.T_ITEMHANDLE.STATEID in
     */
    protected String generateQuery(TableMap tableMap, List<ColumnMap> columnsToSelect, String filter, ColumnMap filterColumn) {
        StringBuffer b = new StringBuffer();
        String baseQuery = generateQuery(tableMap, columnsToSelect);
        // A null filter becomes an empty predicate, so appendPredicate starts the clause with the
        // filter column; with filter 'A = 1' and column STATEID the query ends in 'WHERE A = 1 AND
        // STATEID IN '.
        String predicate = "";
        if (filter != null) {
            predicate = filter;
        }
        predicate = appendPredicate(predicate, filterColumn);
        if (predicate == null ) {
            return baseQuery;
        }

        b.append(baseQuery).append(" WHERE ").append(predicate);
        return b.toString();
    }


    /**
     * Example filterColumnMap: STATEID
     */
    protected static String appendPredicate(String existingPredicate, ColumnMap filterColumnMap) {
        StringBuffer b = new StringBuffer();

        // Without a filter column the existing predicate comes back unchanged, even if it is null
        // or empty.
        if ( filterColumnMap == null ) {
            return existingPredicate;
        }

        // A blank or whitespace-only predicate counts as absent, so no dangling AND is produced.
        if (existingPredicate == null || existingPredicate.trim().length() == 0 ) {
            b.append(filterColumnMap.getDbName()).append(" IN ");
        }
        else {
            b.append(existingPredicate).append(" AND ").append(filterColumnMap.getDbName()).append(" IN ");
        }

        // When a column is given the string ends in 'IN ', and the value list is not part of it.
        return b.toString();
    }


    /**
     * This method returns the distinguishing column for the class.
     * e.g. the T_VERSIONABLE.STATEID or T_ITEMHANDLE.ITEMID
     */
    protected abstract ColumnMap getItemStateQueryColumnFilter();


    /**
     * This method is called after fetching all the state values for the object and mapping
     * them into a Map of stateIds to Item objects.
     * 
     * @param connection the connection used for the fetch
     * @param stateIdToItem map keyed by stateId with Item values
     * @return a map containing all objects which symbolically represent the fetched items.
     * @throws InternalRepositoryException 
     */
    protected abstract Map postProcessResult(Connection connection, Map stateIdToItem) throws InternalRepositoryException;


    /**
     * This method is called after a partial fetch of the state values for the object and mapping
     * them into a Map of stateIds to Item objects.
     * 
     * @param connection the connection used for the fetch
     * @param structuralFeatures the features that were fetched
     * @param stateIdToItem map keyed by stateId with Item values
     * @return a map containing all objects which symbolically represent the fetched items.
     * @throws InternalRepositoryException 
     */
    protected abstract Map postProcessResult(Connection connection, List structuralFeatures, Map stateIdToItem) throws InternalRepositoryException;

}
