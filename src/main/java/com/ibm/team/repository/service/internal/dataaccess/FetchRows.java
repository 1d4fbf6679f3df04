package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Class for processing the result of a select statement.
 * To use this class, you must:
 *  <ul>
 *    <li>Create a sub-class of this (fill in the abstract processRow() method)</li>
 *    <li>Create an instance of your sub-class of this, passing it the JDBC connection
 *             and the SQL query (optionally also passing an array of parameters)</li>
 *    <li>Call {@link #execute()} or {@link #execute(int)} to cause the results to be fetched
 *             and processed. </li>
 *  </ul>
 *
 *  Within your processRow() method, call methods that are defined in this class
 *  to retrieve column data and act upon it. These methods identify the column
 *  by its index.
 *
 *  Column numbers are always 1-based (the first column is column 1).
 *
 *  Column names are not accepted by any of the methods in this class.
 *
 *  The result of the query does not need to have any rows for this class to
 *  function, although of course it cannot fetch data if there were no rows. It
 *  will return the number 0 if no rows were present.
 *
 */
@SuppressWarnings("nls")
public abstract class FetchRows {

   final static String MAX_ROWS_NOT_SET_MSG = Messages
      .getServerString("FetchRows.cannotSetMaxRows");   //$NON-NLS-1$
   final static String ERROR_SETTING_ROW_LIMIT = Messages
      .getServerString("FetchRows.errorSettingRowLimit");  //$NON-NLS-1$
   final static String ERROR_EXECUTING_QUERY = Messages
      .getServerString("FetchRows.errorExecutingQuery");   //$NON-NLS-1$
   final static String ERROR_STEPPING_INTO_NEXT_ROW_MSG = Messages
      .getServerString("FetchRows.errorSteppingToNextRow"); //$NON-NLS-1$
   final static String ERROR_PROCESSING_ROW_MSG = Messages
      .getServerString("FetchRows.errorProcessingRow"); //$NON-NLS-1$
   final static String ERROR_CLOSING_MSG = Messages
      .getServerString("FetchRows.errorAfterFetchingRow"); //$NON-NLS-1$
   final static String DBID_COULD_NOT_BE_FOUND_MSG = Messages
         .getServerString("FetchRows.DbidNotFound"); //$NON-NLS-1$
   
   final static String STMT = "\n   stmt = ";  //$NON-NLS-1$
   final static String ROW_NUMBER = "\n   row = ";  //$NON-NLS-1$
   final static String DB2Z = "DB2Z";

   private final String query;
   private PreparedStatement stmt;
   private ResultSet rs;
   private int rowNumber;
   
   /**
    * Prepares the statement at once, and binds every parameter with setObject by its 1-based
    * position; a null array leaves parameters unbound.
    */
   public FetchRows(Connection conn, String query, Object [] parameters) throws SQLException {
      // (1) prepare this statement
      this.query = query;
      this.stmt = conn.prepareStatement(this.query);
      // (2) set parameters, if any
      if ( parameters != null ) {
         try {
            for(int parmIndex=1; parmIndex <= parameters.length; parmIndex++) {
               Object parameter = parameters[parmIndex-1];
               // When the provider stores timestamps as longs, a Timestamp is bound as its epoch
               // milliseconds, so it matches a BIGINT column; for example, 1970-01-01T00:00:01Z
               // becomes 1000.
               if((parameter instanceof Timestamp) && RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){                     
                  stmt.setObject(parmIndex, Long.valueOf(((Timestamp)parameter).getTime()));
               }
               else{
                  stmt.setObject(parmIndex, parameter);               
               }
            }
         }
         catch (SQLException e) {
            // We got a SQL exception populating the parameters.
            // In order to fail as gracefully and quickly as possible,
            // close the statement and throw the exception
            try {
               // A close failure is swallowed so that the caller sees the original SQLException,
               // not the one from cleanup.
               this.stmt.close();
            }
            catch (SQLException e2) {
               //no-op
            }
            finally {
               // With stmt null, a later call to execute(n) with n > 0 throws
               // MAX_ROWS_NOT_SET_MSG, and execute() fails on the null statement.
               this.stmt = null; // force an error if impl tries to use it.
            }
            throw e;
         }
      }
   }

   /**
    * Same as the other constructor, except each value is bound through populateArg, using the type
    * code at the same index in parmTypes. parmTypes must be at least as long as parameters, or an
    * ArrayIndexOutOfBoundsException escapes without the statement being closed.
    */
   public FetchRows(Connection conn, String query, int[] parmTypes, Object [] parameters) throws SQLException {
      // (1) prepare this statement
      this.query = query;
      this.stmt = conn.prepareStatement(this.query);
      // (2) set parameters, if any
      if ( parameters != null ) {
         try {
            for(int parmIndex=1; parmIndex <= parameters.length; parmIndex++) {
               Object parameter = parameters[parmIndex-1];
               // Only SQLException is caught here; a ClassCastException from a mismatched type
               // code propagates, and stmt stays open.
               populateArg(stmt, parmTypes[parmIndex - 1], parmIndex, parameter);
            }
         }
         catch (SQLException e) {
            // We got a SQL exception populating the parameters.
            // In order to fail as gracefully and quickly as possible,
            // close the statement and throw the exception
            try {
               this.stmt.close();
            }
            catch (SQLException e2) {
               //no-op
            }
            finally {
               this.stmt = null; // force an error if impl tries to use it.
            }
            throw e;
         }
      }
   }

   /**
    * Wraps a result set that has already been produced. There is no statement and no query text,
    * so execute(n) with n > 0 always throws, and error messages carry no statement.
    */
   public FetchRows(ResultSet rs) {
      this.rs = rs;
      this.query = null;
   }
   
   /**
    * Execute the query that was previously specified, and call
    * {@link #processRow()} once for each row that was generated.
    * No limit is placed on the number of rows fetched.
    * @return number of rows fetched
    */
   public final int execute() throws InternalRepositoryException {
      // 0 means no row limit; see execute(int).
      return execute(0);
   }

   /**
    * Execute the query that was previously specified, and call
    * {@link #processRow()} once for each row that was generated.
    * At most <code>maxRows</code> calls to {@link #processRow()}
    * will be made.
    * If this limit is not reached, then all rows are generated.
    * To allow an unlimited number of rows, specify 0.
    * @return number of rows fetched
    */
   public final int execute(int maxRows) throws InternalRepositoryException
   {
      // everything runs within a try-finally for cleanup.
      try {
         // (1) set row limit
         try {
            // check for error before trying to execute
            if (maxRows > 0) {
               // A row limit can only be applied to a statement that has not yet run. With a
               // supplied ResultSet, or after a failed constructor, no limit is possible.
               if (stmt == null || rs != null) {
                  // if rs is not null, then the strategy may be executing
                  // the statement, and setting max rows would be too late...
                  throw new InternalRepositoryException(generateMsg(MAX_ROWS_NOT_SET_MSG));
               }
               // The limit is enforced by the driver, so rows past maxRows never reach processRow.
               stmt.setMaxRows(maxRows);
            }
         }
         catch (SQLException e) {
            throw new InternalRepositoryException(generateMsg(ERROR_SETTING_ROW_LIMIT), e);
         }
         // (2) execute the query
         // don't do it if this was previously done...
         if (rs == null) try {
            rs = stmt.executeQuery();
         }
         catch (SQLException e) {
            throw new InternalRepositoryException(generateMsg(ERROR_EXECUTING_QUERY), e);
         }
         // The loop also ends when processRow calls close(), which sets rs to null; the rows still
         // pending are then never read.
         while (rs != null) {
            // (3) get the next row
            try {
               if (!rs.next())
                  break;
            }
            catch (SQLException e) {
               throw new InternalRepositoryException(generateMsg(ERROR_STEPPING_INTO_NEXT_ROW_MSG), e);
            }
            // (4) process the row, via the callback
            rowNumber++;
            // Both exception types are wrapped, so callers only see InternalRepositoryException;
            // other RuntimeExceptions pass through unwrapped, and the finally block still closes
            // the resources.
            try {
               processRow();
            }
            catch (InternalRepositoryException e) {
               throw new InternalRepositoryException(generateMsg(ERROR_PROCESSING_ROW_MSG), e);
            }
            catch (SQLException e) {
               throw new InternalRepositoryException(generateMsg(ERROR_PROCESSING_ROW_MSG), e);
            }
         }
         // (5) processing completed without error!
         // Note: errors closing occurring here are thrown
         try {
            // rs is null if processRow() called close()
            if (rs != null) {
               rs.close(); // note: this can throw an exception... 
               // Set to null only after a successful close, so the finally block retries any
               // resource that failed to close.
               rs = null;
            }
            if (stmt != null) {
               stmt.close();
               stmt = null;
            }
         }
         catch (SQLException e) {
            throw new InternalRepositoryException(generateMsg(ERROR_CLOSING_MSG), e);
         }
      }
      finally {
         // (6) close the statement
         if (rs != null) try {
            rs.close(); // note: this can throw an exception...
            rs = null;
         }
         catch (SQLException e) {/* ignored */}
         if (stmt != null) try {
            stmt.close(); // note: this can throw an exception...
            stmt = null;
         }
         catch (SQLException e) {/* ignored */}
      }
      // The count of rows passed to processRow; 0 for an empty result.
      return rowNumber;
   }

   /**
    * Builds an error message from base, plus the query text when known, plus the row number once
    * at least one row has been reached. Example: a failure on row 3 gives base + "\n   stmt =
    * <query>\n   row = 3".
    */
   private String generateMsg(String base) {
      StringBuilder sb = new StringBuilder(32 + base.length());
      sb.append(base);
      if (this.query != null) {
         sb.append(STMT);
         sb.append(query);
      }
      if (this.rowNumber > 0) {
         sb.append(ROW_NUMBER);
         sb.append(this.rowNumber);
      }
      return sb.toString();
   }

   /**
    * Process the current row of the result set.
    * Call methods defined in this class to access the data.
    */
   protected abstract void processRow() throws InternalRepositoryException, SQLException;

   /**
    * Call this method to terminate processing of the result set.
    * Any pending results will be discarded. No further rows will be delivered.
    * You do not need to call this if no rows are returned; no harm will done.
    * It is permissible to call this, even if it has already been called.
    */
   protected final void close() throws SQLException {
      // must nullify rs in case it throws an exception...
      if (this.rs != null) {
         ResultSet tmp = this.rs;
         rs = null;
         tmp.close();
      }
   }

   // column types of the result set, filled in on first use
   private int[] columnTypes = null;

   /** 
    * Return the Java SQL type for the value in the column indicated.
    * Note that columns are numbered starting at 1. 
    */
   protected final int getColumnType(int columnIndex) throws SQLException
   {
      // Types are cached from the first result set's metadata; the cache is never reset. An index
      // outside 1..columnCount throws ArrayIndexOutOfBoundsException.
      if (columnTypes == null) {
         ResultSetMetaData md = this.rs.getMetaData();
         int count = md.getColumnCount();
         columnTypes = new int[count];
         for(int i=0; i < count; i++) {
            // metadata uses 1-based columns
            columnTypes[i] = md.getColumnType(i+1);
         }
      }
      // this method knows that columns are 1-based
      return columnTypes[columnIndex-1];
   }

   /**
    * Return true only if the value in the column indicated is a CLOB.
    * Note that columns are numbered starting at 1. 
    * @see #getColumnType(int)
    */
   protected final boolean isClob(int i) throws SQLException
   {
      int type = getColumnType(i);
      if (type == Types.CLOB) {
         return true;
      }
      return false;
   }

   /**
    * Return true only if the value in the column indicated is a TIMESTAMP.
    * Note that columns are numbered starting at 1. 
    */
   protected final boolean isTimestamp(int i) throws SQLException
   {
      int type = getColumnType(i);
      if (type == java.sql.Types.TIMESTAMP) {
         return true;
      }
      return false;
   }

   /**
    * Return true only if the value in the column indicated is a VARCHAR or CHAR.
    * Note that columns are numbered starting at 1.
    * If a LONG VARCHAR is returned, this will return <code>false</code>.
    */
   protected final boolean isString(int i) throws SQLException
   {
      // LONGVARCHAR, NVARCHAR and CLOB columns all return false.
      int type = getColumnType(i);
      if (type == java.sql.Types.VARCHAR || type == java.sql.Types.CHAR) {
         return true;
      }
      return false;
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getArray(int)}.
    */
   protected final Array getArray(int i) throws SQLException {
      return this.rs.getArray(i);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getAsciiStream(int)}.
    */
   protected final InputStream getAsciiStream(int columnIndex)
         throws SQLException {
      return this.rs.getAsciiStream(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getBigDecimal(int)}.
    */
   protected final BigDecimal getBigDecimal(int columnIndex) throws SQLException {
      return this.rs.getBigDecimal(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getBinaryStream(int)}.
    */
   protected final InputStream getBinaryStream(int columnIndex)
         throws SQLException {
      return this.rs.getBinaryStream(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getBlob(int)}.
    */
   protected final Blob getBlob(int i) throws SQLException {
      return this.rs.getBlob(i);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getBoolean(int)}.
    */
   protected final boolean getBoolean(int columnIndex) throws SQLException {
      return this.rs.getBoolean(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getByte(int)}.
    */
   protected final byte getByte(int columnIndex) throws SQLException {
      return this.rs.getByte(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getBytes(int)}.
    */
   protected final byte[] getBytes(int columnIndex) throws SQLException {
      return this.rs.getBytes(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getCharacterStream(int)}.
    */
   protected final Reader getCharacterStream(int columnIndex) throws SQLException {
      return this.rs.getCharacterStream(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getClob(int)}.
    */
   protected final Clob getClob(int i) throws SQLException {
      return this.rs.getClob(i);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getDate(int, java.util.Calendar)}.
    */
   protected final Date getDate(int columnIndex, Calendar cal)
         throws SQLException {
      return this.rs.getDate(columnIndex, cal);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getDate(int)}.
    */
   protected final Date getDate(int columnIndex) throws SQLException {
      return this.rs.getDate(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getDouble(int)}.
    */
   protected final double getDouble(int columnIndex) throws SQLException {
      return this.rs.getDouble(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getFloat(int)}.
    */
   protected final float getFloat(int columnIndex) throws SQLException {
      return this.rs.getFloat(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getInt(int)}.
    */
   protected final int getInt(int columnIndex) throws SQLException {
      return this.rs.getInt(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getLong(int)}.
    */
   protected final long getLong(int columnIndex) throws SQLException {
      return this.rs.getLong(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getObject(int, java.util.Map)}.
    */
   protected final Object getObject(int i, Map map) throws SQLException {
      return this.rs.getObject(i, map);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getObject(int)}.
    */
   protected final Object getObject(int columnIndex) throws SQLException {
      return this.rs.getObject(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getRef(int)}.
    */
   protected final Ref getRef(int i) throws SQLException {
      return this.rs.getRef(i);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getShort(int)}.
    */
   protected final short getShort(int columnIndex) throws SQLException {
      return this.rs.getShort(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getString(int)}.
    */
   protected final String getString(int columnIndex) throws SQLException {
      return this.rs.getString(columnIndex);
   }

   /**
    * Return the current row number. The first row is row 1.
    */
   protected final int getRow() {
      return this.rowNumber;
   }


   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getTime(int, java.util.Calendar)}.
    */
   protected final java.sql.Time getTime(int columnIndex, Calendar cal)
         throws SQLException {
      return this.rs.getTime(columnIndex, cal);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getTime(int)}.
    */
   protected final java.sql.Time getTime(int columnIndex) throws SQLException {
      return this.rs.getTime(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getTimestamp(int, java.util.Calendar)}.
    */
   protected final java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
         throws SQLException {
      return this.rs.getTimestamp(columnIndex, cal);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getTimestamp(int)}, except that the value is
    * read as a long when the database provider stores timestamps as longs.
    */
   protected final java.sql.Timestamp getTimestamp(int columnIndex)
         throws SQLException {
      // Must agree with how the timestamp was written: when the provider stores longs, the column
      // holds epoch milliseconds. A SQL NULL then reads as 0, which becomes the epoch, not null.
      if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps() ){
         return new Timestamp(this.rs.getLong(columnIndex));
      }
      return this.rs.getTimestamp(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getURL(int)}.
    */
   protected final java.net.URL getURL(int columnIndex) throws SQLException {
      return this.rs.getURL(columnIndex);
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#getWarnings()}.
    */
   protected final SQLWarning getWarnings() throws SQLException {
      return this.rs.getWarnings();
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#isFirst()}.
    */
   protected final boolean isFirst() throws SQLException {
      return this.rs.isFirst();
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#isLast()}.
    */
   protected final boolean isLast() throws SQLException {
      return this.rs.isLast();
   }

   /**
    * Does the same as 
    * {@link java.sql.ResultSet#wasNull()}.
    */
   protected final boolean wasNull() throws SQLException {
      return this.rs.wasNull();
   }
   
	/**
	 * Compared by provider name without regard to case.
	 */
	private boolean isDB2z() {
		return RepositoryDatabase.getCurrentDatabase().getDbProvider().getName().equalsIgnoreCase(DB2Z);
	}
 
   // populates an argument of the statement, based on argument type
	private void populateArg(PreparedStatement ps, int type, int position, Object value) throws SQLException {
		switch(type) {
			case 0: // int
				if (value != null) {
					ps.setInt(position, (Integer)value);
				}
				else { 
					ps.setNull(position, Types.INTEGER);
				}
				break;
			case 1: // boolean
				if (value != null) { 
					ps.setBoolean(position, (Boolean)value);
				}
				else {
					ps.setNull(position, Types.BIT);
				}
				break;
			case 2: // string
				if (value != null) {
					// Strings pass through the provider's input conversion before binding; null
					// skips the conversion.
					String arg = RepositoryDatabase.getCurrentDatabase().getDbProvider()
						.convertInputStringData((String)value);
					ps.setString(position, arg);
				}
				else {
					ps.setNull(position, Types.VARCHAR);
				}
				break;
			case 3: // timestamp
				if (value == null){ 
					// The NULL type must match the column form, which is BIGINT when timestamps
					// are stored as longs.
					if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
						ps.setNull(position, Types.BIGINT);						
					}else{
						ps.setNull(position, Types.TIMESTAMP);
					}
				}else{
					if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
						// The value is cast to java.util.Date without a check in this branch; a
						// non-Date value throws ClassCastException.
						ps.setLong(position, ((java.util.Date)value).getTime());
					}else{
						// In this branch a non-null value that is not a Date is silently left
						// unbound.
						if ( value instanceof java.util.Date ) { 
							Timestamp ts = new Timestamp(((java.util.Date) value).getTime());         
							// on DB2 z/OS the timestamp type is given explicitly
							if ( isDB2z() ) {
								ps.setObject(position, ts, java.sql.Types.TIMESTAMP);
							}
							else {
								ps.setTimestamp(position, ts);
							}
						}
					}
				}
				break; 
			case 4: { // UUID
				if (value != null) {
					// UUIDs are bound as their string form, matching the VARCHAR type used for
					// NULL.
					ps.setString(position, ((UUID)value).getUuidValue());
				}
				else {
					ps.setNull(position, Types.VARCHAR);
				}
				break;
			}
			case 5: { // big decimal
				if (value != null) {
					ps.setBigDecimal(position, (BigDecimal)value);
				}
				else {
					ps.setNull(position, Types.DECIMAL);
				}
				break;
			}
			case 6: { // long
				if(value != null) { 
					ps.setLong(position, (Long)value);
				}
				else {
					ps.setNull(position, Types.BIGINT);
				}
				break;
			}
			case 7: { // item type DBID
				if (value != null) {
					try {
						// Converts the item type into its DBID. A lookup failure becomes an
						// SQLException, so the constructor's cleanup closes the statement.
						Integer val = ItemTypesToDBIDs.INSTANCE.getDBID((IItemType) value);
						ps.setObject(position, val);
					} 
					catch (InternalRepositoryException e) {
						throw new SQLException(NLS.bind(DBID_COULD_NOT_BE_FOUND_MSG, value), e.getLocalizedMessage());
					}
				}
				else {
					ps.setNull(position, Types.INTEGER);
				}
				break;
			}
			case 8: { // float
				if(value != null) { 
					ps.setFloat(position, (Float)value);
				}
				else {
					ps.setNull(position, Types.FLOAT);
				}
				break;
			}
			case 9: { // double
				if(value != null) { 
					ps.setDouble(position, (Double)value);
				}
				else {
					ps.setNull(position, Types.DOUBLE);
				}
				break;
			}
		}
	}

}
