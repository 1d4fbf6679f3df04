/*
 * Switches query-statistics collection and log4j root-logger tracing on and off. The statistics
 * calls share the static QueryStatisticsCollector state: start enables collection and clears it,
 * show prints a TSV summary to standard output and then clears it, and stop disables collection.
 */
package com.ibm.team.repository.service.internal.traceservice;

import com.ibm.team.repository.common.internal.traceservice.ITraceService;
import com.ibm.team.repository.service.internal.db.util.IQueryStatistics;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TraceService implements ITraceService {

    public void startStatistics() {
        QueryStatisticsCollector.setCollectTo(true);
        QueryStatisticsCollector.reset();
    }


    public void showStatistics() {
        IQueryStatistics aStat = QueryStatisticsCollector.singleton().toStatistics();
        aStat.printSummaryTSV(System.out);
        QueryStatisticsCollector.reset();
    }


    public void stopStatistics() {
        QueryStatisticsCollector.setCollectTo(false);
        QueryStatisticsCollector.reset();
    }

    public void startTrace() {
        // Attaches a console appender to the root logger before DEBUG output is enabled.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.DEBUG);
    }

    public void stopTrace() {
        Logger.getRootLogger().setLevel(Level.OFF);
    }
}
