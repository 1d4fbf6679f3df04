package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.example.TestServer;

/**
 * The configuration admin over HTTP: a service's declared properties, and the validation of
 * proposed values by the declared types and the service's validator.
 */
public class ServerConfigurationRestServiceTest {

    /**
     * Relative to the test server; answers come as the status, a newline, then the body.
     */
    private static final String SERVICE = "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/"; //$NON-NLS-1$
    private static final String MAILER = "com.ibm.team.repository.service.internal.MailerService"; //$NON-NLS-1$

    /**
     * Name and value are pasted into the JSON unescaped, so they must not contain quotes or
     * backslashes.
     */
    private static String update(String name, String value) {
        return "{\"serviceImplementationName\":\"" + MAILER + "\",\"name\":\"" + name + "\",\"value\":\"" + value + "\"}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * fast=true, so the mail validator never contacts an SMTP server.
     */
    private static JSONArray validate(String... updates) throws Exception {
        String json = "[" + String.join(",", updates) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String response = TestServer.request("POST", SERVICE + "configurationValidation", //$NON-NLS-1$ //$NON-NLS-2$
                "fast=true&updates=" + URLEncoder.encode(json, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        // substring(4) drops the "200\n" before the JSON.
        return JSONArray.parse(new StringReader(response.substring(4)));
    }

    @Test
    public void serviceConfigurationListsTheDeclaredProperties() throws Exception {
        String response = TestServer.request("GET", SERVICE + "serviceConfiguration?implementationClassName=" + MAILER, null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(response, response.startsWith("200\n")); //$NON-NLS-1$
        JSONObject configuration = JSONObject.parse(new StringReader(response.substring(4)));
        assertEquals(MAILER, configuration.get("implementationClassName")); //$NON-NLS-1$
        boolean found = false;
        for (Object property : (List<?>) configuration.get("properties")) { //$NON-NLS-1$
            JSONObject p = (JSONObject) property;
            if ("notification.mail.smtp.server.port".equals(p.get("name"))) { //$NON-NLS-1$ //$NON-NLS-2$
                found = true;
                assertEquals("INTEGER", p.get("propertyType")); //$NON-NLS-1$ //$NON-NLS-2$
                // Default values come back as strings, even for an INTEGER property.
                assertEquals("25", p.get("defaultValue")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        assertTrue(response, found);
    }

    @Test
    public void validationReportsOnlyTheEmptyRequiredValue() throws Exception {
        // Mail enabled with a sender but an empty server: the valid values get no status at all.
        JSONArray statuses = validate(update("notification.mail.enabled", "true"), //$NON-NLS-1$ //$NON-NLS-2$
                update("notification.mail.from", "admin@example.org"), update("notification.mail.smtp.server", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertEquals(statuses.toString(), 1, statuses.size());
        assertEquals("notification.mail.smtp.server", statuses.get(0).get("name")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("ERROR", statuses.get(0).get("code")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("This property is required.", statuses.get(0).get("message")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void unparsableAndUndeclaredValuesFailBeforeTheValidator() throws Exception {
        // an empty required server would be the validator's error; the type errors come first
        JSONArray statuses = validate(update("notification.mail.smtp.server.port", "abc"), update("no.such.property", "1"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                update("notification.mail.enabled", "true"), update("notification.mail.smtp.server", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The empty server is not reported, so the validator does not run once a value fails its
        // type or is undeclared.
        assertEquals(statuses.toString(), 2, statuses.size());
        Map<Object, Object> messages = new HashMap<Object, Object>();
        // Keyed by name, because the order of the statuses is not asserted.
        for (JSONObject status : statuses) {
            messages.put(status.get("name"), status.get("message")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        assertEquals("The value \"abc\" is not a valid INTEGER.", messages.get("notification.mail.smtp.server.port")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("The configuration property \"no.such.property\" is not declared by the service \"" + MAILER + "\".", //$NON-NLS-1$ //$NON-NLS-2$
                messages.get("no.such.property")); //$NON-NLS-1$
    }

    @Test
    public void emptyUpdatesAndUnknownServicesAreBadRequests() throws Exception {
        // "%5B%5D" is "[]" URL-encoded; an empty list gets a 400, not an empty result.
        String empty = TestServer.request("POST", SERVICE + "configurationValidation", "updates=%5B%5D"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(empty, empty.startsWith("400\n") && empty.contains("must be non-null and non-empty")); //$NON-NLS-1$ //$NON-NLS-2$
        // An unknown implementation class also gets a 400, not a 404.
        String unknown = TestServer.request("GET", SERVICE + "serviceConfiguration?implementationClassName=no.Such", null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(unknown, unknown.startsWith("400\n") && unknown.contains("No configuration was found for the service")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
