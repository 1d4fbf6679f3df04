package com.ibm.team.repository.common.transport.services;

import java.util.Map;

/**
 * An interface that a service must implement to manage its service requisites
 * If a service makes asynchronous calls or defines threads, it may want to enforce
 * synchronization between the calls and the bindings and unbindings of their service
 * requisites. The synchronization mechanism is expected to be enforced by the services 
 * themselves and is given to them for the sole purpose of interrupting and killing the
 * threads when needed.
 */
public interface IService
{
	/**
	 * The property names the optional requisite, and the service object is passed on bind and on
	 * unbind so the implementation can tell which instance is leaving.
	 */
	public void bindOptionalService(String serviceProperty, Object service);

	public void unbindOptionalService(String serviceProperty, Object service);
	
	/**
	 * Required services arrive together in one map from name to implementation, and are released
	 * together by unbindRequiredServices.
	 */
	public void bindRequiredServices(Map<String, Object> serviceNamesToImplementations);
	
	public void unbindRequiredServices();
	
	public void updateConfigurationProperties(Map<String, Object> properties);
	
	public String getComponentId();
}
