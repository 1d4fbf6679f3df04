package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;

/**
 * Gives access to the external user registry the server authenticates against.
 */
public interface IExternalUserRegistryService {

    /**
     * Returns the type of the configured user registry, e.g. <code>LDAP</code>.
     *
     * @return the registry type
     */
    String getExternalRegistryType();

    /**
     * Tells whether users and groups can be changed in the registry.
     *
     * @return <code>true</code> if writeable
     */
    boolean isExternalRegistryWriteable();

    /**
     * Tells whether the registry can be searched.
     *
     * @return <code>true</code> if queryable
     */
    boolean isExternalRegistryQueryable();

    /**
     * Returns the user attributes the registry does not let the server change.
     *
     * @return the attribute names
     * @throws TeamRepositoryException on failure
     */
    String[] listAllReadOnlyAttributes() throws TeamRepositoryException;

    /**
     * Fetches a user.
     *
     * @param userId the user id
     * @return the user
     * @throws TeamRepositoryException on failure
     */
    FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException;

    /**
     * Finds the users whose name matches.
     *
     * @param name the name pattern
     * @return the users
     * @throws TeamRepositoryException on failure
     */
    ExternalUsersDTO findUsersByName2(String name) throws TeamRepositoryException;

    /**
     * Finds the users whose user id, name or e-mail address matches.
     *
     * @param name the pattern
     * @return the users
     * @throws TeamRepositoryException on failure
     */
    ExternalUsersDTO findUsersByAnyName2(String name) throws TeamRepositoryException;

    /**
     * Returns the application groups (roles).
     *
     * @return the groups
     * @throws TeamRepositoryException on failure
     */
    IExternalGroup[] listApplicationGroups2() throws TeamRepositoryException;

    /**
     * Returns the groups of a user.
     *
     * @param userId the user id
     * @return the group names
     * @throws TeamRepositoryException on failure
     */
    String[] fetchGroupsForUser(String userId) throws TeamRepositoryException;

    /**
     * Adds a user to a writeable registry.
     *
     * @param userId the user id
     * @param password the password
     * @param name the full name
     * @param emailAddress the e-mail address
     * @param groups the groups of the user
     * @throws TeamRepositoryException on failure
     */
    void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups) throws TeamRepositoryException;

    /**
     * Changes a user of a writeable registry.
     *
     * @param userId the user id
     * @param name the full name
     * @param emailAddress the e-mail address
     * @param groups the groups of the user
     * @throws TeamRepositoryException on failure
     */
    void updateExternalUser(String userId, String name, String emailAddress, String[] groups) throws TeamRepositoryException;

    /**
     * Removes a user or group from a group of a writeable registry.
     *
     * @param userOrGroupId the user or group id
     * @param groupId the group
     * @throws TeamRepositoryException on failure
     */
    void removeFromGroup(String userOrGroupId, String groupId) throws TeamRepositoryException;

    /**
     * Copies the users of the registry into the repository's contributors now, rather than at
     * the next scheduled synchronization.
     *
     * @throws TeamRepositoryException on failure
     */
    void synchronizeUsers() throws TeamRepositoryException;

    /**
     * Changes a user's password.
     *
     * @param userId the user id
     * @param oldPassword the current password
     * @param newPassword the new password
     * @throws TeamRepositoryException on failure
     */
    void changePassword(String userId, String oldPassword, String newPassword) throws TeamRepositoryException;

    /**
     * Checks a user's credentials against the registry.
     *
     * @param userId the user id
     * @param password the password
     * @return <code>true</code> if they are valid
     * @throws TeamRepositoryException on failure
     */
    boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException;
}
