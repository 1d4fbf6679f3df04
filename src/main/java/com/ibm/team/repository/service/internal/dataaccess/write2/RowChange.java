/*
 * Builds one UPDATE statement for a changed row. ColumnChange entries are added in order, getSQL
 * lists them in the SET clause with a WHERE on the object's id column, and setParameters binds the
 * new values in that same order followed by the id's UUID string. Each value is bound according to
 * its column's JDBC type and the database provider: strings go through provider conversion,
 * timestamps and dates may become epoch longs, and numerics are range-checked first.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class RowChange extends AbstractRow {
	static final String STRING_TOO_LARGE_MSG = Messages
			.getServerString("RowChange.stringTooLarge");

	static final String FAILED_PARM_MSG = Messages
			.getServerString("RowChange.failedToSetParm");

	/**
	 * Matched by exact, case-sensitive equals against a column's db type; character columns of
	 * this type skip the provider's string conversion and are bound by setObject.
	 */
	static final String CHAR23="CHAR(23)";

	static final String BAD_NUMERIC = "bad numveric in parm: {0}";
	private TableMap table;
	/**
	 * This order is both the SET order in getSQL and the parameter order in setParameters;
	 * getChanges hands out this same list, so edits made through it change both.
	 */
	private List<ColumnChange> columns;
	private FeatureMap idFeature;
	private UUID idValue;



	/**
	 *
	 * @param table
	 *            - the table that was changed
	 * @param idFeatureMapping
	 *            - the feature mapping that holds the id column for the object.
	 * @param itemId
	 *            - the uuid of the root object that was changed, used as a WHERE
	 *            term.
	 */
	public RowChange(TableMap table, FeatureMap idFeatureMapping,
			UUID itemId, EObject newObj) {
			super(newObj);
		this.table = table;
		this.columns = new ArrayList<ColumnChange>(table.getColumnMaps().size());
		this.idFeature = idFeatureMapping;
		this.idValue = itemId;
	}


	public void addColumn(ColumnChange change) {
		this.columns.add(change);
	}


	public TableMap getTable() {
		return this.table;
	}

	public int getNumChanged() {
		return this.columns.size();
	}

	public List<ColumnChange> getChanges() {
		return this.columns;
	}

	/**
	 * Example: changes to A then B on table T with id column ID give "UPDATE T SET A = ?, B = ?
	 * WHERE ID = ?", so there is one more parameter than changes.
	 */
	public String getSQL() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("UPDATE ");
		buffer.append(table.getQualifiedName());
		buffer.append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			if (i != 0)
				buffer.append(", ");
			buffer.append(this.columns.get(i).getColumn().getDbName());
			buffer.append(" = ").append("?");
		}
		buffer.append(" WHERE ");
		buffer.append(idFeature.getFirstAttributeColumn().getDbName());
		buffer.append(" = ").append("?");

		String result = buffer.toString();

		return result;
	}



	/**
	 * Null binds as a BIGINT NULL; otherwise the milliseconds since the epoch are stored.
	 */
	private void setDateAsLong(PreparedStatement ps, int i, Date d) throws SQLException {
		if (d==null) {
			ps.setNull(i, Types.BIGINT);
		}
		else {
			ps.setLong(i, d.getTime());
		}
	}



	public void setParameters(PreparedStatement ps)
	throws TeamRepositoryException {

		int i = 1;
		try {

			for (Iterator iter = this.columns.iterator(); iter.hasNext();) {
				ColumnChange element = (ColumnChange) iter.next();
				// Only VARCHAR or CHAR columns whose kind has value 0 and whose db type is not
				// CHAR(23) take this branch, and the provider may alter the text before it is
				// bound.
				if (isNonUUIDStringColumn(element)) {
					String aString = (String) element.getNewValue();
					String newValue = getDbProvider().convertInputStringData(aString);
					ps.setString(i, newValue);
				} else if (isTimestamp(element) && getDbProvider().storesLongsForTimestamps()) {
					setDateAsLong(ps, i, (Timestamp)element.getNewValue());
				} else if (isUtilDate(element)) {

					// A DATE column is bound as a java.sql.Date with the same millisecond value.
					// A null value is bound as SQL NULL.
					java.util.Date d = (java.util.Date)(element.getNewValue());
					java.sql.Date sqlDate = (d == null) ? null : new java.sql.Date(d.getTime());
					// The provider test comes first, so a DATE column on a long-storing provider
					// holds milliseconds; for example, a date of 1000 ms binds setLong(i, 1000).
					if (getDbProvider().storesLongsForTimestamps())
						setDateAsLong(ps, i, sqlDate);
					else if (sqlDate == null)
						ps.setNull(i, Types.DATE);
					else
						ps.setDate(i, sqlDate);

				}
				else {
					// Throws TeamRepositoryException directly, so a rejected number leaves this
					// method without passing through the SQLException handler below.
					checkNumerics(i, element);
					ps.setObject(i, element.getNewValue(),element.getColumn().getJdbcType());
				}
				++i;
			}
			// now where clause
			ps.setString(i, this.idValue.getUuidValue());
		} catch (SQLException e) {
			String paramName;
			// Example: with three changes, a failure while binding the id has i = 4, which is past
			// the list, so the name of the id column is reported instead.
			if (1 <= i && i <= this.columns.size())
				paramName = ((ColumnChange) this.columns.get(i - 1))
				.getColumn().getDbName();
			else
				paramName = this.idFeature.getFirstAttributeColumn()
				.getDbName();
		TeamRepositoryException ex = new TeamRepositoryException(NLS.bind(FAILED_PARM_MSG, i, paramName), e);

			ex.setData(this.getHandle());
			throw ex;
		}
	}

	/**
	 * Validates float, double and big decimal values before they are written.
	 * @throws TeamRepositoryException if a value is out of range
	 */
	private void checkNumerics(int parmIndex, ColumnChange element) throws TeamRepositoryException {
		// Only REAL, DOUBLE and DECIMAL columns are checked, and each value must then be a Float,
		// Double or BigDecimal respectively or the cast fails; other types pass unchecked.
		if (element.getNewValue() == null)
			return;
		try {

			if (this.isFloat(element)) {
				DbDataValidityUtil.checkFloat(((Float)element.getNewValue()).floatValue());
			}
			else if (this.isDouble(element)) {
				DbDataValidityUtil.checkDouble(((Double)element.getNewValue()).doubleValue());
			}
			else if (this.isBigDecimal(element)) {
				DbDataValidityUtil.checkBigDecimal((BigDecimal)element.getNewValue());
			}

		}
		catch (IllegalStateException e) {
			throw new TeamRepositoryException(NLS.bind(BAD_NUMERIC, parmIndex), e);
		}
	}



	private boolean isNonUUIDStringColumn(ColumnChange element) {
		return (element.getColumn().getJdbcType() == Types.VARCHAR || element.getColumn().getJdbcType() == Types.CHAR)
		&& element.getColumn().getKind().getValue() == 0 &&
		//is not a uuid
		!element.getColumn().getColumn().getDbType().equals(CHAR23);
	}


	private boolean isFloat(ColumnChange element) {
		return (element.getColumn().getJdbcType() == Types.REAL);
	}
	private boolean isDouble(ColumnChange element) {
		return (element.getColumn().getJdbcType() == Types.DOUBLE);
	}
	private boolean isBigDecimal(ColumnChange element) {
		return (element.getColumn().getJdbcType() == Types.DECIMAL);
	}

	private boolean isTimestamp(ColumnChange element) {
		return (element.getColumn().getJdbcType() == Types.TIMESTAMP);
	}

	private boolean isUtilDate(ColumnChange element) {
		return (element.getColumn().getJdbcType() == Types.DATE);
	}

	@Override
	public void validateResult(int numRowsEffected)
	throws TeamRepositoryException {
		this.oneOrStaleData(numRowsEffected);
	}

}
