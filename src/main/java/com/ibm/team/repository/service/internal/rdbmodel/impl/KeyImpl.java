/*
 * Implements the primary key of the relational model: an ordered list of columns the key refers
 * to, plus a link to the table that contains it. The table link is one end of a containment pair:
 * the table holds the key through its primaryKey feature, and getTable reads the EMF container
 * only when the container feature ID is KEY__TABLE. setTable, eInverseAdd, eInverseRemove and
 * eBasicRemoveFromContainerFeature work together so both ends change in step, with their
 * notifications collected in one chain and sent once. eGet, eSet, eUnset and eIsSet reach the same
 * two features by ID for reflective callers and pass other IDs on to DbElementImpl.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Key</b></em>': the primary key of the table that
 * contains it, over columns of that table.
 */
public class KeyImpl extends DbElementImpl implements Key {

    /** The cached value of the '{@link #getColumns() <em>Columns</em>}' list. */
    protected EList<Column> columns;

    /**
     * Creates the key.
     */
    protected KeyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.KEY;
    }

    /**
     * Answers the key columns, in key order.
     */
    public EList<Column> getColumns() {
        // The list is made on first use; it is a non-containment list that resolves proxies on
        // access, so columns stay owned by their table and the key only refers to them.
        if (columns == null) {
            columns = new EObjectResolvingEList<Column>(Column.class, this, RdbPackage.KEY__COLUMNS);
        }
        return columns;
    }

    /**
     * Answers the table whose primary key this is.
     */
    public Table getTable() {
        // The key may sit in a container under some other feature; then it has no table and null
        // is returned.
        if (eContainerFeatureID != RdbPackage.KEY__TABLE) {
            return null;
        }
        return (Table) eContainer();
    }

    /**
     * Sets the container without the inverse update.
     */
    public NotificationChain basicSetTable(Table newTable, NotificationChain msgs) {
        // Records only this side of the link: the table's primaryKey is not touched, so callers
        // must update the other end themselves.
        return eBasicSetContainer((InternalEObject) newTable, RdbPackage.KEY__TABLE, msgs);
    }

    /**
     * Makes this key the primary key of the table.
     */
    public void setTable(Table newTable) {
        // Work is done when the table changes, or when the table is the same object but currently
        // holds this key under another feature; otherwise only a touch notification is sent.
        if (newTable != eInternalContainer() || (eContainerFeatureID != RdbPackage.KEY__TABLE && newTable != null)) {
            // A table that lies inside this key would make a containment cycle, so it is rejected
            // before anything changes.
            if (EcoreUtil.isAncestor(this, newTable)) {
                throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
            }
            NotificationChain msgs = null;
            if (eInternalContainer() != null) {
                // Detaching goes through eBasicRemoveFromContainerFeature below, which asks the
                // old table to drop this key from its primaryKey.
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newTable != null) {
                // The new table updates its own primaryKey end, adding its notifications to the
                // same chain.
                msgs = ((InternalEObject) newTable).eInverseAdd(this, RdbPackage.TABLE__PRIMARY_KEY, Table.class, msgs);
            }
            // This side is set last, after both tables have made their changes.
            msgs = basicSetTable(newTable, msgs);
            if (msgs != null) {
                // The chain is sent once, so listeners see the move only when both ends agree.
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            // Setting the same table again sends a SET notification whose old and new values are
            // the same object.
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.KEY__TABLE, newTable, newTable));
        }
    }

    @Override
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Called from the table's side when it adopts this key, so only this end is set here and
        // no inverse call goes back to the table.
        if (featureID == RdbPackage.KEY__TABLE) {
            if (eInternalContainer() != null) {
                // A key can have only one container, so any earlier one is left first.
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetTable((Table) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbPackage.KEY__TABLE) {
            // Called when the table gives up this key; only the container link is cleared.
            return basicSetTable(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
        if (eContainerFeatureID == RdbPackage.KEY__TABLE) {
            // The old table is told to clear its primaryKey, which keeps the pair consistent when
            // the key moves or is set to no table.
            return eInternalContainer().eInverseRemove(this, RdbPackage.TABLE__PRIMARY_KEY, Table.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbPackage.KEY__COLUMNS:
                return getColumns();
            case RdbPackage.KEY__TABLE:
                return getTable();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbPackage.KEY__COLUMNS:
                // The whole list is replaced: cleared first, then filled from newValue, which must
                // be a collection of columns or the cast fails.
                getColumns().clear();
                getColumns().addAll((Collection<? extends Column>) newValue);
                return;
            case RdbPackage.KEY__TABLE:
                setTable((Table) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbPackage.KEY__COLUMNS:
                getColumns().clear();
                return;
            case RdbPackage.KEY__TABLE:
                // Unsetting the table goes through setTable, so the table's primaryKey is cleared
                // as well.
                setTable(null);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbPackage.KEY__COLUMNS:
                // A list never created and an empty one both count as unset, which matches eUnset
                // clearing the list.
                return columns != null && !columns.isEmpty();
            case RdbPackage.KEY__TABLE:
                return getTable() != null;
        }
        return super.eIsSet(featureID);
    }
}
