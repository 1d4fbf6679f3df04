/*
 * Inserts a single row: it holds the source EObject, the SQL text and an ISetParameters that binds
 * that object's values. A writer takes the SQL, calls setParameters, then passes the update count
 * to validateResult, which accepts only 1. Rows are always batched and are never skipped or
 * rewritten.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

public class Row implements IRow {

	static final String FAILED_INSERT_MSG = Messages
			.getServerString("Row.failedInsert");

	static final String SQL_STMT_FAILED_MSG = Messages
			.getServerString("Row.statementFailed");

	public Row(EObject dataSource, ISetParameters saver, String sql) {
		super();
		this.dataSource = dataSource;
		this.setter = saver;
		this.sql = sql;
	}

	private final EObject dataSource;

	private final ISetParameters setter;

	private final String sql;

	public boolean doNotBatch() {
		return false;
	}

	public boolean skipRow() {
		return false;
	}

	public String getSQL() {
		return sql;
	}

	public void setParameters(PreparedStatement ps)
			throws InternalRepositoryException {
		setter.setParameters(dataSource, ps);
	}

	public void validateResult(int result) throws InternalRepositoryException {
		// exactly one row must have been inserted
		if (result == 1)
			return;
		// A count of 0 or of 2 both end here, and the message names the source object by its
		// toString.
		throw new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, dataSource.toString()));
	}

	public void handleExecuteException(SQLException ex, IRowReceiver reciever)
			throws TeamRepositoryException {
		// The receiver builds the exception from this row and its SQL, and it is always thrown, so
		// no execution failure is absorbed here.
		throw reciever.createIRE(SQL_STMT_FAILED_MSG, this.getSQL(), this, ex);
	}

	public ItemHandle getHandle() {
		// walk up the containment chain to the nearest item handle
		for (EObject tmp = dataSource; tmp != null; tmp = tmp.eContainer()) {

			if (tmp instanceof ItemHandle) {
				ItemHandle handle = (ItemHandle) tmp;
				return handle;
			}
		}
		// No object in the containment chain, including the source itself, is an ItemHandle.
		return null;
	}

	public boolean needsRewrite() {
		return false;
	}

}
