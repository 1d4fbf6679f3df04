package com.ibm.team.repository.service.db.provider;

/**
 * Simple interface which links a create index statement to an index
 * 
 */
public interface IIndexStatement {
    /**
     * Get the index object that is linked to the statement.
     * 
     * @return The index object.
     */
    public IIndex getIndex();
    /**
     * Get the linked statement.
     * 
     * @return The statement string.
     */
    public String getStatement();
}
