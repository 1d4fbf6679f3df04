package com.ibm.team.repository.service.internal.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;

/**
 * Replication: the replicator that does nothing, and its example run in the started server.
 */
public class RepositoryReplicatorTest {

    @Test
    public void replicateContactsNeitherRepository() throws Exception {
        try (ServerSocket repository = new ServerSocket(0)) {
            repository.setSoTimeout(300);
            String uri = "http://127.0.0.1:" + repository.getLocalPort() + "/ccm"; //$NON-NLS-1$ //$NON-NLS-2$
            new RepositoryReplicator().replicate(new AuditableHandle[0], new UnmanagedItemHandle[0], new SimpleItemHandle[0],
                    uri, "ADMIN", "ADMIN", uri, "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            try {
                repository.accept().close();
                fail("replicate connected to a repository"); //$NON-NLS-1$
            } catch (SocketTimeoutException expected) {
                // nobody connected
            }
        }
    }
}
