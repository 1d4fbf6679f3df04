/*
 * Rebuilds the text index with every indexer the registry returns, in two passes. All pre-rebuild
 * steps finish before any rebuild starts. The shared listener brackets each call with begin and
 * end events, which it times and logs. A TeamRepositoryException from one indexer becomes an error
 * status that gets logged, and the loop moves on to the next indexer.
 */
package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.textindex.ITextIndexer;
import com.ibm.team.repository.migration.textindex.ITextIndexerService;
import com.ibm.team.repository.service.AbstractService;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TextIndexerService extends AbstractService implements ITextIndexerService {
	
	public TextIndexerService() {
	}

	public void rebuildTextIndex() throws TeamRepositoryException {
		List<ITextIndexer> textIndexers = TextIndexerRegistry.INSTANCE.getTextIndexers();
		// With no indexers registered, nothing runs and nothing is logged.
		if(textIndexers == null || textIndexers.size() == 0){
			return;
		}
		
		preRebuildTextIndex(textIndexers);
		
		doRebuildTextIndices(textIndexers);
	}
	
	private void preRebuildTextIndex(List<ITextIndexer> textIndexers) throws TeamRepositoryException {
		for (ITextIndexer textIndexer : textIndexers) {
			String textIndexerName = getName(textIndexer);
			IStatus status = null;
			try {
				TextIndexerListener.INSTANCE.fireBeginPreRebuildIndexEvent(textIndexerName);
				status = textIndexer.preRebuildTextIndex();
			} catch (TeamRepositoryException e) {
				String msg = Messages.getServerString("TextIndexerService.ErrorRunningPreRebuildTextIndex");
				status = createStatus(msg, e);
			} finally {
				// This runs whether or not the step threw. status stays null only when an
				// exception other than TeamRepositoryException escaped. That exception still
				// propagates after the end event and stops the loop.
				TextIndexerListener.INSTANCE.fireEndPreRebuildIndexEvent(textIndexerName, status);
			}
		}
	}
	
	private void doRebuildTextIndices(List<ITextIndexer> textIndexers) throws TeamRepositoryException {
		for (ITextIndexer textIndexer : textIndexers) {
			String textIndexerName = getName(textIndexer);
			IStatus status = null;
			try {
				TextIndexerListener.INSTANCE.fireBeginRebuildIndexEvent(textIndexerName);
				status = textIndexer.rebuildTextIndex();
			} catch(TeamRepositoryException e){
				String msg =  Messages.getServerString("TextIndexerService.ErrorRebuildingTextIndex");
				status = createStatus(msg, e);
			} finally {
				TextIndexerListener.INSTANCE.fireErrorRebuildIndexEvent(textIndexerName, status);
			}
		}
	}
	
	/**
	 * Prefers the name set from the extension's name attribute. Otherwise it uses the
	 * implementation's fully qualified class name.
	 */
	private String getName(ITextIndexer indexer) {
		String indexerName = indexer.getName();
		if(indexerName != null){
			return indexerName;
		}
		
		return indexer.getClass().getName();
	}

	private IStatus createStatus(String statusMsg, Throwable error){
		// The caught exception is wrapped in an ERROR status so that the listener's non-OK check
		// prints it.
		return new Status(IStatus.ERROR, "com.ibm.team.repository.service", statusMsg, error);
	}

}
