/*
 * Holds one page of data query results as a list of selected fields and one flat list of string
 * values stored row after row, and gives row-by-row, column-by-column access to them. getRow
 * derives a row's slice from the number of fields, so the two lists must agree: each row takes
 * exactly as many values as there are fields. Both lists are created lazily by their getters, and
 * the reflective methods use those getters, so reading or unsetting a list feature creates it.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The implementation of the model object <em>DataQueryPage</em>: one page of data query results.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataQueryPageImpl extends QueryPageImpl implements DataQueryPage {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("DataQueryPage"); //$NON-NLS-1$
    private static final EStructuralFeature DATA_FIELDS = RepositoryPackageImpl.feature(ECLASS, "dataFields"); //$NON-NLS-1$
    private static final EStructuralFeature RAW_DATA = RepositoryPackageImpl.feature(ECLASS, "rawData"); //$NON-NLS-1$

    /** Holds the selected fields, created on first use. */
    protected EList dataFields;

    /** Holds the values of all rows, row after row, as strings, created on first use. */
    protected EList<String> rawData;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected DataQueryPageImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public List getDataFields() {
        if (dataFields == null) {
            // EMF's containment list makes this page the container of each added DataField; the
            // feature id lets the list report its changes against dataFields.
            dataFields = new EObjectContainmentEList(DataField.class, this, eClass().getFeatureID(DATA_FIELDS));
        }
        return dataFields;
    }

    public List<String> getRawData() {
        if (rawData == null) {
            rawData = new EDataTypeEList<String>(String.class, this, eClass().getFeatureID(RAW_DATA));
        }
        return rawData;
    }

    public IDataRow getRow(final int index) {
        final int width = getDataFields().size();
        // A row is valid only if all of its width values exist: with 3 fields and 6 values, rows 0
        // and 1 pass while row 2 needs 9 values and throws. With no fields, width is 0 and any
        // non-negative index passes.
        if (index < 0 || (index + 1) * width > getRawData().size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        // The row reads the raw data list on each call rather than a copy, while width is fixed
        // when the row is created.
        return new IDataRow() {
            public String getString(int column) {
                return (String) getRawData().get(index * width + column);
            }

            public boolean getBoolean(int column) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; null or any
                // other text gives false.
                return Boolean.parseBoolean(getString(column));
            }

            public UUID getUUID(int column) {
                String value = getString(column);
                // A null value maps to null without calling UUID.valueOf.
                return value == null ? null : UUID.valueOf(value);
            }

            public UUID getUUID(String name) {
                // Finds the first field with that name and reads its column; a name no field has
                // throws IllegalArgumentException.
                for (int i = 0; i < width; i++) {
                    if (name.equals(((DataField) getDataFields().get(i)).getName())) {
                        return getUUID(i);
                    }
                }
                throw new IllegalArgumentException(name);
            }
        };
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == DATA_FIELDS) return getDataFields();
        if (feature == RAW_DATA) return getRawData();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == DATA_FIELDS) {
            getDataFields().clear();
            getDataFields().addAll((Collection) newValue);
            return;
        }
        if (feature == RAW_DATA) {
            getRawData().clear();
            getRawData().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // An empty list counts as unset, the same as one never created.
        if (feature == DATA_FIELDS) return dataFields != null && !dataFields.isEmpty();
        if (feature == RAW_DATA) return rawData != null && !rawData.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == DATA_FIELDS) { getDataFields().clear(); return; }
        if (feature == RAW_DATA) { getRawData().clear(); return; }
        super.eUnset(featureID);
    }
}
