package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

/**
 * Services for managing the server side storage of server configuration data.
 * <p>
 * To be provided via the extension service element <br/>
 * <serviceElement interface="com.ibm.team.repository.service.internal.IServerConfigurationRestService" class=
 * "com.ibm.team.repository.service.impl.ServerConfigurationRestService" factory="true" scope="request">
 * <serviceReference interface="com.ibm.team.repository.common.admin.IServerConfigurationService"/>
 * <serviceRoute pattern="/configuration">
 * <jazzRepresentation mediaType="application/json">
 * <binding type="com.ibm.team.repository.service.internal.IServerConfigurationRestService" singleton="false"/>
 * </jazzRepresentation>
 * </serviceRoute>
 * </serviceElement>
 */
public interface IServerConfigurationRestService extends ITeamModelledRestService {

	/**
	 * Parameter wrapper for {@link IServerConfigurationRestService#getServiceConfiguration(ParamsGetServiceConfiguration)}
	 */
	public static final class ParamsGetServiceConfiguration implements IParameterWrapper {
		
		/**
		 * Fully qualified class name of the service whose configuration is wanted.
		 */
		public String implementationClassName;
	}
	
	/**
	 * Parameter wrapper for {@link IServerConfigurationRestService#postConfigurationUpdates(ParamsConfigurationUpdates)}
	 */
	public static final class ParamsConfigurationUpdates implements IParameterWrapper {
		
		/**
		 * The configuration updates to post, sent as a single serialized string.
		 */
		public String updates;
	}
	
	/**
	 * Parameter wrapper for {@link IServerConfigurationRestService#postConfigurationValidation(ParamsConfigurationValidation)}
	 */
	public static final class ParamsConfigurationValidation implements IParameterWrapper {
		
		/**
		 * Same string form of updates as for posting. The fast flag asks for a quicker validation.
		 */
		public String updates;
		public boolean fast;
	}

	/**
	 * Gets the server configuration data.
	 * 
	 * @param params parameters
	 * @return server configuration data
	 * @throws TeamRepositoryException
	 */
	public ServiceConfigurationDTO getServiceConfiguration(final ParamsGetServiceConfiguration params) throws TeamRepositoryException;
	
	/**
	 * Posts the new configuration values.
	 * 
	 * @param params parameters
	 * @throws TeamRepositoryException
	 */
	public void postConfigurationUpdates(final ParamsConfigurationUpdates params) throws TeamRepositoryException;

	/**
	 * Posts the new configuration values for validation.
	 * 
	 * @param params parameters
	 * @return {@link PropertyStatusDTO}[]
	 * @throws TeamRepositoryException
	 */
	public PropertyStatusDTO[] postConfigurationValidation(final ParamsConfigurationValidation params) throws TeamRepositoryException;
}
