/*
 * Models one foreign-key style link between two table maps: a child TableMap and the parent
 * TableMap it points to, each with an ordered list of ColumnMap entries naming the joined columns.
 * Both table references may hold unresolved EMF proxies, which the typed getters resolve on first
 * read and cache, while the basicGet variants return the stored value untouched. The reflective
 * eGet, eSet, eUnset and eIsSet methods route feature IDs 0 to 3 (parent columns, child columns,
 * parent, child) to these accessors. toString renders the link as child(columns)->parent(columns).
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * An implementation of the model object '<em><b>Relationship</b></em>'.
 */
public class RelationshipImpl extends EObjectImpl implements Relationship {
	/**
	 * The cached value of the '{@link #getParentColumns() <em>Parent Columns</em>}' reference list.
	 * @see #getParentColumns()
	 * @ordered
	 */
	protected EList<ColumnMap> parentColumns;
	/**
	 * The cached value of the '{@link #getChildColumns() <em>Child Columns</em>}' reference list.
	 * @see #getChildColumns()
	 * @ordered
	 */
	protected EList<ColumnMap> childColumns;
	/**
	 * The cached value of the '{@link #getParent() <em>Parent</em>}' reference.
	 * @see #getParent()
	 * @ordered
	 */
	protected TableMap parent;

	/**
	 * The cached value of the '{@link #getChild() <em>Child</em>}' reference.
	 * @see #getChild()
	 * @ordered
	 */
	protected TableMap child;

	protected RelationshipImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.RELATIONSHIP;
	}

	/**
	 * The list is created on first access, which is why eIsSet checks for null before testing
	 * emptiness; the feature ID given to the list makes its change notifications report against
	 * feature 0.
	 */
	public EList<ColumnMap> getParentColumns() {
		if (parentColumns == null) {
			parentColumns = new EObjectResolvingEList<ColumnMap>(ColumnMap.class, this, 0);
		}
		return parentColumns;
	}

	public EList<ColumnMap> getChildColumns() {
		if (childColumns == null) {
			childColumns = new EObjectResolvingEList<ColumnMap>(ColumnMap.class, this, 1);
		}
		return childColumns;
	}

	/**
	 * When the stored reference is a proxy, eResolveProxy returns the loaded object, which
	 * replaces the cached field; a RESOLVE notification is sent only when resolution actually
	 * produced a different object.
	 */
	public TableMap getParent() {
		if (parent != null && parent.eIsProxy()) {
			InternalEObject oldParent = (InternalEObject)parent;
			parent = (TableMap)eResolveProxy(oldParent);
			if (parent != oldParent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldParent, parent));
			}
		}
		return parent;
	}

	/**
	 * Used by eGet when resolve is false, so callers can inspect the reference without loading a
	 * proxy.
	 */
	public TableMap basicGetParent() {
		return parent;
	}

	/**
	 * There is no equality check, so a SET notification goes out even when the same table map is
	 * set again.
	 */
	public void setParent(TableMap newParent) {
		TableMap oldParent = parent;
		parent = newParent;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldParent, parent));
	}

	public TableMap getChild() {
		if (child != null && child.eIsProxy()) {
			InternalEObject oldChild = (InternalEObject)child;
			child = (TableMap)eResolveProxy(oldChild);
			if (child != oldChild) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3, oldChild, child));
			}
		}
		return child;
	}

	public TableMap basicGetChild() {
		return child;
	}

	public void setChild(TableMap newChild) {
		TableMap oldChild = child;
		child = newChild;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldChild, child));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getParentColumns();
			case 1:
				return getChildColumns();
			case 2:
				if (resolve) return getParent();
				return basicGetParent();
			case 3:
				if (resolve) return getChild();
				return basicGetChild();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// List features are replaced wholesale by clear then addAll, so newValue must be a
		// Collection; a lone ColumnMap would fail the cast.
		switch (featureID) {
			case 0:
				getParentColumns().clear();
				getParentColumns().addAll((Collection<? extends ColumnMap>)newValue);
				return;
			case 1:
				getChildColumns().clear();
				getChildColumns().addAll((Collection<? extends ColumnMap>)newValue);
				return;
			case 2:
				setParent((TableMap)newValue);
				return;
			case 3:
				setChild((TableMap)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getParentColumns().clear();
				return;
			case 1:
				getChildColumns().clear();
				return;
			case 2:
				setParent((TableMap)null);
				return;
			case 3:
				setChild((TableMap)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// A list that exists but is empty, for example after eUnset, reads as unset just like one
		// never created.
		switch (featureID) {
			case 0:
				return parentColumns != null && !parentColumns.isEmpty();
			case 1:
				return childColumns != null && !childColumns.isEmpty();
			case 2:
				return parent != null;
			case 3:
				return child != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// With child table T_CHILD on columns A and B and parent T_PARENT on column ID, the result
		// is RelationshipImpl[T_CHILD(A, B)->T_PARENT(ID)]; the resolving getters are used, so any
		// proxies get loaded here.
		StringBuffer sb = new StringBuffer("RelationshipImpl[");
		sb.append(getChild().getDbName());
		appendParenthesized(sb, getChildColumns());
		sb.append("->");
		sb.append(getParent().getDbName());
		appendParenthesized(sb, getParentColumns());
		sb.append(']');
		return sb.toString();
	}
	
	/**
	 * The first flag puts ", " only between names, so an empty list yields "()" and one column
	 * yields "(A)".
	 */
	private void appendParenthesized(StringBuffer sb, List columns) {
		sb.append('(');
		boolean first = true;
		ColumnMap colMap = null;
		for (int i=0; i < columns.size(); i++) {
			colMap = (ColumnMap)columns.get(i);
			if (!first) {
				sb.append(", ");
				}
			sb.append(colMap.getDbName());
			first = false;
			}
		sb.append(')');
		}
	}
