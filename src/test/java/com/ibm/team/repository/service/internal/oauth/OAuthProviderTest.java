/*
 * Checks the OAuth provider at three levels: the Validator and SecureTokenGenerator on their own,
 * the started test host over HTTP, and OAuthServiceProvider called directly with proxy servlet
 * objects. The validator test reuses one accessor, so its steps depend on order: the first message
 * is accepted and then refused as a replay. The helpers signed and problem build signed messages
 * and turn an OAuthProblemException into its problem code. The direct call sets a repository URL
 * in TeamServiceContext and clears it in a finally block, so the context is reset even if the call
 * throws.
 */
package com.ibm.team.repository.service.internal.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

import org.junit.Test;

import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.internal.TeamServiceContext;

/**
 * Rules the OAuth provider rests on: the validation of signed messages and the generation of
 * secrets; and the provider's paths through the started host.
 */
public class OAuthProviderTest {

    /**
     * The URL is part of the signed base string, so signer and validator must use the same one;
     * the validator test sends nothing to this address.
     */
    private static final String URL = "http://127.0.0.1/ccm/oauth-request-token"; //$NON-NLS-1$

    @Test
    public void validatorAcceptsOnlyFreshMessagesSignedForTheConsumer() throws Exception {
        Validator validator = new Validator();
        OAuthAccessor consumer = new OAuthAccessor(new OAuthConsumer(null, "key", "secret", null)); //$NON-NLS-1$ //$NON-NLS-2$
        OAuthMessage good = signed("key", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
        // This first check must come first: accepting the message records its nonce, which is why
        // the next check of the same message reports nonce_used.
        assertEquals(null, problem(validator, good, consumer));
        // the same nonce again
        assertEquals("nonce_used", problem(validator, good, consumer)); //$NON-NLS-1$
        // signed with another secret
        assertEquals("signature_invalid", problem(validator, signed("key", "guess"), consumer)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // correctly signed, but for another consumer key than the accessor's
        OAuthAccessor other = new OAuthAccessor(new OAuthConsumer(null, "other", "secret", null)); //$NON-NLS-1$ //$NON-NLS-2$
        // A fresh call to signed gives a new nonce, so only the key mismatch can be reported here.
        assertEquals("invalid_consumer_key", problem(validator, signed("key", "secret"), other)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // too old
        OAuthMessage old = new OAuthMessage("POST", URL, OAuth.newList(OAuth.OAUTH_TIMESTAMP, "1")); //$NON-NLS-1$ //$NON-NLS-2$
        // addRequiredParameters only adds the parameters that are still missing, so the given
        // timestamp of 1 stays and is signed correctly; only its age can fail.
        old.addRequiredParameters(consumer);
        assertEquals("timestamp_refused", problem(validator, old, consumer)); //$NON-NLS-1$
    }

    @Test
    public void generatedSecretsAreRandom256BitValues() {
        SecureTokenGenerator generator = new SecureTokenGenerator();
        String first = generator.getNextToken();
        String second = generator.getNextToken();
        // 32 decoded bytes are 256 bits; decoding also fails if the token is not standard Base64.
        assertEquals(32, Base64.getDecoder().decode(first).length);
        assertEquals(32, Base64.getDecoder().decode(second).length);
        assertNotEquals(first, second);
    }

    @Test
    public void hostHandsHeaderSignedRequestsOnAndAsksForALoginToAuthorize() throws Exception {
        String base = TestServer.get().getBaseUrl() + "/"; //$NON-NLS-1$
        HttpURLConnection signed = (HttpURLConnection) new URL(base + "oauth-request-token").openConnection(); //$NON-NLS-1$
        signed.setRequestMethod("POST"); //$NON-NLS-1$
        // PLAINTEXT signs with the consumer secret and the empty token secret joined by '&',
        // percent-encoded here: "s" gives "s%26".
        signed.setRequestProperty("Authorization", "OAuth oauth_consumer_key=\"k\",oauth_signature_method=\"PLAINTEXT\"," //$NON-NLS-1$ //$NON-NLS-2$
                + "oauth_signature=\"s%26\",oauth_timestamp=\"1\",oauth_nonce=\"n\",oauth_version=\"1.0\""); //$NON-NLS-1$
        // the provider needs the database, which is refused without a licence
        assertEquals(500, signed.getResponseCode());
        // For a status of 400 or more HttpURLConnection gives the body only through
        // getErrorStream; getInputStream would throw.
        try (InputStream in = signed.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("No server license is installed.")); //$NON-NLS-1$
        }
        HttpURLConnection authorize = (HttpURLConnection) new URL(base + "oauth-authorize?oauth_token=t").openConnection(); //$NON-NLS-1$
        // No credentials are sent, so the authorize page answers with a Basic challenge instead of
        // handling the token.
        assertEquals(401, authorize.getResponseCode());
        assertEquals("basic realm=\"Team Server\"", authorize.getHeaderField("WWW-Authenticate")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void consumerRegistrationWithoutACharsetIsReadAsUtf8() throws Exception {
        // in the host the provider waits for the database, refused without a licence: it is called here as OAuthServlet calls it
        ByteArrayInputStream body = new ByteArrayInputStream("{\"name\":\"c\",\"secretType\":\"string\",\"secret\":\"s\"}".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // ByteArrayInputStream.read returns -1 at the end, which ends the provider's reading of
        // the body; isFinished turns true once all bytes are read.
        ServletInputStream input = new ServletInputStream() {
            @Override public int read() { return body.read(); }
            @Override public boolean isFinished() { return body.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener listener) { /* blocking only */ }
        };
        ServletOutputStream output = new ServletOutputStream() {
            @Override public void write(int b) { answer.write(b); }
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener listener) { /* blocking only */ }
        };
        // a JSON body without a charset parameter: the request has no character encoding
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getPathInfo") ? "/oauth-request-consumer" //$NON-NLS-1$ //$NON-NLS-2$
                        : method.getName().equals("getContentType") ? "application/json" //$NON-NLS-1$ //$NON-NLS-2$
                        : method.getName().equals("getInputStream") ? input //$NON-NLS-1$
                        : method.getName().equals("getHeaders") ? Collections.emptyEnumeration() : null); //$NON-NLS-1$
        // Only getOutputStream is answered, so everything the provider writes ends up in answer.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> method.getName().equals("getOutputStream") ? output : null); //$NON-NLS-1$
        // The provider runs with this repository URL in the current context; clearing it in
        // finally keeps it from reaching later tests.
        TeamServiceContext.getCurrent().setRepositoryURL("http://127.0.0.1/ccm/"); //$NON-NLS-1$
        try {
            new OAuthServiceProvider().handleOAuthRequest(request, response, null);
        } finally {
            TeamServiceContext.getCurrent().clear();
        }
        String json = new String(answer.toByteArray(), StandardCharsets.UTF_8);
        // matches needs the whole text to fit, so the answer must be a JSON object with a single
        // "key" of exactly 32 lowercase hex digits, with any whitespace between the tokens.
        assertTrue(json, json.matches("\\{\\s*\"key\"\\s*:\\s*\"[0-9a-f]{32}\"\\s*\\}")); //$NON-NLS-1$
    }

    /**
     * The message starts with no parameters; addRequiredParameters adds the consumer key, nonce,
     * timestamp and signature method, then signs with the accessor's secret.
     */
    private static OAuthMessage signed(String key, String secret) throws Exception {
        OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, key, secret, null));
        OAuthMessage message = new OAuthMessage("POST", URL, new ArrayList<Map.Entry<String, String>>()); //$NON-NLS-1$
        message.addRequiredParameters(accessor);
        return message;
    }

    /**
     * Returns null when validation passes, or else the problem code; any other exception is passed
     * on and fails the test.
     */
    private static String problem(Validator validator, OAuthMessage message, OAuthAccessor accessor) throws Exception {
        try {
            validator.validateMessage(message, accessor);
            return null;
        } catch (OAuthProblemException e) {
            return e.getProblem();
        }
    }
}
