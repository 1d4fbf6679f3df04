package com.ibm.team.repository.common.transport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the transport's services. A service is also the invocation handler of proxies of its
 * service interface; by default a proxied call is passed to the implementation.
 */
public abstract class AbstractTeamService implements ITeamService, InvocationHandler {

    private final Class<?> serviceInterface;

    /**
     * Creates a service.
     *
     * @param serviceInterface the service interface
     * @param classLoader the class loader of the service interface
     * @param version the version of the service interface, may be {@code null}
     * @param serviceData data the kind of service needs, may be {@code null}
     */
    protected AbstractTeamService(Class<?> serviceInterface, ClassLoader classLoader, String version, Object serviceData) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * Passes a proxied call to the implementation.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Looked up on every call, including equals, hashCode and toString, which a proxy also
        // routes here.
        Object implementation = getImplementation();
        if (implementation == null) {
            throw new IllegalStateException("The service " + serviceInterface.getName() + " has no implementation"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            return method.invoke(implementation, args);
        } catch (InvocationTargetException exception) {
            // Rethrowing the cause lets the proxy's caller see the implementation's own exception
            // rather than one wrapped by reflection.
            throw exception.getCause();
        }
    }
}
