package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The base of the repository model implementations: the change notification and containment
 * support their accessors share. Feature values are kept in fields of the subclasses, which
 * dispatch the reflective methods on the feature.
 */
public abstract class ModelObjectImpl extends EObjectImpl {

    /** The id of the plug-in, used in statuses. */
    protected static final String PLUGIN_ID = "com.ibm.team.repository.common"; //$NON-NLS-1$

    /**
     * Creates an instance.
     */
    protected ModelObjectImpl() {
        super();
    }

    /**
     * Checks that the object may be changed; the default allows every change.
     *
     * @throws IllegalStateException if the object may not be changed
     */
    protected void checkMutable() {
        // changeable
    }

    /**
     * Tells the adapters that a single valued feature changed. Setters pass the field and then its
     * assignment, as in <code>changed(NAME, name, name = value)</code>, so the old value is read
     * before the field changes.
     *
     * @param feature the feature
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void changed(EStructuralFeature feature, Object oldValue, Object newValue) {
        // With no listening adapters no notification is built; when one is sent it is a SET even
        // if old and new are equal.
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, feature, oldValue, newValue));
        }
    }

    /**
     * Moves the value of a single valued containment reference: the old child leaves this
     * container, the new one leaves its previous container and enters this one.
     *
     * @param reference the containment reference
     * @param oldChild the old value, or <code>null</code>
     * @param newChild the new value, or <code>null</code>
     */
    protected void contain(EStructuralFeature reference, Object oldChild, Object newChild) {
        // A containment without an opposite is encoded as EOPPOSITE_FEATURE_BASE minus the feature
        // id; with the base -1, feature id 2 becomes -3.
        int containerFeatureID = EOPPOSITE_FEATURE_BASE - eClass().getFeatureID(reference);
        NotificationChain msgs = null;
        // The old child is released before the new one is attached; children must be EMF objects,
        // and both notifications are collected and dispatched together.
        if (oldChild != null) {
            msgs = ((InternalEObject) oldChild).eInverseRemove(this, containerFeatureID, null, msgs);
        }
        if (newChild != null) {
            msgs = ((InternalEObject) newChild).eInverseAdd(this, containerFeatureID, null, msgs);
        }
        if (msgs != null) {
            msgs.dispatch();
        }
    }

    /**
     * Removes a child that moves to another container from the containment feature holding it.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // For lists basicRemove drops the child without calling back into it; a single value is
        // cleared through the setter only if it still is that child.
        if (feature instanceof EReference && ((EReference) feature).isContainment()) {
            if (feature.isMany()) {
                return ((InternalEList<?>) eGet(feature)).basicRemove(otherEnd, msgs);
            }
            if (eGet(feature) == otherEnd) {
                eSet(feature, null);
            }
            return msgs;
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }
}
