/*
 * Wraps a JDBC ResultSet so that every SQLException from the wrapped result set goes through
 * logAndReturnException together with the method name and the call's arguments, and the exception
 * that method returns is thrown to the caller. Results and return values pass through unchanged.
 * Nothing is cached between calls. The producer, the statement-level wrapper that made this result
 * set, supplies the provider and connection the base class asks for, and is the statement that
 * getStatement hands back when it is a Statement. The query text is only stored and returned on
 * request.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.errlog;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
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
import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * Result set decorator that logs the SQLExceptions of its calls through the provider of the
 * statement wrapper that produced it.
 */
public class ResultSetErrLogWrapper extends AbstractErrLogWrapper implements ResultSet {

    /**
     * Provider and connection lookups go back to this object on each call; nothing from it is
     * captured at construction.
     */
    private final AbstractErrLogResultSetProducer producer;
    /**
     * Every ResultSet method forwards here; being final, it is never replaced after construction.
     */
    private final ResultSet real;
    /**
     * May be null. None of the forwarding methods below pass it to logAndReturnException; it is
     * read only by getQueryString.
     */
    private final String queryString;

    /**
     * @param producer the statement wrapper that produced the result set
     * @param real the result set to wrap
     * @param queryString the query text, or null
     */
    public ResultSetErrLogWrapper(AbstractErrLogResultSetProducer producer, ResultSet real, String queryString) {
        // The base class receives nothing here; it reaches the provider and the connection through
        // the two overridden getters below.
        super();
        this.producer = producer;
        this.real = real;
        this.queryString = queryString;
    }

    /** {@inheritDoc} */
    @Override
    protected IDbProvider getProvider() {
        // Looked up from the producer each time it is asked for, with no copy kept in this
        // wrapper.
        return producer.getProvider();
    }

    /** {@inheritDoc} */
    @Override
    protected Connection getConnection() {
        // The connection likewise comes from the producer, so this wrapper holds no connection
        // reference of its own, and whatever the producer returns, null included, passes straight
        // through.
        return producer.getConnection();
    }

    /**
     * @return the text of the query that produced the result set, or null
     */
    public String getQueryString() {
        // Returns the value given at construction unchanged, which may be null when the result set
        // was not tied to a known query text.
        return queryString;
    }

    /** Returns the statement wrapper, so that callers stay inside the wrapped chain. */
    public Statement getStatement() throws SQLException {
        // A producer that is itself a Statement is returned directly. A caller asking this result
        // set for its statement then gets the logging wrapper instead of the driver statement
        // inside it, and keeps its later calls logged.
        if (producer instanceof Statement) {
            return (Statement) producer;
        }
        // Reached only when the producer is not a Statement. The driver's own statement is
        // returned then, and a failure while fetching it is logged under "getStatement".
        try { return real.getStatement(); } catch (SQLException e) { throw logAndReturnException("getStatement", e); }
    }

    // Every call logs the exceptions it raises
    public boolean next() throws SQLException { try { return real.next(); } catch (SQLException e) { throw logAndReturnException("next", e); } }
    /**
     * Only the wrapped result set is closed; the producer and its statement are not touched, and a
     * failing close is still logged and rethrown.
     */
    public void close() throws SQLException { try { real.close(); } catch (SQLException e) { throw logAndReturnException("close", e); } }
    /**
     * Each getter here forwards directly with no extra reads on the real result set in between, so
     * this answer always refers to the last getter called through this wrapper.
     */
    public boolean wasNull() throws SQLException { try { return real.wasNull(); } catch (SQLException e) { throw logAndReturnException("wasNull", e); } }
    /**
     * Index getters log the column index. For example, a failure in getString(2) reaches
     * logAndReturnException as "getString", the exception and 2.
     */
    public String getString(int columnIndex) throws SQLException { try { return real.getString(columnIndex); } catch (SQLException e) { throw logAndReturnException("getString", e, columnIndex); } }
    public boolean getBoolean(int columnIndex) throws SQLException { try { return real.getBoolean(columnIndex); } catch (SQLException e) { throw logAndReturnException("getBoolean", e, columnIndex); } }
    public byte getByte(int columnIndex) throws SQLException { try { return real.getByte(columnIndex); } catch (SQLException e) { throw logAndReturnException("getByte", e, columnIndex); } }
    public short getShort(int columnIndex) throws SQLException { try { return real.getShort(columnIndex); } catch (SQLException e) { throw logAndReturnException("getShort", e, columnIndex); } }
    public int getInt(int columnIndex) throws SQLException { try { return real.getInt(columnIndex); } catch (SQLException e) { throw logAndReturnException("getInt", e, columnIndex); } }
    public long getLong(int columnIndex) throws SQLException { try { return real.getLong(columnIndex); } catch (SQLException e) { throw logAndReturnException("getLong", e, columnIndex); } }
    public float getFloat(int columnIndex) throws SQLException { try { return real.getFloat(columnIndex); } catch (SQLException e) { throw logAndReturnException("getFloat", e, columnIndex); } }
    public double getDouble(int columnIndex) throws SQLException { try { return real.getDouble(columnIndex); } catch (SQLException e) { throw logAndReturnException("getDouble", e, columnIndex); } }
    /**
     * Both the column index and the requested scale are logged, in that order.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { try { return real.getBigDecimal(columnIndex, scale); } catch (SQLException e) { throw logAndReturnException("getBigDecimal", e, columnIndex, scale); } }
    /**
     * The byte array comes straight from the driver; this wrapper does not copy it.
     */
    public byte[] getBytes(int columnIndex) throws SQLException { try { return real.getBytes(columnIndex); } catch (SQLException e) { throw logAndReturnException("getBytes", e, columnIndex); } }
    public Date getDate(int columnIndex) throws SQLException { try { return real.getDate(columnIndex); } catch (SQLException e) { throw logAndReturnException("getDate", e, columnIndex); } }
    public Time getTime(int columnIndex) throws SQLException { try { return real.getTime(columnIndex); } catch (SQLException e) { throw logAndReturnException("getTime", e, columnIndex); } }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { try { return real.getTimestamp(columnIndex); } catch (SQLException e) { throw logAndReturnException("getTimestamp", e, columnIndex); } }
    /**
     * Streams are handed back as the driver gives them. Reading from them later happens outside
     * this wrapper, so it is not logged here.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException { try { return real.getAsciiStream(columnIndex); } catch (SQLException e) { throw logAndReturnException("getAsciiStream", e, columnIndex); } }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { try { return real.getUnicodeStream(columnIndex); } catch (SQLException e) { throw logAndReturnException("getUnicodeStream", e, columnIndex); } }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { try { return real.getBinaryStream(columnIndex); } catch (SQLException e) { throw logAndReturnException("getBinaryStream", e, columnIndex); } }
    /**
     * Label getters mirror the index ones and log the label string instead. The same method name
     * can therefore appear in a log with either an int or a String argument.
     */
    public String getString(String columnLabel) throws SQLException { try { return real.getString(columnLabel); } catch (SQLException e) { throw logAndReturnException("getString", e, columnLabel); } }
    public boolean getBoolean(String columnLabel) throws SQLException { try { return real.getBoolean(columnLabel); } catch (SQLException e) { throw logAndReturnException("getBoolean", e, columnLabel); } }
    public byte getByte(String columnLabel) throws SQLException { try { return real.getByte(columnLabel); } catch (SQLException e) { throw logAndReturnException("getByte", e, columnLabel); } }
    public short getShort(String columnLabel) throws SQLException { try { return real.getShort(columnLabel); } catch (SQLException e) { throw logAndReturnException("getShort", e, columnLabel); } }
    public int getInt(String columnLabel) throws SQLException { try { return real.getInt(columnLabel); } catch (SQLException e) { throw logAndReturnException("getInt", e, columnLabel); } }
    public long getLong(String columnLabel) throws SQLException { try { return real.getLong(columnLabel); } catch (SQLException e) { throw logAndReturnException("getLong", e, columnLabel); } }
    public float getFloat(String columnLabel) throws SQLException { try { return real.getFloat(columnLabel); } catch (SQLException e) { throw logAndReturnException("getFloat", e, columnLabel); } }
    public double getDouble(String columnLabel) throws SQLException { try { return real.getDouble(columnLabel); } catch (SQLException e) { throw logAndReturnException("getDouble", e, columnLabel); } }
    /**
     * The label and the scale are both logged, matching the index form above.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { try { return real.getBigDecimal(columnLabel, scale); } catch (SQLException e) { throw logAndReturnException("getBigDecimal", e, columnLabel, scale); } }
    public byte[] getBytes(String columnLabel) throws SQLException { try { return real.getBytes(columnLabel); } catch (SQLException e) { throw logAndReturnException("getBytes", e, columnLabel); } }
    public Date getDate(String columnLabel) throws SQLException { try { return real.getDate(columnLabel); } catch (SQLException e) { throw logAndReturnException("getDate", e, columnLabel); } }
    public Time getTime(String columnLabel) throws SQLException { try { return real.getTime(columnLabel); } catch (SQLException e) { throw logAndReturnException("getTime", e, columnLabel); } }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { try { return real.getTimestamp(columnLabel); } catch (SQLException e) { throw logAndReturnException("getTimestamp", e, columnLabel); } }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { try { return real.getAsciiStream(columnLabel); } catch (SQLException e) { throw logAndReturnException("getAsciiStream", e, columnLabel); } }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { try { return real.getUnicodeStream(columnLabel); } catch (SQLException e) { throw logAndReturnException("getUnicodeStream", e, columnLabel); } }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { try { return real.getBinaryStream(columnLabel); } catch (SQLException e) { throw logAndReturnException("getBinaryStream", e, columnLabel); } }
    /**
     * Warnings are returned as the driver reports them and are not logged; only a failure to fetch
     * them is.
     */
    public SQLWarning getWarnings() throws SQLException { try { return real.getWarnings(); } catch (SQLException e) { throw logAndReturnException("getWarnings", e); } }
    public void clearWarnings() throws SQLException { try { real.clearWarnings(); } catch (SQLException e) { throw logAndReturnException("clearWarnings", e); } }
    public String getCursorName() throws SQLException { try { return real.getCursorName(); } catch (SQLException e) { throw logAndReturnException("getCursorName", e); } }
    /**
     * Metadata is returned unwrapped, so failures inside the metadata object do not pass through
     * this logging.
     */
    public ResultSetMetaData getMetaData() throws SQLException { try { return real.getMetaData(); } catch (SQLException e) { throw logAndReturnException("getMetaData", e); } }
    /**
     * Both getObject forms without extra arguments log only the column, index or label, next to
     * the method name.
     */
    public Object getObject(int columnIndex) throws SQLException { try { return real.getObject(columnIndex); } catch (SQLException e) { throw logAndReturnException("getObject", e, columnIndex); } }
    public Object getObject(String columnLabel) throws SQLException { try { return real.getObject(columnLabel); } catch (SQLException e) { throw logAndReturnException("getObject", e, columnLabel); } }
    /**
     * When no column has the given label, the driver's exception is logged with that label, so the
     * log names the column that was asked for.
     */
    public int findColumn(String columnLabel) throws SQLException { try { return real.findColumn(columnLabel); } catch (SQLException e) { throw logAndReturnException("findColumn", e, columnLabel); } }
    public Reader getCharacterStream(int columnIndex) throws SQLException { try { return real.getCharacterStream(columnIndex); } catch (SQLException e) { throw logAndReturnException("getCharacterStream", e, columnIndex); } }
    public Reader getCharacterStream(String columnLabel) throws SQLException { try { return real.getCharacterStream(columnLabel); } catch (SQLException e) { throw logAndReturnException("getCharacterStream", e, columnLabel); } }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { try { return real.getBigDecimal(columnIndex); } catch (SQLException e) { throw logAndReturnException("getBigDecimal", e, columnIndex); } }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { try { return real.getBigDecimal(columnLabel); } catch (SQLException e) { throw logAndReturnException("getBigDecimal", e, columnLabel); } }
    /**
     * Cursor-position queries take no arguments and log only their name.
     */
    public boolean isBeforeFirst() throws SQLException { try { return real.isBeforeFirst(); } catch (SQLException e) { throw logAndReturnException("isBeforeFirst", e); } }
    public boolean isAfterLast() throws SQLException { try { return real.isAfterLast(); } catch (SQLException e) { throw logAndReturnException("isAfterLast", e); } }
    public boolean isFirst() throws SQLException { try { return real.isFirst(); } catch (SQLException e) { throw logAndReturnException("isFirst", e); } }
    public boolean isLast() throws SQLException { try { return real.isLast(); } catch (SQLException e) { throw logAndReturnException("isLast", e); } }
    /**
     * Scrolling is forwarded to the real cursor. Whether it is allowed depends on the real result
     * set's type, and a refusal arrives here as an SQLException that is logged and rethrown.
     */
    public void beforeFirst() throws SQLException { try { real.beforeFirst(); } catch (SQLException e) { throw logAndReturnException("beforeFirst", e); } }
    public void afterLast() throws SQLException { try { real.afterLast(); } catch (SQLException e) { throw logAndReturnException("afterLast", e); } }
    public boolean first() throws SQLException { try { return real.first(); } catch (SQLException e) { throw logAndReturnException("first", e); } }
    public boolean last() throws SQLException { try { return real.last(); } catch (SQLException e) { throw logAndReturnException("last", e); } }
    public int getRow() throws SQLException { try { return real.getRow(); } catch (SQLException e) { throw logAndReturnException("getRow", e); } }
    /**
     * The argument named columnIndex is forwarded unchanged as the row argument of absolute and
     * relative, and it is logged as given.
     */
    public boolean absolute(int columnIndex) throws SQLException { try { return real.absolute(columnIndex); } catch (SQLException e) { throw logAndReturnException("absolute", e, columnIndex); } }
    public boolean relative(int columnIndex) throws SQLException { try { return real.relative(columnIndex); } catch (SQLException e) { throw logAndReturnException("relative", e, columnIndex); } }
    public boolean previous() throws SQLException { try { return real.previous(); } catch (SQLException e) { throw logAndReturnException("previous", e); } }
    /**
     * The fetch-direction argument, also named columnIndex, is forwarded and logged unchanged, and
     * so is the fetch size two lines below.
     */
    public void setFetchDirection(int columnIndex) throws SQLException { try { real.setFetchDirection(columnIndex); } catch (SQLException e) { throw logAndReturnException("setFetchDirection", e, columnIndex); } }
    public int getFetchDirection() throws SQLException { try { return real.getFetchDirection(); } catch (SQLException e) { throw logAndReturnException("getFetchDirection", e); } }
    public void setFetchSize(int columnIndex) throws SQLException { try { real.setFetchSize(columnIndex); } catch (SQLException e) { throw logAndReturnException("setFetchSize", e, columnIndex); } }
    public int getFetchSize() throws SQLException { try { return real.getFetchSize(); } catch (SQLException e) { throw logAndReturnException("getFetchSize", e); } }
    /**
     * Type and concurrency are read from the real result set each time; this wrapper keeps no copy
     * of them.
     */
    public int getType() throws SQLException { try { return real.getType(); } catch (SQLException e) { throw logAndReturnException("getType", e); } }
    public int getConcurrency() throws SQLException { try { return real.getConcurrency(); } catch (SQLException e) { throw logAndReturnException("getConcurrency", e); } }
    /**
     * The three row-state checks report on the real result set's current row and log only their
     * name.
     */
    public boolean rowUpdated() throws SQLException { try { return real.rowUpdated(); } catch (SQLException e) { throw logAndReturnException("rowUpdated", e); } }
    public boolean rowInserted() throws SQLException { try { return real.rowInserted(); } catch (SQLException e) { throw logAndReturnException("rowInserted", e); } }
    public boolean rowDeleted() throws SQLException { try { return real.rowDeleted(); } catch (SQLException e) { throw logAndReturnException("rowDeleted", e); } }
    /**
     * Update methods only stage values in the real result set's current row. Nothing reaches the
     * database until updateRow or insertRow, and each of those is forwarded and logged separately.
     */
    public void updateNull(int columnIndex) throws SQLException { try { real.updateNull(columnIndex); } catch (SQLException e) { throw logAndReturnException("updateNull", e, columnIndex); } }
    public void updateBoolean(int columnIndex, boolean flag) throws SQLException { try { real.updateBoolean(columnIndex, flag); } catch (SQLException e) { throw logAndReturnException("updateBoolean", e, columnIndex, flag); } }
    public void updateByte(int columnIndex, byte x) throws SQLException { try { real.updateByte(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateByte", e, columnIndex, x); } }
    public void updateShort(int columnIndex, short x) throws SQLException { try { real.updateShort(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateShort", e, columnIndex, x); } }
    public void updateInt(int columnIndex, int x) throws SQLException { try { real.updateInt(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateInt", e, columnIndex, x); } }
    public void updateLong(int columnIndex, long length) throws SQLException { try { real.updateLong(columnIndex, length); } catch (SQLException e) { throw logAndReturnException("updateLong", e, columnIndex, length); } }
    public void updateFloat(int columnIndex, float x) throws SQLException { try { real.updateFloat(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateFloat", e, columnIndex, x); } }
    public void updateDouble(int columnIndex, double x) throws SQLException { try { real.updateDouble(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateDouble", e, columnIndex, x); } }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { try { real.updateBigDecimal(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateBigDecimal", e, columnIndex, x); } }
    /**
     * The string value is passed to logAndReturnException together with the column, so the log
     * shows both.
     */
    public void updateString(int columnIndex, String value) throws SQLException { try { real.updateString(columnIndex, value); } catch (SQLException e) { throw logAndReturnException("updateString", e, columnIndex, value); } }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { try { real.updateBytes(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateBytes", e, columnIndex, x); } }
    public void updateDate(int columnIndex, Date x) throws SQLException { try { real.updateDate(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateDate", e, columnIndex, x); } }
    public void updateTime(int columnIndex, Time x) throws SQLException { try { real.updateTime(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateTime", e, columnIndex, x); } }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { try { real.updateTimestamp(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateTimestamp", e, columnIndex, x); } }
    /**
     * The int-length stream updates reach the int overloads of the real result set; the
     * long-length and no-length versions further down are separate driver calls.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { try { real.updateAsciiStream(columnIndex, x, length); } catch (SQLException e) { throw logAndReturnException("updateAsciiStream", e, columnIndex, x, length); } }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { try { real.updateBinaryStream(columnIndex, x, length); } catch (SQLException e) { throw logAndReturnException("updateBinaryStream", e, columnIndex, x, length); } }
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { try { real.updateCharacterStream(columnIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("updateCharacterStream", e, columnIndex, reader, length); } }
    /**
     * scaleOrLength is logged as the third argument, after the column and the object.
     */
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { try { real.updateObject(columnIndex, x, scaleOrLength); } catch (SQLException e) { throw logAndReturnException("updateObject", e, columnIndex, x, scaleOrLength); } }
    public void updateObject(int columnIndex, Object x) throws SQLException { try { real.updateObject(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateObject", e, columnIndex, x); } }
    /**
     * The label form of each update logs the label string where the index form logs the column
     * number.
     */
    public void updateNull(String columnLabel) throws SQLException { try { real.updateNull(columnLabel); } catch (SQLException e) { throw logAndReturnException("updateNull", e, columnLabel); } }
    public void updateBoolean(String columnLabel, boolean flag) throws SQLException { try { real.updateBoolean(columnLabel, flag); } catch (SQLException e) { throw logAndReturnException("updateBoolean", e, columnLabel, flag); } }
    public void updateByte(String columnLabel, byte x) throws SQLException { try { real.updateByte(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateByte", e, columnLabel, x); } }
    public void updateShort(String columnLabel, short x) throws SQLException { try { real.updateShort(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateShort", e, columnLabel, x); } }
    public void updateInt(String columnLabel, int x) throws SQLException { try { real.updateInt(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateInt", e, columnLabel, x); } }
    public void updateLong(String columnLabel, long length) throws SQLException { try { real.updateLong(columnLabel, length); } catch (SQLException e) { throw logAndReturnException("updateLong", e, columnLabel, length); } }
    public void updateFloat(String columnLabel, float x) throws SQLException { try { real.updateFloat(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateFloat", e, columnLabel, x); } }
    public void updateDouble(String columnLabel, double x) throws SQLException { try { real.updateDouble(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateDouble", e, columnLabel, x); } }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { try { real.updateBigDecimal(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateBigDecimal", e, columnLabel, x); } }
    public void updateString(String columnLabel, String value) throws SQLException { try { real.updateString(columnLabel, value); } catch (SQLException e) { throw logAndReturnException("updateString", e, columnLabel, value); } }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { try { real.updateBytes(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateBytes", e, columnLabel, x); } }
    public void updateDate(String columnLabel, Date x) throws SQLException { try { real.updateDate(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateDate", e, columnLabel, x); } }
    public void updateTime(String columnLabel, Time x) throws SQLException { try { real.updateTime(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateTime", e, columnLabel, x); } }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { try { real.updateTimestamp(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateTimestamp", e, columnLabel, x); } }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { try { real.updateAsciiStream(columnLabel, x, length); } catch (SQLException e) { throw logAndReturnException("updateAsciiStream", e, columnLabel, x, length); } }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { try { real.updateBinaryStream(columnLabel, x, length); } catch (SQLException e) { throw logAndReturnException("updateBinaryStream", e, columnLabel, x, length); } }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { try { real.updateCharacterStream(columnLabel, reader, length); } catch (SQLException e) { throw logAndReturnException("updateCharacterStream", e, columnLabel, reader, length); } }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { try { real.updateObject(columnLabel, x, scaleOrLength); } catch (SQLException e) { throw logAndReturnException("updateObject", e, columnLabel, x, scaleOrLength); } }
    public void updateObject(String columnLabel, Object x) throws SQLException { try { real.updateObject(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateObject", e, columnLabel, x); } }
    /**
     * Must follow moveToInsertRow on the real result set. This wrapper keeps no cursor state, so
     * the order of these row calls rests with the caller and the driver.
     */
    public void insertRow() throws SQLException { try { real.insertRow(); } catch (SQLException e) { throw logAndReturnException("insertRow", e); } }
    /**
     * Sends the values staged by the update methods for the current row; a failure is logged only
     * as "updateRow", with no column information.
     */
    public void updateRow() throws SQLException { try { real.updateRow(); } catch (SQLException e) { throw logAndReturnException("updateRow", e); } }
    public void deleteRow() throws SQLException { try { real.deleteRow(); } catch (SQLException e) { throw logAndReturnException("deleteRow", e); } }
    public void refreshRow() throws SQLException { try { real.refreshRow(); } catch (SQLException e) { throw logAndReturnException("refreshRow", e); } }
    /**
     * Drops the staged updates in the real result set, and logs only the method name if that
     * fails.
     */
    public void cancelRowUpdates() throws SQLException { try { real.cancelRowUpdates(); } catch (SQLException e) { throw logAndReturnException("cancelRowUpdates", e); } }
    /**
     * Moving to and back from the insert row is forwarded directly; this wrapper does not track
     * which row the cursor is on.
     */
    public void moveToInsertRow() throws SQLException { try { real.moveToInsertRow(); } catch (SQLException e) { throw logAndReturnException("moveToInsertRow", e); } }
    public void moveToCurrentRow() throws SQLException { try { real.moveToCurrentRow(); } catch (SQLException e) { throw logAndReturnException("moveToCurrentRow", e); } }
    /**
     * The type map is logged along with the column, in the order they were given.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { try { return real.getObject(columnIndex, map); } catch (SQLException e) { throw logAndReturnException("getObject", e, columnIndex, map); } }
    /**
     * Ref, Blob, Clob and Array values come back as the driver's objects; their later use falls
     * outside this logging.
     */
    public Ref getRef(int columnIndex) throws SQLException { try { return real.getRef(columnIndex); } catch (SQLException e) { throw logAndReturnException("getRef", e, columnIndex); } }
    public Blob getBlob(int columnIndex) throws SQLException { try { return real.getBlob(columnIndex); } catch (SQLException e) { throw logAndReturnException("getBlob", e, columnIndex); } }
    public Clob getClob(int columnIndex) throws SQLException { try { return real.getClob(columnIndex); } catch (SQLException e) { throw logAndReturnException("getClob", e, columnIndex); } }
    public Array getArray(int columnIndex) throws SQLException { try { return real.getArray(columnIndex); } catch (SQLException e) { throw logAndReturnException("getArray", e, columnIndex); } }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { try { return real.getObject(columnLabel, map); } catch (SQLException e) { throw logAndReturnException("getObject", e, columnLabel, map); } }
    public Ref getRef(String columnLabel) throws SQLException { try { return real.getRef(columnLabel); } catch (SQLException e) { throw logAndReturnException("getRef", e, columnLabel); } }
    public Blob getBlob(String columnLabel) throws SQLException { try { return real.getBlob(columnLabel); } catch (SQLException e) { throw logAndReturnException("getBlob", e, columnLabel); } }
    public Clob getClob(String columnLabel) throws SQLException { try { return real.getClob(columnLabel); } catch (SQLException e) { throw logAndReturnException("getClob", e, columnLabel); } }
    public Array getArray(String columnLabel) throws SQLException { try { return real.getArray(columnLabel); } catch (SQLException e) { throw logAndReturnException("getArray", e, columnLabel); } }
    /**
     * The Calendar is forwarded unchanged and logged as the second argument, after the column.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { try { return real.getDate(columnIndex, cal); } catch (SQLException e) { throw logAndReturnException("getDate", e, columnIndex, cal); } }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { try { return real.getDate(columnLabel, cal); } catch (SQLException e) { throw logAndReturnException("getDate", e, columnLabel, cal); } }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { try { return real.getTime(columnIndex, cal); } catch (SQLException e) { throw logAndReturnException("getTime", e, columnIndex, cal); } }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { try { return real.getTime(columnLabel, cal); } catch (SQLException e) { throw logAndReturnException("getTime", e, columnLabel, cal); } }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { try { return real.getTimestamp(columnIndex, cal); } catch (SQLException e) { throw logAndReturnException("getTimestamp", e, columnIndex, cal); } }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { try { return real.getTimestamp(columnLabel, cal); } catch (SQLException e) { throw logAndReturnException("getTimestamp", e, columnLabel, cal); } }
    /**
     * URL getters log only the column, index or label.
     */
    public URL getURL(int columnIndex) throws SQLException { try { return real.getURL(columnIndex); } catch (SQLException e) { throw logAndReturnException("getURL", e, columnIndex); } }
    public URL getURL(String columnLabel) throws SQLException { try { return real.getURL(columnLabel); } catch (SQLException e) { throw logAndReturnException("getURL", e, columnLabel); } }
    /**
     * The object-valued updates log the column and the object, the same as the scalar ones.
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException { try { real.updateRef(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateRef", e, columnIndex, x); } }
    public void updateRef(String columnLabel, Ref x) throws SQLException { try { real.updateRef(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateRef", e, columnLabel, x); } }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { try { real.updateBlob(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateBlob", e, columnIndex, x); } }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { try { real.updateBlob(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateBlob", e, columnLabel, x); } }
    public void updateClob(int columnIndex, Clob x) throws SQLException { try { real.updateClob(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateClob", e, columnIndex, x); } }
    public void updateClob(String columnLabel, Clob x) throws SQLException { try { real.updateClob(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateClob", e, columnLabel, x); } }
    public void updateArray(int columnIndex, Array x) throws SQLException { try { real.updateArray(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateArray", e, columnIndex, x); } }
    public void updateArray(String columnLabel, Array x) throws SQLException { try { real.updateArray(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateArray", e, columnLabel, x); } }
    /**
     * RowId values are returned from the driver unwrapped.
     */
    public RowId getRowId(int columnIndex) throws SQLException { try { return real.getRowId(columnIndex); } catch (SQLException e) { throw logAndReturnException("getRowId", e, columnIndex); } }
    public RowId getRowId(String columnLabel) throws SQLException { try { return real.getRowId(columnLabel); } catch (SQLException e) { throw logAndReturnException("getRowId", e, columnLabel); } }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { try { real.updateRowId(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateRowId", e, columnIndex, x); } }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { try { real.updateRowId(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateRowId", e, columnLabel, x); } }
    /**
     * Holdability is read from the real result set each time and logged by name only on failure.
     */
    public int getHoldability() throws SQLException { try { return real.getHoldability(); } catch (SQLException e) { throw logAndReturnException("getHoldability", e); } }
    /**
     * Asks the real result set. Because close above forwards directly, this becomes true after a
     * close made through the wrapper.
     */
    public boolean isClosed() throws SQLException { try { return real.isClosed(); } catch (SQLException e) { throw logAndReturnException("isClosed", e); } }
    /**
     * The national-character update methods follow the same pattern as updateString, with the
     * value logged next to the column.
     */
    public void updateNString(int columnIndex, String value) throws SQLException { try { real.updateNString(columnIndex, value); } catch (SQLException e) { throw logAndReturnException("updateNString", e, columnIndex, value); } }
    public void updateNString(String columnLabel, String value) throws SQLException { try { real.updateNString(columnLabel, value); } catch (SQLException e) { throw logAndReturnException("updateNString", e, columnLabel, value); } }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { try { real.updateNClob(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateNClob", e, columnIndex, x); } }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { try { real.updateNClob(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateNClob", e, columnLabel, x); } }
    /**
     * NClob and SQLXML objects come back as the driver's objects, unwrapped.
     */
    public NClob getNClob(int columnIndex) throws SQLException { try { return real.getNClob(columnIndex); } catch (SQLException e) { throw logAndReturnException("getNClob", e, columnIndex); } }
    public NClob getNClob(String columnLabel) throws SQLException { try { return real.getNClob(columnLabel); } catch (SQLException e) { throw logAndReturnException("getNClob", e, columnLabel); } }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { try { return real.getSQLXML(columnIndex); } catch (SQLException e) { throw logAndReturnException("getSQLXML", e, columnIndex); } }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { try { return real.getSQLXML(columnLabel); } catch (SQLException e) { throw logAndReturnException("getSQLXML", e, columnLabel); } }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { try { real.updateSQLXML(columnIndex, xmlObject); } catch (SQLException e) { throw logAndReturnException("updateSQLXML", e, columnIndex, xmlObject); } }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { try { real.updateSQLXML(columnLabel, xmlObject); } catch (SQLException e) { throw logAndReturnException("updateSQLXML", e, columnLabel, xmlObject); } }
    /**
     * The national-character getters mirror getString and getCharacterStream, logging only the
     * column.
     */
    public String getNString(int columnIndex) throws SQLException { try { return real.getNString(columnIndex); } catch (SQLException e) { throw logAndReturnException("getNString", e, columnIndex); } }
    public String getNString(String columnLabel) throws SQLException { try { return real.getNString(columnLabel); } catch (SQLException e) { throw logAndReturnException("getNString", e, columnLabel); } }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { try { return real.getNCharacterStream(columnIndex); } catch (SQLException e) { throw logAndReturnException("getNCharacterStream", e, columnIndex); } }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { try { return real.getNCharacterStream(columnLabel); } catch (SQLException e) { throw logAndReturnException("getNCharacterStream", e, columnLabel); } }
    /**
     * The long-length stream updates log the column, the reader or stream, and the length, in call
     * order.
     */
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { try { real.updateNCharacterStream(columnIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("updateNCharacterStream", e, columnIndex, reader, length); } }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { try { real.updateNCharacterStream(columnLabel, reader, length); } catch (SQLException e) { throw logAndReturnException("updateNCharacterStream", e, columnLabel, reader, length); } }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { try { real.updateAsciiStream(columnIndex, x, length); } catch (SQLException e) { throw logAndReturnException("updateAsciiStream", e, columnIndex, x, length); } }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { try { real.updateBinaryStream(columnIndex, x, length); } catch (SQLException e) { throw logAndReturnException("updateBinaryStream", e, columnIndex, x, length); } }
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { try { real.updateCharacterStream(columnIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("updateCharacterStream", e, columnIndex, reader, length); } }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { try { real.updateAsciiStream(columnLabel, x, length); } catch (SQLException e) { throw logAndReturnException("updateAsciiStream", e, columnLabel, x, length); } }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { try { real.updateBinaryStream(columnLabel, x, length); } catch (SQLException e) { throw logAndReturnException("updateBinaryStream", e, columnLabel, x, length); } }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { try { real.updateCharacterStream(columnLabel, reader, length); } catch (SQLException e) { throw logAndReturnException("updateCharacterStream", e, columnLabel, reader, length); } }
    /**
     * Stream-based Blob and Clob updates reach the stream overloads of the real result set, which
     * are separate methods from the Blob and Clob object forms above.
     */
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { try { real.updateBlob(columnIndex, x, length); } catch (SQLException e) { throw logAndReturnException("updateBlob", e, columnIndex, x, length); } }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { try { real.updateBlob(columnLabel, x, length); } catch (SQLException e) { throw logAndReturnException("updateBlob", e, columnLabel, x, length); } }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { try { real.updateClob(columnIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("updateClob", e, columnIndex, reader, length); } }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { try { real.updateClob(columnLabel, reader, length); } catch (SQLException e) { throw logAndReturnException("updateClob", e, columnLabel, reader, length); } }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { try { real.updateNClob(columnIndex, reader, length); } catch (SQLException e) { throw logAndReturnException("updateNClob", e, columnIndex, reader, length); } }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { try { real.updateNClob(columnLabel, reader, length); } catch (SQLException e) { throw logAndReturnException("updateNClob", e, columnLabel, reader, length); } }
    /**
     * The no-length stream updates log just the column and the stream or reader.
     */
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { try { real.updateNCharacterStream(columnIndex, reader); } catch (SQLException e) { throw logAndReturnException("updateNCharacterStream", e, columnIndex, reader); } }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { try { real.updateNCharacterStream(columnLabel, reader); } catch (SQLException e) { throw logAndReturnException("updateNCharacterStream", e, columnLabel, reader); } }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { try { real.updateAsciiStream(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateAsciiStream", e, columnIndex, x); } }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { try { real.updateBinaryStream(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateBinaryStream", e, columnIndex, x); } }
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { try { real.updateCharacterStream(columnIndex, reader); } catch (SQLException e) { throw logAndReturnException("updateCharacterStream", e, columnIndex, reader); } }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { try { real.updateAsciiStream(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateAsciiStream", e, columnLabel, x); } }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { try { real.updateBinaryStream(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateBinaryStream", e, columnLabel, x); } }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { try { real.updateCharacterStream(columnLabel, reader); } catch (SQLException e) { throw logAndReturnException("updateCharacterStream", e, columnLabel, reader); } }
    /**
     * The no-length Blob, Clob and NClob updates close the run of update methods and follow the
     * same forwarding rule.
     */
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { try { real.updateBlob(columnIndex, x); } catch (SQLException e) { throw logAndReturnException("updateBlob", e, columnIndex, x); } }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { try { real.updateBlob(columnLabel, x); } catch (SQLException e) { throw logAndReturnException("updateBlob", e, columnLabel, x); } }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { try { real.updateClob(columnIndex, reader); } catch (SQLException e) { throw logAndReturnException("updateClob", e, columnIndex, reader); } }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { try { real.updateClob(columnLabel, reader); } catch (SQLException e) { throw logAndReturnException("updateClob", e, columnLabel, reader); } }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { try { real.updateNClob(columnIndex, reader); } catch (SQLException e) { throw logAndReturnException("updateNClob", e, columnIndex, reader); } }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { try { real.updateNClob(columnLabel, reader); } catch (SQLException e) { throw logAndReturnException("updateNClob", e, columnLabel, reader); } }
    /**
     * The requested Class is logged with the column, so a failed conversion shows the target type
     * in the log.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { try { return real.getObject(columnIndex, type); } catch (SQLException e) { throw logAndReturnException("getObject", e, columnIndex, type); } }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { try { return real.getObject(columnLabel, type); } catch (SQLException e) { throw logAndReturnException("getObject", e, columnLabel, type); } }
    /**
     * Unwrapping goes to the real result set, so the object returned comes from the driver and is
     * not covered by this logging.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { try { return real.unwrap(type); } catch (SQLException e) { throw logAndReturnException("unwrap", e, type); } }
    /**
     * Answers for the real result set only; this wrapper's own class is not checked here.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException { try { return real.isWrapperFor(type); } catch (SQLException e) { throw logAndReturnException("isWrapperFor", e, type); } }
}
