/*
 * Binds an Integer attribute with setInt. The ColumnMap constructor lets subclasses such as
 * SaveItemType bind a column that has no model feature behind it.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveInteger extends SaveAttribute {

    public SaveInteger(FeatureMap featureMap, int parameterIndex) {
        super(featureMap, parameterIndex);
    }

    /**
     * Column-based construction, used by SaveItemType, whose value comes from the object's class
     * rather than from a feature.
     */
    public SaveInteger(ColumnMap columnMap, int parameterIndex) {
        super(columnMap, parameterIndex);
    }

    @Override
    protected void setParameter(PreparedStatement ps, Object rawValue) throws SQLException {
        Integer value = (Integer) rawValue;
        int intValue = value.intValue();
        ps.setInt(getParameterIndex(), intValue);
    }

}
