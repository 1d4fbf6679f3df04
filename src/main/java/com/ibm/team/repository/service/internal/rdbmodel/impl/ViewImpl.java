/*
 * Represents a database view as an EMF object: a select statement string plus a link to the schema
 * whose views list contains it. The schema link is two-way and kept in step the same way as for
 * tables. setSchema leaves the old container, asks the new schema to add this view to its views
 * list, records the container and dispatches the collected notifications once. eInverseAdd and
 * eInverseRemove are the callbacks a schema's list uses to update this end without calling back.
 * The reflective accessors map the two features onto these methods.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>View</b></em>': a named select statement of the
 * schema that contains it.
 */
public class ViewImpl extends DbElementImpl implements View {

    /** The default value of the '{@link #getDbSelect() <em>Db Select</em>}' attribute. */
    protected static final String DB_SELECT_EDEFAULT = null;

    /** The cached value of the '{@link #getDbSelect() <em>Db Select</em>}' attribute. */
    protected String dbSelect = DB_SELECT_EDEFAULT;

    /**
     * Creates the view.
     */
    protected ViewImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.VIEW;
    }

    /**
     * Answers the select statement of the view.
     */
    public String getDbSelect() {
        return dbSelect;
    }

    /**
     * Sets the select statement of the view.
     */
    public void setDbSelect(String newDbSelect) {
        String oldDbSelect = dbSelect;
        // There is no equality check, so a SET notification is sent whenever one is required, even
        // if the text is unchanged.
        dbSelect = newDbSelect;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.VIEW__DB_SELECT, oldDbSelect, dbSelect));
        }
    }

    /**
     * Same as {@link #getDbSelect()}.
     */
    public String getSelect() {
        // Only delegates, so any change to how getDbSelect works also applies here.
        return getDbSelect();
    }

    /**
     * Answers the schema that contains this view.
     */
    public Schema getSchema() {
        // A view held by some other containing feature, or held by nothing, reports no schema.
        if (eContainerFeatureID != RdbPackage.VIEW__SCHEMA) {
            return null;
        }
        return (Schema) eContainer();
    }

    /**
     * Sets the container without the inverse update.
     */
    public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs) {
        return eBasicSetContainer((InternalEObject) newSchema, RdbPackage.VIEW__SCHEMA, msgs);
    }

    /**
     * Moves this view into the views of the schema.
     */
    public void setSchema(Schema newSchema) {
        // The full move runs only when the container changes or the feature differs. Setting the
        // same schema again only notifies, with equal old and new values.
        if (newSchema != eInternalContainer() || (eContainerFeatureID != RdbPackage.VIEW__SCHEMA && newSchema != null)) {
            // Refuses a schema that lies inside this view, because accepting it would create a
            // containment cycle.
            if (EcoreUtil.isAncestor(this, newSchema)) {
                throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
            }
            NotificationChain msgs = null;
            if (eInternalContainer() != null) {
                // Leaves the old container first, so the previous schema's views list no longer
                // holds this view.
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newSchema != null) {
                // The schema adds this view to its views list with basicAdd, which does not call
                // back here. The container is recorded next, and all notifications are dispatched
                // together.
                msgs = ((InternalEObject) newSchema).eInverseAdd(this, RdbPackage.SCHEMA__VIEWS, Schema.class, msgs);
            }
            msgs = basicSetSchema(newSchema, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.VIEW__SCHEMA, newSchema, newSchema));
        }
    }

    @Override
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbPackage.VIEW__SCHEMA) {
            // Called when the view is added to a schema's views list. It leaves any earlier
            // container first, so the view belongs to one schema at a time.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetSchema((Schema) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbPackage.VIEW__SCHEMA) {
            // Clears the container without calling back, because the schema's list is already
            // removing this view.
            return basicSetSchema(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
        if (eContainerFeatureID == RdbPackage.VIEW__SCHEMA) {
            // Runs when the view leaves its container: the schema is told to remove it from its
            // views list. Other features go to the superclass.
            return eInternalContainer().eInverseRemove(this, RdbPackage.SCHEMA__VIEWS, Schema.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbPackage.VIEW__DB_SELECT:
                return getDbSelect();
            case RdbPackage.VIEW__SCHEMA:
                return getSchema();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbPackage.VIEW__DB_SELECT:
                // A non-String value throws ClassCastException, and null clears the select.
                setDbSelect((String) newValue);
                return;
            case RdbPackage.VIEW__SCHEMA:
                setSchema((Schema) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbPackage.VIEW__DB_SELECT:
                // Unsetting restores null, which eIsSet then reports as unset.
                setDbSelect(DB_SELECT_EDEFAULT);
                return;
            case RdbPackage.VIEW__SCHEMA:
                setSchema(null);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbPackage.VIEW__DB_SELECT:
                // Only null counts as unset, so any select text that was set counts as set.
                return dbSelect != null;
            case RdbPackage.VIEW__SCHEMA:
                return getSchema() != null;
        }
        return super.eIsSet(featureID);
    }
}
