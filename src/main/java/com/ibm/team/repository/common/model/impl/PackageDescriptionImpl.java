/*
 * Carries three strings describing one model package: its namespace URI, its javaURI and its
 * version. Each setter checks mutability, assigns and reports the old and new value through
 * changed. The reflective hooks compare the feature resolved from an ID with the three constants
 * and call those same setters and getters, so notification and the mutability check happen on both
 * paths. RepositoryPackageImpl declares these objects as the contents of ServerDescription's
 * many-valued packageDescriptions containment.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.PackageDescription;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>PackageDescription</em>: the description of one model package of the server.
 */
public class PackageDescriptionImpl extends ModelObjectImpl implements PackageDescription {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("PackageDescription"); //$NON-NLS-1$
    /**
     * The names must match the attributes declared for PackageDescription in
     * RepositoryPackageImpl: nsURI, javaURI and version.
     */
    private static final EStructuralFeature NS_URI = RepositoryPackageImpl.feature(ECLASS, "nsURI"); //$NON-NLS-1$
    private static final EStructuralFeature JAVA_URI = RepositoryPackageImpl.feature(ECLASS, "javaURI"); //$NON-NLS-1$
    private static final EStructuralFeature VERSION = RepositoryPackageImpl.feature(ECLASS, "version"); //$NON-NLS-1$

    /** Holds the namespace URI. */
    protected String nsURI;

    /** Holds the name of the Java package class. */
    protected String javaURI;

    /** Holds the model version. */
    protected String version;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected PackageDescriptionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getNsURI() { return nsURI; }

    public void setNsURI(String value) {
        checkMutable();
        // checkMutable runs before the assignment, so if it throws, the field keeps its old value.
        changed(NS_URI, nsURI, nsURI = value);
    }

    public String getJavaURI() { return javaURI; }

    public void setJavaURI(String value) {
        checkMutable();
        changed(JAVA_URI, javaURI, javaURI = value);
    }

    public String getVersion() { return version; }

    public void setVersion(String value) {
        checkMutable();
        changed(VERSION, version, version = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NS_URI) return getNsURI();
        if (feature == JAVA_URI) return getJavaURI();
        if (feature == VERSION) return getVersion();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NS_URI) { setNsURI((String) newValue); return; }
        if (feature == JAVA_URI) { setJavaURI((String) newValue); return; }
        if (feature == VERSION) { setVersion((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // All three features start as null, so each is set exactly when its string is non-null; an
        // empty string still counts as set.
        if (feature == NS_URI) return nsURI != null;
        if (feature == JAVA_URI) return javaURI != null;
        if (feature == VERSION) return version != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NS_URI) { setNsURI(null); return; }
        if (feature == JAVA_URI) { setJavaURI(null); return; }
        // Unsetting goes through the setter, so it is rejected in the same way as any other change
        // when checkMutable fails.
        if (feature == VERSION) { setVersion(null); return; }
        super.eUnset(featureID);
    }
}
