package com.ibm.team.repository.migration.textindex;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The interface for the service that rebuilds text indexes.
 * 
 * <p>
 * In the case of an exception, we will attempt to restore the previous text
 * index.
 */
public interface ITextIndexerService {

	/**
	 * Rebuilds the text index.
	 * <p>
	 * This method <strong>is not</strong> called in the context of an RTC
	 * transaction.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void rebuildTextIndex() throws TeamRepositoryException;

}
