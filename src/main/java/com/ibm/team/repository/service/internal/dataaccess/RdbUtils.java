/*
 * Static JDBC helpers that build prepared statements whose parameters are item UUIDs bound as
 * strings, generate "(?, ?, ...)" placeholder lists, and render a result set as a fixed-width text
 * table. The table formatter first collects the header and every row as strings, then measures the
 * widest cell per column. It then prints the header, a dashed rule and the padded rows. Statement
 * preparation times are logged only at debug level.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RdbUtils implements IDataAccessConstants {

    ////////////////////////////////////////////////////////////////////////////
    // Log ID's and Constants
    ////////////////////////////////////////////////////////////////////////////
    static final String PREPAREPARMQUERY   = "RdbRepositoryDataMediator.prepareParameterizedQuery"; //$NON-NLS-1$

    static final String HANDELS      = "handles: "; //$NON-NLS-1$
    static final String MILLISECONDS = "milliseconds: "; //$NON-NLS-1$

    static Log logger = LogFactory.getLog(RdbUtils.class);

    /**
     * Parameter 1 is uuidParam and handle i goes to parameter i + 2, so three handles fill
     * parameters 2 to 4, and the query needs placeholders to match. A null handles array binds
     * only the first parameter.
     */
    public static PreparedStatement prepareParameterizedQuery(String query, Connection conn, UUID uuidParam, UnmanagedItemHandle[] handles)  throws SQLException {
        // The timing covers only preparing the statement and binding parameters, not executing it.
        long startTime = System.currentTimeMillis();
        PreparedStatement ps = conn.prepareStatement(query);
        setUuidParam(ps, 1, uuidParam );
        if( handles != null ){
            for( int ndx = 0; ndx < handles.length; ++ndx ){
                setUuidParam(ps, ndx + 2, handles[ndx].getItemId() );
            }
        }
        long endTime = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug(PREPAREPARMQUERY);
            logger.debug(query);
            logger.debug(HANDELS + ((handles==null) ? 0 : handles.length));
            logger.debug(MILLISECONDS + (endTime-startTime));
            logger.debug(""); //$NON-NLS-1$
        }
        return ps;
    }

    /**
     * Binds each UUID to parameters 1 to n in array order; a null array binds nothing.
     */
    public static PreparedStatement prepareParameterizedQuery(String query, Connection conn, UUID[] parameters)  throws SQLException {
        long startTime = System.currentTimeMillis();
        PreparedStatement ps = conn.prepareStatement(query);
        if( parameters != null ){
            for( int ndx = 0; ndx < parameters.length; ++ndx ){
                setUuidParam(ps, ndx + 1, parameters[ndx] );
            }
        }
        long endTime = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug(PREPAREPARMQUERY);
            logger.debug(query);
            logger.debug(HANDELS + ((parameters==null) ? 0 : parameters.length));
            logger.debug(MILLISECONDS + (endTime-startTime));
            logger.debug(""); //$NON-NLS-1$
        }
        return ps;
    }

    public static void setUuidParam(PreparedStatement ps, int parm, UUID uuid) throws SQLException {
        // A null UUID is bound as an SQL NULL of type CHAR; otherwise the string from getUuidValue
        // is bound.
        if( uuid == null ){
            ps.setNull(parm, Types.CHAR);
        }else{
            UUID uuidValue = uuid;
            ps.setString(parm, uuidValue.getUuidValue() );
        }
    }

    /**
     * Appends one placeholder per element, so listLength 3 gives "(?, ?, ?)". A length of 0 or
     * less still yields "(?)", because the first placeholder is written unconditionally.
     */
    public static void appendParameterList(StringBuffer b, int listLength) {
        b.append('(').append("?"); //$NON-NLS-1$
        for( int i=1; i<listLength; ++i){
            b.append(", ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        b.append(')');
    }

    public static String generateParameterList(int listLength) {
        StringBuffer b = new StringBuffer();
        appendParameterList(b, listLength);
        return b.toString();
    }

    /**
     * With nullIfEmpty true, a result set with no rows yields null instead of a header-only table.
     * The result set is read to its end, so the caller's cursor is exhausted afterwards.
     */
    public static String formatResultSet(ResultSet rs, boolean nullIfEmpty) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int numColumns = md.getColumnCount();
        List<List<String>> rows = new ArrayList<List<String>>();

        addHeader(rows, md, numColumns);
        while( rs.next() ) {
            addData(rows, rs, numColumns);
        }

        // The header is always at index 0 of rows, so a size of 1 means there are no data rows.
        if( rows.size() == 1 && nullIfEmpty ) {
            return null;
        }

        List<Integer> widths = measureColumns(rows);

        StringBuilder buffer = new StringBuilder();
        printHeader(buffer, rows, widths, 0);
        for( int rowNdx = 1; rowNdx < rows.size(); ++rowNdx ) {
            List<String> row = rows.get(rowNdx);
            printRow(buffer, row, widths);
        }

        String result = buffer.toString();
        return result;
    }

    private static void addHeader(List<List<String>> rows, ResultSetMetaData md, int numColumns) throws SQLException {
        List<String> row = new ArrayList<String>(numColumns);
        for( int col = 1; col <= numColumns; ++col ) {
            String s = md.getColumnLabel( col );
            // Falls back from the column label to the column name, and then to a literal "?",
            // whenever the previous value is null or blank.
            if( null == s || s.trim().length() == 0 ) s = md.getColumnName( col );
            if( null == s || s.trim().length() == 0 ) s = "?"; //$NON-NLS-1$
            row.add(s);
        }
        rows.add(row);
    }

    private static void addData(List<List<String>> rows, ResultSet rs, int numColumns) throws SQLException {
        List<String> row = new ArrayList<String>(numColumns);
        for( int col = 1; col <= numColumns; ++col ) {
            String s = rs.getString( col );
            // Null cells become empty strings, so width measurement and padding never see null.
            if( null == s )
                s = ""; //$NON-NLS-1$
            row.add(s);
        }

        rows.add(row);
    }

    private static List<Integer> measureColumns(List<List<String>> rows) {
        int numRows    = rows.size();
        int numColumns = rows.get(0).size();
        List<Integer> widths = new ArrayList<Integer>(rows.size());

        for( int colNdx = 0; colNdx < numColumns; ++colNdx ) {
            int width = 0;

            // The header row is included in the scan, so a column is at least as wide as its
            // title; for example, a title ID over the values 7 and 12345 gives width 5.
            for( int rowNdx = 0; rowNdx < numRows; ++rowNdx ) {
                List<String> row = rows.get(rowNdx);
                String text = row.get(colNdx);
                if( width < text.length() ) width = text.length();
            }
            widths.add(width);
        }
        return widths;
    }

    private static void printHeader(StringBuilder buffer, List<List<String>> rows, List<Integer> widths, int rowNdx) {
        List<String> row = rows.get(rowNdx);
        printRow(buffer, row, widths);

        for( int colNdx = 0; colNdx < widths.size(); ++colNdx ) {
            int width = widths.get(colNdx);

            if( colNdx > 0 ) {
                buffer.append(' ');
            }

            // Dashes fill exactly the column width and are separated by single spaces, matching
            // the gaps printRow puts between cells.
            while( width-- > 0 ) {
                buffer.append("-"); //$NON-NLS-1$
            }
        }
        buffer.append("\n"); //$NON-NLS-1$
    }

    private static void printRow(StringBuilder buffer, List<String> row, List<Integer> widths) {
        for( int colNdx = 0; colNdx < row.size() ; ++colNdx ) {
            String text =row.get(colNdx);
            int    width = widths.get(colNdx);

            if( colNdx > 0 ) {
                buffer.append(' ');
            }
            buffer.append(text);

            // Pads each cell with spaces to its column width; the last column is padded too, so
            // lines can end in trailing spaces.
            for( width -= text.length(); width-- > 0; ) {
                buffer.append(' ');
            }
        }

        buffer.append("\n"); //$NON-NLS-1$
    }
}
