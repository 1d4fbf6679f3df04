package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

/**
 * Check permission to retrieve content using application manager layer API.
 * 
 * This checker enforces the following rules:
 * <ul>
 * <li>internal item contents are always allowed</li>
 * <li>everything is allowed if read permission checking is disabled</li>
 * <li>only application managed item contents are allowed</li>
 * </ul>
 */
public class AppManagedContentReadAccessChecker extends
		AbstractContentReadAccessChecker {

	public AppManagedContentReadAccessChecker(
			IContextManagerService contextMgrService) {
		super(contextMgrService);
	}

	/**
	 * Order matters: internal contents pass even when read permission is enabled, and the disabled
	 * check comes before the application-managed test so disabled checking lets every type
	 * through.
	 */
	public void assertPermission(StoredContent storedContent)
		throws TeamRepositoryException {
        if (isInternal(storedContent)) {
            // there is no permission checking for internal item contents
			return;
		}
        if (!isReadPermissionEnabled()) {
        	// read permission checking is disabled
        	return;
        }
		if (isApplicatedManaged(storedContent)) {
			return;
		}

		// this call must not be used to retrieve content of common item types
		throw new IllegalArgumentException(
						"IInternalContentService#retrieveApplicationManagedContent must not be used " +
						"to retrieve content associated with public or protected items");
	}

}
