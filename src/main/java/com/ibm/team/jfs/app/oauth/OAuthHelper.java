package com.ibm.team.jfs.app.oauth;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers for the consumer side of OAuth 1.0: reading tokens from requests and cookies,
 * obtaining request and access tokens from a provider, signing requests (HMAC-SHA1, in the
 * Authorization header) and recognizing a rejected token.
 */
public final class OAuthHelper {

    /** Query parameter that carries the request token secret back after the authorization. */
    public static final String REQUEST_TOKEN_SECRET = "request_token_secret"; //$NON-NLS-1$

    private static final String SET_COOKIE = "Set-Cookie"; //$NON-NLS-1$
    /**
     * Matched with startsWith so that a value with parameters, such as
     * "application/x-www-form-urlencoded; charset=UTF-8", still counts as a form.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

    /** Problems by which a provider tells that the token itself is not (or no longer) valid. */
    private static final Set<String> TOKEN_PROBLEMS = new HashSet<String>(Arrays.asList(
            OAuth.Problems.TOKEN_USED, OAuth.Problems.TOKEN_EXPIRED, OAuth.Problems.TOKEN_REVOKED,
            OAuth.Problems.TOKEN_REJECTED, "invalid_expired_token")); //$NON-NLS-1$

    private OAuthHelper() {
        // static helpers only
    }

    /**
     * Tells whether the request carries both access token cookies.
     * 
     * @param request the request
     * @param tokenCookieName name of the access token cookie
     * @param secretCookieName name of the access token secret cookie
     * @return true if both cookies have a value
     */
    public static boolean hasAccessToken(HttpRequest request, String tokenCookieName, String secretCookieName) {
        return getAccessTokenFromRequest(request, tokenCookieName, secretCookieName) != null;
    }

    /**
     * Reads the access token from the cookies of the request.
     * 
     * @param request the request
     * @param tokenCookieName name of the access token cookie
     * @param secretCookieName name of the access token secret cookie
     * @return the token, or null unless both cookies have a value
     */
    public static OAuthAccessToken getAccessTokenFromRequest(HttpRequest request, String tokenCookieName,
            String secretCookieName) {
        String token = CookieUtil.getCookieValue(request, tokenCookieName);
        String secret = CookieUtil.getCookieValue(request, secretCookieName);
        // Both values must be non-empty; a token without its secret, or the reverse, counts as no
        // token at all.
        if (OAuth.isEmpty(token) || OAuth.isEmpty(secret)) {
            return null;
        }
        return new OAuthAccessToken(token, secret);
    }

    /**
     * Tells whether the query of the request URI holds an authorized request token: the
     * oauth_token and request_token_secret parameters.
     * 
     * @param request the request
     * @return true if both parameters are there
     * @throws URISyntaxException if the request URI is not a URI
     */
    public static boolean hasAuthorizedRequestToken(HttpRequest request) throws URISyntaxException {
        return getAuthorizedRequestTokenFromRequest(request) != null;
    }

    /**
     * Reads the authorized request token from the query of the request URI.
     * 
     * @param request the request
     * @return the token (with the oauth_verifier if present), or null if there is none
     * @throws URISyntaxException if the request URI is not a URI
     */
    public static OAuthRequestToken getAuthorizedRequestTokenFromRequest(HttpRequest request)
            throws URISyntaxException {
        // The request line may hold only a path and query. Just the raw query is used, so a
        // percent-encoded '&' or '=' inside a value cannot split parameters.
        URI uri = new URI(request.getRequestLine().getUri());
        Map<String, String[]> parameters = UriUtil.parseQueryParameters(uri.getRawQuery());
        String token = first(parameters, OAuth.OAUTH_TOKEN);
        String secret = first(parameters, REQUEST_TOKEN_SECRET);
        if (OAuth.isEmpty(token) || OAuth.isEmpty(secret)) {
            return null;
        }
        // The verifier may be missing; it is then null and left out of the access token request.
        return new OAuthRequestToken(token, secret, first(parameters, OAuth.OAUTH_VERIFIER));
    }

    /**
     * A missing name or an empty value array gives null; with repeated parameters only the first
     * value counts.
     */
    private static String first(Map<String, String[]> parameters, String name) {
        String[] values = parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    /**
     * Asks the provider for a new, unauthorized request token.
     * 
     * @param provider the provider endpoints
     * @param consumer the consumer credentials
     * @return the request token
     * @throws URISyntaxException if the request token URL is not a URI
     * @throws JfsHttpException if the provider refuses
     * @throws IOException if the exchange fails
     */
    public static OAuthRequestToken getNewRequestTokenFromProvider(OAuthProviderProperties provider,
            OAuthConsumerProperties consumer) throws URISyntaxException, JfsHttpException, IOException {
        // No token, secret or verifier yet: this call is signed with the consumer credentials
        // alone.
        Map<String, String> answer = requestToken(provider.getRequestTokenUrl(), consumer, null, null, null);
        return new OAuthRequestToken(answer.get(OAuth.OAUTH_TOKEN), answer.get(OAuth.OAUTH_TOKEN_SECRET), null);
    }

    /**
     * Exchanges an authorized request token for an access token at the provider.
     * 
     * @param provider the provider endpoints
     * @param consumer the consumer credentials
     * @param requestToken the authorized request token
     * @return the access token
     * @throws URISyntaxException if the access token URL is not a URI
     * @throws JfsHttpException if the provider refuses
     * @throws IOException if the exchange fails
     */
    public static OAuthAccessToken exchangeRequestTokenForAccessToken(OAuthProviderProperties provider,
            OAuthConsumerProperties consumer, OAuthRequestToken requestToken)
            throws URISyntaxException, JfsHttpException, IOException {
        // The request token secret signs this call together with the consumer secret.
        Map<String, String> answer = requestToken(provider.getAccessTokenUrl(), consumer, requestToken.token,
                requestToken.secret, requestToken.verifier);
        return new OAuthAccessToken(answer.get(OAuth.OAUTH_TOKEN), answer.get(OAuth.OAUTH_TOKEN_SECRET));
    }

    /**
     * Sends a signed, empty POST to a token URL and returns the form-encoded answer.
     */
    private static Map<String, String> requestToken(String url, OAuthConsumerProperties consumer, String token,
            String tokenSecret, String verifier) throws URISyntaxException, JfsHttpException, IOException {
        List<OAuth.Parameter> parameters = new ArrayList<OAuth.Parameter>();
        if (token != null) {
            parameters.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN, token));
        }
        if (verifier != null) {
            parameters.add(new OAuth.Parameter(OAuth.OAUTH_VERIFIER, verifier));
        }
        // The message must use the same method and URL as the POST sent below, or the provider
        // computes a different signature.
        OAuthMessage message = new OAuthMessage(OAuthMessage.POST, url, parameters);
        sign(message, consumer, tokenSecret);

        HttpPost post = new HttpPost(url);
        // All OAuth parameters travel in the Authorization header, with no realm; the POST body
        // stays empty.
        post.addHeader("Authorization", message.getAuthorizationHeader(null)); //$NON-NLS-1$
        IHttpClientService client = new HttpClientService();
        HttpResponse response;
        try {
            // The target host, with scheme and port, is taken from the token URL itself.
            response = client.send(URIUtils.extractHost(new URI(url)), post);
        } catch (HttpException e) {
            // Wrapped so that callers handle only JfsHttpException, IOException and
            // URISyntaxException.
            throw new JfsHttpException(e.getMessage(), e);
        }
        try {
            HttpEntity entity = response.getEntity();
            // A response without an entity is read as an empty body, which decodes to no
            // oauth_token and so fails the check below.
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            int status = response.getStatusLine().getStatusCode();
            Map<String, String> answer = OAuth.newMap(OAuth.decodeForm(body));
            // A 200 without an oauth_token is a failure too; the body goes into the message to
            // show the provider's reason.
            if (status != HttpStatus.SC_OK || OAuth.isEmpty(answer.get(OAuth.OAUTH_TOKEN))) {
                throw new JfsHttpException(String.format("The OAuth token request to \"%s\" failed with status %d: %s", //$NON-NLS-1$
                        url, status, body));
            }
            return answer;
        } finally {
            // Runs on success and after the exception above, so the response is always handed back
            // to the client.
            client.finalizeResponse(response);
        }
    }

    private static void sign(OAuthMessage message, OAuthConsumerProperties consumer, String tokenSecret)
            throws IOException, URISyntaxException, JfsHttpException {
        // Only key and secret are set; the callback URL and service provider stay null.
        OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, consumer.getConsumerKey(),
                consumer.getConsumerSecret(), null));
        // Null for the request token call; otherwise the request or access token secret, which
        // becomes part of the signing key.
        accessor.tokenSecret = tokenSecret;
        try {
            // Adds the oauth_ parameters still missing, such as consumer key, timestamp, nonce and
            // signature, to the message.
            message.addRequiredParameters(accessor);
        } catch (OAuthException e) {
            throw new JfsHttpException(e.getMessage(), e);
        }
    }

    /**
     * Builds the URL of the provider's authorization page for a request token. The callback is
     * the given URI with the request token secret added, so that the request which comes back
     * after the authorization holds the whole authorized request token.
     * 
     * @param provider the provider endpoints
     * @param uri the URI to return to after the authorization
     * @param requestToken the request token to authorize
     * @return the authorization URL
     * @throws IOException if the parameters cannot be encoded
     */
    public static String buildAuthorizationRedirectURL(OAuthProviderProperties provider, String uri,
            OAuthRequestToken requestToken) throws IOException {
        // The callback is built first and then added as one encoded oauth_callback value, so its
        // own query survives inside the authorization URL.
        String callback = OAuth.addParameters(uri, REQUEST_TOKEN_SECRET, requestToken.secret);
        return OAuth.addParameters(provider.getUserAuthorizationUrl(), OAuth.OAUTH_TOKEN, requestToken.token,
                OAuth.OAUTH_CALLBACK, callback);
    }

    /**
     * Signs a request with an access token and returns the value of its Authorization header.
     * The parameters of the URI query and of a form-encoded body are part of the signature.
     * 
     * @param request the request to sign
     * @param uri the absolute URI the request is sent to
     * @param method the HTTP method
     * @param consumer the consumer credentials
     * @param accessToken the access token
     * @return the Authorization header value
     * @throws IOException if the body cannot be read
     * @throws URISyntaxException if the URI is not a URI
     * @throws JfsHttpException if the request cannot be signed
     */
    public static String getAuthorizationHeader(HttpRequest request, String uri, String method,
            OAuthConsumerProperties consumer, OAuthAccessToken accessToken)
            throws IOException, URISyntaxException, JfsHttpException {
        List<OAuth.Parameter> parameters = new ArrayList<OAuth.Parameter>();
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            // Only a repeatable entity is read, because reading consumes a one-shot body that must
            // still be sent; only form bodies carry parameters to sign.
            if (entity != null && entity.isRepeatable() && entity.getContentType() != null
                    && entity.getContentType().getValue().startsWith(FORM_CONTENT_TYPE)) {
                parameters.addAll(OAuth.decodeForm(EntityUtils.toString(entity, "UTF-8"))); //$NON-NLS-1$
            }
        }
        // Added after the body parameters; sign adds the remaining oauth_ parameters.
        parameters.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN, accessToken.token));
        OAuthMessage message = new OAuthMessage(method, uri, parameters);
        sign(message, consumer, accessToken.secret);
        return message.getAuthorizationHeader(null);
    }

    /**
     * Adds Set-Cookie headers for the access token and its secret to a servlet response.
     * 
     * @param response the servlet response
     * @param accessToken the access token
     * @param tokenCookieName name of the access token cookie
     * @param secretCookieName name of the access token secret cookie
     * @param path the cookie path
     */
    public static void setAccessTokenAsCookies(HttpServletResponse response, OAuthAccessToken accessToken,
            String tokenCookieName, String secretCookieName, String path) {
        // addHeader rather than setHeader, so both cookies and any Set-Cookie already on the
        // response are kept.
        response.addHeader(SET_COOKIE, CookieUtil.createSetCookieHeader(tokenCookieName, accessToken.token, path, null));
        response.addHeader(SET_COOKIE, CookieUtil.createSetCookieHeader(secretCookieName, accessToken.secret, path, null));
    }

    /**
     * Adds Set-Cookie headers for the access token and its secret to an HTTP response.
     * 
     * @param response the response
     * @param accessToken the access token
     * @param tokenCookieName name of the access token cookie
     * @param secretCookieName name of the access token secret cookie
     * @param path the cookie path
     */
    public static void setAccessTokenAsCookies(HttpResponse response, OAuthAccessToken accessToken,
            String tokenCookieName, String secretCookieName, String path) {
        response.addHeader(SET_COOKIE, CookieUtil.createSetCookieHeader(tokenCookieName, accessToken.token, path, null));
        response.addHeader(SET_COOKIE, CookieUtil.createSetCookieHeader(secretCookieName, accessToken.secret, path, null));
    }

    /**
     * Checks whether a provider response rejects the access token. That is the case when the
     * OAuth challenge in WWW-Authenticate names a token problem, or when a 401 carries an OAuth
     * challenge without a problem. Any other response is left to the caller.
     * 
     * @param response the provider's response
     * @throws OAuthInvalidOrExpiredTokenException if the token was rejected
     */
    public static void checkUnauthorizedResponse(HttpResponse response) throws OAuthInvalidOrExpiredTokenException {
        // Every challenge is checked; one that rejects the token is enough, whatever the others
        // say.
        for (Header header : response.getHeaders("WWW-Authenticate")) { //$NON-NLS-1$
            String value = header.getValue();
            // Skips null values and challenges of other schemes; the scheme name is compared
            // ignoring case.
            if (value == null || !value.regionMatches(true, 0, OAuthMessage.AUTH_SCHEME, 0, OAuthMessage.AUTH_SCHEME.length())) {
                continue;
            }
            String problem = OAuth.newMap(OAuthMessage.decodeAuthorization(value)).get(OAuthProblemException.OAUTH_PROBLEM);
            // Other problems, such as a bad signature or an unknown consumer, fall through and are
            // left to the caller.
            if (problem != null && TOKEN_PROBLEMS.contains(problem)) {
                throw new OAuthInvalidOrExpiredTokenException(problem);
            }
            // A 401 with an OAuth challenge naming no problem is taken as a rejected token; a
            // named problem outside the set never is.
            if (problem == null && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new OAuthInvalidOrExpiredTokenException(OAuth.Problems.TOKEN_REJECTED);
            }
        }
    }
}
