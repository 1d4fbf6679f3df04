/*
 * Wraps a driver ResultSet. Cursor moves, metadata reads, row refreshes, row inserts and row
 * updates call an inherited slowdown hook before reaching the driver. Apart from getStatement,
 * every other column read, column update, status query and setting is forwarded unchanged to the
 * result set held in real. A wrapper is built from a producer: the producer's connection wrapper
 * goes to the superclass, and getStatement may return the producer itself in place of the driver's
 * statement. Each wrapper forwards to exactly one driver result set, fixed at construction.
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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * The three slowdown hooks called below are not defined here, so they come from
 * AbstractSlowdownWrapper or its superclasses. This class decides only which JDBC calls trigger
 * which hook.
 */
class ResultSetSlowdownWrapper extends AbstractSlowdownWrapper implements ResultSet {

    /**
     * The superclass receives producer.getConnectionWrapper() rather than the producer itself.
     * Because that method is called on producer directly, a null producer fails here with a
     * NullPointerException before any field is set.
     */
    ResultSetSlowdownWrapper(AbstractSlowdownResultSetProducer producer, ResultSet rs, String sql) {
        super(producer.getConnectionWrapper());
        this.producer = producer;
        real = rs;
    }
    /**
     * The object that created this result set. Besides the constructor, it is read only in
     * getStatement, which returns it when it is itself a Statement.
     */
    private final AbstractSlowdownResultSetProducer producer;
    /**
     * The driver result set that every forwarded call ends at. It is final, so a wrapper never
     * switches to another result set after construction.
     */
    private final ResultSet real;

    @Override
    public boolean absolute(int row) throws SQLException {
        // Each cursor-moving call runs slowdownCursorMovement once before the driver moves:
        // absolute here, and afterLast, beforeFirst, first, last, next, previous and relative
        // below. The hook runs even when the move then fails or returns false. For example,
        // reading a ten-row set with a next() loop runs the hook eleven times, because the final
        // call that returns false also pays it.
        slowdownCursorMovement(); return real.absolute(row);
    }

    @Override
    public void afterLast() throws SQLException {
        slowdownCursorMovement(); real.afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException {
        slowdownCursorMovement(); real.beforeFirst();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        // cancelRowUpdates only drops values staged on the current row, and it reaches the driver
        // with no hook.
        real.cancelRowUpdates();
    }

    @Override
    public void clearWarnings() throws SQLException {
        real.clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        // Closes only the driver result set; this class keeps no closed flag of its own. isClosed
        // below asks the driver, so it reflects exactly this call.
        real.close();
    }

    @Override
    public void deleteRow() throws SQLException {
        // Goes straight to the driver with no hook, unlike insertRow and updateRow, which run the
        // statement-style hook first.
        real.deleteRow();
    }

    @Override
    public int findColumn(String columnName) throws SQLException {
        return real.findColumn(columnName);
    }

    @Override
    public boolean first() throws SQLException {
        slowdownCursorMovement(); return real.first();
    }

    @Override
    public Array getArray(int i) throws SQLException {
        // From here on, each column getter forwards the index or name unchanged and runs no hook.
        // Reading many columns of one row therefore adds nothing beyond the single cursor hook
        // paid when moving to that row. For example, reading twenty columns on each of five rows
        // runs the cursor hook five times and no other hook.
        return real.getArray(i);
    }

    @Override
    public Array getArray(String colName) throws SQLException {
        return real.getArray(colName);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return real.getAsciiStream(columnIndex);
    }

    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return real.getAsciiStream(columnName);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // The deprecated scale-taking overloads are forwarded as well, so any rounding to scale is
        // done by the driver.
        return real.getBigDecimal(columnIndex, scale);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return real.getBigDecimal(columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return real.getBigDecimal(columnName, scale);
    }

    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return real.getBigDecimal(columnName);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return real.getBinaryStream(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return real.getBinaryStream(columnName);
    }

    @Override
    public Blob getBlob(int i) throws SQLException {
        return real.getBlob(i);
    }

    @Override
    public Blob getBlob(String colName) throws SQLException {
        return real.getBlob(colName);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        return real.getBoolean(columnIndex);
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        return real.getBoolean(columnName);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return real.getByte(columnIndex);
    }

    @Override
    public byte getByte(String columnName) throws SQLException {
        return real.getByte(columnName);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return real.getBytes(columnIndex);
    }

    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        return real.getBytes(columnName);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return real.getCharacterStream(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {
        return real.getCharacterStream(columnName);
    }

    @Override
    public Clob getClob(int i) throws SQLException {
        return real.getClob(i);
    }

    @Override
    public Clob getClob(String colName) throws SQLException {
        return real.getClob(colName);
    }

    @Override
    public int getConcurrency() throws SQLException {
        return real.getConcurrency();
    }

    @Override
    public String getCursorName() throws SQLException {
        return real.getCursorName();
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return real.getDate(columnIndex, cal);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return real.getDate(columnIndex);
    }

    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return real.getDate(columnName, cal);
    }

    @Override
    public Date getDate(String columnName) throws SQLException {
        return real.getDate(columnName);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return real.getDouble(columnIndex);
    }

    @Override
    public double getDouble(String columnName) throws SQLException {
        return real.getDouble(columnName);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        // Fetch direction and size are read from and written to the driver result set. Changing
        // the fetch size does not change how often the hook runs: it stays at one call per cursor
        // move, however many rows the driver fetches at a time.
        return real.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return real.getFetchSize();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return real.getFloat(columnIndex);
    }

    @Override
    public float getFloat(String columnName) throws SQLException {
        return real.getFloat(columnName);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return real.getInt(columnIndex);
    }

    @Override
    public int getInt(String columnName) throws SQLException {
        return real.getInt(columnName);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return real.getLong(columnIndex);
    }

    @Override
    public long getLong(String columnName) throws SQLException {
        return real.getLong(columnName);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Uses the query-style hook, the same one the prepared-statement wrapper runs before
        // executeQuery, so a metadata request is treated like a query execution. Nothing is
        // cached, so two calls run the hook twice.
        slowdownQueryExecution();
        return real.getMetaData();
    }

    @Override
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        return real.getObject(i, map);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return real.getObject(columnIndex);
    }

    @Override
    public Object getObject(String colName, Map<String, Class<?>> map) throws SQLException {
        return real.getObject(colName, map);
    }

    @Override
    public Object getObject(String columnName) throws SQLException {
        return real.getObject(columnName);
    }

    @Override
    public Ref getRef(int i) throws SQLException {
        return real.getRef(i);
    }

    @Override
    public Ref getRef(String colName) throws SQLException {
        return real.getRef(colName);
    }

    @Override
    public int getRow() throws SQLException {
        // getRow only reports the current position, so it runs no hook even though it concerns the
        // cursor.
        return real.getRow();
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return real.getShort(columnIndex);
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        return real.getShort(columnName);
    }

    @Override
    public Statement getStatement() throws SQLException {
        // When the producer is itself a Statement, it is returned in place of the driver's
        // statement, so code that walks from a result set back to its statement lands on the
        // producer. Otherwise the driver's own statement is returned as is.
        if (producer instanceof Statement)return (Statement)producer;
        Statement result = real.getStatement();
        return result;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return real.getString(columnIndex);
    }

    @Override
    public String getString(String columnName) throws SQLException {
        return real.getString(columnName);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return real.getTime(columnIndex, cal);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return real.getTime(columnIndex);
    }

    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return real.getTime(columnName, cal);
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        return real.getTime(columnName);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return real.getTimestamp(columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return real.getTimestamp(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return real.getTimestamp(columnName, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return real.getTimestamp(columnName);
    }

    @Override
    public int getType() throws SQLException {
        return real.getType();
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return real.getUnicodeStream(columnIndex);
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return real.getUnicodeStream(columnName);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        return real.getURL(columnIndex);
    }

    @Override
    public URL getURL(String columnName) throws SQLException {
        return real.getURL(columnName);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return real.getWarnings();
    }

    @Override
    public void insertRow() throws SQLException {
        // Writes the staged insert row to the database, so it runs the statement-style hook, the
        // same one execute and executeUpdate use on prepared statements. The column update calls
        // that stage the values run no hook, so the hook is paid once per inserted row.
        slowdownStatementExecution(); real.insertRow();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        // Position queries like this one and the three that follow run no hook; only calls that
        // actually move the cursor do.
        return real.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return real.isBeforeFirst();
    }

    @Override
    public boolean isFirst() throws SQLException {
        return real.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        return real.isLast();
    }

    @Override
    public boolean last() throws SQLException {
        slowdownCursorMovement(); return real.last();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        // Moves the cursor back from the insert row without the cursor hook, and moveToInsertRow
        // below does the same in the other direction.
        real.moveToCurrentRow();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        real.moveToInsertRow();
    }

    @Override
    public boolean next() throws SQLException {
        slowdownCursorMovement(); return real.next();
    }

    @Override
    public boolean previous() throws SQLException {
        slowdownCursorMovement(); return real.previous();
    }

    @Override
    public void refreshRow() throws SQLException {
        // Rereads the current row from the database, so it uses the query-style hook, unlike
        // cursor moves, which use slowdownCursorMovement.
        slowdownQueryExecution(); real.refreshRow();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        slowdownCursorMovement(); return real.relative(rows);
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return real.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return real.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return real.rowUpdated();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        real.setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        real.setFetchSize(rows);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        // From here on, each column update forwards unchanged and only stages a value in the
        // driver result set. Nothing reaches the database until insertRow or updateRow, which
        // carry the statement-style hook.
        real.updateArray(columnIndex, x);
    }

    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        real.updateArray(columnName, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        real.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        real.updateAsciiStream(columnName, x, length);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        real.updateBigDecimal(columnIndex, x);
    }

    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        real.updateBigDecimal(columnName, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        real.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        real.updateBinaryStream(columnName, x, length);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        real.updateBlob(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        real.updateBlob(columnName, x);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        real.updateBoolean(columnIndex, x);
    }

    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        real.updateBoolean(columnName, x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        real.updateByte(columnIndex, x);
    }

    @Override
    public void updateByte(String columnName, byte x) throws SQLException {
        real.updateByte(columnName, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        real.updateBytes(columnIndex, x);
    }

    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        real.updateBytes(columnName, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        real.updateCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        real.updateCharacterStream(columnName, reader, length);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        real.updateClob(columnIndex, x);
    }

    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        real.updateClob(columnName, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        real.updateDate(columnIndex, x);
    }

    @Override
    public void updateDate(String columnName, Date x) throws SQLException {
        real.updateDate(columnName, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        real.updateDouble(columnIndex, x);
    }

    @Override
    public void updateDouble(String columnName, double x) throws SQLException {
        real.updateDouble(columnName, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        real.updateFloat(columnIndex, x);
    }

    @Override
    public void updateFloat(String columnName, float x) throws SQLException {
        real.updateFloat(columnName, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        real.updateInt(columnIndex, x);
    }

    @Override
    public void updateInt(String columnName, int x) throws SQLException {
        real.updateInt(columnName, x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        real.updateLong(columnIndex, x);
    }

    @Override
    public void updateLong(String columnName, long x) throws SQLException {
        real.updateLong(columnName, x);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        real.updateNull(columnIndex);
    }

    @Override
    public void updateNull(String columnName) throws SQLException {
        real.updateNull(columnName);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        // The scale argument is passed through, so how an Object value is rounded or converted is
        // left to the driver.
        real.updateObject(columnIndex, x, scale);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        real.updateObject(columnIndex, x);
    }

    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        real.updateObject(columnName, x, scale);
    }

    @Override
    public void updateObject(String columnName, Object x) throws SQLException {
        real.updateObject(columnName, x);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        real.updateRef(columnIndex, x);
    }

    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        real.updateRef(columnName, x);
    }

    @Override
    public void updateRow() throws SQLException {
        // Same statement-style hook as insertRow, run once per row written, regardless of how many
        // columns were staged before the call.
        slowdownStatementExecution(); real.updateRow();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        real.updateShort(columnIndex, x);
    }

    @Override
    public void updateShort(String columnName, short x) throws SQLException {
        real.updateShort(columnName, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        real.updateString(columnIndex, x);
    }

    @Override
    public void updateString(String columnName, String x) throws SQLException {
        real.updateString(columnName, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        real.updateTime(columnIndex, x);
    }

    @Override
    public void updateTime(String columnName, Time x) throws SQLException {
        real.updateTime(columnName, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        real.updateTimestamp(columnIndex, x);
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        real.updateTimestamp(columnName, x);
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Reports on the last getter call made on the driver result set. Every getter here
        // forwards directly, so no intermediate value in this class can make the answer disagree
        // with the column actually read.
        return real.wasNull();
    }

    // JDBC 4.0 and 4.1 methods, delegated to the driver
    public RowId getRowId(int columnIndex) throws SQLException { return real.getRowId(columnIndex); }
    /**
     * The one-line JDBC 4 getters and updaters below forward one-to-one with no hook. This
     * includes the long-length and length-free stream overloads, each of which calls the driver
     * overload with the same signature.
     */
    public RowId getRowId(String columnLabel) throws SQLException { return real.getRowId(columnLabel); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { real.updateRowId(columnIndex, x); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { real.updateRowId(columnLabel, x); }
    public int getHoldability() throws SQLException { return real.getHoldability(); }
    /**
     * Asks the driver result set, so closing it through this wrapper's close is reported here.
     */
    public boolean isClosed() throws SQLException { return real.isClosed(); }
    public void updateNString(int columnIndex, String value) throws SQLException { real.updateNString(columnIndex, value); }
    public void updateNString(String columnLabel, String value) throws SQLException { real.updateNString(columnLabel, value); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { real.updateNClob(columnIndex, x); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { real.updateNClob(columnLabel, x); }
    public NClob getNClob(int columnIndex) throws SQLException { return real.getNClob(columnIndex); }
    public NClob getNClob(String columnLabel) throws SQLException { return real.getNClob(columnLabel); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { return real.getSQLXML(columnIndex); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { return real.getSQLXML(columnLabel); }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { real.updateSQLXML(columnIndex, xmlObject); }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { real.updateSQLXML(columnLabel, xmlObject); }
    public String getNString(int columnIndex) throws SQLException { return real.getNString(columnIndex); }
    public String getNString(String columnLabel) throws SQLException { return real.getNString(columnLabel); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { return real.getNCharacterStream(columnIndex); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { return real.getNCharacterStream(columnLabel); }
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { real.updateNCharacterStream(columnIndex, reader, length); }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { real.updateNCharacterStream(columnLabel, reader, length); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { real.updateAsciiStream(columnIndex, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { real.updateBinaryStream(columnIndex, x, length); }
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { real.updateCharacterStream(columnIndex, reader, length); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { real.updateAsciiStream(columnLabel, x, length); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { real.updateBinaryStream(columnLabel, x, length); }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { real.updateCharacterStream(columnLabel, reader, length); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { real.updateBlob(columnIndex, x, length); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { real.updateBlob(columnLabel, x, length); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { real.updateClob(columnIndex, reader, length); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { real.updateClob(columnLabel, reader, length); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { real.updateNClob(columnIndex, reader, length); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { real.updateNClob(columnLabel, reader, length); }
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { real.updateNCharacterStream(columnIndex, reader); }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { real.updateNCharacterStream(columnLabel, reader); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { real.updateAsciiStream(columnIndex, x); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { real.updateBinaryStream(columnIndex, x); }
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { real.updateCharacterStream(columnIndex, reader); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { real.updateAsciiStream(columnLabel, x); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { real.updateBinaryStream(columnLabel, x); }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { real.updateCharacterStream(columnLabel, reader); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { real.updateBlob(columnIndex, x); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { real.updateBlob(columnLabel, x); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { real.updateClob(columnIndex, reader); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { real.updateClob(columnLabel, reader); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { real.updateNClob(columnIndex, reader); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { real.updateNClob(columnLabel, reader); }
    /**
     * The typed getObject overloads let the driver do the conversion, so the driver decides which
     * target classes work.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return real.getObject(columnIndex, type); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return real.getObject(columnLabel, type); }
    /**
     * Both calls are answered by the driver result set, not by checking this wrapper's own class.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { return real.unwrap(type); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { return real.isWrapperFor(type); }
}
