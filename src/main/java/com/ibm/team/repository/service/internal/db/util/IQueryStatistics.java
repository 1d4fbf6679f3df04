/*
 * Gathered query statistics that can print themselves as a tab-separated summary.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.io.PrintStream;

public interface IQueryStatistics {
	public void printSummaryTSV(PrintStream out);
}
