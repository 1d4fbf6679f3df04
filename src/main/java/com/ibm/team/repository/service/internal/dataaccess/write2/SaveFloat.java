/*
 * Binds a Float attribute as a SQL float after DbDataValidityUtil checks it. A rejected value
 * becomes an InternalRepositoryException that carries the value in its message.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveFloat extends SaveAttribute {

    public SaveFloat(FeatureMap featureMap, int parameterIndex) {
        super(featureMap, parameterIndex);
    }
    
    /**
     * Message pattern for NLS.bind; {0} receives the rejected float.
     */
    static final String BAD_FLOAT = "bad float in parm: {0}";
    
    @Override
    protected void setParameter(PreparedStatement ps, Object rawValue)
            throws SQLException, InternalRepositoryException {
        Float value = (Float) rawValue;
        float floatValue = value.floatValue();
        try {
	        // Validation runs before binding, so a rejected value never reaches the statement; the
	        // IllegalStateException is kept as the cause.
	        DbDataValidityUtil.checkFloat(floatValue);
        }
        catch (IllegalStateException e) {
        	throw new InternalRepositoryException(NLS.bind(BAD_FLOAT, floatValue, new Object[0]), e);
        }
        ps.setFloat(getParameterIndex(), floatValue);
    }

}
