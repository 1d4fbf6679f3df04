/*
 * Adapts a realm reached through TeamRealmProxy into a queryable, writable user registry. User IDs
 * and passwords go in through put and remove, groups are realm roles, and searches walk the
 * realm's entry set. Every method that touches the realm locks on the realm object, so compound
 * steps such as an existence check followed by a write are not interleaved with other calls
 * holding that lock. findUser and fetchGroupsForUser are re-entered inside those blocks, which
 * Java's reentrant monitors allow. Only the user ID property is exposed as an attribute, and the
 * name and email arguments of add and update are not stored.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JettyUserRegistry extends AbstractUserRegistry {

    /**
     * Backing store for all users and roles, and also the monitor every synchronized block in this
     * class locks on.
     */
    private TeamRealmProxy realm;

    public JettyUserRegistry(TeamRealmProxy realm) {
        super();
        this.realm = realm;
    }

    /**
     * put replaces any existing password for userId, and each group then becomes a role; the
     * password is written before the groups array is read, so a null array fails after the user
     * already exists.
     */
    public void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups) throws TeamRepositoryException {
        synchronized (this.realm) {
            this.realm.put(userId, password);
            for (String group : groups) {
                this.realm.addUserToRole(userId, group);
            }
        }
    }

    public void addToGroup(String userId, String groupName) throws TeamRepositoryException {
        synchronized (this.realm) {
            // Called for its check: it throws UnknownUserException before any role is added when
            // the ID is not in the realm.
            Principal user = findUser(userId);
            user.getName();
            this.realm.addUserToRole(userId, groupName);
        }
    }

    /**
     * Returns the realm's principal or throws UnknownUserException, so callers never receive null
     * and need no null check.
     */
    private Principal findUser(String userId) throws UnknownUserException {
        Principal user;
        synchronized (this.realm) {
            user = this.realm.getPrincipal(userId);
            if (null == user) {
                throw new UnknownUserException(userId);
            }
        }
        return user;
    }

    public void changePassword(String userId, String oldPassword, String password) throws TeamRepositoryException {
        synchronized (this.realm) {
            findUser(userId);
            // The old password is verified by authenticating with a null request; a null principal
            // means a mismatch, and the stored password is replaced only after this check passes.
            Principal newUser = this.realm.authenticate(userId, oldPassword, null);
            if (newUser == null) {
                throw new PermissionDeniedException("Password incorrect");
            }
            this.realm.put(userId, password);
        }
    }

    /**
     * Existence is checked first so that no entry is created for an unknown ID; the new plaintext
     * password is returned so the caller can pass it on.
     */
    public String resetPassword(String userId) throws TeamRepositoryException {
        synchronized (this.realm) {
            findUser(userId);
            String newPassword = generatePassword(8);
            this.realm.put(userId, newPassword);
            return newPassword;
        }
    }

    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        synchronized (this.realm) {
            List<String> result = new ArrayList<String>(4);
            // Unlike most methods here there is no findUser call, so for an unknown ID a null
            // principal reaches isUserInRole.
            Principal user = this.realm.getPrincipal(userId);
            // Only the groups in IPermissionService.ALL_GROUPS are tested, in that order; roles
            // outside that list are never reported.
            for (String roleName: IPermissionService.ALL_GROUPS) {
                if (this.realm.isUserInRole(user, roleName)) {
                    result.add(roleName);
                }
            }
            return result.toArray(new String[result.size()]);
        }
    }

    public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
        synchronized (this.realm) {
            Principal user = findUser(userId);
            // The principal's name becomes the display name, with no email and only the user ID
            // attribute.
            return user != null ? createExternalUser(userId, user.getName(), null, ATTRIBUTES_LIST) : null;
        }
    }

    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
        // Passes anyname=false, so only prefixes match: "jo" finds ID "john" but not "majo".
        return findUsersByName(name, false);
    }

    /*
     * Find users with user ID or name containing the given name.
     * 
     * @param name The name to match with user ID or name
     * 
     * @return Array of users with user ID or name containing the given name.
     */
    public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
        // Passes anyname=true, so the substring test in the private overload applies.
        return findUsersByName(name, true);
    }

    /*
     * With anyname the given name may occur anywhere in the user ID or name,
     * otherwise the user ID or name must start with it.
     */
    private IExternalUser[] findUsersByName(String name, boolean anyname) throws TeamRepositoryException {
        List<IExternalUser> result = new ArrayList<IExternalUser>();
        synchronized (this.realm) {
            // The cast relies on the realm's entries being String IDs mapped to Principal values;
            // the lock is held for the whole walk, so puts and removes made through this class
            // cannot change the set mid-iteration.
            for (Map.Entry<String, Principal> entry: (Set<Map.Entry<String, Principal>>) this.realm.entrySet()) {
                String id = entry.getKey();
                String uname = entry.getValue().getName();
                // The ID is tested first and the name only in the else branch, so each user is
                // added at most once; for example, with "ann", ID "ann1" and name "Ann" the user
                // is added once, by ID. A null name leaves only the ID test.
                if (anyname ? id.contains(name) : id.startsWith(name)) {
                    result.add(createExternalUser(id, uname, null, ATTRIBUTES_LIST));
                } else if (uname != null) {
                    if (anyname ? uname.contains(name) : uname.startsWith(name)) {
                        result.add(createExternalUser(id, uname, null, ATTRIBUTES_LIST));
                    }
                }
            }
            return result.toArray(new IExternalUser[result.size()]);
        }
    }

    public boolean isMember(String userId, String groupName) throws TeamRepositoryException {
        synchronized (this.realm) {
            // An unknown user throws UnknownUserException rather than returning false.
            Principal user = findUser(userId);
            return this.realm.isUserInRole(user, groupName);
        }
    }

    /**
     * Both capabilities are fixed at true, matching the lookup, add, remove and password methods
     * this class provides.
     */
    public boolean isQueryable() {
        return true;
    }

    public boolean isWriteable() {
        return true;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
        return ATTRIBUTES;
    }
    
    /**
     * No existence check is made before removal.
     */
    public void removeExternalUser(String userId) throws TeamRepositoryException {
        synchronized (this.realm) {
            this.realm.remove(userId);
        }
    }

    public void removeFromGroup(String userId, String groupName) throws TeamRepositoryException {
        synchronized (this.realm) {
            // Checked only for existence; an unknown ID throws before any role is removed.
            Principal user = findUser(userId);
            user.getName();
            this.realm.removeUserFromRole(userId, groupName);
        }
    }

    /**
     * Brings the user's roles to exactly the given groups, within ALL_GROUPS: missing ones are
     * added and extra ones removed.
     */
    public void updateExternalUser(String userId, String name, String emailAddress, String[] groups) throws TeamRepositoryException {
        synchronized (this.realm) {
            findUser(userId);
            String[] existingArray = fetchGroupsForUser(userId);
            Set<String> exisiting = new HashSet<String>(existingArray.length * 2);
            for (String group : existingArray) {
                exisiting.add(group);
            }
            // For example, with existing {A,B} and groups {B,C}: B is dropped from groupsToRemove,
            // C is added because it is not existing, and then A is removed. Roles outside
            // ALL_GROUPS are never seen here, so they are never removed.
            Set<String> groupsToRemove = new HashSet<String>(exisiting);
            for (String group: groups) {
                groupsToRemove.remove(group);
                if (!exisiting.contains(group)) {
                    this.realm.addUserToRole(userId, group);
                }
            }
            for (String group : groupsToRemove) {
                this.realm.removeUserFromRole(userId, group);
            }
        }
    }

    /**
     * Only confirms that the user exists; the name and email are not kept by the realm.
     */
    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException {
        synchronized (this.realm) {
            findUser(userId);
        }
    }
    
    /**
     * Both hold only the user ID property: the array is returned by listAllReadOnlyAttributes and
     * the list is passed to createExternalUser.
     */
    private static String[] ATTRIBUTES = new String[] { IContributor.USERID_PROPERTY };
    private static final List<String> ATTRIBUTES_LIST = new ArrayList<String>(1);
    static {
        ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY);
    }


    @Override
    public boolean validateUserCredentials(String userId, String password) {
        synchronized (this.realm) {
            // Any non-null principal counts as valid credentials; the request argument is null, as
            // in changePassword.
            Principal pr = this.realm.authenticate(userId, password, null);
            return null != pr;
        }
    }

}
