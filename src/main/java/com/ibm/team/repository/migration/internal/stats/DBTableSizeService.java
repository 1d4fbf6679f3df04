/*
 * Counts stored rows for an item type by running the count inside the internal transaction service
 * and casting the mediator it supplies to IMigrationMediator. Both methods reject a null item type
 * with IllegalArgumentException before any transaction starts, and they unbox the runnable's
 * result as a Long.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;

public class DBTableSizeService extends AbstractService implements IDBTableSizeService {

	/**
	 * Message key looked up through Messages to build the exception text.
	 */
	private static final String ITEM_TYPE_MUST_NOT_BE_NULL = "DBTableSizeService.ItemTypeMustNotBeNull";

	public long getNumberOfUniqueItemsForType(final IItemType itemType) throws TeamRepositoryException {
		if (itemType == null) throw new IllegalArgumentException(Messages.getServerString(ITEM_TYPE_MUST_NOT_BE_NULL));
		// The mediator and the item type must be the IMigrationMediator and ItemType
		// implementations, or the casts throw ClassCastException. The long count is autoboxed to a
		// Long on return, which is why the cast after the call succeeds.
		Object finalResult = getTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
				long numberOfItemStates = migrationMediator.getNumberOfUniqueItemsForType((ItemType) itemType);
				return numberOfItemStates;
			}
		});
		return (Long)finalResult;
	}
	
	/**
	 * Same flow as above, but it asks the mediator for the number of item states instead of unique
	 * items.
	 */
	public long getNumberOfItemStatesForType(final IItemType itemType) throws TeamRepositoryException {
		if (itemType == null) throw new IllegalArgumentException(Messages.getServerString(ITEM_TYPE_MUST_NOT_BE_NULL));
		Object finalResult = getTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
				long numberOfItemStates = migrationMediator.getNumberOfItemStatesForType((ItemType) itemType);
				return numberOfItemStates;
			}
		});
		return (Long)finalResult;
	}
	
	/**
	 * The service is looked up through AbstractService each time a count is requested.
	 */
	private IInternalTransactionService getTransactionService() {
		return getService(IInternalTransactionService.class);
	}	
}
