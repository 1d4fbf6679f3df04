/*
 * Removes every stored state row of one item through the base deleter. SELECT lists the state key
 * uuids for the item, and DELETE removes one row per key.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.IItemHandle;

public class DocumentStatesCleanup extends AbstractBackgroundDeleter {

    private static final String SELECT = "SELECT {key_uuid} FROM {REPOSITORY.ITEM_STATES}  WHERE {item_uuid} = ?"; //$NON-NLS-1$
    
    private static final String DELETE = "DELETE FROM {REPOSITORY.ITEM_STATES}  WHERE {key_uuid} = ?"; //$NON-NLS-1$
    
    /**
     * A null done statement makes the base class skip the completion update, so the cleanup ends
     * once SELECT finds no more keys.
     */
    private static final String DONE = null;  // deleting document states doesn't have a deletion_marker field.
    
    public DocumentStatesCleanup(String ownerIdValue) {
        super(ownerIdValue);
    }

    public DocumentStatesCleanup(IItemHandle ownerItem) {
        // Uses the handle's item id as the value bound into SELECT.
        this(ownerItem.getItemId().getUuidValue());
    }

    @Override
    protected String getSelectStatement() {
        return SELECT ;
    }

    @Override
    protected String getDeleteStatement() {
        return DELETE;
    }

    @Override
    protected String getDoneStatement() {
        return DONE;
    }

}
