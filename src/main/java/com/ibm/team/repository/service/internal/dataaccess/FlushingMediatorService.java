/*
 * Delegates each write operation to the wrapped mediator service and, once the delegate returns,
 * runs the pending row changes through IRowReceiver.Locator. A per-thread flag lets a caller
 * suspend this flushing. While the flag is set, the overridden operations only delegate and leave
 * their pending changes for a later flush. The flag lives in a ThreadLocal, so disabling flushing
 * on one thread does not affect operations running on other threads.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;

import java.sql.Connection;

/**
 * Delegating mediator service that executes the pending row changes at the end of each
 * write operation. Callers can use {@link #disableFlush()} and {@link #enableFlush()}
 * to cause flushing to not occur at the end of each operation on the current thread.
 *
 */
public class FlushingMediatorService extends MediatorServiceDelegator implements IItemContextMediatorService {

   /**
    * Per-thread switch that starts as FALSE on every thread, so flushing is on until disableFlush
    * is called. Only the Boolean.TRUE and Boolean.FALSE constants are ever stored, which the
    * identity check in flush relies on.
    */
   static private final ThreadLocal<Boolean> doNotFlush = new ThreadLocal<Boolean>() {
      @Override
      protected Boolean initialValue() {
         return Boolean.FALSE;
      }
   };
   
   public FlushingMediatorService(IMediatorService realSvc) {
      super(realSvc);
   }
   
   /**
    * The flag stays set for the calling thread until enableFlush is called on that same thread;
    * nothing here resets it automatically, so callers must pair the two calls.
    */
   static public void disableFlush() {
      doNotFlush.set(Boolean.TRUE);
   }
   
   static public void enableFlush() {
      doNotFlush.set(Boolean.FALSE);
   }
   
   /**
    * Called after each delegated operation returns normally. If the delegate throws, this method
    * is never reached and pending changes are not executed here.
    */
   static private void flush() throws TeamRepositoryException {
      Boolean b = doNotFlush.get();
      // Identity comparison is sufficient because only the Boolean constants are ever stored in
      // the ThreadLocal.
      if (b == Boolean.TRUE) return;
      IRowReceiver.Locator.executePendingChanges(true);
   }

   @Override
   public void save(Connection conn, Item anItem) throws TeamRepositoryException {
      // The delegate runs first so that the row changes it queues are among those executed by the
      // flush that follows.
      super.save(conn, anItem);
      flush();
   }

   @Override
   public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
      super.saveNew(conn, anItem);
      flush();
   }

   @Override
   public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
         throws TeamRepositoryException {
      super.delete(conn, anItemHandle, contributor);
      flush();
   }

   @Override
   public void update(Connection conn, Item currentState, Item ... newStates)
         throws TeamRepositoryException {
      // The varargs newStates array is passed through unchanged; a single flush covers all of the
      // new states.
      super.update(conn, currentState, newStates);
      flush();
   }

   @Override
   public void importAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus)
         throws TeamRepositoryException {
      super.importAuditableCurrent(connection, auditable, itemStatus);
      flush();
   }

   @Override
   public void importItem(Connection connection, Item item, ItemImportStatus itemStatus)
         throws TeamRepositoryException {
      super.importItem(connection, item, itemStatus);
      flush();
   }

   @Override
   public void importNewAuditableCurrent(Connection connection, Auditable auditable,
         ItemImportStatus itemStatus) throws TeamRepositoryException {
      super.importNewAuditableCurrent(connection, auditable, itemStatus);
      flush();
   }

   @Override
   public void addUsersToContext(Connection connection, IContributorHandle[] contributor, UUID context)
         throws TeamRepositoryException {
      super.addUsersToContext(connection, contributor, context);
      flush();
   }

   @Override
   public void addUserToContext(Connection connection, UUID contributorId, UUID contextId)
         throws TeamRepositoryException {
      super.addUserToContext(connection, contributorId, contextId);
      flush();
   }

   @Override
   public void removeUsersFromContext(Connection connection, IContributorHandle[] contributor, UUID context)
         throws TeamRepositoryException {
      super.removeUsersFromContext(connection, contributor, context);
      flush();
   }

   @Override
   public void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID context)
         throws TeamRepositoryException {
      super.removeUserFromContext(connection, contributor, context);
      flush();
   }

   @Override
   public void setPublic(Connection connection, UUID context, boolean isPublic)
         throws TeamRepositoryException {
      super.setPublic(connection, context, isPublic);
      flush();
   }

   @Override
   public void addContextURLMapping(Connection connection, String contextURL,
         UUID contextId) throws TeamRepositoryException {
      super.addContextURLMapping(connection, contextURL, contextId);
      flush();
   }

   @Override
   public void removeContextURLMapping(Connection connection, String contextURL)
         throws TeamRepositoryException {
      super.removeContextURLMapping(connection, contextURL);
      flush();
   }

   /**
    * Overload keyed by context id rather than by URL; it follows the same delegate-then-flush
    * order as every other override.
    */
   @Override
   public void removeContextURLMapping(Connection connection, UUID contextId)
         throws TeamRepositoryException {
      super.removeContextURLMapping(connection, contextId);
      flush();
   }

}
