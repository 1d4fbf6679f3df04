/*
 * Binds Double attributes with setDouble after DbDataValidityUtil.checkDouble accepts the
 * primitive value; nulls never reach setParameter.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveDouble extends SaveAttribute {
	static final String BAD_DOUBLE = "bad double in parm: {0}";

	public SaveDouble(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	protected void setParameter(PreparedStatement ps, Object rawValue)
			throws SQLException, InternalRepositoryException {
		Double value = (Double) rawValue;
		double d = value.doubleValue();
		try {
			// A rejection comes as an IllegalStateException, which is rethrown as an
			// InternalRepositoryException naming the value and keeping the cause, and nothing is
			// bound.
			DbDataValidityUtil.checkDouble(d);
		} catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(
					BAD_DOUBLE, d),
					e);
		}
		ps.setDouble(getParameterIndex(), d);

	}
}
