package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Multivalued Feature Map</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.MultivaluedFeatureMapImpl#getOwningRelationship <em>Owning Relationship</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.MultivaluedFeatureMapImpl#getChildTableMap <em>Child Table Map</em>}</li>
 * </ul>
 *
 */
public class MultivaluedFeatureMapImpl extends FeatureMapImpl implements MultivaluedFeatureMap {
	/**
	 * The cached value of the '{@link #getOwningRelationship() <em>Owning Relationship</em>}' reference.
	 * @generated
	 * @ordered
	 */
	protected Relationship owningRelationship;

	/**
	 * The cached value of the '{@link #getChildTableMap() <em>Child Table Map</em>}' containment reference.
	 * @generated
	 * @ordered
	 */
	protected ChildTableMap childTableMap;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MultivaluedFeatureMapImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.MULTIVALUED_FEATURE_MAP;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Relationship getOwningRelationship() {
		if (owningRelationship != null && owningRelationship.eIsProxy()) {
			InternalEObject oldOwningRelationship = (InternalEObject)owningRelationship;
			owningRelationship = (Relationship)eResolveProxy(oldOwningRelationship);
			if (owningRelationship != oldOwningRelationship) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 6, oldOwningRelationship, owningRelationship));
			}
		}
		return owningRelationship;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Relationship basicGetOwningRelationship() {
		return owningRelationship;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setOwningRelationship(Relationship newOwningRelationship) {
		Relationship oldOwningRelationship = owningRelationship;
		owningRelationship = newOwningRelationship;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldOwningRelationship, owningRelationship));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ChildTableMap getChildTableMap() {
		return childTableMap;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetChildTableMap(ChildTableMap newChildTableMap, NotificationChain msgs) {
		ChildTableMap oldChildTableMap = childTableMap;
		childTableMap = newChildTableMap;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 7, oldChildTableMap, newChildTableMap);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setChildTableMap(ChildTableMap newChildTableMap) {
		if (newChildTableMap != childTableMap) {
			NotificationChain msgs = null;
			if (childTableMap != null)
				msgs = ((InternalEObject)childTableMap).eInverseRemove(this, 5, ChildTableMap.class, msgs);
			if (newChildTableMap != null)
				msgs = ((InternalEObject)newChildTableMap).eInverseAdd(this, 5, ChildTableMap.class, msgs);
			msgs = basicSetChildTableMap(newChildTableMap, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, newChildTableMap, newChildTableMap));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 7:
				if (childTableMap != null)
					msgs = ((InternalEObject)childTableMap).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 7, null, msgs);
				return basicSetChildTableMap((ChildTableMap)otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 7:
				return basicSetChildTableMap(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 6:
				if (resolve) return getOwningRelationship();
				return basicGetOwningRelationship();
			case 7:
				return getChildTableMap();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 6:
				setOwningRelationship((Relationship)newValue);
				return;
			case 7:
				setChildTableMap((ChildTableMap)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 6:
				setOwningRelationship((Relationship)null);
				return;
			case 7:
				setChildTableMap((ChildTableMap)null);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 6:
				return owningRelationship != null;
			case 7:
				return childTableMap != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isMany() {
		return true;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public TableMap getParentTableMap() {
		return getOwningRelationship().getParent();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public List<? extends ColumnMap> getParentJoinColumns() {
		return getOwningRelationship().getParentColumns();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public ColumnMap getRootJoinColumn() {
		return getTableMap().findColumnByKind(6);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public ColumnMap getPositionColumn() {
		return getTableMap().findColumnByKind(5);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isOrdered() {
		return getFeature().isOrdered();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public TableMap getTableMap() {
		return getChildTableMap();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public EList getColumnMaps() {
		return getChildTableMap().getColumnMaps();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean ownsTable() {
		return true;
	}

} //MultivaluedFeatureMapImpl
