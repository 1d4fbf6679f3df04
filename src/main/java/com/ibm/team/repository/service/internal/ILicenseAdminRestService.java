package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;

/**
 * Services for handling licenses (in the TRS process).
 * <p>
 * To be provided via the extension service element <serviceElement
 * interface="com.ibm.team.repository.service.internal.ILicenseAdminRestService"
 * class="com.ibm.team.repository.service.impl.FakeLicenseAdminProvider"
 * factory="true" scope="createInstance"> <serviceRoute pattern="/licenses">
 * <jazzRepresentation mediaType="application/json">
 * <binding type="com.ibm.team.repository.service.internal.ILicenseAdminRestService"
 * singleton="false"/> </jazzRepresentation> <jazzRepresentation
 * mediaType="application/vnd.ibm.etm.license+json">
 * <binding type="com.ibm.team.repository.service.internal.ILicenseAdminRestService"
 * singleton="false"/> </jazzRepresentation> </serviceRoute>
 * </serviceElement>
 */
public interface ILicenseAdminRestService extends ILicenseCheckerRestService {
	
	/**
	 * Parameter wrapper naming one user and one license, used by both assign and unassign.
	 */
	public static class ParamUserLicensePair implements IParameterWrapper {
		public String userId;
		public String licenseId;
	}

	/**
	 * The user ids arrive as one JSON string, not an array, and share a single license id.
	 */
	public static class ParamUserLicenseMultiple implements IParameterWrapper {
		public String jsonUserIds;
		public String licenseId;
	}

	public static class ParamUserId implements IParameterWrapper {
		public String userId;
	}

	/**
	 * Server and CAL license file contents together with per-operation maximum counts sent as a
	 * JSON string. The commit flag is a Boolean, so it may be null as well as true or false.
	 */
	public static class ParmsPostLicenseInfo implements IParameterWrapper {
		public String serverFile;
		public String[] calFiles;
		public String jsonMaxCounts;
		public String[] operationIds;
		public Boolean commit;
	}

	/**
	 * Names the lease to end for postTerminateLease.
	 */
	public static class ParmsPostTerminateLease implements IParameterWrapper {
		public String leaseId;
	}

	/**
	 * Gets information about the installed license.
	 * 
	 * @return the licence information
	 * @throws TeamRepositoryException
	 */
	ILicensesInfo2 getLicenseInfo() throws TeamRepositoryException;

	/**
	 * Assigns a license to a user.
	 * 
	 * @param pair
	 *            the userId and the licenseId to assign to that user
	 * @throws TeamRepositoryException
	 */
	void postAssignLicense(ParamUserLicensePair pair) throws TeamRepositoryException;

	/**
	 * Assigns a license to multiple users.
	 * 
	 * @param paramUserLicenseMultiple
	 *            the userIds to assign the license to and the licenseId
	 * @throws TeamRepositoryException
	 */
	String postAssignLicenseMultiple(ParamUserLicenseMultiple paramUserLicenseMultiple) throws TeamRepositoryException;

	/**
	 * Unassigns a license from a user.
	 * 
	 * @param pair
	 *            the userId and the licenseId to unassign
	 * @throws TeamRepositoryException
	 */
	void postUnassignLicense(ParamUserLicensePair pair) throws TeamRepositoryException;

	/**
	 * Gets the list of licenses assigned to a user as an array of
	 * licenses.
	 */
	IContributorLicenseType[] getAssignedLicenses(ParamUserId paramUserId) throws TeamRepositoryException;

	/**
	 * Installs license(s) via the contents of the CAL & server license files.
	 * Returns the resulting license information.
	 * 
	 * @throws TeamRepositoryException
	 */
	ILicensesInfo2 postLicenseInfo(ParmsPostLicenseInfo paramPostLicenseInfo) throws TeamRepositoryException;

	/**
	 * Gets information about the total and assigned licenses.
	 * 
	 * @return the used License Info
	 * @throws TeamRepositoryException
	 */
	UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException;

	/**
	 * Terminates the lease for the specified policy.
	 * 
	 * @throws TeamRepositoryException
	 */
	void postTerminateLease(ParmsPostTerminateLease paramPostTerminateLease) throws TeamRepositoryException;

	/**
	 * @return the default license for the current deployment
	 * @throws TeamRepositoryException
	 */
	String getDefaultLicenseId() throws TeamRepositoryException;
}
