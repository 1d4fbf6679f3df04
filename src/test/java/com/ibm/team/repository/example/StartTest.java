package com.ibm.team.repository.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

/**
 * The start: the activator runs, the registries read plugin.xml, and a REST service answers.
 */
public class StartTest {

    private static final String FRAME_SERVICE = "service/com.ibm.team.repository.service.internal.xdomain.IDynamicProxyFrameService/"; //$NON-NLS-1$

    @Test
    public void activatorRanAndRegistriesReadPluginXml() throws Exception {
        TestServer.get();
        assertNotNull(RepoServiceBundleActivator.getBundleContext());
        String declared;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.xml")) { //$NON-NLS-1$
            Element product = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("product").item(0); //$NON-NLS-1$
            declared = product.getAttribute("version"); //$NON-NLS-1$
        }
        assertEquals(declared, RepoServiceBundleActivator.getProductVersion());
    }

    @Test
    public void crossDomainFrameIsFilledFromTheSettings() throws Exception {
        String response = TestServer.request("GET", FRAME_SERVICE, null); //$NON-NLS-1$
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        // the whitelist "*.example.org, localhost" of teamserver.properties, as JavaScript patterns
        assertTrue(response, response.contains("var allowedHosts = [/.*\\.example\\.org/, /localhost/];")); //$NON-NLS-1$
        // enabled, so the section is not commented out
        assertTrue(response, !response.contains("<!--")); //$NON-NLS-1$
    }

}
