package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

import com.ibm.team.repository.common.internal.content.ByteArrayContentSource;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorageDelta;

/**
 * Content upload: the content that ContentRestService builds from a request without a
 * <code>linedelimiter</code> parameter passes the checks of ContentService.put. The database
 * behind it needs a licence, so the service is run here without its bound services. And the
 * reading of content stored as a delta over a base.
 */
public class ContentServiceTest {

    @Test
    public void contentWithoutALineDelimiterPassesTheChecksOfPut() throws Exception {
        // The size matches the 5 bytes of the stream, and no line delimiter is set, as with a
        // request without that parameter.
        TeamContent content = new TeamContent().setContentType("text/plain").setSize(5) //$NON-NLS-1$
                .setInputStream(new ByteArrayInputStream(new byte[5])).setContentHashCode(new HashCode(1));
        try {
            // The service runs without bound services, so the first lookup after the checks fails;
            // reaching that failure is the pass.
            new ContentService().put(content);
            fail("stored without a database"); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            // past the checks, the transaction service (the database) is asked for
            assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains(IInternalTransactionService.class.getName()));
        }
    }

    @Test
    public void skipWithinACopyFromTheBaseMovesOnInTheBase() throws Exception {
        // Each byte holds its own index, so the bytes read show their offset in the base.
        byte[] base = new byte[100];
        for (int i = 0; i < base.length; i++) {
            base[i] = (byte) i;
        }
        // one instruction: copy (0x80) 50 bytes, then the offset 10 in the base
        byte[] delta = { (byte) (0x80 | 50), 10 };
        try (InputStream in = ContentStorageDelta.getUncompressedStream(new ByteArrayContentSource(base), new ByteArrayInputStream(delta))) {
            // The copy covers base[10..60); skipping 20 lands at base offset 10 + 20 = 30, so the
            // read below gives base[30..40).
            assertEquals(20, in.skip(20));
            byte[] read = new byte[10];
            assertEquals(10, in.read(read));
            assertArrayEquals(Arrays.copyOfRange(base, 30, 40), read);
        }
    }
}
