/*
 * Adds a subclass's features to a parent OR map without a table of its own. It lives inside an
 * AbstractORMap as its EMF container: feature 4 on this side is paired with feature 0 on the
 * parent. setParent, eInverseAdd, eInverseRemove and eBasicRemoveFromContainerFeature keep both
 * sides of that link in step. Table lookup, feature path and inlining all come from the parent or
 * the subclass, and getFeatureMap searches this map before the parent. The subclass itself is a
 * plain reference at feature 3, resolved lazily from a proxy.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class SubclassContributionMapImpl extends AbstractORMapImpl implements
		SubclassContributionMap {

	/**
	 * The cached value of the '{@link #getSubClass() <em>Sub Class</em>}' reference.
	 * @see #getSubClass()
	 * @ordered
	 */
	protected EClass subClass;

	protected SubclassContributionMapImpl() {
		super();
		}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.SUBCLASS_CONTRIBUTION_MAP;
		}

	/**
	 * Proxy resolution as elsewhere: the resolved EClass replaces the cached field and RESOLVE is
	 * sent only when it differs.
	 */
	public EClass getSubClass() {
		if (subClass != null && subClass.eIsProxy()) {
			InternalEObject oldSubClass = (InternalEObject)subClass;
			subClass = (EClass)eResolveProxy(oldSubClass);
			if (subClass != oldSubClass) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3, oldSubClass, subClass));
				}
			}
		return subClass;
		}

	public EClass basicGetSubClass() {
		return subClass;
		}

	/**
	 * No equality check, so re-setting the same EClass still notifies SET.
	 */
	public void setSubClass(EClass newSubClass) {
		EClass oldSubClass = subClass;
		subClass = newSubClass;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSubClass, subClass));
		}

	/**
	 * The parent is the EMF container rather than a field; null is returned when this object is
	 * held through any feature other than 4.
	 */
	public AbstractORMap getParent() {
		if (eContainerFeatureID != 4) return null;
		return (AbstractORMap)eContainer();
		}

	/**
	 * Records only the container and feature 4 on this side; the parent's list is left to the
	 * caller.
	 */
	public NotificationChain basicSetParent(AbstractORMap newParent, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject)newParent, 4, msgs);
		return msgs;
		}

	public void setParent(AbstractORMap newParent) {
		// If the same container already holds this through feature 4, or both are null, only a
		// touch notification is sent.
		if (newParent == eInternalContainer() && (eContainerFeatureID == 4 || newParent == null)) {
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 4, newParent, newParent));
			}
		else {
			// isAncestor is true when newParent is this map or lies inside it, which would form a
			// containment cycle.
			if (EcoreUtil.isAncestor(this, newParent))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			// Order matters: leave the old container, add this to the new parent's feature 0, set
			// the container locally, then dispatch all queued notifications in one go.
			if (newParent != null) msgs = ((InternalEObject)newParent).eInverseAdd(this, 0, AbstractORMap.class, msgs);
			msgs = basicSetParent(newParent, msgs);
			if (msgs != null) msgs.dispatch();
			}
		}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called by the parent when it adds this into its feature 0; any previous container is
		// left first, so this object has only one container at a time.
		switch (featureID) {
			case 4:
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetParent((AbstractORMap)otherEnd, msgs);
			}
		return super.eInverseAdd(otherEnd, featureID, msgs);
		}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 4:
				return basicSetParent(null, msgs);
			}
		return super.eInverseRemove(otherEnd, featureID, msgs);
		}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		// When this object leaves through feature 4, the container is asked to drop it from its
		// own feature 0.
		switch (eContainerFeatureID) {
			case 4:
				return eInternalContainer().eInverseRemove(this, 0, AbstractORMap.class, msgs);
			}
		return super.eBasicRemoveFromContainerFeature(msgs);
		}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				if (resolve) return getSubClass();
				return basicGetSubClass();
			case 4:
				return getParent();
			}
		return super.eGet(featureID, resolve, coreType);
		}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				setSubClass((EClass)newValue);
				return;
			case 4:
				setParent((AbstractORMap)newValue);
				return;
			}
		super.eSet(featureID, newValue);
		}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				setSubClass((EClass)null);
				return;
			case 4:
				setParent((AbstractORMap)null);
				return;
			}
		super.eUnset(featureID);
		}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return subClass != null;
			case 4:
				// Derived from the container, so eIsSet follows the current containment rather
				// than a stored field.
				return getParent() != null;
			}
		return super.eIsSet(featureID);
		}

	/**
	 * The path is just the subclass name, with no prefix from the parent's path.
	 */
	public String computeFeaturePath() {
		return getSubClass().getName();
		}
	
	public void appendFeaturePathSegment(StringBuffer sb) {
		sb.append(getSubClass().getName());
		}
	
	public void appendFeaturePathFull(StringBuffer sb) {
		sb.append(getSubClass().getName());
		}
	
	/**
	 * The parent's table is always used, which is why isInlined returns true and isRequiredInTable
	 * returns false.
	 */
	public TableMap getTableMap() {
		return getParent().getTableMap();
		}
	
	@Override
	public boolean isInlined() {
		return true;
		}
	
	public boolean isRequiredInTable() {
		return false;
		}
	
	@Override
	public String toString() {
		// For subclass Sub under a parent mapping class Base this gives
		// SubclassContributionMapImpl(Sub extends Base); the cast requires the parent to be an
		// ItemTableMap.
		StringBuffer sb = new StringBuffer("SubclassContributionMapImpl(");
		sb. append(getSubClass().getName());
		sb.append(" extends ");
		sb.append(((ItemTableMap)getParent()).getItemClass().getName());
		
		sb.append(')');
		return sb.toString();
		}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMap(org.eclipse.emf.ecore.EStructuralFeature)
	 * This implementation looks for the featureMap in this object, followed by
	 * a lookup in the parent map.
	 */
	@Override
	public FeatureMap getFeatureMap(EStructuralFeature feature) {
		// This map's own lookup runs first, then the parent's primGetFeatureMap rather than its
		// getFeatureMap, so the search covers exactly these two maps.
		FeatureMap aMap = primGetFeatureMap(feature);
		if (aMap == null) {
			aMap = getParent().primGetFeatureMap(feature);
			}
		return aMap;
		}

	}
