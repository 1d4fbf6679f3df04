package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

/**
 * Services for handling checking if an operation is licensed.
 * <p>
 * To be provided via the extension service element:
 * <br/>
 * <serviceElement
 * 					interface="com.ibm.team.repository.service.internal.ILicenseCheckerRestService"
 * 					class="com.ibm.team.repository.service.impl.FakeLicenseCheckerProvider"
 * 					factory="true" scope="request">
 *			<serviceRoute pattern="/licenses/check">
 *				<jazzRepresentation mediaType="application/json">
 *					<binding type="com.ibm.team.repository.service.internal.ILicenseCheckerRestService" singleton="false"/>
 * 				</jazzRepresentation>
 *				<jazzRepresentation mediaType="application/vnd.ibm.etm.license+json">
 * 				<binding type="com.ibm.team.repository.service.internal.ILicenseAdminRestService" singleton="false"/>
 * 			</jazzRepresentation>
 * 				</jazzRepresentation>
 * 			</serviceRoute>
 * 	</serviceElement>
 */
public interface ILicenseCheckerRestService extends ITeamModelledRestService {

	/**
	 * Parameter wrapper holding one operation id to check for a license.
	 */
	public static class ParamOperationId implements IParameterWrapper {	
		public String operationId;
	}
	
	/**
	 * Takes several operation ids at once. getCheckLicenses answers with one status for each
	 * operation.
	 */
	public static class ParamOperationIds implements IParameterWrapper {
		public String[] operationIds;
	}
	
	/**
	 * Check if the provided operationId is licensed.
	 */
	public StatusDTO getCheckLicense(ParamOperationId paramOperation);

	/**
	 * Checks if the provided operations are licensed. Returns an array of status objects for each operation.
	 */
	public StatusDTO[] getCheckLicenses(ParamOperationIds paramOperations);
}
