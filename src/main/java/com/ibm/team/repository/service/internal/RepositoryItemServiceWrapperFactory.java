/*
 * Wraps each item service instance in a ComponentRepositoryItemService that is bound to the
 * dependent component id and to the context manager service. That service is taken from the
 * prerequisites map, which is keyed by interface class name.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.util.Map;

public class RepositoryItemServiceWrapperFactory implements IServiceProviderWrapperFactory<IRepositoryItemService> {
    
    public IRepositoryItemService createWrappedService(IRepositoryItemService serviceInstance, Map<String, Object> prerequisiteServices, String dependentComponentId) {
        IContextManagerService contentManager = (IContextManagerService) prerequisiteServices.get(IContextManagerService.class.getName());
        IRepositoryItemService protectedService = new ComponentRepositoryItemService(serviceInstance, contentManager, dependentComponentId);
        
        return protectedService;
    }
}
