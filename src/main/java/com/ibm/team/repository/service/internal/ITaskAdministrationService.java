package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;

/**
 * Services for administering the server tasks.
 * <p>
 * To be provided via the extension service element <br/>
 * <serviceElement interface="com.ibm.team.repository.service.internal.ITaskAdministrationService" class=
 * "com.ibm.team.repository.service.impl.TaskAdministrationService" factory="true" scope="singleton">
 * <serviceReference interface="com.ibm.team.repository.service.profiling.TaskProfilingRegistry"/>
 * <serviceRoute pattern="/taskadmin">
 * <jazzRepresentation mediaType="application/json">
 * <binding type="com.ibm.team.repository.service.internal.ITaskAdministrationService" singleton="false"/>
 * </jazzRepresentation>
 * </serviceRoute>
 * </serviceElement>
 */
public interface ITaskAdministrationService extends ITeamModelledRestService {
	
	/**
	 * Gets a snapshot of the current server tasks
	 * @return the active {@link TaskAdministrationDTO} or <code>null</code> if no tasks are found
	 */
	public TaskAdministrationDTO getTaskAdministrationDTO() throws TeamRepositoryException;
	
}
