package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.PermissionDeniedException;

/**
 * Checks the current user's membership in the repository groups (roles).
 */
public interface IPermissionService {

    /** The names of all repository groups (roles). */
    String[] ALL_GROUPS = new String[] { "JazzAdmins", "JazzUsers", "JazzGuests" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Checks that the current user is a member of the given group.
     *
     * @param groupName the group name
     * @throws PermissionDeniedException if the user is not a member
         */
    void assertPermission(String groupName) throws PermissionDeniedException;

    /**
     * Checks that the current user is a member of the given group.
     *
     * @param groupName the group name
     * @param message the message of the exception thrown when the user is not a member
     * @throws PermissionDeniedException if the user is not a member
         */
    void assertPermissionWithMessage(String groupName, String message) throws PermissionDeniedException;
}
