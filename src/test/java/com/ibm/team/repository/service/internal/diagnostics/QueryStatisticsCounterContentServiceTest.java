package com.ibm.team.repository.service.internal.diagnostics;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.repository.example.TestServer;

/**
 * The query-statistics page is for administrators: the permission service, given the user the
 * host authenticated, refuses a user of JazzUsers and lets a member of JazzAdmins in.
 */
public class QueryStatisticsCounterContentServiceTest {

    /**
     * The trailing slash addresses the page's index.
     */
    private static final String PAGE = "service/" + IQueryStatisticsCounterContentService.class.getName() + "/"; //$NON-NLS-1$ //$NON-NLS-2$

    @Test
    public void onlyAdministratorsSeeThePage() throws Exception {
        // The same page is requested as two users. The non-administrator gets 403 with the
        // explanation, and ADMIN gets the HTML page with its start link.
        String refused = TestServer.request("GET", PAGE, null, "alice", "alice"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(refused, refused.startsWith("403\n")); //$NON-NLS-1$
        assertTrue(refused, refused.contains("You must be an administrator to view the query statistics.")); //$NON-NLS-1$
        String page = TestServer.request("GET", PAGE, null, "ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(page, page.startsWith("200\n<html>")); //$NON-NLS-1$
        assertTrue(page, page.contains("<a href=\"./start\">Start Collecting Query Stats</a>")); //$NON-NLS-1$
    }
}
