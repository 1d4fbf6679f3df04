/*
 * Records one item deletion as a row in the deleted-items table. getSQL supplies an insert with
 * six placeholders and setParameters binds them from the constructor fields. validateResult treats
 * a result of 0 as success, and handleExecuteException decides which SQL failures are tolerated.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class AuditDelete extends AbstractRow
{
    /**
     * Message passed to the receiver when an insert failure is wrapped and rethrown in
     * handleExecuteException.
     */
    static final String UNABLE_TO_INSERT_MSG = Messages.getServerString("AuditDelete.unableToInsert"); //$NON-NLS-1$
    
    static final String SQLSTATE23505 = "23505"; //$NON-NLS-1$
    
    private final ItemHandle itemDeleted;
    private final UUID deletedBy;
    private final Timestamp when;
    private final Integer itemTypeDbId;
    private final boolean contentDeleted;
    private final boolean statesDeleted;

    /**
     * Convenience form that marks both the content and the states as deleted by passing true for
     * both flags.
     */
    public AuditDelete(ItemHandle itemDeleted, UUID deletedBy, Timestamp when, Integer itemTypeDbId) {
        this(itemDeleted, deletedBy, when, itemTypeDbId, true, true);
    }
    
    public AuditDelete(ItemHandle itemDeleted, UUID deletedBy, Timestamp when, Integer itemTypeDbId, boolean contentDeleted, boolean statesDeleted) {
        super(itemDeleted);
        this.itemDeleted = itemDeleted;
        this.deletedBy = deletedBy;
        this.when = when;
        this.itemTypeDbId = itemTypeDbId;
        this.contentDeleted = contentDeleted;
        this.statesDeleted = statesDeleted;
    }
    
    /**
     * The braced table and column names are placeholders, so needsRewrite returns true to ask that
     * the statement be rewritten before it runs.
     */
    public String getSQL() {
        return "Insert Into {REPOSITORY.DELETED_ITEMS} ({ITEM_UUID}, {DELETED_WHEN}, {DELETED_BY}, {ITEM_TYPE_DBID}, {CONTENT_DELETED}, {STATES_DELETED}) VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
    }
    
    /**
     * Each index must match the column order in getSQL: for example, index 4 binds itemTypeDbId to
     * ITEM_TYPE_DBID and index 6 binds statesDeleted.
     */
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        setUUID(ps, "ITEM_UUID", 1, itemDeleted.getItemId()); //$NON-NLS-1$
        setTimestamp(ps, "DELETED_WHEN", 2, when); //$NON-NLS-1$
        setUUID(ps, "DELETED_BY", 3, deletedBy); //$NON-NLS-1$
        setInt(ps, "ITEM_TYPE_DBID", 4, itemTypeDbId); //$NON-NLS-1$
        setBoolean(ps, "CONTENT_DELETED", 5, contentDeleted); //$NON-NLS-1$
        setBoolean(ps, "STATES_DELETED", 6, statesDeleted); //$NON-NLS-1$
    }

    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        // Any nonzero result is taken to mean the item's row already existed, so a cleanup is
        // already under way.
        if (result == 0) {
            // Success.
            return;
        }
        
        // If the row was already there, then something must have already started cleaning it up
        final ITransactionStatus txnStatus = RepositoryDatabase.getCurrentDatabase().getCurrentTransactionStatus();
        // Records the item as partly deleted against the current transaction's status instead of
        // failing.
        ItemCleanup.rememberPartialDeletion(itemDeleted, txnStatus);
    }

    @Override
    public void handleExecuteException(SQLException ex, IRowReceiver reciever)
            throws TeamRepositoryException
    {
        // Only a unique-key violation (SQLSTATE 23505) is swallowed, because it means another
        // deletion already inserted this row; every other state is wrapped and thrown.
        if (SQLSTATE23505.equals(ex.getSQLState())) {
            
            // Something must have already started cleaning it up so just back out this work
            return;
        }
        
        // The exception carries the SQL text and this row for diagnosis.
        throw reciever.createIRE(UNABLE_TO_INSERT_MSG, getSQL(), this, ex);
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
