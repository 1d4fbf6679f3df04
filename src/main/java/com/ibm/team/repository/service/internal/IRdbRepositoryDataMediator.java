/*
 * Extends the data mediator with relational-database access: a settable JDBC connection for the
 * transaction, a query rewriter, and the database provider.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;

public interface IRdbRepositoryDataMediator extends IRepositoryDataMediator {
	
	public void setTxConnection(Connection cnxn);
	public Connection getTxConnection();
	
	public RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException;
	
	public IDbProvider getProvider();
	
}
