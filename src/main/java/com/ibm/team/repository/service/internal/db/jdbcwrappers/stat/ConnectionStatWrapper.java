/*
 * Wraps a JDBC connection so that connect, close, commit and rollback times are passed to collect,
 * and so that every statement it creates comes back as a statistics wrapper held in a list of open
 * statements. Creating a statement or call marks the connection dirty, and a successful commit or
 * rollback marks it clean. While optimizing is on, a commit or rollback on a clean connection is
 * only logged and never reaches the driver. Closing the connection, or committing under
 * close-at-commit holdability, tells each tracked statement that its result sets are closed. Other
 * calls delegate straight to the driver connection.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ConnectionStatWrapper extends AbstractStatWrapper implements Connection {
	
	/**
	 * Exposes the inherited raw clock to callers that have no wrapper instance; how the time is
	 * read is decided in AbstractStatWrapper.
	 */
	public static long staticNow() { return AbstractStatWrapper.rawNow(); }

	/**
	 * When true, commit and rollback are skipped on a clean connection; optimizingTxOps changes
	 * it, and false sends every commit and rollback to the driver.
	 */
	private boolean fOptimizeTxOps = true;

	private final Connection theConnection;
	/**
	 * Set by each successful statement or call creation and cleared only after a driver commit or
	 * rollback returns, so even a statement that only reads makes the next commit go through.
	 */
	private boolean fDirty = false;
	/**
	 * Cached copy of the driver's holdability, read by commit; it stays at hold-over-commit if the
	 * constructor's read fails, and getHoldability and setHoldability refresh it.
	 */
	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	/**
	 * Raw list of statement wrappers created here; adds and removes lock on the list itself, and
	 * statementClosed is the removal path.
	 */
	private final List openStatements = new ArrayList();

	public ConnectionStatWrapper(Connection theConnection) { 
		this.theConnection = theConnection; 
		// A failing holdability read is logged and swallowed so the wrapper can still be built.
		try { this.holdability = theConnection.getHoldability(); } catch (SQLException e) { sqlTxLogger.logError("Unable to get cursor holdability", e); }
	}
	public ConnectionStatWrapper(Connection theConnection, long startTime) {
		this(theConnection);
		// Time from the caller's start to this wrapper's creation start, e.g. startTime 1000 and
		// creation start 1250 record 250 under connect; the int cast keeps only the low 32 bits of
		// the long difference.
		long duration = getCreationStart() - startTime; 
		collect("connect", (int)duration, 0L);
	}

	/**
	 * For each tracked statement, calls openResultSetsClosed so its open result set wrappers
	 * record their data; the statements themselves stay in the list, and this loop does not lock
	 * it.
	 */
	public void implicitlyCloseOpenStatements() {
		Iterator iter = openStatements.iterator();
		while (iter.hasNext()) {
			StatementStatWrapper wrapper = (StatementStatWrapper)iter.next(); 
			wrapper.openResultSetsClosed();
		}
	}

	private void recordStatement(StatementStatWrapper wrapped) {
		synchronized(openStatements) {
			openStatements.add(wrapped);
		}
	}
	/**
	 * Each wrap overload builds the wrapper type matching the driver statement, hands it this
	 * connection and the creation start, and records it before returning; SQL text is kept only
	 * for prepared and callable statements.
	 */
	private Statement wrap(Statement stmt, long start) {
		StatementStatWrapper wrapped = new StatementStatWrapper(this, stmt, start);
		recordStatement(wrapped);
		return wrapped;
	}
	private PreparedStatement wrap(PreparedStatement stmt, String sql, long start) { 
		PreparedStatementStatWrapper wrapped = new PreparedStatementStatWrapper(this, stmt, sql, start); 
		recordStatement(wrapped);
		return wrapped;
	}
	private CallableStatement wrap(CallableStatement stmt, String sql, long start) { 
		CallableStatementStatWrapper wrapped = new CallableStatementStatWrapper(this, stmt, sql, start); 
		recordStatement(wrapped);
		return wrapped;
	}
	/**
	 * Removes a statement wrapper from the tracked list; a wrapper that is not in the list leaves
	 * it unchanged.
	 */
	public void statementClosed(StatementStatWrapper stmt) { 
		synchronized(openStatements) {
			openStatements.remove(stmt);
		} 
	}

	public void clearWarnings() throws SQLException { theConnection.clearWarnings(); }
	public void close() throws SQLException {
	  long start = now();
    // The driver close runs first; the finally block still notifies statements and collects the
    // close time when the driver throws, and the exception then propagates.
    try {
      theConnection.close(); 
    } finally {
			implicitlyCloseOpenStatements();
			long duration = now() - start;
			collect("close", (int)duration, 0L);
    }
  }
	public void commit() throws SQLException {
		// Example: with optimizing on and no statement created since the last commit or rollback,
		// fDirty is false, so the commit is only logged.
		if (!isDirty() && isOptimizing()) {
			sqlTxLogger.logNoDbCommit(theConnection);
			return;
		}
		sqlTxLogger.logCommit(theConnection);
		// Under close-at-commit holdability the driver closes cursors on commit, so open result
		// set wrappers are told before the driver call.
		if ( holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			implicitlyCloseOpenStatements();
		}
	  long start = now();
	  theConnection.commit();
	  long duration = now() - start;
	  // Reached only when the driver commit returns; if it throws, the connection stays dirty and
	  // no commit time is collected.
	  markClean();
	  collect("commit", (int)duration, 0L);
  }
  public Statement createStatement() throws SQLException { 
  	long start = now();
  	Statement s = theConnection.createStatement();
  	// Dirty is set only after the driver call succeeds, so a failed creation neither marks the
  	// transaction nor adds a wrapper; every creating overload below follows the same order.
  	markDirty();
  	return wrap(s, start);
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { 
  	long start = now();
  	Statement s = theConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  	markDirty();
  	return wrap(s, start);
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { 
  	long start = now();
  	Statement s = theConnection.createStatement(resultSetType, resultSetConcurrency);
  	markDirty();
  	return wrap(s, start);
  }
  
  public boolean getAutoCommit() throws SQLException { return theConnection.getAutoCommit(); }
  public String getCatalog() throws SQLException { return theConnection.getCatalog(); }
  /**
   * Reads from the driver and refreshes the cached value that commit checks.
   */
  public int getHoldability() throws SQLException {
		holdability = theConnection.getHoldability();
	  return holdability;
  }
  public DatabaseMetaData getMetaData() throws SQLException { return theConnection.getMetaData(); }
  public int getTransactionIsolation() throws SQLException { return theConnection.getTransactionIsolation(); }
  public Map getTypeMap() throws SQLException { return theConnection.getTypeMap(); }
  public SQLWarning getWarnings() throws SQLException { return theConnection.getWarnings(); }
  public boolean isClosed() throws SQLException { return theConnection.isClosed(); }
  public boolean isReadOnly() throws SQLException { return theConnection.isReadOnly(); }
  public String nativeSQL(String sql) throws SQLException { return theConnection.nativeSQL(sql); }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
  	long start = now();
  	CallableStatement result = theConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
  	long start = now();
  	CallableStatement result = theConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public CallableStatement prepareCall(String sql) throws SQLException {
  	long start = now();
  	CallableStatement result = theConnection.prepareCall(sql);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
  	long start = now();
  	PreparedStatement result = theConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
  	long start = now();
  	PreparedStatement result = theConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
  	long start = now();
  	PreparedStatement result = theConnection.prepareStatement(sql, autoGeneratedKeys);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
  	long start = now();
  	PreparedStatement result = theConnection.prepareStatement(sql, columnIndexes);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
  	long start = now();
  	PreparedStatement result = theConnection.prepareStatement(sql, columnNames);
  	markDirty();
  	return wrap(result, sql, start);
  }
  public PreparedStatement prepareStatement(String sql) throws SQLException {
  	long start = now();
  	PreparedStatement result = null;
  	try {
			// Only this overload logs the failing SQL before rethrowing; the other prepare
			// overloads let the driver exception pass unlogged.
			result = theConnection.prepareStatement(sql);
		} catch (SQLException ex) {
			sqlTxLogger.logError("Exception preparing SQL: "+sql);
			throw ex;			
		}
  	markDirty();
  	return wrap(result, sql, start);
  }
  
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { theConnection.releaseSavepoint(savepoint); }
  /**
   * Same skip rule as commit, but with no holdability check, so open result sets are not notified
   * before the driver rollback.
   */
  public void rollback() throws SQLException {
		if (!isDirty() && isOptimizing()) {
			sqlTxLogger.logNoDbRollback(theConnection);
			return;
		}
		sqlTxLogger.logRollback(theConnection);
	  long start = now();
	  theConnection.rollback();
	  long duration = now() - start;
	  markClean();
	  // Uses the two-argument collect, where commit and close pass a trailing 0L.
	  collect("rollback", (int)duration);
  }
  /**
   * Savepoint rollback, savepoint creation and release, and setAutoCommit go straight to the
   * driver and leave the dirty flag and timing untouched.
   */
  public void rollback(Savepoint savepoint) throws SQLException { theConnection.rollback(savepoint); }
  public void setAutoCommit(boolean autoCommit) throws SQLException { theConnection.setAutoCommit(autoCommit); }
  public void setCatalog(String catalog) throws SQLException { theConnection.setCatalog(catalog); }
  public void setHoldability(int holdability) throws SQLException { 
	  theConnection.setHoldability(holdability);
  	// The cache is updated only after the driver accepts the value, so a rejected holdability
  	// leaves it unchanged.
  	this.holdability = holdability; 
  }
  public void setReadOnly(boolean readOnly) throws SQLException { theConnection.setReadOnly(readOnly); }
  public Savepoint setSavepoint() throws SQLException { return theConnection.setSavepoint(); }
  public Savepoint setSavepoint(String name) throws SQLException { return theConnection.setSavepoint(name); }
  public void setTransactionIsolation(int level) throws SQLException { theConnection.setTransactionIsolation(level); }
  public void setTypeMap(Map map) throws SQLException { theConnection.setTypeMap(map); }
  private void markDirty(){ fDirty = true; }
  private void markClean(){ fDirty = false; }
  public boolean isDirty(){ return fDirty; }

  public String toLogString() {
  	JazzStringBuilder b = new JazzStringBuilder();
  	// Produces the driver connection's class name and hex identity hash in brackets, naming the
  	// wrapped connection rather than this wrapper.
  	b.openBracket().append(theConnection.getClass().getSimpleName()).parens(Integer.toHexString(theConnection.hashCode())).closeBracket();
		return b.toString();
  }
  public String toString() {
  	// The sequence number is padded on the left to width 5, followed by the dirty flag and the
  	// driver connection as in toLogString.
  	JazzStringBuilder b = new JazzStringBuilder().append(getClass().getSimpleName()).openParen()
  		.append("type 3, ")
  		.appendPadLeft(getWrapperSequenceNumber(), 5)
  		.append(", dirty: ").append(isDirty())
  			.commaSpace().append(theConnection.getClass().getSimpleName()).parens(Integer.toHexString(theConnection.hashCode()))
  		.closeParen();
  	return b.toString();
  }

  public boolean isOptimizing() { return fOptimizeTxOps; }
	public void optimizingTxOps(boolean aFlag) {fOptimizeTxOps = aFlag;}

    // JDBC 4.0 and 4.1 methods, delegated to the driver
    public Clob createClob() throws SQLException { return theConnection.createClob(); }
    /**
     * These JDBC 4.0 and 4.1 calls pass through with no timing, dirty marking or tracking, so
     * objects created by them are not wrapped.
     */
    public Blob createBlob() throws SQLException { return theConnection.createBlob(); }
    public NClob createNClob() throws SQLException { return theConnection.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return theConnection.createSQLXML(); }
    public boolean isValid(int seconds) throws SQLException { return theConnection.isValid(seconds); }
    public void setClientInfo(String name, String value) throws SQLClientInfoException { theConnection.setClientInfo(name, value); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { theConnection.setClientInfo(properties); }
    public String getClientInfo(String name) throws SQLException { return theConnection.getClientInfo(name); }
    public Properties getClientInfo() throws SQLException { return theConnection.getClientInfo(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return theConnection.createArrayOf(typeName, elements); }
    public Struct createStruct(String typeName, Object[] elements) throws SQLException { return theConnection.createStruct(typeName, elements); }
    public void setSchema(String schema) throws SQLException { theConnection.setSchema(schema); }
    public String getSchema() throws SQLException { return theConnection.getSchema(); }
    /**
     * abort reaches the driver directly and does not notify tracked statements as close does.
     */
    public void abort(Executor executor) throws SQLException { theConnection.abort(executor); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { theConnection.setNetworkTimeout(executor, milliseconds); }
    public int getNetworkTimeout() throws SQLException { return theConnection.getNetworkTimeout(); }
    /**
     * Unwrapping asks the driver connection, so the answer concerns it and what it wraps rather
     * than this class.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { return theConnection.unwrap(type); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { return theConnection.isWrapperFor(type); }
}
