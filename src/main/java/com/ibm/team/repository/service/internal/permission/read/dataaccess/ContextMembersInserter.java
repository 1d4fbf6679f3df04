/*
 * Row object that inserts one membership link between a context and a contributor into the
 * REPOSITORY.CONTEXT_MEMBERS table. getSQL returns a two-column insert, and setParameters binds
 * the context id to the first placeholder and the contributor id to the second.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class ContextMembersInserter extends AbstractRow {

	
	/**
	 * Built once in the static block and shared by all instances, since the statement has no
	 * per-row parts.
	 */
	private static final String insertContextMembersSQL;
		static {
		    StringBuffer buffer = new StringBuffer();
		    buffer.append("Insert Into {"); //$NON-NLS-1$
		    buffer.append("REPOSITORY.CONTEXT_MEMBERS"); //$NON-NLS-1$
		    buffer.append("} ");  //$NON-NLS-1$
		    buffer.append("({").append("CONTEXT_UUID").append("}, "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    buffer.append("{").append("MEMBER_UUID").append("})"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    buffer.append(" VALUES (?, ?)"); //$NON-NLS-1$
		    insertContextMembersSQL = buffer.toString();
		}

	private UUID contextId;
	private UUID contributorId;

	public ContextMembersInserter(UUID contextId, UUID contributorId) {
    	// No item handle is involved; the row is identified only by the two ids.
    	super((ItemHandle) null);
		this.contextId = contextId;
		this.contributorId = contributorId;
	}
	
	@Override
	public String getSQL() {
		return insertContextMembersSQL;
	}

	@Override
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	setUUID(ps, "CONTEXT_UUID", 1, contextId); //$NON-NLS-1$
    	setUUID(ps, "MEMBER_UUID", 2, contributorId); //$NON-NLS-1$
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}

}
