/*
 * Describes a deletion of every row in one table whose id column equals an item's UUID. It
 * produces a DELETE with the table name in braces and flags the SQL for rewriting, so the receiver
 * rewrites it before preparing. The item id is bound as the single parameter. The reported row
 * count must fall between the minimum and maximum given at construction. The static helpers queue
 * such deletions for the item type, current state and state tables in the final delete phase at
 * depth 0.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;

import java.sql.PreparedStatement;

public class DeleteItemRows extends AbstractRow implements IDataAccessConstants {
    
    static final String UNEXPECTED_NUMBER_MSG = Messages.getServerString("DeleteItemRows.unexpectedNumberOfRows"); //$NON-NLS-1$
    
    /**
     * Built once per instance, so all deletes against the same table and column share identical
     * SQL and land in one receiver group.
     */
    final String STMT;
    final int minimumExpectedRows;
    final int maximumExpectedRows;
    
    public DeleteItemRows(ItemHandle handle, String table, String idColumn,
                          int minimumExpectedRows, int maximumExpectedRows)
    {
        super(handle);
        STMT = deleteStmt(table, idColumn);
        this.minimumExpectedRows = minimumExpectedRows;
        this.maximumExpectedRows = maximumExpectedRows;
    }
    
    private String deleteStmt(String table, String idColumn) {
        StringBuffer b = new StringBuffer();
        b.append("DELETE FROM ").append("{").append(table).append("}").append(" WHERE ").append(idColumn).append(" = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        return b.toString();
    }
    
    public DeleteItemRows(ItemHandle handle, String table, String idColumn)
    {
        // Bounds of 0 to Integer.MAX_VALUE accept any row count, including zero.
        this(handle, table, idColumn, 0, Integer.MAX_VALUE);
    }
    
    public String getSQL() {
        return STMT;
    }

    @Override
    public boolean needsRewrite() { return true; }

    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        // The item UUID is the statement's only placeholder, at index 1.
        setUUID(ps, "ITEM_UUID", 1, handle.getItemId()); //$NON-NLS-1$
    }

    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        // Exactly one row expected is handled by the inherited oneOrNotFound instead of the range
        // check below.
        if (minimumExpectedRows == 1 && maximumExpectedRows == 1) {
            oneOrNotFound(result);
            return;
        }
        // Example: with bounds 1 to 5, a count of 3 passes, while 0 or 6 throws
        // ItemNotFoundException with the count and handle.
        if (minimumExpectedRows <= result && result <= maximumExpectedRows) {
            return;
        }
        throw new ItemNotFoundException(NLS.bind(UNEXPECTED_NUMBER_MSG, new Integer(result), handle));
    }

    public static void deleteItemTypeRow(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
        IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_TYPES", "ITEM_UUID", 1, 1); //$NON-NLS-1$ //$NON-NLS-2$
        rr.receiveDelete(row, 0, false);
    }
    
    public static void deleteCurrentStateIdRow(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
        IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID", 1, 1); //$NON-NLS-1$ //$NON-NLS-2$
        rr.receiveDelete(row, 0, false);
    }

    /**
     * The minimum of 1 means an item with no stored states fails validation; maxRowsDeleted caps
     * how many state rows may go.
     */
    public static void deleteAllStatesOfItem(ItemHandle handle, int maxRowsDeleted, IRowReceiver rr)
            throws TeamRepositoryException
    {
        IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_STATES", "ITEM_UUID", 1, maxRowsDeleted); //$NON-NLS-1$ //$NON-NLS-2$
        rr.receiveDelete(row, 0, false);
    }

    @Override
	public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append("(").append("ITEM_UUID").append(" = ").append(getHandle().getItemId()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return b.toString();
    }
}
