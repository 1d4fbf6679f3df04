package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.lang.ref.ReferenceQueue;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

/** Collaboration point for the rest of the ItemDeleting framework to query, add states to, and remove itemStates from.
 */
public class ItemCleanup implements IDataAccessConstants {
    
    /**
     * A status that always reports a finished, committed transaction; used for deletions found on
     * startup and, as DID_CLEANUP_ITEM, to mark an item whose rows have already been cleaned up.
     */
    private static class TransactionCommittedStatus implements  ITransactionStatus {
        public byte transactionType() {
            return 4;
        }
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }
        public Boolean get() {
            return Boolean.TRUE;
        }
        public Boolean get(long timeout, TimeUnit unit) {
            return Boolean.TRUE;
        }
        public boolean isCancelled() {
            return false;
        }
        public boolean isDone() {
           return true;
        }
        
        public boolean isDone(boolean isResultCriticalToCallSite) {
            return true;
        }
        
        /**
         * No anchor is created for this status; callers get null.
         */
        public <T> MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> queue) {
            return null;
        }
    }

    
    
    protected static Log logger = LogFactory.getLog(ItemCleanup.class);

    
    /** synchronization lock for partialDeletions.
     *  also controls access to repoDb which shadows whether the class is active.
     */
    private static final Map<UUID,PartialDeletionInfo> partialDeletions = new HashMap<UUID,PartialDeletionInfo>();
    /**
     * Null while inactive; set by CleanupOnStartup during activate and cleared by deactivate, both
     * under the partialDeletions lock.
     */
    private static IRepositoryDatabase repoDb;
    
    
    
    /** Called by the ItemCleanupService when it is activated.
     * @param txnSvc 
     * @throws TeamRepositoryException 
     */
    static void activate(IInternalTransactionService txnSvc) throws TeamRepositoryException {
        // Activating twice only logs a warning; the startup scan still runs and re-registers every
        // pending deletion.
        synchronized (partialDeletions) {
            if (repoDb != null) {
                logger.warn(Messages.getServerString("ItemCleanup.itemActivated"), new IllegalStateException()); //$NON-NLS-1$
            }
            IRepositoryRunnable<Object> initializer = new CleanupOnStartup();
            // Runs the startup scan in a transaction; if it throws, repoDb may stay null and the
            // class remains inactive.
            txnSvc.runInTransaction(true, initializer);
        }
    }
    
    static void deactivate() {
        synchronized (partialDeletions) {
            if (repoDb == null) {
                logger.warn(Messages.getServerString("ItemCleanup.itemDeactivated"), new IllegalStateException()); //$NON-NLS-1$
            }
            // Drops all in-memory knowledge of pending deletions; rows still flagged in
            // DELETED_ITEMS are found again on the next activation.
            partialDeletions.clear();
            repoDb = null;
        }
    }
    
    /**
     * Records that the transaction behind txnStatus deleted part of this item. Repeated calls for
     * the same item share one entry, and a status already listed is not added twice.
     */
    public static void rememberPartialDeletion(ItemHandle handle, ITransactionStatus txnStatus) {
        UUID itemId = handle.getItemId();
        synchronized (partialDeletions) {
            PartialDeletionInfo pdi = partialDeletions.get(itemId);
            if (pdi == null) {
                pdi = new PartialDeletionInfo(handle);
                partialDeletions.put(itemId, pdi);
            }
            pdi.add(txnStatus);
        }
    }
    
    

    /** possible results from getPartialDeletionStatus() */
    public static final int PD_STATUS_UNKNOWN = 0;
    public static final int PD_STATUS_PENDING_THIS_TXN = 1;
    public static final int PD_STATUS_PENDING_OTHER_TXN = 2;
    public static final int PD_STATUS_COMMITTED = 3;

    /** Determine whether or not the item with the given handle is part deleted.
     * 
     * @param handle
     * @return one of the following constants:<br>
     *  PD_STATUS_UNKNOWN;<br>
     *  PD_STATUS_PENDING_THIS_TXN;<br>
     *  PD_STATUS_PENDING_OTHER_TXN;<br>
     *  PD_STATUS_COMMITTED
     */
    public static int getPartialDeletionStatus(ItemHandle handle) {
        UUID itemId = handle.getItemId();
        int pdStatus = getPartialDeletionStatus(itemId);
        return pdStatus;
    }
    /**
     * The map lookup is locked, but the status is computed outside the lock, relying on the
     * entry's own locking. Needs an active class, since repoDb is read for the current
     * transaction.
     */
    public static int getPartialDeletionStatus(UUID itemId) {
        PartialDeletionInfo pdi;
        synchronized (partialDeletions) {
            pdi = partialDeletions.get(itemId);
        }
        if (pdi == null) {
            return PD_STATUS_UNKNOWN;
        }
        ITransactionStatus currentTxnStatus = getCurrentTransactionStatus();
        return pdi.computePartialDeletionStatus(currentTxnStatus);
    }
    
    private static ITransactionStatus getCurrentTransactionStatus() {
        ITransactionStatus currentTxnStatus = repoDb.getCurrentTransactionStatus();
        return currentTxnStatus;
    }
    
    
    /**
     * Accessor to determine from the in-memory cache of deleted items whether or not the item with itemId 
     * is currently known to have been partially deleted.
     * 
     * @return true iff the item is currently known to have been partially deleted, or be in the act of being deleted in this transaction.
     */
    public static boolean isPartiallyDeleted(UUID itemId) {
        int pdStatus = getPartialDeletionStatus(itemId);
        return isPartiallyDeleted(pdStatus);
    }
    
    /**
     * Accessor to determine from the in-memory cache of deleted items whether or not the item with the given handle 
     * is currently known to have been partially deleted.
     * 
     * @return true iff ItemHandle is currently known to have been partially deleted, or be in the act of being deleted in this transaction.
     */
    public static boolean isPartiallyDeleted(ItemHandle handle) {
        int pdStatus = getPartialDeletionStatus(handle);
        return isPartiallyDeleted(pdStatus);
    }

    /**
     * @param pdStatus one of the PD_STATUS_* constants
     * @return true iff the status is committed or pending in this transaction
     */
    private static boolean isPartiallyDeleted(int pdStatus) {
        if (pdStatus == PD_STATUS_COMMITTED) {
            return true;
        } else if (pdStatus == PD_STATUS_PENDING_THIS_TXN) {
            return true;
        } else if (pdStatus == PD_STATUS_PENDING_OTHER_TXN) {
            return false;
        } else {
            return false;
        }
    }
    
    
    /**
     * Synchronized on the class so only one cleanup pass runs at a time. Auto-commit is switched
     * on so each background delete commits on its own rather than as one large transaction.
     */
    public static synchronized void doAllPendingItemCleanup(IRepositoryDataMediator txMediator, final long maxUnclaimedAgeMs) throws TeamRepositoryException {
        IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
        Connection conn = rdbMediator.getTxConnection();
        try {
            conn.setAutoCommit(true);
            conn.setReadOnly(false);
        } catch(SQLException ex) {
            throw new InternalRepositoryException(ex);
        }

        // first: garbage collect unclaimed content
        txMediator.cleanupUnclaimedContent(maxUnclaimedAgeMs);

        // Entries are collected under the lock but cleaned outside it, so slow database work does
        // not block threads recording or querying deletions.
        List<PartialDeletionInfo> cleanThese = new ArrayList<PartialDeletionInfo>();
        synchronized (partialDeletions) {
            Iterator<Map.Entry<UUID,PartialDeletionInfo>> itr = partialDeletions.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<UUID,PartialDeletionInfo> entry = itr.next();
                PartialDeletionInfo pdi = entry.getValue();
                // shouldCleanup is checked first; it also prunes failed transactions, which lets
                // shouldDiscard then see an empty list and drop the entry.
                if (pdi.shouldCleanup()) {
                    cleanThese.add(pdi);
                } else if (pdi.shouldDiscard()) {
                    itr.remove();
                }
            }
        }
        
        for (PartialDeletionInfo pdi : cleanThese) {
            // Cleaned entries stay in the map marked DID_CLEANUP_ITEM and are removed on the next
            // pass by shouldDiscard.
            pdi.doCleanup(rdbMediator, conn);
        }
    }
    
    /**
     * Mark the specified item's deletion as complete in the DELETED_ITEMS table.
     * 
     * @param rdbMediator
     * @param handle
     * @throws InternalRepositoryException
     */
    private static void recordItemDeleteIsComplete(IRdbRepositoryDataMediator rdbMediator, ItemHandle handle) throws SQLException, InternalRepositoryException{
        // Sets both flags so the startup scan, which selects rows where either flag is 0, no
        // longer picks this item up.
        String sql = "UPDATE {REPOSITORY.DELETED_ITEMS}  SET {STATES_DELETED} = 1, {CONTENT_DELETED} = 1 WHERE {item_uuid} = ?";
        sql = rdbMediator.getQueryRewriter().rewriteQuery(sql);
        
        Connection conn = rdbMediator.getTxConnection();
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, handle.getItemId().getUuidValue());
            ps.executeUpdate();
            ps.close();
            ps = null;
        } catch(UncheckedRepositoryException e) {
            TeamRepositoryException tre = e.getCause();
            if (tre != null && tre.getCause() instanceof SQLException) {
                SQLException e2 = (SQLException)tre.getCause();
                throw e2;
            }
            throw e;
        } finally {
            if (ps != null) {
                try { ps.close(); ps = null; } catch(SQLException e) {}
            }
        }
    }
    
    
    /**
     * Shared marker placed alone in an entry's txns after cleanup; compared by identity, never by
     * value.
     */
    private static ITransactionStatus DID_CLEANUP_ITEM = new TransactionCommittedStatus();
    
    /** Information about the partial deletion we've noted for a specific handle.
     * Instances are kept as values in the partialDeletions map
     * or in a List of partial deletions that have to be cleaned up.
     */
    private static class PartialDeletionInfo {
        
        /** mandatory not-null */
        final ItemHandle handle;

        /** possibly empty list of transactions that have done partial deletions of this ItemHandle.  */
        final List<ITransactionStatus> txns = new ArrayList<ITransactionStatus>();


        /** Initially the data item is empty */
        public PartialDeletionInfo(ItemHandle handle) {
            this.handle = handle;
        }
        
        /** 
         * Must be done within the transaction...
         * @param txnStatus
         */
        public void add(ITransactionStatus txnStatus) {
            synchronized (this) {
                if (txns.contains(txnStatus)) {
                    return;
                }
                txns.add(txnStatus);
            }
        }
        
        /**
         * An entry can hold several statuses at once. Any committed one wins over pending ones;
         * the current transaction wins over others; an entry with only failed or cancelled
         * transactions yields PD_STATUS_UNKNOWN.
         */
        private int computePartialDeletionStatus(ITransactionStatus currentTxnStatus) throws IllegalStateException {
            
            // there can be multiple:
            //     actually pending because the thread is in the midst of composing the txn.
            //     committed ones because they were never polled.
            //     failed ones because the transaction failed.
           
            boolean isPendingOther = false;   // an active transaction, not this one
            boolean isPendingThis = false;    // this transaction, the current one.
            // Locks on this instance, as add does, so these two paths exclude each other.
            synchronized(this) {
                Iterator<ITransactionStatus> itr = txns.iterator();
                while (itr.hasNext()) {
                    ITransactionStatus status = itr.next();
                    if (status.isDone()) {
                        // DID_CLEANUP_ITEM is done and returns TRUE, so a cleaned-up item also
                        // reports committed.
                        if (getIfSet(status) == Boolean.TRUE) {
                            return PD_STATUS_COMMITTED;
                        }
                    } else if (status == currentTxnStatus) {
                        isPendingThis = true;
                    } else {
                        isPendingOther = true;
                    }
                }
            }
            if (isPendingThis) {
                return PD_STATUS_PENDING_THIS_TXN;   // the reader is in a transaction where the record was deleted...
            }
            if (isPendingOther) {   // delete pending but not from this txn.  don't do anything.
                return PD_STATUS_PENDING_OTHER_TXN;
            }
            // these are all failed txns.   you can ignore them.
            return PD_STATUS_UNKNOWN;
        }
        
        
        /** Determine whether it is safe to discard this partial deletion from the system.
         * As a side effect, remove completed transactions from the list that did not commit.
         * 
         * @return true iff the item has already been cleaned up, or no transactions remain for it.
         */
        public boolean shouldDiscard() {
            
            synchronized(this) {
                
                Iterator<ITransactionStatus> iterator = txns.iterator();
                while (iterator.hasNext()) {
                    ITransactionStatus txnStatus = iterator.next();
                    // Returns at the marker without pruning the rest of the list.
                    if (txnStatus == DID_CLEANUP_ITEM ) {
                        return true;
                    } else if (txnStatus.isDone()) {
                        Boolean result = getIfSet(txnStatus);
                        if (result != Boolean.TRUE) {
                            // Only finished transactions that did not commit are dropped; pending
                            // ones keep the entry alive.
                            iterator.remove();
                        }
                    }
                }
                return txns.isEmpty();
            }
        }
        
        
        
        
        
        /** Determine whether a deletion of the item this data item refers to has been committed,
         * so its remaining rows should be cleaned up.
         * As a side effect, remove completed transactions from the list that did not commit.
         * 
         * @return true iff there is a committed deletion for this item that has not been cleaned up yet.
         */
        public boolean shouldCleanup() {
            
            synchronized(this) {
                
                Iterator<ITransactionStatus> iterator = txns.iterator();
                while (iterator.hasNext()) {
                    ITransactionStatus txnStatus = iterator.next();
                    if (txnStatus.isDone()) {
                        // The marker means the rows are gone; clearing txns makes shouldDiscard
                        // return true on the same pass.
                        if (txnStatus == DID_CLEANUP_ITEM ) {
                            // someone has already done it...
                            txns.clear();
                            return false;
                        }
                        Boolean result = getIfSet(txnStatus);
                        if (result == Boolean.TRUE) {
                            // good enough,  just return.
                            return true;
                        } else {
                            // throw it away...
                            iterator.remove();
                        }
                    }
                }
                return false;
            }
        }
        
        

        
        
        /**
         * Deletes the non-root rows in the background, then flags the row in DELETED_ITEMS. If
         * either step throws, the marker is not set, so the entry is retried on the next pass.
         */
        public void doCleanup(IRdbRepositoryDataMediator rdbMediator, Connection conn) throws TeamRepositoryException {
            
            ItemType type = (ItemType) handle.getItemType();
            EClass eClass = (EClass) type.getAdapter(EClass.class);   
            IMediatorService svc = rdbMediator.serviceFor(eClass);
            svc.backgroundDelete(conn,  this.handle);
            try {
                ItemCleanup.recordItemDeleteIsComplete(rdbMediator, handle);
            } catch (SQLException ex) {
                InternalRepositoryException ex2 = new InternalRepositoryException(ex); 
                ex2.setData(handle);
                throw ex2;
            }

            // Replaces every recorded transaction with the marker so later status checks report
            // committed and the entry can be discarded.
            synchronized(this) {
                txns.clear();
                txns.add(DID_CLEANUP_ITEM);
            }
        }

        
        /**
         * Returns null when no answer is available yet or the transaction was cancelled, otherwise
         * the transaction's result. get() is only called after isDone() is true, so it should not
         * block, but interrupts are retried and then restored so the caller's flag is not lost.
         */
        private Boolean getIfSet(ITransactionStatus status) {
            // race condition:
            //   if 'isDone' says no, then we know we don't have a final answer yet.
            //     however, it might complete in the interim.  so the worst case answer is a restart.
            //   if 'isDone' says yes then we know it is completed but the answer might be cancelled
            //     in which case the answer is 'don't know'.
            if (!status.isDone()) {
                return null;
            }
            if (status.isCancelled()) {
                return null;
            }
            // don't swallow interrupt status.
            boolean interruptedFlag = Thread.interrupted();
            try {
                for (;;) {
                    try {
                        Boolean value = status.get();
                        return value;
                    } catch (InterruptedException e) {
                        interruptedFlag = true;
                        continue;
                    }
                }
            } finally {
                if (interruptedFlag) {
                    Thread.currentThread().interrupt();
                }
            }  
        }
    }
    
    

    
    
    private static class CleanupOnStartup implements IRepositoryRunnable {
        @SuppressWarnings("synthetic-access")
        public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
            // Publishing repoDb here is what marks the class active; it happens inside the startup
            // transaction.
            repoDb = RepositoryDatabase.getCurrentDatabase();

            IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
            Connection conn = rdbMediator.getTxConnection();
            
            // every deletion found on startup is treated as committed
            final ITransactionStatus done = new TransactionCommittedStatus();
            
            // Picks up deletions that were committed but never fully cleaned up before the server
            // last stopped.
            String sql = "SELECT {item_uuid}, {item_type_dbid} FROM {REPOSITORY.DELETED_ITEMS} WHERE {content_deleted} = 0 OR {states_deleted} = 0";
            sql = rdbMediator.getQueryRewriter().rewriteQuery(sql);

            FetchRows fetcher;
            try {
                fetcher = new FetchRows(conn, sql, null) {
                    private final Set<Integer> unknownItemTypeDbIds = new HashSet<Integer>();
                    @Override
                    protected void processRow() throws InternalRepositoryException, SQLException {
                        String item_uuid_value = getString(1);
                        int item_type_dbid = getInt(2);
                        UUID itemId;
                        try {
                            itemId = UUID.valueOf(item_uuid_value);
                        } catch (IllegalArgumentException ex) {
                            // A row with an unparseable id is logged and skipped; it stays in the
                            // table and is skipped again on each start.
                            logger.warn(ex);
                            return;
                        }
                        
                        ItemType type;
                        try {
                            type = ItemTypesToDBIDs.INSTANCE.getType(item_type_dbid);
                        } catch(TeamRepositoryException ex) {
                            handleException(item_type_dbid, ex);
                            return;
                        } catch (IllegalArgumentException ex) {
                            handleException(item_type_dbid, ex);
                            return;
                        }
                        ItemHandle handle = (ItemHandle) type.createItemHandle(itemId, null);
                        rememberPartialDeletion(handle, done);
                    }
                    
                    // Logs each unknown item type id only once per scan, however many rows use it.
                    private void handleException(int dbid, Exception ex) {
                        Integer i = Integer.valueOf(dbid);
                        if (unknownItemTypeDbIds.contains(i)) {
                            return;    // already did this one.
                        }
                        logger.warn(ex);
                        unknownItemTypeDbIds.add(i);
                    }
                    
                }; 
            } catch (SQLException ex) {
                throw new InternalRepositoryException(ex);
            }
            fetcher.execute();
            return null;
        }
    }
}
