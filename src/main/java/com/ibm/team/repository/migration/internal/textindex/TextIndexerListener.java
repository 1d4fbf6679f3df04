/*
 * Logs the start and end of each text indexer's pre-rebuild and rebuild phases and reports the
 * time spent between them. One shared instance holds a single start time for each phase, so each
 * begin call must come before its matching end call. Calls for two indexers that overlap would
 * overwrite each other's start time.
 */
package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener;

import org.eclipse.core.runtime.IStatus;

/**
 * Helper to log the lifecycle of the re-indexing 
 */
public class TextIndexerListener extends AbstractMigrationEventListener {
	private long startPreRebuildIndexTime = 0L;
	private long startRebuildIndexTime = 0L;
	
	public static TextIndexerListener INSTANCE = new TextIndexerListener();
	
	private TextIndexerListener () {
	}
	
	public void fireBeginPreRebuildIndexEvent(String reIndexerName) {
		startPreRebuildIndexTime = now();
		String key = Messages.getServerString("_NoId.TextIndexerListener.BeginPreRebuildIndex"); //$NON-NLS-1$
		String message = NLS.bind(key, reIndexerName);
		logInfo(message);
	}
	
	public void fireEndPreRebuildIndexEvent(String reIndexerName, IStatus status) {
		// This is measured from the last fireBeginPreRebuildIndexEvent call. If none was made, the
		// start time is still zero, so timeSpent equals now() itself.
		long timeSpent = now() - startPreRebuildIndexTime;
		String key = Messages.getServerString("_NoId.TextIndexerListener.EndPreRebuildIndex"); //$NON-NLS-1$
		String message = NLS.bind(key, reIndexerName, Long.valueOf(timeSpent));
		logExtraInfo(message + "\n");
		// A null or OK status logs only the summary line; any other status is printed after it.
		if (status != null && !status.isOK()) {
			printStatus(status);
		}
	}
	
	public void fireBeginRebuildIndexEvent(String reIndexerName) {
		startRebuildIndexTime = now();
		final String key = Messages.getServerString("_NoId.TextIndexerListener.BeginRebuildIndex"); //$NON-NLS-1$
		String message = NLS.bind(key, reIndexerName);
		logInfo(message);
	}
	
	/**
	 * The service calls this once after every rebuild, whether it succeeded or failed, and it logs
	 * the same end-of-rebuild message in both cases.
	 */
	public void fireErrorRebuildIndexEvent(String reIndexerName, IStatus status) {
		long timeSpent = now() - startRebuildIndexTime;
		final String key = Messages.getServerString("_NoId.TextIndexerListener.EndRebuildIndex"); //$NON-NLS-1$
		String message = NLS.bind(key, reIndexerName, Long.valueOf(timeSpent));
		logExtraInfo(message + "\n");
		if (status != null && !status.isOK()) {
			printStatus(status);
		}
	}

}
