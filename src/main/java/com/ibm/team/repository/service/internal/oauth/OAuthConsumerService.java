package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthCookieNameSet;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.IInternalFriendsService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

/**
 * Service for sending http requests to a remote site with OAuth.
 */
public class OAuthConsumerService extends AbstractService implements IOAuthConsumerService {

    /**
     * Sends the request to a trusted friend with an OAuth signature. The request is first merged
     * with the servlet's query string and cookies. Returns PROVIDER_REQUIRES_AUTH after an
     * authorization redirect was written to the servlet response, PROVIDER_DENIED_AUTH when no
     * usable token exists and handleAuthResponse is false, else PROVIDER_RESPONDED.
     */
    public ProviderStatus send(HttpHost host, HttpRequest request, boolean handleAuthResponse, IOAuthConsumerService.IResponseProcessor responseProcessor) throws java.io.IOException,
            TeamRepositoryException {

        if (host == null) {
            throw new IllegalArgumentException("host must not be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        // update the request with parameters and cookies from the originator
        request = updateRequestFromServlet(request);

        // get the friends config and find the trusted host
        FriendsConfig friends = getFriendsService().getFriendsConfig();
        URI absoluteUri = null;
        try {
            // The friend lookup and property lookup both match on the absolute URI, so a relative
            // request URI is resolved against the host first.
            absoluteUri = HostUtil.hostToUri(host, request.getRequestLine().getUri());
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException("Unable to construct absolute URI from request", e);
        }
        // The friend check is repeated here against the live friends service, while
        // getOAuthProperties uses the static config and a per-host cache.
        IFriend friend = friends.getFriendMatchForOauthDomain(absoluteUri.toString());
        if (null == friend) {
            throw new IllegalArgumentException(String.format("The URI \"%s\" cannot be the target of a request, as it is not a trusted friend.", absoluteUri));
        }

        // look up the various OAuth properties
        OAuthProperties oauthProperties = getOAuthProperties(absoluteUri, host);
        if (null == oauthProperties) {
            throw new IllegalArgumentException(String.format("The URI \"%s\" has no OAuth authorization information associated to it.", absoluteUri));
        }

        // get the application context path, its where we will store cookies
        String contextPath = getContextPath();
        // Cookies are scoped to the context path, so a root-deployed application with an empty
        // path is rejected rather than setting cookies on "/".
        if (contextPath.length() == 0) {
            throw new IllegalArgumentException("Referenced httpRequest must contain a context path");
        }

        // construct a response for the client to consume
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");

        // build a set of names of OAuth cookies
        OAuthCookieNameSet oauthCookieSet = new OAuthCookieNameSet(request, response, host, contextPath, _oauthProviders.keySet());

        // Try to use access token if we already have one
        try {

            // Signed as-is unless a request token exchange below rewrites it, because the
            // signature must cover the exact URI sent.
            String providerUri = absoluteUri.toString();
            OAuthAccessToken accessToken = null;

            // look for an access token
            if (OAuthHelper.hasAccessToken(request, oauthCookieSet.getAccessToken(), oauthCookieSet.getAccessTokenSecret())) {

                // if we have an accesstoken, its stored in the cookies
                accessToken = OAuthHelper.getAccessTokenFromRequest(request, oauthCookieSet.getAccessToken(), oauthCookieSet.getAccessTokenSecret());
            } else if (OAuthHelper.hasAuthorizedRequestToken(request)) {

                // we may have validated the request token at the provider
                // if so, we need to exchange it in for an access token
                OAuthRequestToken requestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(request);
                // The authorized request token arrives in the query string; after the exchange it
                // is removed so that it is neither signed nor forwarded to the provider.
                accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(oauthProperties.getOauthProviderProperties(), oauthProperties.getOauthConsumerProperties(), requestToken);

                // now that we have the access token, we can clean up the url,
                // removing the oauth tokens and token secrets
                providerUri = stripOAuthParms(absoluteUri);

                // rebuild the request with the cleaned up URI
                request = cloneRequest(request, UriUtil.toRelativeUri(providerUri, false));
            }

            // will we try to get an access token
            if (accessToken == null) {
                // When the caller handles auth, the servlet response is committed with a 401 and
                // the redirect URL, so the caller must not write to it afterwards.
                if (handleAuthResponse) {

                    // if we don't have a valid access token
                    // and requested to handle the access token, then
                    // we need to go to the provider to obtain one
                    writeProviderAuthRequest(getServletResponse(), request.getRequestLine().getUri(), oauthProperties, oauthCookieSet);
                    return ProviderStatus.PROVIDER_REQUIRES_AUTH;
                }

                // else the access token has been denied at this point
                return ProviderStatus.PROVIDER_DENIED_AUTH;
            }

            // we have an access token, generate an authorization header
            String authHeader = OAuthHelper.getAuthorizationHeader(request, providerUri, request.getRequestLine().getMethod(), oauthProperties.getOauthConsumerProperties(), accessToken);
            // The header is added after the clone above, because cloneRequest copies headers and
            // would otherwise carry a stale signature.
            request.addHeader("Authorization", authHeader);

            // send the request
            IHttpClientService httpClientService = getHttpClientService();
            // Any status other than 200 is checked for an OAuth token failure. A non-OAuth error
            // falls through and is returned as PROVIDER_RESPONDED.
            response = httpClientService.send(host, request);

            // if the status code is UNAUTHORIZED, thats an expected response
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // The invalid-token exception is handled here. Other outcomes of the check leave
                // the response to the caller.
                try  {
                    OAuthHelper.checkUnauthorizedResponse(response);
                } catch (OAuthInvalidOrExpiredTokenException e)  {
                
                    // The access token is invalid or has expired. A new access
                    // token has to be obtained from the provider
                    httpClientService.finalizeResponse(response);
                
                    if (handleAuthResponse) {
                        writeProviderAuthRequest(getServletResponse(), request.getRequestLine().getUri(), oauthProperties, oauthCookieSet);
                        // The response from the provider was finalized above.
                        return ProviderStatus.PROVIDER_REQUIRES_AUTH;
                    }
                    
                    // else the access token has been denied at this point
                    return ProviderStatus.PROVIDER_DENIED_AUTH;                    
                }
            }

            // we sent the caller on their way, save the access token in the response client's cookies
            OAuthHelper.setAccessTokenAsCookies(getServletResponse(), accessToken, oauthCookieSet.getAccessToken(), oauthCookieSet.getAccessTokenSecret(), contextPath);

            // also save the access token cookies on the response returned to the caller
            OAuthHelper.setAccessTokenAsCookies(response, accessToken, oauthCookieSet.getAccessToken(), oauthCookieSet.getAccessTokenSecret(), contextPath);

            // make sure the cookies will be set in the context
            String cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessToken(), accessToken.token, contextPath, null);
            // Recorded on the service context too, so later sends in the same request see the
            // token through updateRequestFromServlet before the browser returns it.
            TeamServiceContext.getCurrent().addResponseHeader("set-cookie", cookieValue);
            cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessTokenSecret(), accessToken.secret, contextPath, null);
            TeamServiceContext.getCurrent().addResponseHeader("set-cookie", cookieValue);

            // if there is a response processor, invoke it
            if (null != responseProcessor) {
                // The processor runs before finalizeResponse, so it must consume the entity here
                // and not keep it.
                responseProcessor.processResponse(response);
            }

            // close the connection
            httpClientService.finalizeResponse(response);

        } catch (URISyntaxException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        } catch (JfsHttpException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        } catch (HttpException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        }

        // Also reached for non-200 responses that were not token failures.
        return ProviderStatus.PROVIDER_RESPONDED;
    }

    /**
     * Reports whether the merged request carries both access token cookies for this host. No
     * network call is made.
     */
    public boolean hasAccessToken(HttpHost host, HttpRequest request) throws java.io.IOException {

        if (host == null) {
            throw new IllegalArgumentException("host must not be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        request = updateRequestFromServlet(request);

        // build the absolute URI of the target
        URI absoluteUri = null;
        try {
            absoluteUri = HostUtil.hostToUri(host, request.getRequestLine().getUri());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Unable to construct absolute URI from request", e);
        }

        // look up the various OAuth properties
        OAuthProperties oauthProperties = getOAuthProperties(absoluteUri, host);
        // An untrusted host without cached properties gets this exception, not false.
        if (null == oauthProperties) {
            throw new IllegalArgumentException(String.format("The URI \"%s\" has no OAuth authorization information associated to it.", absoluteUri));
        }

        // get the application context path, its where we will store cookies
        String contextPath = getContextPath();
        if (contextPath.length() == 0) {
            throw new IllegalArgumentException("Referenced httpRequest must contain a context path");
        }

        // construct a response for the client to consume
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");

        // build a set of names of OAuth cookies
        OAuthCookieNameSet oauthCookieSet = new OAuthCookieNameSet(request, response, host, contextPath, _oauthProviders.keySet());

        // look for an access token
        if (OAuthHelper.hasAccessToken(request, oauthCookieSet.getAccessToken(), oauthCookieSet.getAccessTokenSecret())) {
            return true;
        }

        return false;
    }

    public boolean hasAuthorizedRequestToken(HttpHost host, HttpRequest request) throws java.io.IOException {

        if (host == null) {
            throw new IllegalArgumentException("host must not be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        request = updateRequestFromServlet(request);

        try {
            // Only the request's own parameters are inspected; the host is used just for the null
            // check.
            if (!OAuthHelper.hasAuthorizedRequestToken(request)) {
                return false;
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Unable to construct URI from request: ", e);
        }

        return true;
    }

    /**
     * Removes oauth_token and request_token_secret and keeps every other parameter. With only
     * those two present, the query is dropped entirely, so "/a?oauth_token=x" becomes "/a" and not
     * "/a?".
     */
    private String stripOAuthParms(URI uri) throws URISyntaxException {

        Map<String, String[]> queryParms = UriUtil.parseQueryParameters(uri.getRawQuery());
        String queryString = UriUtil.queryString(queryParms, new String[] { "oauth_token", "request_token_secret" });
        URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null);

        // the query string is already encoded, so it is appended rather than quoted again
        return queryString.length() == 0 ? newUri.toString() : newUri + "?" + queryString;
    }

    /**
     * Write an auth request to the provider into the servlet response
     * 
     * @param response The servlet response
     * @throws java.io.IOException
     */
    private static void writeProviderAuthRequest(HttpServletResponse response, String uri, OAuthProperties oauthProperties, OAuthCookieNameSet oauthCookieSet) throws HttpException, IOException {

        // Each call obtains a fresh request token from the provider, a network round trip.
        OAuthRequestToken newToken = null;
        try {
            newToken = OAuthHelper.getNewRequestTokenFromProvider(oauthProperties.getOauthProviderProperties(), oauthProperties.getOauthConsumerProperties());
        } catch (URISyntaxException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (JfsHttpException e) {
            throw new HttpException(e.getMessage(), e);
        }

        String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(oauthProperties.getOauthProviderProperties(), uri, newToken);

        // set the url in the response
        response.setHeader("X-jazz-web-oauth-url", authorizationURL);
        
        // clear existing token
        String cookiePath = oauthCookieSet.getCookiePath();
        // Expiring the access token cookie at epoch zero makes the browser drop it, so the
        // rejected token is not sent again.
        String cookieValue = CookieUtil.createSetCookieHeader(oauthCookieSet.getAccessToken(), null, cookiePath, THE_PAST);
        response.addHeader("set-cookie", cookieValue);

        // done
        response.setStatus(HttpStatus.SC_UNAUTHORIZED);
        // Flushing commits the status and headers, so nothing can alter this response afterwards.
        response.flushBuffer();
    }

    private static javax.servlet.http.HttpServletResponse getServletResponse() {

        javax.servlet.http.HttpServletResponse response = TeamServiceContext.getCurrent().getHttpServletResponse();
        if (response == null) {
            throw new java.lang.IllegalStateException("TeamServiceContext must reference an HttpServletResponse");
        }

        return response;
    }

    /**
     * Get the FriendsService
     * 
     * @return the friends service
     */
    private IInternalFriendsService getFriendsService() {
        return getService(IInternalFriendsService.class);
    }

    /**
     * Get the configured OAUth properties for the given host
     * 
     * @param uri the target URI
     * @param host the host
     * @return OAuthProperties for that host
     */
    private OAuthProperties getOAuthProperties(URI uri, HttpHost host) {

        // if not cached, retrieve properties
        if (!_oauthProviders.containsKey(host)) {
            // Concurrent callers may each pass the check above and rebuild the entry inside the
            // lock. The result is the same, but the lock does not make reads of the HashMap
            // outside it safe.
            synchronized (_oauthPropLock) {

                FriendsConfig friendsConfig = FriendsConfig.getFriendsConfig();
                if (friendsConfig != null) {

                    // see if this host is in the friends config
                    IFriend friend = friendsConfig.getFriendMatchForOauthDomain(uri.toString());
                    // Hosts that are not friends are not cached, so each call for them repeats the
                    // lookup and returns null.
                    if (friend != null) {

                        // create oauth consumer properties from friend config
                        RootServicesUtil rootServicesUtil = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
                        OAuthConsumerProperties oauthConsumerProps = new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret());

                        // create oauth provider properties from friend config
                        OAuthProviderProperties oauthProviderProps = new OAuthProviderProperties(rootServicesUtil.getOauthRequestTokenUrl(), rootServicesUtil.getOauthUserAuthorizationUrl(),
                                rootServicesUtil.getOauthAccessTokenUrl());

                        // squirrel it away
                        _oauthProviders.put(host, new OAuthProperties(host, oauthConsumerProps, oauthProviderProps));
                    }
                }
            }
        }

        // The cache is keyed by host alone, so paths on one host share the properties of whichever
        // URI populated the entry first.
        return _oauthProviders.get(host);
    }

    /**
     * Updates the HttpRequest to contain the parms and cookies from the servlet request
     * 
     * @param request the HttpRequest
     * @return the updated request
     */
    private HttpRequest updateRequestFromServlet(HttpRequest request) throws java.io.IOException {

        HttpServletRequest servletRequest = TeamServiceContext.getCurrent().getHttpServletRequest();
        if (servletRequest == null) {
            throw new java.lang.IllegalStateException("TeamServiceContext must reference an HttpServletRequest");
        }

        URI requestUri = null;
        try {
            // The request URI may be relative; it is only parsed to test whether it already has a
            // query.
            requestUri = new URI(request.getRequestLine().getUri());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(String.format("Invalid URI \"%s\" specified in request. Exception message: \"%s\"", request.getRequestLine().getUri(), e.getMessage()));
        }

        // construct a URI for the new request, preserving the original query string
        // in the servlet
        String requestUriStr = requestUri.toString();
        // The servlet's query string is appended to whatever query the request already had, so
        // duplicated names appear twice, for example "/x?a=1" plus "b=2" gives "/x?a=1&b=2".
        String queryString = servletRequest.getQueryString();
        if (queryString != null) {

            // the servlet query string is still encoded, so it is appended as received
            if (requestUri.getQuery() == null) {
                requestUriStr = String.format("%s?%s", requestUriStr, queryString);
            } else {
                requestUriStr = String.format("%s&%s", requestUriStr, queryString);
            }
        }

        // clone the new request, given the altered request URI
        HttpRequest newRequest = cloneRequest(request, requestUriStr);

        // for each cookie in the servlet request, set it as a header
        Enumeration cookies = servletRequest.getHeaders("Cookie");
        while (cookies.hasMoreElements()) {
            String value = (String) cookies.nextElement();
            // Each Cookie header line is forwarded as received, so the remote site sees all of the
            // browser's cookies.
            newRequest.addHeader("Cookie", value);
        }

        // check for cookies saved on the servletResponse
        Map<String, ArrayList<String>> responseHeaders = TeamServiceContext.getCurrent().getResponseHeaders();
        if (responseHeaders != null) {

            // if we saved any cookies on the serviceContext, they have to be added as well
            ArrayList<String> setCookies = responseHeaders.get("set-cookie");
            if (null != setCookies) {
                for (String setCookie : setCookies) {

                    // the context used keys of "set-cookie", but those need to be
                    // consumed as cookies and not headers
                    newRequest.addHeader("Cookie", setCookie);
                }
            }
        }

        return newRequest;
    }

    /**
     * A null uri keeps the original one. Entity-enclosing requests get their body buffered so it
     * can be read again after the original is consumed.
     */
    private HttpRequest cloneRequest(HttpRequest request, String uri) throws java.io.IOException {

        if (null == uri) {
            uri = request.getRequestLine().getUri();
        }

        HttpRequest newRequest = null;
        String methodName = request.getRequestLine().getMethod();

        if (request instanceof HttpEntityEnclosingRequest) {
            // if the request can contain entity data, create a clone of the original and add the
            // entity to the new request
            newRequest = new BasicHttpEntityEnclosingRequest(methodName, uri, HttpVersion.HTTP_1_1);
            HttpEntity originalEntity = ((HttpEntityEnclosingRequest) request).getEntity();
            ((HttpEntityEnclosingRequest) newRequest).setEntity(new BufferedHttpEntity(originalEntity));
        } else {
            newRequest = new BasicHttpRequest(methodName, uri, HttpVersion.HTTP_1_1);
        }

        // copy headers and other parms
        newRequest.setHeaders(request.getAllHeaders());
        // Params are shared with the original request, not copied.
        newRequest.setParams(request.getParams());

        return newRequest;
    }

    private String getContextPath() {

        javax.servlet.http.HttpServletRequest servletRequest = TeamServiceContext.getCurrent().getHttpServletRequest();
        if (servletRequest == null) {
            throw new java.lang.IllegalStateException("TeamServiceContext must reference an HttpServletRequest");
        }

        // A missing or "/" context path ends up empty, which callers reject.
        String contextPath = UriUtil.trimTrailingSlash(servletRequest.getContextPath());
        if (null == contextPath) {
            contextPath = "";
        }

        return contextPath;
    }

    private IHttpClientService getHttpClientService() {

        // A new client service is created per call.
        return new HttpClientService();
    }

    // map of host to OAuth properties
    private Map<HttpHost, OAuthProperties> _oauthProviders = new HashMap<HttpHost, OAuthProperties>(7);
    /**
     * Guards population of _oauthProviders only.
     */
    private final Object _oauthPropLock = new Object();

    // in order to remove cookies, set their expiry to date zero
    private static final Date THE_PAST = new Date(0L);
}
