package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * PendingChangesVisitor for obtaining potential modifications to
 * query results that have been make by the transaction.
 * 
 * For deleted items, this makes a handle which is a somewhat inefficient
 * in an e.g. WeakRefRepsotiory. However that will only matter if folks start deleting a lot
 * of items in the same transaction that they've queried for them.
 * 
 */
public class ItemsModifiedByTxnAndQueried implements IRepositoryDataMediator.PendingChangesVisitor {
	/**
	 * The item types the query covers. Only changes to instances of these types are collected.
	 */
	final private Set<IItemType> typeFilters;
	final private List<IItemHandle> itemsSaved;
	final private List<IItemHandle> itemsDeleted;
	
	/**
	 * Null lists are replaced with fresh empty lists. Non-null lists are used directly, so the
	 * caller sees the collected handles in its own lists.
	 */
	public ItemsModifiedByTxnAndQueried(
			IQuery query, 
			List<IItemHandle> itemsSaved, 
			List<IItemHandle> itemsDeleted) {
		// The query must be an AstQuery, otherwise the cast throws.
		this.typeFilters = ((AstQuery) query).getQueriedItemTypes();
		if (itemsSaved != null)
			this.itemsSaved = itemsSaved;
		else
			this.itemsSaved = new ArrayList<IItemHandle>();
		if (itemsDeleted != null)
			this.itemsDeleted = itemsDeleted;
		else
			this.itemsDeleted = new ArrayList<IItemHandle>();
	}

	public void acceptDelete(IItemHandle handle) {
		for (IItemType itemtype: typeFilters) {
			if (ItemUtil.isInstanceOf(itemtype, handle)) {
				IItemType type = handle.getItemType();
				// The new handle is built from the item type and ID only, so no state is attached.
				IItemHandle itemHandle = type.createItemHandle(handle.getItemId(), null);
				itemsDeleted.add(itemHandle);
				break;
			}
		}
	}

	public void acceptState(IItem state, boolean isLatest) {
		// Only the latest state of an item is recorded, which keeps older revisions out of the
		// saved list.
		if (! isLatest)
			return;
		for (IItemType itemtype: typeFilters) {
			// The break adds each handle at most once per call even when several filter types
			// match.
			if (ItemUtil.isInstanceOf(itemtype, state)) {
				IItemHandle handle = state.getItemHandle();
				itemsSaved .add(handle);
				break;
			}
		}
	}

	public Set<IItemType> getTypeFilters() {
		return typeFilters;
	}

	public List<IItemHandle> getItemsSaved() {
		return itemsSaved;
	}

	public List<IItemHandle> getItemsDeleted() {
		return itemsDeleted;
	}
}
