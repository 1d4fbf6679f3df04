/*
 * Guards a JDBC connection against being dropped without close by registering each wrapper with
 * one shared Cleaner. The cleaning action is a State object that holds only the driver's
 * connection, a Throwable made at construction and a closed flag. If the wrapper becomes
 * unreachable while still open, the cleaner thread runs State.run, which logs a warning carrying
 * the opening stack and closes the driver's connection. close sets the flag, closes the connection
 * and calls clean, so the action runs at that point and returns at once. Every other method
 * forwards to the driver's connection, so the statements and objects it returns are the driver's
 * own.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.leak;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.lang.ref.Cleaner;
import org.apache.log4j.Logger;

/**
 * Wraps a connection to find leaks: when a wrapper becomes unreachable without having been
 * closed, the leak is logged with the stack of the code that opened the connection, and the
 * connection is closed.
 */
public class ConnectionLeakWrapper implements Connection {

    /**
     * Static so the static nested State can log from the cleaner thread without any reference to a
     * wrapper instance.
     */
    private static final Logger LOGGER = Logger.getLogger(ConnectionLeakWrapper.class);
    /**
     * One Cleaner, and so one cleaner thread, serves all wrappers; create starts that thread when
     * the class is initialised.
     */
    private static final Cleaner CLEANER = Cleaner.create();

    /**
     * What the cleaner needs once the wrapper is gone; it must not refer to the wrapper.
     */
    private static final class State implements Runnable {
        /**
         * The action holds the connection directly, because a reference back to the wrapper would
         * keep it reachable and the cleaner would never run.
         */
        final Connection real;
        /**
         * Created along with the wrapper and used only as the cause of the leak warning, so the
         * log shows the stack of the code that built the wrapper.
         */
        final Throwable opened;
        /**
         * volatile because close writes it on the caller's thread while run may read it on the
         * cleaner thread.
         */
        volatile boolean closed;

        State(Connection real) {
            this.real = real;
            this.opened = new Throwable("Connection opened here"); //$NON-NLS-1$
        }

        /**
         * Runs at most once, either from clean inside close or from the cleaner thread after the
         * wrapper becomes unreachable.
         */
        public void run() {
            // Set by close before clean is called, so a wrapper closed through close neither logs
            // nor closes the connection a second time.
            if (closed) {
                return;
            }
            LOGGER.warn("A database connection was not closed before it was discarded.", opened); //$NON-NLS-1$
            // A failing close is logged rather than thrown, as nothing on the cleaner thread could
            // catch it.
            try {
                real.close();
            } catch (SQLException e) {
                LOGGER.warn("The discarded database connection could not be closed.", e); //$NON-NLS-1$
            }
        }
    }

    private final State state;
    /**
     * Handle for the registration; clean unregisters it and runs the action, which the Cleaner
     * invokes at most once.
     */
    private final Cleaner.Cleanable cleanable;

    /**
     * @param real the connection to watch
     */
    public ConnectionLeakWrapper(Connection real) {
        // State is built before registering so the action exists as an object separate from this
        // wrapper.
        this.state = new State(real);
        // Registers this wrapper as the tracked object and state as its action; from here on a
        // wrapper dropped without close is reported.
        this.cleanable = CLEANER.register(this, state);
    }

    /** Closes the connection; a closed wrapper is no longer reported. */
    public void close() throws SQLException {
        // The flag is set before the driver's close, so even if that close throws, the clean in
        // finally finds it set and the wrapper is not reported as leaked.
        state.closed = true;
        try {
            state.real.close();
        } finally {
            // clean runs in finally so the registration is dropped on both paths and the cleaner
            // no longer holds the state.
            cleanable.clean();
        }
    }

    // Delegated to the watched connection
    public Statement createStatement() throws SQLException { return state.real.createStatement(); }
    /**
     * Statements come straight from the driver; only the connection itself is watched for leaks.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException { return state.real.prepareStatement(sql); }
    public CallableStatement prepareCall(String sql) throws SQLException { return state.real.prepareCall(sql); }
    public String nativeSQL(String sql) throws SQLException { return state.real.nativeSQL(sql); }
    public void setAutoCommit(boolean flag) throws SQLException { state.real.setAutoCommit(flag); }
    public boolean getAutoCommit() throws SQLException { return state.real.getAutoCommit(); }
    public void commit() throws SQLException { state.real.commit(); }
    public void rollback() throws SQLException { state.real.rollback(); }
    public boolean isClosed() throws SQLException { return state.real.isClosed(); }
    public DatabaseMetaData getMetaData() throws SQLException { return state.real.getMetaData(); }
    public void setReadOnly(boolean flag) throws SQLException { state.real.setReadOnly(flag); }
    public boolean isReadOnly() throws SQLException { return state.real.isReadOnly(); }
    public void setCatalog(String catalog) throws SQLException { state.real.setCatalog(catalog); }
    public String getCatalog() throws SQLException { return state.real.getCatalog(); }
    public void setTransactionIsolation(int value) throws SQLException { state.real.setTransactionIsolation(value); }
    public int getTransactionIsolation() throws SQLException { return state.real.getTransactionIsolation(); }
    public SQLWarning getWarnings() throws SQLException { return state.real.getWarnings(); }
    public void clearWarnings() throws SQLException { state.real.clearWarnings(); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return state.real.createStatement(resultSetType, resultSetConcurrency); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return state.real.prepareStatement(sql, resultSetType, resultSetConcurrency); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return state.real.prepareCall(sql, resultSetType, resultSetConcurrency); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return state.real.getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { state.real.setTypeMap(map); }
    public void setHoldability(int value) throws SQLException { state.real.setHoldability(value); }
    public int getHoldability() throws SQLException { return state.real.getHoldability(); }
    public Savepoint setSavepoint() throws SQLException { return state.real.setSavepoint(); }
    public Savepoint setSavepoint(String name) throws SQLException { return state.real.setSavepoint(name); }
    public void rollback(Savepoint savepoint) throws SQLException { state.real.rollback(savepoint); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { state.real.releaseSavepoint(savepoint); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return state.real.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return state.real.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return state.real.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return state.real.prepareStatement(sql, autoGeneratedKeys); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return state.real.prepareStatement(sql, columnIndexes); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return state.real.prepareStatement(sql, columnNames); }
    public Clob createClob() throws SQLException { return state.real.createClob(); }
    public Blob createBlob() throws SQLException { return state.real.createBlob(); }
    public NClob createNClob() throws SQLException { return state.real.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return state.real.createSQLXML(); }
    public boolean isValid(int seconds) throws SQLException { return state.real.isValid(seconds); }
    public void setClientInfo(String name, String value) throws SQLClientInfoException { state.real.setClientInfo(name, value); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { state.real.setClientInfo(properties); }
    public String getClientInfo(String name) throws SQLException { return state.real.getClientInfo(name); }
    public Properties getClientInfo() throws SQLException { return state.real.getClientInfo(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return state.real.createArrayOf(typeName, elements); }
    public Struct createStruct(String typeName, Object[] elements) throws SQLException { return state.real.createStruct(typeName, elements); }
    public void setSchema(String schema) throws SQLException { state.real.setSchema(schema); }
    public String getSchema() throws SQLException { return state.real.getSchema(); }
    /**
     * abort goes to the driver and leaves the closed flag false, so the cleaner still treats this
     * wrapper as open when it becomes unreachable.
     */
    public void abort(Executor executor) throws SQLException { state.real.abort(executor); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { state.real.setNetworkTimeout(executor, milliseconds); }
    public int getNetworkTimeout() throws SQLException { return state.real.getNetworkTimeout(); }
    /**
     * Returns the driver's object; closing that directly does not set the flag, so the wrapper
     * would later be reported as not closed.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { return state.real.unwrap(type); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { return state.real.isWrapperFor(type); }
}
