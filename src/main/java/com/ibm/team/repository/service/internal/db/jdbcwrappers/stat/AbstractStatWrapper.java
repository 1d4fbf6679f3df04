package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

import org.apache.log4j.Logger;

/**
 * These are wrapper delegate classes that help collect timing statistics of various
 * operations in JDBC components that are otherwise difficult to measure.
 * 
 *
 */
public abstract class AbstractStatWrapper {
    /**
     * One shared logger and one shared transaction logger serve every wrapper instance in the
     * process.
     */
    public static final Logger wrapperLogger = Logger
            .getLogger("StatWrapperLogger");

    public final static SqlTxLogger sqlTxLogger = new SqlTxLogger();

    // Used for object creation identities
    
    private static int nextSequenceNumber = 0;
    
    /**
     * The sequence number is unique per wrapper within the JVM until the static int counter wraps
     * past Integer.MAX_VALUE and goes negative.
     */
    private final int sequenceNumber;

    private final long creationStart;

    /** 
     * Last time returned by now(), kept so that returned times are monotonic.
     */
    
    private long lastNow;

    private final static boolean useNanoSeconds = false;
    
    {
        // This instance initializer runs before either constructor body, so lastNow is set before
        // the first call to now().
        lastNow = rawNow();
    }
    
    public AbstractStatWrapper(final long creationStart) {
        
        // The lock is on the class because the counter is static and shared by every thread
        // creating wrappers. Without it two wrappers could get the same number.
        synchronized(AbstractStatWrapper.class) {
            this.sequenceNumber = nextSequenceNumber++;
        }
        
        this.creationStart = creationStart;
    }
    
    /**
     * When no start time is given, creation time is read here. It is not clamped by now(), since
     * no instance state exists yet to compare against.
     */
    public AbstractStatWrapper() {
        this(rawNow());
    }
    
    public final int getWrapperSequenceNumber() {
        return sequenceNumber;
    }
    
    public final long getCreationStart() {
        return creationStart;
    }
    
    /**
     * Get current time. Try to make adjust return values to be sure it's monotonic
     */
    
    protected long now() {
        // Times never go back within one wrapper. If the clock steps back, the last value is
        // repeated, so a duration taken from two now() calls is never negative. This is not
        // synchronized, so the guarantee holds only for calls from one thread at a time.
        final long now = rawNow();
        
        if (now <= lastNow)
            // Time moved backwards
            return lastNow;
            
        lastNow = now;
        return now;
    }

    /**
     * Milliseconds since the epoch. It is static so constructors can use it before the instance
     * exists.
     */
    protected static long rawNow() {
        return System.currentTimeMillis();
    }
    
    /**
     * A plain narrowing cast that keeps only the low 32 bits. Pass durations, such as 1500 giving
     * 1500, never absolute clock values, which exceed the int range and would come out as
     * unrelated numbers.
     */
    protected static int timeToMilliseconds(final long time) {
        
        final int result = (int) time;
        
        return result;
    }
    
    /**
     * The overloads differ only in how many timings are sent. Each one is narrowed to int first,
     * so all must be durations in milliseconds.
     */
    protected void collect(final String stmt, long time1) {
        final int time1_ = timeToMilliseconds(time1);
        QueryStatisticsCollector.collect(stmt, time1_);
    }

    protected void collect(final String stmt, long time1, long time2) {
        final int time1_ = timeToMilliseconds(time1);
        final int time2_ = timeToMilliseconds(time2);
        QueryStatisticsCollector.collect(stmt, time1_, time2_);
    }
    
    protected void collect(final String stmt, long time1, long time2, long time3) {
        final int time1_ = timeToMilliseconds(time1);
        final int time2_ = timeToMilliseconds(time2);
        final int time3_ = timeToMilliseconds(time3);
        QueryStatisticsCollector.collect(stmt, time1_, time2_, time3_);
    }
}
