/*
 * Binds an EMF enumerator attribute into its statement parameter as the literal's name string. It
 * reuses SaveString for everything except the bind itself.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Saves the name of an EEnum literal as a String
 */
public class SaveEnumName extends SaveString implements ISaveFeature {

    public SaveEnumName(FeatureMap featureMap, int parameterIndex) {
        super(featureMap, parameterIndex);
    }

    @Override
    protected void setParameter(PreparedStatement ps, Object rawValue)
            throws InternalRepositoryException, SQLException {
        // The cast assumes the attribute's values are Enumerator instances; any other object fails
        // here with ClassCastException.
        Enumerator enumerator = (Enumerator) rawValue;
        String name = enumerator.getName();
        ps.setString(getParameterIndex(), name);
    }

}
