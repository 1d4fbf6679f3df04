/*
 * Records a deleted item in the blackboard deleted-items table. Its item id, namespace URI and
 * type name are all taken from one IDynamicItemHandle, and the insert is built once in a static
 * block.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

import java.sql.PreparedStatement;

public class DeletedItemInserter extends AbstractBlackboardItemInserter
{
	final private static String insertDeletedItemSQL;
	static
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append(IBlackboardTables.DELETED_ITEMS_QUALIFIED_TABLE_NAME);
		buffer.append("} (");

		buffer.append("{");
		buffer.append("ITEM_UUID");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("NS_URI");
		buffer.append("}, ");

		buffer.append("{");
		buffer.append("TYPE_NAME");
		buffer.append("}");
		
		// The three placeholders follow the column order ITEM_UUID, NS_URI, TYPE_NAME, and these
		// positions are the indexes that setParameters uses.
		buffer.append(") VALUES (?, ?, ?)");
		
		insertDeletedItemSQL = buffer.toString();
	}
	
	private IDynamicItemHandle dynamicItemHandle;
	
	public DeletedItemInserter(IDynamicItemHandle dynamicItemHandle) {
		super();
		this.dynamicItemHandle = dynamicItemHandle;
	}

	public String getSQL() {
		return insertDeletedItemSQL;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps, 
    			"ITEM_UUID", 
    			1, 
    			dynamicItemHandle.getItemId());
    	
    	// JDBC binds by index, so setting TYPE_NAME at 3 before NS_URI at 2 still puts each value
    	// in its own column.
    	setString(ps, 
    			"TYPE_NAME", 
    			3, 
    			dynamicItemHandle.getTypeName());
    	
    	setString(ps, 
    			"NS_URI", 
    			2, 
    			dynamicItemHandle.getNamespaceURI());
	}
	
    @Override
    public boolean needsRewrite() {
        return true;
    }
}
