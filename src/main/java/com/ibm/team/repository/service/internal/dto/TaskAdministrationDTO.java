/*
 * Holds two task lists, scheduled tasks and post-outermost-transaction tasks. Each list has only a
 * getter, an unset call and an is-set check.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface TaskAdministrationDTO {
	List getScheduledTaskDTOs();

	void unsetScheduledTaskDTOs();

	boolean isSetScheduledTaskDTOs();

	List getPostOutermostTransactionTaskDTOs();

	void unsetPostOutermostTransactionTaskDTOs();

	boolean isSetPostOutermostTransactionTaskDTOs();
}
