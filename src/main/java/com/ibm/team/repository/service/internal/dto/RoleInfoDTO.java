/*
 * Read-only access to two lists, roles and role assignments, each with an unset call and an is-set
 * check.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface RoleInfoDTO {
	List getRoleDTOs();

	void unsetRoleDTOs();

	boolean isSetRoleDTOs();

	List getRoleAssignmentDTOs();

	void unsetRoleAssignmentDTOs();

	boolean isSetRoleAssignmentDTOs();
}
