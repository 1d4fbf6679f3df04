package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A single database row operation that can be handed to an {@link IRowReceiver}.
 */
public interface IRow {

    /**
     * @return the SQL string associated with the row. Whether the string needs to be
     * rewritten can be queried via <code>needsRewrite</code>.
     */
    public String getSQL();

    /**
     * @return <code>true</code> if this IRow's SQL string needs rewriting, or <code>false</code> otherwise.
     */
    public boolean needsRewrite();

    /**
     * By returning true, the IRow will NOT be batched.
     * 
     * @return if the IRow should not be batched.
     */
    public boolean doNotBatch();

    /**
     * @return if the IRow should be skipped at this time.
     */
    public boolean skipRow();

    /**
     * Set the dynamic parameters on the statement.
     * 
     * @param ps is the current PreparedStatement being used to prepare the call.
     * 
     * @throws TeamRepositoryException if any of the setters have trouble with the set values.
     */
    public void setParameters(PreparedStatement ps) 
        throws TeamRepositoryException;

    /**
     * Validate that the row was processed correctly.
     * 
     * @param count is the number of rows affected.
     * 
     * @throws TeamRepositoryException if the count indicates failure.
     */
    public void validateResult(int count) 
        throws TeamRepositoryException;

    /**
     * Handles an exception raised while executing the row. If this method does not throw an exception,
     * execution will continue.
     * 
     * @param sqlEx is the SQLException raised during processing.
     * 
     * @param receiver that performs the operation; <code>receiver.createIRE</code> can be used to
     * create an InternalRepositoryException.
     */
    public void handleExecuteException(SQLException sqlEx, IRowReceiver receiver)
        throws TeamRepositoryException;

    /**
     * @return the handle of the item this row operates on.
     */
    public ItemHandle getHandle();

}
