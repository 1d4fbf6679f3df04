/*
 * Repoints an existing context URL mapping by setting a new context UUID on the rows whose context
 * URL equals the given one. The statement is built once and shared, and each instance supplies its
 * URL and its new UUID.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class ContextURLMappingUpdater extends AbstractRow {

    private static final String updateContextURLMappingSQL;
    static {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Update {"); //$NON-NLS-1$
        buffer.append("REPOSITORY.CONTEXT_URL_MAPPING"); //$NON-NLS-1$
        buffer.append("} Set {"); //$NON-NLS-1$
        buffer.append("CONTEXT_UUID"). //$NON-NLS-1$
            append("} = ? Where {").append("CONTEXT_URL").append("} = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        updateContextURLMappingSQL = buffer.toString();
    }

    private String contextURL;
    private UUID contextId;

    public ContextURLMappingUpdater(String contextURL, UUID contextId) {
        super((ItemHandle)null);
        this.contextURL = contextURL;
        this.contextId = contextId;

    }

    @Override
    public String getSQL() {
        return updateContextURLMappingSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // The order matches the statement; binding the URL first would compare the UUID against
        // the URL column.
        setUUID(ps, "CONTEXT_UUID", 1, this.contextId); //$NON-NLS-1$
        setString(ps, "CONTEXT_URL", 2, this.contextURL); //$NON-NLS-1$
    }

    @Override
    public boolean needsRewrite() {
        return true;
    }
}
