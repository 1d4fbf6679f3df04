/*
 * Builds the update row that moves an item's current-state pointer from an expected old state id
 * to the item's new state id. The SQL comes from the database provider, and the three bound values
 * are, in order, the new state id, the item id and the old state id. The result count is handed to
 * oneOrStaleData, so a count other than one is treated as stale data: the stored current state no
 * longer matches the expected old one.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;

import java.sql.PreparedStatement;

public class UpdateItemCurrentRow extends AbstractRow
{
	static final String NEW_STATE_UUID = "new STATE_UUID"; //$NON-NLS-1$
	static final String OLD_STATE_UUID = "old STATE_UUID"; //$NON-NLS-1$

	private final UUID oldCurrentStateId;
    private final Item itemToSave;
    
    /**
     * For an auditable item, the expected old current state is taken from its predecessor.
     */
    public UpdateItemCurrentRow(Auditable auditableToSave)
    {
        super(auditableToSave);
        itemToSave = auditableToSave;
        oldCurrentStateId = auditableToSave.getPredecessor();
    }
    
    public UpdateItemCurrentRow(UUID oldCurrentStateId, Item itemToSave)
    {
        super(itemToSave);
        this.oldCurrentStateId = oldCurrentStateId;
        this.itemToSave = itemToSave;
    }

    public String getSQL()
    {
        return getDbProvider().getUpdateItemCurrentRowStmt();
    }

    /**
     * The order must match the placeholders in the provider's statement: new state, item, old
     * state.
     */
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException
    {
		setUUID(ps, NEW_STATE_UUID,     1, itemToSave.getStateId());
		setUUID(ps, "ITEM_UUID",        2, itemToSave.getItemId()); //$NON-NLS-1$
		setUUID(ps, OLD_STATE_UUID, 3, oldCurrentStateId);
    }
    @Override
    public void validateResult(int result) throws TeamRepositoryException {
    	oneOrStaleData(result);
    }
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.AbstractRow#needsRewrite()
     */
    @Override
    public boolean needsRewrite() {
        // Returning true marks this row's SQL as needing rewriting before it is executed.
        return true;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Lists the same three values in the order they are bound.
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append("(")
        .append(NEW_STATE_UUID).append(" = "). append(itemToSave.getStateId())
        .append(", ")
        .append("ITEM_UUID").append(" = "). append(itemToSave.getItemId())
        .append(", ")
        .append(OLD_STATE_UUID).append(" = "). append(oldCurrentStateId)
        .append(")")
        ;
        return b.toString();
    }

}
