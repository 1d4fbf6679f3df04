package com.ibm.team.repository.common.service.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A service implementation as declared by a service provider.
 */
public class ServiceImplementation implements IServiceImplementation {

    private final String implementationClassName;

    private final List<IServiceInterface> providedServiceInterfaces;

    private final List<String> requiredServiceInterfaceNames;

    private final List<String> optionalServiceInterfaceNames;

    /**
     * Creates an implementation.
     *
     * @param implementationClassName the implementation class name
     * @param providedServiceNames the names of the interfaces it provides
     * @param requiredServiceNames the names of the interfaces it requires
     * @param optionalServiceNames the names of the interfaces it can use
     */
    public ServiceImplementation(String implementationClassName, List<String> providedServiceNames,
            List<String> requiredServiceNames, List<String> optionalServiceNames) {
        this.implementationClassName = implementationClassName;
        List<IServiceInterface> provided = new ArrayList<IServiceInterface>(providedServiceNames.size());
        for (String name : providedServiceNames) {
            // Each provided interface points back at this implementation. ServiceInterface only
            // stores the reference, so its methods must not be called from here while the fields
            // below are still null.
            provided.add(new ServiceInterface(name, this));
        }
        this.providedServiceInterfaces = Collections.unmodifiableList(provided);
        // Copies, so later changes to the caller's lists do not show here; a null list throws
        // NullPointerException.
        this.requiredServiceInterfaceNames = Collections.unmodifiableList(new ArrayList<String>(requiredServiceNames));
        this.optionalServiceInterfaceNames = Collections.unmodifiableList(new ArrayList<String>(optionalServiceNames));
    }

    /**
     * Returns the interfaces the implementation provides.
     */
    public List<IServiceInterface> getProvidedServiceInterfaces() {
        // Returned as is; the list is unmodifiable, so callers cannot change what the
        // implementation provides.
        return providedServiceInterfaces;
    }

    /**
     * Names the implementation and the interfaces it needs.
     */
    @Override
    public String toString() {
        return implementationClassName + " requires " + requiredServiceInterfaceNames //$NON-NLS-1$
                + ", optionally uses " + optionalServiceInterfaceNames; //$NON-NLS-1$
    }

    /**
     * An interface provided by an implementation.
     */
    private static final class ServiceInterface implements IServiceInterface {

        private final String interfaceName;

        private final IServiceImplementation provider;

        ServiceInterface(String interfaceName, IServiceImplementation provider) {
            this.interfaceName = interfaceName;
            this.provider = provider;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        @Override
        public String toString() {
            // No cycle: the provider's toString prints required and optional names, not the
            // provided interfaces.
            return interfaceName + " provided by " + provider; //$NON-NLS-1$
        }
    }
}
