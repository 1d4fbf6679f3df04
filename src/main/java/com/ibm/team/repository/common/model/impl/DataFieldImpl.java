/*
 * Describes one selected column of a data query by a name and an integer type code, exposing both
 * through typed accessors and through the reflective EMF methods, which map a feature id to the
 * matching static feature and defer any other id to ModelObjectImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.model.DataField;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>DataField</em>: the description of one selected field of a data query.
 */
public class DataFieldImpl extends ModelObjectImpl implements DataField {

    /**
     * ECLASS is declared first because the feature lookups below take it and static fields
     * initialize in textual order.
     */
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("DataField"); //$NON-NLS-1$
    private static final EStructuralFeature NAME = RepositoryPackageImpl.feature(ECLASS, "name"); //$NON-NLS-1$
    private static final EStructuralFeature FIELD_TYPE = RepositoryPackageImpl.feature(ECLASS, "fieldType"); //$NON-NLS-1$

    /** Holds the name. */
    protected String name;

    /** Holds the type, one of the IDataTypes constants. */
    protected int fieldType;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected DataFieldImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public String getName() { return name; }

    public void setName(String value) {
        checkMutable();
        changed(NAME, name, name = value);
    }

    public int getFieldType() { return fieldType; }

    public void setFieldType(int value) {
        checkMutable();
        // The old code is boxed before the assignment in the next argument runs, so changing the
        // type from 0 to 3 reports 0 and then 3.
        changed(FIELD_TYPE, Integer.valueOf(fieldType), Integer.valueOf(fieldType = value));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return getName();
        if (feature == FIELD_TYPE) return Integer.valueOf(getFieldType());
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName((String) newValue); return; }
        // A null or non-Integer newValue fails while casting or unboxing, before setFieldType
        // runs.
        if (feature == FIELD_TYPE) { setFieldType(((Integer) newValue).intValue()); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) return name != null;
        // A type code of 0 counts as unset, so a field explicitly given type 0 looks the same as
        // one never given a type.
        if (feature == FIELD_TYPE) return fieldType != 0;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == NAME) { setName(null); return; }
        if (feature == FIELD_TYPE) { setFieldType(0); return; }
        super.eUnset(featureID);
    }
}
