/*
 * Keeps a column's SQL type text, JDBC type code and nullability in fields, and reaches its table
 * through EMF containment instead of a field. Each setter stores the new value, then sends
 * listeners a SET notification with the old and new values whenever notification is required.
 * setTable moves a column between tables: it detaches the column from the old table's columns
 * list, has the new table add it, and records the container. All notifications from that move are
 * collected in one chain and dispatched at the end. The reflective eGet, eSet, eUnset and eIsSet
 * methods map RdbPackage feature IDs onto these accessors and pass dbName and logicalName on to
 * DbElementImpl.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ColumnImpl extends DbElementImpl implements Column {

	protected static final String DB_TYPE_EDEFAULT = null;

	protected String dbType = DB_TYPE_EDEFAULT;

	/**
	 * The default is 0, so eIsSet reports the JDBC type as unset for any column whose code is 0.
	 */
	protected static final int JDBC_TYPE_EDEFAULT = 0;

	protected int jdbcType = JDBC_TYPE_EDEFAULT;

	/**
	 * Columns start as not nullable, and eUnset sets them back to false.
	 */
	protected static final boolean NULLABLE_EDEFAULT = false;

	protected boolean nullable = NULLABLE_EDEFAULT;

	protected ColumnImpl() {
	}

	protected EClass eStaticClass() {
		return RdbPackage.Literals.COLUMN;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String newDbType) {
		String oldDbType = dbType;
		dbType = newDbType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					RdbPackage.COLUMN__DB_TYPE, oldDbType, dbType));
	}

	/**
	 * The container counts as the table only when it holds this column through the table feature;
	 * a column contained under any other feature reports no table.
	 */
	public Table getTable() {
		if (eContainerFeatureID != RdbPackage.COLUMN__TABLE)
			return null;
		return (Table) eContainer();
	}

	/**
	 * Records only the new container and feature ID and leaves the table's column list alone.
	 * Callers must update the table side themselves, as setTable and eInverseAdd do.
	 */
	public NotificationChain basicSetTable(Table newTable,
			NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newTable,
				RdbPackage.COLUMN__TABLE, msgs);
		return msgs;
	}

	public void setTable(Table newTable) {
		// Real work happens only when the table changes, or when the current container holds this
		// column through a different feature. Otherwise only a SET notification with the same old
		// and new value is sent.
		if (newTable != eInternalContainer()
				|| (eContainerFeatureID != RdbPackage.COLUMN__TABLE && newTable != null)) {
			// Rejects a table that this column itself contains, since accepting it would create a
			// containment cycle.
			if (EcoreUtil.isAncestor(this, newTable))
				throw new IllegalArgumentException(
						"Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			// Detaches the column first, so the old table drops it from its list before the new
			// table adds it.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			// The new table's inverse add puts this column in its columns list. The same chain
			// gathers every notification so they are all dispatched together below.
			if (newTable != null)
				msgs = ((InternalEObject) newTable).eInverseAdd(this,
						RdbPackage.TABLE__COLUMNS, Table.class, msgs);
			msgs = basicSetTable(newTable, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					RdbPackage.COLUMN__TABLE, newTable, newTable));
	}

	public int getJdbcType() {
		return jdbcType;
	}

	public void setJdbcType(int newJdbcType) {
		int oldJdbcType = jdbcType;
		jdbcType = newJdbcType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					RdbPackage.COLUMN__JDBC_TYPE, oldJdbcType, jdbcType));
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean newNullable) {
		boolean oldNullable = nullable;
		nullable = newNullable;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					RdbPackage.COLUMN__NULLABLE, oldNullable, nullable));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		// Reached from the table's side when this column is added to its columns list. Leaving any
		// previous container first keeps the column from belonging to two containers at once.
		switch (featureID) {
		case RdbPackage.COLUMN__TABLE:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetTable((Table) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RdbPackage.COLUMN__TABLE:
			// Reached when the table removes this column; it clears the container without calling
			// back into the table.
			return basicSetTable(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(
			NotificationChain msgs) {
		// Runs while the column leaves its container. When it is held as a table column, the table
		// is asked to remove it from TABLE__COLUMNS.
		switch (eContainerFeatureID) {
		case RdbPackage.COLUMN__TABLE:
			return eInternalContainer().eInverseRemove(this,
					RdbPackage.TABLE__COLUMNS, Table.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RdbPackage.COLUMN__DB_TYPE:
			return getDbType();
		case RdbPackage.COLUMN__TABLE:
			return getTable();
		case RdbPackage.COLUMN__JDBC_TYPE:
			// The primitive attributes are boxed for the reflective API.
			return new Integer(getJdbcType());
		case RdbPackage.COLUMN__NULLABLE:
			return isNullable() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RdbPackage.COLUMN__DB_TYPE:
			setDbType((String) newValue);
			return;
		case RdbPackage.COLUMN__TABLE:
			setTable((Table) newValue);
			return;
		case RdbPackage.COLUMN__JDBC_TYPE:
			// Unboxes directly, so a null value throws NullPointerException and a value that is
			// not an Integer throws ClassCastException.
			setJdbcType(((Integer) newValue).intValue());
			return;
		case RdbPackage.COLUMN__NULLABLE:
			setNullable(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RdbPackage.COLUMN__DB_TYPE:
			setDbType(DB_TYPE_EDEFAULT);
			return;
		case RdbPackage.COLUMN__TABLE:
			// Unsetting the table goes through setTable, which also removes the column from its
			// current table's list.
			setTable((Table) null);
			return;
		case RdbPackage.COLUMN__JDBC_TYPE:
			setJdbcType(JDBC_TYPE_EDEFAULT);
			return;
		case RdbPackage.COLUMN__NULLABLE:
			setNullable(NULLABLE_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RdbPackage.COLUMN__DB_TYPE:
			// With a null default, any non-null type counts as set.
			return DB_TYPE_EDEFAULT == null ? dbType != null : !DB_TYPE_EDEFAULT
					.equals(dbType);
		case RdbPackage.COLUMN__TABLE:
			// Derived from the container, so it is set exactly while the column belongs to a
			// table.
			return getTable() != null;
		case RdbPackage.COLUMN__JDBC_TYPE:
			return jdbcType != JDBC_TYPE_EDEFAULT;
		case RdbPackage.COLUMN__NULLABLE:
			return nullable != NULLABLE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies fall back to the inherited format.
		if (eIsProxy())
			return super.toString();

		// Example: a column with dbName ID prints as ColumnImpl(ID), and one with a null dbName
		// prints as ColumnImpl(null).
		StringBuffer result = new StringBuffer("ColumnImpl(");
		result.append(getDbName());
		result.append(')');
		return result.toString();
	}

}
