/*
 * Extends the feature reader for features kept in table columns: the reader exposes its column
 * maps and turns result set values into the feature's object.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public interface ISingleValuedFeatureReader extends IFeatureReader {

	public abstract List<ColumnMap> getColumns();
	
	public abstract int getNumberOfColumns();

	public abstract Object transformToObject(ResultSet rs, int column) throws SQLException;

	public abstract Object transformToObject(ResultSet rs) throws SQLException;

}
