/*
 * Turns the data sets held by a QueryTimeSeriesStatisticsCollector into reports. Each value of the
 * collector's query map is a DataSet named by its SQL text, whose rows carry "query time", "result
 * set time", "result set size" and "rowsAffected". Statements are sorted into reads, inserts,
 * updates, deletes and others by their leading keyword. totals() folds every data set into one
 * 18-cell row plus the statements with the largest values, and the dataSetSummaryFor methods
 * reduce one data set to a single row. The print methods lay these out as centred banners with
 * formatted tables, or as tab-separated records on a stream; no result is kept between reports,
 * each is recomputed through queryData().
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryStatistics implements IQueryStatisticsConstants, IQueryStatistics {

    private QueryTimeSeriesStatisticsCollector fCollector;

    /**
     * Every report reads through this collector, so it must be set before any report is asked for.
     */
    public QueryStatistics( QueryTimeSeriesStatisticsCollector aCollector ) {
        collector( aCollector );
    }

    public Map queryData() {
        return collector().queryData();
    }

    public QueryTimeSeriesStatisticsCollector collector() {
        return fCollector;
    }

    public void collector( QueryTimeSeriesStatisticsCollector aCollector ) {
        fCollector = aCollector;
    }

    /**
     * Makes one pass over all data sets. Each statement's executions go to at most one bucket,
     * chosen in the order read, delete, update, insert, and each running maximum is kept together
     * with the statement that produced it. Returns a two-element list: element 0 is the String[18]
     * totals row and element 1 is the list of six statement texts, with a placeholder wherever no
     * statement set that maximum.
     */
    public List totals() {
        Iterator it = queryData().values().iterator();
        // oldMax holds a running maximum just before it may be raised, so the matching statement
        // is replaced only when the maximum strictly grows. With data set maxima 5, 9, 9 in
        // iteration order, the second set is kept and the third, a tie, is not.
        int oldMax;
        int readTotal             = 0;
        int totalQueries          = 0;
        int readRowsAffected      = 0;
        int maxResultSetTime      = 0;
        int dsMaxTime             = 0;
        int maxInsertTime         = 0;
        int maxUpdateTime         = 0;
        int maxDeleteTime         = 0;
        int maxRowsRead           = 0;
        int deleteTotal           = 0;
        int insertAffected        = 0;
        int deleteAffected        = 0;
        int updateAffected        = 0;
        int updateTotal           = 0;
        int insertTotal           = 0;
        // All maxima start at 0, so a data set whose largest value is 0 never becomes the recorded
        // statement, and the placeholder stays.
        int maxQueryTime          = 0;
        String[] row              = new String[18];
        String maxQuery           = null;
        String maxResultSetTimeQuery       = null;
        String maxResultSetSizeQuery       = null;
        String maxUpdateQuery     = null;
        String maxDeleteQuery     = null;
        String maxInsertQuery     = null;
        while( it.hasNext() ) {
            DataSet ds = (DataSet)it.next();
            String q = ds.name();
            totalQueries += ds.size();
            oldMax        = maxQueryTime;
            // dsMaxTime is this set's largest query time; the write branches reuse it as that
            // statement's execution time.
            dsMaxTime     = ds.max( "query time" );
            maxQueryTime  = Math.max( maxQueryTime, dsMaxTime );
            if ( maxQueryTime > oldMax ) maxQuery = q;
            // Reads are checked before deletes, updates and inserts; statements of any other kind
            // fall into none of these totals.
            if ( isRead( q )  ) {
                readTotal            += ds.size();
                // For reads, rows affected is the sum of result set sizes; three executions
                // returning 2, 0 and 5 rows add 7.
                readRowsAffected     += ds.sum( "result set size" );
                oldMax                = maxResultSetTime;
                maxResultSetTime      = Math.max( maxResultSetTime, ds.max( "result set time" ) );
                if ( maxResultSetTime > oldMax )  maxResultSetTimeQuery = q;
                oldMax                = maxRowsRead;
                maxRowsRead           = Math.max( maxRowsRead, ds.max( "result set size" ) );
                if( maxRowsRead > oldMax )        maxResultSetSizeQuery = q;
            } else if( isDelete( q ) ) {
                deleteTotal          += ds.size();
                oldMax                = maxDeleteTime;
                maxDeleteTime         = Math.max( maxDeleteTime, dsMaxTime );
                if( maxDeleteTime > oldMax )      maxDeleteQuery        = q;
                // Write rows come from the rowsAffected column, summed over every execution of the
                // statement.
                deleteAffected       += ds.sum( "rowsAffected" );
            } else if ( isUpdate( q ) ) {
                updateTotal          += ds.size();
                oldMax                = maxUpdateTime;
                maxUpdateTime         = Math.max( maxUpdateTime, dsMaxTime );
                if( maxUpdateTime > oldMax )      maxUpdateQuery        = q;
                updateAffected       += ds.sum( "rowsAffected" );
            } else if ( isInsert( q ) ) {
                insertTotal          += ds.size();
                oldMax                = maxInsertTime;
                maxInsertTime         = Math.max( maxInsertTime, dsMaxTime );
                if( maxInsertTime > oldMax )      maxInsertQuery        = q;
                insertAffected       += ds.sum( "rowsAffected" );
            }   
        }
        // Cell 0 adds the four bucket totals; with 3 reads, 1 delete and 2 updates it is 6.
        // Statements that are neither reads nor writes are counted in none of the four totals.
        row[ 0] = new Integer( readTotal + insertTotal + updateTotal + deleteTotal ).toString();
        row[ 1] = new Integer( readTotal ).toString();
        row[ 2] = new Integer( readRowsAffected ).toString();
        row[ 3] = new Integer( maxRowsRead ).toString();
        row[ 4] = new Integer( maxResultSetTime ).toString();
        // Cells 5 to 7 cover all writes together: the count, the largest single execution time of
        // the three kinds, and the rows affected.
        row[ 5] = new Integer( deleteTotal + insertTotal + updateTotal ).toString();
        // With delete, insert and update maxima of 4, 12 and 7, cell 6 is 12.
        row[ 6] = new Integer( Math.max( Math.max( maxDeleteTime, maxInsertTime ), maxUpdateTime ) ).toString();
        row[ 7] = new Integer( deleteAffected + updateAffected + insertAffected ).toString();
        row[ 8] = new Integer( deleteTotal ).toString();
        row[ 9] = new Integer( maxDeleteTime ).toString();
        row[10] = new Integer( deleteAffected ).toString();
        row[11] = new Integer( updateTotal ).toString();
        row[12] = new Integer( maxUpdateTime ).toString();
        row[13] = new Integer( updateAffected ).toString();
        row[14] = new Integer( insertTotal ).toString();
        row[15] = new Integer( maxInsertTime ).toString();
        row[16] = new Integer( insertAffected ).toString();
        // Cell 17 is the slowest execution over every statement, including those counted in no
        // bucket, because maxQueryTime is raised before classification.
        row[17] = new Integer( maxQueryTime ).toString();
        List aList = new ArrayList();
        List queries = new ArrayList();
        aList.add( row );
        // The order of this list (overall slowest, slowest result set, largest result set, then
        // update, delete, insert) is what printTotalsDataOn pairs by index with
        // OTHER_TOTAL_COLUMNS.
        queries.add( maxQuery==null?"<no max query>":maxQuery );
        queries.add( maxResultSetTimeQuery==null?"<no max result set time query>":maxResultSetTimeQuery );
        queries.add( maxResultSetSizeQuery==null?"<no result set size query>":maxResultSetSizeQuery );
        queries.add( maxUpdateQuery==null?"<no update query>":maxUpdateQuery );
        queries.add( maxDeleteQuery==null?"<no delete query>":maxDeleteQuery );
        queries.add( maxInsertQuery==null?"<no insert query>":maxInsertQuery );
        aList.add( queries );
        return aList;
    }

    /**
     * Reduces one read data set to a one-row list of 11 cells. These are the execution count, then
     * max, min and average of query time and of result set time, then sum, max, min and average of
     * result set size. Averages go through FORMAT; the rest are plain integers.
     */
    public List  dataSetSummaryForReads( DataSet dataSet ) {
        List aSummary = new ArrayList();
        String[] anArray = new String[]{ new Integer( dataSet.size() ).toString(),
                                         new Integer( dataSet.max( "query time" ) ).toString(),
                                         new Integer( dataSet.min( "query time" ) ).toString(),
                                         FORMAT.format( new Float( dataSet.avg( "query time" ) ) ),
                                         new Integer( dataSet.max( "result set time" ) ).toString(),
                                         new Integer( dataSet.min( "result set time" ) ).toString(),
                                         FORMAT.format( new Float( dataSet.avg( "result set time" ) ) ),
                                         new Integer( dataSet.sum( "result set size" ) ).toString(),
                                         new Integer( dataSet.max( "result set size" ) ).toString(),
                                         new Integer( dataSet.min( "result set size" ) ).toString(),
                                         FORMAT.format( new Float( dataSet.avg( "result set size" ) ) )
                                       };
        aSummary.add( anArray );
        return aSummary;
    }

    /**
     * Same shape for writes, with 8 cells: count, then max, min, average and sum of query time,
     * then max, min and average of rowsAffected.
     */
    public List dataSetSummaryForWrites( DataSet dataSet ){
        List aSummary = new ArrayList();
        String[] anArray = new String[]{ new Integer( dataSet.size() ).toString(),
                                         new Integer( dataSet.max( "query time" ) ).toString(),
                                         new Integer( dataSet.min( "query time" ) ).toString(),
                                         FORMAT.format( new Float( dataSet.avg( "query time" ) ) ),
                                         new Integer( dataSet.sum( "query time" ) ).toString(),
                                         new Integer( dataSet.max( "rowsAffected" ) ).toString(),
                                         new Integer( dataSet.min( "rowsAffected" ) ).toString(),
                                         FORMAT.format( new Float( dataSet.avg( "rowsAffected" ) ) )
                                       };
        aSummary.add( anArray);
        return aSummary;
    }

    /**
     * Each to...Sting method renders into a fresh buffer through the matching print...On method.
     */
    public String toRawDataSting() {
        StringBuffer b = new StringBuffer();
        printRawDataOn( b );
        return b.toString();
    }

    public String toRawDataAndSummarySting() {
        StringBuffer b = new StringBuffer();
        printRawDataAndSummaryOn( b );
        return b.toString();
    }

    public String toSummarySting(){
        StringBuffer b = new StringBuffer();
        printSummaryDataOn( b );
        return b.toString();
    }

    public String toTotalsString(){
        StringBuffer b = new StringBuffer();
        printTotalsDataOn( b);
        return b.toString();
    }

    /**
     * Prints the totals row under TOTAL_COLUMNS, then one label-and-statement pair for each
     * OTHER_TOTAL_COLUMNS entry. Label i is paired with statement i from totals(), so that array
     * may hold at most six entries or get(i) throws.
     */
    public void printTotalsDataOn( StringBuffer b ) {
        b.append( "\n" );
        TabularResultFormatter aFormatter = new TabularResultFormatter();
        aFormatter.setColumnNames( TOTAL_COLUMNS );
        List aList          = totals();
        List ds = new ArrayList();
        printSectionOn( b, "Query Data Totals", "+" );
        // The formatter takes a list of rows, so only the row array is passed, not the whole
        // totals list.
        ds.add( aList.get( 0 ));
        aFormatter.dataSet( ds );
        aFormatter.printDataOn( b );
        List queries = (List)aList.get( 1 );
        String[] otherColumns = OTHER_TOTAL_COLUMNS;
        for ( int i = 0; i < otherColumns.length; i++ ) {
            b.append( "\n" ).append( "\n" ).append( otherColumns[i] ).append("\n").append( queries.get( i )  );
        }
    }

    public void printSummaryDataOn( StringBuffer b ){
        Iterator it = queryData().values().iterator();
        TabularResultFormatter aFormatter = new TabularResultFormatter();
        while( it.hasNext() ) {
            DataSet each = (DataSet)it.next();
            b.append( "\n" ).append( "data for query => " ).append( each.name() ).append( "\n" );
            printSummaryDataOn( b, aFormatter, each );
        }
    }

    public void printSummaryDataOn(StringBuffer b, TabularResultFormatter aFormatter, DataSet aDataSet ){
        String query = aDataSet.name();
        b.append( "\n" );
        printSectionOn( b, "Query Summary Data", "+" );
        String[] cols;
        List ds;
        // Only INSERT, UPDATE and DELETE get the write layout; reads and every other statement are
        // summarised with the read columns.
        if ( isWrite( query ) ) {
            ds       = dataSetSummaryForWrites( aDataSet );
            cols     = WRITE_SUMMARY_COLUMNS;
        } else {
            ds       = dataSetSummaryForReads( aDataSet  );
            cols     = READ_SUMMARY_COLUMNS;
        }
        // The shared formatter is given fresh columns and data on each call, so one instance can
        // serve every data set in turn.
        aFormatter.setColumnNames( cols );
        aFormatter.dataSet( ds );
        aFormatter.printDataOn( b );
    }

    public void printRawDataOn( StringBuffer b ){
        Iterator it = queryData().values().iterator();
        while( it.hasNext() ) {
            ((DataSet)it.next()).printDataOn( b );
        }
    }

    public void printRawDataAndSummaryOn( StringBuffer b ) {
        Iterator it = queryData().values().iterator();
        TabularResultFormatter aFormatter = new TabularResultFormatter();
        while( it.hasNext() ) {
            DataSet each = (DataSet)it.next();
            // Each data set gets its own banner, then its raw rows, then its summary, in that
            // order.
            printSectionOn( b, "Raw Query Data", "+" );
            each.printDataOn( b );
            printSummaryDataOn( b, aFormatter, each );
        }
    }

    public String print() {
        StringBuffer b = new StringBuffer();
        return b.toString();
    }

    /**
     * Centres the title between two equal runs of aChar, each (80 - length) / 2 long, with no line
     * break. "Query Data Totals" (17 characters) gets 31 on each side, 79 in all. A title of 80 or
     * more characters gets no padding, and null prints as an empty title with 40 on each side.
     */
    public void printSectionOn( StringBuffer aBuffer, String aTitle, String aChar ) {
        String aString = aTitle==null?"":aTitle;
        int j = ( 80 - aString.length() ) / 2;
        for ( int i = 0; i < j; i++ )
            aBuffer.append( aChar );
        aBuffer.append( aString );
        for ( int i = 0; i < j; i++ )
            aBuffer.append( aChar );
    }

    /**
     * Splits the data sets into five lists using the same keyword tests as totals(), reads checked
     * first. It then writes a read section, insert, update and delete sections, and an others
     * section, each led by its header row and separated by blank lines.
     */
    public void printSummaryTSV( PrintStream out ) {
        List queries = new ArrayList();
        List inserts = new ArrayList();
        List updates = new ArrayList();
        List deletes = new ArrayList();
        List others  = new ArrayList();
        Iterator it = queryData().values().iterator();
        while( it.hasNext() ) {
            DataSet each = (DataSet)it.next();
            String stmt = each.name();
            if ( isRead( stmt ) )
                queries.add( each );
            else if ( isInsert( stmt ) )
                inserts.add( each );
            else if ( isUpdate( stmt ) )
                updates.add( each );
            else if ( isDelete( stmt ) )
                deletes.add( each );
            else
                others.add( each );
        }
        out.println();
        printQueryTSVRecords( out, queries );
        printWriteTSVRecords( out, inserts );
        out.println();
        printWriteTSVRecords( out, updates );
        out.println();
        printWriteTSVRecords( out, deletes );
        out.println();
        printOtherTSVRecords( out, others );
    }

    /**
     * columns first holds the header, then is cleared and refilled for each data set, giving 15
     * cells per record with the statement text last.
     */
    private void printQueryTSVRecords( PrintStream out, List queries ) {
        List columns = new ArrayList();
        columns.addAll( Arrays.asList( TSV_READ_QUERYS_COLUMNS ) );
        printTSVRecord( out, columns );
        Iterator iter = queries.iterator();
        while( iter.hasNext() ) {
            DataSet dataSet = (DataSet)iter.next();
            columns.clear();
            columns.add( new Integer( dataSet.size() ).toString() );
            columns.add( new Integer( dataSet.sum( "query time" ) ).toString() );
            columns.add( new Integer( dataSet.min( "query time" ) ).toString() );
            columns.add( FORMAT.format( new Float( dataSet.avg( "query time" ) ) ) );
            columns.add( new Integer( dataSet.max( "query time" ) ).toString() );
            columns.add( new Integer( dataSet.sum( "result set time" ) ).toString() );
            columns.add( new Integer( dataSet.min( "result set time" ) ).toString() );
            columns.add( FORMAT.format( new Float( dataSet.avg( "result set time" ) ) ) );
            columns.add( new Integer( dataSet.max( "result set time" ) ).toString() );
            // Cell 10 is the statement's total time, query time plus result set time summed over
            // all executions; sums of 120 and 30 give 150.
            columns.add( new Integer( dataSet.sum( "query time" ) + dataSet.sum( "result set time" ) ).toString() );
            columns.add( new Integer( dataSet.sum( "result set size" ) ).toString() );
            columns.add( new Integer( dataSet.min( "result set size" ) ).toString() );
            columns.add( FORMAT.format( new Float( dataSet.avg( "result set size" ) ) ) );
            columns.add( new Integer( dataSet.max( "result set size" ) ).toString() );
            columns.add( dataSet.name() );
            printTSVRecord( out, columns );
        }
    }

    /**
     * Called for inserts, updates and deletes alike, and opens with a blank line. Each record has
     * 10 cells: count, then sum, min, average and max of query time, the same four for
     * rowsAffected, then the statement text.
     */
    private void printWriteTSVRecords(PrintStream out,List inserts) {
        out.println();
        List columns = new ArrayList();
        columns.addAll( Arrays.asList( TSV_WRITE_QUERYS_COLUMNS ) );
        printTSVRecord( out, columns );
        Iterator iter = inserts.iterator();
        while( iter.hasNext() ) {
            DataSet dataSet = (DataSet)iter.next();
            columns.clear();
            columns.add( new Integer( dataSet.size() ).toString() );
            columns.add( new Integer( dataSet.sum( "query time" ) ).toString() );
            columns.add( new Integer( dataSet.min( "query time" ) ).toString() );
            columns.add( FORMAT.format( new Float( dataSet.avg( "query time" ) ) ) );
            columns.add( new Integer( dataSet.max( "query time" ) ).toString() );
            columns.add( new Integer( dataSet.sum( "rowsAffected" ) ).toString() );
            columns.add( new Integer( dataSet.min( "rowsAffected" ) ).toString() );
            columns.add( FORMAT.format( new Float( dataSet.avg( "rowsAffected" ) ) ) );
            columns.add( new Integer( dataSet.max( "rowsAffected" ) ).toString() );
            columns.add( dataSet.name() );
            printTSVRecord( out, columns );
        }
    }

    /**
     * Other statements carry only the count and the query time figures, 6 cells in all.
     */
    private void printOtherTSVRecords(PrintStream out, List inserts) {
        out.println();
        List columns = new ArrayList();
        columns.addAll( Arrays.asList( TSV_OTHER_QUERYS_COLUMNS ) );
        printTSVRecord( out, columns );
        Iterator iter = inserts.iterator();
        while( iter.hasNext() ) {
            DataSet dataSet = (DataSet)iter.next();
            columns.clear();
            columns.add( new Integer( dataSet.size() ).toString() );
            columns.add( new Integer( dataSet.sum( "query time" ) ).toString() );
            columns.add( new Integer( dataSet.min( "query time" ) ).toString() );
            columns.add( FORMAT.format( new Float( dataSet.avg( "query time" ) ) ) );
            columns.add( new Integer( dataSet.max( "query time" ) ).toString() );
            columns.add( dataSet.name() );
            printTSVRecord( out, columns );
        }
    }

    /**
     * Writes the cells trimmed and joined by single tabs, then ends the line; the first cell has
     * no leading tab. Every element must be a String, or the cast throws.
     */
    private void printTSVRecord( PrintStream out, List list ) {
        boolean first = true;
        for ( Iterator iter = list.iterator(); iter.hasNext(); ) {
            if ( first ) first = false;
            else out.print( '\t' );
            String s = (String)iter.next();
            out.print( s.trim() );
        }
        out.println();
    }

    /**
     * Skips leading spaces and takes the text up to the next space, upper-cased, so keyword
     * matching ignores case.
     */
    private String queryOp( String query ){
        VapStringReader reader = new VapStringReader(query);
        reader.skipSpaces();
        return reader.gatherUntil(" ").toUpperCase();
    }

    private boolean isWrite( String query ) {
       String op = queryOp( query );
       if (( op.equals("INSERT" ) ) ||
           ( op.equals("UPDATE" ) ) ||
           ( op.equals("DELETE" ) ) ){
           return true;
       } else return false;
    }

    private boolean isInsert( String query ) {
       String op = queryOp( query );
       return op.equals("INSERT" );
    }

    private boolean isUpdate( String query ) {
       String op = queryOp( query );
       return op.equals("UPDATE" );
    }

    private boolean isDelete( String query ) {
       String op = queryOp( query );
       return op.equals("DELETE" );
    }

    /**
     * WITH counts as a read alongside SELECT.
     */
    private boolean isRead( String query ){
        String op = queryOp( query );
        if ( !op.equals( "SELECT" ) && !op.equals( "WITH" ) ) {
            return false;
        } else return true;
    }
}
