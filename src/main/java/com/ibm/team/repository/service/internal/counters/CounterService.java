/*
 * Exposes the counter operations as a service by forwarding each call to the CounterManager that
 * getManager returns when the object is constructed. The binding and configuration callbacks do
 * nothing, and the component id is looked up in the service provider registry.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.IService;

import java.util.Map;

public class CounterService implements ICounterService, IService {
    /**
     * Set during construction, before any subclass fields are initialised, so a subclass override
     * of getManager must not rely on its own fields.
     */
    private CounterManager manager = getManager();
    
    /**
     * Returns the shared INSTANCE manager; a subclass can return another manager, such as
     * CACHE_INSTANCE, to keep a separate set of counters.
     */
    protected CounterManager getManager() {
        return CounterManager.INSTANCE;
    }

    public IRangeCounter createRangeCounter(String group, String name, String facet) {
        return manager.createRangeCounter(group, name, facet);
    }

    public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
        return manager.createIntegralRangeCounter(group, name, facet);
    }

    public IScalarCounter createScalarCounter(String group, String name, String facet) {
        return manager.createScalarCounter(group, name, facet);
    }

    public void decrementCounter(IScalarCounter counter, long count) {
        manager.decrementCounter(counter, count);
    }

    /**
     * Unlike increment, update and reset, the manager's delete reads the counter's group, name and
     * facet directly, so a null counter throws NullPointerException instead of being ignored.
     */
    public void deleteCounter(ICounter counter) {
        manager.deleteCounter(counter);
    }

    public ICounter[] getAllCounters() {
        return manager.getAllCounters();
    }

    public ICounter getCounter(String group, String name, String facet) {
        return manager.getCounter(group, name, facet);
    }

    public ICounter[] getCountersByGroup(String name) {
        return manager.getCountersByGroup(name);
    }

    public String[] getGroups() {
        return manager.getGroups();
    }

    public void incrementCounter(IScalarCounter counter, long count) {
        manager.incrementCounter(counter, count);
    }

    public void resetAllCounters() {
        manager.resetAllCounters();
    }

    public void resetCounter(ICounter counter) {
        manager.resetCounter(counter);
    }

    public void updateCounter(IRangeCounter counter, double value) {
        manager.updateCounter(counter, value);
    }

    /**
     * The interface gives this a different name from updateCounter, but it routes to the manager's
     * long overload of updateCounter.
     */
    public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value) {
        manager.updateCounter(counter, value);
    }
    
	/**
	 * The binding and configuration callbacks are left empty, so bound services and configuration
	 * properties are ignored.
	 */
	public void bindDetectedService(String serviceName, Object service) {		
	}
	public void bindOptionalService(String serviceName, Object service) {		
	}
	public void bindRequiredServices(Map<String, Object> services) {		
	}
	public void unbindDetectedService(String serviceName, Object service) {		
	}
	public void unbindOptionalService(String serviceName, Object service) {		
	}
	public void unbindRequiredServices() {
	}
	public void updateConfigurationProperties(Map<String, Object> configProps) {		
	}

	/**
	 * Asks the shared service provider registry for the id it holds for this instance.
	 */
	public String getComponentId() {
		return ServiceProviderRegistry.INSTANCE.getComponentId(this);
	}
}
