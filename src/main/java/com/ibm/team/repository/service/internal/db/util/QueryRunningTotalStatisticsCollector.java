/*
 * Keeps running per-statement statistics, grouped by each statement's leading keyword. Callers
 * pass each executed SQL string and its timings to a collect overload; getDataFor finds or creates
 * the matching data point, and the overload then updates it. Points are stored in three maps
 * (reads, writes, others) keyed by the upper-cased text. fAnyQueryData caches the same points
 * under the raw text so that repeat lookups skip classification. toStatistics hands the whole
 * collector to RunningTotalQueryStatistics for reporting.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryRunningTotalStatisticsCollector implements IQueryStatisticsCollector, IQueryStatisticsConstants {

    static final String DATA_RESULT_MSG = Messages.getServerString("CollectingResultSetData"); //$NON-NLS-1$

    protected static Log logger = LogFactory.getLog(QueryRunningTotalStatisticsCollector.class);
    
    /**
     * Keyed by the upper-cased query text, as are the write and other maps below.
     */
    private Map<String,QueryDataPoint> fReadQueryData  = new HashMap<String,QueryDataPoint>();
    private Map<String,QueryDataPoint> fWriteQueryData = new HashMap<String,QueryDataPoint>();
    private Map<String,QueryDataPoint> fOtherQueryData = new HashMap<String,QueryDataPoint>();
    private Map<String,QueryDataPoint> fAnyQueryData  = new HashMap<String,QueryDataPoint>();

    public Map<String,QueryDataPoint> readQueryData() {
        return fReadQueryData;
    }

    public Map<String,QueryDataPoint> writeQueryData() {
        return fWriteQueryData;
    }

    public Map<String,QueryDataPoint> otherQueryData() {
        return fOtherQueryData;
    }

    public QueryDataPoint getDataFor( String rawQuery ) {
        // The raw text is checked first. On a miss, the upper-cased text picks the bucket, so
        // "select 1" and "SELECT 1" share one ReadQueryDataPoint while fAnyQueryData gets one
        // entry for each spelling.
        QueryDataPoint dataPoint = fAnyQueryData.get( rawQuery );
        if( dataPoint != null ) return dataPoint;
        
        String query = rawQuery.toUpperCase();
        // Reads are tested before writes. A statement led by neither SELECT/WITH nor
        // INSERT/UPDATE/DELETE gets a plain QueryDataPoint.
        if ( isRead( query ) ) {
            dataPoint=(QueryDataPoint)readQueryData().get( query );
            if( dataPoint == null ) {
                dataPoint = new ReadQueryDataPoint( query );
                readQueryData().put( query, dataPoint );
            }
        } else if( isWrite( query ) ) {
            dataPoint=(QueryDataPoint)writeQueryData().get( query );
            if( dataPoint == null ) {
                dataPoint = new WriteQueryDataPoint( query );
                writeQueryData().put( query, dataPoint );
            }
            
        } else {
            dataPoint = (QueryDataPoint)otherQueryData().get( query );
            if( dataPoint == null ) {
                dataPoint = new QueryDataPoint( query );
                otherQueryData().put( query, dataPoint );
            }
        }
        fAnyQueryData.put( rawQuery , dataPoint );
        return dataPoint;
    }

    public List getMetadata() {
        return QueryStatistics.COL_NAMES_LIST;
    }
    
    public void collect( String query, int time ) {
        getDataFor( query ).update( time );
    }

    public void collect( String query, int time, int rowsAffected ) {
        QueryDataPoint point = getDataFor( query );
        // Only a write point takes the row count; for any other point the count is dropped and
        // only the time is recorded.
        if ( point.isWrite() ) {
            WriteQueryDataPoint writePoint = (WriteQueryDataPoint)point;
            writePoint.update( time, rowsAffected );
        } else {
            point.update( time );
        }
    }

    public void collect( String query, int time, int resultSetTime, int resultSetSize ) {
        QueryDataPoint point = getDataFor( query );
        // A point that is not a read is left untouched, so this overload records nothing, not even
        // the time, for writes or other statements.
        if ( point.isRead() ) {
            ReadQueryDataPoint readPoint = (ReadQueryDataPoint)point;
            readPoint.update( time, resultSetTime, resultSetSize );
        }
    }

    public void updateDataFor( String query, int resultSetTime, int resultSetSize ) {        
        
    }

    private String queryOp( String query ){
        VapStringReader reader = new VapStringReader(query);
        reader.skipSpaces(); // Remove any extra spaces
        // The first token, upper-cased, is the keyword that isRead and isWrite compare against.
        return reader.nextToken().toUpperCase();
    }

    private boolean isWrite( String query ) {
       String op = queryOp( query );
       if (( op.equals("INSERT" ) ) ||
           ( op.equals("UPDATE" ) ) ||
           ( op.equals("DELETE" ) ) ){
           return true;
       } else return false;
    }

    private boolean isRead( String query ){
        String op = queryOp( query );
        // A statement starting with WITH is treated as a read, like SELECT.
        if ( !op.equals( "SELECT" ) && !op.equals( "WITH" ) ) {
            return false;
        } else return true;       
    }

    public IQueryStatistics toStatistics() {
        return new RunningTotalQueryStatistics( this );
    }

}
