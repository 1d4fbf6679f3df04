/*
 * Synchronizes repository contributors with the members of configured LDAP groups.
 * synchronizeUsers first checks the registry type, the caller's JazzAdmins permission and the LDAP
 * license. It then opens its own LdapContext and searches the group base DN for the configured
 * groups. Each member value of each group is fetched as a user entry, either by DN or by user id
 * depending on the registry setting, and handed to syncUser. syncUser either creates a missing
 * contributor with the default license or updates the name or email when LDAP holds exactly one
 * differing value, and records every outcome as a change event. Communication failures get one
 * retry on a newly created context. propertiesToTest is instance state that each run resets and
 * that syncUser reads.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.userregistry.IInternalUserRegistryService;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class LDAPNightlySyncService extends AbstractService implements ILDAPNightlySyncService {
    
    /**
     * Result codes of isNameChanged and isEmailAddressChanged; syncUser stops syncing a user on
     * AMBIGUOUS and saves only when at least one check returns UPDATED.
     */
    private final static int EQUAL = 0;
    private final static int UPDATED = 1;
    private final static int AMBIGUOUS = 2;
    /**
     * Compared case-insensitively with the external registry type reported by the user registry
     * service.
     */
    private final static String LDAP_PROVIDER = "ldap"; //$NON-NLS-1$
    /**
     * License id asserted before a sync may run; without it synchronizeUsers returns silently.
     */
    private final static String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$

    private IRepositoryItemService repositoryItemService;
    private IContributorService contributorService;
    private IExternalUserRegistryService userRegistryService;
    private IInternalUserRegistryService internalUserRegistryService;
    private IPermissionService permissionService;
    private ILicenseService licenseService;
    private IDefaultLicenseProviderService defaultLicenseProviderService;
    private ILicenseAdminService licenseAdminService;

    private static final Log LOGGER = LogFactory.getLog(LDAPNightlySyncService.class);

    /**
     * Starts empty and is replaced by initializePropertiesToTest at each synchronizeUsers run;
     * syncUser passes it to isValidUser, so a direct call to syncUser before any run validates
     * against an empty list.
     */
    private List<String> propertiesToTest = new ArrayList<String>(0);

    public LDAPNightlySyncService() {
    }
    
    /**
     * Looks up every collaborating service once; all later methods read these fields, except the
     * change event service, which getChangeEventService fetches on each call.
     */
    @Override
    protected void activate() {
        super.activate();
        repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        contributorService = (IContributorService) getService(IContributorService.class);
        userRegistryService = (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
        internalUserRegistryService = (IInternalUserRegistryService) getService(IInternalUserRegistryService.class);
        permissionService = (IPermissionService) getService(IPermissionService.class);
        licenseService = (ILicenseService) getService(ILicenseService.class);
        licenseAdminService = (ILicenseAdminService) getService(ILicenseAdminService.class);
        defaultLicenseProviderService = (IDefaultLicenseProviderService) getService(IDefaultLicenseProviderService.class); 
    }

    /**
     * The order of the guards matters: a non-LDAP registry returns before the permission check, so
     * any caller gets a silent no-op there, while a non-admin on an LDAP setup gets
     * PermissionDeniedException, and a missing license again returns silently.
     */
    public void synchronizeUsers() throws TeamRepositoryException {

        // short-circuit if not using an external LDAP user registry
        if( !isUsingLDAPUserRegistry() ) {
            return;
        }

        // verify current user is a JazzAdmins
        assertJazzAdmins();

        // check if we have a license required to run LDAP sync task
        if (!hasLicenseToRunLDAPSyncTask()) {
            return;
        }

        // Taken only after the guards, so the early returns above log no duration; returns inside
        // the try below still reach the finally block.
        long start = now();

        LdapContext ldapContext = null;
        try {
            IUserRegistry userRegistry = getUserRegistry();
            if (!(userRegistry instanceof LDAPUserRegistry)) {
                // not an ldap user registry
                return;
            }
            LDAPUserRegistry ldapUserRegistry = (LDAPUserRegistry)userRegistry;
            // A separate context, not the registry's shared one, so the finally block can close it
            // without affecting other users of the registry.
            ldapContext = getDirContext(ldapUserRegistry);
            // May be null, in which case new contributors are created without a license.
            String defaultLicenseId = getDefaultLicenseId();

            // Search for the group in the external registry
            String groupBaseDN = ldapUserRegistry.getBaseGroupDN();

            // Which properties to test
            initializePropertiesToTest();

            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String groupMemberAttribute = ldapUserRegistry.getGroupMemberAttribute();
            // Only the member attribute is requested, since processGroup reads nothing else from a
            // group entry.
            searchControls.setReturningAttributes(new String[] { groupMemberAttribute });

            // Query base group DN with filter match on LDAP group names
            Set<String> ldapGroupNames = ldapUserRegistry.getLDAPGroupNames();
            String membersOfGroupQueryFilter = ldapUserRegistry.constructLDAPGroupSearch(ldapGroupNames);

            // Starts the retry count at 0; executeQuery raises it to 1 on entry, which is the
            // value that allows one reconnect.
            executeQuery(ldapUserRegistry, ldapContext, groupBaseDN, membersOfGroupQueryFilter,
                    groupMemberAttribute, searchControls, /** retry count */
                    0, defaultLicenseId);

        } finally {
            // Runs on success, on early return and on exceptions thrown by executeQuery; a null
            // context is accepted by closeContext.
            closeContext(ldapContext);
            long duration = now() - start;
            String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.Duration"); //$NON-NLS-1$
            String message = NLS.bind(pattern, duration);
            LOGGER.info(message);
        }
    }

    private void assertJazzAdmins() throws PermissionDeniedException {
        String message = Messages.getClientString("_NoId.LDAPNightlySyncService.AccessDenied"); //$NON-NLS-1$
        // Throws PermissionDeniedException with the localized message when the caller lacks the
        // JazzAdmins permission.
        permissionService.assertPermissionWithMessage("JazzAdmins", message); //$NON-NLS-1$
    }

    private boolean isUsingLDAPUserRegistry() {
        // A missing registry service is treated as not using LDAP, so the sync is skipped.
        if (userRegistryService == null) {
            return false;
        }
        String userRegistryType = userRegistryService.getExternalRegistryType();
        return userRegistryType.equalsIgnoreCase(LDAP_PROVIDER);
    }

    private boolean hasLicenseToRunLDAPSyncTask() {
        // assertLicense signals a missing license by throwing LicenseNotGrantedException, which is
        // turned into false here.
        try {
            licenseService.assertLicense(SUPPORTS_LDAP);
            return true;
        } catch (LicenseNotGrantedException e) {
            return false;
        }
    }

    /**
     * Reuses the registry's cached context when it has one, creating a fresh one otherwise;
     * newInstance(null) then yields an independent context with the same environment and no
     * request controls, which the caller owns and must close.
     */
    private LdapContext getDirContext(LDAPUserRegistry ldapUserRegistry) throws TeamRepositoryException {
        LdapContext dirContext = (LdapContext)ldapUserRegistry.getDirContext();
        if (dirContext == null) {
            dirContext = (LdapContext)createDirContext(ldapUserRegistry);
        }
        try {
            return dirContext.newInstance(null);
        } catch (NamingException e) {
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
        }
    }

    /**
     * Connects with the registry's location, user name and password; every JNDI failure is logged
     * and rethrown as TeamRepositoryException with the same localized message.
     */
    private DirContext createDirContext(LDAPUserRegistry ldapUserRegistry) throws TeamRepositoryException {
        try {
            String ldapRegistryLocation = ldapUserRegistry.getLDAPRegistryLocation();
            String userName = ldapUserRegistry.getLDAPRegistryUserName();
            String password = ldapUserRegistry.getLDAPRegistryPassword();
            DirContext dirContext = ldapUserRegistry.getLDAPDirContext(ldapRegistryLocation, userName, password);

            return dirContext;
        } catch (CommunicationException e) {
            LOGGER.error(e);
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), //$NON-NLS-1$
                    e);
        } catch (ServiceUnavailableException e) {
            LOGGER.error(e);
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), //$NON-NLS-1$
                    e);
        } catch (NamingException e) {
            LOGGER.error(e);
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Close failures are swallowed so that a close error in synchronizeUsers' finally block cannot
     * hide the run's own outcome.
     */
    private void closeContext(LdapContext ldapContext) {
        try {
            if (ldapContext != null) {
                ldapContext.close();
            }
        } catch (NamingException ne) {
        }
    }
    
    /**
     * Returns null when the license service is absent or the default license lookup throws
     * anything; null later means no license is assigned.
     */
    private String getDefaultLicenseId() {
        if (licenseService == null) {
            return null;
        }
        try {
            String licenseId = defaultLicenseProviderService.getDefaultLicenseId();
            return licenseId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This method initialize which properties should always be tested on a
     * external user.
     */
    private void initializePropertiesToTest() {
        // Each run builds a new two-element list of the user id and name properties, the ones a
        // user must pass to be synced.
        propertiesToTest = new ArrayList<String>(2);
        propertiesToTest.add(IContributor.USERID_PROPERTY);
        propertiesToTest.add(IContributor.NAME_PROPERTY);
    }

    /**
     * Errors from the group search are recorded as change events and not thrown. A
     * TeamRepositoryException from processGroup, such as a duplicate user from fetchUser, is not
     * caught here and ends the whole run. Trace: the first call enters with 0 and runs with 1; on
     * CommunicationException it reconnects and recurses with 1, which becomes 2, so a second
     * CommunicationException falls through to logging.
     */
    private void executeQuery(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, 
            String groupBaseDN, String membersOfGroupQueryFilter, String groupMemberAttribute,
            SearchControls searchControls, int retryCount, String defaultLicenseId) 
            throws TeamRepositoryException {
        retryCount++;
        NamingEnumeration<SearchResult> groups = null;
        SearchResult ldapGroup = null;
        try {
            groups = ldapContext.search(groupBaseDN, membersOfGroupQueryFilter, searchControls);
            // hasMore can itself throw a NamingException partway through; a CommunicationException
            // there restarts the search from the first group, so groups already handled are synced
            // again.
            while (groups != null && groups.hasMore()) {
                ldapGroup = groups.next();
                processGroup(ldapUserRegistry, ldapContext, groupMemberAttribute, ldapGroup, defaultLicenseId);
            }
        } catch (CommunicationException e) {
            if (retryCount == 1) {
                try {
                    // Clearing the parameter only drops the local reference; the caller's context
                    // is unaffected.
                    ldapContext = null;
                    LdapContext dirContext = (LdapContext) createDirContext(ldapUserRegistry);
                    // If no context is produced, control falls through and logs the original
                    // CommunicationException.
                    if (dirContext != null) {
                        executeQuery(ldapUserRegistry, dirContext, groupBaseDN, membersOfGroupQueryFilter,
                                groupMemberAttribute, searchControls, retryCount, defaultLicenseId);
                        return;
                    }
                } catch (TeamRepositoryException te) {
                    logErrorRetrievingMembersOfGroup(te);
                    return;
                }
            }
            logErrorRetrievingMembersOfGroup(e);
            return;
        } catch (NamingException ne) {
            logErrorRetrievingMembersOfGroup(ne);
            return;
        }
    }

    /**
     * Reads the member attribute values of one group entry and syncs each in turn; a failure to
     * read them records an error event and skips only this group.
     */
    private void processGroup(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String groupMemberAttribute, 
            SearchResult result, String defaultLicenseId) throws TeamRepositoryException {
        List<String> userDNs = null;

        // Members of this group
        try {
            userDNs = LDAPUserRegistry.getStringAttributeValues(result, groupMemberAttribute);
        } catch (NamingException ne) {
            logErrorRetrievingMembersOfGroup(ne);
            return;
        }

        // A group without members produces no events.
        if (userDNs == null || userDNs.size() == 0) {
            // No members
            return;
        }

        IExternalUser externalUser = null;
        for (String userDN : userDNs) {
            // fetchUser returns null when no entry exists, which syncUser records as a dangling
            // member.
            externalUser = fetchUser(ldapUserRegistry, ldapContext, userDN);
            syncUser(externalUser, userDN, defaultLicenseId);
        }
    }

    /**
     * The member value is used as a DN when the registry uses the DN pattern, otherwise as a user
     * id for a filtered search; each member starts with a retry count of 0, so every user gets its
     * own single reconnect.
     */
    private IExternalUser fetchUser(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String userInfo) throws TeamRepositoryException {
        boolean isUsingUserDNPattern = ldapUserRegistry.isUsingUserDNPattern();
        if (isUsingUserDNPattern) {
            return doFetchUserUsingUserDN(ldapUserRegistry, ldapContext, userInfo, /** retry count */
                    0);
        } else {
            return doFetchUserUsingUserId(ldapUserRegistry, ldapContext, userInfo, 
                                          /** retry count */
                                          0);
        }
    }

    /**
     * Searches with the DN itself as the base and a filter matching any object class, using
     * subtree scope. A DN with child entries therefore yields more than one result and is reported
     * as a duplicate. Exactly one result is turned into an external user carrying the registry's
     * user attributes.
     */
    private IExternalUser doFetchUserUsingUserDN(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String userDN, int retryCount)
            throws TeamRepositoryException {
        retryCount++;
        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // The data to be returned from the external user registry for this
        // user.
        Collection<String> externalUserAttributes = ldapUserRegistry.getUserAttributes();
        String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
        searchControl.setReturningAttributes(returnAttributesValue);
        try {
            // Hit the external registry to see if the userDN exists
            NamingEnumeration<SearchResult> results = ldapContext.search(userDN, "(objectclass=*)", searchControl); //$NON-NLS-1$
            // An empty result means no such user, reported to syncUser as null.
            if (!results.hasMoreElements()) {
                return null;
            }
            final SearchResult result = results.next();
            // More than one match throws, and the exception propagates out of executeQuery and
            // ends the run.
            if (results.hasMoreElements()) {
                String pattern = Messages.getClientString("_NoId.LDAPUserRegistry.DuplicateUsersExist"); //$NON-NLS-1$
                String message = NLS.bind(pattern, userDN);
                throw new TeamRepositoryException(message);
            }

            return ldapUserRegistry.constructExternalUserFromSearchResult(result, externalUserAttributes);
        } catch (CommunicationException e) {
            String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userDN);
            Exception exception = e;
            // Same single-retry scheme as executeQuery: the recursive call enters with 1 and
            // raises it to 2, so a second communication failure logs and throws.
            if (retryCount == 1) {
                try {
                    ldapContext = (LdapContext)createDirContext(ldapUserRegistry);
                    if (ldapContext != null) {
                        return doFetchUserUsingUserDN(ldapUserRegistry, ldapContext, userDN, retryCount);
                    }
                } catch (TeamRepositoryException te) {
                    // When reconnecting fails, both the message and the thrown cause switch to the
                    // reconnect failure, while the log call below still receives the original
                    // communication exception.
                    serverErrorMessage = constructErrorFetchingUserInformationServerMessage2(userDN);
                    exception = te;
                }
            }
            logErrorRetrievingUser(serverErrorMessage, e);
            throw new TeamRepositoryException(serverErrorMessage, exception);
        } catch (NameNotFoundException nnfe) {
            return null;
        } catch (NamingException ne) {
            String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userDN);
            logErrorRetrievingUser(serverErrorMessage, ne);
            throw new TeamRepositoryException(serverErrorMessage, ne);
        }
    }

    /**
     * Looks up the user with the given user id in the external LDAP registry.
     *
     * @param userId the user id
     * @return the external user if found; null otherwise.
     * @throws TeamRepositoryException
     */
    private IExternalUser doFetchUserUsingUserId(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String userId, int retryCount) throws TeamRepositoryException {
        // Raised on entry so that the first attempt runs with 1 and a retry with 2.
        retryCount++;

        // This is the base DN of the LDAP registry. Users are expected to be anywhere under this node... 
        String baseUserDN = ldapUserRegistry.getBaseUserDN();

        // Filter for finding the user in the external user registry
        String userIdQueryFilter = ldapUserRegistry.constructUserIdFilter(userId);

        // Subtree scope finds the user at any depth below the base user DN, matching the comment
        // above about where users may live.
        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // The data to be returned from the external user registry for this user.
        Collection<String> externalUserAttributes = ldapUserRegistry.getUserAttributes();
        String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
        searchControl.setReturningAttributes(returnAttributesValue);
        try {
            // Hit the external registry to see if the userId exists
            NamingEnumeration<SearchResult> results = ldapContext.search(baseUserDN, userIdQueryFilter, searchControl); 
            // No match for the id means no such user; null is returned and later reported as
            // dangling.
            if (!results.hasMoreElements()) {
                return null;
            }
            final SearchResult result = results.next();
            // Two or more entries for one id cannot be mapped to a single contributor, so the run
            // is aborted with a duplicate-users error.
            if (results.hasMoreElements()) {
                String pattern = Messages.getClientString("_NoId.LDAPUserRegistry.DuplicateUsersExist"); //$NON-NLS-1$
                String message = NLS.bind(pattern, userId);
                throw new TeamRepositoryException(message);
            }

            return ldapUserRegistry.constructExternalUserFromSearchResult(result, externalUserAttributes);
        } catch (CommunicationException e) {
            String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userId);
            Exception exception = e;
            // One reconnect only, as in doFetchUserUsingUserDN; the recursive call runs with a
            // count of 2.
            if (retryCount == 1) {
                try {
                    ldapContext = (LdapContext)createDirContext(ldapUserRegistry);
                    if (ldapContext != null) {
                        return doFetchUserUsingUserId(ldapUserRegistry, ldapContext, userId, retryCount);
                    }
                } catch (TeamRepositoryException te) {
                    serverErrorMessage = constructErrorFetchingUserInformationServerMessage2(userId);
                    exception = te;
                }    
            }
            logErrorRetrievingUser(serverErrorMessage, e);
            throw new TeamRepositoryException(serverErrorMessage, exception);
        } catch (NamingException ne) {
            // Any other directory error is recorded, logged and rethrown as
            // TeamRepositoryException, which also ends the run.
            String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userId);
            logErrorRetrievingUser(serverErrorMessage, ne);
            throw new TeamRepositoryException(serverErrorMessage, ne);
        }
    }

    /**
     * Message for a failed user lookup, bound to the DN or user id that was being fetched.
     */
    private String constructErrorFetchingUserInformationServerMessage(String userId) {
        String serverPattern = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation"); //$NON-NLS-1$
        String serverMessage = NLS.bind(serverPattern, userId);
        return serverMessage;
    }

    /**
     * Variant message used when the reconnect attempt after a communication failure itself failed.
     */
    private String constructErrorFetchingUserInformationServerMessage2(String userId) {
        String serverPattern = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation2"); //$NON-NLS-1$
        String serverMessage = NLS.bind(serverPattern, userId);
        return serverMessage;
    }

    // synchronizes a user
    public void syncUser(IExternalUser user, String userDN, String defaultLicenseId) {

        if (user == null) {
            logDanglingExternalUser(userDN);
            return;
        }

        // Validates only the properties in propertiesToTest; only ERROR severity rejects the user,
        // so warnings still sync.
        IStatus status = user.isValidUser(propertiesToTest);
        if (status.getSeverity() == IStatus.ERROR) {
            logInvalidExternalUser(userDN, user);
            return;
        }

        String userId = user.getUserId();
        IContributorHandle handle = null;
        
        try {
            handle = contributorService.fetchContributorByUserId(userId);
        } catch(Exception e) {
            logErrorRetrievingContributor(userId, e);
            return;
        }
 
        // No contributor with this user id yet, so one is created instead of compared.
        if (handle == null) {
            // create the user
            createNewContributor(user, defaultLicenseId);
            return;
        }

        IContributor contributor = null;
        try {
            contributor = (IContributor)repositoryItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
        } catch(Exception e) {
            logErrorRetrievingContributor(userId, e);
            return;
        }

        // Changes go to the working copy; the fetched contributor keeps the old values used for
        // comparison and for error events.
        IContributor workingCopy = (IContributor)contributor.getWorkingCopy();

        // Filled by the change checks with each property's previous value, keyed by property name,
        // and read by logContributorModified to describe what changed.
        Map<String, String> oldUserValues = new HashMap<String, String>(5);

        // check for name mismatch
        String name = contributor.getName();
        int nameChangeStatus = isNameChanged(workingCopy, user, name, oldUserValues);
        if (nameChangeStatus == AMBIGUOUS) {
            // name could be an alias
            logAmbiguousName(contributor);
            return;
        }

        // check for email mismatch
        String emailAddress = contributor.getEmailAddress();
        int emailAddressStatus = isEmailAddressChanged(workingCopy, user, emailAddress, oldUserValues);
        if (emailAddressStatus == AMBIGUOUS) {
            // email address could be an alias
            logAmbiguousEmail(contributor);
            return;
        }

        // Saving only when something differs avoids writing and reporting unchanged contributors.
        if (nameChangeStatus == EQUAL && emailAddressStatus == EQUAL) {
            // no need to update the contributor
            return;
        }

        // update the contributor
        IContributor newContributor = null;
        try {
            newContributor = contributorService.saveContributor(workingCopy);
        } catch (TeamRepositoryException e) {
            logErrorSavingContributor(contributor, e);
            return;
        }

        // The saved contributor carries the new name and email, which the event description shows
        // next to the old values.
        logContributorModified(newContributor, oldUserValues);
    }

    // create the new Contributor
    private void createNewContributor(IExternalUser user, String defaultLicenseId) {
        String userId = user.getUserId();

        List<String> fullNames = user.getFullNames();
        String fullName = getValue(fullNames);

        List<String> emailAddresses = user.getEmailAddresses();
        String emailAddress = getValue(emailAddresses);

        if (fullName == null) {
            // we cannot create a user
            return;
        }

        if (emailAddress == null) {
            // we need to set this to a non-null value
            emailAddress = "unknown"; //$NON-NLS-1$
        }

        IContributor contributor = null;
        try {
            contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
            contributor.setUserId(userId);
            contributor.setName(fullName);
            contributor.setEmailAddress(emailAddress);

            // The license is assigned only after a successful save, so a save failure leaves no
            // licensed, unsaved contributor.
            IContributor newContributor = contributorService.saveContributor(contributor);
            logNewContributorCreated(newContributor);
            assignDefaultLicense(newContributor, defaultLicenseId);
        } catch (TeamRepositoryException e) {
            logErrorSavingContributor(contributor, e);
        }
    }
    
    /**
     * A null license id skips assignment silently; assignment failures are recorded as events and
     * the contributor stays saved.
     */
    private void assignDefaultLicense(IContributor contributor, String licenseId) {
        if (licenseId == null) {
            return;
        }
        try {
            licenseAdminService.assignLicense(contributor, licenseId);
        } catch (TeamRepositoryException e) {
            logErrorAssigningLicense(contributor, licenseId, e);
        }
    }

    // check for name mismatch
    private int isNameChanged(IContributor workingCopy, IExternalUser user, String name, Map<String, String> oldUserValues) {
        List<String> fullNames = user.getFullNames();
        if (isPresent(fullNames, name)) {
            return EQUAL;
        }

        // name does not match
        if (fullNames.size() == 1) {
            // we have found the correct name
            workingCopy.setName(fullNames.get(0).trim());
            oldUserValues.put(IContributor.NAME_PROPERTY, name);
            return UPDATED;
        }

        return AMBIGUOUS;
    }

    private int isEmailAddressChanged(IContributor workingCopy, IExternalUser user, String emailAddress, Map<String, String> oldUserValues) {
        List<String> emailAddresses = user.getEmailAddresses();
        // Unlike the name check, an LDAP user without email addresses keeps the stored email
        // unchanged.
        if (emailAddresses == null || emailAddresses.size() == 0) {
            // nothing to compare against
            return EQUAL;
        }

        if (isPresent(emailAddresses, emailAddress)) {
            return EQUAL;
        }

        // email does not match
        if (emailAddresses.size() == 1) {
            // we have found the correct email address
            workingCopy.setEmailAddress(emailAddresses.get(0).trim());
            oldUserValues.put(IContributor.EMAIL_ADDRESS_PROPERTY, emailAddress);
            return UPDATED;
        }
        return AMBIGUOUS;
    }

    private String getValue(List<String> values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (value == null || value.trim().length() <= 0) {
                continue;
            }
            value = value.trim();
            
            return value;
        }
        return null;
    }

    private void logNewContributorCreated(IContributor contributor) throws TeamRepositoryException {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NewUserCreatedDescription"); //$NON-NLS-1$
        String description = NLS.bind(pattern, contributor.getUserId(), contributor.getName());
        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NewUserCreatedTitle"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, contributor.getUserId());
        // "Imported" is stored as the event's Action so new users can be told apart from updates.
        createChangeEvent(title, description, contributor, "Imported"); //$NON-NLS-1$
    }

    /**
     * Starts with the per-user description, then appends the name part, the email part, or a
     * combined text built from both when both changed; only keys present in oldValues produce a
     * part.
     */
    private void logContributorModified(IContributor contributor, Map<String, String> oldValues) {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ContributorUpdatedDesc"); //$NON-NLS-1$
        StringBuffer description = new StringBuffer(100);
        description.append(NLS.bind(pattern, contributor.getUserId()));

        String nameChanges = null;
        if (oldValues.containsKey(IContributor.NAME_PROPERTY)) {
            String nameChangePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NameChangeDescription"); //$NON-NLS-1$
            String oldName = oldValues.get(IContributor.NAME_PROPERTY);
            String newName = contributor.getName();
            nameChanges = NLS.bind(nameChangePattern, oldName, newName);
        }

        String emailAddressChanges = null;
        if (oldValues.containsKey(IContributor.EMAIL_ADDRESS_PROPERTY)) {
            String emailAddressChangePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.EmailChangeDescription"); //$NON-NLS-1$
            String oldEmail = oldValues.get(IContributor.EMAIL_ADDRESS_PROPERTY);
            String newEmail = contributor.getEmailAddress();
            emailAddressChanges = NLS.bind(emailAddressChangePattern, oldEmail, newEmail);
        }

        if (nameChanges != null && emailAddressChanges != null) {
            pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NameAndEmailChangeDescription"); //$NON-NLS-1$
            String message = NLS.bind(pattern, nameChanges, emailAddressChanges);
            description.append(message);
        } else if (nameChanges != null) {
            description.append(nameChanges);
        } else if (emailAddressChanges != null) {
            description.append(emailAddressChanges);
        }

        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ContributorUpdatedTitle"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, contributor.getUserId());

        createChangeEvent(title, description.toString(), contributor, "Updated"); //$NON-NLS-1$
    }

    /**
     * The description text is used unbound, so it names no user itself; the contributor is
     * attached to the event instead.
     */
    private void logAmbiguousName(IContributor contributor) {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousNameDesc"); //$NON-NLS-1$
        String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousNameTitle"); //$NON-NLS-1$
        createChangeEvent(title, pattern, contributor, "Ambiguous"); //$NON-NLS-1$
    }

    private void logAmbiguousEmail(IContributor contributor) {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousEmailDesc"); //$NON-NLS-1$
        String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousEmailAddressTitle"); //$NON-NLS-1$
        createChangeEvent(title, pattern, contributor, "Ambiguous"); //$NON-NLS-1$
    }

    /**
     * Group-level errors have no contributor, so the event item is null; the title and exception
     * also go to the server log.
     */
    private void logErrorRetrievingMembersOfGroup(Exception e) {
        String title = Messages.getServerString("LDAPNightlySyncTask.ErrorRetrievingMembers"); //$NON-NLS-1$
        String description = e.getMessage();
        createChangeEvent(title, description, null, "Error"); //$NON-NLS-1$
        LOGGER.error(title, e);
    }

    /**
     * The caller's message becomes the title and the exception text the description.
     */
    private void logErrorRetrievingUser(String message, Exception e) {
        String description = e.getMessage();
        createChangeEvent(message, description, null, "Error"); //$NON-NLS-1$
        LOGGER.error(e);
    }

    private void logInvalidExternalUser(String userDN, IExternalUser user) {
        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.InvalidUser"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, userDN);
        // Uses the no-argument isValidUser, whose status message goes into the event description.
        IStatus status = user.isValidUser();
        String descriptionPattern = Messages.getServerString("LDAPNightlySyncTask.InvalidUserDescription"); //$NON-NLS-1$
        String description = NLS.bind(descriptionPattern, user.getUserId(), getFullName(user), getEmailAddress(user), status.getMessage());
        createChangeEvent(title, description, null, "Invalid"); //$NON-NLS-1$
    }

    /**
     * Returns the first full name as stored, untrimmed, or null when there is none; the email
     * getter below does the same for addresses.
     */
    public String getFullName(IExternalUser user) {
        List<String> fullNames = user.getFullNames();
        if (fullNames == null || fullNames.size() == 0) {
            return null;
        }
        return fullNames.get(0);
    }

    public String getEmailAddress(IExternalUser user) {
        List<String> emailAddresses = user.getEmailAddresses();
        if (emailAddresses == null || emailAddresses.size() == 0) {
            return null;
        }
        return emailAddresses.get(0);
    }

    /**
     * Recorded when a group member value matches no directory entry; only the member value is
     * known, so no contributor is attached.
     */
    private void logDanglingExternalUser(String userDN) {
        String titlePattern = Messages.getServerString("LDAPNightlySyncTask.UserDoesNotExist"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, userDN);
        String descriptionPattern = Messages.getServerString("LDAPNightlySyncTask.UserRecordDoesNotExist"); //$NON-NLS-1$
        String description = NLS.bind(descriptionPattern, userDN);
        createChangeEvent(title, description, null, "Dangling"); //$NON-NLS-1$
    }

    /**
     * Used when looking up the contributor by user id, or fetching it, throws; no contributor is
     * attached.
     */
    private void logErrorRetrievingContributor(String userId, Exception e) {
        String titlePattern = Messages.getServerString("LDAPNightlySyncTask.ErrorFetchingContributor"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, userId);
        String description = e.getMessage();
        createChangeEvent(title, description, null, "Error"); //$NON-NLS-1$
    }

    /**
     * Attaches the contributor that failed to save, which for a new user is the unsaved item.
     */
    private void logErrorSavingContributor(IContributor contributor, Exception e) {
        String titlePattern = Messages.getServerString("LDAPNightlySyncTask.ErrorSavingContributor"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, contributor.getUserId());
        String description = e.getMessage();
        createChangeEvent(title, description, contributor, "Error"); //$NON-NLS-1$
    }

    private void logErrorAssigningLicense(IContributor contributor, String licenseId, Exception e) {
        String titlePattern = Messages.getServerString("LDAPNightlySyncTask.ErrorAssigningLicense"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, licenseId, contributor.getUserId());
        String description = e.getMessage();
        createChangeEvent(title, description, contributor, "Error"); //$NON-NLS-1$
    }

    /**
     * Every sync outcome goes through here. Each event gets the "LDAPNightlySync" category, the
     * current time, public context and the outcome label as its Action extension; the contributor
     * may be null. A save failure is only logged, so reporting can never abort the run.
     */
    private void createChangeEvent(String title, String description, IContributor contributor, String userChanges) {
        IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
        changeEvent.setCategory("LDAPNightlySync"); //$NON-NLS-1$
        changeEvent.setDescription(description);
        changeEvent.setTitle(title);
        changeEvent.setItem(contributor);
        changeEvent.setTime(new Timestamp(now()));
        changeEvent.setStringExtension("Action", userChanges); //$NON-NLS-1$
        changeEvent.setContextId(IContext.PUBLIC);

        try {
            getChangeEventService().save(changeEvent);
        } catch (TeamRepositoryException e) {
            String message = Messages.getServerString("LDAPNightlySyncTask.ErrorCreatingChangeEvents"); //$NON-NLS-1$
            LOGGER.error(message, e);
        }
    }

    /**
     * List.contains compares with equals, so matching is exact, including case and whitespace.
     */
    private boolean isPresent(List<String> fullNames, String name) {
        return fullNames.contains(name);
    }

    private IUserRegistry getUserRegistry() throws TeamRepositoryException {
        return internalUserRegistryService.getUserRegistry();
    }

    /**
     * Looked up on each call instead of being cached in activate.
     */
    private IChangeEventService getChangeEventService() throws TeamRepositoryException {
        return (IChangeEventService) getService(IChangeEventService.class);
    }

    private long now() {
        return System.currentTimeMillis();
    }
}
