package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentPermissionParticipant;
import com.ibm.team.repository.service.internal.license.LicenseItemAccessController;
import com.ibm.team.repository.service.internal.oauth.OAuthItemAccessController;

/**
 * Component permission participant for the repository. It determines whether
 * the current request is authorized for specific repository items whose
 * access is governed by their own access controllers.
 */
public class RepositoryPermissionParticipant extends AbstractService implements IComponentPermissionParticipant {
    /**
     * Determines if the current request is authorized for each of the given
     * items; items of other types are not authorized.
     */
    public boolean[] isAuthorizedItems(IManagedItem[] items) throws TeamRepositoryException {
        // Java initializes boolean arrays to false, so every item not matched below stays
        // unauthorized.
        boolean[] authorizations = new boolean[items.length];
        
        // Results are positional: authorizations[i] answers for items[i].
        for (int i=0; i<items.length; i++) {
            IManagedItem item = items[i];
            if (item instanceof OAuthConsumerRegistration) {
                // OAuthConsumerRegistrations are governed by the OAuth access controller.
                authorizations[i] = OAuthItemAccessController.isCurrentThreadAllowedAccess();
            } else if (item instanceof LicenseKey) {
                // LicenseKeys are governed by the license access controller.
                authorizations[i] = LicenseItemAccessController.isCurrentThreadAllowedAccess();
            }
        }
        
        return authorizations;
    }
}
