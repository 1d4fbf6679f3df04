package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

/**
 * Services for managing the server side storage of server status data.
 * <p>
 * To be provided via the extension service element <br/>
 * <serviceElement interface="com.ibm.team.repository.service.internal.IServerStatusRestService"
 * class="com.ibm.team.repository.service.impl.ServerStatusRestService" factory="true" scope="request">
 * <serviceReference interface="com.ibm.team.repository.common.admin.IServerStatusService"/>
 * <serviceRoute pattern="/status">
 * <jazzRepresentation mediaType="application/json">
 * <binding type="com.ibm.team.repository.service.internal.IServerStatusRestService" singleton="false"/>
 * </jazzRepresentation>
 * </serviceRoute>
 * </serviceElement>
 */

public interface IServerStatusRestService extends ITeamModelledRestService {

	/**
	 * Fully qualified name of the interface that the service implements.
	 */
	public static final class ParamsSingleInterfaceName implements IParameterWrapper {
		public String interfaceName;
	}
	
	/**
	 * The service names to query, sent as a single JSON string.
	 */
	public static final class ParamsServiceNames implements IParameterWrapper {
		public String jsonString;
	}

	/**
	 * Gets all registered components.
	 * 
	 * @return array of {@link ComponentDTO}, or <code>null</code> if no matching service was found
	 */
	public ComponentDTO[] getComponents();
	
	/**
	 * Gets all registered components with all their services.
	 * 
	 * @return array of {@link ComponentConfigDTO}, or <code>null</code> if no matching service was found
	 */
	public ComponentConfigDTO[] getComponentsWithServiceConfig();
	
	/**
	 * Gets the status of the given service.
	 * 
	 * @param params - holds the fully qualified name of the interface that the service implements
	 * @return {@link StatusDTO} containing the status, or <code>null</code> if no matching service was found
	 */
	public StatusDTO getServiceStatus(final ParamsSingleInterfaceName params);
	
	/**
	 * Gets the status of the database.
	 * 
	 * @return {@link StatusDTO} containing the status
	 */
	public StatusDTO getDatabaseStatus();
	
	/**
	 * Gets the info of the active services.
	 * 
	 * @return {@link ActiveServiceInfoDTO}
	 */
	public ActiveServiceInfoDTO getActiveServiceInfo();
	
	/**
	 * Gets the statuses of the provided services.
	 * 
	 * @return array of {@link StatusDTO}
	 * @throws TeamRepositoryException 
	 */
	public StatusDTO[] postStatusForServices(final ParamsServiceNames params) throws TeamRepositoryException;
	
	/**
	 * Gets the server info.
	 * 
	 * @return the {@link ServerInfoDTO} containing the server info.
	 */
	public ServerInfoDTO getServerInfo();
}
