/*
 * Base implementation that holds the physical and logical names shared by the model elements. Its
 * setters notify listeners of the old and new values, and its reflective accessors cover feature
 * IDs 0 and 1. Subclasses such as ColumnImpl handle their own feature IDs first and fall through
 * to these methods for the names. getDbPath walks up the containment chain to build a dotted name,
 * and getName returns dbName.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DbElementImpl extends EObjectImpl implements DbElement {

	/**
	 * The default is null, so eIsSet treats any non-null dbName as set.
	 */
	protected static final String DB_NAME_EDEFAULT = null;

	protected String dbName = DB_NAME_EDEFAULT;

	protected static final String LOGICAL_NAME_EDEFAULT = null;

	protected String logicalName = LOGICAL_NAME_EDEFAULT;

	protected DbElementImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return RdbPackage.Literals.DB_ELEMENT;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String newDbName) {
		String oldDbName = dbName;
		dbName = newDbName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					RdbPackage.DB_ELEMENT__DB_NAME, oldDbName, dbName));
	}

	public String getLogicalName() {
		return logicalName;
	}

	public void setLogicalName(String newLogicalName) {
		String oldLogicalName = logicalName;
		logicalName = newLogicalName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					RdbPackage.DB_ELEMENT__LOGICAL_NAME, oldLogicalName,
					logicalName));
	}

	/**
	 * Handles only the two name features and passes every other ID on to EObjectImpl.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RdbPackage.DB_ELEMENT__DB_NAME:
			return getDbName();
		case RdbPackage.DB_ELEMENT__LOGICAL_NAME:
			return getLogicalName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RdbPackage.DB_ELEMENT__DB_NAME:
			setDbName((String) newValue);
			return;
		case RdbPackage.DB_ELEMENT__LOGICAL_NAME:
			setLogicalName((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RdbPackage.DB_ELEMENT__DB_NAME:
			setDbName(DB_NAME_EDEFAULT);
			return;
		case RdbPackage.DB_ELEMENT__LOGICAL_NAME:
			setLogicalName(LOGICAL_NAME_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RdbPackage.DB_ELEMENT__DB_NAME:
			return DB_NAME_EDEFAULT == null ? dbName != null : !DB_NAME_EDEFAULT
					.equals(dbName);
		case RdbPackage.DB_ELEMENT__LOGICAL_NAME:
			return LOGICAL_NAME_EDEFAULT == null ? logicalName != null
					: !LOGICAL_NAME_EDEFAULT.equals(logicalName);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Example: dbName T and logicalName Table print the inherited object text followed by
		// (dbName: T, logicalName: Table).
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (dbName: ");
		result.append(dbName);
		result.append(", logicalName: ");
		result.append(logicalName);
		result.append(')');
		return result.toString();
	}

	/**
	 * Needs a non-null dbName on this element, because the StringBuffer constructor rejects null.
	 * A container whose name is null is inserted as the text null.
	 */
	public String getDbPath() {
		// Prefix the names of all enclosing DbElements, separated by dots.
		StringBuffer sb = new StringBuffer(getDbName());
		EObject current = this;
		// Stops at the first container that is not a DbElement, or at the top of the tree.
		// Example: column ID in table T in schema S gives S.T.ID.
		for (EObject parent = current.eContainer(); parent instanceof DbElement; parent = current.eContainer()) {
			sb.insert(0, '.');
			sb.insert(0, ((DbElement)parent).getDbName());
			current = parent;
		}
		return sb.toString();
	}
	
	/**
	 * Returns the physical name, not the logical one.
	 */
	public String getName() {
		return getDbName();
	}

}
