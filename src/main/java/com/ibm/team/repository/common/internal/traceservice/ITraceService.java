package com.ibm.team.repository.common.internal.traceservice;

/**
 * Switches tracing and query statistics of the server on and off, for diagnosis.
 */
public interface ITraceService {

    /**
     * Starts collecting query statistics, from empty counts.
     */
    void startStatistics();

    /**
     * Prints the query statistics collected since the last start or show, then resets them.
     */
    void showStatistics();

    /**
     * Stops collecting query statistics.
     */
    void stopStatistics();

    /**
     * Starts debug logging to the console.
     */
    void startTrace();

    /**
     * Stops logging.
     */
    void stopTrace();
}
