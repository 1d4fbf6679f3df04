/*
 * Reports, as a single boolean under "canGrantPermission", whether the current caller passes a
 * permission check against "JazzAdmins".
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class CanGrantPermissionInitializer extends AbstractService implements IWebUIInitializer {

	private static final String CAN_GRANT_PERMISSION = "canGrantPermission"; //$NON-NLS-1$
	
	@Override
	public JSONObject getInitializationData() {
		JSONObject canGrantPermission = new JSONObject();
		IPermissionService service = getService(IPermissionService.class);
		try {
			// A denied check arrives as a PermissionDeniedException rather than as a return value,
			// so true is stored only when no exception is thrown; other exception types are not
			// caught here and propagate.
			service.assertPermission("JazzAdmins"); //$NON-NLS-1$
			canGrantPermission.put(CAN_GRANT_PERMISSION, Boolean.TRUE);
		} catch (PermissionDeniedException e) {
			canGrantPermission.put(CAN_GRANT_PERMISSION, Boolean.FALSE);
		}
		return canGrantPermission;
	}

}
