/*
 * Looks up how item types map onto relational tables: the table map for a type or its EClass,
 * whether two types share one table, and the map or column name reached by a feature path.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface IMappingService {
	
	public ItemTableMap getTableMapFor(IItemType type);
	
	public ItemTableMap getTableMapForEClass(EClass itemEClass);
	
	public boolean sharesTable(IItemType type1, IItemType type2);
	
	public AbstractORMap getMapForPath(IItemType type, EStructuralFeature ... path);
	
	public String getColumnDbNameForPath(IItemType type, EStructuralFeature ... path);
	
}
