/*
 * Removes every content-storage row owned by one item through the base deleter: SELECT lists the
 * row uuids for the owner, and DELETE removes one row per uuid.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.model.ItemHandle;

public class ContentCleanup extends AbstractBackgroundDeleter {

    private static final String SELECT = "SELECT {uuid} FROM {REPOSITORY.CONTENT_STORAGE} WHERE {owner_item_uuid} = ?"; //$NON-NLS-1$
    
    private static final String DELETE = "DELETE FROM {REPOSITORY.CONTENT_STORAGE} WHERE {uuid} = ?"; //$NON-NLS-1$
    
    /**
     * A null done statement makes the base class skip the completion update.
     */
    private static final String DONE = null;  // deleting content doesn't have a deletion_marker field.
    
    public ContentCleanup(String ownerIdValue) {
        super(ownerIdValue);
    }

    public ContentCleanup(ItemHandle ownerHandle) {
        // Uses the handle's item id as the owner value bound into SELECT.
        this(ownerHandle.getItemId().getUuidValue());
    }

    @Override
    protected String getSelectStatement() {
        return SELECT;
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
