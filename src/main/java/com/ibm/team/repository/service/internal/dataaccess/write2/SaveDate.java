/*
 * Binds java.util.Date attributes in the form the current database provider expects; nulls are
 * handled by SaveAttribute.setNull.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 * This class differentiates the strategy for dates based on the provider types.
 *
 */
public class SaveDate extends SaveAttribute implements ISaveFeature {

	public SaveDate(FeatureMap featureMap, int parameterIndex) {
		super(featureMap, parameterIndex);
	}

	protected void setParameter(PreparedStatement ps, Object rawValue) throws SQLException {
		// The provider is looked up on every call: providers that store longs get epoch
		// milliseconds, and others get a java.sql.Date with the same millisecond value; for
		// example, 1000 ms binds setLong(i, 1000) or setDate(i, new java.sql.Date(1000)).
		if (RepositoryDatabase.getCurrentDatabase()
				.getDbProvider().storesLongsForTimestamps()) {
			long value = ((Date) rawValue).getTime();
			ps.setLong(this.getParameterIndex(), value);
		}
		else {
			java.util.Date d = (java.util.Date) rawValue;
			long time = d.getTime();
			java.sql.Date sqlDate = new java.sql.Date(time);
			ps.setDate(this.getParameterIndex(), sqlDate);
		}
	}
}
