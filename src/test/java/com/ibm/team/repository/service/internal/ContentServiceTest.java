package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.utils.HashCode;

/**
 * Content upload: the content that ContentRestService builds from a request without a
 * <code>linedelimiter</code> parameter passes the checks of ContentService.put. The database
 * behind it needs a licence, so the service is run here without its bound services.
 */
public class ContentServiceTest {

    @Test
    public void contentWithoutALineDelimiterPassesTheChecksOfPut() throws Exception {
        TeamContent content = new TeamContent().setContentType("text/plain").setSize(5) //$NON-NLS-1$
                .setInputStream(new ByteArrayInputStream(new byte[5])).setContentHashCode(new HashCode(1));
        try {
            new ContentService().put(content);
            fail("stored without a database"); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            // past the checks, the transaction service (the database) is asked for
            assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains(IInternalTransactionService.class.getName()));
        }
    }
}
