/*
 * Gives single-valued feature readers the parts that come straight from a FeatureMap: the feature
 * being read, its column maps, and the number of those columns.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class AbstractSingleValuedFeatureReader implements
        ISingleValuedFeatureReader {
    protected FeatureMap featureMap;
    protected List<Column> columnsToSelect;

    public AbstractSingleValuedFeatureReader(FeatureMap featureMap) {
        this.featureMap = featureMap;
    }

    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#getColumns()
     */
    public List<ColumnMap> getColumns() {
        // Returns the feature map's own list rather than a copy.
        return featureMap.getColumnMaps();
    }

    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#getNumberOfColumns()
     */
    public int getNumberOfColumns() {
        // The count is the number of column maps, so each ColumnMap counts as one result-set
        // column.
        return getColumns().size();
    }

    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.read2.ISingleValuedFeatureReader#getFeature()
     */
    public EStructuralFeature getFeature() {
        return featureMap.getFeature();
    }

}
