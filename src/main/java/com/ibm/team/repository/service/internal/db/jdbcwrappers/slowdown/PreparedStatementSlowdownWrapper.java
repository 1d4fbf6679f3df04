/*
 * Wraps a driver PreparedStatement. Each method shown forwards its arguments unchanged to the
 * statement held in real. The three no-argument execute methods first call an inherited slowdown
 * hook: execute and executeUpdate use the statement-style hook, and executeQuery uses the
 * query-style one. Parameter binding, batching, metadata and the JDBC 4 stream and LOB setters
 * pass straight through with no hook. Result sets from executeQuery pass through the inherited
 * wrap call before they reach the caller.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.slowdown;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * The class is not abstract and defines only the PreparedStatement-specific calls, so the plain
 * Statement methods and the three slowdown hooks used below must come from
 * StatementSlowdownWrapper or its superclasses.
 */
class PreparedStatementSlowdownWrapper extends StatementSlowdownWrapper implements PreparedStatement{

    /**
     * The same driver object is passed to super and kept in real, so the superclass and this class
     * forward to one statement. Because real is typed PreparedStatement, the parameter calls below
     * need no cast.
     */
    public PreparedStatementSlowdownWrapper(ConnectionSlowdownWrapper conn, PreparedStatement wrapThis, String sql) {
        super(conn, wrapThis);
        real = wrapThis;
    }

    /**
     * The driver statement that every call in this class ends at. It is final and set once in the
     * constructor, so a wrapper stays tied to one driver statement for its whole life.
     */
    private final PreparedStatement real;

    /**
     * Queues the current parameter set on the driver statement only; no hook runs when a set is
     * queued.
     */
    @Override
    public void addBatch() throws SQLException {
        real.addBatch();
    }

    @Override
    public void clearParameters() throws SQLException {
        real.clearParameters();
    }

    @Override
    public boolean execute() throws SQLException {
        // The hook runs before the driver call, so whatever it does happens ahead of the real
        // execution. If the hook throws, the next line never runs and the driver statement is not
        // executed.
        slowdownStatementExecution();
        return real.execute();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Uses the query-style hook, while execute and executeUpdate use the statement-style one.
        slowdownQueryExecution();
        ResultSet rs = real.executeQuery();
        // The driver result set is passed to wrap with null as the second argument. Callers
        // receive whatever wrap returns, not the driver's result set directly.
        rs = wrap(rs, null);
        return rs;
    }

    @Override
    public int executeUpdate() throws SQLException {
        // Same statement-style hook as execute. The update count returned is the driver's,
        // unchanged.
        slowdownStatementExecution();
        return real.executeUpdate();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return real.getMetaData();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return real.getParameterMetaData();
    }

    @Override
    public void setArray(int i, Array x) throws SQLException {
        // From here on, each parameter setter hands index and value to the driver unchanged.
        // Parameter numbering, type conversion and any check on an out-of-range index therefore
        // follow the driver's own rules.
        real.setArray(i, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        real.setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        real.setBigDecimal(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        real.setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void setBlob(int i, Blob x) throws SQLException {
        real.setBlob(i, x);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        real.setBoolean(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        real.setByte(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        real.setBytes(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        real.setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setClob(int i, Clob x) throws SQLException {
        real.setClob(i, x);
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        real.setCursorName(name);
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // Calendar-taking overloads pass the Calendar through, so any time-zone adjustment is done
        // by the driver.
        real.setDate(parameterIndex, x, cal);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        real.setDate(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        real.setDouble(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        real.setFloat(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        real.setInt(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        real.setLong(parameterIndex, x);
    }

    @Override
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        real.setNull(paramIndex, sqlType, typeName);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        real.setNull(parameterIndex, sqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        // The setObject overloads keep their target type and scale arguments as given, so the
        // driver picks the conversion.
        real.setObject(parameterIndex, x, targetSqlType, scale);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        real.setObject(parameterIndex, x, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        real.setObject(parameterIndex, x);
    }

    @Override
    public void setRef(int i, Ref x) throws SQLException {
        real.setRef(i, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        real.setShort(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        real.setString(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        real.setTime(parameterIndex, x, cal);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        real.setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        real.setTimestamp(parameterIndex, x, cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        real.setTimestamp(parameterIndex, x);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        real.setUnicodeStream(parameterIndex, x, length);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        real.setURL(parameterIndex, x);
    }

    // JDBC 4.0 and 4.1 methods, delegated to the driver
    public void setRowId(int parameterIndex, RowId x) throws SQLException { real.setRowId(parameterIndex, x); }
    /**
     * These one-line JDBC 4 methods forward the same way, with no hook. Each long-length or
     * length-free stream variant calls the driver overload with the same signature rather than
     * reusing the int-length versions above.
     */
    public void setNString(int parameterIndex, String value) throws SQLException { real.setNString(parameterIndex, value); }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { real.setNCharacterStream(parameterIndex, reader, length); }
    public void setNClob(int parameterIndex, NClob x) throws SQLException { real.setNClob(parameterIndex, x); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { real.setClob(parameterIndex, reader, length); }
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { real.setBlob(parameterIndex, x, length); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { real.setNClob(parameterIndex, reader, length); }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { real.setSQLXML(parameterIndex, xmlObject); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { real.setAsciiStream(parameterIndex, x, length); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { real.setBinaryStream(parameterIndex, x, length); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { real.setCharacterStream(parameterIndex, reader, length); }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { real.setAsciiStream(parameterIndex, x); }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { real.setBinaryStream(parameterIndex, x); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { real.setCharacterStream(parameterIndex, reader); }
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { real.setNCharacterStream(parameterIndex, reader); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { real.setClob(parameterIndex, reader); }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException { real.setBlob(parameterIndex, x); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { real.setNClob(parameterIndex, reader); }
}
