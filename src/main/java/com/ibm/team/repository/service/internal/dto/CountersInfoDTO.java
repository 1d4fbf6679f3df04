/*
 * Top-level holder for a list of counter groups. The list has no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface CountersInfoDTO {
	List getGroups();
	void unsetGroups();
	boolean isSetGroups();
}
