package com.ibm.team.repository.migration.textindex;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

/**
 * The interface for participants that want to rebuild their own text indexes.
 * <p>
 * The rebuild text index process runs in two stages: <ol>
 * <li>{@link #preRebuildTextIndex()} is run in a repository transaction.</li>
 * <li>{@link #rebuildTextIndex()} is run outside the context of a transaction.</li>
 * </ol>
 * Each of these methods returns an {@link IStatus}.  Unlike normal queryService queries, we
 * cannot continue in the case of an exception.  In the case of an exception, we will attempt
 * to restore the previous text index.
 */
public interface ITextIndexer {

	/**
	 * @return the component Id of the bundle activating this text indexer
	 */
	public String getName();

	/**
	 * This method is called by the remote text indexing service just before this text indexer is 
	 * used.  
	 * 
	 * @param name
	 * 			the component id of the bundle activating this text indexer
	 */
	public void setName(String name);

	/**
	 * Called prior to rebuilding the text index in a repository transaction.  Allows this text 
	 * indexer to manipulate its text index prior to rebuilding it.  For example, items that had
	 * been indexed and archived may need their indexed text restored.
	 * 
	 * @return
	 * 			the status of this text indexer's pre-rebuild processing.  In the case of
	 * 			an error, the rebuilding process will be terminated.
	 * @throws TeamRepositoryException
	 */
	public IStatus preRebuildTextIndex() throws TeamRepositoryException;

	/**
	 * Called subsequent to {@link #preRebuildTextIndex()}.  Rebuilds the text index.
	 * <p>
	 * This method <strong>is not</strong> called in the context of an RTC transaction.
	 * 
	 * @return 
	 * 			the status of this text indexer.  In the case of
	 * 			an error, the rebuilding process will be terminated.
	 * @throws TeamRepositoryException
	 */
	public IStatus rebuildTextIndex() throws TeamRepositoryException;
}
