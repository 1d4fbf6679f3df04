package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * An ItemDeleter encapsulates the logic to remove all external persistent states of an item.
 * These are the rows in the ORM tables for this ORM class' ancestors which derive from EAttribute or EReference.
 * <p>
 * An ItemDeleter does <b>not</b> hold itemIds or validation information for delete operations. 
 * 
 */
public class ItemDeleter implements IDataAccessConstants {


    static final String ITEMID = "itemId";   //$NON-NLS-1$
    static final String STMTS_FOR_CLASS = "DELETE statements for Item class %s:\n";  //$NON-NLS-1$
    static final String NL = "\n";  //$NON-NLS-1$
    
    // a delete statement paired with the depth of the table it deletes from.
    
    static class StatementAndDepth {
        final String sqlStatement;
        final int depth;
        
        public StatementAndDepth(String sqlStatement, int depth) {
            this.sqlStatement = sqlStatement;
            this.depth = depth;
        }
        
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("[").append(depth).append("]").append(" ").append(sqlStatement);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            return b.toString();
        }
    }
    
    static final String ITEM_NOT_FOUND_MSG = Messages.getServerString("ItemDeleter.itemNotFound");  //$NON-NLS-1$
    
    private final EClass itemClazz;
    private final StatementAndDepth[] deleteItemORMStatements;
    
    
    /**
     * @param itemClazz
     * @param statementsAndDepths list of StatementAndDepth
     */
    /* package */ ItemDeleter(EClass itemClazz, List statementsAndDepths) {
        this.itemClazz = itemClazz;
        
        // important: sort the chunks into reverse order of depth.
        this.deleteItemORMStatements = new StatementAndDepth[statementsAndDepths.size()];
        statementsAndDepths.toArray(deleteItemORMStatements);
        Arrays.sort(deleteItemORMStatements, new Comparator() {

            public int compare(Object o1, Object o2) {
                StatementAndDepth sad1 = (StatementAndDepth) o1;
                StatementAndDepth sad2 = (StatementAndDepth) o2;
                // Subtraction is safe here because depths are small non-negative counts; equal
                // depths keep no set order.
                return sad2.depth - sad1.depth;
            }
         });
    }
    
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(String.format(STMTS_FOR_CLASS, itemClazz.getName()));
        for (int i = 0; i < deleteItemORMStatements.length; i++) {
            StatementAndDepth sad = deleteItemORMStatements[i];
            buf.append(sad).append(NL);
        }
        return buf.toString();
    }
    
    
    
    /** Delete all states of the item that do not require deletion in the 
     * background.
     * 
     * For efficiency we only do foreground deletions for the root row.
     * 
     * @param handle
     * @param rr 
     * @param validateRootDeletion - if true, then we want to ensure that the root row deletion
     *        happens.  Basically we would like to ensure the optimistic locking is fulfulled by
     *        having rowCount == 1.  The cost is that we have to have an instance of DeleteRoot
     *        otherwise DeleteRows would have done it
     */
    public void foregroundDeleteItem(ItemHandle handle, IRowReceiver rr, boolean validateRootDeletion) throws TeamRepositoryException {
        // Only depth 1 or less, the root row, is deleted in the foreground; deeper rows are left
        // for backgroundDeleteItem.
        for (int i = 0; i < deleteItemORMStatements.length; i++) {
            StatementAndDepth elem = deleteItemORMStatements[i];
            if (elem.depth > 1) {
                continue;     // ignore anything deeper than the root.
            }
            final IRow row;
            if (validateRootDeletion) {
                // does the checking to ensure the delete succeeded.
                row = new DeleteRoots(handle, elem.sqlStatement);
            } else {
                row = new DeleteRows(handle, elem.sqlStatement);
            }
            rr.receiveDelete(row, elem.depth, false);
        }
    }

    /** Delete the non-root rows of the item's ORM states. 
     */
    public void backgroundDeleteItem(ItemHandle handle, IRowReceiver rr, boolean validateRootDeletion) throws TeamRepositoryException {
        // The complement of foregroundDeleteItem: only rows deeper than the root;
        // validateRootDeletion is ignored.
        for (int i = 0; i < deleteItemORMStatements.length; i++) {
            StatementAndDepth elem = deleteItemORMStatements[i];
            if (elem.depth <= 1) {
                continue;   // our caller is responsible for the root.
            }
            final IRow row = new DeleteRows(handle, elem.sqlStatement);
            rr.receiveDelete(row, elem.depth, false);
        }
    }

    
    
    /** Delete the rows of the item's ORM states, in order of depth from most to least.
     */
    public void deleteAllStatesOfItemORM(ItemHandle handle, IRowReceiver rr, boolean isPartOfUpdate, boolean validateRootDeletion) throws TeamRepositoryException {
        for (int i = 0; i < deleteItemORMStatements.length; i++) {
            StatementAndDepth elem = deleteItemORMStatements[i];
            final IRow row;
            // Only the root row is validated; deeper tables may legitimately have no rows for the
            // item.
            if (elem.depth == 1 && validateRootDeletion) {
                // does the checking to ensure the delete succeeded.
                row = new DeleteRoots(handle, elem.sqlStatement);
            } else {
                row = new DeleteRows(handle, elem.sqlStatement);
            }
            rr.receiveDelete(row, elem.depth, isPartOfUpdate);
        }
    }

    
    
    
    /**
     * Rows to delete items from database.
     */
    private static class DeleteRows extends AbstractRow {

        private final String sqlStatement;

        public DeleteRows(ItemHandle handle, String sqlStatement) {
            super(handle);
            this.sqlStatement = sqlStatement;
        }

        public String getSQL() {
            return sqlStatement;
        }

        public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
            // The statement must have exactly one parameter, the item id.
            setUUID(ps, ITEMID, 1, handle.getItemId());
        }
        
        @Override
        public void validateResult(int numRowsEffected) throws TeamRepositoryException {
            // don't validate at all.
        }
    }
    
    private static class DeleteRoots extends DeleteRows {
        
        public DeleteRoots(ItemHandle handle, String sqlStatement) {
            super(handle, sqlStatement);
        }
        
        /**
         * Any count above zero is accepted; only zero rows is treated as the item not being found.
         */
        @Override
        public void validateResult(int numRowsDeleted) throws TeamRepositoryException {
            // here we carefully ensure that a root row was present and was deleted.
            if (numRowsDeleted > 0) {
                // something was deleted ... so we are ok.
                return;
            }
            throw new ItemNotFoundException(NLS.bind(ITEM_NOT_FOUND_MSG, handle));
        }
    }

}
