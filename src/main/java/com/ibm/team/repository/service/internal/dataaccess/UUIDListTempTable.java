/*
 * Stages a list of short string values in a per-session temporary table so that a query can select
 * them by one generated list id instead of binding each value. The intended order is:
 * createTempTable once per connection, then fillTempTable, then build SQL from
 * getSelectUpToFilterOperator with getListIdValue as the bound value, and finally deleteList.
 * Every static entry point consults isOkToUseTempTable first, and each fall-back case returns
 * false or null so the caller binds the values directly.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UUIDListTempTable implements IDataAccessConstants {
    static final String FAILED_READ_ONLY_MSG = Messages.getServerString("UUIDListTempTable.failedRestoreReadOnly"); //$NON-NLS-1$
    static final String FAILDED_AUTOCOMMIT_MSG = Messages.getServerString("UUIDListTempTable.failedRestoreAutoCommit"); //$NON-NLS-1$
    public static Log logger = LogFactory.getLog(UUIDListTempTable.class);

    private static final boolean DISABLED = true;
    /**
     * Records per connection whether the table declaration succeeded; weak keys let entries drop
     * once a connection is unreachable, and the synchronized wrapper allows concurrent callers.
     */
    private static Map<Connection, Boolean> createdTempTable = Collections.synchronizedMap(new WeakHashMap<Connection,Boolean>());

    private final Connection conn;
    private final UUID listId;

    public UUIDListTempTable(Connection conn, UUID listId, boolean wasReadOnly, boolean wasAutoCommit) {
        this.conn = conn;
        this.listId = listId;
    }

    public static boolean isOkToUseTempTable() {
        return !DISABLED;
    }

    /**
     * Declares the table at most once per connection and returns the cached outcome on later
     * calls, so a failed declaration is never retried for the same connection.
     */
    public static boolean createTempTable(Connection conn) throws SQLException {
        if (!isOkToUseTempTable())
            return false;
        Boolean didIt = createdTempTable.get(conn);
        if (didIt!=null) return didIt;
        // FALSE is stored before the DDL runs, so if executeUpdate throws, the entry stays FALSE
        // and didCreateTempTable reports false for this connection.
        createdTempTable.put(conn,Boolean.FALSE);
        
        Statement ddlStmt = conn.createStatement();
        try {
            // Rows are deleted on commit and on rollback, which is why fillTempTable turns
            // auto-commit off: otherwise each inserted row would vanish before the query could
            // read it.
            ddlStmt.executeUpdate("declare global temporary table SESSION.UUID_LIST_TEMP_TABLE (XYZ_UUID_LIST_ID char(23) not null, XYZ_UUID_VALUE char(23) not null) on commit delete rows not logged on rollback delete rows"); //$NON-NLS-1$
            ddlStmt.close();
            ddlStmt=null;
        }
        finally
        {
            if (ddlStmt!=null)
            {
                try
                {
                    ddlStmt.close();
                    ddlStmt=null;
                }
                catch(SQLException ex)
                {
                    logger.error(ex);
                }
            }
        }
        createdTempTable.put(conn,Boolean.TRUE);
        return true;
    }

    public static boolean didCreateTempTable(Connection conn) {
        Boolean didIt = createdTempTable.get(conn);
        if (didIt==null) return false;
        if (didIt.booleanValue()) return true;
        return false;
    }

    /**
     * Requires at least two values, each a non-null String no longer than the 23-character column;
     * for example {"a","b"} qualifies, while {"a"} or {"a", 5} does not.
     */
    public static boolean shouldUseTempTable(Object[] parameters) {
        if (!isOkToUseTempTable()) return false;
        if (parameters==null) return false;
        if (parameters.length<2) return false;
        for(int i=0;i<parameters.length;i++)
        {
            Object param = parameters[i];
            if (param==null) return false;
            if (!(param instanceof String))
                return false;
            String s = (String) param;
            if (s.length()>23)
                return false;
        }
        return true;
    }

    /**
     * Returns null when there is no connection, the values do not qualify, the table was never
     * declared, or the connection is closed; the caller must then use the values directly.
     */
    public static UUIDListTempTable fillTempTable(final Connection conn, final Object[] parameters) throws InternalRepositoryException {
        if (conn==null) return null;
        if (!shouldUseTempTable(parameters)) return null;
        if (!didCreateTempTable(conn)) return null;

        boolean wasReadOnly = false;
        boolean wasAutoCommit = false;
        boolean success = false;
        try {
            if (conn.isClosed()) return null;
            wasReadOnly = conn.isReadOnly();
            // The connection must be writable to insert, and auto-commit must be off so the rows
            // survive until the query runs.
            if (wasReadOnly) conn.setReadOnly(false);
            wasAutoCommit = conn.getAutoCommit();
            if (wasAutoCommit) conn.setAutoCommit(false);
            UUID listId = UUID.generate();

            final String listIdValue = listId.getUuidValue();
            // Each inserted row pairs the shared list id (parameter 1) with one value (parameter
            // 2).
            BatchUpdate bu = new BatchUpdate() {
                @Override
                public void setParams(PreparedStatement ps, Object arg, int index) throws SQLException {
                    ps.setString(1, listIdValue);
                    ps.setString(2, (String) arg);
                }

                @Override
                public boolean resultMustBe1() {
                    return true;
                }
            };
            bu.execute(conn, "Insert Into SESSION.UUID_LIST_TEMP_TABLE (XYZ_UUID_LIST_ID, XYZ_UUID_VALUE) values (?, ?)",parameters);  //$NON-NLS-1$
            UUIDListTempTable result =  new UUIDListTempTable(conn,listId, wasReadOnly,wasAutoCommit);
            success = true;
            return result;
        }
        catch(SQLException ex) {
            throw new InternalRepositoryException(ex);
        }
        finally {
           // Read-only and auto-commit are restored here only when the fill did not complete;
           // after a successful fill the connection keeps the changed settings.
           if (!success) {
               if (wasReadOnly)
               {
                   try {
                       conn.setReadOnly(true);
                   }
                   catch(SQLException ex) {
                       logger.warn(FAILED_READ_ONLY_MSG,ex);
                   }
               }
               if (wasAutoCommit)
               {
                   try {
                       conn.setAutoCommit(true);
                   }
                   catch(SQLException ex) {
                       logger.warn(FAILDED_AUTOCOMMIT_MSG,ex);
                   }
               }
           }
        }
    }

    /**
     * The text ends right after the list-id column and a space, so the caller appends the
     * comparison and binds getListIdValue.
     */
    public String getSelectUpToFilterOperator() {
        return "Select XYZ_UUID_VALUE From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID ";  //$NON-NLS-1$
    }

    public String getListIdValue() {
        return listId.getUuidValue();
    }

    /**
     * Removes only this list's rows and returns how many were deleted; the statement is nulled
     * after a normal close so the finally block closes it only when an exception occurred, logging
     * rather than rethrowing a close failure.
     */
    public int deleteList() throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("Delete From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID = ?"); //$NON-NLS-1$
        try {
            stmt.setString(1, listId.getUuidValue());
            int rowCount = stmt.executeUpdate();
            stmt.close();
            stmt=null;
            return rowCount;
        }
        finally {
            if (stmt!=null)
            {
                try
                {
                    stmt.close();
                    stmt=null;
                }
                catch(SQLException ex)
                {
                    logger.error(ex);
                }
            }
        }
    }
}
