/*
 * Acts as a process-wide switchboard for query statistics. The static collect and updateDataFor
 * methods, all synchronized on the class, forward to one lazily created collector, but only while
 * collection is switched on; which kind is built depends on the running-totals flag at creation
 * time. printSummaryTSVAndReset, which an optional shutdown hook also runs, prints that
 * collector's summary and drops it so the next collect starts afresh. Instances also keep their
 * own map of DataSets, used by getDataFor and primCollect.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryStatisticsCollector {

    static final String MISSING_POINT_MSG = Messages.getServerString("QueryStatisticsCollector.0");

    final static String NO_DATA_MSG           = Messages.getServerString("QueryStatisticsCollector.1");
    private static boolean fCollectFlag   = false;
    /**
     * Read only when the shared collector is created or printed. Call setToTimeSeries before
     * collection starts, or follow it with reset(), so that printSummaryTSVAndReset casts INSTANCE
     * to the kind it was built as.
     */
    private static boolean fRunningTotals = true;

    public static boolean isRunningTotals() {
        return fRunningTotals;
    }

    public static void setToTimeSeries(){
        fRunningTotals = false;
    }

    private static IQueryStatisticsCollector INSTANCE;

    private static ShutdownHook fShutdownHook;
    /**
     * Not synchronized itself; every caller shown holds the class lock.
     */
    private static IQueryStatisticsCollector singletonAux() {
        if ( INSTANCE == null )
            if ( fRunningTotals )
                INSTANCE = new QueryRunningTotalStatisticsCollector();
            else
                INSTANCE = new QueryTimeSeriesStatisticsCollector();
        return INSTANCE;
    }

    public static synchronized IQueryStatisticsCollector singleton() {
        return singletonAux();
    }

   // Methods to control the data collection by start and stop methods
    public static synchronized void setCollectTo(boolean aFlag){
       fCollectFlag = aFlag;
    }

    public static synchronized boolean isCollecting(){
       return fCollectFlag;
    }

    /**
     * Discards the collector; the next collect call builds a new one of the kind the flag then
     * names.
     */
    public static synchronized void reset(){
        INSTANCE = null;
    }

    /**
     * Registers at most one hook. true does nothing when a hook already exists, and false removes
     * the hook and forgets it so a later true can register again.
     */
    public static synchronized void setPrintAtShutdown( boolean aFlag ) {
        if ( aFlag ) {
            if ( fShutdownHook == null ){
                fShutdownHook = new ShutdownHook();
                Runtime.getRuntime().addShutdownHook(fShutdownHook);
            }
        } else {
            if ( fShutdownHook != null ){
                Runtime.getRuntime().removeShutdownHook( fShutdownHook );
                fShutdownHook = null;
            }
        }
    }

    public static synchronized boolean getPrintAtShutdown(){
        if ( fShutdownHook != null ) return true;
        else return false;
    }

    public static synchronized void printSummaryTSVAndReset( PrintStream out ){
        if ( INSTANCE != null ) {
            IQueryStatistics aStat;
            if (fRunningTotals)
                aStat = new RunningTotalQueryStatistics( (QueryRunningTotalStatisticsCollector)INSTANCE );
            else
                aStat = new QueryStatistics( (QueryTimeSeriesStatisticsCollector)INSTANCE );
            aStat.printSummaryTSV( out );
            // The collector is dropped after printing, so each summary covers only what was
            // collected since the last reset.
            reset();
        }
    }

   public Map queryData() {
        return fQueryData;
    }

    public DataSet getDataFor( String query ) {
        DataSet data= (DataSet)queryData().get( query );
        if ( data==null ) {
            data = new DataSet( query, getMetadata() );
            queryData().put( query, data );
        }
        return data;
    }

    public List getMetadata() {
        return QueryStatistics.COL_NAMES_LIST;
    }

    /**
     * Throws MISSING_POINT_MSG when the query was never recorded on this instance, and NO_DATA_MSG
     * when its data set has no points.
     */
    public int[] getLastDataPointFor( String query ){
        DataSet data = (DataSet)queryData().get( query );
        if ( data == null ) {
            throw new RuntimeException( MISSING_POINT_MSG );
        }
        else if ( data.isEmpty() ) {
            throw new RuntimeException( NO_DATA_MSG );
        }
        else {
            return (int[])data.last();
        }
    }

    private int[] emptyDataPoint() {
        // A fresh array is made on each call, so stored points never share storage. -1 marks the
        // slots primCollect leaves unset; time 40 is stored as [40, -1, -1, -1].
        int[] anArray = {-1, -1, -1, -1 };
        return anArray;
    }

    private Map fQueryData = new HashMap();


    // Actual data collection methods
    public static synchronized void collect( String query, int time ){
        if( fCollectFlag ){
            singletonAux().collect( query, time );
        }
    }

    // Auxiliary methods
    public void primCollect( String query, int time ){
        int[] anArray = emptyDataPoint();
        anArray[0] = time;
        getDataFor( query ).add( anArray );
    }

    // This method is for the rowsAffected by INSERT, UPDATE, and DELETE queries.
    public static synchronized void collect( String query, int time, int rowsAffected ){
        if( fCollectFlag ){
            singletonAux().collect( query, time, rowsAffected );
        }
    }

    // This is for SELECT queries.
    public static synchronized void collect( String query, int time, int resultSetTime, int resultSetSize ) {
        if( fCollectFlag )
            singletonAux().collect( query, time, resultSetTime, resultSetSize );
    }

    public static synchronized void updateDataFor( String query, int resultSetTime, int resultSetSize ){
        // The -1 check runs before the collecting flag is tested, so this throws even while
        // collection is off.
        if ( resultSetSize == -1 ) throw new RuntimeException();
        if ( fCollectFlag )
            singletonAux().updateDataFor( query, resultSetTime, resultSetSize );
    }

    private static class ShutdownHook extends Thread {
        public ShutdownHook() {
            super();
        }
        public void run() {
            QueryStatisticsCollector.printSummaryTSVAndReset( System.out );
        }
    }

}
