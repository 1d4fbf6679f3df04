package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public interface IDbProvider {

    /**
     * onEachRow checks constraints on every single mutation; onEachBatch defers the checks until a
     * batch statement is executed.
     */
    public enum ConstraintValidation { onEachRow, onEachBatch};

    /**
     * Element type of the values loaded into a large in-list temporary table.
     */
    public enum IN_LIST_SOURCE_TYPE { STRING, UUID, INT };

    public String getDefaultConnectionLocation();
    
    public String getName();
    public void setName(String aName);
    
    /**
     * Connections are keyed by JDBC URL; disconnect takes the same URL.
     */
    public Connection getConnection(String aJdbcUrl) throws SQLException;
    public void disconnect(String aJdbcUrl);
    
    public String[] getCreateStatements(ISchema aSchema);
    public String[] getCreateTableStatements(ITable aTable);

    /**
     * Each statement is returned paired with the index it creates or drops, so a caller can act
     * per index.
     */
    public List<IIndexStatement> getCreateIndexStatements(ISchema aSchema);
    public IIndexStatement getDropIndexStatement(IIndex aIndex);
    public List<IIndexStatement> getDropIndexStatements(ISchema schema);

    //Called before schema initialization.  Implementations are responsible for creating proper permissions, etc.
    public void prepareDbForInitialization(
            Connection c
    ) throws TeamRepositoryException;
    
    ///////////////////////////////////////////////////////////////////
    // Schema/Table Manipulation API
    ///////////////////////////////////////////////////////////////////

    /**
     * If this Provider does not support schemas, schemaToDrop is irrelevant.
     */
    public void dropSchema(String schemaToDrop, Connection conn, boolean useSingleSchema) 
    throws TeamRepositoryException;

    /**
     * The schema argument names the schema that holds the table or view to drop.
     */
    public void dropTable(String schemaToDrop, String aTableToDrop, Connection conn)
    throws TeamRepositoryException;

    public void dropView(String schemaToDrop, String aViewToDrop, Connection conn)
    	throws TeamRepositoryException;
    
    /**
     * When true, all tables live in the one schema named by getSingleSchemaName, and callers
     * should not create or drop schemas of their own.
     */
    public boolean useSingleSchema();
    public String getSingleSchemaName();

    public String getQualifiedName(ITable aTable);
    public String getQualifiedName(IIndex aIndex);

    public boolean doesTableExist(ITable aTable, Connection c) 
    throws TeamRepositoryException;
    
    public boolean doesIndexExist(IIndex aIndex, Connection c) 
    throws TeamRepositoryException;

    //////////////////////////////////////////////////////////////////////
    // Locking API
    //////////////////////////////////////////////////////////////////////
    
    /**
     * @return true if the provider allows table-based locking.
     */
    public boolean canUseTableTable();
    
    /**
     * @return the list of SQL queries sufficient for the lock table.
     */
    public String[] getLockTableQueries();

    ///////////////////////////////////////////////////////////////////
    // Runtime API
    ///////////////////////////////////////////////////////////////////
    
    /**
     * Does this database dbms support:
     *  Constraints being delayed until a batch statement is executed?
     *  Constraints must apply with every single mutation?
     */
    public ConstraintValidation whenAreContraintsValidated();
    

    /**
     * @return true if this is a SQLException that signifies a concurrent operation
     * took place instead in the case of concurrency.
     */
    public boolean isRetryable(SQLException e);
    
    /**
     * @return a human readable message for the given SQLException
     */
    public String getHumanReadableMessage (SQLException e,
                                           Connection c)
    throws SQLException;
    
    /**
     * @return true if this is a SQLException signifying insufficient user 
     * privileges to perform the operation it was trying to perform.
     */
    public boolean isInsufficientAuthorityException(SQLException e,
                                                    Connection c);
    
    ///////////////////////////////////////////////////////////////////
    // Unit test API
    ///////////////////////////////////////////////////////////////////
    
    public Set<String> getReservedWords();


    ///////////////////////////////////////////////////////////////////
    // Load test API
    ///////////////////////////////////////////////////////////////////
    
    public String getColumnType(int c);
    
    /**
     * Sizes are passed through to the provider, which maps them onto its own column type syntax.
     */
    public String getVariableStringColumnType(int aSize);
    
    /**
     * Lets callers skip indexes on column types the database cannot index.
     */
    public boolean okToIndex(String aTypeString);
    
    ///////////////////////////////////////////////////////////////////
    // Database Specific API
    ///////////////////////////////////////////////////////////////////

    public String getFixedStringColumnType (int size);
    
    /**
     * Generated index, column, table and schema names must fit these database-specific length
     * limits.
     */
    public int getMaxIndexNameLength();

    public int getMaxColumnNameLength();

    public int getMaxTableNameLength();

    public int getMaxSchemaNameLength();
    
    public Set<String> tablesInSchema(Connection c, String schemaName)
    throws SQLException;

    /**
     * These return the provider's codes for each transaction isolation level.
     */
    public int readUncommitted();

    public int readCommitted();

    public int repeatableRead();

    public int serializable();
    
    public boolean usesSetBytesForBlobTypes();
    
    public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException;
    
    public boolean supportsBatchUpdates(Connection conn) throws SQLException;

    public String convertOutputStringData(String data);
    
    public String convertInputStringData(String data);

    public boolean storesLongsForTimestamps();
    
    public void collectStatistics(ISchema aSchema,
                                  Connection c);

    /**
     * When true, callers should close and re-prepare the statement after each executeUpdate
     * instead of reusing it.
     */
    public boolean closePreparedStatementAfterEachExecuteUpdate();
    
    public int getBlockSize();
    
    public Properties dbConnectionProperties();

    public String getLoggableDatabaseLocation(String jdbcUrl);

    public int getMaximumUserCount();

    public String getUuidTypeName();
    
    public IJDBCLocation createLocation(String string) throws TeamRepositoryException;

    public String getUpdateItemCurrentRowStmt();
    
    public void setAutoCommitForReadTransactions(Connection aConn)
    throws SQLException;

    public void overrideDbVersionCheck(boolean b);

    public void checkDbVersion(Connection aConn)
    throws TeamRepositoryException, SQLException;

    /**
     * Indicates if the given database provider supports the Connection.setSchema API call.
     * @return true if this provider supports Connection.setSchema.
     */
    public boolean supportsSetSchema();
    
    /**
     * Creates a temporary table for a long list of in-list values and returns its name; drop it
     * with dropTempTable when finished.
     */
    public String newLargeInListValueTempTable(IN_LIST_SOURCE_TYPE sourceType, int length, Connection conn) 
    throws SQLException, TeamRepositoryException;
    
    public void dropTempTable(String tableName, Connection conn)
    throws TeamRepositoryException;
    
    /**
     * Builds the insert statement that fills a table created by newLargeInListValueTempTable.
     */
    public String createInsertForInLargeListTempTable(String tableName);

}
