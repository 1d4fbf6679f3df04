/*
 * REST contract implemented by ExternalUserRegistryRestService. It covers LDAP query computation,
 * creating the calling user, registry search, the registry type and synchronization.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;

public interface IExternalUserRegistryRestService
		extends ITeamModelledRestService {
	LDAPPropertyValuesDTO postComputeLDAPQueries(ParmsLDAPProperties args);

	String postCreateUser() throws TeamRepositoryException;

	ExternalUsersDTO postSearchRegistry(ParmsSearchRegistry args) throws TeamRepositoryException;

	String getUserRegistryType() throws TeamRepositoryException;	
	
	void postSynchronizeUsers() throws TeamRepositoryException;
	
//===========================================================================
// Call parameter wrappers
//===========================================================================

	public final static class ParmsLDAPProperties  implements IParameterWrapper  {
		/**
		 * JSON object text. ExternalUserRegistryRestService parses it and reads its
		 * ldap.userAttributesMapping and ldap.membersOfGroup values.
		 */
		public String basicProperties;
	}
	public final static class ParmsSearchRegistry  implements IParameterWrapper  {
		/**
		 * A leading space switches the implementation to the any-name search.
		 */
		public String searchText;
		/**
		 * Boolean rather than boolean; the implementation unboxes it, so it must be set.
		 */
		public Boolean hideExistingUsers;
	}
}
