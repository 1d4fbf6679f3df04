/*
 * Declares how one EMF structural feature of an item is read from the database. Each reader
 * reports its kind as one of the int constants, and for many-valued features it loads values onto
 * items that are already keyed by state id in a map.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

public interface IFeatureReader {
	public static final int PRIMITIVE_FEATURE		    = 0;
	public static final int HANDLE_FEATURE		        = 1;
	public static final int HELPER_FEATURE              = 2;
	public static final int MANY_VALUED_FEATURE	        = 4;
	
	/**
	 * Returns one of the constants PRIMITIVE_FEATURE, HANDLE_FEATURE
	 * or HELPER_FEATURE.
	 */
	public abstract int getType();

	/**
	 * Returns the StructuralFeature
	 */
	public abstract EStructuralFeature getFeature();

    public abstract boolean hasManyValuedFeatures();

    public abstract void getManyValuedFeatures(Connection connection, Map stateIdToItem) throws InternalRepositoryException;
}
