/*
 * Inserts one row into the context URL mapping table, pairing a context URL with a context UUID.
 * The SQL text is built once and shared by every instance. Each instance carries its own URL and
 * UUID, which setParameters binds in the statement's placeholder order.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class ContextURLMappingInserter extends AbstractRow {

    /**
     * Built once at class load. Table and column names are wrapped in braces in the SQL text, and
     * the order of the column list fixes the placeholder order used below.
     */
    private static final String insertContextURLMappingSQL;
    static {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Insert Into {"); //$NON-NLS-1$
        buffer.append("REPOSITORY.CONTEXT_URL_MAPPING"); //$NON-NLS-1$
        buffer.append("} "); //$NON-NLS-1$
        buffer.append("({").append("CONTEXT_URL").append("}, {").append("CONTEXT_UUID").append("})"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        buffer.append(" VALUES (?, ?)"); //$NON-NLS-1$
        insertContextURLMappingSQL = buffer.toString();
    }
    
    private String contextURL;
    private UUID contextId;
    
    public ContextURLMappingInserter(String contextURL, UUID contextId) {
        // No item handle applies to this row, so a null handle is passed to the base class.
        super((ItemHandle)null);
        this.contextURL = contextURL;
        this.contextId = contextId;
        
    }
    
    @Override
    public String getSQL() {
        return insertContextURLMappingSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // Indexes must follow the column list: the URL goes to the first placeholder and the UUID
        // to the second; swapping them would write each value into the other column.
        setString(ps, "CONTEXT_URL", 1, this.contextURL); //$NON-NLS-1$
        setUUID(ps, "CONTEXT_UUID", 2, this.contextId); //$NON-NLS-1$
        
    }

    @Override
    public boolean needsRewrite() {
        return true;
    }
}
