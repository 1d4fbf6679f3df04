package com.ibm.team.repository.service.internal.webuiInitializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

/**
 * The web UI initialization data over HTTP: one entry per declared initializer, keyed by the
 * unique id of its extension.
 */
public class WebUIInitializerRestServiceTest {

    /**
     * Each entry of the answer is keyed by an initializer's id under this prefix.
     */
    private static final String PREFIX = "com.ibm.team.repository.service."; //$NON-NLS-1$

    @Test
    public void initializationDataComesFromEachAvailableInitializer() throws Exception {
        String response = TestServer.request("GET", "service/" + IWebUIInitializerRestService.class.getName() + "/", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The response is the status code and a newline, then the body. substring(4) skips exactly
        // "200\n".
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        JSONObject envelope = JSONObject.parse(new StringReader(response.substring(4)));
        // The initialization data sits at soapenv:Body, then response, then returnValue, then
        // value.
        JSONObject data = (JSONObject) ((JSONObject) ((JSONObject) ((JSONObject) envelope.get("soapenv:Body")) //$NON-NLS-1$
                .get("response")).get("returnValue")).get("value"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // no licence key is installed, so no database vendor is allowed
        JSONObject licence = (JSONObject) data.get(PREFIX + "assertLicense"); //$NON-NLS-1$
        assertEquals(Boolean.FALSE, licence.get("allows.db.vendor.DERBY")); //$NON-NLS-1$
        assertEquals(Boolean.FALSE, licence.get("allows.user.registry.type.LDAP")); //$NON-NLS-1$
        JSONObject serverInfo = (JSONObject) data.get(PREFIX + "serverInfo"); //$NON-NLS-1$
        assertEquals(RepoServiceBundleActivator.getProductVersion(), serverInfo.get("version")); //$NON-NLS-1$
        // The test server's repository is expected to be uninitialized.
        assertEquals(Boolean.FALSE, serverInfo.get("repoInitSuccess")); //$NON-NLS-1$
        // Only the key's presence is checked, not the properties it holds.
        assertTrue(data.containsKey(PREFIX + "configProperty")); //$NON-NLS-1$
        // the current contributor and the service versions need the database
        assertFalse(data.containsKey(PREFIX + "currentContributor")); //$NON-NLS-1$
        assertFalse(data.containsKey(PREFIX + "serviceVersion")); //$NON-NLS-1$
    }
}
