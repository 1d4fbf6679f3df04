/*
 * Stores an item's unknown properties in the blackboard unknown-properties table. The row is keyed
 * by the handle's item id and state id and tagged with a numeric type id. Two constructors exist:
 * one takes the properties directly and the other takes only the handle. setParameters serializes
 * the unknownProperties field with a gzip or plain writer by the inherited useGZIP flag.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;

public class UnknownPropertiesInserter extends AbstractBlackboardItemInserter
{
	final private static String insertUnknownPropertiesSQL;
	static
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append(IBlackboardTables.UNKNOWN_PROPERTIES_QUALIFIED_TABLE_NAME);
		buffer.append("} (");

		buffer.append("{");
		buffer.append("ITEM_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("KEY_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("ITEM_TYPE_DBID");
		buffer.append("}, ");
		
		buffer.append("{");
		buffer.append("VAL_ENCODING");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("UNKNOWN_PROPERTIES_VALUE");
		buffer.append("}");
		
		// The five placeholders are ITEM_UUID, KEY_UUID, ITEM_TYPE_DBID, VAL_ENCODING,
		// UNKNOWN_PROPERTIES_VALUE. From VAL_ENCODING on, the indexes are one lower than in
		// DeferredItemInserter (4 versus 5), because this insert has no IS_CURRENT column.
		buffer.append(") VALUES (?, ?, ?, ?, ?)");
		insertUnknownPropertiesSQL = buffer.toString();
	}
	
	private ItemHandle itemHandle;
	private UnknownProperties unknownProperties;

	public UnknownPropertiesInserter(ItemHandle itemHandle, UnknownProperties unknownProperties) {
		// Unlike the one-argument form, this constructor uses the no-argument superclass
		// constructor and passes the handle only to the local field.
		super();
		this.itemHandle = itemHandle;
		this.unknownProperties = unknownProperties;
	}

	/**
	 * This constructor hands the handle to the superclass and also sets the itemHandle field of
	 * this class; the unknownProperties field is left unset.
	 */
	public UnknownPropertiesInserter(ItemHandle itemHandle) {
		super(itemHandle);
		this.itemHandle = itemHandle;
	}

	public String getSQL() {
		return insertUnknownPropertiesSQL;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps, 
    			"ITEM_UUID", 
    			1, 
    			itemHandle.getItemId());

    	setUUID(ps, 
    			"KEY_UUID", 
    			2, 
    			itemHandle.getStateId());

        // The type id comes from the same ItemTypesToDBIDs lookup that DeferredItemInserter uses,
        // so both tables number item types the same way.
        int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(itemHandle.getItemType());
        setInt(ps, 
        	   "ITEM_TYPE_DBID", 
        	   3, 
        	   dbid);
        
    	// encoding 2 marks gzipped XML, 1 plain XML
    	if (useGZIP) {
	        // VAL_ENCODING records which writer filled UNKNOWN_PROPERTIES_VALUE, so the code and
	        // the writer in each branch must change together.
	        setInt(ps, 
	        	   "VAL_ENCODING", 
	        	   4, 
	        	   2);
	        
	        setDocumentGZIP(ps, 
	        		"UNKNOWN_PROPERTIES_VALUE", 
		        	5, 
		        	unknownProperties);
    	} else {
            setInt(ps, 
	        	   "VAL_ENCODING", 
	        	   4, 
	        	   1);

	        setDocument(ps, 
	        		"UNKNOWN_PROPERTIES_VALUE", 
		        	5, 
		        	unknownProperties);
    	}
	}
	
    @Override
    public boolean needsRewrite() {
        // Always true for both constructors, whatever handle or properties were given.
        return true;
    }
}
