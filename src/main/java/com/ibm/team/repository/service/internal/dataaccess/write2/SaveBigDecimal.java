/*
 * Binds BigDecimal attributes with setBigDecimal once DbDataValidityUtil.checkBigDecimal accepts
 * them; its IllegalStateException is rethrown as an InternalRepositoryException whose message
 * includes the value. Nulls are bound by SaveAttribute and never reach setParameter.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveBigDecimal extends SaveAttribute {
	static final String BAD_BIG_DECIMAL = "bad big decimal in parm: {0}";

	public SaveBigDecimal(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	protected void setParameter(PreparedStatement ps, Object rawValue)
			throws SQLException, InternalRepositoryException {
		BigDecimal value = (BigDecimal) rawValue;
		try {
			DbDataValidityUtil.checkBigDecimal(value);
		} catch (IllegalStateException e) {
			throw new InternalRepositoryException(NLS.bind(
					BAD_BIG_DECIMAL, value),
					e);
		}
		ps.setBigDecimal(getParameterIndex(), value);

	}
}
