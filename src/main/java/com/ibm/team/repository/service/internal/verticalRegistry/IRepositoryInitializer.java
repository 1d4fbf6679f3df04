package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This interface represents a class that can run some initialization logic.
 */
public interface IRepositoryInitializer {
	/**
	 * Run the repository initializer.
	 * 
	 * @throws TeamRepositoryException
	 */
    void run() throws TeamRepositoryException;
}
