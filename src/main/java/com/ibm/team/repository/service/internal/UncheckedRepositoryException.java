/*
 * Wraps a checked TeamRepositoryException in a RuntimeException so it can pass through code that
 * cannot declare it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public class UncheckedRepositoryException extends RuntimeException {

    private static final long serialVersionUID = -1291326656931902537L;
    
    
    final TeamRepositoryException cause;
    
    public UncheckedRepositoryException(TeamRepositoryException cause) {
        super(cause);
        this.cause = cause;
    }
    
    
    /**
     * Narrows the return type so callers get the TeamRepositoryException without a cast.
     */
    @Override
    public TeamRepositoryException getCause() {
        return cause;
    }
    
    

}
