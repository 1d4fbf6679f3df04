package com.ibm.team.repository.common.transport.services;

import com.ibm.team.repository.common.transport.AbstractTeamService;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Method;

/**
 * A non remoted service handler for a local service. This "handler" provides access
 * simplicity for local bundle registered services. No state information is maintained
 * by this instance.
 */
public class LocalTeamService extends AbstractTeamService {

    /**
     * Calls go directly to this object, never through a proxy.
     */
    private Object implementation;
    
    public LocalTeamService(Class serviceInterface, Object implementation, ClassLoader classloader, String version) {
        // The last superclass argument is always null for local services.
        super(serviceInterface, classloader, version, null);
        this.implementation = implementation;
    }

    @Override
	public Object getImplementation() {
        return implementation;
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Local services are reached through getImplementation only, so any call routed through a
        // proxy fails with this exception.
        throw new IllegalStateException(NLS.bind("{0} objects are not invoked via proxies", LocalTeamService.class.getName(), new Object[0])); //$NON-NLS-1$
    }
}
