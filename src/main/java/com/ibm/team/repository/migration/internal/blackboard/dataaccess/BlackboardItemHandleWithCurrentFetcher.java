/*
 * Fetches item handles like its parent, and also reads a boolean column after the type id. Rows
 * flagged current go to the front of the list and the others are appended. For example, rows A
 * (not current), B (current), C (current) give [C, B, A]. Non-current rows therefore keep their
 * row order at the end, while later current rows come before earlier ones.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BlackboardItemHandleWithCurrentFetcher extends
		BlackboardItemHandleFetcher {

	public BlackboardItemHandleWithCurrentFetcher(ResultSet rs,
			boolean fetchStateId) {
		super(rs, fetchStateId);
	}

	@Override
	protected void processRow() throws InternalRepositoryException,
			SQLException {
		int index = 1;
		UUID itemId = null;
		UUID stateId = null;

		String itemIdString = getString(index);
		if (itemIdString != null) {
			itemId = UUID.valueOf(itemIdString);
		}

		if (fetchStateId) {
			index++;
			String stateIdString = getString(index);
			if (stateIdString != null) {
				stateId = UUID.valueOf(stateIdString);
			}
		}

		index++;
		int dbid = getInt(index);

		IItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(dbid);

		// The current flag is in column 3, or in column 4 when the state id is fetched.
		index++;
		boolean current = getBoolean(index);

		IItemHandle itemHandle = null;

		if (itemType != null && itemId != null) {
			itemHandle = itemType.createItemHandle(itemId, stateId);
		}

		if (itemHandle != null) {
			if (current) {
				// Inserting at 0 puts this handle before any handle flagged current earlier.
				itemHandles.add(0, itemHandle);
			} else {
				itemHandles.add(itemHandle);
			}
		}

	}

}
