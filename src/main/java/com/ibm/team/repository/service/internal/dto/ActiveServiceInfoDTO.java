/*
 * Pairs a list of active service entries with a current-time stamp. The list has no setter, only
 * get, unset and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface ActiveServiceInfoDTO {

	List getServices();
	void unsetServices();
	boolean isSetServices();
	long getCurrentTime();
	void setCurrentTime(long currentTime);
	void unsetCurrentTime();
	boolean isSetCurrentTime();

}
