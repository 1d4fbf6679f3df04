package com.ibm.team.repository.service.internal.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;

/**
 * Without a license key the connection pool refuses the database vendor, and the services that
 * need the database report that refusal. Each database job's entry service is asked for through
 * the started server; one that is missing, not declared or broken otherwise fails here.
 */
public class DatabaseLicenceRefusalTest {

    /**
     * The entry service of each database job; every one must fail to start while no licence is
     * installed.
     */
    private static final String[] ENTRY_SERVICES = {
        "com.ibm.team.repository.service.IRepositoryItemService", //$NON-NLS-1$
        "com.ibm.team.repository.service.ITransactionService", //$NON-NLS-1$
        "com.ibm.team.repository.common.internal.IRepositoryRemoteService", //$NON-NLS-1$
        "com.ibm.team.repository.common.service.IQueryService", //$NON-NLS-1$
        "com.ibm.team.repository.common.internal.IContentRestService", //$NON-NLS-1$
        "com.ibm.team.repository.common.service.IContextManagerService", //$NON-NLS-1$
        "com.ibm.team.repository.common.service.IChangeEventService", //$NON-NLS-1$
        "com.ibm.team.repository.common.internal.IFeedService", //$NON-NLS-1$
        "com.ibm.team.repository.service.internal.ITaskAdministrationService", //$NON-NLS-1$
        "com.ibm.team.repository.service.internal.IItemCleanupService", //$NON-NLS-1$
        "com.ibm.team.repository.service.internal.IDatabaseCreationRestService", //$NON-NLS-1$
        "com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService", //$NON-NLS-1$
        "com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService", //$NON-NLS-1$
        "com.ibm.team.repository.migration.internal.service.IMigrationService", //$NON-NLS-1$
        "com.ibm.team.repository.consolidation.internal.service.IRepositoryConsolidationService", //$NON-NLS-1$
        "com.ibm.team.links.common.service.ILinkService", //$NON-NLS-1$
        "com.ibm.team.repository.common.service.IAuditableBaselineService", //$NON-NLS-1$
        "com.ibm.team.repository.common.internal.IContributorRestService", //$NON-NLS-1$
    };

    /**
     * The exact text includes double quotes, which the JSON check below has to escape.
     */
    private static final String REFUSAL = "The license does not allow the database vendor \"DERBY\". No server license is installed."; //$NON-NLS-1$

    @Test
    public void everyDatabaseJobReportsTheVendorRefusal() throws Exception {
        TestServer.get();
        for (String service : ENTRY_SERVICES) {
            try {
                // A successful lookup means the service started without a licence. The
                // AssertionError from fail is not a TeamServiceRegistryException, so the catch
                // does not swallow it.
                OsgiServicesManager.INSTANCE.getService(service);
                fail(service + " started without a license for the database"); //$NON-NLS-1$
            } catch (TeamServiceRegistryException e) {
                String message = e.getMessage();
                // The quoted class name ties the refusal to the connection pool rather than to the
                // service itself.
                assertTrue(service + ": " + message, message.contains("\"" + ConnectionPoolService.class.getName() + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                assertTrue(service + ": " + message, message.contains(REFUSAL)); //$NON-NLS-1$
            }
        }
        // item URIs: the item REST service starts, and its CRUD service reports the refusal
        URL url = new URL(TestServer.get().getBaseUrl() + "/resource/itemOid/com.ibm.team.repository.Contributor/_AAAAAAAAAAAAAAAAAAAAAA"); //$NON-NLS-1$
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // With a JSON answer, the refusal arrives inside a JSON string, where quotes are escaped.
        connection.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(500, connection.getResponseCode());
        try (InputStream in = connection.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Turns each " into \", so "DERBY" is matched as \"DERBY\".
            assertTrue(body, body.contains(REFUSAL.replace("\"", "\\\""))); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
