/*
 * Guards service calls by group membership: both methods throw PermissionDeniedException unless
 * the current request context reports the user in the named group, and assertPermission first
 * builds a localized message naming the user id and the group.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.nls.Messages;

/**
 * Checks the current user's membership in a repository group (a role of the web request, see
 * {@link TeamServiceContext#isUserInRole(String)}).
 */
public class PermissionService extends AbstractService implements IPermissionService {

    private static final String NLS_NOT_IN_GROUP = "PermissionService.NotInGroup"; //$NON-NLS-1$

    public void assertPermission(String groupName) throws PermissionDeniedException {
        String pattern = Messages.getClientString(NLS_NOT_IN_GROUP);
        // The message is built before the check runs, so the pattern and the user id are looked up
        // even when the user is in the group.
        assertPermissionWithMessage(groupName, NLS.bind(pattern, TeamServiceContext.getCurrent().getUserid(), groupName));
    }

    public void assertPermissionWithMessage(String groupName, String message) throws PermissionDeniedException {
        if (!TeamServiceContext.getCurrent().isUserInRole(groupName)) {
            throw new PermissionDeniedException(message);
        }
    }
}
