/*
 * REST endpoints for an external user registry. They report the registry type, turn basic LDAP
 * settings into query strings, create a contributor for the calling user from registry data,
 * search the registry, and start user synchronization. postComputeLDAPQueries parses a JSON
 * string, splits its attribute mapping into contributor-property-to-LDAP-attribute pairs, and
 * stores four generated query strings in an LDAPPropertyValuesDTO. postCreateUser reads the caller
 * from the current service context, checks that user against the registry, and saves a new
 * contributor. The registry and contributor services are fetched through the inherited getService
 * on each call, and the class holds no state apart from static constants.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryRestService
		extends AbstractService
		implements IExternalUserRegistryRestService {

	/**
	 * Message keys resolved through Messages and then filled in with NLS.bind. The user-related
	 * keys take the user id as their argument, and the processing-error key takes the property
	 * name.
	 */
	private static final String NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY = "ExternalUserRegistryRestService.CannotInitializeExternalUserRegistry"; //$NON-NLS-1$
	private static final String NLS_USER_DOES_NOT_EXIST_IN_EXTERNAL_USER_REGISTRY = "ExternalUserRegistryRestService.UserDoesNotExistInExternalUserRegistry"; //$NON-NLS-1$
	private static final String NLS_NOT_A_VALID_USER = "ExternalUserRegistryRestService.NotAValidUser"; //$NON-NLS-1$
	private static final String NLS_CANNOT_INITIALIZE_CONTRIBUTOR_SERVICE = "ExternalUserRegistryRestService.CannotInitializeContributorService"; //$NON-NLS-1$
	private static final String NLS_PRE_CONDITIONS_NOT_MET_ERROR = "ExternalUserRegistryRestService.PreConditionsNotMetError"; //$NON-NLS-1$
	private static final String NLS_ERROR_PROCESSING = "ExternalUserRegistryRestService.ErrorProcessing"; //$NON-NLS-1$

	/**
	 * Fragments joined by the generate methods to build the query strings. The literal ?1 is
	 * appended unchanged to every user query.
	 */
	private static final String UNDERSCORE = "_";
	private static final String ASTERIX = "*";
	private static final String SPACE = " ";
	private static final String LEFT_PAREN = "(";
	private static final String RIGHT_PAREN = ")";
	private static final String COMMA = ",";
	private static final String EQUALS = "=";
	private static final String SUBSTITUTION = "?1";

	private static final String BASIC_LDAP_PROPERTIES = "basicLDAPProperties";

	/**
	 * Keys read from the parsed JSON object. Each value must be a string, because the getters cast
	 * it.
	 */
	private static final String USER_ATTRIBUTES_MAPPING = "ldap.userAttributesMapping";
	private static final String MEMBERS_OF_GROUP_ATTRIBUTE = "ldap.membersOfGroup";

	/**
	 * Placed literally as the right-hand side of the group query.
	 */
	private static final String USER_DN = "{USER-DN}";

	/**
	 * Keys looked up in the parsed attribute mapping, so the left side of each mapping pair must
	 * use these contributor property names.
	 */
	private static final String USER_ID = IContributor.USERID_PROPERTY;
	private static final String NAME = IContributor.NAME_PROPERTY;

	public ExternalUserRegistryRestService() {

	}

	/**
	 * /getUserRegistryType
	 */
	@Override
	public String getUserRegistryType() throws TeamRepositoryException {
		// A null lookup is turned into a TeamRepositoryException, so callers never receive a null
		// type.
		IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
		if (externalUserRegistryService == null)
			throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY));

		return externalUserRegistryService.getExternalRegistryType();
	}

	/**
	 * /postComputeLDAPQueries
	 */
	@Override
	public LDAPPropertyValuesDTO postComputeLDAPQueries(ParmsLDAPProperties basicProperties) {
		JSONObject basicLDAPProperties;
		try {
			// basicProperties must contain a JSON object as text. An IOException during parsing
			// becomes an IllegalArgumentException whose message names basicLDAPProperties, and the
			// original exception is kept as the cause.
			basicLDAPProperties = JSONObject.parse(new StringReader(basicProperties.basicProperties));
		} catch (IOException e) {
			String message = Messages.getServerString(NLS_ERROR_PROCESSING);
			message = NLS.bind(message, BASIC_LDAP_PROPERTIES);
			IllegalArgumentException iae = new IllegalArgumentException(message, e);
			throw iae;
		}

		// get group member
		String groupMemberProperty = getGroupMember(basicLDAPProperties);

		// get user mapping
		String userMapping = getUserMapping(basicLDAPProperties);
		// If the user id and name properties are mapped to uid and cn, then userIdProperty becomes
		// uid and nameProperty becomes cn.
		Map<String, String> contributorToLDAPMapping = getContributorToLDAPEntryAttributeMapping(userMapping);
		// TODO!!! Handle user id not set
		String userIdProperty = contributorToLDAPMapping.get(USER_ID);
		// TODO!!! Handle name not set
		String nameProperty = contributorToLDAPMapping.get(NAME);

		// find user by user id
		String findUserByUserIdQuery = generateFindUserByUserIdQuery(userIdProperty);

		// find user by name
		String findUserByNameQuery = generateFindUserByNameQuery(nameProperty);

		// find user by any name
		String findUserByAnyNameQuery = generateFindUserByAnyNameQuery(nameProperty);

		// find group for user
		String findGroupsForUserQuery = generateFindGroupsForUserQuery(groupMemberProperty);

		// The four strings are only stored in the DTO. Nothing in this method runs them against a
		// directory.
		LDAPPropertyValuesDTO ldapPropertiesDTO = DtoFactory.eINSTANCE.createLDAPPropertyValuesDTO();
		ldapPropertiesDTO.setFindUsersByUserIdQuery(findUserByUserIdQuery);
		ldapPropertiesDTO.setFindUsersByNameQuery(findUserByNameQuery);
		ldapPropertiesDTO.setFindUsersByAnyNameQuery(findUserByAnyNameQuery);
		ldapPropertiesDTO.setFindGroupsForUserQuery(findGroupsForUserQuery);

		return ldapPropertiesDTO;

	}

	private String getGroupMember(JSONObject basicLDAPProperties) {
		// Returns the raw group-membership attribute name. A value that is not a string makes the
		// cast throw ClassCastException.
		return (String) basicLDAPProperties.get(MEMBERS_OF_GROUP_ATTRIBUTE);
	}

	private String getUserMapping(JSONObject basicLDAPProperties) {
		return (String) basicLDAPProperties.get(USER_ATTRIBUTES_MAPPING);
	}

	/**
	 * The input is split on commas into pairs, then each pair is split on equals. A pair without
	 * both sides makes nextToken throw NoSuchElementException. Text after a second equals is
	 * ignored, and tokens are not trimmed. A repeated left side keeps its last value. Example:
	 * a=uid,b=cn gives {a=uid, b=cn}.
	 */
	private Map<String, String> getContributorToLDAPEntryAttributeMapping(String contributorToLDAPEntryAttribute) {

		final Map<String, String> contributorToLDAPEntryAttributeMapping = new HashMap<String, String>(7);
		final StringTokenizer tokenizer = new StringTokenizer(contributorToLDAPEntryAttribute, COMMA);
		while (tokenizer.hasMoreElements()) {
			final String contributorAndLDAPEntryAttribute = tokenizer.nextToken();
			final StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);
			final String contributorAttributeName = token.nextToken();
			final String ldapEntryAttributeName = token.nextToken();

			contributorToLDAPEntryAttributeMapping.put(contributorAttributeName, ldapEntryAttributeName);
		}
		return contributorToLDAPEntryAttributeMapping;
	}

	/**
	 * Example: uid gives uid=?1.
	 */
	private String generateFindUserByUserIdQuery(String userIdProperty) {
		StringBuffer findUserByUserId = new StringBuffer(30);
		findUserByUserId.append(userIdProperty);
		findUserByUserId.append(EQUALS);
		findUserByUserId.append(SUBSTITUTION);

		return findUserByUserId.toString();
	}

	/**
	 * Works like the user id query but adds a trailing asterisk, so cn gives cn=?1*.
	 */
	private String generateFindUserByNameQuery(String nameProperty) {
		StringBuffer findUserByName = new StringBuffer(30);
		findUserByName.append(nameProperty);
		findUserByName.append(EQUALS);
		findUserByName.append(SUBSTITUTION);
		findUserByName.append(ASTERIX);

		return findUserByName.toString();
	}

	/**
	 * Builds an LDAP OR filter from two wildcard terms. For cn the result is (| (cn=* ?1*)
	 * (cn=*_?1*)), so ?1 may follow a space or an underscore inside the name. The initial capacity
	 * of 70 is only a starting size.
	 */
	private String generateFindUserByAnyNameQuery(String nameProperty) {
		StringBuffer findUserByAnyName = new StringBuffer(70);
		findUserByAnyName.append(LEFT_PAREN);
		findUserByAnyName.append("|");
		findUserByAnyName.append(SPACE);

		findUserByAnyName.append(LEFT_PAREN);
		findUserByAnyName.append(nameProperty);
		findUserByAnyName.append(EQUALS);
		findUserByAnyName.append(ASTERIX);
		findUserByAnyName.append(SPACE);
		findUserByAnyName.append(SUBSTITUTION);
		findUserByAnyName.append(ASTERIX);
		findUserByAnyName.append(RIGHT_PAREN);

		findUserByAnyName.append(SPACE);

		findUserByAnyName.append(LEFT_PAREN);
		findUserByAnyName.append(nameProperty);
		findUserByAnyName.append(EQUALS);
		findUserByAnyName.append(ASTERIX);
		findUserByAnyName.append(UNDERSCORE);
		findUserByAnyName.append(SUBSTITUTION);
		findUserByAnyName.append(ASTERIX);
		findUserByAnyName.append(RIGHT_PAREN);

		findUserByAnyName.append(RIGHT_PAREN);

		return findUserByAnyName.toString();
	}

	/**
	 * Example: member gives member={USER-DN}, with the token kept literally.
	 */
	private String generateFindGroupsForUserQuery(String groupMemberProperty) {
		StringBuffer findGroupsForUser = new StringBuffer(30);
		findGroupsForUser.append(groupMemberProperty);
		findGroupsForUser.append(EQUALS);
		findGroupsForUser.append(USER_DN);

		return findGroupsForUser.toString();
	}

	/**
	 * /postCreateUser
	 * 
	 * The pre-condition that needs to be met in order to invoke
	 * this method is that the contributor is ADMIN.
	 */
	@Override
	public String postCreateUser() throws TeamRepositoryException {
		// The user id and contributor UUID both come from the current service context, not from
		// request parameters.
		ITeamServiceContext serviceContext = TeamServiceContext.getCurrent();

		String userId = serviceContext.getUserid();
		boolean isAdminUser = isAdminUser(userId);

		UUID contributorId = serviceContext.getContributorUUID();
		// There are three outcomes. A contributor with ADMIN_UUID whose user id is exactly ADMIN
		// gets null and nothing is created. Any other contributor UUID is rejected. An ADMIN_UUID
		// contributor with a different user id gets a new contributor created for that id.
		if (contributorId.equals(Contributor.ADMIN_UUID) && isAdminUser) {
			// nothing to do
			return null;
		} else if (!contributorId.equals(Contributor.ADMIN_UUID)) {
			String message = getPreConditionsNotMetError();
			throw new TeamRepositoryException(message);
		} else {
			// create user!
			return createUser(userId);

		}

	}

	private boolean isAdminUser(String userId) {
		// The comparison is case-sensitive. userId must be non-null, or equals is called on null
		// and throws NullPointerException.
		return userId.equals("ADMIN");
	}

	private String createUser(String userId) throws TeamRepositoryException {
		IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
		if (externalUserRegistryService == null)
			throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY));

		// The returned DTO is dereferenced directly. An unknown id is detected by a null external
		// user inside it.
		FetchUserDTO fetchUsersDTO = externalUserRegistryService.fetchUser2(userId);
		IExternalUser fetchedUser = fetchUsersDTO.getExternaluser();
		if (fetchedUser == null) {
			String message = Messages.getClientString(NLS_USER_DOES_NOT_EXIST_IN_EXTERNAL_USER_REGISTRY);
			message = NLS.bind(message, userId);
			throw new TeamRepositoryException(message);
		}
		// Only ERROR severity stops creation. A warning or info status still lets the user
		// through.
		IStatus status = fetchedUser.isValidUser();
		if (status.getSeverity() == IStatus.ERROR) {
			String message = Messages.getClientString(NLS_NOT_A_VALID_USER);
			message = NLS.bind(message, userId);
			throw new TeamRepositoryException(message);
		}
		// The first full name and the first email address are used, so both lists must be
		// non-empty.
		String name = (String) fetchedUser.getFullNames().get(0);
		String emailAddress = (String) fetchedUser.getEmailAddresses().get(0);

		// The contributor is fully built before the contributor service is looked up. If that
		// service is missing, the exception is thrown and nothing is saved.
		IContributor contributorCreated = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributorCreated.setUserId(userId);
		contributorCreated.setEmailAddress(emailAddress);
		contributorCreated.setName(name);

		IContributorService contributorService = getContributorService();
		if (contributorService == null)
			throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_CONTRIBUTOR_SERVICE));
		contributorService.saveContributor(contributorCreated);

		return userId;

	}

	private String getPreConditionsNotMetError() {
		String message = Messages.getClientString(NLS_PRE_CONDITIONS_NOT_MET_ERROR);
		// The message names postCreateUser as the operation whose precondition failed.
		message = NLS.bind(message, "postCreateUser");

		return message;
	}

	/**
	 * /postSearchRegistry
	 */
	@Override
	public ExternalUsersDTO postSearchRegistry(ParmsSearchRegistry searchArgs)
			throws TeamRepositoryException {
		ExternalUsersDTO externalUsersDTO = null;
		IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
		String searchText = searchArgs.searchText;
		// A leading space selects the any-name search and removes that one space. For example, "
		// smi" runs an any-name search for smi, while smi runs the plain name search.
		if (searchText.startsWith(SPACE)) {
			externalUsersDTO = externalUserRegistryService
					.findUsersByAnyName2(searchText.substring(1));
		} else {
			externalUsersDTO = externalUserRegistryService.findUsersByName2(searchText);
		}

		// if invoker says so, return only those users that are not already
		// contributors
		if (searchArgs.hideExistingUsers) {
			// hideExistingUsers is unboxed by the enclosing check, so it must be non-null.
			// Matching users are collected first and removed after the loop, so the list is not
			// changed while it is being iterated.
			List removeUsers = new ArrayList();
			Iterator iterator = externalUsersDTO.getExternalUsers().iterator();
			IContributorService contributorService = getContributorService();
			while (iterator.hasNext()) {
				IExternalUser curUser = (IExternalUser) iterator.next();
				String userId = curUser.getUserId();
				// A user without a user id cannot be matched to a contributor and is always kept.
				if (userId == null)
					continue;
				// A non-null handle means a contributor with that user id already exists, so that
				// registry entry is dropped.
				IContributorHandle existingContribuor = contributorService.fetchContributorByUserId(userId);
				if (existingContribuor != null) {
					removeUsers.add(curUser);
				}
			}
			// Filtering changes the DTO's own list in place, so the object returned is the same
			// one the registry service produced.
			externalUsersDTO.getExternalUsers().removeAll(removeUsers);
			return externalUsersDTO;
		} else {
			return externalUsersDTO;
		}

	}

	/**
	 * Fetched again on every call. Each caller decides how to handle a null result.
	 */
	private IExternalUserRegistryService getExternalUserRegistryService() {
		return getService(IExternalUserRegistryService.class);
	}

	private IContributorService getContributorService() {
		return getService(IContributorService.class);
	}

	/**
	 * /postSynchronizeUsers
	 */
	@Override
	public void postSynchronizeUsers() throws TeamRepositoryException {
		// Hands the whole synchronization to the registry service and returns nothing.
		IExternalUserRegistryService svc = getService(IExternalUserRegistryService.class);
		svc.synchronizeUsers();
	}

}
