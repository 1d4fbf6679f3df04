/*
 * Deletes context URL mapping rows either by context URL or by context UUID, depending on which
 * constructor is used. The constructor records the key, sets a flag and builds the matching delete
 * statement once. getSQL returns that text, and setParameters reads the same flag to bind the
 * single placeholder with the matching type, so the statement and the bound value always agree.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class ContextURLMappingRemover extends AbstractRow {
    
    private String contextURL;
    private UUID contextId;
    /**
     * True selects the UUID form; it is fixed by the constructor and never changed afterwards.
     */
    private boolean removeContextURLMappingUsingContextId = false;
    private String removeContextURLMappingSQL;
    
    public ContextURLMappingRemover(String contextURL) {
        super((ItemHandle)null);
        this.contextURL = contextURL;
        this.removeContextURLMappingUsingContextId = false;
        this.removeContextURLMappingSQL = constructRemoveContextURLMappingSQL(false);
    }
    
    public ContextURLMappingRemover(UUID contextId) {
        super((ItemHandle)null);
        this.contextId = contextId;
        this.removeContextURLMappingUsingContextId = true;
        this.removeContextURLMappingSQL = constructRemoveContextURLMappingSQL(true);
    }
    
    /**
     * Produces either the UUID form, ending in where {CONTEXT_UUID}=?, or the URL form, ending in
     * where {CONTEXT_URL}=?; each has exactly one placeholder, bound at index 1.
     */
    private String constructRemoveContextURLMappingSQL(boolean removeContextURLMappingUsingContextId) {
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("Delete from {"); //$NON-NLS-1$
        buffer.append("REPOSITORY.CONTEXT_URL_MAPPING"); //$NON-NLS-1$
        if(removeContextURLMappingUsingContextId) {
        buffer.append("} where {"); //$NON-NLS-1$
        buffer.append("CONTEXT_UUID"). //$NON-NLS-1$
            append("}=?"); //$NON-NLS-1$        
        } else {
        buffer.append("} where {"); //$NON-NLS-1$
        buffer.append("CONTEXT_URL").append("}=?"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return buffer.toString();
    }

    @Override
    public String getSQL() {
        return this.removeContextURLMappingSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        if(this.removeContextURLMappingUsingContextId) {
            setUUID(ps, "CONTEXT_UUID", 1, this.contextId); //$NON-NLS-1$
        } else {
            setString(ps, "CONTEXT_URL", 1, this.contextURL); //$NON-NLS-1$
        }
        
    }
    
    /**
     * Left empty, so this class does no check on the affected row count, and a delete that matched
     * no rows raises no error here.
     */
    @Override
    public void validateResult(int result) throws TeamRepositoryException {
    }
    
    @Override
    public boolean needsRewrite() {
        return true;
    }
}
