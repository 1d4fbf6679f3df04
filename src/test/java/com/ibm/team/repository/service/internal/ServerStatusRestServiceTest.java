/*
 * Exercises the server status, component, product and HTML status-page services over HTTP through
 * TestServer.request, whose reply is a string holding the status code, a newline, then the body.
 * The JSON tests pass the reply through body, which asserts a 200 and strips the prefix, then
 * parse the rest and look for one expected entry. The HTML test does the same for the page, then
 * checks that an unknown subpage gets a 404. The expected version, build id and class names come
 * from the running code rather than literals, so the tests follow whatever the bundle reports.
 */
package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.example.TestServer;

/**
 * Server status, components and product info over HTTP, and the HTML status page.
 */
public class ServerStatusRestServiceTest {

    private static final String STATUS = "service/com.ibm.team.repository.service.internal.IServerStatusRestService/"; //$NON-NLS-1$

    /**
     * Asserts success and returns what follows the status line; substring(4) assumes a three-digit
     * code plus the newline, so "200\n{...}" yields "{...}". Passing the whole reply as the
     * message shows any error body when the assertion fails.
     */
    private static String body(String response) {
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        return response.substring(4);
    }

    @Test
    public void serverInfoGivesTheProductVersionAndNoDatabase() throws Exception {
        JSONObject info = JSONObject.parse(new StringReader(body(TestServer.request("GET", STATUS + "serverInfo", null)))); //$NON-NLS-1$ //$NON-NLS-2$
        // Compared with what the bundle activator reports, so a version or build change needs no
        // test change.
        assertEquals(RepoServiceBundleActivator.getProductVersion(), info.get("version")); //$NON-NLS-1$
        assertEquals(RepoServiceBundleActivator.getBuildId(), info.get("buildId")); //$NON-NLS-1$
        // no licence key: the pool refuses Derby
        assertEquals(Boolean.FALSE, info.get("databaseAvailable")); //$NON-NLS-1$
    }

    @Test
    public void activeServicesIncludeTheCallItself() throws Exception {
        // The request being answered is itself active while the list is built, so its own service
        // and method are expected among the entries.
        JSONObject info = JSONObject.parse(new StringReader(body(TestServer.request("GET", STATUS + "activeServiceInfo", null)))); //$NON-NLS-1$ //$NON-NLS-2$
        boolean found = false;
        for (Object service : (List<?>) info.get("services")) { //$NON-NLS-1$
            JSONObject s = (JSONObject) service;
            // The |= keeps found true once any entry matches; later non-matching entries cannot
            // reset it.
            found |= ServerStatusRestService.class.getName().equals(s.get("service")) && "getActiveServiceInfo".equals(s.get("method")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        assertTrue(info.toString(), found);
    }

    @Test
    public void componentsListTheRemoteServices() throws Exception {
        JSONArray components = JSONArray.parse(new StringReader(body(TestServer.request("GET", STATUS + "components", null)))); //$NON-NLS-1$ //$NON-NLS-2$
        boolean found = false;
        for (JSONObject component : components) {
            // a component without services (the migration blackboard's model alone) lists none
            for (Object service : (List<?>) component.getOrDefault("services", Collections.emptyList())) { //$NON-NLS-1$
                JSONObject s = (JSONObject) service;
                if (IServerStatusRestService.class.getName().equals(s.get("interfaceName"))) { //$NON-NLS-1$
                    found = true;
                    assertEquals(ServerStatusRestService.class.getName(), s.get("implementationClassName")); //$NON-NLS-1$
                    assertEquals("REMOTE", s.get("visibililty")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        assertTrue(components.toString(), found);
    }

    @Test
    public void productInfoNamesTheDeclaredProduct() throws Exception {
        JSONArray products = JSONArray.parse(new StringReader(body(TestServer.request("GET", //$NON-NLS-1$
                "service/com.ibm.team.repository.service.internal.IProductRegistryRestService/allProductInfo", null)))); //$NON-NLS-1$
        // Exactly one product is registered, so the first entry is the only one checked.
        assertEquals(1, products.size());
        assertEquals("com.ibm.team.jazz.foundation.server", products.get(0).get("id")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(RepoServiceBundleActivator.getProductVersion(), products.get(0).get("version")); //$NON-NLS-1$
    }

    @Test
    public void htmlStatusPageLinksItsSubpages() throws Exception {
        String page = body(TestServer.request("GET", "service/com.ibm.team.repository.service.ITeamServerStatusContentService/", null)); //$NON-NLS-1$ //$NON-NLS-2$
        // The page links with absolute URLs built from the server's base URL, so the expected href
        // is built the same way.
        String uptime = TestServer.get().getBaseUrl() + "/service/com.ibm.team.repository.service.ITeamServerStatusContentService/uptime"; //$NON-NLS-1$
        assertTrue(page, page.contains("<a href=\"" + uptime + "\">")); //$NON-NLS-1$ //$NON-NLS-2$
        // The service name may appear either as a plain list item or as the text of a link; either
        // form passes.
        assertTrue(page, page.contains("<li>" + IServerStatusRestService.class.getName() + "</li>") //$NON-NLS-1$ //$NON-NLS-2$
                || page.contains(">" + IServerStatusRestService.class.getName() + "</a></li>")); //$NON-NLS-1$ //$NON-NLS-2$
        String unknown = TestServer.request("GET", "service/com.ibm.team.repository.service.ITeamServerStatusContentService/nothing", null); //$NON-NLS-1$ //$NON-NLS-2$
        // A path under the status service that names no subpage answers 404 rather than the main
        // page.
        assertTrue(unknown, unknown.startsWith("404\n")); //$NON-NLS-1$
    }
}
