/*
 * Extends a document-based mediator with relational table storage for one EClass. Each overridden
 * operation first delegates to the wrapped DocumentMediatorService through the superclass, then
 * mirrors the change into the item's mapped tables through a row receiver bound to the connection.
 * Plain saves of new items write the current state; re-saves and new-auditable imports first
 * delete the stored state rows and then write again; deletes run a generated delete plan. For an
 * abstract EClass no writer, deleter or updater is built.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.delete.DeletePlanGenerator2;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemDeleter;
import com.ibm.team.repository.service.internal.dataaccess.write2.SaveItemFactory;
import com.ibm.team.repository.service.internal.dataaccess.write2.UpdateItem;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class QueryableDocumentMediatorService extends MediatorServiceDelegator {

    private final RepositoryQueryRewriter rewriter;
    private final ItemDeleter itemDeleter;
    private final ISaveItem itemWriter;
    private final UpdateItem itemUpdater;

    public QueryableDocumentMediatorService(
            RepositoryQueryRewriter rewriter,
            GenericDocumentMediatorService genericMediator,
            ItemTableMap map,
            EClass eClass,
            IDbProvider provider) throws InternalRepositoryException {
        super(new DocumentMediatorService(provider, eClass, rewriter, genericMediator));
        // Only a concrete EClass gets table helpers; for an abstract one they stay null, so the
        // table-writing operations below rely on being called for concrete classes.
        if (eClass.isAbstract()) {
            itemWriter = null;
            itemDeleter = null;
            itemUpdater = null;
        } else {
            // The updater is built around this same writer, so updates and saves share one save
            // strategy. The provider's constraint-validation timing is passed through to it.
            itemWriter = new SaveItemFactory().getSaveItem(eClass, map, true);
            itemDeleter = new DeletePlanGenerator2(eClass, map).generateItemDeleter();
            itemUpdater = new UpdateItem(map, eClass, itemWriter, provider.whenAreContraintsValidated());
        }
        this.rewriter = rewriter;
    }

    @Override
    public void delete(Connection conn, ItemHandle handle, ContributorHandle contributor)
            throws TeamRepositoryException {
        super.delete(conn, handle, contributor);
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        itemDeleter.foregroundDeleteItem(handle, rr, false);
    }

    @Override
    public void backgroundDelete(Connection conn, ItemHandle anItemHandle)
            throws TeamRepositoryException {
        super.backgroundDelete(conn, anItemHandle);
        // Background deletes use a fresh BatchingRowReceiver rather than the receiver located for
        // the connection, which foreground deletes use.
        IRowReceiver rr = new BatchingRowReceiver(conn, rewriter, true);
        itemDeleter.backgroundDeleteItem(anItemHandle, rr, false);
    }

    private void deleteCurrentState(Connection conn, ItemHandle handle, boolean isPartOfUpdate) throws TeamRepositoryException {
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        // Removes the table rows for every stored state of the item. The callers that pass true
        // for isPartOfUpdate write a replacement state right afterwards.
        itemDeleter.deleteAllStatesOfItemORM(handle, rr, isPartOfUpdate, false);
    }

    @Override
    public void update(Connection conn, Item currentState, Item... newStates)
            throws TeamRepositoryException {
        super.update(conn, currentState, newStates);
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        // Only the last element of newStates is written to the tables. With an empty newStates the
        // index -1 throws ArrayIndexOutOfBoundsException, unless super.update has already failed.
        itemUpdater.updateItem(currentState, newStates[newStates.length - 1], rr);
    }


    @Override
    public void save(Connection conn, Item item)
            throws TeamRepositoryException {
        super.save(conn, item);
        // The delete must come before the write; otherwise the freshly written rows would be
        // removed as well.
        deleteCurrentState(conn, item, true);
        writeCurrentState(conn, item);
    }

    private void writeCurrentState(Connection conn, Item item) throws TeamRepositoryException {
        IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
        itemWriter.saveState(item, rr);
    }

    @Override
    public void saveNew(Connection conn, Item item)
            throws TeamRepositoryException {
        super.saveNew(conn, item);
        // A brand-new item has no stored rows yet, so it is written without a prior delete.
        writeCurrentState(conn, item);
    }

    @Override
    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
        // The last list element is taken as the current state. It is read before super.saveNew, so
        // an empty list fails with IndexOutOfBoundsException before anything is saved.
        Item currentState = statesOfNewItem.get(statesOfNewItem.size() - 1);
        super.saveNew(conn, statesOfNewItem);
        writeCurrentState(conn, currentState);
    }
    @Override
    public void importAuditableCurrent(Connection conn, Auditable auditable,
            ItemImportStatus itemStatus) throws TeamRepositoryException {
        super.importAuditableCurrent(conn, auditable, itemStatus);
        writeCurrentState(conn, auditable);
    }

    @Override
    public void importItem(Connection conn, Item item,
            ItemImportStatus itemStatus) throws TeamRepositoryException {
        super.importItem(conn, item, itemStatus);
        // Only simple items are mirrored into tables here; for other items only the superclass
        // import runs. A simple item whose import status is not ITEM_IS_NEW has its existing rows
        // deleted before the write.
        if (item.isSimple()) {
            if (itemStatus != ItemImportStatus.ITEM_IS_NEW) {
                IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, rewriter);
                itemDeleter.deleteAllStatesOfItemORM(item, rr, true, false);
            }
            writeCurrentState(conn, item);
        }
    }

    @Override
    public void importNewAuditableCurrent(Connection conn,
            Auditable auditable, ItemImportStatus itemStatus)
            throws TeamRepositoryException {
        super.importNewAuditableCurrent(conn, auditable, itemStatus);
        // Unlike importAuditableCurrent, this always clears the stored state rows before writing.
        deleteCurrentState(conn, auditable, true);
        writeCurrentState(conn, auditable);
    }

}
