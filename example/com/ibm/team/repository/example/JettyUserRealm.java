package com.ibm.team.repository.example;

import java.io.File;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.PropertyUserStore;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Credential;

/**
 * The host's Jetty user realm, which the JETTY user registry keeps its users in: the users,
 * passwords (plain, OBF:, MD5: or CRYPT:) and roles of a Jetty realm file
 * (<code>user: password[, role ...]</code>), bound in JNDI as <code>java:comp/env/UserRealm</code>.
 * Beyond Jetty's store it has the realm methods the registry calls on it; changes stay in memory.
 */
public class JettyUserRealm extends PropertyUserStore {

    /** Setting that names the realm file, beside the settings file or on the class path. */
    public static final String REALM_PROPERTY = "host.userRealm"; //$NON-NLS-1$

    /**
     * Loads the realm file the settings name.
     *
     * @param settingsFolder the folder of the settings file
     * @param name the realm file's name, or <code>null</code> for none
     * @return the started realm, or <code>null</code> when the settings name none
     * @throws Exception when the file cannot be found or read
     */
    public static JettyUserRealm load(File settingsFolder, String name) throws Exception {
        // A missing or blank name means no realm, and the host then registers no JNDI service.
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        File file = new File(settingsFolder, name.trim());
        // A file beside the settings wins over a class path resource of the same name.
        URL url = file.isFile() ? file.toURI().toURL() : JettyUserRealm.class.getClassLoader().getResource(name.trim());
        if (url == null) {
            throw new IllegalArgumentException("No user realm file " + file); //$NON-NLS-1$
        }
        JettyUserRealm realm = new JettyUserRealm();
        realm.setConfig(url.toString());
        realm.start();
        return realm;
    }

    /**
     * @return the user when the credentials are the user's password, else <code>null</code>
     */
    public synchronized Principal authenticate(String userId, Object credentials, ServletRequest request) {
        Principal user = getPrincipal(userId);
        // Only Jetty's own user principals can check a credential; any other principal, or an
        // unknown id, gives null.
        boolean valid = user instanceof AbstractLoginService.UserPrincipal
                && ((AbstractLoginService.UserPrincipal) user).authenticate(credentials);
        return valid ? user : null;
    }

    /**
     * @return the user, or <code>null</code> when the realm does not know the id
     */
    public synchronized Principal getPrincipal(String userId) {
        UserIdentity identity = userId == null ? null : getUserIdentity(userId);
        return identity == null ? null : identity.getUserPrincipal();
    }

    /**
     * @return whether the user has the role
     */
    public synchronized boolean isUserInRole(Principal user, String role) {
        // Roles are read from the store by the user's name, so a role given or taken after login
        // counts at once.
        UserIdentity identity = user == null ? null : getUserIdentity(user.getName());
        return identity != null && identity.isUserInRole(role, null);
    }

    /**
     * Sets the password of a user, adding the user when unknown; the roles are kept.
     *
     * @return the user before, or <code>null</code>
     */
    public synchronized Object put(Object userId, Object password) {
        // Replacing the user keeps the old roles; Credential.getCredential reads the OBF:, MD5:
        // and CRYPT: prefixes and takes anything else as plain text.
        UserIdentity old = getUserIdentity(userId.toString());
        addUser(userId.toString(), Credential.getCredential(password.toString()), roles(old).toArray(new String[0]));
        return old == null ? null : old.getUserPrincipal();
    }

    /**
     * Removes a user.
     *
     * @return the removed user, or <code>null</code>
     */
    public synchronized Object remove(Object userId) {
        Principal old = getPrincipal(String.valueOf(userId));
        if (old != null) {
            removeUser(old.getName());
        }
        return old;
    }

    /** Gives a known user a role. */
    public synchronized void addUserToRole(String userId, String role) {
        changeRole(userId, role, true);
    }

    /** Takes a role from a known user. */
    public synchronized void removeUserFromRole(String userId, String role) {
        changeRole(userId, role, false);
    }

    /**
     * @return the users by id, sorted
     */
    public synchronized Set<Map.Entry<String, Principal>> entrySet() {
        // A sorted copy: changing the returned set does not change the realm.
        Map<String, Principal> users = new TreeMap<String, Principal>();
        for (Map.Entry<String, UserIdentity> entry : getKnownUserIdentities().entrySet()) {
            users.put(entry.getKey(), entry.getValue().getUserPrincipal());
        }
        return users.entrySet();
    }

    private void changeRole(String userId, String role, boolean add) {
        UserIdentity identity = getUserIdentity(userId);
        Set<String> roles = roles(identity);
        // Nothing is rewritten for an unknown user, for adding a role the user already has, or for
        // removing one the user lacks.
        if (identity != null && (add ? roles.add(role) : roles.remove(role))) {
            // The user is added again with the stored credential, so the password stays as it was.
            Credential credential = identity.getSubject().getPrivateCredentials(Credential.class).iterator().next();
            addUser(userId, credential, roles.toArray(new String[0]));
        }
    }

    private static Set<String> roles(UserIdentity identity) {
        // Insertion order is kept, and a repeated role name collapses to one.
        Set<String> roles = new LinkedHashSet<String>();
        if (identity != null) {
            List<AbstractLoginService.RolePrincipal> principals = new ArrayList<AbstractLoginService.RolePrincipal>(
                    identity.getSubject().getPrincipals(AbstractLoginService.RolePrincipal.class));
            for (AbstractLoginService.RolePrincipal principal : principals) {
                roles.add(principal.getName());
            }
        }
        return roles;
    }
}
