/*
 * Collects the database lock status as text by running the lock-table queries that the current
 * database provider supplies, on the transaction's JDBC connection. fetchDBLockStatus runs the
 * work inside runInTransaction. showLockTable formats each query's result into a localized message
 * and joins the messages in query order.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.SQLException;

public class FetchDBLockStatusService extends AbstractService implements IFetchDBLockStatusService {

	public String fetchDBLockStatus() throws TeamRepositoryException
	{
		return getInternalTransactionService().runInTransaction(true,
				new IRepositoryRunnable<String>()
				{

					public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						// The cast requires the mediator handed to the runnable to be the
						// relational kind; any other kind raises ClassCastException.
						IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
						return showLockTable(new JdbcDB(rdbMediator.getTxConnection()));
					}
				});
	}

	private IInternalTransactionService getInternalTransactionService()
	{
		return getService(IInternalTransactionService.class);
	}

	private String showLockTable(JdbcDB jdbc) throws TeamRepositoryException
	{

		IDbProvider provider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		// Get the lock table queries depending on the DB type
		String[] lockQueries = provider.getLockTableQueries();
		// A provider with no lock queries gets a not-available message at once, without the
		// connection being used.
		if (lockQueries.length == 0)
			return Messages.getServerString("FetchDBLockStatusService.InfoNotAvailable"); //$NON-NLS-1$
		StringBuilder builder = new StringBuilder(1000);
		for (String query : lockQueries)
		{
			try
			{ 
				String lockTable = jdbc.executeQuery(query); 		
				// An empty result is replaced with the no-locks message, so each query still
				// reports something.
				if (lockTable.length() == 0)
					lockTable = Messages.getServerString("FetchDBLockStatusService.InfoNoLocks"); 
				String msg = NLS.bind(Messages.getServerString("FetchDBLockStatusService.InfoQueryLockMessage"), query, new Object[]{lockTable}); //$NON-NLS-1$ 
				builder.append(msg); 
			} catch (SQLException e)
			{
				// A failure on any query discards the text gathered so far and aborts the whole
				// report, with the SQLException as the cause.
				throw new TeamRepositoryException(
						Messages.getServerString("FetchDBLockStatusService.ErrorLockTableCreate"), e); 
			} 
		}
		if (lockQueries.length == 0)
		{
			builder.append(Messages.getServerString("FetchDBLockStatusService.InfoNotAvailable")); 
		}
		return builder.toString();
	}
}
