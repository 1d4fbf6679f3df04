/*
 * Implements the link item on top of the repository's auditable base class: the link type id is
 * stored as the name, and the source and target end points are held as contained references. Each
 * setter runs checkMutable first, keeps the old value, and then reports old and new through
 * changed. The reflective eGet, eSet, eIsSet and eUnset send this class's three features to the
 * typed accessors and pass every other feature to the superclass. The class and feature constants
 * come from the package that LinksPackageImpl builds, so loading this class initializes that
 * package.
 */
package com.ibm.team.links.internal.links.impl;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of links.
 */
public class AuditableLinkImpl extends AuditableImpl implements AuditableLink {

    /**
     * These names must match those given in LinksPackageImpl.createPackageContents, because the
     * reflective methods below compare features by identity against these constants.
     */
    private static final EClass ECLASS = LinksPackageImpl.eclass("AuditableLink"); //$NON-NLS-1$
    private static final EStructuralFeature NAME = ECLASS.getEStructuralFeature("name"); //$NON-NLS-1$
    private static final EStructuralFeature SOURCE_REF = ECLASS.getEStructuralFeature("sourceRef"); //$NON-NLS-1$
    private static final EStructuralFeature TARGET_REF = ECLASS.getEStructuralFeature("targetRef"); //$NON-NLS-1$

    /** The link type id. */
    protected String name;

    /** The source end point. */
    protected Reference sourceRef;

    /** The target end point. */
    protected Reference targetRef;

    /**
     * Creates an instance; use the item type instead.
     */
    protected AuditableLinkImpl() {
        super();
    }

    /**
     * Returns the class built at run time by the package instead of a generated literal.
     */
    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    /**
     * See inherited documentation.
     */
    public String getName() {
        return name;
    }

    /**
     * See inherited documentation.
     */
    public void setName(String value) {
        checkMutable();
        String old = name;
        name = value;
        changed(NAME, old, value);
    }

    /**
     * See inherited documentation.
     */
    public String getLinkTypeId() {
        // The link type id and the name are the same field, so setName is how the link type is
        // set.
        return getName();
    }

    /**
     * See inherited documentation.
     */
    public Reference getSourceRef() {
        return sourceRef;
    }

    /**
     * See inherited documentation.
     */
    public void setSourceRef(Reference value) {
        checkMutable();
        Reference old = sourceRef;
        // Containment is updated only when a different object is set; setting the same Reference
        // again skips contain but still calls changed. By AuditableLink's contract the new value
        // is moved into this link, which is why ReferenceUtils.toContainableReference copies a
        // Reference that already has a container.
        if (old != value) {
            contain(SOURCE_REF, old, value);
        }
        sourceRef = value;
        changed(SOURCE_REF, old, value);
    }

    /**
     * See inherited documentation.
     */
    public Reference getTargetRef() {
        return targetRef;
    }

    /**
     * See inherited documentation.
     */
    public void setTargetRef(Reference value) {
        checkMutable();
        Reference old = targetRef;
        if (old != value) {
            contain(TARGET_REF, old, value);
        }
        targetRef = value;
        changed(TARGET_REF, old, value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The feature is looked up by id on the instance's actual class; anything that is not one
        // of the three constants falls through to the superclass.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return getName();
        if (feature == SOURCE_REF) return getSourceRef();
        if (feature == TARGET_REF) return getTargetRef();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // The value is cast to the feature's type, so a wrong type fails with ClassCastException
        // before the setter runs.
        if (feature == NAME) { setName((String) newValue); return; }
        if (feature == SOURCE_REF) { setSourceRef((Reference) newValue); return; }
        if (feature == TARGET_REF) { setTargetRef((Reference) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // A feature counts as set whenever its field is non-null, so setName(null) makes the name
        // unset.
        if (feature == NAME) return name != null;
        if (feature == SOURCE_REF) return sourceRef != null;
        if (feature == TARGET_REF) return targetRef != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Unsetting goes through the setters with null, so the same mutability check and change
        // reporting apply as for an ordinary assignment.
        if (feature == NAME) { setName(null); return; }
        if (feature == SOURCE_REF) { setSourceRef(null); return; }
        if (feature == TARGET_REF) { setTargetRef(null); return; }
        super.eUnset(featureID);
    }
}
