/*
 * Base EMF model object for a mapping onto one database table, holding the mapped Table reference
 * and an integer depth. The accessors getTable/setTable and getDepth/setDepth send RESOLVE or SET
 * notifications under feature IDs 3 and 4. The reflective eGet, eSet, eUnset and eIsSet send those
 * same IDs to the accessors and pass any other ID to AbstractORMapImpl. Child tables are gathered
 * by walking feature maps: each many-valued one contributes its ChildTableMap, optionally followed
 * by that map's own descendants. Subclasses supply the label used in toString.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Table Map</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.TableMapImpl#getTable <em>Table</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.TableMapImpl#getDepth <em>Depth</em>}</li>
 * </ul>
 * </p>
 *
 */
public abstract class TableMapImpl extends AbstractORMapImpl implements TableMap {
   /**
    * The cached value of the '{@link #getTable() <em>Table</em>}' reference.
    */
   protected Table table;

   /**
    * The default value of the '{@link #getDepth() <em>Depth</em>}' attribute.
    */
   protected static final int DEPTH_EDEFAULT = 0;

   /**
    * The cached value of the '{@link #getDepth() <em>Depth</em>}' attribute.
    */
   protected int depth = DEPTH_EDEFAULT;

   protected TableMapImpl() {
      super();
   }

   @Override
   protected EClass eStaticClass() {
      return RdbmapPackage.Literals.TABLE_MAP;
   }

   /**
    * If the stored table is an unresolved proxy, it is resolved through eResolveProxy and the
    * result is kept in the field, so later calls skip resolution. A RESOLVE notification goes out
    * only when resolution yields a different object and listeners are attached.
    */
   public Table getTable() {
      if (table != null && table.eIsProxy()) {
         InternalEObject oldTable = (InternalEObject)table;
         table = (Table)eResolveProxy(oldTable);
         if (table != oldTable) {
            if (eNotificationRequired())
               eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3,
                  oldTable, table));
         }
      }
      return table;
   }

   /**
    * Returns the field as stored, which may still be a proxy; eGet uses this when resolve is
    * false.
    */
   public Table basicGetTable() {
      return table;
   }

   /**
    * Notifies with the old and new table even when both are the same object.
    */
   public void setTable(Table newTable) {
      Table oldTable = table;
      table = newTable;
      if (eNotificationRequired())
         eNotify(new ENotificationImpl(this, Notification.SET, 3,
            oldTable, table));
   }

   public int getDepth() {
      return depth;
   }

   /**
    * Like setTable, this notifies listeners unconditionally, here under feature ID 4.
    */
   public void setDepth(int newDepth) {
      int oldDepth = depth;
      depth = newDepth;
      if (eNotificationRequired())
         eNotify(new ENotificationImpl(this, Notification.SET, 4,
            oldDepth, depth));
   }

   public Object eGet(int featureID, boolean resolve, boolean coreType) {
      switch (featureID) {
         case 3:
            if (resolve)
               return getTable();
            return basicGetTable();
         case 4:
            // The depth is boxed, so callers of eSet must pass an Integer for ID 4, or the cast in
            // eSet fails.
            return new Integer(getDepth());
      }
      return super.eGet(featureID, resolve, coreType);
   }

   public void eSet(int featureID, Object newValue) {
      switch (featureID) {
         case 3:
            setTable((Table)newValue);
            return;
         case 4:
            setDepth(((Integer)newValue).intValue());
            return;
      }
      super.eSet(featureID, newValue);
   }

   public void eUnset(int featureID) {
      switch (featureID) {
         // Unsetting goes through the setters, so listeners still receive SET notifications
         // carrying the reset value.
         case 3:
            setTable((Table)null);
            return;
         case 4:
            setDepth(DEPTH_EDEFAULT);
            return;
      }
      super.eUnset(featureID);
   }

   public boolean eIsSet(int featureID) {
      switch (featureID) {
         case 3:
            return table != null;
         case 4:
            // Depth counts as set only when non-zero, so after setDepth(0) it reads as unset, just
            // like a new object.
            return depth != DEPTH_EDEFAULT;
      }
      return super.eIsSet(featureID);
   }

   /**
    * For depth 2, label L and table path P, the text after the EClass name is Impl((depth:
    * 2)L<-->P).
    */
   public String toString() {
      StringBuffer sb = new StringBuffer(eClass().getName());
      sb.append("Impl(");
      sb.append("(depth: ");
      sb.append(depth);
      sb.append(')');
      sb.append(getMapToStringLabel());
      sb.append(ToStringConstants.MAP_DELIM);
      sb.append(getTable().getDbPath());
      sb.append(')');
      return sb.toString();
   }
   
   /**
    * Supplies the text placed between the depth part and MAP_DELIM in toString.
    */
   abstract protected String getMapToStringLabel();

   // ====================================================================
   // From DbNamed
   // ====================================================================
   @Override
   public String getQualifiedName() {
      return table.getQualifiedName();
   }
   
   @Override
   public String getDbName() {
      return getTable().getDbName();
   }

   /**
    * @see com.ibm.team.repository.service.internal.IMapping#withAllChildTables(EClass, boolean)
    */
   public List<TableMap> withAllChildTables(  EClass clazz, boolean recurse) {
      List<TableMap> tables = new ArrayList<TableMap>();
      tables.add(this);
      // Only the feature maps returned for clazz are scanned at this level; deeper levels come
      // from each child table map's collectAllChildTables.
      collectChildTables(tables, recurse, getFeatureMaps(clazz));
      return tables;
   }

   private void collectChildTables(List list, boolean recurse) {
      List maps = getFeatureMaps();
      collectChildTables(list, recurse, maps);
   }
   
   
   /**
    * Only many-valued feature maps own a child table. Each child table is appended in feature-map
    * order, and with recurse its descendants follow right after it, giving a depth-first list with
    * every parent before its children.
    */
   private void collectChildTables(List list, boolean recurse, List maps) {
      FeatureMap child = null;
      ChildTableMap childTableMap = null;
      for (int i=0; i<maps.size(); i++) {
         child = (FeatureMap)maps.get(i);
         if (child.isMany()) {
            childTableMap = ((MultivaluedFeatureMap)child).getChildTableMap();
            list.add(childTableMap);
            if (recurse) {
               childTableMap.collectAllChildTables(list);
            }
         }
      }
   }

   /**
    * @see TableMap#collectAllChildTables(java.util.List)
    */
   public void collectAllChildTables(List list) {
      // Adds direct child tables and all their descendants; collectChildTables below adds only the
      // direct ones.
      collectChildTables(list, true);
   }

   public void collectChildTables(List list) {
      collectChildTables(list, false);
   }

   /**
    * @see com.ibm.team.repository.service.internal.rdbmap.TableMap#isInheritanceHierarchy() 
    */
   public boolean isInheritanceHierarchy() {
      // Counts as an inheritance hierarchy exactly when at least one subclass contribution exists.
      return !getSubclassContributions().isEmpty();
   }
   
   public ColumnMap getInheritanceDiscriminatorColumn() {
      // Kind 1 marks the inheritance discriminator column
      return findColumnByKind(1);
   }
   
   /**
    * A table map is its own table map.
    */
   public TableMap getTableMap() {
      return this;
   }
   
   /**
    * @see TableMap#getPrimaryKeyColumns()
    */
   public List getPrimaryKeyColumns() {
      // Keeps the primary key's column order, turning each Column into its ColumnMap through
      // columnMapFor.
      Key primKey = getTable().getPrimaryKey();
      List cols = primKey.getColumns();
      List result = new ArrayList(cols.size());
      for (int i=0; i<cols.size(); i++) {
         result.add(columnMapFor((Column)cols.get(i)));
      }
      return result;
   }
   
   @Override
   public boolean isRequiredInTable() {
      // TableMaps cannot be optional.
      return true;
   }
   
} // TableMapImpl
