package com.ibm.team.repository.service.internal.counters.contentservice;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ibm.team.repository.example.TestServer;

/**
 * The counters page over HTTP: an HTML page that carries counters.css inline.
 */
public class CounterContentServiceTest {

    @Test
    public void countersPageCarriesTheStyleSheet() throws Exception {
        String css;
        try (InputStream in = CounterContentService.class.getResourceAsStream("counters.css")) { //$NON-NLS-1$
            css = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String response = TestServer.request("GET", "service/com.ibm.team.repository.service.internal.counters.ICounterContentService/", null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(response, response.startsWith("200\n<html>")); //$NON-NLS-1$
        assertTrue(response, response.contains("<style type='text/css'>\n" + css)); //$NON-NLS-1$
        assertTrue(response, response.contains("<title>" + CounterContentService.class.getName() + "</title>")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
