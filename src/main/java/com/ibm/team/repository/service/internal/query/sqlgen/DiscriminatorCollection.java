/*
 * Builds the SQL predicate that limits rows of a shared item table to particular item types
 * through a discriminator column. The constructor takes the column from the column map and adds
 * the type's database id only when the table map reports the EClass as a subclass.
 * addDiscriminator then writes an equality or an in-list against that column under the
 * collection's own alias. The from-clause generator places this predicate in the where clause of a
 * derived table.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * This is a helper class for the {@link ISqlGenerator} implementations.
 * 
 */
@SuppressWarnings("unchecked")
public class DiscriminatorCollection implements ISqlGenerator {

	private Column fColumn;
	/**
	 * Item type database ids. initialize adds at most one, and values() returns this same list, so
	 * the in-list form arises only when callers add more ids.
	 */
	private List fValues = new ArrayList();
	private String fAlias;
	private IMappingService mappingService;

	/**
	 * mappingService must be assigned before initialize, which uses it to find the table map.
	 */
	public DiscriminatorCollection(IMappingService mappingService, ColumnMap discrimColumnMap, EClass eClazz, String anAlias) throws InternalRepositoryException {
		this.mappingService = mappingService;
		initialize(discrimColumnMap, eClazz);
		alias(anAlias);
	}

	private void column(Column c) {
		fColumn = c;
	}

	public Column column() {
		return fColumn;
	}

	public List values() {
		return fValues;
	}
	
	public void alias(String alias) {
	    fAlias = alias;
	}

	public String alias() {
	    return fAlias;
	}

	/**
	 * The column is always set from the map. With no subclass match the value list stays empty,
	 * and hasDiscriminator then returns false.
	 */
	protected void initialize(ColumnMap discrimColumnMap, EClass clazz) throws InternalRepositoryException {
		ItemTableMap itemTable = mappingService.getTableMapForEClass(clazz);
		column(discrimColumnMap.getColumn());
		if (itemTable.isSubclass(clazz)) {
			values().add(ItemTypesToDBIDs.INSTANCE.getDBID(clazz));
		}
	}

	public boolean hasDiscriminator() {
		return (column() != null) && (!values().isEmpty());
	}

	/**
	 * Expects a column. With alias "t1", column db name "D" and values [5], this writes "t1.D =
	 * 5". With [5, 7] it writes "t1.D in(5, 7)". With an empty list it writes "t1.D in()".
	 */
	public void addDiscriminator(JazzStringBuilder builder) {
	    builder.append(alias()).append(".").append(column().getDbName()); //$NON-NLS-1$
	    if (values().size() == 1) {
	        builder.append(" = ").append(values().get(0)); //$NON-NLS-1$
	        return;
	    }
	    Iterator it = values().iterator();
	    builder.append(" in").append("("); //$NON-NLS-1$ //$NON-NLS-2$
	    while (it.hasNext()) {
	        builder.append(it.next());
	        if (it.hasNext()) {
	            builder.append(", "); //$NON-NLS-1$
	        }
	    }
	    builder.append(")"); //$NON-NLS-1$
	}
	
	/**
	 * Column and values are shown only when hasDiscriminator holds.
	 */
	public String toString() {
	    JazzStringBuilder builder = new JazzStringBuilder();
	    builder.append(this.getClass().getSimpleName()).append("("); //$NON-NLS-1$
	    if (hasDiscriminator()) {
	        builder.append(column()).append(", ").append(values()); //$NON-NLS-1$
	    }
	    builder.append(")"); //$NON-NLS-1$
	    return builder.toString();
	}
	
}
