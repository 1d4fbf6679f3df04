package com.ibm.team.repository.service.internal.rdb;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Without a license key the connection pool refuses the database vendor, and the services that
 * need the database report that refusal. This test stands for every job whose services need the
 * database.
 */
public class DatabaseLicenceRefusalTest {

    @Test
    public void itemServiceReportsTheVendorRefusal() throws Exception {
        TestServer.get();
        try {
            OsgiServicesManager.INSTANCE.getService(IRepositoryItemService.class.getName());
            fail("the item service started without a license for the database"); //$NON-NLS-1$
        } catch (TeamServiceRegistryException e) {
            String message = e.getMessage();
            assertTrue(message, message.contains("\"" + ConnectionPoolService.class.getName() + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(message, message.contains("The license does not allow the database vendor \"DERBY\". No server license is installed.")); //$NON-NLS-1$
        }
    }
}
