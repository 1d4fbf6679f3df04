/*
 * Binds an EMF enumerator attribute as the integer value of its literal rather than its name;
 * SaveFeatureFactory picks this saver for every attribute whose type is an EEnum.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Saves the value of an EEnum literal as an int
 */
public class SaveEnumValue extends SaveAttribute implements ISaveFeature {

    public SaveEnumValue(FeatureMap featureMap, int parameterIndex) {
        super(featureMap, parameterIndex);
    }

    @Override
    protected void setParameter(PreparedStatement ps, Object rawValue) throws SQLException {
        Enumerator enumerator = (Enumerator) rawValue;
        // The stored number is the literal's int value, so the column is tied to literal numbers,
        // not names.
        int value = enumerator.getValue();
        ps.setInt(getParameterIndex(), value);
    }

}
