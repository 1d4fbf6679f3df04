package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Base of the database providers: the parts of {@link IDbProvider} that plain SQL and JDBC
 * metadata answer for every vendor (DDL of schemas, tables, views and indices, existence checks,
 * isolation levels, connections through the vendor's JDBC driver). Vendors supply their types,
 * limits and error codes.
 * <p>
 * A provider is declared on the <code>dbProvider</code> extension point and created as an
 * extension service, hence the {@link AbstractService} base.
 * </p>
 */
public abstract class AbstractDbProvider extends AbstractService implements IDbProvider {

    /** The length of the text form of a UUID. */
    protected static final int UUID_LENGTH = 23;

    private static final String PASSWORD_ATTRIBUTE = "(?i)(password=)[^;&]*"; //$NON-NLS-1$

    private String name;
    private boolean versionCheckOverridden;
    /**
     * Volatile, so other threads see the flag once it is set; threads that race before then each
     * call Class.forName.
     */
    private volatile boolean driverLoaded;

    /**
     * @return the class name of the vendor's JDBC driver
     */
    protected abstract String getDriverClassName();

    /**
     * @return the oldest supported database version, as {major, minor}
     */
    protected abstract int[] getMinimumVersion();

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    /**
     * Opens a connection through the vendor's driver, loaded on first use.
     */
    public Connection getConnection(String aJdbcUrl) throws SQLException {
        if (!driverLoaded) {
            try {
                // Initializing the class runs the driver's static initializer, which registers it
                // with DriverManager; the driver must be visible to this provider's class loader.
                Class.forName(getDriverClassName(), true, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new SQLException(e.getMessage(), e);
            }
            // Set only after a successful load, so a missing driver is tried again on the next
            // call.
            driverLoaded = true;
        }
        return DriverManager.getConnection(aJdbcUrl, dbConnectionProperties());
    }

    /**
     * Nothing to release by default; embedded databases shut down here.
     */
    public void disconnect(String aJdbcUrl) {
        // nothing to do
    }

    /*
     * DDL
     */

    /**
     * The statements that create the tables and views of the schema, in that order.
     */
    public String[] getCreateStatements(ISchema aSchema) {
        // Tables come before views because views select from them.
        List<String> statements = new ArrayList<String>();
        for (ITable table : aSchema.getTables()) {
            for (String statement : getCreateTableStatements(table)) {
                statements.add(statement);
            }
        }
        for (IView view : aSchema.getViews()) {
            statements.add("CREATE VIEW " + getQualifiedName(view.getSchema(), view.getName()) + " AS " + view.getSelect()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return statements.toArray(new String[statements.size()]);
    }

    /**
     * One CREATE TABLE statement with the columns and the primary key.
     */
    public String[] getCreateTableStatements(ITable aTable) {
        StringBuilder b = new StringBuilder("CREATE TABLE ").append(getQualifiedName(aTable)).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
        String separator = ""; //$NON-NLS-1$
        for (IColumn column : aTable.getColumns()) {
            b.append(separator).append(column.getName()).append(' ').append(column.getDbType());
            if (!column.isNullable()) {
                b.append(" NOT NULL"); //$NON-NLS-1$
            }
            separator = ", "; //$NON-NLS-1$
        }
        IPrimaryKey key = aTable.getPrimaryKey();
        // A key with no columns adds no clause. Example: "CREATE TABLE S.T (ID X NOT NULL, V Y,
        // CONSTRAINT PK PRIMARY KEY (ID))".
        if (key != null && !key.getColumns().isEmpty()) {
            b.append(separator);
            if (key.getName() != null) {
                b.append("CONSTRAINT ").append(key.getName()).append(' '); //$NON-NLS-1$
            }
            b.append("PRIMARY KEY "); //$NON-NLS-1$
            appendColumns(b, key.getColumns());
        }
        b.append(')');
        // An array, so that vendors can return more than one statement.
        return new String[] { b.toString() };
    }

    public List<IIndexStatement> getCreateIndexStatements(ISchema aSchema) {
        List<IIndexStatement> result = new ArrayList<IIndexStatement>();
        for (ITable table : aSchema.getTables()) {
            for (IIndex index : table.getIndices()) {
                StringBuilder b = new StringBuilder(index.isUnique() ? "CREATE UNIQUE INDEX " : "CREATE INDEX "); //$NON-NLS-1$ //$NON-NLS-2$
                b.append(getQualifiedName(index)).append(" ON ").append(getQualifiedName(table)).append(' '); //$NON-NLS-1$
                appendColumns(b, index.getColumns());
                result.add(new IndexStatement(index, b.toString()));
            }
        }
        return result;
    }

    public IIndexStatement getDropIndexStatement(IIndex aIndex) {
        return new DropIndexStatement(aIndex, "DROP INDEX " + getQualifiedName(aIndex)); //$NON-NLS-1$
    }

    public List<IIndexStatement> getDropIndexStatements(ISchema schema) {
        List<IIndexStatement> result = new ArrayList<IIndexStatement>();
        for (ITable table : schema.getTables()) {
            for (IIndex index : table.getIndices()) {
                result.add(getDropIndexStatement(index));
            }
        }
        return result;
    }

    private static void appendColumns(StringBuilder b, List<? extends IColumn> columns) {
        b.append('(');
        String separator = ""; //$NON-NLS-1$
        for (IColumn column : columns) {
            b.append(separator).append(column.getName());
            separator = ", "; //$NON-NLS-1$
        }
        b.append(')');
    }

    /**
     * Checks that string comparisons of the database are case sensitive, as the repository needs.
     */
    public void prepareDbForInitialization(Connection c) throws TeamRepositoryException {
        new CaseSensitivityValidator(this).testCaseSensitivity(c);
    }

    /*
     * Schemas and tables
     */

    /**
     * @return the statement that drops the (empty) schema
     */
    public String getDropSchemaStatement(String schemaName) {
        return "DROP SCHEMA " + schemaName; //$NON-NLS-1$
    }

    /**
     * With <code>dropContents</code>, the views and tables of the schema are dropped first; the
     * schema itself is dropped when it is (then) empty.
     */
    public void dropSchema(String schemaToDrop, Connection conn, boolean dropContents) throws TeamRepositoryException {
        try {
            // Names from metadata are in stored case, so the name is converted before comparing;
            // e.g. "repo" becomes "REPO" on a database that stores upper case.
            String schema = toStoredCase(conn, schemaToDrop);
            // A schema that does not exist is not an error.
            if (!getSchemas(conn).contains(schema)) {
                return;
            }
            if (dropContents) {
                // Views go first because they depend on the tables.
                for (String view : listTables(conn, schema, "VIEW")) { //$NON-NLS-1$
                    execute(conn, "DROP VIEW " + schema + '.' + view); //$NON-NLS-1$
                }
                for (String table : listTables(conn, schema, "TABLE")) { //$NON-NLS-1$
                    execute(conn, "DROP TABLE " + schema + '.' + table); //$NON-NLS-1$
                }
            }
            // The schema is dropped only when no tables or views are left; without dropContents, a
            // non-empty schema is left as it is, without error.
            if (tablesInSchema(conn, schema).isEmpty() && listTables(conn, schema, "VIEW").isEmpty()) { //$NON-NLS-1$
                execute(conn, getDropSchemaStatement(schema));
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public void dropTable(String schemaToDrop, String aTableToDrop, Connection conn) throws TeamRepositoryException {
        try {
            execute(conn, "DROP TABLE " + getQualifiedName(schemaToDrop, aTableToDrop)); //$NON-NLS-1$
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public void dropView(String schemaToDrop, String aViewToDrop, Connection conn) throws TeamRepositoryException {
        try {
            execute(conn, "DROP VIEW " + getQualifiedName(schemaToDrop, aViewToDrop)); //$NON-NLS-1$
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Every schema is its own database schema unless a vendor says otherwise.
     */
    public boolean useSingleSchema() {
        return false;
    }

    public String getSingleSchemaName() {
        return null;
    }

    /**
     * The table name prefixed with its database schema; a virtual or unnamed schema adds no
     * prefix.
     */
    public String getQualifiedName(ITable aTable) {
        return getQualifiedName(aTable.getSchema(), aTable.getName());
    }

    public String getQualifiedName(IIndex aIndex) {
        return getQualifiedName(aIndex.getTable().getSchema(), aIndex.getName());
    }

    /**
     * Single-schema mode overrides every schema, virtual ones included.
     */
    private String getQualifiedName(ISchema schema, String name) {
        if (useSingleSchema()) {
            return getQualifiedName(getSingleSchemaName(), name);
        }
        if (schema == null || schema.isVirtual()) {
            return name;
        }
        return getQualifiedName(schema.getName(), name);
    }

    private static String getQualifiedName(String schema, String name) {
        // A null or empty schema name gives the bare name.
        if (schema == null || schema.length() == 0) {
            return name;
        }
        return schema + '.' + name;
    }

    public boolean doesTableExist(ITable aTable, Connection c) throws TeamRepositoryException {
        try {
            String schema = tableSchema(aTable.getSchema());
            // A null schema leaves the search open to every schema.
            return listTables(c, schema == null ? null : toStoredCase(c, schema), "TABLE") //$NON-NLS-1$
                    .contains(toStoredCase(c, aTable.getName()));
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public boolean doesIndexExist(IIndex aIndex, Connection c) throws TeamRepositoryException {
        ITable table = aIndex.getTable();
        String schema = tableSchema(table.getSchema());
        try {
            // unique=false lists all indices; approximate=true accepts statistics that may be out
            // of date, which existence checks do not need.
            ResultSet rs = c.getMetaData().getIndexInfo(null, schema == null ? null : toStoredCase(c, schema),
                    toStoredCase(c, table.getName()), false, true);
            try {
                String indexName = toStoredCase(c, aIndex.getName());
                while (rs.next()) {
                    // Statistic rows have a null INDEX_NAME, and equals(null) is false, so they
                    // never match.
                    if (indexName.equals(rs.getString("INDEX_NAME"))) { //$NON-NLS-1$
                        return true;
                    }
                }
                return false;
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private String tableSchema(ISchema schema) {
        if (useSingleSchema()) {
            return getSingleSchemaName();
        }
        // Picks the schema the same way getQualifiedName does, so the checks look where the DDL
        // created the objects.
        return schema == null || schema.isVirtual() ? null : schema.getName();
    }

    public Set<String> tablesInSchema(Connection c, String schemaName) throws SQLException {
        return listTables(c, schemaName, "TABLE"); //$NON-NLS-1$
    }

    /**
     * @return the names of the schemas of the database
     */
    public Set<String> getSchemas(Connection c) throws SQLException {
        Set<String> result = new HashSet<String>();
        ResultSet rs = c.getMetaData().getSchemas();
        try {
            while (rs.next()) {
                result.add(rs.getString("TABLE_SCHEM")); //$NON-NLS-1$
            }
        } finally {
            rs.close();
        }
        return result;
    }

    private static Set<String> listTables(Connection c, String schema, String type) throws SQLException {
        Set<String> result = new HashSet<String>();
        ResultSet rs = c.getMetaData().getTables(null, schema, null, new String[] { type });
        try {
            while (rs.next()) {
                result.add(rs.getString("TABLE_NAME")); //$NON-NLS-1$
            }
        } finally {
            rs.close();
        }
        return result;
    }

    /**
     * Converts an unquoted identifier to the case the database stores it in.
     */
    protected static String toStoredCase(Connection c, String identifier) throws SQLException {
        DatabaseMetaData metaData = c.getMetaData();
        if (metaData.storesUpperCaseIdentifiers()) {
            return identifier.toUpperCase(Locale.ENGLISH);
        }
        if (metaData.storesLowerCaseIdentifiers()) {
            return identifier.toLowerCase(Locale.ENGLISH);
        }
        return identifier;
    }

    /**
     * Runs a statement built from identifiers (never from values).
     */
    protected static void execute(Connection c, String sql) throws SQLException {
        Statement statement = c.createStatement();
        try {
            statement.execute(sql);
        } finally {
            statement.close();
        }
    }

    /*
     * Locking and runtime
     */

    public boolean canUseTableTable() {
        return false;
    }

    public String[] getLockTableQueries() {
        return new String[0];
    }

    public ConstraintValidation whenAreContraintsValidated() {
        return ConstraintValidation.onEachRow;
    }

    /**
     * The SQL state, vendor code and message of the exception and of the exceptions chained to it.
     */
    public String getHumanReadableMessage(SQLException e, Connection c) throws SQLException {
        StringBuilder b = new StringBuilder();
        // One line per exception of the chain, as "SQLSTATE <state>, code <code>: <message>".
        for (SQLException each = e; each != null; each = each.getNextException()) {
            if (b.length() > 0) {
                b.append('\n');
            }
            b.append("SQLSTATE ").append(each.getSQLState()).append(", code ").append(each.getErrorCode()) //$NON-NLS-1$ //$NON-NLS-2$
                    .append(": ").append(each.getMessage()); //$NON-NLS-1$
        }
        return b.toString();
    }

    public Set<String> getReservedWords() {
        // A new set on each call, so callers may change it.
        return new HashSet<String>();
    }

    /**
     * The type of a column holding UUID values or strings of the given fixed size.
     */
    public String getUuidStringColumnType(int size) {
        return getFixedStringColumnType(size);
    }

    public String getUuidTypeName() {
        return getUuidStringColumnType(UUID_LENGTH);
    }

    public boolean okToIndex(String aTypeString) {
        return true;
    }

    public int readUncommitted() {
        return Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    public int readCommitted() {
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    public int repeatableRead() {
        return Connection.TRANSACTION_REPEATABLE_READ;
    }

    public int serializable() {
        return Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean usesSetBytesForBlobTypes() {
        return true;
    }

    public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException {
        return supportsBatchUpdates(conn);
    }

    public boolean supportsBatchUpdates(Connection conn) throws SQLException {
        return conn.getMetaData().supportsBatchUpdates();
    }

    public String convertOutputStringData(String data) {
        return data;
    }

    public String convertInputStringData(String data) {
        return data;
    }

    public boolean storesLongsForTimestamps() {
        return false;
    }

    public void collectStatistics(ISchema aSchema, Connection c) {
        // no statistics by default
    }

    public boolean closePreparedStatementAfterEachExecuteUpdate() {
        return false;
    }

    public int getBlockSize() {
        return 500;
    }

    public Properties dbConnectionProperties() {
        return new Properties();
    }

    /**
     * The location with the values of any password attributes masked.
     */
    public String getLoggableDatabaseLocation(String jdbcUrl) {
        return jdbcUrl == null ? null : jdbcUrl.replaceAll(PASSWORD_ATTRIBUTE, "$1*****"); //$NON-NLS-1$
    }

    /**
     * No limit by default.
     */
    public int getMaximumUserCount() {
        // -1 means no limit.
        return -1;
    }

    /**
     * Moves the current row of an item to its new state, if it is still at the old state; the
     * names are logical and rewritten for the schema.
     */
    public String getUpdateItemCurrentRowStmt() {
        // The extra STATE_UUID condition makes the update touch no row when the current row has
        // already moved on, so a row count of 0 shows a lost race.
        return "Update {REPOSITORY.ITEM_CURRENTS} Set {STATE_UUID} = ? Where {ITEM_UUID} = ? And {STATE_UUID} = ?"; //$NON-NLS-1$
    }

    public void setAutoCommitForReadTransactions(Connection aConn) throws SQLException {
        // Read transactions run with auto-commit off.
        aConn.setAutoCommit(false);
    }

    public void overrideDbVersionCheck(boolean b) {
        this.versionCheckOverridden = b;
    }

    /**
     * Refuses a database older than {@link #getMinimumVersion()}, unless the check is overridden.
     */
    public void checkDbVersion(Connection aConn) throws TeamRepositoryException, SQLException {
        // When overridden, the metadata is not read at all.
        if (versionCheckOverridden) {
            return;
        }
        DatabaseMetaData metaData = aConn.getMetaData();
        int[] minimum = getMinimumVersion();
        int major = metaData.getDatabaseMajorVersion();
        int minor = metaData.getDatabaseMinorVersion();
        // The major version decides first; with a minimum of {9, 7}, 9.5 is refused and 9.7 and
        // 10.1 pass.
        if (major < minimum[0] || (major == minimum[0] && minor < minimum[1])) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("AbstractDbProvider.UnsupportedDatabaseVersion"), //$NON-NLS-1$
                    metaData.getDatabaseProductVersion(), minimum[0] + "." + minimum[1])); //$NON-NLS-1$
        }
    }

    public boolean supportsSetSchema() {
        return true;
    }

    public String createInsertForInLargeListTempTable(String tableName) {
        // One row per bound value, in the single column INPUT_ARG_COL.
        return "INSERT INTO " + tableName + " (INPUT_ARG_COL) VALUES (?)"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void dropTempTable(String tableName, Connection conn) throws TeamRepositoryException {
        try {
            execute(conn, "DROP TABLE " + tableName); //$NON-NLS-1$
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }
}
