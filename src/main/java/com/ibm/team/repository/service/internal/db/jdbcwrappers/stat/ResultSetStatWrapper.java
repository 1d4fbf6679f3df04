/*
 * Decorates a driver result set to gather statistics for one query: next counts each row it
 * reaches, and the first call of recordData turns three timestamps into two durations. Execution
 * time runs from operationStart, given by the producing statement wrapper, to getCreationStart
 * from the base class; read time runs from that point to now(). Both go with the row count to
 * sqlTxLogger.logResultSetTime and, with the SQL, to collect. close always ends by calling
 * recordData and then producer.resultSetClosed, even when the driver's close throws. Apart from
 * next, close and getStatement, each ResultSet method forwards to the driver without counting or
 * timing.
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
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Result set decorator that counts the rows read and, when the result set is closed (or its
 * statement moves on), reports the query's execution time, the time spent reading rows and the
 * row count through collect.
 */
public class ResultSetStatWrapper extends AbstractStatWrapper implements ResultSet {

    /**
     * The statement wrapper that made this result set; it is told each time this one closes and is
     * returned by getStatement when it implements Statement.
     */
    private final ResultSetProducer producer;
    /**
     * The driver's result set that all reads, moves and updates go to.
     */
    private final ResultSet real;
    /**
     * Query text handed to collect together with the timings and row count.
     */
    private final String sql;
    /**
     * Start of the query's execution, given by the producer; it is subtracted from
     * getCreationStart, so it must come from the same clock as now().
     */
    private final long operationStart;
    /**
     * Rows reached by next only; first, last, absolute, relative and previous move the cursor
     * without changing it. Three true returns followed by false leave it at 3.
     */
    private int rows = 0;
    /**
     * Flag that limits recordData to a single report per result set.
     */
    private boolean recorded = false;

    /**
     * @param producer the statement wrapper that produced the result set
     * @param real the driver's result set
     * @param sql the query text
     * @param operationStart when the query execution started
     */
    public ResultSetStatWrapper(ResultSetProducer producer, ResultSet real, String sql, long operationStart) {
        // This constructor takes no timestamp itself; the split point between execution and
        // reading is getCreationStart from the base class.
        super();
        this.producer = producer;
        this.real = real;
        this.sql = sql;
        this.operationStart = operationStart;
    }

    /**
     * Reports the timings and row count once; later calls do nothing.
     */
    public synchronized void recordData() {
        // synchronized makes this check and the set below one step, so a close and another caller
        // racing into recordData produce only one report.
        if (recorded) {
            return;
        }
        recorded = true;
        // Clamped at zero so a start later than getCreationStart gives 0 rather than a negative
        // time; operationStart 100 and creation start 130 give 30.
        long executionTime = Math.max(0L, getCreationStart() - operationStart);
        // Time from creation to this call, likewise clamped; with creation start 130 and now() 180
        // it is 50, in the same units as the timestamps.
        long readTime = Math.max(0L, now() - getCreationStart());
        // The logger receives the read time converted by timeToMilliseconds, while collect below
        // gets both durations as computed.
        sqlTxLogger.logResultSetTime(timeToMilliseconds(readTime), rows);
        collect(sql, executionTime, readTime, rows);
    }

    /** Counts the rows read. */
    public boolean next() throws SQLException {
        // The driver is called first, so a driver exception leaves rows unchanged.
        boolean more = real.next();
        // false marks the end of the rows and is not counted; an empty result set is reported with
        // rows at 0.
        if (more) {
            rows++;
        }
        return more;
    }

    /** Records the statistics and tells the producer, even if the driver's close fails. */
    public void close() throws SQLException {
        // The driver's close comes first; the finally block below runs whether or not it throws.
        try {
            real.close();
        } finally {
            // Statistics are recorded before the producer is told; on a repeated close recordData
            // does nothing but resultSetClosed is called again.
            recordData();
            producer.resultSetClosed(this);
        }
    }

    /** Returns the statement wrapper, so that callers stay inside the wrapped chain. */
    public Statement getStatement() throws SQLException {
        // Falls back to the driver's statement when the producer is not a Statement, in which case
        // the caller leaves the wrapped chain.
        return producer instanceof Statement ? (Statement) producer : real.getStatement();
    }

    // Delegated to the driver
    public boolean wasNull() throws SQLException { return real.wasNull(); }
    public String getString(int columnIndex) throws SQLException { return real.getString(columnIndex); }
    public boolean getBoolean(int columnIndex) throws SQLException { return real.getBoolean(columnIndex); }
    public byte getByte(int columnIndex) throws SQLException { return real.getByte(columnIndex); }
    public short getShort(int columnIndex) throws SQLException { return real.getShort(columnIndex); }
    public int getInt(int columnIndex) throws SQLException { return real.getInt(columnIndex); }
    public long getLong(int columnIndex) throws SQLException { return real.getLong(columnIndex); }
    public float getFloat(int columnIndex) throws SQLException { return real.getFloat(columnIndex); }
    public double getDouble(int columnIndex) throws SQLException { return real.getDouble(columnIndex); }
    /**
     * The getBigDecimal form with a scale is deprecated in JDBC; the wrapper still passes it on
     * unchanged.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return real.getBigDecimal(columnIndex, scale); }
    public byte[] getBytes(int columnIndex) throws SQLException { return real.getBytes(columnIndex); }
    public Date getDate(int columnIndex) throws SQLException { return real.getDate(columnIndex); }
    public Time getTime(int columnIndex) throws SQLException { return real.getTime(columnIndex); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { return real.getTimestamp(columnIndex); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { return real.getAsciiStream(columnIndex); }
    /**
     * getUnicodeStream is deprecated in JDBC; the wrapper still forwards it.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { return real.getUnicodeStream(columnIndex); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { return real.getBinaryStream(columnIndex); }
    public String getString(String columnLabel) throws SQLException { return real.getString(columnLabel); }
    public boolean getBoolean(String columnLabel) throws SQLException { return real.getBoolean(columnLabel); }
    public byte getByte(String columnLabel) throws SQLException { return real.getByte(columnLabel); }
    public short getShort(String columnLabel) throws SQLException { return real.getShort(columnLabel); }
    public int getInt(String columnLabel) throws SQLException { return real.getInt(columnLabel); }
    public long getLong(String columnLabel) throws SQLException { return real.getLong(columnLabel); }
    public float getFloat(String columnLabel) throws SQLException { return real.getFloat(columnLabel); }
    public double getDouble(String columnLabel) throws SQLException { return real.getDouble(columnLabel); }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return real.getBigDecimal(columnLabel, scale); }
    public byte[] getBytes(String columnLabel) throws SQLException { return real.getBytes(columnLabel); }
    public Date getDate(String columnLabel) throws SQLException { return real.getDate(columnLabel); }
    public Time getTime(String columnLabel) throws SQLException { return real.getTime(columnLabel); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { return real.getTimestamp(columnLabel); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { return real.getAsciiStream(columnLabel); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { return real.getUnicodeStream(columnLabel); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { return real.getBinaryStream(columnLabel); }
    /**
     * Warnings come from the driver's result set; the wrapper adds none of its own.
     */
    public SQLWarning getWarnings() throws SQLException { return real.getWarnings(); }
    public void clearWarnings() throws SQLException { real.clearWarnings(); }
    public String getCursorName() throws SQLException { return real.getCursorName(); }
    /**
     * The metadata is the driver's own object and is not wrapped.
     */
    public ResultSetMetaData getMetaData() throws SQLException { return real.getMetaData(); }
    public Object getObject(int columnIndex) throws SQLException { return real.getObject(columnIndex); }
    public Object getObject(String columnLabel) throws SQLException { return real.getObject(columnLabel); }
    /**
     * findColumn is answered by the driver; the wrapper keeps no column cache.
     */
    public int findColumn(String columnLabel) throws SQLException { return real.findColumn(columnLabel); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { return real.getCharacterStream(columnIndex); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { return real.getCharacterStream(columnLabel); }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return real.getBigDecimal(columnIndex); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return real.getBigDecimal(columnLabel); }
    public boolean isBeforeFirst() throws SQLException { return real.isBeforeFirst(); }
    public boolean isAfterLast() throws SQLException { return real.isAfterLast(); }
    public boolean isFirst() throws SQLException { return real.isFirst(); }
    public boolean isLast() throws SQLException { return real.isLast(); }
    /**
     * beforeFirst rewinds the cursor but rows keeps its count, so reading three rows, rewinding
     * and reading them again through next reports 6.
     */
    public void beforeFirst() throws SQLException { real.beforeFirst(); }
    public void afterLast() throws SQLException { real.afterLast(); }
    /**
     * Scroll moves such as first and last are not counted even when they land on a row.
     */
    public boolean first() throws SQLException { return real.first(); }
    public boolean last() throws SQLException { return real.last(); }
    public int getRow() throws SQLException { return real.getRow(); }
    /**
     * The int named columnIndex is passed to absolute as the target position; rows is not changed.
     */
    public boolean absolute(int columnIndex) throws SQLException { return real.absolute(columnIndex); }
    public boolean relative(int columnIndex) throws SQLException { return real.relative(columnIndex); }
    /**
     * previous moves back without lowering rows.
     */
    public boolean previous() throws SQLException { return real.previous(); }
    /**
     * The int named columnIndex is passed on as the fetch direction.
     */
    public void setFetchDirection(int columnIndex) throws SQLException { real.setFetchDirection(columnIndex); }
    public int getFetchDirection() throws SQLException { return real.getFetchDirection(); }
    /**
     * Likewise the int goes to the driver as the fetch size.
     */
    public void setFetchSize(int columnIndex) throws SQLException { real.setFetchSize(columnIndex); }
    public int getFetchSize() throws SQLException { return real.getFetchSize(); }
    public int getType() throws SQLException { return real.getType(); }
    public int getConcurrency() throws SQLException { return real.getConcurrency(); }
    public boolean rowUpdated() throws SQLException { return real.rowUpdated(); }
    public boolean rowInserted() throws SQLException { return real.rowInserted(); }
    public boolean rowDeleted() throws SQLException { return real.rowDeleted(); }
    /**
     * Column updates go straight to the driver; the wrapper records no changes.
     */
    public void updateNull(int columnIndex) throws SQLException { real.updateNull(columnIndex); }
    public void updateBoolean(int columnIndex, boolean flag) throws SQLException { real.updateBoolean(columnIndex, flag); }
    public void updateByte(int columnIndex, byte x) throws SQLException { real.updateByte(columnIndex, x); }
    public void updateShort(int columnIndex, short x) throws SQLException { real.updateShort(columnIndex, x); }
    public void updateInt(int columnIndex, int x) throws SQLException { real.updateInt(columnIndex, x); }
    /**
     * The long named length is the new column value handed to updateLong.
     */
    public void updateLong(int columnIndex, long length) throws SQLException { real.updateLong(columnIndex, length); }
    public void updateFloat(int columnIndex, float x) throws SQLException { real.updateFloat(columnIndex, x); }
    public void updateDouble(int columnIndex, double x) throws SQLException { real.updateDouble(columnIndex, x); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { real.updateBigDecimal(columnIndex, x); }
    public void updateString(int columnIndex, String value) throws SQLException { real.updateString(columnIndex, value); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { real.updateBytes(columnIndex, x); }
    public void updateDate(int columnIndex, Date x) throws SQLException { real.updateDate(columnIndex, x); }
    public void updateTime(int columnIndex, Time x) throws SQLException { real.updateTime(columnIndex, x); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { real.updateTimestamp(columnIndex, x); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { real.updateAsciiStream(columnIndex, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { real.updateBinaryStream(columnIndex, x, length); }
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { real.updateCharacterStream(columnIndex, reader, length); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { real.updateObject(columnIndex, x, scaleOrLength); }
    public void updateObject(int columnIndex, Object x) throws SQLException { real.updateObject(columnIndex, x); }
    public void updateNull(String columnLabel) throws SQLException { real.updateNull(columnLabel); }
    public void updateBoolean(String columnLabel, boolean flag) throws SQLException { real.updateBoolean(columnLabel, flag); }
    public void updateByte(String columnLabel, byte x) throws SQLException { real.updateByte(columnLabel, x); }
    public void updateShort(String columnLabel, short x) throws SQLException { real.updateShort(columnLabel, x); }
    public void updateInt(String columnLabel, int x) throws SQLException { real.updateInt(columnLabel, x); }
    public void updateLong(String columnLabel, long length) throws SQLException { real.updateLong(columnLabel, length); }
    public void updateFloat(String columnLabel, float x) throws SQLException { real.updateFloat(columnLabel, x); }
    public void updateDouble(String columnLabel, double x) throws SQLException { real.updateDouble(columnLabel, x); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { real.updateBigDecimal(columnLabel, x); }
    public void updateString(String columnLabel, String value) throws SQLException { real.updateString(columnLabel, value); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { real.updateBytes(columnLabel, x); }
    public void updateDate(String columnLabel, Date x) throws SQLException { real.updateDate(columnLabel, x); }
    public void updateTime(String columnLabel, Time x) throws SQLException { real.updateTime(columnLabel, x); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { real.updateTimestamp(columnLabel, x); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { real.updateAsciiStream(columnLabel, x, length); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { real.updateBinaryStream(columnLabel, x, length); }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { real.updateCharacterStream(columnLabel, reader, length); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { real.updateObject(columnLabel, x, scaleOrLength); }
    public void updateObject(String columnLabel, Object x) throws SQLException { real.updateObject(columnLabel, x); }
    /**
     * insertRow, updateRow and deleteRow write through the driver and affect neither the row count
     * nor the timings.
     */
    public void insertRow() throws SQLException { real.insertRow(); }
    public void updateRow() throws SQLException { real.updateRow(); }
    public void deleteRow() throws SQLException { real.deleteRow(); }
    public void refreshRow() throws SQLException { real.refreshRow(); }
    public void cancelRowUpdates() throws SQLException { real.cancelRowUpdates(); }
    /**
     * Moving to the insert row and back leaves rows unchanged, since only next counts.
     */
    public void moveToInsertRow() throws SQLException { real.moveToInsertRow(); }
    public void moveToCurrentRow() throws SQLException { real.moveToCurrentRow(); }
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return real.getObject(columnIndex, map); }
    public Ref getRef(int columnIndex) throws SQLException { return real.getRef(columnIndex); }
    /**
     * LOB objects are the driver's own; what happens to them after close is up to the driver.
     */
    public Blob getBlob(int columnIndex) throws SQLException { return real.getBlob(columnIndex); }
    public Clob getClob(int columnIndex) throws SQLException { return real.getClob(columnIndex); }
    public Array getArray(int columnIndex) throws SQLException { return real.getArray(columnIndex); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return real.getObject(columnLabel, map); }
    public Ref getRef(String columnLabel) throws SQLException { return real.getRef(columnLabel); }
    public Blob getBlob(String columnLabel) throws SQLException { return real.getBlob(columnLabel); }
    public Clob getClob(String columnLabel) throws SQLException { return real.getClob(columnLabel); }
    public Array getArray(String columnLabel) throws SQLException { return real.getArray(columnLabel); }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { return real.getDate(columnIndex, cal); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { return real.getDate(columnLabel, cal); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { return real.getTime(columnIndex, cal); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { return real.getTime(columnLabel, cal); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return real.getTimestamp(columnIndex, cal); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return real.getTimestamp(columnLabel, cal); }
    public URL getURL(int columnIndex) throws SQLException { return real.getURL(columnIndex); }
    public URL getURL(String columnLabel) throws SQLException { return real.getURL(columnLabel); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { real.updateRef(columnIndex, x); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { real.updateRef(columnLabel, x); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { real.updateBlob(columnIndex, x); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { real.updateBlob(columnLabel, x); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { real.updateClob(columnIndex, x); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { real.updateClob(columnLabel, x); }
    public void updateArray(int columnIndex, Array x) throws SQLException { real.updateArray(columnIndex, x); }
    public void updateArray(String columnLabel, Array x) throws SQLException { real.updateArray(columnLabel, x); }
    public RowId getRowId(int columnIndex) throws SQLException { return real.getRowId(columnIndex); }
    public RowId getRowId(String columnLabel) throws SQLException { return real.getRowId(columnLabel); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { real.updateRowId(columnIndex, x); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { real.updateRowId(columnLabel, x); }
    public int getHoldability() throws SQLException { return real.getHoldability(); }
    /**
     * Reports the driver's state; closing the driver's result set any other way, for example after
     * unwrap, skips this class's close, so neither recordData nor resultSetClosed is run by it.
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
    /**
     * Stream updates with a long length pass both the reader and the length on untouched.
     */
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
    /**
     * Stream updates without a length leave it to the driver how much of the stream is read.
     */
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
     * The typed getObject converts in the driver; the wrapper adds no conversion.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return real.getObject(columnIndex, type); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return real.getObject(columnLabel, type); }
    /**
     * unwrap reaches the driver's object, and rows read through it bypass the row count.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { return real.unwrap(type); }
    /**
     * Checks only the driver's result set, never this wrapper's own types.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException { return real.isWrapperFor(type); }
}
