/*
 * Wraps a driver prepared statement so that its three parameterless execute calls go through the
 * inherited completeExecute, while batch, parameter and metadata calls pass straight to the
 * driver. The connection wrapper, SQL text and creation start go to the StatementStatWrapper
 * constructor, and the same driver object is also kept here typed as PreparedStatement so its own
 * methods can be called without a cast.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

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

public class PreparedStatementStatWrapper extends StatementStatWrapper implements PreparedStatement {

	/**
	 * Same object given to the superclass, held with its narrower type for the setters and the
	 * parameterless executes.
	 */
	private final PreparedStatement thePreparedStatement;
	
	public PreparedStatementStatWrapper(ConnectionStatWrapper conn, PreparedStatement thePreparedStatement, 
			String sql, long creationStart) {
		// ConnectionStatWrapper builds this only after the driver prepare succeeds, then adds it
		// to its open statement list.
		super(conn, thePreparedStatement, sql, creationStart);
		this.thePreparedStatement = thePreparedStatement;
	}

	/**
	 * Adds the current parameters to the driver batch without timing; clearParameters likewise
	 * only resets the values held by the driver.
	 */
	public void addBatch() throws SQLException { thePreparedStatement.addBatch(); }
	public void clearParameters() throws SQLException { thePreparedStatement.clearParameters(); }

	public boolean execute() throws SQLException {
  	// If the driver throws, completeExecute is skipped and the exception propagates unchanged.
  	boolean result =  thePreparedStatement.execute();
  	// completeExecute takes no argument here because the boolean only tells whether a result set
  	// exists, and it is returned unchanged.
  	completeExecute();
  	return result;
	}
  public ResultSet executeQuery() throws SQLException {
  	ResultSet result =  thePreparedStatement.executeQuery();
  	// The caller receives whatever completeExecute returns for the driver result set, not the
  	// driver result set itself.
  	return completeExecute(result);
  }
  public int executeUpdate() throws SQLException {
  	int result =  thePreparedStatement.executeUpdate();
  	// The update count also passes through completeExecute, and its return value is what the
  	// caller gets.
  	return completeExecute(result);
  }

  /**
   * Metadata lookups are plain delegation and add no statistics.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return thePreparedStatement.getMetaData(); }
  
  public ParameterMetaData getParameterMetaData() throws SQLException { return thePreparedStatement.getParameterMetaData(); }
  /**
   * Each setter below binds one value on the driver statement with no timing or dirty marking;
   * JDBC parameter indexes start at 1, and a bad index or type fails in the driver.
   */
  public void setArray(int i, Array x) throws SQLException { thePreparedStatement.setArray(i, x); }
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { thePreparedStatement.setAsciiStream(parameterIndex, x, length); }
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { thePreparedStatement.setBigDecimal(parameterIndex, x); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { thePreparedStatement.setBinaryStream(parameterIndex, x, length); }
  public void setBlob(int i, Blob x) throws SQLException { thePreparedStatement.setBlob(i, x); }
  public void setBoolean(int parameterIndex, boolean x) throws SQLException { thePreparedStatement.setBoolean(parameterIndex, x); }
  public void setByte(int parameterIndex, byte x) throws SQLException { thePreparedStatement.setByte(parameterIndex, x); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { thePreparedStatement.setBytes(parameterIndex, x); }
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { thePreparedStatement.setCharacterStream(parameterIndex, reader, length); }
  public void setClob(int i, Clob x) throws SQLException { thePreparedStatement.setClob(i, x); }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { thePreparedStatement.setDate(parameterIndex, x, cal); }
  public void setDate(int parameterIndex, Date x) throws SQLException { thePreparedStatement.setDate(parameterIndex, x); }
  public void setDouble(int parameterIndex, double x) throws SQLException { thePreparedStatement.setDouble(parameterIndex, x); }
  public void setFloat(int parameterIndex, float x) throws SQLException { thePreparedStatement.setFloat(parameterIndex, x); }
  public void setInt(int parameterIndex, int x) throws SQLException { thePreparedStatement.setInt(parameterIndex, x); }
  public void setLong(int parameterIndex, long x) throws SQLException { thePreparedStatement.setLong(parameterIndex, x); }
  /**
   * The three-argument setNull forwards the type name, which JDBC uses for user-defined and
   * reference types.
   */
  public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException { thePreparedStatement.setNull(paramIndex, sqlType, typeName); }
  public void setNull(int parameterIndex, int sqlType) throws SQLException { thePreparedStatement.setNull(parameterIndex, sqlType); }
  /**
   * Scale matters for decimal and numeric targets in JDBC; it is forwarded unchanged.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException { thePreparedStatement.setObject(parameterIndex, x, targetSqlType, scale); }
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { thePreparedStatement.setObject(parameterIndex, x, targetSqlType); }
  public void setObject(int parameterIndex, Object x) throws SQLException { thePreparedStatement.setObject(parameterIndex, x); }
  public void setRef(int i, Ref x) throws SQLException { thePreparedStatement.setRef(i, x); }
  public void setShort(int parameterIndex, short x) throws SQLException { thePreparedStatement.setShort(parameterIndex, x); }
  public void setString(int parameterIndex, String x) throws SQLException { thePreparedStatement.setString(parameterIndex, x); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { thePreparedStatement.setTime(parameterIndex, x, cal); }
  public void setTime(int parameterIndex, Time x) throws SQLException { thePreparedStatement.setTime(parameterIndex, x); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { thePreparedStatement.setTimestamp(parameterIndex, x, cal); }
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { thePreparedStatement.setTimestamp(parameterIndex, x); }
  /**
   * Marked deprecated in step with PreparedStatement, which deprecates this method.
   */
  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { thePreparedStatement.setUnicodeStream(parameterIndex, x, length); }
  public void setURL(int parameterIndex, URL x) throws SQLException { thePreparedStatement.setURL(parameterIndex, x); }

    // JDBC 4.0 and 4.1 methods, delegated to the driver
    public void setRowId(int parameterIndex, RowId x) throws SQLException { thePreparedStatement.setRowId(parameterIndex, x); }
    public void setNString(int parameterIndex, String value) throws SQLException { thePreparedStatement.setNString(parameterIndex, value); }
    /**
     * Stream and reader overloads with a long length sit beside the int-length forms of the same
     * name, so the static type of the length argument picks which one runs; an int literal selects
     * the int form.
     */
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { thePreparedStatement.setNCharacterStream(parameterIndex, reader, length); }
    public void setNClob(int parameterIndex, NClob x) throws SQLException { thePreparedStatement.setNClob(parameterIndex, x); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { thePreparedStatement.setClob(parameterIndex, reader, length); }
    /**
     * Blob and Clob values can be bound from a stream or reader here instead of from a driver
     * object, with the length passed as given.
     */
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { thePreparedStatement.setBlob(parameterIndex, x, length); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { thePreparedStatement.setNClob(parameterIndex, reader, length); }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { thePreparedStatement.setSQLXML(parameterIndex, xmlObject); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { thePreparedStatement.setAsciiStream(parameterIndex, x, length); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { thePreparedStatement.setBinaryStream(parameterIndex, x, length); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { thePreparedStatement.setCharacterStream(parameterIndex, reader, length); }
    /**
     * The forms without a length let the driver read the stream or reader to its end.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { thePreparedStatement.setAsciiStream(parameterIndex, x); }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { thePreparedStatement.setBinaryStream(parameterIndex, x); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { thePreparedStatement.setCharacterStream(parameterIndex, reader); }
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { thePreparedStatement.setNCharacterStream(parameterIndex, reader); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { thePreparedStatement.setClob(parameterIndex, reader); }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException { thePreparedStatement.setBlob(parameterIndex, x); }
    /**
     * No state here records which parameters were set, so clearing or rebinding happens entirely
     * in the driver.
     */
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { thePreparedStatement.setNClob(parameterIndex, reader); }
}
