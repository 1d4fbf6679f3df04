/*
 * Starts and stops the shared ItemCleanup state when the service starts and stops, and offers a
 * permission-checked request that finishes partial item deletions. On activation the type map is
 * built before ItemCleanup.activate runs, so its startup scan of DELETED_ITEMS can resolve item
 * type ids through ItemTypesToDBIDs. Deactivation undoes these steps in reverse order.
 * completePartialItemDeletions clamps the configured lifespan and hands it to
 * ItemCleanup.doAllPendingItemCleanup inside a transaction.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemCleanupService extends AbstractService implements IItemCleanupService {


    private static final Log logger = LogFactory.getLog(ItemCleanupService.class);
    private static final String CONFIG_PROPERTY_CLEANUP_LIFESPAN = "item.cleanup.lifespan";
    
    /**
     * The same text is both logged and used as the message of the RuntimeException that activate
     * throws.
     */
    static final String EXCEPTION_DURING_STARTUP_MSG = Messages.getServerString("ItemCleanupService.exceptionDuringStartup");

    @Override
    protected void activate() {
        super.activate();
        try {
            // side effect... build the map.
            ItemTypesToDBIDs.INSTANCE.getTypesMap();
            IInternalTransactionService txnSvc = getInternalTransactionService();
            ItemCleanup.activate(txnSvc);
        } catch (TeamRepositoryException e) {
            String message = EXCEPTION_DURING_STARTUP_MSG;
            logger.error(message, e);
            // activate declares no checked exceptions, so a failed startup scan is rethrown
            // unchecked and activation fails.
            throw new RuntimeException(message, e);
        }
    }

    @Override
    protected void deactivate() {
        // ItemCleanup is cleared before the type map, the reverse of the order used in activate.
        ItemCleanup.deactivate();
        ItemTypesToDBIDs.INSTANCE.clearTypesMap();
        super.deactivate();
    }
    
    /** Returns an IInternalTransactionService.
     * 
     * @return the internal transaction service
     */
    private IInternalTransactionService getInternalTransactionService() {
        IInternalTransactionService svc = getService(IInternalTransactionService.class);
        return svc;
    }
    
    private ITransactionService getTransactionService() {
        ITransactionService svc = getService(ITransactionService.class);
        return svc;
    }
    
    protected void assertPermission(String roleName) throws PermissionDeniedException {
        IPermissionService permissionService = getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }




    
    public void completePartialItemDeletions() throws TeamRepositoryException {
        getTransactionService().checkValidTransaction(1);
        assertPermission("JazzUsers");

        // figure out what the lifespan is...
        long maxUnclaimedAgeSecs = getIntegerConfigProperty(CONFIG_PROPERTY_CLEANUP_LIFESPAN).intValue();
        final long maxUnclaimedAgeMs;
        // The lifespan is clamped in seconds. For example, 0 or a negative value becomes 3600,
        // 100000 becomes 43200, and 600 stays 600.
        if (maxUnclaimedAgeSecs <= 0) {
            maxUnclaimedAgeSecs = 3600;     // use the default of 1 hour
        } else if (maxUnclaimedAgeSecs > 43200) {
            maxUnclaimedAgeSecs = 43200;    // cap at half a day
        }
        // The multiplication is done in long. The cap of 43200 seconds gives at most 43,200,000
        // ms, which fits easily.
        maxUnclaimedAgeMs = maxUnclaimedAgeSecs * 1000; 
        
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ItemCleanup.doAllPendingItemCleanup(txMediator, maxUnclaimedAgeMs);
                return null;
            }
        };
        
        // doAllPendingItemCleanup switches this transaction's connection to auto-commit, so each
        // delete and each DELETED_ITEMS update commits on its own.
        getInternalTransactionService().runInTransaction(false, block);
    }
}
