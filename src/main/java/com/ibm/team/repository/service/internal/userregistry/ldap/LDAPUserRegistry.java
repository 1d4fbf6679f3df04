package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * A read-only user registry kept in an LDAP directory, reached through JNDI. Its settings are
 * configuration properties of the {@link LDAPUserRegistryProvider}:
 * <ul>
 * <li>the directory (<code>ldap.registryLocation</code>, e.g. <code>ldap://host:389</code>) and
 * the account the server binds with (<code>ldap.userName</code>, <code>ldap.password</code>;
 * anonymous when empty);</li>
 * <li>where users and groups are (<code>ldap.baseUserDN</code>, <code>ldap.baseGroupDN</code>),
 * the attribute naming a group (<code>ldap.groupNameProperty</code>) and the attribute listing
 * its members (<code>ldap.membersOfGroup</code>);</li>
 * <li>the user attributes (<code>ldap.userAttributesMapping</code>, e.g.
 * <code>userId=uid,name=cn,emailAddress=mail</code>) and the groups of each permission group
 * (<code>ldap.groupMapping</code>, e.g. <code>JazzAdmins=admins;ops,JazzUsers=users</code>);</li>
 * <li>the search filter templates, where <code>?1</code> stands for the searched text and
 * <code>{USER-DN}</code> for the distinguished name of a user
 * (<code>ldap.findUsersByUserIdQuery</code>, <code>ldap.findUsersByNameQuery</code>,
 * <code>ldap.findUsersByAnyNameQuery</code>, <code>ldap.findGroupsForUserQuery</code>).</li>
 * </ul>
 * Group members are distinguished names when the group filter template uses
 * <code>{USER-DN}</code>, and user ids otherwise.
 */
public class LDAPUserRegistry extends AbstractUserRegistry {

    /** Property: the URL of the directory. */
    public static final String REGISTRY_LOCATION = "ldap.registryLocation"; //$NON-NLS-1$
    /** Property: the name the server binds with. */
    public static final String USER_NAME = "ldap.userName"; //$NON-NLS-1$
    /** Property: the password the server binds with. */
    public static final String PASSWORD = "ldap.password"; //$NON-NLS-1$
    /** Property: the base DN of the users. */
    public static final String BASE_USER_DN = "ldap.baseUserDN"; //$NON-NLS-1$
    /** Property: the base DN of the groups. */
    public static final String BASE_GROUP_DN = "ldap.baseGroupDN"; //$NON-NLS-1$
    /** Property: the attribute naming a group. */
    public static final String GROUP_NAME_PROPERTY = "ldap.groupNameProperty"; //$NON-NLS-1$
    /** Property: the attribute listing the members of a group. */
    public static final String MEMBERS_OF_GROUP = "ldap.membersOfGroup"; //$NON-NLS-1$
    /** Property: contributor property to LDAP attribute pairs. */
    public static final String USER_ATTRIBUTES_MAPPING = "ldap.userAttributesMapping"; //$NON-NLS-1$
    /** Property: permission group to LDAP groups pairs. */
    public static final String GROUP_MAPPING = "ldap.groupMapping"; //$NON-NLS-1$
    /** Property: filter template finding a user by id. */
    public static final String FIND_USERS_BY_USER_ID_QUERY = "ldap.findUsersByUserIdQuery"; //$NON-NLS-1$
    /** Property: filter template finding users by name prefix. */
    public static final String FIND_USERS_BY_NAME_QUERY = "ldap.findUsersByNameQuery"; //$NON-NLS-1$
    /** Property: filter template finding users by any part of the name. */
    public static final String FIND_USERS_BY_ANY_NAME_QUERY = "ldap.findUsersByAnyNameQuery"; //$NON-NLS-1$
    /** Property: filter template finding the groups of a user. */
    public static final String FIND_GROUPS_FOR_USER_QUERY = "ldap.findGroupsForUserQuery"; //$NON-NLS-1$

    /**
     * Every occurrence in a template is replaced by the escaped searched text.
     */
    private static final String SUBSTITUTION = "?1"; //$NON-NLS-1$
    private static final String USER_DN = "{USER-DN}"; //$NON-NLS-1$

    /**
     * The user id and name are checked when a user is built; the e-mail address is not.
     */
    private static final List<String> PROPERTIES_TO_TEST = Arrays.asList(IContributor.USERID_PROPERTY,
            IContributor.NAME_PROPERTY);

    private final LDAPUserRegistryProvider provider;

    private String registryLocation;
    private String userName;
    private String password;
    private String baseUserDN;
    private String baseGroupDN;
    private String groupNameProperty;
    private String groupMemberAttribute;
    private String findUserByIdQuery;
    private String findUsersByNameQuery;
    private String findUsersByAnyNameQuery;
    private String findGroupsForUserQuery;

    /** Contributor property (userId, name, emailAddress) to LDAP attribute. */
    private Map<String, String> userAttributes;

    /** Permission group to the LDAP groups that grant it. */
    private Map<String, Set<String>> groupMapping;

    /** The connection the registry searches with; opened on first use. */
    private LdapContext dirContext;

    /**
     * @param provider the provider whose configuration properties hold the settings
     */
    public LDAPUserRegistry(LDAPUserRegistryProvider provider) {
        this.provider = provider;
        refreshConfigProperties();
    }

    /**
     * Reads the settings again and drops the open connection, so the next use connects with
     * them.
     */
    public synchronized void refreshConfigProperties() {
        registryLocation = property(REGISTRY_LOCATION);
        userName = property(USER_NAME);
        password = property(PASSWORD);
        baseUserDN = property(BASE_USER_DN);
        baseGroupDN = property(BASE_GROUP_DN);
        groupNameProperty = property(GROUP_NAME_PROPERTY);
        groupMemberAttribute = property(MEMBERS_OF_GROUP);
        findUserByIdQuery = property(FIND_USERS_BY_USER_ID_QUERY);
        findUsersByNameQuery = property(FIND_USERS_BY_NAME_QUERY);
        findUsersByAnyNameQuery = property(FIND_USERS_BY_ANY_NAME_QUERY);
        findGroupsForUserQuery = property(FIND_GROUPS_FOR_USER_QUERY);

        // Insertion order is kept. A property listed twice keeps the later attribute.
        userAttributes = new LinkedHashMap<String, String>();
        for (String[] pair : pairs(property(USER_ATTRIBUTES_MAPPING))) {
            userAttributes.put(pair[0], pair[1]);
        }
        groupMapping = new LinkedHashMap<String, Set<String>>();
        for (String[] pair : pairs(property(GROUP_MAPPING))) {
            Set<String> ldapGroups = new LinkedHashSet<String>();
            // Example: "admins;ops" gives {admins, ops}. Blank entries are dropped, and a
            // permission group listed twice keeps the later set.
            for (String group : pair[1].split(";")) { //$NON-NLS-1$
                if (group.trim().length() > 0) {
                    ldapGroups.add(group.trim());
                }
            }
            groupMapping.put(pair[0], ldapGroups);
        }
        // Dropping the connection makes the next search reconnect with the new location and
        // account.
        closeContext();
    }

    private String property(String id) {
        String value = provider.getStringProperty(id);
        // A missing property becomes "", never null, so the fields can be split and searched
        // without null checks.
        return value == null ? "" : value.trim(); //$NON-NLS-1$
    }

    /**
     * Splits "a=b,c=d" into pairs; entries without '=' are left out.
     */
    private static List<String[]> pairs(String value) {
        List<String[]> result = new ArrayList<String[]>();
        // A value therefore cannot contain ','; the group mapping uses ';' inside values.
        for (String entry : value.split(",")) { //$NON-NLS-1$
            int equals = entry.indexOf('=');
            // Requiring equals > 0 drops entries with an empty key as well as those without '='.
            // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c".
            if (equals > 0) {
                result.add(new String[] { entry.substring(0, equals).trim(), entry.substring(equals + 1).trim() });
            }
        }
        return result;
    }

    // ---- Settings -------------------------------------------------------------------------

    /** @return the URL of the directory */
    public String getLDAPRegistryLocation() {
        return registryLocation;
    }

    /** @return the name the server binds with, empty for anonymous access */
    public String getLDAPRegistryUserName() {
        return userName;
    }

    /** @return the password the server binds with */
    public String getLDAPRegistryPassword() {
        return password;
    }

    /** @return the base DN of the users */
    public String getBaseUserDN() {
        return baseUserDN;
    }

    /** @return the base DN of the groups */
    public String getBaseGroupDN() {
        return baseGroupDN;
    }

    /** @return the attribute listing the members of a group */
    public String getGroupMemberAttribute() {
        return groupMemberAttribute;
    }

    /** @return the LDAP groups that grant any permission group */
    public synchronized Set<String> getLDAPGroupNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (Set<String> groups : groupMapping.values()) {
            names.addAll(groups);
        }
        return names;
    }

    /** @return the LDAP attributes read for a user */
    public synchronized Collection<String> getUserAttributes() {
        // Deduplicated because several properties may map to one attribute. The result is a fresh
        // list.
        return new ArrayList<String>(new LinkedHashSet<String>(userAttributes.values()));
    }

    /**
     * @return whether group members are distinguished names rather than user ids
     */
    public boolean isUsingUserDNPattern() {
        // With {USER-DN} in the group template, members are matched by distinguished name;
        // otherwise ?1 matches the user id.
        return findGroupsForUserQuery.contains(USER_DN);
    }

    // ---- Filters --------------------------------------------------------------------------

    /**
     * Escapes a value for use in a search filter (RFC 4515).
     */
    static String escape(String value) {
        // Characters are escaped one at a time, so an inserted backslash is never escaped again.
        // Example: "a*b" becomes "a\2ab". Other characters pass unchanged.
        StringBuilder result = new StringBuilder(value.length() + 8);
        for (char c : value.toCharArray()) {
            switch (c) {
            case '\\': result.append("\\5c"); break; //$NON-NLS-1$
            case '*': result.append("\\2a"); break; //$NON-NLS-1$
            case '(': result.append("\\28"); break; //$NON-NLS-1$
            case ')': result.append("\\29"); break; //$NON-NLS-1$
            case '\0': result.append("\\00"); break; //$NON-NLS-1$
            default: result.append(c);
            }
        }
        return result.toString();
    }

    private static String filter(String template, String value) {
        String result = template.replace(SUBSTITUTION, escape(value));
        // Templates may omit the outer parentheses. Example: "uid=?1" with "jo" gives "(uid=jo)".
        return result.startsWith("(") ? result : '(' + result + ')'; //$NON-NLS-1$
    }

    /**
     * @param userId a user id
     * @return the filter finding the user
     */
    public String constructUserIdFilter(String userId) {
        return filter(findUserByIdQuery, userId);
    }

    /**
     * @param groupNames LDAP group names
     * @return the filter finding these groups; it finds nothing when there are none
     */
    public String constructLDAPGroupSearch(Set<String> groupNames) {
        if (groupNames.isEmpty()) {
            // Every entry matches objectClass=*, so this filter matches none. It keeps the AND
            // built in fetchGroupsForUser well formed while finding no groups.
            return "(!(objectClass=*))"; //$NON-NLS-1$
        }
        StringBuilder result = new StringBuilder("(|"); //$NON-NLS-1$
        for (String name : groupNames) {
            // Group names are escaped; the attribute name is used as configured.
            result.append('(').append(groupNameProperty).append('=').append(escape(name)).append(')');
        }
        return result.append(')').toString();
    }

    // ---- Connection -----------------------------------------------------------------------

    /**
     * Opens a connection to a directory.
     *
     * @param location the URL of the directory
     * @param name the name to bind with, anonymous when empty
     * @param credentials the password
     * @return the connection
     * @throws NamingException if the connection or the bind fails
     */
    public DirContext getLDAPDirContext(String location, String name, String credentials) throws NamingException {
        if (location == null || location.length() == 0) {
            // ConfigurationException is a NamingException, so callers handle a missing location
            // like any other directory failure.
            throw new ConfigurationException(REGISTRY_LOCATION + " is not set"); //$NON-NLS-1$
        }
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$
        env.put(Context.PROVIDER_URL, location);
        if (name == null || name.length() == 0) {
            // Without a name the credentials are not sent at all.
            env.put(Context.SECURITY_AUTHENTICATION, "none"); //$NON-NLS-1$
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); //$NON-NLS-1$
            env.put(Context.SECURITY_PRINCIPAL, name);
            // A null password is sent as empty.
            env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials); //$NON-NLS-1$
        }
        // Creating the context connects and binds, so a wrong password fails here with
        // AuthenticationException.
        return new InitialLdapContext(env, null);
    }

    /**
     * @return the connection the registry searches with, <code>null</code> when none is open
     */
    public synchronized DirContext getDirContext() {
        return dirContext;
    }

    private synchronized void closeContext() {
        if (dirContext != null) {
            try {
                // A failing close is ignored; the field is cleared either way so the next search
                // reconnects.
                dirContext.close();
            } catch (NamingException e) {
                // already unusable
            }
            dirContext = null;
        }
    }

    /**
     * Searches the subtree under a base; a broken connection is opened again once.
     */
    private synchronized List<SearchResult> search(String base, String filter, Collection<String> attributes)
            throws TeamRepositoryException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(attributes.toArray(new String[attributes.size()]));
        // A dropped connection (CommunicationException) is closed and retried once with a fresh
        // connection; a second drop fails. Other naming failures, including a refused bind or a
        // missing location, fail at once. The subclass catch must stay first.
        for (int attempt = 1;; attempt++) {
            try {
                if (dirContext == null) {
                    dirContext = (LdapContext) getLDAPDirContext(registryLocation, userName, password);
                }
                List<SearchResult> results = new ArrayList<SearchResult>();
                NamingEnumeration<SearchResult> found = dirContext.search(base, filter, controls);
                // All results are read while the lock is held, so the shared connection is never
                // used by two threads at once.
                while (found.hasMore()) {
                    results.add(found.next());
                }
                return results;
            } catch (CommunicationException e) {
                closeContext();
                if (attempt > 1) {
                    throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
                }
            } catch (NamingException e) {
                throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
            }
        }
    }

    private SearchResult findUserEntry(String userId) throws TeamRepositoryException {
        List<SearchResult> results = search(baseUserDN, constructUserIdFilter(userId), getUserAttributes());
        // More than one entry for an id is an error rather than taking the first.
        if (results.size() > 1) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("_NoId.LDAPUserRegistry.DuplicateUsersExist"), userId)); //$NON-NLS-1$
        }
        return results.isEmpty() ? null : results.get(0);
    }

    // ---- Users ----------------------------------------------------------------------------

    /**
     * Reads the string values of an attribute of a search result.
     *
     * @param result the search result
     * @param attributeName the attribute
     * @return the values, empty when the result lacks the attribute
     * @throws NamingException if the values cannot be read
     */
    public static List<String> getStringAttributeValues(SearchResult result, String attributeName) throws NamingException {
        List<String> values = new ArrayList<String>();
        Attribute attribute = result.getAttributes().get(attributeName);
        if (attribute != null) {
            NamingEnumeration<?> all = attribute.getAll();
            while (all.hasMore()) {
                Object value = all.next();
                // Binary values are decoded as UTF-8; others use their text form.
                values.add(value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value));
            }
        }
        return values;
    }

    /**
     * Builds the user an LDAP entry describes.
     *
     * @param result the entry
     * @param attributes the attributes that were read
     * @return the user, validated for its user id and name
     * @throws NamingException if the attributes cannot be read
     */
    public IExternalUser constructExternalUserFromSearchResult(SearchResult result, Collection<String> attributes)
            throws NamingException {
        return createExternalUser(values(result, attributes, IContributor.USERID_PROPERTY),
                values(result, attributes, IContributor.NAME_PROPERTY),
                values(result, attributes, IContributor.EMAIL_ADDRESS_PROPERTY), PROPERTIES_TO_TEST);
    }

    private List<String> values(SearchResult result, Collection<String> attributes, String property) throws NamingException {
        String attribute = userAttributes.get(property);
        // A property is read only when its attribute was requested. An unmapped property gives an
        // empty list.
        if (attribute == null || !attributes.contains(attribute)) {
            return new ArrayList<String>(0);
        }
        return getStringAttributeValues(result, attribute);
    }

    private IExternalUser toUser(SearchResult result) throws TeamRepositoryException {
        try {
            return constructExternalUserFromSearchResult(result, getUserAttributes());
        } catch (NamingException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation2"), result.getNameInNamespace()), e); //$NON-NLS-1$
        }
    }

    private IExternalUser[] findUsers(String template, String name) throws TeamRepositoryException {
        List<IExternalUser> users = new ArrayList<IExternalUser>();
        for (SearchResult result : search(baseUserDN, filter(template, name), getUserAttributes())) {
            users.add(toUser(result));
        }
        return users.toArray(new IExternalUser[users.size()]);
    }

    /**
     * @return the contributor properties the directory holds
     */
    public synchronized String[] listAllReadOnlyAttributes() {
        return userAttributes.keySet().toArray(new String[userAttributes.size()]);
    }

    /**
     * @return the user, or <code>null</code> if the directory does not know the id
     */
    public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
        SearchResult entry = findUserEntry(userId);
        // Unknown ids give null here, while fetchGroupsForUser throws for them.
        return entry == null ? null : toUser(entry);
    }

    /**
     * Finds users by any part of their name.
     */
    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
        return findUsers(findUsersByAnyNameQuery, name);
    }

    /**
     * Finds users by the start of their name.
     */
    public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
        return findUsers(findUsersByNameQuery, name);
    }

    /**
     * The directory can be searched.
     */
    public boolean isQueryable() {
        return true;
    }

    /**
     * The directory is not changed by the server.
     */
    public boolean isWriteable() {
        return false;
    }

    /**
     * Returns the permission groups granted to a user through the LDAP groups the user is a
     * member of.
     */
    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        SearchResult entry = findUserEntry(userId);
        if (entry == null) {
            // Unlike fetchUser, an unknown user is an error here.
            throw new UnknownUserException(userId);
        }
        Map<String, Set<String>> mapping;
        synchronized (this) {
            // The mapping is copied under the lock so a concurrent refresh cannot change it while
            // the result is built.
            mapping = new LinkedHashMap<String, Set<String>>(groupMapping);
        }
        // The user's DN is escaped and put in for {USER-DN}; filter() below then puts the user id
        // in for ?1. Example: "member={USER-DN}" with DN "uid=jo,ou=people" gives
        // "(member=uid=jo,ou=people)".
        String memberFilter = findGroupsForUserQuery.replace(USER_DN, escape(entry.getNameInNamespace()));
        // Only mapped groups that also contain the user are searched. Example:
        // "(&(|(cn=admins)(cn=users))(memberUid=jo))".
        String filter = "(&" + constructLDAPGroupSearch(getLDAPGroupNames()) + filter(memberFilter, userId) + ')'; //$NON-NLS-1$
        Set<String> ldapGroups = new LinkedHashSet<String>();
        try {
            for (SearchResult group : search(baseGroupDN, filter, Arrays.asList(groupNameProperty))) {
                ldapGroups.addAll(getStringAttributeValues(group, groupNameProperty));
            }
        } catch (NamingException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation"), userId), e); //$NON-NLS-1$
        }
        List<String> result = new ArrayList<String>();
        // Results follow the mapping order. A permission group is added once even when several of
        // its LDAP groups match.
        for (Map.Entry<String, Set<String>> role : mapping.entrySet()) {
            for (String ldapGroup : role.getValue()) {
                if (ldapGroups.contains(ldapGroup)) {
                    result.add(role.getKey());
                    break;
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Whether a user holds a permission group.
     */
    public boolean isMember(String groupUri, String user) throws TeamRepositoryException {
        // Runs the full group lookup, so an unknown user throws rather than answering false.
        return Arrays.asList(fetchGroupsForUser(user)).contains(groupUri);
    }

    /**
     * Checks a password by binding to the directory as the user; empty passwords are refused, as
     * LDAP treats such binds as anonymous.
     */
    @Override
    public boolean validateUserCredentials(String userId, String userPassword) {
        // Refusing empty passwords here matters because the bind below would otherwise be
        // anonymous and succeed.
        if (userId == null || userPassword == null || userPassword.length() == 0) {
            return false;
        }
        try {
            SearchResult entry = findUserEntry(userId);
            if (entry == null) {
                return false;
            }
            // The bind uses a separate connection as the user and is closed at once. The shared
            // search connection keeps its own account.
            getLDAPDirContext(registryLocation, entry.getNameInNamespace(), userPassword).close();
            return true;
        } catch (AuthenticationException e) {
            // A wrong password is an ordinary false answer and is not logged; other failures are
            // logged and also answer false.
            return false;
        } catch (NamingException e) {
            provider.getLog().warn(NLS.bind(Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation"), userId), e); //$NON-NLS-1$
            return false;
        } catch (TeamRepositoryException e) {
            provider.getLog().warn(e.getMessage(), e);
            return false;
        }
    }

    private TeamRepositoryException readOnly() {
        return new TeamRepositoryException("The LDAP user registry is read-only"); //$NON-NLS-1$
    }

    /** The directory is read-only: always fails. */
    public void addExternalUser(String userID, String fullName, String emailAddress, String userPassword, String[] groups)
            throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public void updateExternalUser(String userID, String fullName, String emailAddress, String[] groups)
            throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public void updateExternalUser2(String userID, String fullName, String emailAddress) throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public void changePassword(String userID, String oldPassword, String newPassword) throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public String resetPassword(String userId) throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public void addToGroup(String userOrGroupID, String groupID) throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public void removeFromGroup(String userOrGroupID, String groupID) throws TeamRepositoryException {
        throw readOnly();
    }

    /** The directory is read-only: always fails. */
    public void removeExternalUser(String userID) throws TeamRepositoryException {
        throw readOnly();
    }
}
