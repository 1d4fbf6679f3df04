package com.ibm.team.repository.service.db.provider;

/**
 * Simple implementation which links a create index statement to an index
 * 
 */
public class IndexStatement implements IIndexStatement {
    /**
     * Holds an index and its create statement as given, with no checking.
     */
    private IIndex index;
    private String statement;
    public IndexStatement(IIndex index, String createStatement) {
        this.index = index;
        this.statement = createStatement;
    }
    public IIndex getIndex() {
        return index;
    }
    public String getStatement() {
        return statement;
    }
}
