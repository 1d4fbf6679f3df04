/*
 * Links an item known through a DynamicItemHandle (item id, namespace URI, type name) to a
 * replacement item in the blackboard replacement-items table. The row stores the replacement's
 * item id and a numeric type id.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;

import java.sql.PreparedStatement;

public class ReplacementItemInserter extends AbstractBlackboardItemInserter
{
	final private static String replacementItemInsertSQL;
	static
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append(IBlackboardTables.REPLACEMENT_ITEMS_QUALIFIED_TABLE_NAME);
		buffer.append("} (");

		buffer.append("{");
		buffer.append("ITEM_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("NS_URI");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("TYPE_NAME");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("REPLACEMENT_ITEM_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("REPLACEMENT_TYPE_DBID");
		buffer.append("}");
		
		// The five placeholders follow the column order ITEM_UUID, NS_URI, TYPE_NAME,
		// REPLACEMENT_ITEM_UUID, REPLACEMENT_TYPE_DBID.
		buffer.append(") VALUES (?, ?, ?, ?, ?)");
		replacementItemInsertSQL = buffer.toString();
	}

	private DynamicItemHandle dynamicItemHandle;
	private ItemHandle itemHandle;
	/**
	 * The caller supplies this value already as a database id. Unlike DeferredItemInserter, no
	 * ItemTypesToDBIDs lookup happens here.
	 */
	private int itemTypeDBId;

	public ReplacementItemInserter(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle, int itemTypeDBId) {
		super();
		this.dynamicItemHandle = dynamicItemHandle;
		this.itemHandle = itemHandle;
		this.itemTypeDBId = itemTypeDBId;
	}

	public String getSQL() {
		return replacementItemInsertSQL;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps, 
    			"ITEM_UUID", 
    			1, 
    			dynamicItemHandle.getItemId());
    	
    	setString(ps, 
    			"NS_URI", 
    			2, 
    			dynamicItemHandle.getNamespaceURI());
    	
    	setString(ps, 
    			"TYPE_NAME", 
    			3, 
    			dynamicItemHandle.getTypeName());
    	
    	// The replacement handle's id goes to index 4, while index 1 holds the dynamic handle's
    	// id.
    	setUUID(ps,
    			"REPLACEMENT_ITEM_UUID", 
    			4, 
    			itemHandle.getItemId());
    	
    	// Index 5 places the caller's type id in the REPLACEMENT_TYPE_DBID column of the SQL.
    	setInt(ps, 
    			"ITEM_TYPE_DBID", 
    			5, 
    			itemTypeDBId);
	}
	
	@Override
	public boolean needsRewrite() {
		return true;
	}
}
