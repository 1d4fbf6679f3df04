/*
 * Wraps a JDBC PreparedStatement so that each SQLException raised by the wrapped statement first
 * goes through logAndReturnException and then reaches the caller as whatever that method returns.
 * Every PreparedStatement method declared here forwards to the real statement with the same
 * arguments. Execution calls label a failure with the statement's SQL text. Parameter setters
 * label it with the method name, the parameter index and the value given. Query results go to the
 * inherited wrap together with the SQL, and the caller gets what wrap returns. Plain Statement
 * methods are not declared here and are inherited.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.errlog;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Prepared statement decorator that labels the failures of its executions with its SQL text.
 */
class PreparedStatementErrLogWrapper extends StatementErrLogWrapper implements PreparedStatement {

    /**
     * Typed as PreparedStatement so the setters can call the parameter methods directly; the
     * superclass receives the same object through the constructor as a plain statement.
     */
    private final PreparedStatement real;
    /**
     * Used as the label when executeQuery, executeUpdate or execute fails, and passed to wrap with
     * each query result; it is fixed for the life of this wrapper.
     */
    private final String sql;

    /**
     * @param connection the connection wrapper that created the statement
     * @param real the statement to wrap
     * @param sql the statement's SQL text
     */
    PreparedStatementErrLogWrapper(ConnectionErrLogWrapper connection, PreparedStatement real, String sql) {
        // The superclass gets the very statement the setters here fill, so inherited Statement
        // methods and these methods act on one driver object.
        super(connection, real);
        this.real = real;
        this.sql = sql;
        // Set into the inherited lastSql field at construction, so code reading that field sees
        // this statement's text even before any execution happens.
        this.lastSql = sql;
    }

    // Every call logs the exceptions it raises
    public ResultSet executeQuery() throws SQLException { try { return wrap(real.executeQuery(), sql); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    /**
     * The update count is returned unchanged; only a failure is handled, and it is labelled with
     * the SQL text rather than a method name, the same as executeQuery and execute.
     */
    public int executeUpdate() throws SQLException { try { return real.executeUpdate(); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    /**
     * A setter failure carries the method name, the parameter index and the given value or type.
     * For example, a failing setNull(3, Types.VARCHAR) passes "setNull", the exception, 3 and the
     * VARCHAR type code, so a log shows which placeholder failed.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException { try { real.setNull(parameterIndex, sqlType); } catch (SQLException e) { throw logAndReturnException("setNull", e, parameterIndex, sqlType); } }
    public void setBoolean(int parameterIndex, boolean flag) throws SQLException { try { real.setBoolean(parameterIndex, flag); } catch (SQLException e) { throw logAndReturnException("setBoolean", e, parameterIndex, flag); } }
    public void setByte(int parameterIndex, byte x) throws SQLException { try { real.setByte(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setByte", e, parameterIndex, x); } }
    public void setShort(int parameterIndex, short x) throws SQLException { try { real.setShort(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setShort", e, parameterIndex, x); } }
    public void setInt(int parameterIndex, int x) throws SQLException { try { real.setInt(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setInt", e, parameterIndex, x); } }
    public void setLong(int parameterIndex, long length) throws SQLException { try { real.setLong(parameterIndex, length); } catch (SQLException e) { throw logAndReturnException("setLong", e, parameterIndex, length); } }
    public void setFloat(int parameterIndex, float x) throws SQLException { try { real.setFloat(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setFloat", e, parameterIndex, x); } }
    public void setDouble(int parameterIndex, double x) throws SQLException { try { real.setDouble(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setDouble", e, parameterIndex, x); } }
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { try { real.setBigDecimal(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setBigDecimal", e, parameterIndex, x); } }
    public void setString(int parameterIndex, String value) throws SQLException { try { real.setString(parameterIndex, value); } catch (SQLException e) { throw logAndReturnException("setString", e, parameterIndex, value); } }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException { try { real.setBytes(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setBytes", e, parameterIndex, x); } }
    public void setDate(int parameterIndex, Date x) throws SQLException { try { real.setDate(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setDate", e, parameterIndex, x); } }
    public void setTime(int parameterIndex, Time x) throws SQLException { try { real.setTime(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setTime", e, parameterIndex, x); } }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { try { real.setTimestamp(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setTimestamp", e, parameterIndex, x); } }
    /**
     * Stream setters log the stream object and the declared length, not the stream's contents. The
     * int-length overloads here and the long-length and no-length ones further down reach
     * different methods of the real statement.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { try { real.setAsciiStream(parameterIndex, x, length); } catch (SQLException e) { throw logAndReturnException("setAsciiStream", e, parameterIndex, x, length); } }
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { try { real.setUnicodeStream(parameterIndex, x, length); } catch (SQLException e) { throw logAndReturnException("setUnicodeStream", e, parameterIndex, x, length); } }
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { try { real.setBinaryStream(parameterIndex, x, length); } catch (SQLException e) { throw logAndReturnException("setBinaryStream", e, parameterIndex, x, length); } }
    /**
     * A call without parameters logs only its method name.
     */
    public void clearParameters() throws SQLException { try { real.clearParameters(); } catch (SQLException e) { throw logAndReturnException("clearParameters", e); } }
    /**
     * All three setObject overloads share the label "setObject", so only the number of logged
     * arguments tells them apart in a log.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { try { real.setObject(parameterIndex, x, targetSqlType); } catch (SQLException e) { throw logAndReturnException("setObject", e, parameterIndex, x, targetSqlType); } }
    public void setObject(int parameterIndex, Object x) throws SQLException { try { real.setObject(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setObject", e, parameterIndex, x); } }
    /**
     * The boolean is returned as the driver gives it; any result set the caller fetches afterwards
     * comes through methods not declared in this class.
     */
    public boolean execute() throws SQLException { try { return real.execute(); } catch (SQLException e) { throw logAndReturnException(sql, e); } }
    public void addBatch() throws SQLException { try { real.addBatch(); } catch (SQLException e) { throw logAndReturnException("addBatch", e); } }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { try { real.setCharacterStream(parameterIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("setCharacterStream", e, parameterIndex, reader, length); } }
    public void setRef(int parameterIndex, Ref x) throws SQLException { try { real.setRef(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setRef", e, parameterIndex, x); } }
    public void setBlob(int parameterIndex, Blob x) throws SQLException { try { real.setBlob(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setBlob", e, parameterIndex, x); } }
    public void setClob(int parameterIndex, Clob x) throws SQLException { try { real.setClob(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setClob", e, parameterIndex, x); } }
    public void setArray(int parameterIndex, Array x) throws SQLException { try { real.setArray(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setArray", e, parameterIndex, x); } }
    /**
     * Both metadata objects are returned from the real statement without wrapping, so failures
     * inside them are not routed through this logging.
     */
    public ResultSetMetaData getMetaData() throws SQLException { try { return real.getMetaData(); } catch (SQLException e) { throw logAndReturnException("getMetaData", e); } }
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { try { real.setDate(parameterIndex, x, cal); } catch (SQLException e) { throw logAndReturnException("setDate", e, parameterIndex, x, cal); } }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { try { real.setTime(parameterIndex, x, cal); } catch (SQLException e) { throw logAndReturnException("setTime", e, parameterIndex, x, cal); } }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { try { real.setTimestamp(parameterIndex, x, cal); } catch (SQLException e) { throw logAndReturnException("setTimestamp", e, parameterIndex, x, cal); } }
    /**
     * The third argument is forwarded and logged as given, alongside the index and the SQL type
     * code.
     */
    public void setNull(int parameterIndex, int sqlType, String value) throws SQLException { try { real.setNull(parameterIndex, sqlType, value); } catch (SQLException e) { throw logAndReturnException("setNull", e, parameterIndex, sqlType, value); } }
    public void setURL(int parameterIndex, URL x) throws SQLException { try { real.setURL(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setURL", e, parameterIndex, x); } }
    public ParameterMetaData getParameterMetaData() throws SQLException { try { return real.getParameterMetaData(); } catch (SQLException e) { throw logAndReturnException("getParameterMetaData", e); } }
    public void setRowId(int parameterIndex, RowId x) throws SQLException { try { real.setRowId(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setRowId", e, parameterIndex, x); } }
    public void setNString(int parameterIndex, String value) throws SQLException { try { real.setNString(parameterIndex, value); } catch (SQLException e) { throw logAndReturnException("setNString", e, parameterIndex, value); } }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { try { real.setNCharacterStream(parameterIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("setNCharacterStream", e, parameterIndex, reader, length); } }
    public void setNClob(int parameterIndex, NClob x) throws SQLException { try { real.setNClob(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setNClob", e, parameterIndex, x); } }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { try { real.setClob(parameterIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("setClob", e, parameterIndex, reader, length); } }
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { try { real.setBlob(parameterIndex, x, length); } catch (SQLException e) { throw logAndReturnException("setBlob", e, parameterIndex, x, length); } }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { try { real.setNClob(parameterIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("setNClob", e, parameterIndex, reader, length); } }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { try { real.setSQLXML(parameterIndex, xmlObject); } catch (SQLException e) { throw logAndReturnException("setSQLXML", e, parameterIndex, xmlObject); } }
    /**
     * The scale travels as a fourth logged argument after the target SQL type.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException { try { real.setObject(parameterIndex, x, targetSqlType, scale); } catch (SQLException e) { throw logAndReturnException("setObject", e, parameterIndex, x, targetSqlType, scale); } }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { try { real.setAsciiStream(parameterIndex, x, length); } catch (SQLException e) { throw logAndReturnException("setAsciiStream", e, parameterIndex, x, length); } }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { try { real.setBinaryStream(parameterIndex, x, length); } catch (SQLException e) { throw logAndReturnException("setBinaryStream", e, parameterIndex, x, length); } }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { try { real.setCharacterStream(parameterIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("setCharacterStream", e, parameterIndex, reader, length); } }
    /**
     * The no-length stream setters log only the index and the stream or reader.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { try { real.setAsciiStream(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setAsciiStream", e, parameterIndex, x); } }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { try { real.setBinaryStream(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setBinaryStream", e, parameterIndex, x); } }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { try { real.setCharacterStream(parameterIndex, reader); } catch (SQLException e) { throw logAndReturnException("setCharacterStream", e, parameterIndex, reader); } }
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { try { real.setNCharacterStream(parameterIndex, reader); } catch (SQLException e) { throw logAndReturnException("setNCharacterStream", e, parameterIndex, reader); } }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { try { real.setClob(parameterIndex, reader); } catch (SQLException e) { throw logAndReturnException("setClob", e, parameterIndex, reader); } }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException { try { real.setBlob(parameterIndex, x); } catch (SQLException e) { throw logAndReturnException("setBlob", e, parameterIndex, x); } }
    /**
     * The last setter follows the same pattern: the exception is rethrown, never swallowed, so the
     * caller sees a failure exactly as it would without the wrapper, apart from the logging step.
     */
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { try { real.setNClob(parameterIndex, reader); } catch (SQLException e) { throw logAndReturnException("setNClob", e, parameterIndex, reader); } }
}
