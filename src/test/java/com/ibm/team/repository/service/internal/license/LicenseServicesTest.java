package com.ibm.team.repository.service.internal.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.internal.TeamServiceContext;

/**
 * The license services of the started server, which has no license key: the checks answer that
 * nothing is licensed, the floating license server answers 402, and an unsigned key is refused.
 */
public class LicenseServicesTest {

    private static final String CHECKER = "service/com.ibm.team.repository.service.internal.ILicenseCheckerRestService/"; //$NON-NLS-1$
    private static final String ADMIN = "service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/"; //$NON-NLS-1$
    private static final String FLOATING = "service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/"; //$NON-NLS-1$
    private static final String NO_SERVER_LICENSE = "No server license is installed."; //$NON-NLS-1$

    @Test
    public void checkerReportsEveryOperationUnlicensed() throws Exception {
        // operationIds is repeated, once per operation to check.
        String response = TestServer.request("GET", CHECKER //$NON-NLS-1$
                + "checkLicenses?operationIds=com.ibm.team.repository.support.derby&operationIds=com.example.other", null); //$NON-NLS-1$
        assertTrue(response, response.startsWith("200\n[")); //$NON-NLS-1$
        // one error status per operation
        assertEquals(response, 2, response.split("\"code\":\"ERROR\"", -1).length - 1); //$NON-NLS-1$
        assertTrue(response, response.contains("\"message\":\"" + NO_SERVER_LICENSE + "\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Without operationId the request is refused with 400.
        response = TestServer.request("GET", CHECKER + "checkLicense", null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(response, response.startsWith("400\n")); //$NON-NLS-1$
        assertTrue(response, response.contains("The operationId parameter must be set")); //$NON-NLS-1$
    }

    @Test
    public void adminServiceAnswersWithoutServerLicense() throws Exception {
        String response = TestServer.request("GET", ADMIN + "licenseInfo", null); //$NON-NLS-1$ //$NON-NLS-2$
        // The licence info needs a server licence, so it answers 400 with the reason.
        assertTrue(response, response.startsWith("400\n")); //$NON-NLS-1$
        assertTrue(response, response.contains(NO_SERVER_LICENSE));

        response = TestServer.request("GET", ADMIN + "usedLicenseInfo", null); //$NON-NLS-1$ //$NON-NLS-2$
        // no floating license server is configured, so there are no leases
        assertEquals("200\n{\"_eClass\":\"com.ibm.team.repository#//UsedLicenseInfoDTO\"}", response); //$NON-NLS-1$
    }

    @Test
    public void floatingLicenseServerAnswers402() throws Exception {
        String response = TestServer.request("GET", FLOATING + "licenses", null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(response, response.startsWith("402\n")); //$NON-NLS-1$
        assertTrue(response, response.contains("\"errorMessage\":\"" + NO_SERVER_LICENSE + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
        // The POST body is form data. Marking a lease in use is refused with 402 as well.
        response = TestServer.request("POST", FLOATING + "licenses/test.floating/in-use", "userId=u"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(response, response.startsWith("402\n")); //$NON-NLS-1$
    }

    @Test
    public void unsignedKeyIsRefused() throws Exception {
        // A jar held in memory with a single policy.xml entry and no signature.
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            out.putNextEntry(new JarEntry("policy.xml")); //$NON-NLS-1$
            out.write(("<p:policy xmlns:p=\"http://www.ibm.com/team/license\">" //$NON-NLS-1$
                    + "<serverDetails id=\"test.server\" maxUsers=\"10\"/></p:policy>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        }
        TestServer.get();
        ILicenseAdminService admin = (ILicenseAdminService) OsgiServicesManager.INSTANCE.getService(ILicenseAdminService.class.getName());
        // uploaded by an administrator: run as the server's own tasks run (see AsynchronousTaskRunner)
        TeamServiceContext.getCurrent().setUserid("ADMIN"); //$NON-NLS-1$
        try {
            admin.addLicense(jar.toByteArray());
            fail("an unsigned key was installed"); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            assertEquals("The uploaded file is not a known kind of license key.", e.getMessage()); //$NON-NLS-1$
            // PolicyJarReader's reason
            assertEquals("The file \"policy.xml\" of the license was not signed.", e.getCause().getMessage()); //$NON-NLS-1$
        } finally {
            TeamServiceContext.getCurrent().clear();
        }
        // After the refusal there is still no server licence: the key was not installed.
        String response = TestServer.request("GET", CHECKER + "checkLicense?operationId=com.ibm.team.repository.support.derby", null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(response, response.contains(NO_SERVER_LICENSE));
    }
}
