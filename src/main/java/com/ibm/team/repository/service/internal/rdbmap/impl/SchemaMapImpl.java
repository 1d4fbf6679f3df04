/*
 * Ties an EMF EPackage to a relational Schema and holds the root ItemTableMaps built for that
 * package, with feature IDs 0 (package), 1 (schema) and 2 (roots). The package is a plain
 * reference resolved lazily from a proxy. The schema and the roots are held as contained children,
 * so setting them also updates the child's container link. setSchema does this through
 * eInverseRemove and eInverseAdd and batches their notifications in one NotificationChain.
 * getTableMap searches the roots in list order for the map that covers a given class or one of its
 * subclasses.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class SchemaMapImpl extends MapElementImpl implements SchemaMap {
	protected EPackage ePackage;
	protected Schema schema;
	protected EList<ItemTableMap> roots;

	protected SchemaMapImpl() {
		super();
		}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.SCHEMA_MAP;
		}

	/**
	 * Resolves a proxy package on read and caches the result, notifying RESOLVE only if the object
	 * changed.
	 */
	public EPackage getEPackage() {
		if (ePackage != null && ePackage.eIsProxy()) {
			InternalEObject oldEPackage = (InternalEObject)ePackage;
			ePackage = (EPackage)eResolveProxy(oldEPackage);
			if (ePackage != oldEPackage) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldEPackage, ePackage));
				}
			}
		return ePackage;
		}

	public EPackage basicGetEPackage() {
		return ePackage;
		}

	public void setEPackage(EPackage newEPackage) {
		EPackage oldEPackage = ePackage;
		ePackage = newEPackage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEPackage, ePackage));
		}

	public Schema getSchema() {
		return schema;
		}

	/**
	 * Instead of firing at once, the SET notification is queued on the chain so the caller can
	 * dispatch it together with the inverse-update notifications.
	 */
	public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs) {
		Schema oldSchema = schema;
		schema = newSchema;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldSchema, newSchema);
			if (msgs == null) msgs = notification; else msgs.add(notification);
			}
		return msgs;
		}

	/**
	 * Setting the same schema only sends a touch notification with old and new equal; otherwise
	 * the old schema is detached from this container, the new one attached, the field updated, and
	 * all queued notifications dispatched once.
	 */
	public void setSchema(Schema newSchema) {
		if (newSchema != schema) {
			NotificationChain msgs = null;
			if (schema != null)
				msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newSchema != null)
				msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetSchema(newSchema, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newSchema, newSchema));
		}

	/**
	 * Being a containment list, adding an ItemTableMap makes this map its container.
	 */
	public EList<ItemTableMap> getRoots() {
		if (roots == null) {
			roots = new EObjectContainmentEList<ItemTableMap>(ItemTableMap.class, this, 2);
			}
		return roots;
		}

	/**
	 * Called when a contained child leaves: for feature 1 only the field is cleared, without
	 * calling back into the schema, and for feature 2 the root is removed quietly from the list.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 1:
				return basicSetSchema(null, msgs);
			case 2:
				return ((InternalEList<?>)getRoots()).basicRemove(otherEnd, msgs);
			}
		return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getEPackage();
				return basicGetEPackage();
			case 1:
				return getSchema();
			case 2:
				return getRoots();
			}
		return super.eGet(featureID, resolve, coreType);
		}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setEPackage((EPackage)newValue);
				return;
			case 1:
				setSchema((Schema)newValue);
				return;
			case 2:
				getRoots().clear();
				getRoots().addAll((Collection<? extends ItemTableMap>)newValue);
				return;
			}
		super.eSet(featureID, newValue);
		}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setEPackage((EPackage)null);
				return;
			case 1:
				setSchema((Schema)null);
				return;
			case 2:
				getRoots().clear();
				return;
			}
		super.eUnset(featureID);
		}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return ePackage != null;
			case 1:
				return schema != null;
			case 2:
				return roots != null && !roots.isEmpty();
			}
		return super.eIsSet(featureID);
		}

	/**
	 * The package namespace URI starts every feature path, so the segment and the full path here
	 * are the same text.
	 */
	public void appendFeaturePathSegment(StringBuffer sb) {
		sb.append(getEPackage().getNsURI());
		}
	
	public void appendFeaturePathFull(StringBuffer sb) {
		sb.append(getEPackage().getNsURI());
		}

	public String getDbName() {
		return getSchema().getDbName();
		}
	
	/**
	 * The first root in list order whose isMapForSelfOrSubclass accepts the class wins, so list
	 * order matters when several roots match; null is returned when none does.
	 */
	public ItemTableMap getTableMap(EClass eClass) {
		List<ItemTableMap> maps = getRoots();
		ItemTableMap aRoot = null;
		for (int i=0; i < maps.size(); i++) {
			aRoot = roots.get(i);
			if (aRoot.isMapForSelfOrSubclass(eClass))
				return aRoot;
			}
		return null;
		}

	@Override
	public String toString() {
		// Produces text of the form SchemaMapImpl(<package nsURI><--><schema db name>).
		StringBuffer sb = new StringBuffer("SchemaMapImpl(");
		sb.append(getEPackage().getNsURI());
		sb.append("<-->");
		sb.append(getSchema().getDbName());
		sb.append(')');
		return sb.toString(); 
		}
	}
