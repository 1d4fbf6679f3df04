/*
 * Checks that replicating empty handle arrays between two repository URIs opens no connection.
 * Both URIs point at one local listening socket, and the test passes only if no connection arrives
 * before the accept timeout.
 */
package com.ibm.team.repository.service.internal.replication;

import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;

/**
 * Replication: the replicator does nothing, so it contacts neither repository.
 */
public class RepositoryReplicatorTest {

    @Test
    public void replicateContactsNeitherRepository() throws Exception {
        // Port 0 lets the operating system pick a free port, so nothing else is listening at the
        // URI.
        try (ServerSocket repository = new ServerSocket(0)) {
            // Without a timeout, accept would block forever when nothing connects; with 300 ms the
            // SocketTimeoutException becomes the passing outcome.
            repository.setSoTimeout(300);
            String uri = "http://127.0.0.1:" + repository.getLocalPort() + "/ccm"; //$NON-NLS-1$ //$NON-NLS-2$
            new RepositoryReplicator().replicate(new AuditableHandle[0], new UnmanagedItemHandle[0], new SimpleItemHandle[0],
                    uri, "ADMIN", "ADMIN", uri, "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            try {
                // A connection made while replicate ran waits in the socket's backlog, so accept
                // still returns it after replicate has finished.
                repository.accept().close();
                fail("replicate connected to a repository"); //$NON-NLS-1$
            } catch (SocketTimeoutException expected) {
                // nobody connected
            }
        }
    }
}
