package com.ibm.team.repository.common.service.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service interfaces known to the server, each with the implementations that provide it.
 */
public class ServiceGraph {

    /**
     * Keyed by interface name; insertion order keeps toString output in the order names were first
     * added.
     */
    private final Map<String, List<IServiceInterface>> interfaces = new LinkedHashMap<String, List<IServiceInterface>>();

    /**
     * Adds provided service interfaces.
     *
     * @param serviceInterfaces the interfaces
     */
    public synchronized void addServiceInterfaces(List<IServiceInterface> serviceInterfaces) {
        for (IServiceInterface serviceInterface : serviceInterfaces) {
            String name = serviceInterface.getInterfaceName();
            List<IServiceInterface> providers = interfaces.get(name);
            if (providers == null) {
                providers = new ArrayList<IServiceInterface>(1);
                interfaces.put(name, providers);
            }
            // ServiceInterface keeps Object's equals, so only the same instance counts as a
            // duplicate; two implementations that provide one name are both listed.
            if (!providers.contains(serviceInterface)) {
                providers.add(serviceInterface);
            }
        }
    }

    /**
     * Lists the interfaces and their providers.
     */
    @Override
    public synchronized String toString() {
        return interfaces.toString();
    }
}
