/*
 * Package-private callback that applies new property values to a ServiceConfiguration.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;

import java.util.Map;

interface IConfigurationUpdateProcessor {

	/**
	 * Failures surface as TeamServiceRegistryException.
	 */
	void processUpdate(ServiceConfiguration config, Map<String, String> newProperties) throws TeamServiceRegistryException;

}
