/*
 * Carries four LDAP query strings: find users by user id, by name or by any name, and find the
 * groups of a user. Each has four accessors, and no format for the strings is fixed here.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

public interface LDAPPropertyValuesDTO extends Helper {
	String getFindUsersByUserIdQuery();
	void setFindUsersByUserIdQuery(String query);
	void unsetFindUsersByUserIdQuery();
	boolean isSetFindUsersByUserIdQuery();

	String getFindUsersByNameQuery();
	void setFindUsersByNameQuery(String query);
	void unsetFindUsersByNameQuery();
	boolean isSetFindUsersByNameQuery();

	String getFindUsersByAnyNameQuery();
	void setFindUsersByAnyNameQuery(String query);
	void unsetFindUsersByAnyNameQuery();
	boolean isSetFindUsersByAnyNameQuery();

	String getFindGroupsForUserQuery();
	void setFindGroupsForUserQuery(String query);
	void unsetFindGroupsForUserQuery();
	boolean isSetFindGroupsForUserQuery();

}
