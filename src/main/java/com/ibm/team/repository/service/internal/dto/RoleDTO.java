/*
 * Identifies a role by item id and name, each with get, set, unset and isSet.
 */
package com.ibm.team.repository.service.internal.dto;

public interface RoleDTO {
	String getItemId();
	void setItemId(String id);
	void unsetItemId();
	boolean isSetItemId();
	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();
}
