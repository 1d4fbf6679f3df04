/*
 * Supplies a wrapper for each dependent component that asks for IInternalContextManagerService: it
 * is built from the real service and that component's id, and the prerequisiteServices map is not
 * used.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.util.Map;

/*
 * Wraps the context manager service in a SecureInternalContextManagerService
 * for the dependent component.
 */
@SuppressWarnings("rawtypes")
public class ContextManagerServiceWrapperFactory implements IServiceProviderWrapperFactory<IInternalContextManagerService> {

	/**
	 * Builds a new wrapper on every call; nothing is cached.
	 */
	@Override
	public IInternalContextManagerService createWrappedService(IInternalContextManagerService service, Map prerequisiteServices, String dependentComponentId) {
		IInternalContextManagerService protectedService = new SecureInternalContextManagerService(service, dependentComponentId);
		return protectedService;
		
	}
}
