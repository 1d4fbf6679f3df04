/*
 * Wraps a query service in a SecureQueryService. The wrapper is built from the caller's dependent
 * component id and the context manager found among the prerequisite services.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.util.Map;

/**
 * IServiceProviderWrapperFactory which creates a {@link SecureQueryService}
 * 
 */
public class QueryServiceWrapperFactory implements
		IServiceProviderWrapperFactory<IQueryService> {

	public IQueryService createWrappedService(IQueryService service,
			Map prerequisiteServices, String dependentComponentId) {
		// Prerequisites are keyed by interface class name. If no context manager is present, null
		// is passed on to SecureQueryService.
		final IContextManagerService contextManager = (IContextManagerService)prerequisiteServices.get(IContextManagerService.class.getName());
		IQueryService protectedService = new SecureQueryService(service, contextManager, dependentComponentId);
		return protectedService;
	}

}
