/*
 * Assigns roles to one contributor, identified by item id and name, through a list of role item
 * ids that has no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface RoleAssignmentDTO {
	String getContributorItemId();
	void setContributorItemId(String id);
	void unsetContributorItemId();
	boolean isSetContributorItemId();
	String getContributorName();
	void setContributorName(String name);
	void unsetContributorName();
	boolean isSetContributorName();
	List getRoleItemIds();;
	void unsetRoleItemIds();
	boolean isSetRoleItemIds();
}
