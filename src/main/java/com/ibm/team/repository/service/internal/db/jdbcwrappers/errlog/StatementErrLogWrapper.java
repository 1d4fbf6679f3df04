/*
 * Decorates a JDBC Statement so that every SQLException from the driver's statement is handed to
 * logAndReturnException together with a label, and the exception that call returns is thrown
 * instead. Execution calls first store their SQL in lastSql and use that text as the label, while
 * the other calls use their own method name plus any argument. Result sets from executeQuery,
 * getResultSet and getGeneratedKeys pass through the inherited wrap before the caller sees them.
 * getResultSet, getGeneratedKeys and executeBatch depend on lastSql from an earlier execute,
 * executeUpdate, executeQuery or addBatch call; before any of those it is null.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.errlog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * Statement decorator that logs the SQLExceptions of its calls through the connection wrapper's
 * provider, and wraps the result sets it returns.
 */
class StatementErrLogWrapper extends AbstractErrLogResultSetProducer implements Statement {

    /**
     * The connection wrapper that made this statement; getConnection returns it and getProvider
     * asks it for the provider on each call.
     */
    private final ConnectionErrLogWrapper connection;
    /**
     * The driver's statement that every JDBC call is forwarded to.
     */
    private final Statement real;
    /** The SQL text of the last execution, used to label failures. */
    protected String lastSql;

    /**
     * @param connection the connection wrapper that created the statement
     * @param real the statement to wrap
     */
    StatementErrLogWrapper(ConnectionErrLogWrapper connection, Statement real) {
        // The base class receives the same connection wrapper that this class also keeps in its
        // own field.
        super(connection);
        this.connection = connection;
        this.real = real;
    }

    /** {@inheritDoc} */
    @Override
    protected IDbProvider getProvider() {
        // Looked up on the connection wrapper at each call rather than stored here, so the
        // statement always uses whatever provider the connection currently reports.
        return connection.getProvider();
    }

    /** Returns the connection wrapper, so that callers stay inside the wrapped chain. */
    @Override
    public Connection getConnection() {
        return connection;
    }

    // Every call logs the exceptions it raises
    public ResultSet executeQuery(String sql) throws SQLException { lastSql = sql; try { return wrap(real.executeQuery(sql), sql); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    /**
     * lastSql is set before the driver runs, so a statement that fails still becomes the label for
     * later getResultSet, getGeneratedKeys or executeBatch failures.
     */
    public int executeUpdate(String sql) throws SQLException { lastSql = sql; try { return real.executeUpdate(sql); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    /**
     * Close failures are labelled with the method name because no SQL applies; the wrapper keeps
     * no open or closed flag of its own.
     */
    public void close() throws SQLException { try { real.close(); } catch (SQLException e) { throw logAndReturnException("close", e); } }
    public int getMaxFieldSize() throws SQLException { try { return real.getMaxFieldSize(); } catch (SQLException e) { throw logAndReturnException("getMaxFieldSize", e); } }
    /**
     * Setters pass the value they were given as the extra argument, so it reaches
     * logAndReturnException next to the method name.
     */
    public void setMaxFieldSize(int value) throws SQLException { try { real.setMaxFieldSize(value); } catch (SQLException e) { throw logAndReturnException("setMaxFieldSize", e, value); } }
    public int getMaxRows() throws SQLException { try { return real.getMaxRows(); } catch (SQLException e) { throw logAndReturnException("getMaxRows", e); } }
    public void setMaxRows(int value) throws SQLException { try { real.setMaxRows(value); } catch (SQLException e) { throw logAndReturnException("setMaxRows", e, value); } }
    public void setEscapeProcessing(boolean flag) throws SQLException { try { real.setEscapeProcessing(flag); } catch (SQLException e) { throw logAndReturnException("setEscapeProcessing", e, flag); } }
    public int getQueryTimeout() throws SQLException { try { return real.getQueryTimeout(); } catch (SQLException e) { throw logAndReturnException("getQueryTimeout", e); } }
    public void setQueryTimeout(int seconds) throws SQLException { try { real.setQueryTimeout(seconds); } catch (SQLException e) { throw logAndReturnException("setQueryTimeout", e, seconds); } }
    public void cancel() throws SQLException { try { real.cancel(); } catch (SQLException e) { throw logAndReturnException("cancel", e); } }
    public SQLWarning getWarnings() throws SQLException { try { return real.getWarnings(); } catch (SQLException e) { throw logAndReturnException("getWarnings", e); } }
    public void clearWarnings() throws SQLException { try { real.clearWarnings(); } catch (SQLException e) { throw logAndReturnException("clearWarnings", e); } }
    public void setCursorName(String name) throws SQLException { try { real.setCursorName(name); } catch (SQLException e) { throw logAndReturnException("setCursorName", e, name); } }
    /**
     * The boolean only tells whether a result set came back; the caller then fetches it through
     * getResultSet, which wraps it with this SQL taken from lastSql.
     */
    public boolean execute(String sql) throws SQLException { lastSql = sql; try { return real.execute(sql); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    /**
     * A failure here is labelled getResultSet, not with the SQL; the SQL from lastSql goes only to
     * the wrapper of the returned result set.
     */
    public ResultSet getResultSet() throws SQLException { try { return wrap(real.getResultSet(), lastSql); } catch (SQLException e) { throw logAndReturnException("getResultSet", e); } }
    public int getUpdateCount() throws SQLException { try { return real.getUpdateCount(); } catch (SQLException e) { throw logAndReturnException("getUpdateCount", e); } }
    public boolean getMoreResults() throws SQLException { try { return real.getMoreResults(); } catch (SQLException e) { throw logAndReturnException("getMoreResults", e); } }
    public void setFetchDirection(int value) throws SQLException { try { real.setFetchDirection(value); } catch (SQLException e) { throw logAndReturnException("setFetchDirection", e, value); } }
    public int getFetchDirection() throws SQLException { try { return real.getFetchDirection(); } catch (SQLException e) { throw logAndReturnException("getFetchDirection", e); } }
    public void setFetchSize(int value) throws SQLException { try { real.setFetchSize(value); } catch (SQLException e) { throw logAndReturnException("setFetchSize", e, value); } }
    public int getFetchSize() throws SQLException { try { return real.getFetchSize(); } catch (SQLException e) { throw logAndReturnException("getFetchSize", e); } }
    public int getResultSetConcurrency() throws SQLException { try { return real.getResultSetConcurrency(); } catch (SQLException e) { throw logAndReturnException("getResultSetConcurrency", e); } }
    public int getResultSetType() throws SQLException { try { return real.getResultSetType(); } catch (SQLException e) { throw logAndReturnException("getResultSetType", e); } }
    /**
     * Each added statement replaces lastSql, so after addBatch(A) then addBatch(B) a failing
     * executeBatch is labelled with B only.
     */
    public void addBatch(String sql) throws SQLException { lastSql = sql; try { real.addBatch(sql); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    /**
     * lastSql is left as it was, so it can still name a statement from the batch that was just
     * cleared.
     */
    public void clearBatch() throws SQLException { try { real.clearBatch(); } catch (SQLException e) { throw logAndReturnException("clearBatch", e); } }
    /**
     * Uses lastSql as the label; if nothing was ever executed or batched on this statement, that
     * label is null.
     */
    public int[] executeBatch() throws SQLException { try { return real.executeBatch(); } catch (SQLException e) { throw logAndReturnException(lastSql, e); } }
    public boolean getMoreResults(int value) throws SQLException { try { return real.getMoreResults(value); } catch (SQLException e) { throw logAndReturnException("getMoreResults", e, value); } }
    /**
     * Like getResultSet, the keys are wrapped with lastSql, the SQL of the latest execution call.
     */
    public ResultSet getGeneratedKeys() throws SQLException { try { return wrap(real.getGeneratedKeys(), lastSql); } catch (SQLException e) { throw logAndReturnException("getGeneratedKeys", e); } }
    /**
     * The key flag, or in the overloads below the column list, is passed as the extra argument so
     * it reaches logAndReturnException next to the SQL.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { lastSql = sql; try { return real.executeUpdate(sql, autoGeneratedKeys); } catch (SQLException e) { throw logAndReturnException(sql, e, autoGeneratedKeys); } }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { lastSql = sql; try { return real.executeUpdate(sql, columnIndexes); } catch (SQLException e) { throw logAndReturnException(sql, e, columnIndexes); } }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { lastSql = sql; try { return real.executeUpdate(sql, columnNames); } catch (SQLException e) { throw logAndReturnException(sql, e, columnNames); } }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { lastSql = sql; try { return real.execute(sql, autoGeneratedKeys); } catch (SQLException e) { throw logAndReturnException(sql, e, autoGeneratedKeys); } }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { lastSql = sql; try { return real.execute(sql, columnIndexes); } catch (SQLException e) { throw logAndReturnException(sql, e, columnIndexes); } }
    public boolean execute(String sql, String[] columnNames) throws SQLException { lastSql = sql; try { return real.execute(sql, columnNames); } catch (SQLException e) { throw logAndReturnException(sql, e, columnNames); } }
    public int getResultSetHoldability() throws SQLException { try { return real.getResultSetHoldability(); } catch (SQLException e) { throw logAndReturnException("getResultSetHoldability", e); } }
    public boolean isClosed() throws SQLException { try { return real.isClosed(); } catch (SQLException e) { throw logAndReturnException("isClosed", e); } }
    public void setPoolable(boolean flag) throws SQLException { try { real.setPoolable(flag); } catch (SQLException e) { throw logAndReturnException("setPoolable", e, flag); } }
    public boolean isPoolable() throws SQLException { try { return real.isPoolable(); } catch (SQLException e) { throw logAndReturnException("isPoolable", e); } }
    public void closeOnCompletion() throws SQLException { try { real.closeOnCompletion(); } catch (SQLException e) { throw logAndReturnException("closeOnCompletion", e); } }
    public boolean isCloseOnCompletion() throws SQLException { try { return real.isCloseOnCompletion(); } catch (SQLException e) { throw logAndReturnException("isCloseOnCompletion", e); } }
    /**
     * unwrap goes to the driver's statement, so work done through the returned object bypasses the
     * logging of this class.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { try { return real.unwrap(type); } catch (SQLException e) { throw logAndReturnException("unwrap", e, type); } }
    /**
     * Answers for the driver's statement only; this wrapper's own types are not checked.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException { try { return real.isWrapperFor(type); } catch (SQLException e) { throw logAndReturnException("isWrapperFor", e, type); } }
}
