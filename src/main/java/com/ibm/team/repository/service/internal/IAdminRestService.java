/*
 * REST contract for administering contributors. It covers saving a contributor, archiving, paged
 * and filtered listing, fetching by UUID, changing a password, bulk creation, listing roles,
 * reading registry info and removing admin roles. Every operation that takes input receives
 * exactly one IParameterWrapper subclass, and the public fields of that wrapper carry the request
 * values.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

public interface IAdminRestService
		extends ITeamModelledRestService {
	/**
	 * Returns a String built from the values in ParmsPostContributor.
	 */
	String postContributor(ParmsPostContributor args) throws TeamRepositoryException;
	
	String postArchiveUser(ParmsPostArchiveUser args);

	ResultSetDTO getContributors(ParmsGetContributors args) throws TeamRepositoryException;

	IExternalGroup[] getAllRoles() throws TeamRepositoryException;

	UserRegistryInfoDTO getUserRegistryInfo() throws TeamRepositoryException;

	ContributorDTO getContributorByUUID(ParmsUUID args) throws TeamRepositoryException;
	
	void postUserPassword(ParmsPostUserPassword args) throws TeamRepositoryException;
	
	String postMultipleNewContributors(ParmsPostMultipleContributors args) throws TeamRepositoryException;
	
	void postRemoveAdminRoles() throws TeamRepositoryException;
	
//===========================================================================
// Call parameter wrappers
//===========================================================================

	public final static class ParmsUUID  implements IParameterWrapper  {
		public String uuid;
	}

	/**
	 * Object-typed fields such as Boolean and Long can be left null, unlike primitive fields.
	 */
	public final static class ParmsPostContributor implements IParameterWrapper {

		public String userId;
		public String stateId;
		public String itemId;
		public String name;
		public String emailAddress;
		public String password;
		/**
		 * Boolean rather than boolean, so a request may leave it unset as null.
		 */
		public Boolean archived;
		public Boolean repoOnly;
		
		// photo attributes
		public Long photoSize;
		public Long photoChecksum;
		public String photoContentType;
		public String photoLocation;
		/**
		 * The JSON-named fields are plain Strings; this interface does not parse them.
		 */
		public String jsonLicenses;
		public String jsonRoles;	
	}
	
	public final static class ParmsPostUserPassword implements IParameterWrapper {

		public String userId;
		public String newPassword;
		public String oldPassword;
	}
	
	public final static class ParmsPostMultipleContributors implements IParameterWrapper {
		/**
		 * All users for the bulk call arrive in this single string.
		 */
		public String jsonUserInfo; 
	}	

	public final static class ParmsPostArchiveUser implements IParameterWrapper {
		
		public String itemId;
		public Boolean archived;
	}
	
	public final static class ParmsGetContributors implements IParameterWrapper {
		
		public String searchTerm;
		public String searchField;
		/**
		 * Integer fields may be null, while the boolean filter flags below default to false when
		 * not set.
		 */
		public Integer pageNum;
		public Integer pageSize;
		public String sortBy;
		public String sortOrder;
		public boolean hideAdmin;
		public boolean hideGuest;
		public boolean hideAdminGuest;
		public boolean hideUnassigned;
		public boolean hideArchivedUsers;
		public boolean isLicenseSearch;
		public boolean onlyArchivedUsers;
		/**
		 * A single String, so any list of users must be packed into it by the caller.
		 */
		public String filterOutUsers;
		
		}
}
