/*
 * Builds a flat map from service URI to version string. It walks every installed component and
 * each of that component's service URIs, and skips null component or URI arrays and null versions.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class ServiceVersionInitializer extends AbstractService implements
		IWebUIInitializer {

	@Override
	public JSONObject getInitializationData() {
		JSONObject serviceVersionDictionary = new JSONObject();
		String[] components = getComponentService().getInstalledComponents();
		if (components != null) {
			for (String componentId : components) {
				String[] serviceURIs = getComponentService().getServiceURIs(componentId);
				if (serviceURIs != null) {
					for (String serviceURI : serviceURIs) {
					  // The map is keyed by URI alone, so if two components report the same URI,
					  // the later component's version overwrites the earlier one.
					  String version = getComponentService().getServiceVersion(componentId, serviceURI);
					  if (version != null) {
					    serviceVersionDictionary.put(serviceURI, version);
					  }
					}
				}
			}
		}
		return serviceVersionDictionary;
	}

	/**
	 * Looks up the component service on each call; the loops above call it for every lookup rather
	 * than holding a reference.
	 */
	private IComponentService getComponentService() {
		return getService(IComponentService.class);
	}

}
