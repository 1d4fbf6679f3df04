/*
 * Supplies one shared ComponentProperties instance whose property prefix is the PREFIX constant
 * from IRepositoryServicePropertyConstants.
 */
package com.ibm.team.repository.service.internal.property;

import com.ibm.team.repository.common.util.ComponentProperties;
import com.ibm.team.repository.common.util.IComponentProperties;

public class RepositoryServiceProperties extends ComponentProperties {
	final public static IComponentProperties INSTANCE = new RepositoryServiceProperties();

	protected String getPropertyPrefix() {
		return IRepositoryServicePropertyConstants.PREFIX;
	}
}
