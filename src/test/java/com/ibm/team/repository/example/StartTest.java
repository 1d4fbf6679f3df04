package com.ibm.team.repository.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.ecore.EPackage;
import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

/**
 * The start: the activator runs, the registries read plugin.xml, and a REST service answers.
 */
public class StartTest {

    /**
     * The path below the context of the REST service that renders the cross-domain frame.
     * TestServer.request prefixes the base URL.
     */
    private static final String FRAME_SERVICE = "service/com.ibm.team.repository.service.internal.xdomain.IDynamicProxyFrameService/"; //$NON-NLS-1$

    @Test
    public void activatorRanAndRegistriesReadPluginXml() throws Exception {
        // This starts the shared server if no other test has started it yet.
        TestServer.get();
        assertNotNull(RepoServiceBundleActivator.getBundleContext());
        // the models that components declare are registered at the start, for the metadata service to map
        assertTrue(EPackage.Registry.INSTANCE.containsKey("com.ibm.team.links")); //$NON-NLS-1$
        assertTrue(EPackage.Registry.INSTANCE.containsKey("com.ibm.team.migration.blackboard")); //$NON-NLS-1$
        String declared;
        // The version is read from plugin.xml on the class path, from its first product element,
        // rather than written out here.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.xml")) { //$NON-NLS-1$
            Element product = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("product").item(0); //$NON-NLS-1$
            declared = product.getAttribute("version"); //$NON-NLS-1$
        }
        // The activator must report exactly the version that plugin.xml declares.
        assertEquals(declared, RepoServiceBundleActivator.getProductVersion());
    }

    @Test
    public void crossDomainFrameIsFilledFromTheSettings() throws Exception {
        String response = TestServer.request("GET", FRAME_SERVICE, null); //$NON-NLS-1$
        // TestServer.request returns "code\nbody", so a 200 response starts with "200\n".
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        // the whitelist "*.example.org, localhost" of teamserver.properties, as JavaScript patterns
        // of whole host names
        assertTrue(response, response.contains("var allowedHosts = [/^(.*\\.example\\.org)$/, /^(localhost)$/];")); //$NON-NLS-1$
        // enabled, so the section is not commented out
        assertTrue(response, !response.contains("<!--")); //$NON-NLS-1$
        // disabled, the whole script is commented out
        setFrameEnabled(false);
        // The setting is restored in finally, because every test shares one server and later
        // requests expect the frame to be enabled.
        try {
            response = TestServer.request("GET", FRAME_SERVICE, null); //$NON-NLS-1$
            // Removing every comment, non-greedily and across lines, must leave no script tag
            // behind. So any script that is rendered sits inside a comment.
            assertTrue(response, response.startsWith("200\n") && !response.replaceAll("(?s)<!--.*?-->", "").contains("<script")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } finally {
            setFrameEnabled(true);
        }
    }

    private static void setFrameEnabled(boolean enabled) throws Exception {
        String updates = "[{\"serviceImplementationName\":\"com.ibm.team.repository.service.internal.xdomain.DynamicProxyFrameService\"," //$NON-NLS-1$
                + "\"name\":\"service.xdomain.enabled\",\"value\":\"" + enabled + "\"}]"; //$NON-NLS-1$ //$NON-NLS-2$
        // Configuration updates are posted as ADMIN, as a form field holding the JSON list of
        // updates.
        String response = TestServer.request("POST", "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates", //$NON-NLS-1$ //$NON-NLS-2$
                "updates=" + URLEncoder.encode(updates, "UTF-8"), "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Any status from 200 to 209 counts as success.
        assertTrue(response, response.startsWith("20")); //$NON-NLS-1$
    }

}
