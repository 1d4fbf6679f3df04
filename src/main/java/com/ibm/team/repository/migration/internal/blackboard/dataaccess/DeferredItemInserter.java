/*
 * Writes one item state into the blackboard deferred-items table. A static block builds the insert
 * once per class, and the constructor captures the item, its current flag and its unknown
 * properties. setParameters then binds all seven placeholders, choosing gzip or plain document
 * writers by the inherited useGZIP flag.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;

public class DeferredItemInserter extends AbstractBlackboardItemInserter
{
	final private static String deferredItemSQL;
	/**
	 * Builds the string Insert Into {BLACKBOARD.DEFERRED_ITEMS} ({ITEM_UUID}, {KEY_UUID},
	 * {ITEM_TYPE_DBID}, {IS_CURRENT}, {VAL_ENCODING}, {ITEM_VALUE}, {UNKNOWN_PROPERTIES_VALUE})
	 * VALUES (?, ?, ?, ?, ?, ?, ?). This column order fixes the indexes 1 to 7 used in
	 * setParameters.
	 */
	static
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append(IBlackboardTables.DEFERRED_ITEMS_QUALIFIED_TABLE_NAME);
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
		buffer.append("IS_CURRENT");
		buffer.append("}, ");
		
		buffer.append("{");
		buffer.append("VAL_ENCODING");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("ITEM_VALUE");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("UNKNOWN_PROPERTIES_VALUE");
		buffer.append("}");
		
		buffer.append(") VALUES (?, ?, ?, ?, ?, ?, ?)");
		deferredItemSQL = buffer.toString();
	}
	
	private Item deferredItem;
	private boolean isCurrent;
    private UnknownProperties unknownProperties;
	
	public DeferredItemInserter(Item item, boolean isCurrent, UnknownProperties unknownProperties) {
		// The item goes to the superclass and is also kept here, because setParameters reads its
		// ids, type and content.
		super(item);
		this.deferredItem = item;
		this.isCurrent = isCurrent;
		this.unknownProperties = unknownProperties;
	}

	public String getSQL() {
		return deferredItemSQL;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps,
    			"ITEM_UUID",
    			1,
    			deferredItem.getItemId());

    	// Item id and state id fill separate columns, so DeferredItemUpdater can match rows by
    	// item id alone.
    	setUUID(ps,
    			"KEY_UUID",
    			2,
    			deferredItem.getStateId());

        // The type is stored as the numeric id from ItemTypesToDBIDs, not as a type name.
        int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(deferredItem.getItemType());
        setInt(ps,
        	   "ITEM_TYPE_DBID",
        	   3,
        	   dbid);
        
    	setBoolean(ps, 
    			   "IS_CURRENT", 
    			   4, 
    			   isCurrent);

    	// encoding 2 marks gzipped XML, 1 plain XML
    	if (useGZIP) {
	        // One encoding value at index 5 covers both documents at 6 and 7, so each branch must
	        // write both with the same writer.
	        setInt(ps, 
	        	   "VAL_ENCODING", 
	        	   5, 
	        	   2);
	        
	        setDocumentGZIP(ps, 
	        		"ITEM_VALUE", 
		        	6, 
		        	deferredItem);
	   
	        setDocumentGZIP(ps, 
	        		"UNKNOWN_PROPERTIES_VALUE", 
		        	7, 
		        	unknownProperties);
    	} else {
            setInt(ps, 
	        	   "VAL_ENCODING", 
	        	   5, 
	        	   1);

	        setDocument(ps, 
	        		"ITEM_VALUE", 
		        	6, 
		        	deferredItem);
	   
	        setDocument(ps, 
	        		"UNKNOWN_PROPERTIES_VALUE", 
		        	7, 
		        	unknownProperties);
    	}
	}

    /**
     * Always true, whatever item this instance holds.
     */
    @Override
    public boolean needsRewrite() {
        return true;
    }
}
