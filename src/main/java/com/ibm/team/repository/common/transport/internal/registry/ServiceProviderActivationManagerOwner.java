/*
 * Connects one service provider descriptor to the bundle activation machinery inherited from
 * AbstractActivationManagerOwner. The overridden hooks answer the base class from that descriptor,
 * and the interface class for each provided service comes from the map given at construction.
 * getService is the entry point. It rethrows an earlier activation failure and starts the
 * IBundleActivationManager with this owner on first use. It then calls doActivate, optionally
 * checks a filter against the exported properties, and returns the exported service looked up by
 * interface name.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import java.util.Dictionary;
import java.util.Map;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

public class ServiceProviderActivationManagerOwner extends AbstractActivationManagerOwner {

    /**
     * Keys looked up through Messages.getServerString to build the text of thrown exceptions.
     */
    private static final String NLS_FAILED_TO_FIND_SERVICE_WITH_MATCHING_FILTER="ServiceProviderActivationManagerOwner.FailedToFindServiceWithMatchingFilter";

    private static final String NLS_FAILED_TO_LOAD_SERVICE_CLASS_FROM_BUNDLE="ServiceProviderActivationManagerOwner.FailedToLoadServiceClassFromBundle";

    private static final String NLS_FAILED_TO_START_START="ServiceProviderActivationManagerOwner.FailedToStartService";


    private IServiceProviderElementDescriptor serviceProviderElementDescriptor;

    /**
     * Keyed by provided service descriptor. The caller's map is stored as given, so later changes
     * to it are visible to getInterfaceClass.
     */
    private Map<IProvidedServiceElementDescriptor,Class<?>>serviceClasses;

    public ServiceProviderActivationManagerOwner(IBundleActivationManager bundleActivationManager, IServiceProviderElementDescriptor serviceProviderElementDescriptor, Map<IProvidedServiceElementDescriptor,Class<?>>serviceClasses){
        super(bundleActivationManager);
        this.serviceClasses=serviceClasses;
        setServiceProviderElementDescriptor(serviceProviderElementDescriptor);
    }

    private BundleContext getBundleContext() {
        return getServiceProviderElementDescriptor().getBundleContext();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.AbstractActivationManagerOwner#getInterfaceClass(com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor)
     */
    @Override
    protected Class<?> getInterfaceClass(IProvidedServiceElementDescriptor providedService){
        // Returns null for a provided service that has no entry in the map.
        Class<?> interfaceClass=serviceClasses.get(providedService);
        return interfaceClass;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.AbstractActivationManagerOwner#getComponentId()
     */
    @Override
    protected String getComponentId() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor=getServiceProviderElementDescriptor();
        String componentId=serviceProviderElementDescriptor.getComponentIdAttribute();
        return componentId;
    }

    @Override
    protected IService getImplementation(boolean cache) throws TeamServiceRegistryException {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor=getServiceProviderElementDescriptor();
        // The cache flag is passed unchanged to the descriptor.
        IService service=serviceProviderElementDescriptor.getImplementation(cache);
        return service;
    }

    @Override
    protected Class<?> getImplementationClass() throws TeamServiceRegistryException{
        Class<?> serviceProviderElementImplementationClass=null;
        IServiceProviderElementDescriptor serviceProviderElementDescriptor=getServiceProviderElementDescriptor();
        try{
            serviceProviderElementImplementationClass=serviceProviderElementDescriptor.getImplementationClass();
        }
        catch(ClassNotFoundException exception){
            // A missing class is wrapped in TeamServiceRegistryException, with a message built
            // from the class attribute and the bundle's symbolic name and the
            // ClassNotFoundException kept as cause.
            String implementationClassAttribute=serviceProviderElementDescriptor.getImplementationClassAttribute();
            String bundleSymbolicName=serviceProviderElementDescriptor.getBundleSymbolicName();
            String message=Messages.getServerString(NLS_FAILED_TO_LOAD_SERVICE_CLASS_FROM_BUNDLE);
            Object[] nlsArguments=new Object[]{bundleSymbolicName};
            message=NLS.bind(message,implementationClassAttribute,nlsArguments);
            throw new TeamServiceRegistryException(message,exception);
        }
        return serviceProviderElementImplementationClass;
    }

    @Override
    protected String getImplementationClassName() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor=getServiceProviderElementDescriptor();
        String implementationClassName=serviceProviderElementDescriptor.getImplementationClassAttribute();
        return implementationClassName;
    }

    @Override
    protected IProvidesElementDescriptor getProvidesElementDescriptor() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor=getServiceProviderElementDescriptor();
        IProvidesElementDescriptor providesElementDescriptor=serviceProviderElementDescriptor.getProvidesElementDescriptor();
        return providesElementDescriptor;
    }

    public <T>T getService(Class<T>serviceInterfaceClass) throws TeamServiceRegistryException {
        // A null filter skips the exported property check.
        T t=getService(serviceInterfaceClass,null);
        return t;
    }

    public <T>T getService(Class<T>serviceInterfaceClass, Filter filter) throws TeamServiceRegistryException {
        String name=serviceInterfaceClass.getName();
        // A failure recorded by an earlier activation is rethrown before any start attempt, so a
        // failed provider fails on every later call too.
        TeamServiceRegistryException activationException=getActivationException();
        if(activationException!=null){
            throw activationException;
        }
        IBundleActivationManager bam=getBundleActivationManager();
        // The manager is started with this object as owner only while not started; any exception
        // from start is wrapped, with the implementation class name in the message.
        if(!isStarted()){
            try{
                bam.start(getBundleContext(),this);
            }
            catch(Exception exception){
                String messagePattern=Messages.getServerString(NLS_FAILED_TO_START_START);
                String implementationClassName=getImplementationClassName();
                Object[] nlsArguments=new Object[0];
                String message=NLS.bind(messagePattern,implementationClassName,nlsArguments);
                throw new TeamServiceRegistryException(message,exception);
            }
        }
        doActivate(true);
        if(filter!=null){
            // The exported properties for the interface name are matched against the OSGi filter;
            // the raw Dictionary cast fits the wildcard type to Filter.match.
            Dictionary<?,?>properties=bam.getExportedServiceProperties(name);
            boolean match=filter.match((Dictionary) properties);
            if(!match){
                String messagePattern=Messages.getServerString(NLS_FAILED_TO_FIND_SERVICE_WITH_MATCHING_FILTER);
                Object[] nlsArguments=new Object[]{filter};
                String message=NLS.bind(messagePattern,name,nlsArguments);
                throw new TeamServiceRegistryException(message);
            }
        }
        // The cast is unchecked and erased at run time, so a service that does not implement T
        // fails with ClassCastException only where the caller uses the result.
        @SuppressWarnings("unchecked")
        T t=(T)bam.getExportedService(name);
        return t;
    }

    /**
     * Hands the base class the same provider descriptor as its service element descriptor.
     */
    @Override
    protected IAbstractServiceElementDescriptor getServiceElementDescriptor() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor=getServiceProviderElementDescriptor();
        return serviceProviderElementDescriptor;
    }

    private IServiceProviderElementDescriptor getServiceProviderElementDescriptor() {
        return serviceProviderElementDescriptor;
    }

    private void setServiceProviderElementDescriptor(IServiceProviderElementDescriptor serviceProviderElementDescriptor) {
        this.serviceProviderElementDescriptor = serviceProviderElementDescriptor;
    }
}
