package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.PreparedStatement;
import java.util.Locale;

/**
 * Internal
 * 
 * An {@link IRow row} used to delete an item.
 * 
 */
public class DeleteItemRow extends AbstractRow {

	/** The name of the parameter relaying the item's identifier. */
	private static String ITEM_ID = "ITEM_ID"; //$NON-NLS-1$

	private ItemTableMap tableMap;
	private ItemHandle item;

	/**
	 * The constructor
	 * 
	 * @param map
	 *            the item table to which this row belongs.
	 * @param item
	 *            the item to be deleted.
	 */
	public DeleteItemRow(ItemTableMap map, ItemHandle item) {
		super(item);
		tableMap = map;
		this.item = item;
	}

	/** {@inheritDoc} */
	public String getSQL() {
		String itemIdColumn = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
				.getFirstAttributeColumn().getDbName();
		// Only the item-id column is matched, so every row of this item in the table is removed
		// and the count is not checked here.
		return String.format(Locale.ENGLISH, "DELETE FROM %s WHERE %s = ?", //$NON-NLS-1$
				tableMap.getQualifiedName(), itemIdColumn);
	}

	/** {@inheritDoc} */
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
		// The single placeholder is the item's id taken from the handle.
		setUUID(ps, ITEM_ID, 1, item.getItemId());
	}

}
