/*
 * Binds Boolean attributes with setBoolean; SaveAttribute handles nulls.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveBoolean extends SaveAttribute {

	public SaveBoolean(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}


	protected void setParameter(PreparedStatement ps, Object rawValue)
			throws SQLException {
		Boolean value = (Boolean) rawValue;
		// The ternary only unboxes, so the bound value is unchanged.
		boolean flag = value.booleanValue() ? true : false;
		ps.setBoolean(getParameterIndex(), flag);
	}
}
