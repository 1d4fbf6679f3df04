package com.ibm.team.repository.service.internal.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The rules the license checks rest on: policy files as PolicyFileParser reads them and the
 * decisions of LicenseState. The policies are plain XML held in memory, never a key: nothing here
 * is signed or installed in a server.
 */
public class LicenseRulesTest {

    private static final String SERVER_ID = "test.server"; //$NON-NLS-1$

    /**
     * Wraps the details and rules in a policy root in the licence namespace. The rules element is
     * always present, even when empty.
     */
    private static String policy(String details, String rules) {
        return "<p:policy xmlns:p=\"http://www.ibm.com/team/license\">" + details //$NON-NLS-1$
                + "<rules>" + rules + "</rules></p:policy>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Every server policy has the id SERVER_ID and maxUsers, which the schema requires. Its
     * product and edition names form "Test Server" in the messages.
     */
    private static String server(String children, String rules) {
        return policy("<serverDetails id=\"" + SERVER_ID + "\" maxUsers=\"10\" productName=\"Test\" editionName=\"Server\">" //$NON-NLS-1$ //$NON-NLS-2$
                + children + "</serverDetails>", rules); //$NON-NLS-1$
    }

    /**
     * The calType is the id plus " name". Refusal and disabled messages use that text, for example
     * "test.developer name".
     */
    private static String cal(String id, String attributes, String children, String rules) {
        return policy("<calDetails id=\"" + id + "\" calType=\"" + id + " name\" " + attributes + ">" + children //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + "</calDetails>", rules); //$NON-NLS-1$
    }

    private static ServerLicensePolicy parseServer(String xml) throws Exception {
        return new PolicyFileParser().parseServerPolicy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static ContributorLicensePolicy parseCal(String xml) throws Exception {
        return new PolicyFileParser().parseContributorPolicy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static LicenseState state(String serverXml, String... calXml) throws Exception {
        // A fresh state per call, so no licence carries over between tests.
        LicenseState state = new LicenseState(new TrialLicenseManager(), null);
        state.addLicense(parseServer(serverXml));
        for (String xml : calXml) {
            state.addLicense(parseCal(xml));
        }
        return state;
    }

    /**
     * Returns the refusal message, or fails if the operation was granted. With no licences given,
     * it uses the one-argument check. Otherwise it checks against the set of licences the user
     * holds.
     */
    private static String refusal(LicenseState state, String operationId, String... licenses) {
        try {
            if (licenses.length == 0) {
                state.assertLicense(operationId);
            } else {
                state.assertLicense(operationId, new HashSet<String>(Arrays.asList(licenses)));
            }
        } catch (LicenseNotGrantedException e) {
            return e.getMessage();
        }
        fail(operationId + " was granted"); //$NON-NLS-1$
        // Never reached, since fail throws, but the method must return a value.
        return null;
    }

    @Test
    public void withoutServerLicenseNothingIsGranted() throws Exception {
        LicenseState state = new LicenseState(new TrialLicenseManager(), null);
        assertEquals("No server license is installed.", refusal(state, "com.ibm.team.repository.support.derby")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(state.isOperationAllowed("com.ibm.team.repository.support.floatingLicenses")); //$NON-NLS-1$
    }

    @Test
    public void operationRulesDecideInDocumentOrder() throws Exception {
        // The order of the rules matters: the first rule that covers an operation decides it.
        LicenseState state = state(server("", //$NON-NLS-1$
                "<operation id=\"com.example.op.blocked\" allow=\"false\"/>" //$NON-NLS-1$
                        + "<operationPattern idPattern=\"com\\.example\\.op\\..*\" allow=\"true\"/>")); //$NON-NLS-1$
        // the pattern allows the operations it matches wholly
        state.assertLicense("com.example.op.read"); //$NON-NLS-1$
        // the single operation rule comes first, so it wins over the pattern
        assertEquals("The server license \"test.server\" does not allow the operation \"com.example.op.blocked\".", //$NON-NLS-1$
                refusal(state, "com.example.op.blocked")); //$NON-NLS-1$
        // a rule that covers nothing leaves the operation uncovered
        assertEquals("The operation \"com.example.opx\" is not covered by any license assigned to the user.", //$NON-NLS-1$
                refusal(state, "com.example.opx")); //$NON-NLS-1$
    }

    @Test
    public void clientAccessLicenseGrantsOnlyToItsHolders() throws Exception {
        String server = server("", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String developer = cal("test.developer", "", "<compatibleServerEdition id=\"" + SERVER_ID + "\"/>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "<operation id=\"com.example.write\" allow=\"true\"/>"); //$NON-NLS-1$
        LicenseState state = state(server, developer);
        // A grant returns the id of the licence that allowed the operation.
        assertEquals("test.developer", state.assertLicense("com.example.write", Collections.singleton("test.developer"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // a user without the license is told which license allows it
        assertEquals("The operation \"com.example.write\" is not covered by your licenses. It is covered by: test.developer name", //$NON-NLS-1$
                refusal(state, "com.example.write", "test.other")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void expiredLicensesRefuseWhatTheyAllow() throws Exception {
        String rules = "<operation id=\"com.example.write\" allow=\"true\"/>"; //$NON-NLS-1$
        String compatible = "<compatibleServerEdition id=\"" + SERVER_ID + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
        // The dates are far in the past and far in the future, so the outcome does not depend on
        // when the test runs.
        String past = "<expirationDate>2000-01-01</expirationDate>"; //$NON-NLS-1$
        String future = "<expirationDate>2999-01-01</expirationDate>"; //$NON-NLS-1$

        LicenseState expiredCal = state(server(future, ""), cal("test.trial", "", past + compatible, rules)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The server licence is valid here, so the refusal is attributed to the client access
        // licence.
        assertFalse(expiredCal.isLicenseExpired(expiredCal.getServerPolicy()));
        assertEquals("The operation is denied because the client access license has expired.", //$NON-NLS-1$
                refusal(expiredCal, "com.example.write", "test.trial")); //$NON-NLS-1$ //$NON-NLS-2$

        // The roles are swapped: the client access licence is valid, and the expired server
        // licence refuses.
        LicenseState expiredServer = state(server(past, ""), cal("test.full", "", future + compatible, rules)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("The operation is denied because the server license has expired.", //$NON-NLS-1$
                refusal(expiredServer, "com.example.write", "test.full")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void disabledLicensesCarryTheirReason() throws Exception {
        String rules = "<operation id=\"com.example.write\" allow=\"true\"/>"; //$NON-NLS-1$
        // Each client access licence is disabled for a different reason. One names another server
        // edition, one inherits from a licence that is not there, and one is floating on a server
        // without floating support.
        LicenseState state = state(server("", ""), //$NON-NLS-1$ //$NON-NLS-2$
                cal("test.other", "", "<compatibleServerEdition id=\"other.server\"/>", rules), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cal("test.child", "inheritFrom=\"test.missing\"", "", rules), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cal("test.floating", "floating=\"true\"", "", rules)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        assertEquals("The client access license \"test.other name\" cannot be used with the server license \"Test Server\".", //$NON-NLS-1$
                state.getDisabled(state.getContributorPolicy("test.other"))); //$NON-NLS-1$
        assertEquals("The client access license \"test.child name\" needs the license \"test.missing\", which is not assigned.", //$NON-NLS-1$
                state.getDisabled(state.getContributorPolicy("test.child"))); //$NON-NLS-1$
        // the server license does not allow floating licenses
        assertEquals("The floating client access license is ignored because the server license does not allow floating licenses.", //$NON-NLS-1$
                state.getDisabled(state.getContributorPolicy("test.floating"))); //$NON-NLS-1$
        // a disabled license that would allow the operation is named in the refusal
        assertEquals("The operation \"com.example.write\" is not allowed because the license \"test.other name\" is deactivated.", //$NON-NLS-1$
                refusal(state, "com.example.write", "test.other")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void missingRequiredBundleDisablesTheServerLicense() throws Exception {
        LicenseState state = state(server("<requiredBundle id=\"com.example.missing\" version=\"[1.0,2.0)\"/>", //$NON-NLS-1$
                "<operationPattern idPattern=\".*\" allow=\"true\"/>")); //$NON-NLS-1$
        // The range [1.0,2.0) is reported with three-part versions. Once the server licence is
        // disabled, even the catch-all pattern grants nothing.
        String reason = "The bundle \"com.example.missing[1.0.0,2.0.0)\" that the license requires was not found."; //$NON-NLS-1$
        assertEquals(reason, state.getDisabled(state.getServerPolicy()));
        assertEquals(reason, refusal(state, "com.example.read")); //$NON-NLS-1$
    }

    @Test
    public void parserChecksTheSchemaAndTheKindOfPolicy() throws Exception {
        try {
            // A client access policy given to the server parser is refused for its kind, not its
            // schema.
            parseServer(cal("test.cal", "", "", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            fail();
        } catch (TeamRepositoryException e) {
            assertEquals("The license policy file is not a server license policy.", e.getMessage()); //$NON-NLS-1$
        }
        try {
            // maxUsers is required by license-policy.xsd
            parseServer(policy("<serverDetails id=\"x\"/>", "")); //$NON-NLS-1$ //$NON-NLS-2$
            fail();
        } catch (TeamRepositoryException e) {
            assertEquals("The license policy file is not valid.", e.getMessage()); //$NON-NLS-1$
        }
    }
}
