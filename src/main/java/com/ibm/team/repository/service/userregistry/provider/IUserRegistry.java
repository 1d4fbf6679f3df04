/*
 * Contract for a user directory: lookups return IExternalUser records, two boolean methods report
 * whether the directory can be queried and written, and the remaining methods manage accounts,
 * passwords, group membership and credential checks, with failures reported as
 * TeamRepositoryException.
 */
package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IUserRegistry {

	// Methods for Reading user data

	String[] listAllReadOnlyAttributes() throws TeamRepositoryException;

	IExternalUser fetchUser(String user) throws TeamRepositoryException;

	IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException;
	
	IExternalUser[] findUsersByName(String name) throws TeamRepositoryException;
	
	// returns -1 for no maximum
	int getMaxLimitForUserSearchQuery() throws TeamRepositoryException;

	boolean isQueryable();

	boolean isWriteable();

	void addExternalUser(String userID, String fullName, String emailAddress, String password, String[] groups) throws TeamRepositoryException;

	void updateExternalUser(String userID, String fullName, String emailAddress, String[] groups) throws TeamRepositoryException;
	
	/**
	 * Same arguments as updateExternalUser except for the groups array.
	 */
	void updateExternalUser2(String userID, String fullName, String emailAddress) throws TeamRepositoryException;

	void changePassword(String userID, String oldPassword, String newPassword) throws TeamRepositoryException;

	String resetPassword(String userId) throws TeamRepositoryException;
	
	/**
	 * The first argument may be a user or a group id, and the target group comes second.
	 */
	void addToGroup(String userOrGroupID, String groupID) throws TeamRepositoryException;

	void removeFromGroup(String userOrGroupID, String groupID) throws TeamRepositoryException;
	
	void removeExternalUser(String userID) throws TeamRepositoryException;

	String[] fetchGroupsForUser(String user) throws TeamRepositoryException;

	/**
	 * The group comes first here and the user second, the reverse of addToGroup and
	 * removeFromGroup.
	 */
	boolean isMember(String groupUri, String user) throws TeamRepositoryException;

	boolean validateUserCredentials(String username, String password) throws TeamRepositoryException;
}
