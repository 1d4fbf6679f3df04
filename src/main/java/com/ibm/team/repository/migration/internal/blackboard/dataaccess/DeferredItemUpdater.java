/*
 * Clears the current flag for one item in the deferred-items table by running Update
 * {BLACKBOARD.DEFERRED_ITEMS} Set {IS_CURRENT} = 0 Where {ITEM_UUID} = ? AND {IS_CURRENT} = 1,
 * with the item id as the only parameter.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.PreparedStatement;

public class DeferredItemUpdater extends AbstractBlackboardItemInserter
{
	final private static String updateDeferredItemCurrentSQL;
	static
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Update {");
		buffer.append(IBlackboardTables.DEFERRED_ITEMS_QUALIFIED_TABLE_NAME);
		buffer.append("} Set {");

		buffer.append("IS_CURRENT");
		buffer.append("} = 0 Where {");

		buffer.append("ITEM_UUID");
		buffer.append("} = ? AND {");

		buffer.append("IS_CURRENT");
		// The IS_CURRENT = 1 filter limits the update to rows still marked current. When none
		// match, nothing changes.
		buffer.append("} = 1");

		updateDeferredItemCurrentSQL = buffer.toString();
	}

	private String itemId;
	
	public DeferredItemUpdater(String itemId) {
		this.itemId = itemId;
	}

	public String getSQL() {
		return updateDeferredItemCurrentSQL;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	// The id is bound with setString, whereas the inserters bind item ids through setUUID.
    	setString(ps,
    			"ITEM_UUID",
    			1,
    			itemId);
	}
    
    @Override
    public boolean needsRewrite() {
        return true;
    }
}
