/*
 * Builds an ItemDeleter that holds one parameterized DELETE per mapped table of an item class.
 * generateItemDeleter calls addStatements, which walks the root table and its child tables. It
 * stores each table in the shared currentTableMap field before calling addDeleteStatement, so the
 * statement builders depend on that call order. Each statement is paired with its table's depth.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class DeletePlanGenerator2
    implements IDataAccessConstants
{
    private final static EAttribute ITEM_ID_FEATURE = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
    
    private final EClass itemClazz;
    private List deleteStatements = new ArrayList(
            );
    private TableMap rootTableMap;
    private TableMap currentTableMap;

    public DeletePlanGenerator2(EClass clazz, TableMap rootTableMap) {
        this.itemClazz = clazz;
        this.rootTableMap = rootTableMap;
    }
    
    private void addStatements() {
        // The order of this list sets the order of the generated statements.
        List tables = rootTableMap.withAllChildTables(itemClazz, true);
        for (int i = 0; i < tables.size(); i++) {
            // addDeleteStatement and createBaseDeleteStatement read this field instead of taking a
            // parameter, so it must be set first.
            currentTableMap = (TableMap)tables.get(i);
            addDeleteStatement();
        }
    }

    private void addDeleteStatement() {
        StringBuffer buf = createBaseDeleteStatement();
        
        // Depth picks the key column. Depth 1 matches on the item id column, depth 2 on the parent
        // key column, and depth 3 or more on the root key column. For example, a depth-3 table
        // yields "DELETE FROM <table> WHERE <root key column> = ?".
        switch (currentTableMap.getDepth()) {
        case 1: // Root
            ColumnMap idCol = getRootItemIdColumn(currentTableMap);
            buf.append(idCol.getDbName());
            buf.append(" = ") //$NON-NLS-1$
               .append("?"); //$NON-NLS-1$
            break;
        case 2: // Child
            // Tables at depth 2 or more are cast to ChildTableMap to reach their key columns.
            ColumnMap parentColumn = ((ChildTableMap)currentTableMap).getParentKeyColumn();
            buf.append(parentColumn.getDbName());
            buf.append(" = ") //$NON-NLS-1$
               .append("?"); //$NON-NLS-1$
            break;
        default: // Grandchild or deeper
            ColumnMap rootPtr = ((ChildTableMap)currentTableMap).getRootKeyColumn();
            buf.append(rootPtr.getDbName());
            buf.append(" = ") //$NON-NLS-1$
               .append("?"); //$NON-NLS-1$
            break;
        }
        String stmt = buf.toString();
        // The depth is kept with the SQL so the deleter can tell root, child and deeper statements
        // apart.
        ItemDeleter.StatementAndDepth sad = new ItemDeleter.StatementAndDepth(stmt, currentTableMap.getDepth());
        deleteStatements.add(sad);
    }

    private StringBuffer createBaseDeleteStatement() {
        StringBuffer buf = new StringBuffer(128);
        
        buf.append("DELETE FROM ") //$NON-NLS-1$
           .append(currentTableMap.getQualifiedName())
           .append(" WHERE "); //$NON-NLS-1$
        return buf;
    }

    private ColumnMap getRootItemIdColumn(TableMap tableMap) {
        // Looks up the column mapped to the item handle's item id attribute, and takes its first
        // attribute column as the root key.
        FeatureMap featureMap = tableMap.getFeatureMap(ITEM_ID_FEATURE);
        
        return featureMap.getFirstAttributeColumn();
    }

    public ItemDeleter generateItemDeleter() {
        // The list must be filled before the ItemDeleter is built from it.
        addStatements();
        ItemDeleter deleter = new ItemDeleter(itemClazz, deleteStatements);
        
        return deleter;
    }
}
