/*
 * Streams rows from a chain of prepared statements on one connection, keeping at most one
 * statement and its result set open at a time. The constructor runs the first block. next() reads
 * the open block's rows and, when they run out, calls openNextBlock, which closes the used block
 * before preparing the next, so the caller sees one continuous cursor. The fields nextKey,
 * statement, current and closed hold the state of that walk. Every other ResultSet call goes to
 * the open block's result set through current(), which throws once no block is open.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;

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
import java.sql.PreparedStatement;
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
 * A forward-only result set over a query whose "IN" list is filled from many keys: the keys are
 * split into blocks, and one prepared statement per block is run, each only once the rows of the
 * previous one have been read. Each statement is the text before the list, a "(?, ?, ...)" list
 * for the block, then the text after the list; the parameters before the list are bound first.
 * The rows of one block come in the order of the query; there is no order across blocks. With
 * no keys there are no rows.
 */
class JDBC3QueryByBlocks implements ResultSet {

    /** Most keys put in one statement; stays below the IN list limits of the supported databases. */
    static final int BLOCK_SIZE = 500;

    /**
     * Message pattern for a failed first block; the constructor binds it with the query text
     * before the parameter list, not with the full generated SQL.
     */
    static final String QUERY_FAILED_MSG = Messages.getServerString("JDBC3QueryByBlocks.queryFailed"); //$NON-NLS-1$

    /**
     * Used for the statement of every block; this class prepares statements on it but never closes
     * it.
     */
    private final Connection connection;
    /**
     * Ends just before the list; openNextBlock appends the opening parenthesis itself.
     */
    private final String queryBeforeParamList;
    /**
     * Bound at indices 1 through its length in every block, ahead of the keys; never null after
     * construction.
     */
    private final Object[] paramsBeforeParamList;
    /**
     * The keys, read in order in slices of at most BLOCK_SIZE starting at nextKey; never null
     * after construction.
     */
    private final Object[] params;
    /**
     * Appended after the closing parenthesis of every block's list; an empty string when none was
     * given.
     */
    private final String queryAfterParamList;

    /** Index of the first key of the next block. */
    private int nextKey = 0;
    /**
     * Statement of the open block, or null when no block is open; closeCurrent closes it together
     * with current.
     */
    private PreparedStatement statement;
    /**
     * Result set of the open block; null when there are no keys, once the last block is used up,
     * or after close, which is what current() and next() test.
     */
    private ResultSet current;
    /**
     * Set only by close(); from then on next() returns false without touching the database.
     * Running out of blocks does not set it.
     */
    private boolean closed = false;

    /**
     * Creates the result set and runs the statement of the first block.
     *
     * @param connection the connection to run the statements on
     * @param queryBeforeParamList the query text up to the parameter list
     * @param paramsBeforeParamList values of the parameters of queryBeforeParamList, or null
     * @param params the keys filling the parameter list
     * @param queryAfterParamList the query text after the parameter list, or null
     * @throws InternalRepositoryException if the first statement fails
     */
    JDBC3QueryByBlocks(Connection connection, String queryBeforeParamList, Object[] paramsBeforeParamList,
            Object[] params, String queryAfterParamList) throws InternalRepositoryException {
        this.connection = connection;
        this.queryBeforeParamList = queryBeforeParamList;
        // Null arrays become empty so openNextBlock can loop over them and test params.length
        // without checks; queryBeforeParamList is kept as given, and openNextBlock reads its
        // length whenever there is at least one key.
        this.paramsBeforeParamList = paramsBeforeParamList == null ? new Object[0] : paramsBeforeParamList;
        this.params = params == null ? new Object[0] : params;
        // With no text after the list, each statement ends at the list's closing parenthesis.
        this.queryAfterParamList = queryAfterParamList == null ? "" : queryAfterParamList; //$NON-NLS-1$
        try {
            // The first block runs here, so an error in the query text shows at construction
            // rather than at the first next(); with no keys nothing is prepared and next() returns
            // false.
            openNextBlock();
        } catch (SQLException e) {
            // The failure can come after the statement was prepared, while binding or executing,
            // so it is closed here; closeQuietly keeps a second error from replacing this one.
            closeQuietly();
            // The SQLException becomes the cause, and the message names only the text before the
            // list.
            throw new InternalRepositoryException(NLS.bind(QUERY_FAILED_MSG, queryBeforeParamList), e);
        }
    }

    /**
     * Closes the current block and runs the next one.
     *
     * @return false when no block is left
     */
    private boolean openNextBlock() throws SQLException {
        // The previous block is closed before anything else, so at most one statement is open on
        // the connection; on the call that finds no keys left, this also releases the final block.
        closeCurrent();
        // With 1203 keys this is reached on the fourth call, after blocks of 500, 500 and 203
        // keys; with no keys it is reached on the first.
        if (nextKey >= params.length) {
            return false;
        }
        // The last block takes what is left: 1203 keys give counts 500, 500, then min(500, 203) =
        // 203.
        int count = Math.min(BLOCK_SIZE, params.length - nextKey);
        // Capacity estimate: each placeholder takes at most three characters, plus two for the
        // parentheses; for 500 keys the list is 1 + 499 * 3 + 2 = 1500 characters against an
        // estimate of 1502.
        StringBuilder sql = new StringBuilder(queryBeforeParamList.length() + 3 * count + queryAfterParamList.length() + 2);
        sql.append(queryBeforeParamList).append('(');
        for (int i = 0; i < count; i++) {
            // Gives "(?, ?, ?)" for three keys; the list is built per block so the last, shorter
            // block has exactly as many placeholders as keys.
            sql.append(i == 0 ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sql.append(')').append(queryAfterParamList);
        // A new statement per block, since the placeholder count, and so the SQL text, can change
        // from one block to the next.
        statement = connection.prepareStatement(sql.toString());
        // JDBC parameter indices start at 1.
        int index = 1;
        // The parameters before the list are bound again in each block because each block has a
        // new statement; with two of them, the keys of a full block take indices 3 to 502.
        for (Object value : paramsBeforeParamList) {
            statement.setObject(index++, value);
        }
        for (int i = 0; i < count; i++) {
            // nextKey still points at this block's first key here; the line below moves it past
            // the block.
            statement.setObject(index++, params[nextKey + i]);
        }
        // The next call to openNextBlock starts its slice here.
        nextKey += count;
        // current is set only when execution succeeds, so it stays null when preparing, binding or
        // running the statement throws.
        current = statement.executeQuery();
        // True even when the block has no rows; next() then finds its result set empty and moves
        // on.
        return true;
    }

    /**
     * Closes the open block's result set, then its statement; both fields end up null even if a
     * close throws, and if both closes throw, the statement's exception is the one that
     * propagates, by the rules of finally.
     */
    private void closeCurrent() throws SQLException {
        try {
            if (current != null) {
                current.close();
            }
        } finally {
            // Cleared in finally so that a failed close still leaves no block for next() or
            // current() to use.
            current = null;
            if (statement != null) {
                PreparedStatement s = statement;
                // The field is cleared before close so that a throwing close does not leave it
                // set, and a later call does not close the same statement again.
                statement = null;
                s.close();
            }
        }
    }

    /**
     * Called only from the constructor, where the failure of the first block must be the one
     * reported.
     */
    private void closeQuietly() {
        try {
            closeCurrent();
        } catch (SQLException e) {
            // the first failure is the one reported
        }
    }

    /**
     * Gate for every delegated call: throws instead of handing on a null result set when there are
     * no keys, when the last block is used up, or after close.
     */
    private ResultSet current() throws SQLException {
        if (current == null) {
            throw new SQLException("The result set is not on a row."); //$NON-NLS-1$
        }
        return current;
    }

    /** Moves to the next row, running the next block's statement when a block is used up. */
    public boolean next() throws SQLException {
        // After close() every call returns false, even if blocks were left.
        if (closed) {
            return false;
        }
        // A loop rather than one step, so blocks with no rows are skipped: if the first block is
        // empty and the second has rows, one call opens the second and returns its first row.
        while (current != null) {
            if (current.next()) {
                return true;
            }
            // openNextBlock closes the used block whether or not another follows, so after the
            // last block current is null and later calls return false without reaching the
            // database; an SQLException from a later block propagates to the caller.
            if (!openNextBlock()) {
                break;
            }
        }
        return false;
    }

    /** Closes the statement of the current block; the remaining blocks are not run. */
    public void close() throws SQLException {
        // Set first, so next() reports no more rows even if closing the statement throws.
        closed = true;
        closeCurrent();
    }

    /** {@inheritDoc} */
    public boolean isClosed() throws SQLException {
        // Reports only an explicit close; a result set that has run out of blocks still returns
        // false here.
        return closed;
    }

    /** {@inheritDoc} */
    public <T> T unwrap(Class<T> type) throws SQLException {
        // Asking for this class or for ResultSet returns this object, not the driver's result set
        // of the open block.
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        // Other types are looked up on the open block's result set, so this throws when no block
        // is open.
        return current().unwrap(type);
    }

    /** {@inheritDoc} */
    public boolean isWrapperFor(Class<?> type) throws SQLException {
        // Unlike unwrap, this returns false rather than throwing when no block is open.
        return type.isInstance(this) || (current != null && current.isWrapperFor(type));
    }

    // The other calls go to the result set of the current block
    public boolean wasNull() throws SQLException { return current().wasNull(); }
    /**
     * The getters read the open block's current row; once next() has returned false, current()
     * makes them throw.
     */
    public String getString(int columnIndex) throws SQLException { return current().getString(columnIndex); }
    public boolean getBoolean(int columnIndex) throws SQLException { return current().getBoolean(columnIndex); }
    public byte getByte(int columnIndex) throws SQLException { return current().getByte(columnIndex); }
    public short getShort(int columnIndex) throws SQLException { return current().getShort(columnIndex); }
    public int getInt(int columnIndex) throws SQLException { return current().getInt(columnIndex); }
    public long getLong(int columnIndex) throws SQLException { return current().getLong(columnIndex); }
    public float getFloat(int columnIndex) throws SQLException { return current().getFloat(columnIndex); }
    public double getDouble(int columnIndex) throws SQLException { return current().getDouble(columnIndex); }
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return current().getBigDecimal(columnIndex, scale); }
    public byte[] getBytes(int columnIndex) throws SQLException { return current().getBytes(columnIndex); }
    public Date getDate(int columnIndex) throws SQLException { return current().getDate(columnIndex); }
    public Time getTime(int columnIndex) throws SQLException { return current().getTime(columnIndex); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { return current().getTimestamp(columnIndex); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { return current().getAsciiStream(columnIndex); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { return current().getUnicodeStream(columnIndex); }
    /**
     * Streams come from the open block's result set, so they are read before calling next() again,
     * because moving past a block's last row closes that result set.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException { return current().getBinaryStream(columnIndex); }
    public String getString(String columnLabel) throws SQLException { return current().getString(columnLabel); }
    public boolean getBoolean(String columnLabel) throws SQLException { return current().getBoolean(columnLabel); }
    public byte getByte(String columnLabel) throws SQLException { return current().getByte(columnLabel); }
    public short getShort(String columnLabel) throws SQLException { return current().getShort(columnLabel); }
    public int getInt(String columnLabel) throws SQLException { return current().getInt(columnLabel); }
    public long getLong(String columnLabel) throws SQLException { return current().getLong(columnLabel); }
    public float getFloat(String columnLabel) throws SQLException { return current().getFloat(columnLabel); }
    public double getDouble(String columnLabel) throws SQLException { return current().getDouble(columnLabel); }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return current().getBigDecimal(columnLabel, scale); }
    public byte[] getBytes(String columnLabel) throws SQLException { return current().getBytes(columnLabel); }
    public Date getDate(String columnLabel) throws SQLException { return current().getDate(columnLabel); }
    public Time getTime(String columnLabel) throws SQLException { return current().getTime(columnLabel); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { return current().getTimestamp(columnLabel); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { return current().getAsciiStream(columnLabel); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { return current().getUnicodeStream(columnLabel); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { return current().getBinaryStream(columnLabel); }
    /**
     * Warnings come from the open block's result set only; those of earlier blocks are gone, and
     * with no block open this throws rather than returning null.
     */
    public SQLWarning getWarnings() throws SQLException { return current().getWarnings(); }
    public void clearWarnings() throws SQLException { current().clearWarnings(); }
    public String getCursorName() throws SQLException { return current().getCursorName(); }
    /**
     * Metadata of the open block; the statements of all blocks differ only in the number of
     * placeholders in the list.
     */
    public ResultSetMetaData getMetaData() throws SQLException { return current().getMetaData(); }
    public Object getObject(int columnIndex) throws SQLException { return current().getObject(columnIndex); }
    public Object getObject(String columnLabel) throws SQLException { return current().getObject(columnLabel); }
    public int findColumn(String columnLabel) throws SQLException { return current().findColumn(columnLabel); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { return current().getCharacterStream(columnIndex); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { return current().getCharacterStream(columnLabel); }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return current().getBigDecimal(columnIndex); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return current().getBigDecimal(columnLabel); }
    /**
     * isBeforeFirst, isAfterLast, isFirst and isLast answer for the open block alone: on the last
     * row of a block, isLast reflects that block even when more blocks follow.
     */
    public boolean isBeforeFirst() throws SQLException { return current().isBeforeFirst(); }
    public boolean isAfterLast() throws SQLException { return current().isAfterLast(); }
    public boolean isFirst() throws SQLException { return current().isFirst(); }
    public boolean isLast() throws SQLException { return current().isLast(); }
    /**
     * beforeFirst, afterLast, first, last, absolute, relative and previous act within the open
     * block; next() continues from wherever they leave it and opens the next block once that block
     * reports no further row.
     */
    public void beforeFirst() throws SQLException { current().beforeFirst(); }
    public void afterLast() throws SQLException { current().afterLast(); }
    public boolean first() throws SQLException { return current().first(); }
    public boolean last() throws SQLException { return current().last(); }
    /**
     * Row numbers restart in each block, as each block has its own result set: the first row of
     * the second block is row 1 again.
     */
    public int getRow() throws SQLException { return current().getRow(); }
    public boolean absolute(int columnIndex) throws SQLException { return current().absolute(columnIndex); }
    public boolean relative(int columnIndex) throws SQLException { return current().relative(columnIndex); }
    public boolean previous() throws SQLException { return current().previous(); }
    /**
     * Fetch direction and size are set on the open block's result set; each later block's result
     * set comes from a new statement and does not inherit them.
     */
    public void setFetchDirection(int columnIndex) throws SQLException { current().setFetchDirection(columnIndex); }
    public int getFetchDirection() throws SQLException { return current().getFetchDirection(); }
    public void setFetchSize(int columnIndex) throws SQLException { current().setFetchSize(columnIndex); }
    public int getFetchSize() throws SQLException { return current().getFetchSize(); }
    /**
     * Each block's statement is prepared with connection.prepareStatement(String), so its result
     * set has the JDBC default type and concurrency, forward-only and read-only.
     */
    public int getType() throws SQLException { return current().getType(); }
    public int getConcurrency() throws SQLException { return current().getConcurrency(); }
    public boolean rowUpdated() throws SQLException { return current().rowUpdated(); }
    public boolean rowInserted() throws SQLException { return current().rowInserted(); }
    public boolean rowDeleted() throws SQLException { return current().rowDeleted(); }
    /**
     * Update calls go to the open block's result set, whose concurrency decides whether the driver
     * accepts them.
     */
    public void updateNull(int columnIndex) throws SQLException { current().updateNull(columnIndex); }
    public void updateBoolean(int columnIndex, boolean flag) throws SQLException { current().updateBoolean(columnIndex, flag); }
    public void updateByte(int columnIndex, byte x) throws SQLException { current().updateByte(columnIndex, x); }
    public void updateShort(int columnIndex, short x) throws SQLException { current().updateShort(columnIndex, x); }
    public void updateInt(int columnIndex, int x) throws SQLException { current().updateInt(columnIndex, x); }
    public void updateLong(int columnIndex, long length) throws SQLException { current().updateLong(columnIndex, length); }
    public void updateFloat(int columnIndex, float x) throws SQLException { current().updateFloat(columnIndex, x); }
    public void updateDouble(int columnIndex, double x) throws SQLException { current().updateDouble(columnIndex, x); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { current().updateBigDecimal(columnIndex, x); }
    public void updateString(int columnIndex, String value) throws SQLException { current().updateString(columnIndex, value); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { current().updateBytes(columnIndex, x); }
    public void updateDate(int columnIndex, Date x) throws SQLException { current().updateDate(columnIndex, x); }
    public void updateTime(int columnIndex, Time x) throws SQLException { current().updateTime(columnIndex, x); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { current().updateTimestamp(columnIndex, x); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { current().updateAsciiStream(columnIndex, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { current().updateBinaryStream(columnIndex, x, length); }
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { current().updateCharacterStream(columnIndex, reader, length); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { current().updateObject(columnIndex, x, scaleOrLength); }
    public void updateObject(int columnIndex, Object x) throws SQLException { current().updateObject(columnIndex, x); }
    public void updateNull(String columnLabel) throws SQLException { current().updateNull(columnLabel); }
    public void updateBoolean(String columnLabel, boolean flag) throws SQLException { current().updateBoolean(columnLabel, flag); }
    public void updateByte(String columnLabel, byte x) throws SQLException { current().updateByte(columnLabel, x); }
    public void updateShort(String columnLabel, short x) throws SQLException { current().updateShort(columnLabel, x); }
    public void updateInt(String columnLabel, int x) throws SQLException { current().updateInt(columnLabel, x); }
    public void updateLong(String columnLabel, long length) throws SQLException { current().updateLong(columnLabel, length); }
    public void updateFloat(String columnLabel, float x) throws SQLException { current().updateFloat(columnLabel, x); }
    public void updateDouble(String columnLabel, double x) throws SQLException { current().updateDouble(columnLabel, x); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { current().updateBigDecimal(columnLabel, x); }
    public void updateString(String columnLabel, String value) throws SQLException { current().updateString(columnLabel, value); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { current().updateBytes(columnLabel, x); }
    public void updateDate(String columnLabel, Date x) throws SQLException { current().updateDate(columnLabel, x); }
    public void updateTime(String columnLabel, Time x) throws SQLException { current().updateTime(columnLabel, x); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { current().updateTimestamp(columnLabel, x); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { current().updateAsciiStream(columnLabel, x, length); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { current().updateBinaryStream(columnLabel, x, length); }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { current().updateCharacterStream(columnLabel, reader, length); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { current().updateObject(columnLabel, x, scaleOrLength); }
    public void updateObject(String columnLabel, Object x) throws SQLException { current().updateObject(columnLabel, x); }
    /**
     * Insert-row and row-change calls likewise act on the open block's result set alone.
     */
    public void insertRow() throws SQLException { current().insertRow(); }
    public void updateRow() throws SQLException { current().updateRow(); }
    public void deleteRow() throws SQLException { current().deleteRow(); }
    public void refreshRow() throws SQLException { current().refreshRow(); }
    public void cancelRowUpdates() throws SQLException { current().cancelRowUpdates(); }
    public void moveToInsertRow() throws SQLException { current().moveToInsertRow(); }
    public void moveToCurrentRow() throws SQLException { current().moveToCurrentRow(); }
    /**
     * Returns the open block's prepared statement, which openNextBlock closes when the next block
     * starts; no single statement covers all blocks.
     */
    public Statement getStatement() throws SQLException { return current().getStatement(); }
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return current().getObject(columnIndex, map); }
    public Ref getRef(int columnIndex) throws SQLException { return current().getRef(columnIndex); }
    public Blob getBlob(int columnIndex) throws SQLException { return current().getBlob(columnIndex); }
    public Clob getClob(int columnIndex) throws SQLException { return current().getClob(columnIndex); }
    public Array getArray(int columnIndex) throws SQLException { return current().getArray(columnIndex); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return current().getObject(columnLabel, map); }
    public Ref getRef(String columnLabel) throws SQLException { return current().getRef(columnLabel); }
    public Blob getBlob(String columnLabel) throws SQLException { return current().getBlob(columnLabel); }
    public Clob getClob(String columnLabel) throws SQLException { return current().getClob(columnLabel); }
    public Array getArray(String columnLabel) throws SQLException { return current().getArray(columnLabel); }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { return current().getDate(columnIndex, cal); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { return current().getDate(columnLabel, cal); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { return current().getTime(columnIndex, cal); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { return current().getTime(columnLabel, cal); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return current().getTimestamp(columnIndex, cal); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return current().getTimestamp(columnLabel, cal); }
    public URL getURL(int columnIndex) throws SQLException { return current().getURL(columnIndex); }
    public URL getURL(String columnLabel) throws SQLException { return current().getURL(columnLabel); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { current().updateRef(columnIndex, x); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { current().updateRef(columnLabel, x); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { current().updateBlob(columnIndex, x); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { current().updateBlob(columnLabel, x); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { current().updateClob(columnIndex, x); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { current().updateClob(columnLabel, x); }
    public void updateArray(int columnIndex, Array x) throws SQLException { current().updateArray(columnIndex, x); }
    public void updateArray(String columnLabel, Array x) throws SQLException { current().updateArray(columnLabel, x); }
    public RowId getRowId(int columnIndex) throws SQLException { return current().getRowId(columnIndex); }
    public RowId getRowId(String columnLabel) throws SQLException { return current().getRowId(columnLabel); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { current().updateRowId(columnIndex, x); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { current().updateRowId(columnLabel, x); }
    /**
     * Holdability of the open block's result set; each later block gets its own from its own
     * statement.
     */
    public int getHoldability() throws SQLException { return current().getHoldability(); }
    public void updateNString(int columnIndex, String value) throws SQLException { current().updateNString(columnIndex, value); }
    public void updateNString(String columnLabel, String value) throws SQLException { current().updateNString(columnLabel, value); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { current().updateNClob(columnIndex, x); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { current().updateNClob(columnLabel, x); }
    public NClob getNClob(int columnIndex) throws SQLException { return current().getNClob(columnIndex); }
    public NClob getNClob(String columnLabel) throws SQLException { return current().getNClob(columnLabel); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { return current().getSQLXML(columnIndex); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { return current().getSQLXML(columnLabel); }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { current().updateSQLXML(columnIndex, xmlObject); }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { current().updateSQLXML(columnLabel, xmlObject); }
    public String getNString(int columnIndex) throws SQLException { return current().getNString(columnIndex); }
    public String getNString(String columnLabel) throws SQLException { return current().getNString(columnLabel); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { return current().getNCharacterStream(columnIndex); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { return current().getNCharacterStream(columnLabel); }
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { current().updateNCharacterStream(columnIndex, reader, length); }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { current().updateNCharacterStream(columnLabel, reader, length); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { current().updateAsciiStream(columnIndex, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { current().updateBinaryStream(columnIndex, x, length); }
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { current().updateCharacterStream(columnIndex, reader, length); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { current().updateAsciiStream(columnLabel, x, length); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { current().updateBinaryStream(columnLabel, x, length); }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { current().updateCharacterStream(columnLabel, reader, length); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { current().updateBlob(columnIndex, x, length); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { current().updateBlob(columnLabel, x, length); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { current().updateClob(columnIndex, reader, length); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { current().updateClob(columnLabel, reader, length); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { current().updateNClob(columnIndex, reader, length); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { current().updateNClob(columnLabel, reader, length); }
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { current().updateNCharacterStream(columnIndex, reader); }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { current().updateNCharacterStream(columnLabel, reader); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { current().updateAsciiStream(columnIndex, x); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { current().updateBinaryStream(columnIndex, x); }
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { current().updateCharacterStream(columnIndex, reader); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { current().updateAsciiStream(columnLabel, x); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { current().updateBinaryStream(columnLabel, x); }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { current().updateCharacterStream(columnLabel, reader); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { current().updateBlob(columnIndex, x); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { current().updateBlob(columnLabel, x); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { current().updateClob(columnIndex, reader); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { current().updateClob(columnLabel, reader); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { current().updateNClob(columnIndex, reader); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { current().updateNClob(columnLabel, reader); }
    /**
     * Conversion to the requested class is done by the driver for the open block's result set.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return current().getObject(columnIndex, type); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return current().getObject(columnLabel, type); }
}
