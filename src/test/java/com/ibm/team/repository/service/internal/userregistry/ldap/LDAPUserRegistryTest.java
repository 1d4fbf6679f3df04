/*
 * Runs UnboundID's in-memory LDAP directory on a loopback port for the whole class, loaded from
 * ldap-users.ldif. It builds LDAPUserRegistry instances whose provider returns settings from a
 * fixed map aimed at that directory. One test checks the filters and attribute list built from
 * those settings, and another queries users, group membership and credentials in the directory.
 * The last posts a configuration that chooses LDAP to the running test server over REST, then
 * checks that it is rejected and that synchronization answers null.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.example.TestServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * The LDAP user registry against a real directory (UnboundID's in-memory LDAP server on
 * localhost, loaded from ldap-users.ldif), the filters it builds, and the LDAP registry and its
 * synchronization in the started server, which the support.ldap licence check refuses.
 */
public class LDAPUserRegistryTest {

    /**
     * Shared by all tests; registry() and the REST test read its port.
     */
    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org"); //$NON-NLS-1$
        // Port 0 lets the operating system choose a free port, which getListenPort reports later.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null)); //$NON-NLS-1$
        directory = new InMemoryDirectoryServer(config);
        // Passing true clears any existing entries before the import; entries must lie under the
        // base DN dc=example,dc=org.
        directory.importFromLDIF(true, new LDIFReader(LDAPUserRegistryTest.class.getResourceAsStream("/ldap-users.ldif"))); //$NON-NLS-1$
        // Listening starts only after the import, so no test can see a partly loaded directory.
        directory.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        // Passing true also closes any open client connections.
        directory.shutDown(true);
    }

    /** A registry with the declared default settings, on the test directory. */
    private static LDAPUserRegistry registry() {
        // Declared final so the anonymous provider below can capture it; keys not put here make
        // getStringProperty return null.
        final Map<String, String> settings = new HashMap<String, String>();
        settings.put(LDAPUserRegistry.REGISTRY_LOCATION, "ldap://127.0.0.1:" + directory.getListenPort()); //$NON-NLS-1$
        settings.put(LDAPUserRegistry.BASE_USER_DN, "ou=people,dc=example,dc=org"); //$NON-NLS-1$
        settings.put(LDAPUserRegistry.BASE_GROUP_DN, "ou=groups,dc=example,dc=org"); //$NON-NLS-1$
        settings.put(LDAPUserRegistry.GROUP_NAME_PROPERTY, "cn"); //$NON-NLS-1$
        settings.put(LDAPUserRegistry.MEMBERS_OF_GROUP, "member"); //$NON-NLS-1$
        // Each pair maps a registry field to an LDAP attribute, which yields the attribute list
        // uid, cn, mail checked in the first test.
        settings.put(LDAPUserRegistry.USER_ATTRIBUTES_MAPPING, "userId=uid,name=cn,emailAddress=mail"); //$NON-NLS-1$
        // Each Jazz group maps to one or more LDAP group names, with alternatives separated by
        // ';': JazzUsers matches users or staff, so the group search covers admins, users and
        // staff.
        settings.put(LDAPUserRegistry.GROUP_MAPPING, "JazzAdmins=admins,JazzUsers=users;staff"); //$NON-NLS-1$
        // The ?1 placeholder takes the escaped search value, so "jdoe" gives (uid=jdoe).
        settings.put(LDAPUserRegistry.FIND_USERS_BY_USER_ID_QUERY, "uid=?1"); //$NON-NLS-1$
        settings.put(LDAPUserRegistry.FIND_USERS_BY_NAME_QUERY, "cn=?1*"); //$NON-NLS-1$
        // Matches a name at its start or after a space or underscore, so "Smi" finds "Ann Smith"
        // through cn=* Smi*, while the plain name query above does not.
        settings.put(LDAPUserRegistry.FIND_USERS_BY_ANY_NAME_QUERY, "(|(cn=?1*)(cn=* ?1*)(cn=*_?1*))"); //$NON-NLS-1$
        // {USER-DN} is replaced by the user's distinguished name, so a user's groups are those
        // whose member attribute lists that DN.
        settings.put(LDAPUserRegistry.FIND_GROUPS_FOR_USER_QUERY, "member={USER-DN}"); //$NON-NLS-1$
        // Overriding the package-private getStringProperty makes the registry take every setting
        // from the map above.
        return new LDAPUserRegistry(new LDAPUserRegistryProvider() {
            @Override
            String getStringProperty(String propId) {
                return settings.get(propId);
            }
        });
    }

    @Test
    public void filtersAreBuiltFromTheTemplatesWithEscapedValues() {
        LDAPUserRegistry registry = registry();
        assertEquals("(uid=jdoe)", registry.constructUserIdFilter("jdoe")); //$NON-NLS-1$ //$NON-NLS-2$
        // This is LDAP filter escaping (RFC 4515): * becomes \2a, ( becomes \28, ) becomes \29 and
        // \ becomes \5c; each backslash is doubled in the Java literal.
        assertEquals("(uid=a\\2ab\\28c\\29\\5c)", registry.constructUserIdFilter("a*b(c)\\")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("(|(cn=admins)(cn=users)(cn=staff))", registry.constructLDAPGroupSearch(registry.getLDAPGroupNames())); //$NON-NLS-1$
        // With no group names, the filter matches nothing, since every entry has an objectClass.
        assertEquals("(!(objectClass=*))", registry.constructLDAPGroupSearch(Collections.<String>emptySet())); //$NON-NLS-1$
        assertEquals(new LinkedHashSet<String>(Arrays.asList("uid", "cn", "mail")), new LinkedHashSet<String>(registry.getUserAttributes())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(registry.isUsingUserDNPattern());
    }

    @Test
    public void usersGroupsAndPasswordsComeFromTheDirectory() throws Exception {
        LDAPUserRegistry registry = registry();
        IExternalUser jdoe = registry.fetchUser("jdoe"); //$NON-NLS-1$
        assertEquals(Arrays.asList("John Doe"), jdoe.getFullNames()); //$NON-NLS-1$
        assertEquals(Arrays.asList("jdoe@example.org"), jdoe.getEmailAddresses()); //$NON-NLS-1$
        // An unknown user gives null, not an exception.
        assertNull(registry.fetchUser("nobody")); //$NON-NLS-1$
        assertEquals("asmith", registry.findUsersByName("Ann")[0].getUserId()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(0, registry.findUsersByName("Smi").length); //$NON-NLS-1$
        assertEquals("asmith", registry.findUsersByAnyName("Smi")[0].getUserId()); //$NON-NLS-1$ //$NON-NLS-2$
        // The answer gives the Jazz names from the group mapping, not the LDAP group names.
        assertArrayEquals(new String[] {"JazzAdmins", "JazzUsers"}, registry.fetchGroupsForUser("jdoe")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertArrayEquals(new String[] {"JazzUsers"}, registry.fetchGroupsForUser("asmith")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(registry.validateUserCredentials("jdoe", "jdoe-secret")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(registry.validateUserCredentials("jdoe", "asmith-secret")); //$NON-NLS-1$ //$NON-NLS-2$
        // In LDAP, a simple bind with an empty password counts as an unauthenticated bind, which
        // servers may accept, so this checks that an empty password is refused.
        assertFalse(registry.validateUserCredentials("jdoe", "")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(registry.validateUserCredentials("nobody", "jdoe-secret")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void theLdapRegistryAndItsSynchronizationAreRefusedWithoutLicence() throws Exception {
        // Two updates: one sets user.registry.type to LDAP on the user registry service, the other
        // points the LDAP provider's registry location at the test directory.
        String updates = "[{\"serviceImplementationName\":\"" + "com.ibm.team.repository.service.internal.userregistry.ExternalUserRegistryService" //$NON-NLS-1$ //$NON-NLS-2$
                + "\",\"name\":\"user.registry.type\",\"value\":\"LDAP\"},{\"serviceImplementationName\":\"" + LDAPUserRegistryProvider.class.getName() //$NON-NLS-1$
                + "\",\"name\":\"ldap.registryLocation\",\"value\":\"ldap://127.0.0.1:" + directory.getListenPort() + "\"}]"; //$NON-NLS-1$ //$NON-NLS-2$
        // The answer is the HTTP status, a newline, then the body; the validation itself answers
        // 200 and puts the rejection in the body.
        String validation = TestServer.request("POST", "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationValidation", //$NON-NLS-1$ //$NON-NLS-2$
                "fast=true&updates=" + URLEncoder.encode(updates, StandardCharsets.UTF_8.name()), "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // the support.ldap licence check hides LDAP from the accepted types
        assertTrue(validation, validation.startsWith("200\n") && validation.contains("\"name\":\"user.registry.type\"") //$NON-NLS-1$ //$NON-NLS-2$
                && validation.contains("The user registry type must be TOMCAT or UNSUPPORTED.")); //$NON-NLS-1$
        // so the synchronization run finds no LDAP registry to synchronize with
        assertEquals("200\nnull", TestServer.request("POST", //$NON-NLS-1$ //$NON-NLS-2$
                "service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/synchronizeUsers", "", "ADMIN", "ADMIN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
