/*
 * Builds the ISaveItem for an item class from its table mapping. It collects feature and
 * collection savers through the inherited createSaveEObjectFeatures, adds any inheritance
 * discriminator as a literal column, and renders the insert statement from the collector. From the
 * item kind and the persistence mode, it decides whether child rows are keyed by item id or state
 * id. The demote, detect and import statements are passed as null, so demotePredecessor and
 * demoteCurrent on the result throw.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class SaveItemFactory extends SaveObjectFactory {

  /**
   * Creates ISaveItem
   * 
   * @param clazz
   * @param map
   * @param docPersistenceIsPrimary
   * @return
   * @throws InternalRepositoryException
   */
    public ISaveItem
            getSaveItem(EClass clazz, ItemTableMap map, boolean docPersistenceIsPrimary)
                    throws InternalRepositoryException {
        // Delegates unchanged; each call builds a new saver.
        ISaveItem newSaveItem =
                createSaveItem(clazz, map, docPersistenceIsPrimary);
        return newSaveItem;
    }

    /**
     * Creates an ISaveItem
     * 
     * @param eClass is the ItemHandle class
     * @param itemTableMap
     * @param docPersistenceIsPrimary
     * @return
     * @throws InternalRepositoryException
     */
    private ISaveItem createSaveItem(EClass eClass, ItemTableMap itemTableMap,
            boolean docPersistenceIsPrimary) throws InternalRepositoryException {
        ItemKind kind = itemTableMap.getKind();
        // Item-id rooting is the default; for example, non-doc persistence with any kind other
        // than SIMPLE_LITERAL switches to state-id rooting.
        boolean itemIdIsRootUUID = true;
        if (docPersistenceIsPrimary) {
            // With doc persistence primary, the UNMANAGED_LITERAL kind is rejected outright and
            // every other kind keeps item-id rooting.
            if (kind == ItemKind.UNMANAGED_LITERAL) { throw new InternalRepositoryException(NLS.bind(
                    "ItemWriter not supported for versionables; class = {0}", eClass.getName(),
                    new Object[0])); }
        }
        else {
            if (kind != ItemKind.SIMPLE_LITERAL) itemIdIsRootUUID = false;
        }
        // The collector gathers columns, literals and savers; createSaveEObjectFeatures must fill
        // it before the insert statement is rendered.
        WriterCollector collector = new WriterCollector(eClass, itemTableMap);
        createSaveEObjectFeatures(collector);
        String updatePredecessorState = null;
        EAttribute predecessorState = null;
        String updateCurrentState = null;
        // inheritance discriminator
        ColumnMap discrim = itemTableMap.getInheritanceDiscriminatorColumn();
        // When the table has a discriminator column, it is set to the class's database id as a
        // string literal, so it is written without a saver.
        if (discrim != null) {
            collector.addColumnToSet(discrim);
            collector.addLiteral(discrim, ItemTypesToDBIDs.INSTANCE
                    .getDBID(eClass).toString());
        }

        // Rendered after the discriminator is added, so the literal column is part of the
        // statement.
        String insertStmt = createInsertStatement(collector);
        String detectSameItem = null;
        String importStmt = null;
        ISaveItem saveItem =
                new SaveItem(insertStmt, importStmt, collector.getFeatureSavers(), collector
                        .getCollectionSavers(), updatePredecessorState, predecessorState, updateCurrentState,
                        detectSameItem, itemIdIsRootUUID);

        return saveItem;
    }

}
