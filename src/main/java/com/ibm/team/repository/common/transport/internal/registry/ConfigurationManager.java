/*
 * Keeps one ServiceConfiguration per service descriptor, along with a shared store of property
 * overrides. getConfiguration creates a configuration on the first request and caches it, so later
 * requests for the same descriptor get the same object. A lookup by implementation class name
 * first scans the cache and then asks the registry for the descriptor. The constructor registers a
 * listener on the registry that drops a cached configuration when its extension is removed.
 * Override values are read from and written to an OverridablePropertyFileServerConfiguration, and
 * setOverrideValue also keeps an existing JVM system property in step.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.internal.configuration.OverridablePropertyFileServerConfiguration;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.provision.IProvisionService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

class ConfigurationManager
{
	/**
	 * Cache keyed by descriptor. Every access synchronizes on this map, so the map itself is the
	 * lock for the cache.
	 */
	private Map<IAbstractServiceElementDescriptor, ServiceConfiguration> configs;
	private OverridablePropertyFileServerConfiguration configOverrides;
	private IServiceProviderRegistry registry;


	ConfigurationManager(IServiceProviderRegistry registry)
	{
		if (registry == null)
		{
			throw new IllegalArgumentException("registry must not be null");
		}

		this.registry = registry;
		this.configs = new HashMap<IAbstractServiceElementDescriptor, ServiceConfiguration>();

		this.configOverrides = new OverridablePropertyFileServerConfiguration();

		// The listener is registered in the constructor, so removals are tracked from the moment
		// the manager exists.
		registry.addListener(createServiceRegistryListener());

		return;
	}


	private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> createServiceRegistryListener()
	{
		class ServiceRegistryListener extends BasicExtensionRegistryReaderListener<IServiceProviderElementDescriptor>
		{
			/**
			 * Only removals are handled here. Other callbacks keep the behavior inherited from
			 * BasicExtensionRegistryReaderListener.
			 */
			public void handleExtensionRemoved(IConfigurationElement configurationElement, IServiceProviderElementDescriptor descriptor) throws Exception
			{
				removeConfiguration(descriptor);

				return;
			}
		}

		return new ServiceRegistryListener();
	}

	/**
	 * Creates a configuration object for the given service descriptor.  The
	 * configuration object is cached so that later requests for configuration
	 * with the same <code>descriptor</code> will return the same object.
	 * 
	 * @param descriptor the service descriptor
	 */
	void addConfiguration(IAbstractServiceElementDescriptor descriptor)
	{
		getConfiguration(descriptor);
		
		return;
	}


	ServiceConfiguration getConfiguration(IAbstractServiceElementDescriptor descriptor)
	{
		if (descriptor == null) {
			throw new IllegalArgumentException("descriptor must not be null");
		}

		synchronized (this.configs) {
			ServiceConfiguration config = this.configs.get(descriptor);
	
			if (config == null) {
				// The manager passes itself to each new configuration, which shares this manager's
				// override store through it.
				config = new ServiceConfiguration(descriptor, this);
				this.configs.put(descriptor, config);
			}
	
			return config;
		}
	}


	ServiceConfiguration getConfiguration(String serviceImplementationClassName)
	{
		if (serviceImplementationClassName == null) {
			throw new IllegalArgumentException("serviceImplementationClassName must not be null");
		}

		synchronized (this.configs) {
			Iterator<Map.Entry<IAbstractServiceElementDescriptor, ServiceConfiguration>> iterator;

			iterator = this.configs.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<IAbstractServiceElementDescriptor,ServiceConfiguration> entry;

				entry = iterator.next();

				// Linear scan of the cached entries, comparing the implementation class attribute
				// with an exact, case-sensitive String.equals.
				if (entry.getKey().getImplementationClassAttribute().equals(serviceImplementationClassName)) {
					return entry.getValue();
				}
			}

			IServiceProviderElementDescriptor descriptor = this.registry.getServiceProviderElementDescriptor(serviceImplementationClassName);

			// The nested getConfiguration call takes the same lock again, which Java monitors
			// allow. A descriptor found here gets cached, so the next lookup by the same name is
			// answered by the scan. Returns null when the registry has no descriptor for the
			// class.
			return descriptor == null ? null : getConfiguration(descriptor);
		}
	}

	
	String getOverrideString(String propertyName)
	{
		return this.configOverrides.getString(propertyName);
	}


	void loadProperties(String uriString) throws IOException {
		this.configOverrides.loadProperties(uriString);
	}


	void removeConfiguration(IAbstractServiceElementDescriptor descriptor)
	{
		synchronized (this.configs) {
			this.configs.remove(descriptor);
		}
		
		return;
	}


	void setOverrideValue(String propertyName, String propertyValue)
	{
		this.configOverrides.setProperty(propertyName, propertyValue);

		// Keep an already existing system property in sync with the override.
		String value = System.getProperty(propertyName);
		// Only properties that already exist are touched. If system property "p" is "a",
		// setOverrideValue("p", null) clears it and setOverrideValue("p", "b") sets it to "b". If
		// "p" is unset, system properties stay as they are.
		if (value != null) {
			if (propertyValue == null) {
				System.clearProperty(propertyName);
			}
			else {
				System.setProperty(propertyName, propertyValue);
			}
		}
		return;
	}


	/**
	 * Sets the provisioning service to use for this server.
	 * @param provisionService the service to use
	 */
	public void setProvisionService (IProvisionService provisionService ) {
		this.configOverrides.setProvisionService (provisionService);
	}

	/**
	 * Returns the URL or filesystem path of the url containing the configuration.
	 * 
	 * @return URL or filesystem path of the url containing the configuration
	 */
	public String getContextConfigurationUrl()
	{
		return this.configOverrides.getLocation();
	}
}
