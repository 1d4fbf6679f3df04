/*
 * Supplies AuditableStateAdapter instances through EMF's adapter factory mechanism, claiming only
 * that exact adapter class and exposing one shared static instance.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;

public class AuditableStateAdapterFactory extends AdapterFactoryImpl {
	
	public boolean isFactoryForType(Object type) {
	    if (type == AuditableStateAdapter.class) {
	      return true;
	    }
		return false;
	}

	/**
	 * Ignores the target and builds a new adapter on each call.
	 */
	protected Adapter createAdapter(Notifier target) {
	    return new AuditableStateAdapter();
	}
	
	public static AuditableStateAdapterFactory INSTANCE = new AuditableStateAdapterFactory();

}
