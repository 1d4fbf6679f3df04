/*
 * Binds a Long attribute with setLong; SaveFeatureFactory selects it for both ELong and
 * ELongObject types.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveLong extends SaveAttribute {

    public SaveLong(FeatureMap featureMap, int parameterIndex) {
        super(featureMap, parameterIndex);
    }

    @Override
    protected void setParameter(PreparedStatement ps, Object rawValue) throws SQLException {
        // The raw value must be a Long; an Integer here fails the cast rather than widening.
        Long value = (Long) rawValue;
        long longValue = value.longValue();
        ps.setLong(getParameterIndex(), longValue);
    }

}
