/*
 * Maps each large in-list value source in a query to an entry holding the source type, the maximum
 * string length and the temp table name; the constructor fills these entries. build must run
 * before get or drop: it asks the db provider for one temp table per entry, stores the returned
 * name in the entry, and loads the source's values with batched or single inserts. drop removes
 * those tables. Both build and drop lift a read-only flag on the connection for their work and set
 * it again afterward.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.InList;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.schemagen.ISchemaGenConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;

/**
 *
 * Creates and loads temporary tables specific to a db platform
 * for use in in lists where the # of values is 
 * too large for a simple IN (Value list) comparison.
 * 
 * Uses prepared statements and batching if possible for the load.
 * 
 */
public class InListValueTempTableManager implements ISchemaGenConstants
{
	
	/**
	 * Batched inserts execute each time this many rows are queued; for 12,000 values that is at
	 * 5,000 and 10,000, with the remaining 2,000 sent by the final flush. Because it is static and
	 * not final, a change applies to every instance.
	 */
	static int BATCHLIMIT = 5000;
	
	private static final String UNABLE_TO_BUILD_TEMP_TABLE_MSG = "unable to build temp table";
	
	private static final String CONNECTION_READ_ONLY_RESET_FAILED = "unable to reset connection read only property";

	/**
	 * Created on first use by tables(); keys are IInListValueSource objects and values are the
	 * Object[3] entries from newEntry.
	 */
	private Map fTables;
	private IDbProvider fProvider;
	
	public InListValueTempTableManager( AstQuery aQuery,  IDbProvider aProvider)
	{
		dbProvider( aProvider);
		initialize(aQuery);
	}

	/**
	 * If no large in lists in query, return.
	 * Else registers an entry for each in list that has a value source.
	 * @param aQuery
	 */
	private void initialize(AstQuery aQuery) 
	{
		List aList = aQuery.allInListsWithValueSources();
		// A query with no such lists leaves the map empty, so isEmpty is true and build and drop
		// do nothing.
		if (aList.isEmpty()) return;
		Iterator it = aList.iterator();
		while(it.hasNext())
		{
			InList each = (InList)it.next();
			// A source that appears twice keeps only the last entry put for it.
			tables().put(each.getInputValueSource(), newEntry(each));
		}
		
	}
	
	/**
	 * @param anInList
	 * @return Object[] 0 -> IDbProvider.IN_LIST_SOURCE_TYPE, 1 max len Integer 
	 *         2 -> aTempTable String
	 */
	private Object [] newEntry(InList anInList)
	{
		Object [] entry = new Object [3];
		if (anInList.getField().getKind() == ElementType.STRING_LITERAL)
		{
			entry[0] = IDbProvider.IN_LIST_SOURCE_TYPE.STRING;
			// Only string lists record a length; INT and UUID leave entry[1] null, which build
			// passes to the provider as -1.
			entry[1] = (int) ItemUtil.getMaxSizeInBytes((EAttribute)anInList.getField().getEFeature());
		}
		else if (anInList.getField().getKind() == ElementType.INT_LITERAL)
		{
			entry[0] = IDbProvider.IN_LIST_SOURCE_TYPE.INT;
		}
		else if (anInList.getField().getKind() == ElementType.UUID_LITERAL)
		{
			entry[0] = IDbProvider.IN_LIST_SOURCE_TYPE.UUID;
		}
		else
		{
			// Any other literal kind makes the constructor fail.
			throw new IllegalStateException("illegal type for large in list");
		}
		return entry;
	}

	/**
	 * @return the tables
	 * map key: IInListValueSource -> Object [] 
	 */
	public Map tables() {
		if (fTables == null)
		{
		  fTables = new HashMap();
		}
		return fTables;
	}
	
	private void dbProvider( IDbProvider aProvider){ fProvider = aProvider;} 
	
	private IDbProvider dbProvider(){ return fProvider;}
	
	public boolean isEmpty()
	{
		return tables().isEmpty();
	}
	
	public String get( IInListValueSource aSource)
	{
		// The name is null until build has run, and an unregistered source makes the lookup throw
		// NullPointerException.
		return (String)((Object[])tables().get(aSource))[2];
	}
	
	/**
	 * For use where large in lists are used and are specific to the
	 * database dialect in use.
	 * For each in list value source, creates a temp table through the
	 * db provider and loads the source's values into it.
	 * @param c
	 * @throws InternalRepositoryException
	 * @throws TeamRepositoryException
	 */
	public void build( Connection c) throws InternalRepositoryException, TeamRepositoryException
	{
		if (isEmpty()) return;
		Iterator it = tables().keySet().iterator();
		boolean isReadOnlyFlag = true;
		try
		{
			// Creating and loading temp tables are writes, so a read-only connection is made
			// writable here and set read-only again once every table is loaded.
			isReadOnlyFlag = c.isReadOnly();
			if (isReadOnlyFlag) 
			{
				c.setReadOnly(false);
			}
			while (it.hasNext())
			{
				IInListValueSource each = (IInListValueSource)it.next();
				Object [] entry = (Object [])tables().get(each);
				String aTable = dbProvider().newLargeInListValueTempTable(( ( IDbProvider.IN_LIST_SOURCE_TYPE)entry[0]), (entry[1] == null) ? -1 :  (Integer)entry[1], c);
				// Recording the name in the shared entry is what lets get and drop find the table
				// later.
				entry[2] = aTable;
				if (dbProvider().supportsBatchUpdates( c)) 
				{
				  loadTableBatch( aTable, (IDbProvider.IN_LIST_SOURCE_TYPE)entry[0], each, c);
				}
				else
				{
					loadTableNonBatch( aTable, (IDbProvider.IN_LIST_SOURCE_TYPE)entry[0], each, c);
				}
			}
			if (isReadOnlyFlag) 
			{
				c.setReadOnly( isReadOnlyFlag);
			}
		}
		catch (SQLException e1)
		{
			// A TeamRepositoryException from the provider or the value source propagates
			// unchanged; only SQLException is wrapped.
			throw new InternalRepositoryException( UNABLE_TO_BUILD_TEMP_TABLE_MSG ,e1);
		}
	}
	
	private int loadTableBatch( String aTable, IDbProvider.IN_LIST_SOURCE_TYPE aType, IInListValueSource in, Connection c) throws SQLException, TeamRepositoryException
   {
	   PreparedStatement ps = null;
	   // i counts rows in the current batch and resets at BATCHLIMIT; j counts every row added and
	   // is the return value.
	   int i = 0, j=0;
		   try
		   {
			   ps = c.prepareStatement( dbProvider().createInsertForInLargeListTempTable(aTable));
			   while(in.hasNext())
			   {
				   setArg(aType, ps, in.next());
				   ps.addBatch();
				   j++; i++;
				   if (i == BATCHLIMIT)
				   {
					   ps.executeBatch();
					   i = 0;
				   }
			   }
			   //flush
			   if (i != 0 && i< BATCHLIMIT)
			   {
				   ps.executeBatch();
			   }
			} finally 
            { 
             if (ps != null ) ps.close();
            }
		   return j;
	   }
   
   private int loadTableNonBatch( String aTable, IDbProvider.IN_LIST_SOURCE_TYPE aType, IInListValueSource in, Connection c) throws SQLException, TeamRepositoryException
   {
	   PreparedStatement ps = null;
	   int n = 0;
		   try
		   {
		       ps = c.prepareStatement( dbProvider().createInsertForInLargeListTempTable(aTable));
		       while(in.hasNext())
			   {
				   setArg(aType, ps, in.next());
			       // One round trip per value; n sums the update counts the driver reports.
			       n += ps.executeUpdate();
			   }
		   } finally 
           { 
            if (ps != null ) ps.close();
           }
		   return n;
	   }
   
   private void setArg( IDbProvider.IN_LIST_SOURCE_TYPE aType, PreparedStatement ps, Object value)throws SQLException
   {
  	 // Binds the statement's single parameter at index 1.
  	 if ( aType == IDbProvider.IN_LIST_SOURCE_TYPE.STRING)
 	 {
  	   ps.setString( 1, dbProvider().convertInputStringData((String)value));               
 	 }
	 else if (aType == IDbProvider.IN_LIST_SOURCE_TYPE.INT)
	 {
	   ps.setInt( 1, (Integer)value);
	 }
	 else
	 {
	   // Every type other than STRING and INT is treated as UUID and bound as its string form.
	   ps.setString( 1, ((UUID)value).getUuidValue());
	 }
   }
	
	public void drop(Connection c) throws TeamRepositoryException
	{
		if (isEmpty()) return;
		String aTable;
		try
		{
			Iterator it = tables().values().iterator();
			boolean isReadOnlyFlag = c.isReadOnly();
			if (isReadOnlyFlag) 
			{
				c.setReadOnly(false);
			}	
			while (it.hasNext())
			{
				aTable = (String)((Object [])it.next())[2];
				dbProvider().dropTempTable(aTable, c);
			}
			if (isReadOnlyFlag) 
			{
				c.setReadOnly( true);
			}
		}
		catch(SQLException e)
		{
			// Any SQLException raised in the try block is reported with this message, whichever
			// step raised it.
			throw new TeamRepositoryException(CONNECTION_READ_ONLY_RESET_FAILED);
		}
		
	}

}
