/*
 * Base class for savers that bind one attribute into one column at a fixed 1-based parameter
 * index. save reads the value, binds NULL for a missing object or value and otherwise calls the
 * subclass's setParameter; SQL errors become a RepositoryUpdateException that carries the feature
 * path. Attributes add no nested rows.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

abstract class SaveAttribute implements ISaveFeature {
	protected int parameterIndex;
	protected ColumnMap columnMap;
	protected FeatureMap featureMap;

	public SaveAttribute(FeatureMap featureMap, int parameterIndex) {
		this.featureMap = featureMap;
		// A feature mapped to zero columns or to several columns is rejected here, before
		// columnMap and parameterIndex are set.
		if (featureMap.getColumnMaps().size() != 1)
			throw new IllegalStateException(NLS.bind(
					"expecting one column per attribute: {0}", computeFeaturePath()));  //$NON-NLS-1$
		this.columnMap = featureMap.getFirstAttributeColumn();
		this.parameterIndex = parameterIndex;
	}

	/**
	 * Leaves featureMap null, so getEAttribute returns null for savers built this way.
	 */
	public SaveAttribute(ColumnMap columnMap, int parameterIndex) {
		this.columnMap = columnMap;
		this.parameterIndex = parameterIndex;
	}

	protected String computeFeaturePath() {
		// without a feature map, fall back to the column's feature path
		if (featureMap == null)
			return columnMap.computeFeaturePath();
		return featureMap.computeFeaturePath();
	}
	protected EAttribute getEAttribute() {
		if (featureMap == null)
			return null;
		return (EAttribute) featureMap.getFeature();
	}

	protected int getParameterIndex() {
		return parameterIndex;
	}

	public void save(PreparedStatement ps, EObject eObject)
			throws InternalRepositoryException {
		Object value = null;
		// SaveEmbeddedEObject passes a null object when its reference is empty, so every column of
		// the missing object binds as NULL.
		if (eObject != null)
			value = this.getValue(eObject);
		try {
			if (value == null) {
				this.setNull(ps);
			} else {
				this.setParameter(ps, value);
			}
		} catch (SQLException e) {
			// The path is taken from the column map even when a feature map is present.
			throw new RepositoryUpdateException(columnMap.computeFeaturePath(), e);
		}
	}

	protected abstract void setParameter(PreparedStatement ps, Object value)
			throws InternalRepositoryException, SQLException;

	protected void setNull(PreparedStatement ps)
			throws InternalRepositoryException, SQLException {
		// A null for a non-nullable column fails before anything is bound.
		if (!columnMap.isNullable())
			throw new InternalRepositoryException(NLS.bind(
					"Feature \"{0}\" must not be null.", computeFeaturePath())); //$NON-NLS-1$
		// Providers that store longs get every null typed as BIGINT, whatever the column's own
		// JDBC type.
		if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps())
			ps.setNull(this.parameterIndex, Types.BIGINT);
		else
			ps.setNull(this.parameterIndex, columnMap.getJdbcType());
	}

	public Object getValue(EObject eObject) throws InternalRepositoryException {
		// An unset optional attribute reads as null; an unset required one still goes to eGet,
		// which in EMF yields the attribute's default value.
		if (!eObject.eIsSet(this.getEAttribute())
				&& !this.getEAttribute().isRequired())
			return null;
		Object value = eObject.eGet(this.getEAttribute());
		return value;
	}

	public void saveNestedRows(EObject eObject, UUID internalId, IRowReceiver rr) throws TeamRepositoryException {
		// plain attributes have no nested rows
	}

}
