/*
 * Turns each result-set row into an item handle and appends it to a list in row order. The item id
 * is in column 1. The state id is in column 2 only when fetchStateId is set. The item type's
 * database id comes next, in column 2 or 3. A row is dropped without error when its item id is
 * null or its database id maps to no type.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.AbstractObjectFetcher;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BlackboardItemHandleFetcher extends AbstractObjectFetcher {

	protected List<IItemHandle> itemHandles;

	/**
	 * Changes the column layout: when it is true, every later column moves right by one.
	 */
	protected boolean fetchStateId = false;

	public BlackboardItemHandleFetcher(ResultSet rs, boolean fetchStateId) {
		super(rs);
		// The list is shared with the subclass, which inserts into it in its own order.
		itemHandles = new ArrayList<IItemHandle>();
		this.fetchStateId = fetchStateId;
	}

	@Override
	protected void processRow() throws InternalRepositoryException, SQLException {
		int index = 1;
		UUID itemId = null;
		UUID stateId = null;

		String itemIdString = getString(index);
		if (itemIdString != null) {
			itemId = UUID.valueOf(itemIdString);
		}

		// A null state id is passed on as null, so the handle is created without a state.
		if (fetchStateId) {
			index++;
			String stateIdString = getString(index);
			if (stateIdString != null) {
				stateId = UUID.valueOf(stateIdString);
			}
		}

		index++;
		// Read from column 2 when there is no state column, and from column 3 otherwise.
		int dbid = getInt(index);

		IItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(dbid);

		IItemHandle itemHandle = null;

		// Both an item id and a known type are needed to build a handle. Otherwise the row adds
		// nothing.
		if (itemType != null && itemId != null) {
			itemHandle = itemType.createItemHandle(itemId, stateId);
		}

		if (itemHandle != null)
			itemHandles.add(itemHandle);
	}

	public List<IItemHandle> getItemHandles() {
		return itemHandles;
	}

}
