/*
 * Wraps a driver CallableStatement so that code expecting a CallableStatement can use the
 * statistics-collecting prepared-statement wrapper in its place. The constructor hands the
 * connection wrapper, the driver statement, the SQL text and a creation start time to the
 * superclass, then keeps the statement as a CallableStatement. Each method declared here forwards
 * its arguments unchanged to that one statement and returns the driver's result or lets its
 * SQLException through. None of them reads the clock or calls collect, so no timing is recorded by
 * any member of this class.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * Adds only the callable-specific part of the interface: reading OUT parameters, registering them,
 * and binding IN parameters by name. The index-based setters and execute methods required by
 * CallableStatement are not declared here, so they come from the superclass.
 */
public class CallableStatementStatWrapper extends PreparedStatementStatWrapper
		implements CallableStatement {

	/**
	 * The driver statement that every method in this class forwards to. It is final and set once
	 * in the constructor, so a wrapper never switches to another statement during its life.
	 */
	private final CallableStatement theCallableStatement;

	/**
	 * creationStart is passed through as given rather than read from the clock here, so the caller
	 * decides when the wrapper's life is taken to begin, for example before the driver prepared
	 * the call.
	 */
	public CallableStatementStatWrapper(final ConnectionStatWrapper conn, final CallableStatement theCallableStatement,
			final String sql, long creationStart) {
		super(conn, theCallableStatement, sql, creationStart);
		this.theCallableStatement = theCallableStatement;
	}

	/**
	 * Index-based getters read OUT parameters by 1-based position, as JDBC numbers them; each
	 * name-based twin reads the same value by parameter name, and both return whatever the driver
	 * returns.
	 */
	public Array getArray(final int i) throws SQLException {
		return theCallableStatement.getArray(i);
	}

	public Array getArray(final String parameterName) throws SQLException {
		return theCallableStatement.getArray(parameterName);
	}

	/**
	 * Keeps the interface's deprecated scale overload; scale is passed on unchanged, so a scale of
	 * 2 asks the driver for two digits after the decimal point.
	 */
	@Deprecated
	public BigDecimal getBigDecimal(final int parameterIndex, final int scale) throws SQLException {
		return theCallableStatement.getBigDecimal(parameterIndex, scale);
	}

	public BigDecimal getBigDecimal(final int parameterIndex) throws SQLException {
		return theCallableStatement.getBigDecimal(parameterIndex);
	}

	public BigDecimal getBigDecimal(final String parameterName) throws SQLException {
		return theCallableStatement.getBigDecimal(parameterName);
	}

	public Blob getBlob(final int i) throws SQLException {
		return theCallableStatement.getBlob(i);
	}

	public Blob getBlob(final String parameterName) throws SQLException {
		return theCallableStatement.getBlob(parameterName);
	}

	/**
	 * Primitive getters return the driver's default, such as false or 0, for SQL NULL, so a caller
	 * must call wasNull right after to tell NULL from a real false or zero.
	 */
	public boolean getBoolean(final int parameterIndex) throws SQLException {
		return theCallableStatement.getBoolean(parameterIndex);
	}

	public boolean getBoolean(final String parameterName) throws SQLException {
		return theCallableStatement.getBoolean(parameterName);
	}

	public byte getByte(final int parameterIndex) throws SQLException {
		return theCallableStatement.getByte(parameterIndex);
	}

	public byte getByte(final String parameterName) throws SQLException {
		return theCallableStatement.getByte(parameterName);
	}

	public byte[] getBytes(final int parameterIndex) throws SQLException {
		return theCallableStatement.getBytes(parameterIndex);
	}

	public byte[] getBytes(final String parameterName) throws SQLException {
		return theCallableStatement.getBytes(parameterName);
	}

	public Clob getClob(final int i) throws SQLException {
		return theCallableStatement.getClob(i);
	}

	public Clob getClob(final String parameterName) throws SQLException {
		return theCallableStatement.getClob(parameterName);
	}

	/**
	 * The Calendar overloads let the driver build the value in that calendar's time zone when the
	 * database stores none; cal is handed over untouched and the wrapper does no conversion
	 * itself.
	 */
	public Date getDate(final int parameterIndex, final Calendar cal) throws SQLException {
		return theCallableStatement.getDate(parameterIndex, cal);
	}

	public Date getDate(final int parameterIndex) throws SQLException {
		return theCallableStatement.getDate(parameterIndex);
	}

	public Date getDate(final String parameterName, final Calendar cal) throws SQLException {
		return theCallableStatement.getDate(parameterName, cal);
	}

	public Date getDate(final String parameterName) throws SQLException {
		return theCallableStatement.getDate(parameterName);
	}

	public double getDouble(final int parameterIndex) throws SQLException {
		return theCallableStatement.getDouble(parameterIndex);
	}

	public double getDouble(final String parameterName) throws SQLException {
		return theCallableStatement.getDouble(parameterName);
	}

	public float getFloat(final int parameterIndex) throws SQLException {
		return theCallableStatement.getFloat(parameterIndex);
	}

	public float getFloat(final String parameterName) throws SQLException {
		return theCallableStatement.getFloat(parameterName);
	}

	public int getInt(final int parameterIndex) throws SQLException {
		return theCallableStatement.getInt(parameterIndex);
	}

	public int getInt(final String parameterName) throws SQLException {
		return theCallableStatement.getInt(parameterName);
	}

	public long getLong(final int parameterIndex) throws SQLException {
		return theCallableStatement.getLong(parameterIndex);
	}

	public long getLong(final String parameterName) throws SQLException {
		return theCallableStatement.getLong(parameterName);
	}

	/**
	 * The Map is declared raw, which still satisfies the interface's generic signature after
	 * erasure; it maps SQL user-defined type names to Java classes and goes to the driver
	 * unchanged.
	 */
	public Object getObject(final int i, final Map map) throws SQLException {
		return theCallableStatement.getObject(i, map);
	}

	public Object getObject(final int parameterIndex) throws SQLException {
		return theCallableStatement.getObject(parameterIndex);
	}

	public Object getObject(final String parameterName, final Map map) throws SQLException {
		return theCallableStatement.getObject(parameterName, map);
	}

	public Object getObject(final String parameterName) throws SQLException {
		return theCallableStatement.getObject(parameterName);
	}

	public Ref getRef(final int i) throws SQLException {
		return theCallableStatement.getRef(i);
	}

	public Ref getRef(final String parameterName) throws SQLException {
		return theCallableStatement.getRef(parameterName);
	}

	public short getShort(final int parameterIndex) throws SQLException {
		return theCallableStatement.getShort(parameterIndex);
	}

	public short getShort(final String parameterName) throws SQLException {
		return theCallableStatement.getShort(parameterName);
	}

	public String getString(final int parameterIndex) throws SQLException {
		return theCallableStatement.getString(parameterIndex);
	}

	public String getString(final String parameterName) throws SQLException {
		return theCallableStatement.getString(parameterName);
	}

	public Time getTime(final int parameterIndex, final Calendar cal) throws SQLException {
		return theCallableStatement.getTime(parameterIndex, cal);
	}

	public Time getTime(final int parameterIndex) throws SQLException {
		return theCallableStatement.getTime(parameterIndex);
	}

	public Time getTime(final String parameterName, final Calendar cal) throws SQLException {
		return theCallableStatement.getTime(parameterName, cal);
	}

	public Time getTime(final String parameterName) throws SQLException {
		return theCallableStatement.getTime(parameterName);
	}

	public Timestamp getTimestamp(final int parameterIndex, final Calendar cal) throws SQLException {
		return theCallableStatement.getTimestamp(parameterIndex, cal);
	}

	public Timestamp getTimestamp(final int parameterIndex) throws SQLException {
		return theCallableStatement.getTimestamp(parameterIndex);
	}

	public Timestamp getTimestamp(final String parameterName, final Calendar cal) throws SQLException {
		return theCallableStatement.getTimestamp(parameterName, cal);
	}

	public Timestamp getTimestamp(final String parameterName) throws SQLException {
		return theCallableStatement.getTimestamp(parameterName);
	}

	/**
	 * Overrides the inherited getUpdateCount to ask the callable statement directly; per JDBC the
	 * result is -1 when the current result is a ResultSet or there are no more results.
	 */
	@Override
	public int getUpdateCount() throws SQLException {
		return theCallableStatement.getUpdateCount();
	}

	public URL getURL(final int parameterIndex) throws SQLException {
		return theCallableStatement.getURL(parameterIndex);
	}

	public URL getURL(final String parameterName) throws SQLException {
		return theCallableStatement.getURL(parameterName);
	}

	/**
	 * OUT parameters must be registered before the statement runs, using a java.sql.Types code;
	 * for example registerOutParameter(2, Types.DECIMAL, 3) declares parameter 2 as a decimal with
	 * three digits after the point.
	 */
	public void registerOutParameter(final int parameterIndex, final int sqlType, final int scale) throws SQLException {
		theCallableStatement.registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * The typeName variant serves user-defined and REF parameters, where the driver needs the SQL
	 * type name in addition to the Types code.
	 */
	public void registerOutParameter(final int paramIndex, final int sqlType, final String typeName)
			throws SQLException {
		theCallableStatement.registerOutParameter(paramIndex, sqlType, typeName);
	}

	public void registerOutParameter(final int parameterIndex, final int sqlType) throws SQLException {
		theCallableStatement.registerOutParameter(parameterIndex, sqlType);
	}

	public void registerOutParameter(final String parameterName, final int sqlType, final int scale) throws SQLException {
		theCallableStatement.registerOutParameter(parameterName, sqlType, scale);
	}

	public void registerOutParameter(final String parameterName, final int sqlType, final String typeName)
			throws SQLException {
		theCallableStatement.registerOutParameter(parameterName, sqlType, typeName);
	}

	public void registerOutParameter(final String parameterName, final int sqlType) throws SQLException {
		theCallableStatement.registerOutParameter(parameterName, sqlType);
	}

	/**
	 * Name-based setters bind IN parameters of the call; the int length here caps a stream at
	 * Integer.MAX_VALUE units, while the long-length overloads further down take larger values.
	 */
	public void setAsciiStream(final String parameterName, final InputStream x, final int length) throws SQLException {
		theCallableStatement.setAsciiStream(parameterName, x, length);
	}

	public void setBigDecimal(final String parameterName, final BigDecimal x) throws SQLException {
		theCallableStatement.setBigDecimal(parameterName, x);
	}

	public void setBinaryStream(final String parameterName, final InputStream x, final int length) throws SQLException {
		theCallableStatement.setBinaryStream(parameterName, x, length);
	}

	public void setBoolean(final String parameterName, final boolean x) throws SQLException {
		theCallableStatement.setBoolean(parameterName, x);
	}

	public void setByte(final String parameterName, final byte x) throws SQLException {
		theCallableStatement.setByte(parameterName, x);
	}

	public void setBytes(final String parameterName, final byte[] x) throws SQLException {
		theCallableStatement.setBytes(parameterName, x);
	}

	public void setCharacterStream(final String parameterName, final Reader reader, final int length) throws SQLException {
		theCallableStatement.setCharacterStream(parameterName, reader, length);
	}

	public void setDate(final String parameterName, final Date x, final Calendar cal) throws SQLException {
		theCallableStatement.setDate(parameterName, x, cal);
	}

	public void setDate(final String parameterName, final Date x) throws SQLException {
		theCallableStatement.setDate(parameterName, x);
	}

	public void setDouble(final String parameterName, final double x) throws SQLException {
		theCallableStatement.setDouble(parameterName, x);
	}

	public void setFloat(final String parameterName, final float x) throws SQLException {
		theCallableStatement.setFloat(parameterName, x);
	}

	public void setInt(final String parameterName, final int x) throws SQLException {
		theCallableStatement.setInt(parameterName, x);
	}

	public void setLong(final String parameterName, final long x) throws SQLException {
		theCallableStatement.setLong(parameterName, x);
	}

	/**
	 * setNull takes a Types code so the driver can send a typed NULL; the typeName form is for
	 * user-defined and REF parameters whose SQL type name is also required.
	 */
	public void setNull(final String parameterName, final int sqlType, final String typeName) throws SQLException {
		theCallableStatement.setNull(parameterName, sqlType, typeName);
	}

	public void setNull(final String parameterName, final int sqlType) throws SQLException {
		theCallableStatement.setNull(parameterName, sqlType);
	}

	/**
	 * targetSqlType chooses the SQL type the driver converts x to, and scale matters only for
	 * DECIMAL and NUMERIC targets, where a scale of 2 keeps two digits after the point.
	 */
	public void setObject(final String parameterName, final Object x, final int targetSqlType, final int scale) throws SQLException {
		theCallableStatement.setObject(parameterName, x, targetSqlType, scale);
	}

	public void setObject(final String parameterName, final Object x, final int targetSqlType) throws SQLException {
		theCallableStatement.setObject(parameterName, x, targetSqlType);
	}

	/**
	 * Without a target type the driver picks the SQL type from the Java class of x.
	 */
	public void setObject(final String parameterName, final Object x) throws SQLException {
		theCallableStatement.setObject(parameterName, x);
	}

	public void setShort(final String parameterName, final short x) throws SQLException {
		theCallableStatement.setShort(parameterName, x);
	}

	public void setString(final String parameterName, final String x) throws SQLException {
		theCallableStatement.setString(parameterName, x);
	}

	public void setTime(final String parameterName, final Time x, final Calendar cal) throws SQLException {
		theCallableStatement.setTime(parameterName, x, cal);
	}

	public void setTime(final String parameterName, final Time x) throws SQLException {
		theCallableStatement.setTime(parameterName, x);
	}

	public void setTimestamp(final String parameterName, final Timestamp x, final Calendar cal) throws SQLException {
		theCallableStatement.setTimestamp(parameterName, x, cal);
	}

	public void setTimestamp(final String parameterName, final Timestamp x) throws SQLException {
		theCallableStatement.setTimestamp(parameterName, x);
	}

	public void setURL(final String parameterName, final URL val) throws SQLException {
		theCallableStatement.setURL(parameterName, val);
	}

	/**
	 * wasNull reports on the last OUT parameter read from the driver statement; since every getter
	 * here forwards to that same object, it answers for the most recent get call made through the
	 * wrapper or on the driver directly.
	 */
	public boolean wasNull() throws SQLException {
		return theCallableStatement.wasNull();
	}

    // JDBC 4.0 and 4.1 methods, delegated to the driver
    public RowId getRowId(int parameterIndex) throws SQLException { return theCallableStatement.getRowId(parameterIndex); }
    /**
     * The JDBC 4.0 and 4.1 members below forward the same way, one per line; the long-length
     * stream setters accept lengths beyond Integer.MAX_VALUE, and the length-free ones leave the
     * driver to read each stream to its end.
     */
    public RowId getRowId(String parameterName) throws SQLException { return theCallableStatement.getRowId(parameterName); }
    public void setRowId(String parameterName, RowId x) throws SQLException { theCallableStatement.setRowId(parameterName, x); }
    public void setNString(String parameterName, String value) throws SQLException { theCallableStatement.setNString(parameterName, value); }
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException { theCallableStatement.setNCharacterStream(parameterName, reader, length); }
    public void setNClob(String parameterName, NClob x) throws SQLException { theCallableStatement.setNClob(parameterName, x); }
    public void setClob(String parameterName, Reader reader, long length) throws SQLException { theCallableStatement.setClob(parameterName, reader, length); }
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException { theCallableStatement.setBlob(parameterName, x, length); }
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException { theCallableStatement.setNClob(parameterName, reader, length); }
    /**
     * NClob, SQLXML and NString getters return the driver's objects as they are; the wrapper keeps
     * no reference to them.
     */
    public NClob getNClob(int parameterIndex) throws SQLException { return theCallableStatement.getNClob(parameterIndex); }
    public NClob getNClob(String parameterName) throws SQLException { return theCallableStatement.getNClob(parameterName); }
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { theCallableStatement.setSQLXML(parameterName, xmlObject); }
    public SQLXML getSQLXML(int parameterIndex) throws SQLException { return theCallableStatement.getSQLXML(parameterIndex); }
    public SQLXML getSQLXML(String parameterName) throws SQLException { return theCallableStatement.getSQLXML(parameterName); }
    public String getNString(int parameterIndex) throws SQLException { return theCallableStatement.getNString(parameterIndex); }
    public String getNString(String parameterName) throws SQLException { return theCallableStatement.getNString(parameterName); }
    public Reader getNCharacterStream(int parameterIndex) throws SQLException { return theCallableStatement.getNCharacterStream(parameterIndex); }
    public Reader getNCharacterStream(String parameterName) throws SQLException { return theCallableStatement.getNCharacterStream(parameterName); }
    /**
     * getCharacterStream returns the driver's Reader for the parameter unchanged.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException { return theCallableStatement.getCharacterStream(parameterIndex); }
    public Reader getCharacterStream(String parameterName) throws SQLException { return theCallableStatement.getCharacterStream(parameterName); }
    public void setBlob(String parameterName, Blob x) throws SQLException { theCallableStatement.setBlob(parameterName, x); }
    public void setClob(String parameterName, Clob x) throws SQLException { theCallableStatement.setClob(parameterName, x); }
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { theCallableStatement.setAsciiStream(parameterName, x, length); }
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { theCallableStatement.setBinaryStream(parameterName, x, length); }
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { theCallableStatement.setCharacterStream(parameterName, reader, length); }
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException { theCallableStatement.setAsciiStream(parameterName, x); }
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException { theCallableStatement.setBinaryStream(parameterName, x); }
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException { theCallableStatement.setCharacterStream(parameterName, reader); }
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException { theCallableStatement.setNCharacterStream(parameterName, reader); }
    public void setClob(String parameterName, Reader reader) throws SQLException { theCallableStatement.setClob(parameterName, reader); }
    public void setBlob(String parameterName, InputStream x) throws SQLException { theCallableStatement.setBlob(parameterName, x); }
    public void setNClob(String parameterName, Reader reader) throws SQLException { theCallableStatement.setNClob(parameterName, reader); }
    /**
     * The typed getObject asks the driver to convert the OUT parameter to type and return it as T;
     * the driver throws SQLException when it cannot convert, and the wrapper adds no cast or check
     * of its own.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return theCallableStatement.getObject(parameterIndex, type); }
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return theCallableStatement.getObject(parameterName, type); }
}
