package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Single Valued Feature Map</b></em>'.
 */
public class SingleValuedFeatureMapImpl extends FeatureMapImpl implements SingleValuedFeatureMap {
	protected SingleValuedFeatureMapImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.SINGLE_VALUED_FEATURE_MAP;
	}

	public boolean isMany() {
		return false;
		}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getTableMap()
	 * Note that the parent's table is always the table to be used.
	 */
	public TableMap getTableMap() {
		// Has no table of its own; it always uses its parent's table, and the parent must not be
		// null.
		return getParent().getTableMap();
		}
	
	@Override
	public boolean isInlined() {
		if (getParent().isInlined()) {
			// Everything below an inlined parent is inlined as well
			return true;
		}
		// Helper and item references are stored inline even when the parent owns a table.
		if (isHelperRef() || isItemRef()) {
			return true;
			}
		else {
			// Otherwise the value is inline exactly when the parent has no table of its own.
			return !getParent().ownsTable();
			}
		}
	}
