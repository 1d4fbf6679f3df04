package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.util.Map;

/**
 * Stub wrapper factory implementation for local ILinkService.
 * Additional restrictions on link service APIs are implemented in ComponentLinkService.
 */
public class LinkServiceWrapperFactory implements IServiceProviderWrapperFactory<ILinkService> {

	/**
	 * Every local caller gets its own ComponentLinkService bound to its component ID, which
	 * applies the component-specific restrictions.
	 */
	public ILinkService createWrappedService(ILinkService serviceInstance, Map<String, Object> prerequisiteServices,
			String dependentComponentId) {
		ILinkService protectedService = new ComponentLinkService(serviceInstance, prerequisiteServices, dependentComponentId);
		return protectedService;
	}
}
