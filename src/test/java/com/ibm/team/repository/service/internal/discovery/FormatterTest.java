package com.ibm.team.repository.service.internal.discovery;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

/**
 * Reading XML dates with {@link Formatter#parseXmlString(String)}.
 */
public class FormatterTest {

    /** An offset in the string gives the instant; two offsets make it fail in any local zone. */
    @Test
    public void parseXmlStringHonoursOffset() throws Exception {
        assertEquals(Instant.parse("2026-01-01T04:30:00Z").toEpochMilli(), //$NON-NLS-1$
                Formatter.parseXmlString("2026-01-01T10:00:00+05:30").getTime()); //$NON-NLS-1$
        assertEquals(Instant.parse("2026-01-01T13:00:00Z").toEpochMilli(), //$NON-NLS-1$
                Formatter.parseXmlString("2026-01-01T10:00:00-03:00").getTime()); //$NON-NLS-1$
        // a string without an offset is still read, as local time
        assertEquals(LocalDateTime.parse("2026-01-01T10:00:00").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), //$NON-NLS-1$
                Formatter.parseXmlString("2026-01-01T10:00:00").getTime()); //$NON-NLS-1$
    }
}
