package com.ibm.team.repository.service.internal.counters.contentservice;

import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

/**
 * The counters page over HTTP shows a counter recorded through the started server's counter
 * service, with the figures computed from the recorded values.
 */
public class CounterContentServiceTest {

    @Test
    public void recordedCounterShowsWithItsFigures() throws Exception {
        // Starts the server, so the counter service is registered before it is looked up.
        TestServer.get();
        ICounterService counters = (ICounterService) OsgiServicesManager.INSTANCE.getService(ICounterService.class.getName());
        // The group name becomes the page's h1 heading and the counter name a header cell.
        IRangeCounter counter = counters.createRangeCounter("testE.group", "saves", "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        counters.updateCounter(counter, 2);
        counters.updateCounter(counter, 4);
        counters.updateCounter(counter, 9);
        String page = TestServer.request("GET", "service/com.ibm.team.repository.service.internal.counters.ICounterContentService/", null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(page, page.startsWith("200\n") && page.contains("<h1>testE.group</h1>")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(page, page.contains("<td class='header'>saves</td>")); //$NON-NLS-1$
        // 2, 4 and 9: three values, average 5, sample standard deviation sqrt(13)
        String[][] cells = {{"count", "3"}, {"average", "5"}, {"max", "9"}, {"min", "2"}, {"stddev", "3.606"}, {"total", "15"}}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
        for (String[] cell : cells) {
            // Spaces are allowed around the '>'. The value is quoted, so the dot in 3.606 is
            // matched literally. Worked example: the mean is 5, the squared deviations are 9, 1
            // and 16, their sum is 26, and 26 / (3 - 1) = 13. sqrt(13) is about 3.6056, which
            // shows as 3.606.
            assertTrue(cell[0], Pattern.compile("'right cell-" + cell[0] + "' *> *" + Pattern.quote(cell[1]) + "</td>").matcher(page).find()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}
