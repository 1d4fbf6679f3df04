/*
 * Java view of the JNDI-bound realm that the invocation handler maps calls onto. Map-style methods
 * hold user IDs with their credentials, role methods manage membership, and authenticate checks a
 * password.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import java.io.PrintStream;
import java.security.Principal;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface TeamRealmProxy {
    /**
     * JettyUserRegistry always passes null for request.
     */
    public Principal authenticate(String userId, Object credential, JettyHttpRequestProxy request);

    public void addUserToRole(String uname, String roleName);

    public boolean containsKey(Object key);

    public boolean containsValue(Object value);

    public void dump(PrintStream out);

    /**
     * Raw Set; JettyUserRegistry casts its entries to Map.Entry<String, Principal>.
     */
    public Set entrySet();

    public Object get(Object key);

    public String getName();

    public Principal getPrincipal(String userId);

    public boolean isEmpty();

    public boolean isUserInRole(Principal user, String role);

    public Set keySet();

    public void load(String credentialFile);

    /**
     * JettyUserRegistry calls this with a user ID key and a plain password string value.
     */
    public Object put(Object key, Object value);

    public void putAll(Map t);

    public Object remove(Object key);

    public void removeUserFromRole(String userName, String roleName);

    public void setName(String name);

    public int size();

    public Collection values();

    public Principal popRole(Principal user);

    public Principal pushRole(Principal user, String role);

}
