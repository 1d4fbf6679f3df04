/*
 * Row object that deletes context membership rows from REPOSITORY.CONTEXT_MEMBERS. It removes
 * either the single link between a context and a contributor or, with the one-argument
 * constructor, every member of a context. The constructor chooses the delete statement once, and
 * setParameters binds only the placeholders that statement has.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class ContextMembersRemover extends AbstractRow {
	
	/**
	 * Kept per instance, unlike the inserter's shared statement, because its WHERE clause depends
	 * on which constructor ran.
	 */
	private final String deleteContextMembersSQL ;

	private UUID contextId;
	private UUID contributorId;

	public ContextMembersRemover(UUID contextId, UUID contributorId) {
    	super((ItemHandle) null);
		this.contextId = contextId;
		this.contributorId = contributorId;
		deleteContextMembersSQL = constructDeleteContextMembersSQL(false);
	}
	
	public ContextMembersRemover(UUID contextId) {
    	super((ItemHandle) null);
		this.contextId = contextId;
		// The null contributor is what later tells setParameters to bind only the context
		// placeholder.
		this.contributorId = null;
		deleteContextMembersSQL = constructDeleteContextMembersSQL(true);
	}

	private String constructDeleteContextMembersSQL(boolean removeAllMembersOfContext) {
		StringBuffer buffer = new StringBuffer();
	    buffer.append("Delete from {"); //$NON-NLS-1$
	    buffer.append("REPOSITORY.CONTEXT_MEMBERS"); //$NON-NLS-1$
	    if (removeAllMembersOfContext) {
		    buffer.append("} where {").append("CONTEXT_UUID").append("}=?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    } else {
		    // In the two-id form both the context and the member must match, so only rows linking
		    // that exact pair are deleted.
		    buffer.append("} where {").append("CONTEXT_UUID").append("}=? AND "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    buffer.append("{").append("MEMBER_UUID").append("}=?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	    return buffer.toString();
	}

	@Override
	public String getSQL() {
		return deleteContextMembersSQL;
	}

	@Override
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps, "CONTEXT_UUID", 1, contextId); //$NON-NLS-1$
    	if (contributorId != null) {
    		setUUID(ps, "MEMBER_UUID", 2, contributorId); //$NON-NLS-1$
    	}
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}

	/**
	 * Every row count passes here without a check, zero included.
	 */
	@Override
	public void validateResult(int result) throws TeamRepositoryException {
		// 0 results will be returned if no one has access to this context or they have been removed already.
		return;
	}
	
}
