/*
 * Maps each item type's string form to an integer DBID kept in the all-types table, and back
 * again. One shared instance caches the whole table in a map. getTypesMap loads that map lazily on
 * first use, through the connection pool set by setState. Every lookup reads from that map, and
 * loading throws until setState has supplied a pool. initDatabase fills the table with all
 * registered types numbered from 1. updateAllTypesTable appends only the missing types after the
 * highest existing DBID. Both drop the cache so the next lookup rereads the table.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

/**
 * Singleton class to manage mapping and usage of DBIDs (an int), used internally for unique item types.
 */
@SuppressWarnings("unchecked")
public class ItemTypesToDBIDs {

	/**
	 * The only instance, since the constructor is private; its cache and pool are shared by all
	 * callers.
	 */
	public static final ItemTypesToDBIDs INSTANCE = new ItemTypesToDBIDs();

    private static final String INSERT_ITEM_TYPE_DBIDS = "Insert Into {REPOSITORY.ALL_TYPES} " +
    "({DBID}, {ITEM_TYPE})" + 
" VALUES (?, ?)" ;
    
    private static final String SELECT_ALL_ITEM_TYPE_DBIDS = "Select {DBID}, {ITEM_Type} From {REPOSITORY.ALL_TYPES}";

    final static String UNABLE_TO_FIND_DBID_MSG = Messages.getServerString("ItemTypesToDBIDs.unableToFIndDbid");

    final static String FAILED_TO_FIND_TYPE_DBID_MSG = Messages.getServerString("ItemTypesToDBIDs.failedToFindType");

    final static String MEDIATOR_POOL_NOT_SET_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorPoolNotSet");

    final static String MEDIATOR_DID_NOT_PROVIDE_CONNECTION_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorDidNotProvideConnection");

    final static String ERROR_EXECUTING_STMT_MSG = Messages.getServerString("ItemTypesToDBIDs.errorExecutingStatement");

    final static String MEDIATOR_COULD_NOT_BE_CREATED_MSG = Messages.getServerString("ItemTypesToDBIDs.mediatorCouldNotBeCreated");

	/**
	 * Cache from item type string to DBID. Null means not loaded yet, and resetting it to null
	 * forces a reload on next use.
	 */
	private Map<String, Integer> allTypes;

	/**
	 * Connection source for loading the table; getTypesMap throws while this is null.
	 */
	private IConnectionPoolService pool;

    /**
     * Supplies the query rewriter applied to the brace-wrapped select before it runs.
     */
    private IComponentMetadataProviderManagerService cmpms;

	private ItemTypesToDBIDs() {
		super();
	}

	/**
	 * Handle classes are first mapped to their item type through ItemUtil.itemTypeFor; other
	 * classes are turned into a type string directly. Both paths end in the same string lookup.
	 */
	public Integer getDBID(EClass clazz) throws InternalRepositoryException {
		if(ItemUtil.isHandle(clazz)) {
			return getDBID(ItemUtil.itemTypeFor(clazz));
		} else {
			return getDBID(ItemUtil.itemType2String(clazz));
		}
	}


	public Integer getDBID(IItemType type) throws InternalRepositoryException {
		return getDBID(ItemUtil.itemType2String(type));
	}

	/**
	 * Throws instead of returning null when the string has no row, so callers always get a
	 * non-null DBID.
	 */
	private Integer getDBID(String itemTypeString) throws InternalRepositoryException {
		Map typeMap = getTypesMap();
		Integer dbid = (Integer) typeMap.get(itemTypeString);
		if(dbid == null) throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_DBID_MSG, itemTypeString));
		return dbid;
	}
	
	/**
	 * Find the item type for the passed DBID value. Throws if it cannot be found
	 * in the AllTypes table.
	 */
	public ItemType getType(int dbid) throws InternalRepositoryException {
		// No reverse map is kept, so this scans the entries until a value matches; the cost grows
		// with the number of types.
		Map typeMap = getTypesMap();
		
		// get an iterator over the key/value pairs in the map
		Set entries = typeMap.entrySet();
		Iterator iter = entries.iterator();
		
		// look for the matching value, and return the corresponding key
		while (iter.hasNext() ) {
			Map.Entry entry = (Map.Entry) iter.next();
			Integer val = (Integer) entry.getValue();
			if (val.intValue() == dbid) {
				String typeName = (String) entry.getKey();
				return ItemUtil.string2ItemType(typeName);
			}
		}

		// the matching DBID was not found
		String msg = NLS.bind(FAILED_TO_FIND_TYPE_DBID_MSG, new Integer(dbid));
		throw new InternalRepositoryException(msg);
	}
	
	/**
	 * The cache is dropped only when a different pool object is passed, since the check compares
	 * references. Passing the same pool again keeps the loaded DBIDs, while cmpms is replaced on
	 * every call.
	 */
	public synchronized void setState(IConnectionPoolService pool, IComponentMetadataProviderManagerService cmpms) {
		if(this.pool != pool) {
			allTypes = null;
		}
		this.pool = pool;
        this.cmpms = cmpms;
	}

	
	public synchronized void clearTypesMap() {
		allTypes = null;
	}
	
	/**
	 * Returns the cached map itself, not a copy. On a miss it runs the select on a read-only
	 * connection and fills a new map row by row.
	 */
	public synchronized Map getTypesMap() throws InternalRepositoryException {
        if (allTypes != null) return allTypes ;
        if (pool == null) throw new InternalRepositoryException(MEDIATOR_POOL_NOT_SET_MSG);    

        RepositoryQueryRewriter rewriter = cmpms.getQueryRewriter();
        final String query = rewriter.rewriteQuery(SELECT_ALL_ITEM_TYPE_DBIDS);
        final IConnectionPool connectionPool = pool.getConnectionPool();
        try {
        	Connection conn = connectionPool.getConnection();
        	try {
        		try {
		        	conn.setReadOnly(true);
			        allTypes = new HashMap();
			        // A final local copy of the field, so the anonymous fetcher can fill it.
			        final Map results = allTypes;
			        FetchRows fetcher = new FetchRows(conn, query, null) {
			
			            protected void processRow() throws SQLException {
			                int dbid = getInt(1);
			                String itemType = getString(2);
			                results.put(itemType, new Integer(dbid));
			            }
			        };
			        fetcher.execute();
        		} finally {
			    	// Ends the read transaction when autocommit is off, before the outer finally
			    	// returns the connection to the pool.
			    	if(!conn.getAutoCommit()) conn.rollback();
        		}
        	} finally {
        		connectionPool.releaseConnection(conn);
        	}
        } catch (SQLException e) {
            // Drops the partly filled map so a failed load is not cached and the next call
            // retries.
            allTypes = null;
            throw new InternalRepositoryException(NLS.bind(ERROR_EXECUTING_STMT_MSG, query), e);
        } catch (TeamRepositoryException e) {
            throw new InternalRepositoryException(MEDIATOR_COULD_NOT_BE_CREATED_MSG, e);
        }
		return allTypes;
	}

    /**
     * Inserts all registered types starting at index 0, so DBIDs run from 1 to n in registry
     * order. The cache is then cleared so the new rows get read.
     */
    public static synchronized void initDatabase(Connection conn, final RepositoryQueryRewriter rewriter) throws InternalRepositoryException {
        final IItemType[] allTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        ItemTypesToDBIDs.doInitDatabase(conn, rewriter, allTypes, 0);
        INSTANCE.clearTypesMap();
    }
    
    public static synchronized void doInitDatabase(Connection conn, final RepositoryQueryRewriter rewriter, final IItemType[] itemTypesToCreate, final int startIndex) throws InternalRepositoryException {
        final BatchUpdate bu = new BatchUpdate() {

		    // Example: with startIndex 5 and two types, the batch inserts DBIDs 6 and 7, each
		    // paired with its type's string form.
		    public void setParams(PreparedStatement insertITDbids, Object arg, int index) throws SQLException {
				IItemType itemType = (IItemType) arg;
				insertITDbids.setInt(1, index + startIndex + 1);  // ASSUMPTION: the array is an un-sparse fully populated array, and the DBIDs start at 1 (arrays can index from 0)
				insertITDbids.setString(2, ItemUtil.itemType2String(itemType));
			}

			// Each insert is expected to affect exactly one row.
			public boolean resultMustBe1() {return true;}
		};
		bu.execute(conn, rewriter.rewriteQuery(INSERT_ITEM_TYPE_DBIDS), itemTypesToCreate);
    }

    /**
     * Example: if the table holds DBIDs 1, 2 and 4, the max is 4, so two missing types get 5 and
     * 6. An empty table gives max 0, so numbering starts at 1. Gaps below the max are never
     * reused.
     */
    public synchronized void updateAllTypesTable(Connection conn, RepositoryQueryRewriter rewriter) throws TeamRepositoryException {
        Map<String, Integer> allTypesMap = getTypesMap();
        int maxDBID = getMaxDBId(allTypesMap);
        IItemType[] allTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        IItemType[] itemTypesNotPresentInDB = findItemTypesNotPresentInDB(allTypes, allTypesMap);
        doInitDatabase(conn, rewriter, itemTypesNotPresentInDB, maxDBID);
        clearTypesMap();
    }

    /**
     * Returns 0 for an empty map.
     */
    private int getMaxDBId(Map<String, Integer> allTypesMap) {
        Collection<Integer> values = allTypesMap.values();
        int max = 0;
        for (int i : values) if (i > max) max = i;
        return max;
        
    }

    /**
     * Matches by string form and keeps registry order, which is the order the new DBIDs follow.
     */
    private IItemType[] findItemTypesNotPresentInDB(IItemType[] itemTypes, Map<String, Integer> allTypesMap) {
        Collection<String> itemTypesInDatabase = allTypesMap.keySet();
        Collection<IItemType> itemTypesNotPresentInDB = new ArrayList<IItemType>(20);
        for (IItemType itemType : itemTypes) {
            String itemTypeName = ItemUtil.itemType2String(itemType);
            if(!itemTypesInDatabase.contains(itemTypeName)) {
              itemTypesNotPresentInDB.add(itemType);  
            }
        }
        return (IItemType[]) itemTypesNotPresentInDB.toArray(new IItemType[itemTypesNotPresentInDB.size()]);
    }
}
