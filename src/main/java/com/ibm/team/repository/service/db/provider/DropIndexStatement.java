/*
 * Holds an index together with a statement string; both are set once in the constructor and
 * returned unchanged by the getters.
 */
package com.ibm.team.repository.service.db.provider;

public class DropIndexStatement implements IIndexStatement {

    private IIndex index;
    private String statement;
    public DropIndexStatement(IIndex index, String createStatement) {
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
