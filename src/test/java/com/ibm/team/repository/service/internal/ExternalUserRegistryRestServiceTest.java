package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ibm.team.repository.example.TestServer;

/**
 * The user registry the settings name (JETTY: the users of the host's realm.properties), over
 * HTTP: who may send requests, the registry type, a search, and the LDAP queries built from
 * basic LDAP properties.
 */
public class ExternalUserRegistryRestServiceTest {

    /**
     * Relative to the test server; its answers come as the status, a newline, then the body.
     */
    private static final String SERVICE = "service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/"; //$NON-NLS-1$

    @Test
    public void theRegistryDecidesWhoIsKnown() throws Exception {
        // A user missing from the realm gets the same 401 as a wrong password.
        String unknown = TestServer.request("GET", SERVICE + "userRegistryType", null, "mallory", "mallory"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertTrue(unknown, unknown.startsWith("401\n")); //$NON-NLS-1$
        String wrongPassword = TestServer.request("GET", SERVICE + "userRegistryType", null, "alice", "bob"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertTrue(wrongPassword, wrongPassword.startsWith("401\n")); //$NON-NLS-1$
        // In the test realm, alice's password equals her id.
        assertEquals("200\n\"JETTY\"", TestServer.request("GET", SERVICE + "userRegistryType", null, "alice", "alice")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        // the registry's groups are the user's roles: alice is in JazzUsers only
        String notAdmin = TestServer.request("POST", "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates", //$NON-NLS-1$ //$NON-NLS-2$
                "updates=[]", "alice", "alice"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Authentication passes but the group check fails, so the answer is 403, not 401.
        assertTrue(notAdmin, notAdmin.startsWith("403\n") && notAdmin.contains("is not a member of the group &quot;JazzAdmins&quot;")); //$NON-NLS-1$ //$NON-NLS-2$
        // without credentials a request stays anonymous
        assertEquals("200\n\"JETTY\"", TestServer.request("GET", SERVICE + "userRegistryType", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    public void searchFindsTheRegistryUsers() throws Exception {
        // "li" is not at the start of "alice", so this search matches inside a value, not only at
        // its start.
        String byName = TestServer.request("POST", SERVICE + "searchRegistry", "searchText=li&hideExistingUsers=false", "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        assertTrue(byName, byName.startsWith("200\n") && byName.contains("\"userIds\":[\"alice\"]") && !byName.contains("bob")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // a leading space asks for the any-name search, which the Jetty registry runs on the start of ids
        String byStart = TestServer.request("POST", SERVICE + "searchRegistry", "searchText=+b&hideExistingUsers=false", "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        // The "+" in the form body above is an encoded space, so the search text is " b".
        assertTrue(byStart, byStart.contains("\"userIds\":[\"bob\"]") && !byStart.contains("alice")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void ldapQueriesAreBuiltFromTheBasicProperties() throws Exception {
        // Only two basic properties; every query below is derived from them, e.g. userId=uid gives
        // "uid=?1".
        String properties = "{\"ldap.membersOfGroup\":\"uniqueMember\",\"ldap.userAttributesMapping\":\"userId=uid,name=displayName,emailAddress=mail\"}"; //$NON-NLS-1$
        // Sent without credentials; the anonymous request is answered.
        String response = TestServer.request("POST", SERVICE + "computeLDAPQueries", //$NON-NLS-1$ //$NON-NLS-2$
                "basicProperties=" + URLEncoder.encode(properties, StandardCharsets.UTF_8.name())); //$NON-NLS-1$
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        assertTrue(response, response.contains("\"findUsersByUserIdQuery\":\"uid=?1\"")); //$NON-NLS-1$
        assertTrue(response, response.contains("\"findUsersByNameQuery\":\"displayName=?1*\"")); //$NON-NLS-1$
        assertTrue(response, response.contains("\"findUsersByAnyNameQuery\":\"(| (displayName=* ?1*) (displayName=*_?1*))\"")); //$NON-NLS-1$
        assertTrue(response, response.contains("\"findGroupsForUserQuery\":\"uniqueMember={USER-DN}\"")); //$NON-NLS-1$
    }
}
