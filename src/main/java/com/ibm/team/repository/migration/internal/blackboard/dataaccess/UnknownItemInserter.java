/*
 * Stores an item whose type is given only by namespace URI and type name in the blackboard
 * unknown-items table. The row is keyed by item id and state id, and the item itself is serialized
 * as a document. The SQL is built once statically, and setParameters binds six placeholders,
 * choosing gzip or plain writers by the inherited useGZIP flag.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;

import java.sql.PreparedStatement;

public class UnknownItemInserter extends AbstractBlackboardItemInserter
{
	final private static String insertUnknownItemSQL;
	static
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append(IBlackboardTables.UNKNOWN_ITEMS_QUALIFIED_TABLE_NAME);
		buffer.append("} (");

		buffer.append("{");
		buffer.append("ITEM_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("KEY_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("NS_URI");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("TYPE_NAME");
		buffer.append("}, ");
		
		buffer.append("{");
		buffer.append("VAL_ENCODING");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("ITEM_VALUE");
		buffer.append("}");
		
		// The placeholder order is ITEM_UUID, KEY_UUID, NS_URI, TYPE_NAME, VAL_ENCODING,
		// ITEM_VALUE. Unlike the deferred insert, there is no unknown-properties column here.
		buffer.append(") VALUES (?, ?, ?, ?, ?, ?)");
		insertUnknownItemSQL = buffer.toString();
	}
	
	private DynamicItem dynamicItem;
	
	public UnknownItemInserter(DynamicItem dynamicItem) {
		super();
		this.dynamicItem = dynamicItem;
	}

	public String getSQL() {
		return insertUnknownItemSQL;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps, 
    			"ITEM_UUID", 
    			1, 
    			dynamicItem.getItemId());

    	setUUID(ps, 
    			"KEY_UUID", 
    			2, 
    			dynamicItem.getStateId());

    	// TYPE_NAME is index 4 and NS_URI is index 3, matching the column list. Setting them in
    	// reverse order is harmless because binding is by index.
    	setString(ps, 
    			"TYPE_NAME", 
    			4, 
    			dynamicItem.getTypeName());

    	setString(ps, 
    			"NS_URI", 
    			3, 
    			dynamicItem.getNamespaceURI());

    	// encoding 2 marks gzipped XML, 1 plain XML
    	if (useGZIP) {
	        // Only one document column exists, so index 5 describes just the value at index 6.
	        setInt(ps, 
	        	   "VAL_ENCODING", 
	        	   5, 
	        	   2);
	        
	        setDocumentGZIP(ps, 
	        		"ITEM_VALUE", 
		        	6, 
		        	dynamicItem);
    	} else {
            setInt(ps, 
	        	   "VAL_ENCODING", 
	        	   5, 
	        	   1);

	        setDocument(ps, 
	        		"ITEM_VALUE", 
		        	6, 
		        	dynamicItem);
    	}
	}
	
    @Override
    public boolean needsRewrite() {
        return true;
    }
}
