/*
 * Supplies the Derby-specific settings and SQL that the shared provider layer asks for: the driver
 * class, the minimum version, the default location, column types and name limits, reserved words,
 * the SQL-state checks for retries and authorization, embedded shutdown, statistics refresh and
 * temporary tables. Most methods are stateless lookups or string builders. The shared state is the
 * logger and the temporary-table counter. The counter is static, so every instance draws from one
 * sequence.
 */
package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The provider for Apache Derby, embedded in the server's process (vendor <code>DERBY</code>).
 * Locations are Derby JDBC URLs such as <code>jdbc:derby:work/repositoryDB;create=true</code>; a
 * relative path is resolved by Derby against <code>derby.system.home</code> or the working
 * directory.
 */
public class DerbyDbProvider extends AbstractDbProvider {

    /**
     * Used only to report shutdown failures other than a clean shutdown, and statistics failures
     * for single tables.
     */
    private static final Log LOG = LogFactory.getLog(DerbyDbProvider.class);

    private static final String DRIVER = "org.apache.derby.iapi.jdbc.AutoloadedDriver"; //$NON-NLS-1$
    private static final String DEFAULT_LOCATION = "jdbc:derby:repositoryDB;create=true"; //$NON-NLS-1$
    private static final String SHUTDOWN_ATTRIBUTE = ";shutdown=true"; //$NON-NLS-1$
    private static final String SHUTDOWN_STATE = "08006"; //$NON-NLS-1$
    /**
     * Applies to index, column, table and schema names alike.
     */
    private static final int MAX_NAME_LENGTH = 128;
    /**
     * Caps every generated VARCHAR length, including the binary and LONGVARCHAR mappings.
     */
    private static final int MAX_VARCHAR = 32672;
    /**
     * Largest size that getFixedStringColumnType still maps to CHAR; larger sizes fall back to
     * VARCHAR.
     */
    private static final int MAX_CHAR = 254;
    /**
     * The largest VARCHAR length that okToIndex accepts as an index key.
     */
    private static final int MAX_INDEXED_VARCHAR = 1000;

    /** Derby's reserved words (see the Derby reference manual). */
    private static final String RESERVED_WORDS = "ADD ALL ALLOCATE ALTER AND ANY ARE AS ASC ASSERTION AT AUTHORIZATION AVG " //$NON-NLS-1$
            + "BEGIN BETWEEN BIGINT BIT BOOLEAN BOTH BY CALL CASCADE CASCADED CASE CAST CHAR CHARACTER CHARACTER_LENGTH " //$NON-NLS-1$
            + "CHAR_LENGTH CHECK CLOSE COALESCE COLLATE COLLATION COLUMN COMMIT CONNECT CONNECTION CONSTRAINT CONSTRAINTS " //$NON-NLS-1$
            + "CONTINUE CONVERT CORRESPONDING CREATE CROSS CURRENT CURRENT_DATE CURRENT_ROLE CURRENT_TIME " //$NON-NLS-1$
            + "CURRENT_TIMESTAMP CURRENT_USER CURSOR DEALLOCATE DEC DECIMAL DECLARE DEFAULT DEFERRABLE DEFERRED DELETE " //$NON-NLS-1$
            + "DESC DESCRIBE DIAGNOSTICS DISCONNECT DISTINCT DOUBLE DROP ELSE END END-EXEC ESCAPE EXCEPT EXCEPTION EXEC " //$NON-NLS-1$
            + "EXECUTE EXISTS EXPLAIN EXTERNAL FALSE FETCH FIRST FLOAT FOR FOREIGN FOUND FROM FULL FUNCTION GET " //$NON-NLS-1$
            + "GETCURRENTCONNECTION GLOBAL GO GOTO GRANT GROUP HAVING HOUR IDENTITY IMMEDIATE IN INDICATOR INITIALLY " //$NON-NLS-1$
            + "INNER INOUT INPUT INSENSITIVE INSERT INT INTEGER INTERSECT INTO IS ISOLATION JOIN KEY LAST LEFT LIKE " //$NON-NLS-1$
            + "LOWER LTRIM MATCH MAX MIN MINUTE NATIONAL NATURAL NCHAR NVARCHAR NEXT NO NONE NOT NULL NULLIF NUMERIC " //$NON-NLS-1$
            + "OF ON ONLY OPEN OPTION OR ORDER OUTER OUTPUT OVERLAPS PAD PARTIAL PREPARE PRESERVE PRIMARY PRIOR " //$NON-NLS-1$
            + "PRIVILEGES PROCEDURE PUBLIC READ REAL REFERENCES RELATIVE RESTRICT REVOKE RIGHT ROLLBACK ROWS " //$NON-NLS-1$
            + "ROW_NUMBER RTRIM SCHEMA SCROLL SECOND SELECT SESSION_USER SET SMALLINT SOME SPACE SQL SQLCODE SQLERROR " //$NON-NLS-1$
            + "SQLSTATE SUBSTR SUBSTRING SUM SYSTEM_USER TABLE TEMPORARY TIMEZONE_HOUR TIMEZONE_MINUTE TO TRANSACTION " //$NON-NLS-1$
            + "TRANSLATE TRANSLATION TRIM TRUE UNION UNIQUE UNKNOWN UPDATE UPPER USER USING VALUES VARCHAR VARYING " //$NON-NLS-1$
            + "VIEW WHENEVER WHERE WITH WORK WRITE XML XMLEXISTS XMLPARSE XMLQUERY XMLSERIALIZE YEAR"; //$NON-NLS-1$

    /**
     * Numbers temporary table names; incrementAndGet gives concurrent callers distinct values,
     * starting at 1.
     */
    private static final AtomicInteger TEMP_TABLE_COUNTER = new AtomicInteger();

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    protected int[] getMinimumVersion() {
        // Major version then minor version, that is 10.14.
        return new int[] { 10, 14 };
    }

    public String getDefaultConnectionLocation() {
        return DEFAULT_LOCATION;
    }

    /**
     * Shuts the embedded database down; Derby reports a clean shutdown with SQL state 08006.
     */
    @Override
    public void disconnect(String aJdbcUrl) {
        if (aJdbcUrl == null) {
            return;
        }
        // Drops the attributes so that, for example, jdbc:derby:work/repositoryDB;create=true
        // becomes jdbc:derby:work/repositoryDB;shutdown=true, without create=true sent along.
        int attributes = aJdbcUrl.indexOf(';');
        String database = attributes < 0 ? aJdbcUrl : aJdbcUrl.substring(0, attributes);
        try {
            // close is reached only if getConnection returns; a successful shutdown arrives as the
            // SQLException below.
            DriverManager.getConnection(database + SHUTDOWN_ATTRIBUTE).close();
        } catch (SQLException e) {
            // Any other state, or a null state, is a real failure and is logged against the URL as
            // given.
            if (!SHUTDOWN_STATE.equals(e.getSQLState())) {
                LOG.warn(getLoggableDatabaseLocation(aJdbcUrl), e);
            }
        }
    }

    /**
     * Derby needs RESTRICT: only an empty schema is dropped.
     */
    @Override
    public String getDropSchemaStatement(String schemaName) {
        return "DROP SCHEMA " + schemaName + " RESTRICT"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String[] getLockTableQueries() {
        // One query reading Derby's lock diagnostic view.
        return new String[] { "SELECT * FROM SYSCS_DIAG.LOCK_TABLE" }; //$NON-NLS-1$
    }

    /**
     * Deadlocks (40001) and lock time-outs (40XL1) may succeed when retried.
     */
    public boolean isRetryable(SQLException e) {
        String state = e.getSQLState();
        return "40001".equals(state) || "40XL1".equals(state); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Derby's authorization errors have SQL states 42500 to 42509.
     */
    public boolean isInsufficientAuthorityException(SQLException e, Connection c) {
        String state = e.getSQLState();
        // A null state yields false.
        return state != null && state.startsWith("425"); //$NON-NLS-1$
    }

    @Override
    public Set<String> getReservedWords() {
        // Builds a new set on each call, so callers may change it; words are split on single
        // spaces and are all upper case.
        return new HashSet<String>(Arrays.asList(RESERVED_WORDS.split(" "))); //$NON-NLS-1$
    }

    public String getColumnType(int c) {
        // Maps a java.sql.Types code to a Derby column type; BIT, BOOLEAN and TINYINT share
        // SMALLINT, and unmapped codes return null.
        switch (c) {
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.TINYINT:
        case Types.SMALLINT:
            return "SMALLINT"; //$NON-NLS-1$
        case Types.INTEGER:
            return "INTEGER"; //$NON-NLS-1$
        case Types.BIGINT:
            return "BIGINT"; //$NON-NLS-1$
        case Types.FLOAT:
        case Types.DOUBLE:
            return "DOUBLE"; //$NON-NLS-1$
        case Types.REAL:
            return "REAL"; //$NON-NLS-1$
        case Types.DECIMAL:
        case Types.NUMERIC:
            // Precision 31, scale 6, for both DECIMAL and NUMERIC.
            return "DECIMAL(31,6)"; //$NON-NLS-1$
        case Types.CHAR:
            return "CHAR(1)"; //$NON-NLS-1$
        case Types.VARCHAR:
            return "VARCHAR(255)"; //$NON-NLS-1$
        case Types.LONGVARCHAR:
            return "VARCHAR(" + MAX_VARCHAR + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        case Types.DATE:
            return "DATE"; //$NON-NLS-1$
        case Types.TIME:
            return "TIME"; //$NON-NLS-1$
        case Types.TIMESTAMP:
            return "TIMESTAMP"; //$NON-NLS-1$
        case Types.BINARY:
        case Types.VARBINARY:
            // BINARY and VARBINARY both become a VARCHAR(32672) FOR BIT DATA column.
            return "VARCHAR(" + MAX_VARCHAR + ") FOR BIT DATA"; //$NON-NLS-1$ //$NON-NLS-2$
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return "BLOB"; //$NON-NLS-1$
        case Types.CLOB:
            return "CLOB"; //$NON-NLS-1$
        default:
            return null;
        }
    }

    public String getVariableStringColumnType(int aSize) {
        // Clamps into 1..MAX_VARCHAR: 0 or a negative size gives VARCHAR(1), and 40000 gives
        // VARCHAR(32672).
        return "VARCHAR(" + Math.max(1, Math.min(aSize, MAX_VARCHAR)) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getFixedStringColumnType(int size) {
        // For example, 10 gives CHAR(10), 0 gives CHAR(1), and 300 gives VARCHAR(300).
        return size <= MAX_CHAR ? "CHAR(" + Math.max(1, size) + ")" : getVariableStringColumnType(size); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Large objects and long strings cannot be index keys in Derby.
     */
    @Override
    public boolean okToIndex(String aTypeString) {
        if (aTypeString == null) {
            return true;
        }
        // An English-locale upper case makes the prefix checks ignore case the same way under any
        // default locale.
        String type = aTypeString.trim().toUpperCase(Locale.ENGLISH);
        // The LONG prefix catches types such as LONG VARCHAR.
        if (type.startsWith("BLOB") || type.startsWith("CLOB") || type.startsWith("LONG")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return false;
        }
        if (type.startsWith("VARCHAR(")) { //$NON-NLS-1$
            try {
                // Reads the digits between "VARCHAR(" and the first ')': VARCHAR(1000) gives true
                // and VARCHAR(1001) FOR BIT DATA gives false. A missing ')' or a non-numeric size
                // throws here and is treated as indexable.
                int size = Integer.parseInt(type.substring(8, type.indexOf(')')).trim());
                return size <= MAX_INDEXED_VARCHAR;
            } catch (RuntimeException e) {
                return true;
            }
        }
        return true;
    }

    public int getMaxIndexNameLength() {
        return MAX_NAME_LENGTH;
    }

    public int getMaxColumnNameLength() {
        return MAX_NAME_LENGTH;
    }

    public int getMaxTableNameLength() {
        return MAX_NAME_LENGTH;
    }

    public int getMaxSchemaNameLength() {
        return MAX_NAME_LENGTH;
    }

    /**
     * Updates the index statistics of every table of the schema; failures are only logged.
     */
    @Override
    public void collectStatistics(ISchema aSchema, Connection c) {
        for (ITable table : aSchema.getTables()) {
            try {
                // The third argument NULL asks Derby to update all indexes of the table. A
                // statement is prepared per table and closed in finally.
                CallableStatement statement = c.prepareCall("CALL SYSCS_UTIL.SYSCS_UPDATE_STATISTICS(?, ?, NULL)"); //$NON-NLS-1$
                try {
                    // Schema and table names go through toStoredCase before they are passed to the
                    // procedure.
                    statement.setString(1, toStoredCase(c, aSchema.getName()));
                    statement.setString(2, toStoredCase(c, table.getName()));
                    statement.execute();
                } finally {
                    statement.close();
                }
            } catch (SQLException e) {
                // A failure on one table is logged, and the loop goes on to the next table.
                LOG.warn(getQualifiedName(table), e);
            }
        }
    }

    /**
     * Parses <code>jdbc:derby:&lt;path&gt;[;attributes]</code>; the unique and masked forms leave
     * the attributes out.
     */
    public IJDBCLocation createLocation(String string) throws TeamRepositoryException {
        return new BasicJDBCLocation(string, "jdbc:${vendor}:${path};${*}", null, "${vendor}:${path}", "jdbc:${vendor}:${path}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * A session-scoped temporary table with one column, INPUT_ARG_COL.
     */
    public String newLargeInListValueTempTable(IN_LIST_SOURCE_TYPE sourceType, int length, Connection conn)
            throws SQLException, TeamRepositoryException {
        String type;
        // UUID uses the provider's UUID type and INT uses INTEGER. Any other source type uses
        // VARCHAR of the given length, or VARCHAR(32672) when the length is 0 or less.
        switch (sourceType) {
        case UUID:
            type = getUuidTypeName();
            break;
        case INT:
            type = "INTEGER"; //$NON-NLS-1$
            break;
        default:
            type = getVariableStringColumnType(length > 0 ? length : MAX_VARCHAR);
        }
        // Derby keeps declared global temporary tables in the SESSION schema; the counter gives
        // names such as SESSION.TEMP_1, then SESSION.TEMP_2.
        String tableName = "SESSION.TEMP_" + TEMP_TABLE_COUNTER.incrementAndGet(); //$NON-NLS-1$
        // PRESERVE ROWS keeps the rows across commits for the rest of the session; NOT LOGGED is
        // the logging mode Derby requires for these tables.
        execute(conn, "DECLARE GLOBAL TEMPORARY TABLE " + tableName + " (INPUT_ARG_COL " + type //$NON-NLS-1$ //$NON-NLS-2$
                + ") ON COMMIT PRESERVE ROWS NOT LOGGED"); //$NON-NLS-1$
        return tableName;
    }
}
