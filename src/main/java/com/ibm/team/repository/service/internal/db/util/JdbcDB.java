/*
 * Wraps one JDBC Connection to run SQL text with positional parameters, format or time the
 * results, and read catalog metadata such as schemas, tables, views, columns, keys and indices.
 * The execute methods share one flow: log the statement header, prepare it on the held connection,
 * bind each parameter through setArg in list order starting at position 1, run it as a query or a
 * plain execute, log the timing, and optionally format the result set. One StringBuffer is cleared
 * and reused for every debug message this instance builds. The connection must be set through the
 * constructor or connection(Connection) before use; many methods log and return an empty or -1
 * result when it is missing, while the metadata helpers that call connection() directly require it
 * to be set.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

public class JdbcDB implements IDbUtilStrings {
    /**
     * Shared class-wide log4j logger; most output is written only at debug level, while failures
     * are written at error level.
     */
    public static Logger logger = Logger.getLogger(JdbcDB.class);

    final static String CLOSING_CONNECTION_MSG = ">>>>closing connection";

    /**
     * Plain-text labels used to build debug messages; unlike the two messages below, they are not
     * localized.
     */
    final static String QUERY = "Query";
    final static String PARMS = "Parms";
    final static String URL = "URL";
    final static String PRODUCT_NAME = "Product Name";
    final static String PRODUCT_VERSION = "Product Version";
    final static String ROWS_IN_RESULT = "number rows in result set";
    final static String COLUMNS_IN_RESULT = "number of columns in result set";
    final static String FIRST_ROW_TIME = "result set first row processing time";
    final static String PROCESSING_TIME = "result set processing time";
    final static String AVG_ROW = "result set avg row processing time";
    final static String NUM_PARMS = "number of parms";
    final static String AVG_EXEC_FOR = "avg execution time for ";
    final static String RUNS = " runs";
    final static String EXEC_TIME = "execution time";
    final static String FIRST_TIME = "first time execution";
    final static String DRIVER_NAME = "Jdbc Driver Name";
    final static String DRIVER_VERSION = "Jdbc Driver Version";
    final static String MAJOR_VERSION = "Jdbc Driver Major";
    final static String MINOR_VERSION = "Jdbc Driver Minor";
    /**
     * Characters skipped by isSelect before it reads the first keyword, so a statement that starts
     * with '(' or spaces is still classified by its leading word.
     */
    final static String DELIMITERS = "( ";

    /**
     * Placeholders returned by getURL, so toString still produces text when there is no connection
     * or the metadata call fails.
     */
    final static String NO_CONNECTION = "<no connection>";
    final static String ERROR_OCCURRED = "<error occurred>";

    /**
     * Localized server strings; ERROR_EXEC_STMT_MSG is filled in with the statement text through
     * NLS.bind when execution fails.
     */
    final static String NO_CONNECTION_MSG = Messages.getServerString("JdbcDB.NoConnection");
    final static String ERROR_EXEC_STMT_MSG = Messages.getServerString("JdbcDB.ErrorPreparingOrExecuting");

    /**
     * When false, SELECT statements still run but their rows are not formatted, and the execute
     * methods return an empty string.
     */
    private boolean    fShowResults  = true;
    private Connection fConnection;
    /**
     * Holds the last product name read by productName; if a later metadata read fails, the earlier
     * value is returned, or null if none was read yet.
     */
    private String     fProduct;
    
    /**
     * Created lazily by msg() and shared by every debug message; reset() must run before each new
     * message so earlier text is not repeated.
     */
    private StringBuffer fMsg;
       
    public JdbcDB(Connection aConn) {
        super();
        connection(aConn);
    }
    
    /**
     * Leaves the connection null; it must be set through connection(Connection) before executing
     * anything, or most methods log an error and return an empty or -1 result.
     */
    public JdbcDB() {
        super();
    }  
    
    public Connection connection() {
        return fConnection;
    }
    
    public void connection(Connection aConnection) {
        fConnection = aConnection;
    }
    
    private StringBuffer msg() {
        if (fMsg == null)  fMsg = new StringBuffer();
        return fMsg;
    }
    
    private void reset() {
        msg().setLength(0);
    }
    
    /**
     * Execute the query on the current connection, if there is one.
     * 
     * @param aStmt SQL Statement
     * @throws SQLException
     */
    
    public void executeQueryOn(String aStmt) throws SQLException {
    	Connection aConn = connection();
    	
    	// Returns quietly, without logging, when no connection is set; the formatted result of
    	// executeQuery is discarded, so output appears only in the debug log.
    	if (aConn == null) return;

    	executeQuery(aStmt);
    }

    /**
     * Formats every row through ResultFormatter into one string and also writes it to the debug
     * log; it does not close rs.
     */
    public String showResultSet(ResultSet rs) throws SQLException {
        ResultFormatter aFormatter = new ResultFormatter(rs);   
        String results = aFormatter.toDataString();
        if (logger.isDebugEnabled()) logger.debug(results);
        return results;
    }
    
    public String executeQuery(String aStmt) throws SQLException {
        // Collections.EMPTY_LIST binds nothing, so the statement must have no placeholders.
        return executeQuery(aStmt,Collections.EMPTY_LIST);
    }

    public String executeCallWithResult(String aStmt) throws SQLException {
        return executeCall(aStmt,Collections.EMPTY_LIST,true);
    }

    public String executeCall(String aStmt) throws SQLException {
        return executeCall(aStmt,Collections.EMPTY_LIST,false);
    }
    
    public String executeCall(String aStmt, Object[] parms) throws SQLException {
        // Arrays.asList keeps the array order for binding; a null array throws
        // NullPointerException before anything runs.
        return executeCall(aStmt,Arrays.asList(parms),false);
    }

    public String executeCallWithResult(String aStmt, Object[] parms) throws SQLException {
        return executeCall(aStmt,Arrays.asList(parms),true);
    }

    public String executeQuery(String aStmt, Object[] parms) throws SQLException {
       return executeQuery(aStmt,Arrays.asList(parms));
    }

    /**
     * Execute the query with each element in setsOfParms as a list of parameters.
     * Each list of parameters should be in the correct order for the query.  
     * Each of them are executed, all in their own statement.
     * 
     * @param aStmt
     * @param setsOfParms
     * @throws SQLException
     */
    
    public void executeQueryBatch(String aStmt, List setsOfParms) throws SQLException {
        // Each element must be either a List or an Object[]; anything else fails with
        // ClassCastException. Every set is prepared and executed separately, and the first
        // SQLException stops the loop, leaving earlier sets already executed.
        Iterator it = setsOfParms.iterator();
        
        while (it.hasNext()) {
            Object each = it.next();
            
            if (each instanceof List) {
            	executeQuery(aStmt, (List) each);
            } else {
            	executeQuery(aStmt, (Object[]) each);
            }
        }
    }
    
    public void executeQueryBatch(String aStmt, Object[] setsOfParms) throws SQLException {
        // Same dispatch as the List variant: e.g. two sets [1,'a'] and [2,'b'] run the statement
        // twice, binding positions 1 and 2 each time.
        for (int i = 0; i < setsOfParms.length; i++) {
            Object each = setsOfParms[i];
            
            if (each instanceof List) {
            	executeQuery(aStmt, (List) each);
            } else {
            	executeQuery(aStmt, (Object[]) each);
            }
        }        
    }


    /**
     * Execute the call with the list of parameters.  They are in 
     * the order in which they should appear.
     * 
     * @param aStmt
     * @param parms
     * @param isSelect whether the call returns a result set
     * @return the formatted results, or an empty string
     * @throws SQLException
     */
    
    @SuppressWarnings("resource")
	public String executeCall(String aStmt, List parms, boolean isSelect) throws SQLException {
        Connection      aConn   = connection();        
        // Parameters are passed as null here, so their values are not logged for calls, though
        // showRunInfo still logs their count.
        showHeaderInfo(aStmt,null);
        ResultSet       rs      = null;     
        CallableStatement cs    = null;
        String          res     = "";
        
        if (aConn != null) {
            try {
                // The measured time covers prepare, binding and execution, but not reading or
                // formatting the result rows.
                long start = System.currentTimeMillis();
                cs = aConn.prepareCall(aStmt);
                
                // JDBC positions are 1-based, so list index j binds to position j+1.
                for (int j=0;j < parms.size(); j++) setArg(cs,j+1,(Object) parms.get(j));
                
                // Whether a result set is expected comes from the caller here, not from
                // isSelect(aStmt), which only recognizes statements starting with SELECT, WITH or
                // VALUES.
                if(isSelect)    rs = (ResultSet) cs.executeQuery();
                else            cs.execute();
                
                long finish = System.currentTimeMillis();
                showRunInfo(parms,finish - start);
                
                // Rows must be formatted here, before the finally block closes the statement,
                // because closing a statement also closes its result set; otherwise res stays
                // empty.
                if(isSelect && this.isShowingResults()) res = showResultSet(rs);
               
            } catch (SQLException e1) {
                String reason = NLS.bind(ERROR_EXEC_STMT_MSG, aStmt);
                // Wraps the driver error in an SQLException whose message names the statement;
                // getNextException and getCause both return the original, so callers can reach the
                // driver's details either way.
                SQLException e = new SQLException(reason) {
                    
                    private static final long serialVersionUID = 1L;

                    public SQLException getNextException() {
                        return e1;
                    }
                    
                    public Throwable getCause() {
                      return getNextException();
                   }
                    
                };
                logger.error(e);
                throw e;
            } finally {
                // Errors from close are ignored so they cannot replace the returned result or the
                // exception already being thrown.
                try { if (cs != null) cs.close();       }   catch (SQLException e2) {}  
            }
        } else {
            // With no connection nothing runs and an empty string is returned; the missing
            // connection is only logged.
            logger.error(NO_CONNECTION_MSG);
        }
        return res;
    }
    
  
    /**
     * Execute the query with the list of parameters.  They are in 
     * the order in which they should appear.
     * 
     * @param aStmt
     * @param parms
     * @return the formatted results, or an empty string
     * @throws SQLException
     */
    
    @SuppressWarnings("resource")
	public String executeQuery(String aStmt, List parms) throws SQLException {
        Connection      aConn   = connection();
        
        // Unlike executeCall, the parameter values are logged together with the header at debug
        // level.
        showHeaderInfo(aStmt,parms);
        ResultSet       rs      = null;     
        PreparedStatement ps    = null;
        // The first word of the statement chooses executeQuery or execute; e.g. 'WITH t AS (...)
        // SELECT ...' counts as a query, while 'INSERT ...' runs with execute and yields an empty
        // string.
        boolean isSelect        = isSelect(aStmt);
        String          res     = "";
        
        if (aConn != null) {
            try {
                long start = System.currentTimeMillis();
                ps = aConn.prepareStatement(aStmt);
                
                for (int j=0;j < parms.size(); j++) setArg(ps,j+1,(Object) parms.get(j));
                
                if(isSelect)    rs = ps.executeQuery();
                else            ps.execute();
                
                long finish = System.currentTimeMillis();
                showRunInfo(parms,finish - start);
                
                if(isSelect && this.isShowingResults()) res = showResultSet(rs);               
               
            } catch (SQLException e1) {
                String reason = NLS.bind(ERROR_EXEC_STMT_MSG, aStmt);
                SQLException e = new SQLException(reason) {
                    
                    private static final long serialVersionUID = 1L;

                    public SQLException getNextException() {
                        return e1;
                    }
                    
                    public Throwable getCause() {
                      return getNextException();
                   }
                    
                };
                logger.error(e);
                throw e;
            } finally {
                try { if (ps != null) ps.close();       }   catch (SQLException e2) {}  
            }
        } else {
            logger.error(NO_CONNECTION_MSG);
        }
        return res;
    }
    
    /**
     * Builds text such as 'Parms => 1. a, 2. 7', numbering from 1 to match placeholder positions;
     * an empty list gives just 'Parms => '.
     */
    private String parmInfo(List parms) {
        StringBuffer b = new StringBuffer();
        
        b.append(PARMS).append(" => ");
        
        Iterator it = parms.iterator();
        int i=1;
        
        while (it.hasNext()) {
            b.append(i++).append(".").append(" ").append(it.next());
            if (it.hasNext()) b.append(", ");
        }
        
        return b.toString();
    }
    
    private void showRunInfo(List parms,
                             long time) {
        
        if (logger.isDebugEnabled()) {
            reset();
            // executeCount passes null parms, so the count line is left out and only the time is
            // logged.
            if (parms != null) msg().append(NUM_PARMS).append(" = ").append(parms.size()).append("\n");
            msg().append(EXEC_TIME).append(" = ").append(time);
            logger.debug(msg());
        } 
    }

    public void timeQuery(String aStmt) {
        // A fresh empty list means no parameters are bound.
        timeQuery(aStmt,new ArrayList());
    }
    
    public void timeQuery(String aStmt, Object[] parms) {
        timeQuery(aStmt,Arrays.asList(parms));
    }
    
     
    /**
     * Execute the query with the list of parameters and log timing
     * information.  The parameters are in the order in which they
     * should appear.
     * 
     * @param aStmt
     * @param parms
     */
    
    @SuppressWarnings("resource")
	public void timeQuery(String aStmt, List parms) {
        Connection      aConn   = connection();
        
        showHeaderInfo(aStmt,parms);
        // Returns after logging the header when there is no connection, without an error entry.
        if (aConn == null) return;
        
        ResultSet       rs      = null;     
        PreparedStatement ps    = null;
        boolean isSelect        = isSelect(aStmt);        

        try {
            long start = System.currentTimeMillis();
            ps = aConn.prepareStatement(aStmt);
            
            for (int j=0;j < parms.size(); j++) setArg(ps,j+1,(Object) parms.get(j));

            if(isSelect)    rs = ps.executeQuery();
            else            ps.execute();
            
            long finish = System.currentTimeMillis();
            
            showRunInfo(parms,finish - start);
            
            // For queries every row is fetched and each column read with getObject, so fetch cost
            // is included in the timing, but the values themselves are discarded.
            if (isSelect) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int numberOfColumns    = rsmd.getColumnCount();
                int j=0;
                // start is reset so row timing excludes the execution time already reported by
                // showRunInfo.
                start = System.currentTimeMillis();
                // Holds milliseconds from currentTimeMillis: the time from the start of fetching
                // until the first row has been read; it stays 0 for an empty result.
                long nanoTime = 0L;  
                
                while (rs.next()) {
                    j++;
                    Object[] anArray = new Object[numberOfColumns];
                    
                    for (int i=0;i<numberOfColumns;i++) 
                        anArray[i] = rs.getObject(i+1);
                    if(j == 1) nanoTime = System.currentTimeMillis() - start;          
                }             
                                   
                finish = System.currentTimeMillis();
                // Average milliseconds per row by integer division, guarded against zero rows;
                // e.g. 250 ms over 100 rows gives 2, and an empty result gives 0.
                long time = (j == 0) ? 0 : (finish - start) / j;
                showQueryTimeInfo(j, numberOfColumns, nanoTime, finish - start, time);
            }

        }  catch (Exception e) {
            // All exceptions, including SQLException, are logged and swallowed, so timeQuery never
            // reports failure to its caller.
            logger.error(e);
        } finally {
            try {
                if (ps != null) ps.close();
            }
            catch (SQLException e) {}
        }
    }

    /**
     * avg arrives as a float widened from the long average, so it prints with a decimal part, e.g.
     * 2.0.
     */
    private void showQueryTimeInfo(int j, int numberOfColumns, long nanoTime, long time, float avg) {
        if (!logger.isDebugEnabled()) {
            return;
        }
        
        reset();
        msg().append(ROWS_IN_RESULT).append(" => ").append(j).append("\n")
             .append(COLUMNS_IN_RESULT).append(" => ").append(numberOfColumns).append("\n")
             .append(FIRST_ROW_TIME).append(" => ").append(nanoTime).append("\n")
             .append(PROCESSING_TIME).append(" => ").append(time).append("\n")
             .append(AVG_ROW).append(" => ").append(avg);

        logger.debug(msg());
    }

    /**
     * Clears the shared buffer first; parameters are written as a separate debug entry only when a
     * list is given.
     */
    private void showHeaderInfo(String query, List parms) {
        if (logger.isDebugEnabled()) {
            reset();
            msg().append(QUERY).append(" => ").append(query);
            logger.debug(msg());
            if (parms != null) logger.debug(parmInfo(parms));
        }
    }

    /**
     * Runs a statement expected to return a row with a numeric first column and returns that
     * value; returns -1 when there is no connection or any exception occurs, since errors are
     * logged and swallowed.
     */
    public long executeCount(String aStmt) {
    	Connection		aConn 	= connection();
    	long			theCount= -1;
    	
    	showHeaderInfo(aStmt,null);
    	if (aConn == null) return theCount;

    	ResultSet 		rs = null;
    	PreparedStatement ps 	= null;
    	
    	try {
    	    long start = System.currentTimeMillis();
            ps = aConn.prepareStatement(aStmt);     
    	    rs = ps.executeQuery();
			// The result of next() is not checked; on an empty result getLong throws, the
			// exception is logged and -1 is returned.
			rs.next();
			theCount = rs.getLong(1);
            long finish = System.currentTimeMillis();
            showRunInfo(null,finish - start);
    	} catch (Exception e) {
    	    logger.error(e);
        } finally {
            try {
                if (ps != null) ps.close();
            }
            catch (SQLException e) {}
        }

    	return theCount;
    }

    /**
     * Obtain the number of tuples in the result set    
     * 
     * @param aStmt The SQL statement returning the result set
     * @return The number of tuples in the resulting set
     */
    
    public long resultSetSize(String aStmt) {
    	Connection 	aConn = connection();
    	
    	if (aConn == null) return -1;

    	// Wraps the statement as a derived table, e.g. 'select a from t' becomes 'select count(*)
    	// from (select a from t) as x'; Locale.ENGLISH keeps the formatting independent of the
    	// default locale.
    	return executeCount(String.format(Locale.ENGLISH,"select count(*) from (%s) as x",aStmt));
    }

    /**
     * Closes the held connection but keeps the reference, so connection() still returns the closed
     * object afterwards; close failures are only logged.
     */
    public void closeConnection() {
        logger.debug(CLOSING_CONNECTION_MSG);
        
        try {
            if (connection() != null) connection().close();
            
        } catch (Exception e) {
	        logger.error(e);
	    }
    }
    
    /**
     * Uses VapStringReader to skip the DELIMITERS characters and gather the leading word, then
     * accepts only SELECT, WITH or VALUES in any letter case; every other statement is treated as
     * a non-query.
     */
    public boolean isSelect(String aStmt) {
        VapStringReader aReader = new VapStringReader(aStmt);
        
        aReader.skipChar(DELIMITERS);
        
        String token = aReader.gatherUntil(' ');

        if (!token.equalsIgnoreCase("SELECT") && 
        	!token.equalsIgnoreCase("WITH") &&
        	!token.equalsIgnoreCase("VALUES")) {
            return false;
	    }
	   return true;
    }

    /**
     * Turns off formatting of SELECT results in the execute methods; timeQuery does not consult
     * this flag.
     */
    public void doNotShowResults() {
        fShowResults = false;
    }
    
    public void doShowResults() {
        fShowResults = true;
    }
    
    public boolean isShowingResults() {
        return fShowResults;
    }

    
    /**
     * Returns key column names in the order the driver delivers them; errors, including a missing
     * connection, are logged and the names gathered so far are returned.
     */
    public List dbPrimaryKeys(String aSchema, String aTable) {
        List aList = new ArrayList();
       
        try {
            DatabaseMetaData anMD = connection().getMetaData();
            ResultSet rs = anMD.getPrimaryKeys(null,aSchema,aTable);
            
            while (rs.next()) {
                aList.add(rs.getString("COLUMN_NAME"));
            }
        } catch (Exception e) {
	        logger.error(e);
	    }
        return aList;
    }
    
    /**
     * Reads PK_NAME from the first key row only, since a table has at most one primary key;
     * returns null when there is none or an error occurs.
     */
    public String dbPrimaryKeyName(String aSchema, String aTable) {
        try {
            DatabaseMetaData anMD = connection().getMetaData();
            ResultSet rs = anMD.getPrimaryKeys(null,aSchema,aTable);
            
            if (!rs.next()) return null;
            
            return rs.getString("PK_NAME");
        } catch (Exception e) {
	        logger.error(e);
	        return null;
	    }        
    }
    
    /**
     *  Each list item is a list of six items: index name, column name,
     *  non-unique flag, sort order, ordinal position and index type.
     *     
     * @param aSchema
     * @param aTable
     * @return the list of index descriptions
     */
    
    public List dbIndices(String aSchema, String aTable) {
        List aList = new ArrayList();
       
        try {
            DatabaseMetaData anMD = connection().getMetaData();
            // The two false arguments request all indices rather than only unique ones, and exact
            // rather than approximate values.
            ResultSet rs = anMD.getIndexInfo(null,aSchema,aTable,false,false);
            
            while (rs.next()) {
                List a = new ArrayList();
                a.add(rs.getString("INDEX_NAME"));         //  index name
                a.add(rs.getString("COLUMN_NAME"));        //  column name
                a.add(rs.getBoolean("NON_UNIQUE"));        //  is non-unique   
                a.add(rs.getString("ASC_OR_DESC"));        //  A => asc; D=> desc
                a.add(rs.getInt("ORDINAL_POSITION"));      //  column index in the index
                a.add(rs.getInt("TYPE"));                  //  see metadata        
                if (a.get(0) != null) aList.add(a);        //  skip all the non-indices
            }
        } catch (Exception e) {
	        logger.error(e);
	    }
        return aList;
    }

    public void showDbProductInfo() {

        // The debug check comes first, so with debug logging off a missing connection is not
        // reported either.
        if (!logger.isDebugEnabled()) {
            return;
        }
        
        if (connection() == null) {
            logger.error(NO_CONNECTION_MSG);
            return;
        }
        
        try {
            DatabaseMetaData anMD = connection().getMetaData();
            reset();
            msg().append("\n").append(PRODUCT_NAME).append(" => ").append(anMD.getDatabaseProductName()).append("\n")
                 .append(PRODUCT_VERSION).append(" => ").append(anMD.getDatabaseProductVersion());

            logger.debug(msg());
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public void showJdbcInfo() {
        if (!logger.isDebugEnabled()) {
            return;
        }
        
        if (connection() == null) {
            logger.error(NO_CONNECTION_MSG);
            return;
        }
        
        try {
            DatabaseMetaData anMD = connection().getMetaData();
            reset();
            msg().append("\n").append(DRIVER_NAME).append(" => ").append(anMD.getDriverName()).append("\n")
                 .append(DRIVER_VERSION).append(" => ").append(anMD.getDriverVersion()).append("\n")
                 .append(MAJOR_VERSION).append(" => ").append(anMD.getJDBCMajorVersion()).append("\n")
                 .append(MINOR_VERSION).append(" => ").append(anMD.getJDBCMinorVersion());

            logger.debug(msg());

        } catch (Exception e) {
	        logger.error(e);
	    }
    }    
    
    public void showURL() {

        if (!logger.isDebugEnabled()) {
            return;
        }
        
        if (connection() == null) {
            logger.error(NO_CONNECTION_MSG);
            return;
        }
        
        try {
            DatabaseMetaData anMD = connection().getMetaData();
            reset();
            msg().append(URL).append(" => ").append(anMD.getURL());

            logger.debug(msg());

        } catch (Exception e) {
	        logger.error(e);
	    }
    }
    
    /**
     * Used only by toString; it never throws, returning a placeholder text instead.
     */
    private String getURL() {
        
        if (connection() == null) {
            return NO_CONNECTION;
        }
        
        try {
            DatabaseMetaData anMD = connection().getMetaData();

            return anMD.getURL();

        } catch (Exception e) {
	        return ERROR_OCCURRED;
	    }
    }
    
    /**
     * Returns an empty string when there is no connection, or the previously cached fProduct when
     * the metadata call fails.
     */
    public String productName() {
        if (connection() == null) {
            logger.error(NO_CONNECTION_MSG);
            return new String();
        }
         
        try {
            fProduct = connection().getMetaData().getDatabaseProductName();
    	} catch (Exception e) {
    	    logger.error(e);
    	}
    	
    	return fProduct;
    }

    /**
     * Unlike most metadata helpers here, errors propagate as SQLException; the result set is
     * closed even if reading fails.
     */
    public List dbSchemas() throws SQLException {
        List aList = new ArrayList();
        
        if (connection() == null) {
            logger.error(NO_CONNECTION_MSG);
            return new ArrayList();
        }
        
        DatabaseMetaData anMD = connection().getMetaData();
        ResultSet rs = anMD.getSchemas();
        try {
            while (rs.next()) {
                aList.add(rs.getString("TABLE_SCHEM"));
            }
        } finally {
            rs.close();
        }
        return aList;
    }

    public List dbColumns(String aSchemaName, String aTableName) {
        if (connection() == null) {
            logger.error(NO_CONNECTION_MSG);
            return new ArrayList();
        }
        
        List aList = new ArrayList();
        
        try {
            DatabaseMetaData anMD = connection().getMetaData();
       
            ResultSet rs = anMD.getColumns(null,aSchemaName,aTableName,null);
            
            while (rs.next()) {
                String          colName = rs.getString("COLUMN_NAME");
                // Each entry is a six-item list: name, JDBC type code, nullability, type name,
                // column size and decimal digits; the first four come from ListWrapper.list and
                // the last two are appended, so that list must accept add.
                java.lang.Integer type    = new java.lang.Integer(rs.getInt("DATA_TYPE"));        
                // Nullability is true only for the text YES in any case; any other value becomes
                // false.
                java.lang.Boolean nullable= new java.lang.Boolean(rs.getString("IS_NULLABLE").equalsIgnoreCase("YES"));
                String          typeName= rs.getString("TYPE_NAME");
                java.lang.Integer colSize = new java.lang.Integer(rs.getInt("COLUMN_SIZE"));
                // getInt returns 0 when DECIMAL_DIGITS is SQL NULL, so types without a scale
                // report 0.
                java.lang.Integer decDigits=new java.lang.Integer(rs.getInt("DECIMAL_DIGITS"));
                
                List sublist = ListWrapper.list(colName,type,nullable,typeName);
                
                sublist.add(colSize);
                sublist.add(decDigits);
                
                aList.add(sublist);
            }
        } catch (Exception e) {
	        logger.error(e);
	    }
        return aList;
    }

    /**
     * Unlike productName, this neither logs nor caches and reads fConnection directly, so the
     * connection must already be set.
     */
    public String dbProductName() throws SQLException {
		DatabaseMetaData metaData = fConnection.getMetaData();
		
		return metaData.getDatabaseProductName();
    }
    
	public boolean isDB2() throws SQLException{
		// Upper-cases the reported product name and matches the marker as a substring, so it is
		// found anywhere in the name regardless of case.
		if (dbProductName().toUpperCase().indexOf("DB2") > -1){
			return true;
		}		
	    return false; 		
	}

	public boolean isOracle() throws SQLException{
		if (dbProductName().toUpperCase().indexOf("ORACLE") > -1){
			return true;
		}		
		return false; 		
	}
    
	public Set<String> dbTables(String aSchemaName) throws SQLException {
		// A HashSet keeps the names unique and in no particular order.
		Set<String> aList = new HashSet<String>();

		DatabaseMetaData anMD = fConnection.getMetaData();
		// '%' matches every table name in the schema and the null type filter returns every object
		// kind, so rows are narrowed to TABLE below.
		ResultSet rs = anMD.getTables(null, aSchemaName, "%", null);
		try {

		// On Oracle, tables whose names contain '$' are skipped.
		boolean isOracle = isOracle();
		while (rs.next()) {
			if (rs.getString("TABLE_TYPE").equals("TABLE")) {
				String aName = rs.getString("TABLE_NAME");
				if(isOracle) {
					if(aName.indexOf('$') == -1) {
						aList.add(aName);
					}
				}else {
					aList.add(aName);
				}
			} 
		}
		} finally {
			rs.close();
		}
		return aList;
	}

    public Set<String> dbViews(String aSchemaName) throws SQLException {
        Set<String> aList = new HashSet<String>();
       
        DatabaseMetaData anMD = connection().getMetaData();
        ResultSet rs = anMD.getTables(null,aSchemaName,null,null);
        try {
            while (rs.next()) {
                // Only rows typed exactly VIEW are kept; the comparison is case-sensitive.
                if (rs.getString("TABLE_TYPE").equals("VIEW")) {
                    aList.add(rs.getString("TABLE_NAME"));
                }
            }
        } finally {
            rs.close();
        }
        return aList;
    }
    
    /**
     * Builds 'SELECT * FROM ' plus the name and runs it through executeQueryOn, which does nothing
     * without a connection; rows go only to the debug log.
     */
    public void showTableContents(String aTable) throws SQLException {
        StringBuffer b = new StringBuffer();
        b.append("SELECT * FROM ").append(aTable);
        executeQueryOn(b.toString());
    }

    /**
     * The row count is written to the debug log through result formatting and is not returned.
     */
    public void showTableSize(String aTable) throws SQLException {
        StringBuffer b = new StringBuffer();
        b.append("SELECT COUNT(*) FROM ").append(aTable);
        executeQueryOn(b.toString());
    }

    /**
     * Collects schema-qualified names of all tables and then all views, then dumps each one's full
     * contents in that order.
     */
    public void showDbStateFor(String aSchema) throws SQLException {
        List aList = new ArrayList();
        Iterator it;
        
        for (it = dbTables(aSchema).iterator(); it.hasNext(); ) {
            aList.add(DbUtil.qualifiedTableName((String) it.next(),aSchema));
        }
        
        for (it = dbViews(aSchema).iterator(); it.hasNext(); ) {
            aList.add(DbUtil.qualifiedTableName((String) it.next(),aSchema));
        }
        
        showDbStateFor(aList);
    }
    
    /**
     * Same name collection as showDbStateFor, but runs a row count per table or view instead of
     * dumping its rows.
     */
    public void showDbSizeFor(String aSchema) throws SQLException {
        List aList = new ArrayList();
        Iterator it;
        
        for (it = dbTables(aSchema).iterator(); it.hasNext(); ) {
            aList.add(DbUtil.qualifiedTableName((String) it.next(),aSchema));
        }
        
        for (it = dbViews(aSchema).iterator(); it.hasNext(); ) {
            aList.add(DbUtil.qualifiedTableName((String) it.next(),aSchema));
        }
        
        showDbSizeFor(aList);
    }

    
    /**
     * Each name is run as given, so entries must already be qualified where needed; the first
     * SQLException stops the remaining tables.
     */
    public void showDbStateFor(List aList) throws SQLException {
        for (Iterator it = aList.iterator(); it.hasNext(); ) {
            showTableContents((String) it.next());
        }    
    }

    public void showDbSizeFor(List aList) throws SQLException {
        for (Iterator it = aList.iterator(); it.hasNext(); ) {
            showTableSize((String) it.next());
        }    
    }
    
    /**
     * Shows the class name and connection URL, e.g. 'JdbcDB(<no connection>)' before a connection
     * is set.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        
        b.append(getClass().getSimpleName()).append("(").append(getURL()).append(")");
        
        return b.toString();
    }
    
	/**
	 * Picks the typed setter matching the value's runtime class; IsNull markers bind SQL NULL
	 * using their own JDBC type code.
	 */
	private void setArg(PreparedStatement ps, int position, Object value) throws SQLException {
   	  
		if (value instanceof IsNull){
			ps.setNull(position, ((IsNull) value).jdbcType());
			
		} else if (value instanceof Integer) {
			
			ps.setInt(position, ((Integer) value).intValue());
			
		} else if (value instanceof Boolean) {
			
			boolean b = ((Boolean) value).booleanValue();
			ps.setBoolean(position, b);
			
		} else if (value instanceof String) {
			
			ps.setString(position, (String) value);
			
	   }else if (value instanceof Double) {
				
			ps.setDouble(position, ((Double) value).doubleValue());
			
		}else if (value instanceof Float) {
			
			ps.setFloat(position, ((Float) value).floatValue());
			
		} else if (value instanceof java.sql.Time){
	
			ps.setTime(position, (java.sql.Time) value);
		} else if (value instanceof java.sql.Timestamp) {
			
			
			ps.setTimestamp(position, (java.sql.Timestamp) value);
			
		}else if (value instanceof java.util.Date) {
			
			// Any other java.util.Date, including java.sql.Date, is rebuilt as java.sql.Date from
			// its millisecond value.
			java.sql.Date sqlDate = new java.sql.Date(((java.util.Date)value).getTime());
			
			ps.setDate(position, sqlDate);
			
		} else if (value instanceof byte[]) {
			
			ps.setBytes(position, (byte[]) value);
			
		}else if (value instanceof BigDecimal){
			
			ps.setBigDecimal(position, (BigDecimal)value);
			
		} else if (value instanceof Long) {
			
			long l = ((Long) value).longValue();
			
			ps.setLong(position, l);

		} else{ //the value may be a user-defined object or some other JDBC explicit compatible object such as Array
	
			// A null value also arrives here, since instanceof is false for null, and is passed to
			// setObject as is.
			ps.setObject(position, value);
						
		}
		
		
	}

	/**
	 * Counts rows of every table in every schema reported by metadata, one count query per table;
	 * any SQLException stops the scan and propagates.
	 */
	public TableSizes currentTableSizes() throws SQLException {
        TableSizes aTS = new TableSizes();
        

        for (Iterator it = dbSchemas().iterator(); it.hasNext(); ) {
            String aSchema = (String) it.next();

            for (Iterator it2 = dbTables(aSchema).iterator(); it2.hasNext(); ) {
                String aTable = (String) it2.next();
                
                addTableSize(DbUtil.qualifiedTableName(aTable,aSchema),aTS.data());
            }
        }
        
        return aTS;       
    }

    @SuppressWarnings("unchecked")
	public TableSizes currentTableSizesExcept(List aList) throws SQLException {
        TableSizes aTS = new TableSizes();
        

        for (Iterator it = dbSchemas().iterator(); it.hasNext(); ) {
            String aSchema = (String) it.next();

            for (Iterator it2 = dbTables(aSchema).iterator(); it2.hasNext(); ) {
                String aTable = (String) it2.next();
                String aName = DbUtil.qualifiedTableName(aTable,aSchema);
                
                if (!isInExclusionList(aName,aList)) {
                    addTableSize(aName,aTS.data());
                }
            }
        }
        
        return aTS;       
    }
    
    @SuppressWarnings("unchecked")
	private boolean isInExclusionList(String aName, Collection aCollection) {
        for (Iterator it = aCollection.iterator(); it.hasNext(); ) {
            if (((String) it.next()).equalsIgnoreCase(aName)) return true;
        }                        
        return false;
    }
        
    @SuppressWarnings("resource")
	private void addTableSize(String tableName, DataSet aDS) throws SQLException {
        StringBuffer b = new StringBuffer();
        b.append("select count(*) from ").append(tableName);
                    
        PreparedStatement ps = connection().prepareStatement(b.toString());
            
        try {
            ResultSet rs = ps.executeQuery();
            try {
                rs.next();
                aDS.add(new Object[] {tableName,rs.getInt(1)});
            }
            finally {
                rs.close();
            }
        }
        finally {
            ps.close();
        }
    }

    /**
     * True when getTables returns any row; tableName is a pattern, so '_' or '%' in it can match
     * other names, and any object kind, views included, counts.
     */
    public boolean doesTableExist(String schemaName, String tableName) throws SQLException {
        ResultSet tables = connection().getMetaData().getTables(null, schemaName, tableName, null);
        try {
            if (tables.next()) {
                return true;
            }
        }
        finally {
            tables.close();
        }

        return false;
    }
    
    /**
     * Compares INDEX_NAME case-sensitively; rows with a null name, such as table statistics rows,
     * are skipped.
     */
    public boolean doesIndexExist(String schemaName, String tableName, String indexName) throws SQLException {
        DatabaseMetaData anMD = connection().getMetaData();
        ResultSet rs = anMD.getIndexInfo(null,schemaName,tableName,false,false);
        
        try {
            while (rs.next()) {
                String aName = rs.getString("INDEX_NAME");         //  index name
                if (aName != null && aName.equals(indexName)) return true;
            }
        } finally {
            rs.close();
        }
        
        return false;
    }
    
    /**
     * Scans every schema with an exact, case-sensitive match, so the name must be given in the
     * case the database stores it.
     */
    public boolean doesSchemaExist(String schemaName) throws SQLException {
        ResultSet rs = connection().getMetaData().getSchemas();
        try {
            while (rs.next()) {
                String aName = rs.getString("TABLE_SCHEM");
                if (aName != null && aName.equals(schemaName)) return true;
            }
        }
        finally {
            rs.close();
        }

        return false;
    }
}
