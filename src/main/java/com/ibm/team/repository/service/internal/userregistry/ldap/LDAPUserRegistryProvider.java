/*
 * Plugs an LDAP-backed registry into the generic provider framework: createRegistry builds an
 * LDAPUserRegistry around this provider, which can read configuration back through the two
 * package-private property accessors.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

/**
 * LDAP provider for User Registry
 */
public class LDAPUserRegistryProvider extends AbstractUserRegistryProvider {
	
	Object getProperty(String propId) {
		return getConfigurationProperty(propId);
	}
	String getStringProperty(String propId) {
		return getStringConfigProperty(propId);
	}
	
	@Override
	protected IUserRegistry createRegistry() throws TeamRepositoryException {
		return new LDAPUserRegistry(this);
	}
    
	@Override
	protected void refreshRegistryProperties(IUserRegistry registry) {
	    // The cast relies on the registry having come from createRegistry; the LDAP config
	    // properties are reloaded before the superclass refresh runs.
	    LDAPUserRegistry ldapregistry = (LDAPUserRegistry)registry;
		ldapregistry.refreshConfigProperties();
		super.refreshRegistryProperties(registry);
	}
}
