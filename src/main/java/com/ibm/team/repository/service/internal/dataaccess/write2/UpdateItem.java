/*
 * Builds the primary-row change for an item by diffing the old and new versions through the
 * inherited update logic. It sends an update to the row receiver, or nothing if no column changed.
 * The constructor precomputes the columns that take part in unique indexes, leaving out the state
 * id columns. When the provider validates constraints on each row and a changed column is in that
 * set, the row is deleted and saved again through the item saver instead.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Generates the row changes to update Item's in the database.
 * 
 * 
 */
public class UpdateItem extends UpdateObject 
{
  private final ItemTableMap itemTableMap;
  private final ISaveItem itemSaver;
  private final IDbProvider.ConstraintValidation contraintValidation;
  /**
   * Unmodifiable after construction; holds columns of unique indexes other than state id columns.
   */
  private final Set<Column> columnsInUniqueIndices;
  

  public UpdateItem(ItemTableMap itemTableMap, EClass clazz, ISaveItem itemSaver, 
      IDbProvider.ConstraintValidation contraintValidation) 
    throws InternalRepositoryException
  {
    // Features of the given class are diffed, with the item id as the identity feature.
    super(itemTableMap.getFeatureMaps(clazz), RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
    this.itemTableMap = itemTableMap;
    this.itemSaver = itemSaver;
    this.contraintValidation = contraintValidation;
    FeatureMap stateIdFeatureMap = itemTableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId()); 
    Set<Column> ignoreThese = new HashSet<Column>();
    // Excluding state id columns means a unique index over item id and state id, for example,
    // records only the item id column, so a new state id alone never forces the delete-and-save
    // path.
    for (ColumnMap stateIdColumnMap : stateIdFeatureMap.getColumnMaps()) {
      Column ignoreThis = stateIdColumnMap.getColumn();
      ignoreThese.add(ignoreThis);
    }
    Set<Column> uniqueColumns = new HashSet<Column>();
    for (Index index : itemTableMap.getTable().getIndices()) {
      if (!index.isUnique())
        continue;
      List<Column> columns = index.getColumns();
      for (Column column : columns) {
        if (ignoreThese.contains(column))
          continue;
        uniqueColumns.add(column);
      }
    }
    this.columnsInUniqueIndices = Collections.unmodifiableSet(uniqueColumns);
  }

  public void updateItem(Item oldItem, Item newItem, IRowReceiver rr)
    throws TeamRepositoryException
  {
    EObject oldObj = (EObject)oldItem;
    EObject newObj = (EObject)newItem;
    EStructuralFeature idFeature = getIdFeature(); 
    FeatureMap idFeatureMap = itemTableMap.getFeatureMap(idFeature);
    // The row is located by the new object's item id.
    UUID idValue = (UUID)newObj.eGet(idFeature);
    RowChange change = new RowChange(itemTableMap, idFeatureMap, idValue, newObj);
    update(change, oldObj, newObj, idValue, rr);
    // With no changed column, nothing is sent to the receiver.
    if (change.getNumChanged() == 0) {
      return;
    }
    // Only the onEachRow mode checks for unique columns; in every other mode a plain update is
    // sent even if unique columns changed.
    if (contraintValidation == IDbProvider.ConstraintValidation.onEachRow) {
      // Are we changing any column of a unique index?
      boolean modifiedUniqueColumn = false;
      for (ColumnChange colChange : change.getChanges()) {
        ColumnMap columnMap = colChange.getColumn();
        Column column = columnMap.getColumn();
        if (columnsInUniqueIndices.contains(column)) {
          modifiedUniqueColumn = true;
          break;
        }
      }
      // Use a delete followed by a save to deal with updating unique indexed columns.
      if (modifiedUniqueColumn) {
        // The old row's delete, at depth 0, is handed to the receiver before the full new row is
        // saved.
        rr.receiveDelete(new DeleteItemRow(this.itemTableMap, oldItem), 0, true);
        itemSaver.savePrimaryRow(newItem, rr);
        return;
      }
    }
    rr.receiveUpdate(change);
  }

}
