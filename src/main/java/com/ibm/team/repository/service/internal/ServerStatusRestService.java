/*
 * Builds diagnostic DTOs that describe the running server: its registered components and their
 * services, per-service configuration, calls executing right now, service availability, VM and
 * memory facts, and database health. getComponents merges three registries into one map keyed by
 * component id: component descriptors first, then service providers, then extension services. Ids
 * not yet in the map get bare placeholder components through getComponentDto.
 * getComponentsWithServiceConfig builds on getComponents, and both service-status entry points go
 * through fetchServiceStatus. The class keeps no instance state beyond its two constants, so each
 * call builds fresh DTOs.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IComponentRegistry;
import com.ibm.team.repository.common.internal.util.IModelElementDescriptor;
import com.ibm.team.repository.common.internal.util.IServiceElementDescriptor;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.diagnostics.ExecutingServiceMonitor;
import com.ibm.team.repository.service.internal.diagnostics.RootServiceData;
import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceVisibility;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ServerStatusRestService extends AbstractService implements IServerStatusRestService {

    // JSON key read by postStatusForServices; its value must be an array whose elements are
    // interface-name strings.
    private static final String SERVICE_NAMES = "serviceNames";

    // Oldest acceptable J9 class library build date (yyyyMMdd)
    private static final int LEGAL_J9_JCL_TIMESTAMP = 20090505;

    // Order matters: descriptor-based DTOs go in first, so that service providers can find their
    // REMOTE entries by interface name and add implementation classes to them instead of adding
    // LOCAL duplicates.
    @Override
    public ComponentDTO[] getComponents() {
        IComponentRegistry registry = ComponentRegistry.INSTANCE;
        List<IComponentElementDescriptor> componentDescriptors = registry.getComponentDescriptors();
        int numberOfComponentDescriptors = componentDescriptors.size();
        // Presizes the map so filling it does not trigger a rehash; for example, 9 descriptors
        // give 9*4/3+1 = 13.
        int capacity = estimateHashedCollectionSize(numberOfComponentDescriptors);
        Map<String, ComponentDTO> byComponentId = new HashMap<String, ComponentDTO>(capacity);
        for (IComponentElementDescriptor componentDescriptor : componentDescriptors) {
            ComponentDTO componentDto = buildComponentDTO(componentDescriptor);
            String id = componentDto.getId();
            // If two descriptors share an id, the later one replaces the earlier in the map.
            byComponentId.put(id, componentDto);
        }
        // add services from the service provider registry.
        addServicesFromServiceProviders(byComponentId);
        // add services from the extension service registry.
        addServicesFromExtensionServiceRegistry(byComponentId);

        // The array follows HashMap iteration order, so callers get components in no stable order.
        Collection<ComponentDTO> foundComponents = byComponentId.values();
        int numberOfFoundComponents = foundComponents.size();
        ComponentDTO[] componentDtos = new ComponentDTO[numberOfFoundComponents];
        foundComponents.toArray(componentDtos);
        return componentDtos;
    }
    
    // Wraps each component from getComponents with the configuration of its services. A service or
    // extension service appears only if it has an implementation class name and its configuration
    // lookup succeeds. A component is still returned when none of its services qualify.
    @Override
    public ComponentConfigDTO[] getComponentsWithServiceConfig() {
        
        List results = new ArrayList();
        ComponentDTO[] allComponents = this.getComponents();
        // The configuration service is looked up once, before the loop, and reused for every
        // service.
        IServerConfigurationRestService configService = this.getService(IServerConfigurationRestService.class);
        
        for(ComponentDTO curComponent : allComponents) {
            
            // Create a ComponentConfigDTO from the ComponentDTO
            ComponentConfigDTO curComponentConfig = DtoFactory.eINSTANCE.createComponentConfigDTO();
            curComponentConfig.setComponentInfo(curComponent);
            
            // Loop over the "services"
            List services = curComponent.getServices();
            // Copies the raw list into a typed array so that the enhanced for loop can use
            // ServiceDTO directly.
            ServiceDTO[] serviceDTOs = (ServiceDTO[])services.toArray(new ServiceDTO[services.size()]);            
            for(ServiceDTO curService : serviceDTOs) {
                
                // Create the ComponentServiceConfigDTO from the ServiceDTO
                ComponentServiceConfigDTO curServiceConfig = DtoFactory.eINSTANCE.createComponentServiceConfigDTO();
                
                // Call the repository configuration service for this service
                IServerConfigurationRestService.ParamsGetServiceConfiguration params = 
                    new IServerConfigurationRestService.ParamsGetServiceConfiguration();
                params.implementationClassName = curService.getImplementationClassName();
                
                // Descriptor-based REMOTE services get an implementation class only when a service
                // provider in addServicesFromServiceProviders matched their interface name, so
                // unmatched ones are skipped here.
                if(params.implementationClassName != null) {
                    try {
                        ServiceConfigurationDTO serviceConfig = configService.getServiceConfiguration(params);
                        curServiceConfig.setConfig(serviceConfig);
                        curServiceConfig.setService(curService);
                        // The config, the service and the list entry are set only after the lookup
                        // returns. A TeamRepositoryException therefore leaves curServiceConfig
                        // unused, and that service is left out of the result.
                        curComponentConfig.getServices().add(curServiceConfig);
                    } catch(TeamRepositoryException ex) {
                    }
                }
            }
            
            // Loop over the extension services
            List extensionServices = curComponent.getExtensionServices();
            ExtensionServiceDTO[] extensionServiceDTOs = (ExtensionServiceDTO[])extensionServices.toArray(new ExtensionServiceDTO[extensionServices.size()]);
            for(ExtensionServiceDTO curService : extensionServiceDTOs) {
                
                // Create the ComponentExtensionServiceConfigDTO from the ExtensionServiceDTO
                ComponentExtensionServiceConfigDTO curServiceConfig = DtoFactory.eINSTANCE.createComponentExtensionServiceConfigDTO();
                
                // Call the repository configuration service for this service
                IServerConfigurationRestService.ParamsGetServiceConfiguration params = 
                    new IServerConfigurationRestService.ParamsGetServiceConfiguration();
                // Extension services take this name from the registry's implementation-class
                // attribute, so the null check depends only on that attribute.
                params.implementationClassName = curService.getImplementationClassName();
                
                if(params.implementationClassName != null) {
                    try {
                        ServiceConfigurationDTO serviceConfig = configService.getServiceConfiguration(params);
                        curServiceConfig.setConfig(serviceConfig);
                        curServiceConfig.setService(curService);
                        // Same pattern as the services loop: a failed lookup adds nothing for this
                        // extension service.
                        curComponentConfig.getExtensionServices().add(curServiceConfig);
                    }catch(TeamRepositoryException ex) {
                    }
                }
             }
            
            // Add this ComponentConfigDTO to the results list
            results.add(curComponentConfig);
        }
        
        // The ArrayList is raw, so the typed array passed to toArray gives the
        // ComponentConfigDTO[] return type.
        return (ComponentConfigDTO[])results.toArray(new ComponentConfigDTO[results.size()]);
    }

    /**
     * Adds all the service names provided in the extension service registry.
     * 
     * @param byComponentId
     *            the map of all components placed in lookup-table based on the component id.
     */
    private void addServicesFromExtensionServiceRegistry(Map<String, ComponentDTO> byComponentId) {
        // The registry groups extension descriptors by component id string; each entry is attached
        // to that component's DTO.
        Map<String, List<IExtensionServiceElementDescriptor<?>>> extensionsByComponent =
                ExtensionServiceRegistry.INSTANCE.getExtensionsByComponent();
        for (Map.Entry<String, List<IExtensionServiceElementDescriptor<?>>> entry : extensionsByComponent
                .entrySet()) {
            String componentId = entry.getKey();
            // Creates an id-only component DTO when the extension's component id was not among the
            // registered component descriptors.
            ComponentDTO componentDto = getComponentDto(byComponentId, componentId);
            List<IExtensionServiceElementDescriptor<?>> extensions = entry.getValue();
            for (IExtensionServiceElementDescriptor<?> extensionDescriptor : extensions) {
                String serviceName = extensionDescriptor.getImplementationClassAttribute();
                ExtensionServiceDTO serviceDto =
                        DtoFactory.eINSTANCE.createExtensionServiceDTO();
                serviceDto.setImplementationClassName(serviceName);
                // Unlike service providers, this adds without checking for duplicates, so an
                // implementation class listed twice yields two entries.
                componentDto.getExtensionServices().add(serviceDto);
            }
        }

    }

    /**
     * Adds all the service provider names to the component.
     * 
     * @param byComponentId
     *            the map of all components placed in lookup-table based on the component id.
     */
    private void addServicesFromServiceProviders(Map<String, ComponentDTO> byComponentId) {
        // Each provider descriptor names its component and the interfaces it provides; its
        // implementation class is recorded on every interface it provides.
        IServiceProviderRegistry registry = ServiceProviderRegistry.INSTANCE;
        for (IServiceProviderElementDescriptor service : registry.getServiceProviderElementDescriptors()) {
            String componentId = service.getComponentIdAttribute();
            ComponentDTO componentDto = getComponentDto(byComponentId, componentId);
            List<IProvidedServiceElementDescriptor> providedServices = service.getProvidesElementDescriptor().getProvidedServiceElementDescriptors();
            for (IProvidedServiceElementDescriptor providedService : providedServices) {
                String serviceName = providedService.getInterfaceAttribute();
                // Looking up by interface name merges with entries made in buildComponentDTO.
                // Those keep their REMOTE visibility and alias, and only interfaces not found get
                // a new LOCAL entry.
                ServiceDTO serviceDto = findServiceByInterface(componentDto, serviceName);
                if (serviceDto == null) {
                    serviceDto = DtoFactory.eINSTANCE.createServiceDTO();
                    serviceDto.setInterfaceName(serviceName);
                    String uriAlias = providedService.getUriAliasAttribute();
                    if (uriAlias != null) {
                        serviceDto.setAliasName(uriAlias);
                    }
                    serviceDto.setVisibililty(ServiceVisibility.LOCAL_LITERAL);
                    componentDto.getServices().add(serviceDto);
                }
                // Set on both found and new entries; if two providers in one component offer the
                // same interface, the later provider's class overwrites the earlier one.
                serviceDto.setImplementationClassName(service.getImplementationClassAttribute());
            }
        }

    }

    /**
     * Returns the component DTO by its id, based on a cache (the map).
     * 
     * @param byComponentId
     *            the map of all already known component DTOs.
     * @param componentId
     *            the id of the searched component.
     * @return the component with given id
     */
    private ComponentDTO getComponentDto(Map<String, ComponentDTO> byComponentId,
            String componentId) {
        // Returns the cached DTO, or creates an id-only one and registers it so that later lookups
        // for that id return the same object.
        ComponentDTO componentDto = byComponentId.get(componentId);
        if (componentDto == null) {
            componentDto = DtoFactory.eINSTANCE.createComponentDTO();
            componentDto.setId(componentId);
            byComponentId.put(componentId, componentDto);
        }
        return componentDto;
    }

    /**
     * Returns the best length which has to be passed to the constructor of a
     * map, given the size of the collection which shall be inserted into the
     * map. According to {@link HashMap}, we will need 4/3 of that size.
     * 
     * @param capacity
     *            the number of items which will be inserted into the map.
     * @return the number of elements which has to be passed to the map
     *         constructor.
     */
    private int estimateHashedCollectionSize(int capacity) {
        // An empty or negative count gives 0, which HashMap accepts as an initial capacity.
        if (capacity <= 0) {
            return 0;
        }
        // capacity is the maximal number of elements which will be added to the
        // map. the loadfactor is currently fixed to 3/4. So we have to consider
        // the loadfactor for the initial map capacity. Moreover, we add 1 to it
        // to consider for the round to the next lower int value in the
        // conversion to int.
        int size = capacity * 4 / 3 + 1;
        // For example, 3 entries give 3*4/3+1 = 5; HashMap rounds that up to a table of 8, with a
        // resize threshold of 6 at the default load factor.
        return size;
    }

    /**
     * Returns the service descriptor by the given interface name.
     * 
     * @param dto
     *            the dto in which to look for a given service.
     * @param interfaceName
     *            the name of the service's interface (must not be
     *            <code>null</code>)
     * @return the service or <code>null</code>, if no interface with the
     *         given interface name is found.
     */
    private ServiceDTO findServiceByInterface(ComponentDTO dto, String interfaceName) {
        // Linear scan of the component's services. Every listed service needs a non-null interface
        // name, because equals is called on it rather than on the argument.
        Iterator iterator = dto.getServices().iterator();
        while (iterator.hasNext()) {
            ServiceDTO serviceDto = (ServiceDTO) iterator.next();
            if (serviceDto.getInterfaceName().equals(interfaceName))
                return serviceDto;
        }
        return null;
    }

    // Creates a component DTO from its descriptor; the service elements become REMOTE service DTOs
    // whose interface names are resolved through the provider registry's alias table.
    private ComponentDTO buildComponentDTO(IComponentElementDescriptor descriptor) {
        ComponentDTO dto = DtoFactory.eINSTANCE.createComponentDTO();
        dto.setId(descriptor.getIdAttribute());
        dto.setName(descriptor.getNameAttribute());
        IModelElementDescriptor modelElementDescriptor = descriptor
                .getModelElementDescriptor();
        if (modelElementDescriptor != null) {
            // The model URI is set only when a model element exists; otherwise it stays unset.
            dto.setModelURI(modelElementDescriptor.getUriAttribute());
        }
        List services = dto.getServices();
        List<IServiceElementDescriptor> serviceElementDescriptors = descriptor
                .getServiceElementDescriptors();
        for (IServiceElementDescriptor serviceElementDescriptor : serviceElementDescriptors) {
            ServiceDTO serviceDto = DtoFactory.eINSTANCE.createServiceDTO();
            String uri = serviceElementDescriptor.getUriAttribute();
            // If the URI is an alias known to the provider registry, the resolved name becomes the
            // interface and the URI is kept as the alias; otherwise the URI itself is taken as the
            // interface name.
            String serviceName = ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(uri);
            if (serviceName == null) { // without alias
                serviceDto.setInterfaceName(uri);                    
            } else { // with alias for the interface name
                serviceDto.setInterfaceName(serviceName);
                serviceDto.setAliasName(uri);
            }
            
            // REMOTE marks services declared on component descriptors, in contrast to the LOCAL
            // visibility given to services known only from providers.
            serviceDto.setVisibililty(ServiceVisibility.REMOTE_LITERAL);
            services.add(serviceDto);
        }
        return dto;
    }

    @Override
    public StatusDTO getServiceStatus(
            IServerStatusRestService.ParamsSingleInterfaceName args) {
        // Delegates directly; a null interface name in args raises IllegalArgumentException in
        // fetchServiceStatus.
        return fetchServiceStatus(args.interfaceName);
    }

    /**
     * Fetches the status for the given service. This method does not create any
     * kind of exception when failing to retrieve the required service.
     * 
     * @param interfaceName
     *            the interface name of the service to fetch the status for.
     * @return the <code>StatusDTO</code> object filled with the status of the
     *         given service.
     */
    private StatusDTO fetchServiceStatus(String interfaceName) {
        // The explicit check also covers null elements that postStatusForServices passes through
        // from the posted JSON array.
        if (interfaceName == null) {
            throw new IllegalArgumentException("interface name must not be null");
        }
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        try {
            // just checking for existence
            OsgiServicesManager.INSTANCE.getService(interfaceName);
            status.setCode(StatusCode.OK_LITERAL);
            status.setMessage(Messages.getClientString("_NoId.ServerStatusRestService.ServiceIsAvailable"));
        } catch (TeamServiceRegistryException exp) {
            // The registry exception is recorded on the DTO rather than propagated, so one
            // unavailable service never aborts a batch request.
            status.setErrorStatus(exp);
        }
        // Set on both outcomes so that callers can match each status to the name they asked about.
        status.setInterfaceName(interfaceName);
        return status;
    }

    @Override
    public ActiveServiceInfoDTO getActiveServiceInfo() {
        // Snapshot of the root service calls in flight at this moment.
        RootServiceData[] services = ExecutingServiceMonitor
                .getCurrentlyExecutionServices();
        ActiveServiceInfoDTO infoDto = DtoFactory.eINSTANCE
                .createActiveServiceInfoDTO();
        // The server's current time goes alongside each startTime, so clients can work out elapsed
        // durations against the same clock.
        infoDto.setCurrentTime(System.currentTimeMillis());
        for (RootServiceData service : services) {
            ActiveServiceDTO serviceDto = DtoFactory.eINSTANCE
                    .createActiveServiceDTO();
            // Only the method name is sent, not its declaring class or signature.
            serviceDto.setMethod(service.getMethod().getName());
            serviceDto.setService(service.getService());
            serviceDto.setStartTime(service.getStartTime());
            // The stack is taken now, not when the call began. A thread that has already finished
            // returns an empty stack array, which renders as an empty string.
            serviceDto.setStacktrace(renderThreadStack(service.getThread()));
            serviceDto.setUserId(service.getUserId());
            infoDto.getServices().add(serviceDto);
        }
        return infoDto;
    }

    private String renderThreadStack(Thread thread) {
        StackTraceElement[] elements = thread.getStackTrace();
        // Fifty characters per frame is only a sizing hint for the builder; longer frames just
        // grow it.
        StringBuilder builder = new StringBuilder(elements.length * 50);
        for (StackTraceElement element : elements) {
            builder.append(element.toString());
            builder.append('\n');
        }
        return builder.toString();
    }

    // Parses a JSON object whose serviceNames array lists interface names and returns one status
    // per name, in array order.
    @Override
    public StatusDTO[] postStatusForServices(IServerStatusRestService.ParamsServiceNames parms)
            throws TeamRepositoryException {
        JSONArray namesArray = null;
        try {
            JSONObject jsonObject = JSONObject.parse(new StringReader(
                    parms.jsonString));
            // A value that is not a JSON array fails this cast with ClassCastException, which is
            // not caught here.
            namesArray = (JSONArray) jsonObject.get(SERVICE_NAMES);
            // A missing key raises IllegalArgumentException. Only IOException is caught below, so
            // this propagates to the caller unchanged.
            if (namesArray == null) {
                throw new IllegalArgumentException(NLS.bind("{0} must not be null",
                        SERVICE_NAMES));
            }
        } catch (IOException e) {
            // Only read failures from the parser are turned into a TeamRepositoryException; the
            // IOException is not attached as its cause.
            throw new TeamRepositoryException("Unable to read the given parameter");
        }
        StatusDTO[] statusDtos = new StatusDTO[namesArray.size()];
        int i = 0;
        for (Object serviceName : namesArray) {
            // Each element is cast to String; a null element reaches fetchServiceStatus and raises
            // IllegalArgumentException there.
            String name = (String) serviceName;
            StatusDTO serviceStatus = fetchServiceStatus(name);
            statusDtos[i++] = serviceStatus;
        }
        return statusDtos;
    }

    
    // Returns a localized message when the VM is judged unsupported and null otherwise, and
    // getServerInfo stores that value as the VM error message.
    private String checkVM() {
        String vendor = System.getProperty("java.vm.vendor");
        if(vendor.contains("IBM Corporation")) {
            // Is this a supported J9 VM?
            String jclVersion = System.getProperty("java.jcl.version");
            // Reads the first eight characters of java.jcl.version as a decimal number; for
            // example, a version starting "20080101" gives 20080101, which is below 20090505 and
            // yields the message.
            if(Integer.parseInt(jclVersion.substring(0, 8), 10)<LEGAL_J9_JCL_TIMESTAMP) {
                return Messages.getClientString("ServerStatusRestService.UnsupportedVM");
            }
        }
        return null;
    }
    
    @Override
    public ServerInfoDTO getServerInfo() {
        
        ServerInfoDTO serverInfo = DtoFactory.eINSTANCE.createServerInfoDTO();
        
        // Time/uptime
        long startTime = RepoServiceBundleActivator.getStartTime();
        // Uptime in milliseconds since the start time recorded by the bundle activator.
        long uptime = System.currentTimeMillis() - startTime;
        serverInfo.setUptime(uptime);
        
        // Version
        String version = RepoServiceBundleActivator.getProductVersion();
        serverInfo.setVersion(version);
        
        // Build ID
        String buildId = RepoServiceBundleActivator.getBuildId();
        serverInfo.setBuildId(buildId);
        
        // Database stuff
        boolean isDatabaseServiceAvailable = 
            getOptionalService(IDatabaseStateService.class)!=null;
        // True only means the database state service could be obtained; no database query is made
        // here, unlike getDatabaseStatus.
        serverInfo.setDatabaseAvailable(isDatabaseServiceAvailable);
        
        // Memory stuff
        Runtime runtime = Runtime.getRuntime();
        // Free and total memory describe the heap as currently allocated; max memory is the
        // ceiling the JVM may grow it to.
        serverInfo.setFreeMemory(runtime.freeMemory());
        serverInfo.setTotalMemory(runtime.totalMemory());
        serverInfo.setMaxMemory(runtime.maxMemory());
        
        // Version and info about the VM
        serverInfo.setJavaVersion(System.getProperty("java.version"));
        serverInfo.setVmVendor(System.getProperty("java.vm.vendor"));
        serverInfo.setVmName(System.getProperty("java.vm.name"));
        serverInfo.setVmInfo(System.getProperty("java.vm.info"));
        // Null when checkVM finds no problem.
        serverInfo.setVmErrorMessage(checkVM());
        
        serverInfo.setUsingRepositoryRoles(false);
        
        return serverInfo;
    }

    // Turns IllegalArgumentException from getService into null so that absence can be tested; any
    // other exception still propagates.
    private <T> T getOptionalService(Class<T> clazz) {
        try {
            return getService(clazz);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Ids encode the outcome: 1 means the database is configured, 2 means a service lookup or pool
    // error, and 3 means the database does not exist. The status starts as ERROR so that every
    // early return carries an error code.
    @Override
    public StatusDTO getDatabaseStatus() {
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        status.setCode(StatusCode.ERROR_LITERAL);
        try {
            IConnectionPoolService connectionPoolService =
                    OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
            IConnectionPool pool = connectionPoolService.getConnectionPool();
            
            // check whether the connection pool can return connections    
            try {
                // Borrows one connection and hands it straight back; a TeamRepositoryException
                // from either call counts as the pool being unusable.
                Connection connection = pool.getConnection();
                pool.releaseConnection(connection);
            } catch (TeamRepositoryException e)
            {
                status.setErrorStatus(e);
                status.setId(2);
                return status;
            }                
        } catch (TeamServiceRegistryException e) {
            // When the registry exception wraps a cause, the cause is recorded instead of the
            // wrapper.
            if(e.getCause() == null) {
                status.setErrorStatus(e);
            } else {
                status.setErrorStatus(e.getCause());
            }
            status.setId(2);
            return status;
        }

        try {
            IDatabaseStateService stateService =
                    OsgiServicesManager.INSTANCE.getServiceByClass(IDatabaseStateService.class);
            // A missing database is reported with a message and id 3, but the code is left at
            // ERROR.
            if (!stateService.databaseExists()) {
                status.setMessage(Messages.getClientString("ServerStatusRestService.DatabaseNotConfiguredForJazz"));
                status.setId(3);
                return status;
            }
        } catch (TeamServiceRegistryException e) {
            if(e.getCause() == null) {
                status.setErrorStatus(e);
            } else {
                status.setErrorStatus(e.getCause());
            }
            status.setId(2);
            return status;
        } catch (TeamRepositoryException e) {
            status.setErrorStatus(e);
            status.setId(2);
            return status;
        }
        
        // Reached only when the pool hands out a connection and the database exists.
        status.setCode(StatusCode.OK_LITERAL);
        status.setMessage(Messages.getClientString("_NoId.ServerStatusRestService.DatabaseConfiguredCorrectly"));
        status.setId(1);
        
        return status;
    }

}
