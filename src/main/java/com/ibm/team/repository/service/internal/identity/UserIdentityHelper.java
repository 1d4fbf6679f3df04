package com.ibm.team.repository.service.internal.identity;

import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.IComponentProperties;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation") // yes, we use deprecated methods
public class UserIdentityHelper {

  private static final String HEADER_FORM_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg"; //$NON-NLS-1$

  private static final String FORM_AUTH_URL = "/auth/authrequired"; //$NON-NLS-1$

  public static class AuthType {
    public enum Type {
      Form,
      Basic,
      Unsecure,;
    }

    private final String authenticateHeaderValue;

    private final Type type;

    private AuthType secondaryMethod;

    private AuthType(Type type, String authenticateHeaderValue) {
      this.authenticateHeaderValue = authenticateHeaderValue;
      this.type = type;
    }

    private AuthType(Type type) {
      this(type, "Jazz"); //$NON-NLS-1$
    }

    public Type getType() {
      return type;
    }

    public String getAuthenticateHeaderValue() {
      return authenticateHeaderValue;
    }

    public void setSecondaryMethod(AuthType secondaryAuthMethod) {
      this.secondaryMethod = secondaryAuthMethod;
    }

    public AuthType getSecondaryMethod() {
      return secondaryMethod;
    }

  }

  private AtomicReference<ThreadSafeClientConnManager> sharedConnectionManager = new AtomicReference<ThreadSafeClientConnManager>();

  private AuthType cachedMethod;

  /**
   * Probes the server's own identity endpoint. Only when the plain path reports Unsecure is the
   * secure path probed as well, giving forceAuthenticate a fallback for mixed-mode servers.
   */
  private AuthType determineAuthMethod(HttpServletRequest req) throws IOException {
    AuthType primaryAuthMethod = determineAuthMethod(req, "/authenticated/identity"); //$NON-NLS-1$
    if (AuthType.Type.Unsecure.equals(primaryAuthMethod.getType())) {
      AuthType secondaryAuthMethod = determineAuthMethod(req, "/secure/authenticated/identity"); //$NON-NLS-1$
      primaryAuthMethod.setSecondaryMethod(secondaryAuthMethod);
    }
    return primaryAuthMethod;
  }

  private AuthType determineAuthMethod(HttpServletRequest req, String url) throws IOException {
    DefaultHttpClient client = getTrustingHttpClient();
    // Goes straight to this server by local name and port. For example, context path /ccm and url
    // /authenticated/identity give the path /ccm/authenticated/identity, with the request's
    // scheme.
    String credentialURL = String.format("%s://%s:%d%s", req.getScheme(), req.getLocalName(), //$NON-NLS-1$
      req.getLocalPort(), req.getContextPath() + url);
    HttpGet formAuth = new HttpGet(credentialURL);
    HttpParams params = formAuth.getParams();
    // Redirects are not followed, so a redirect to a login page is seen as it is and falls into
    // the Form branch below.
    HttpClientParams.setRedirecting(params, false);
    HttpResponse response = client.execute(formAuth);
    try {
      int rc = response.getStatusLine().getStatusCode();
      AuthType serverAuthMethod;
      // A 401 means a container challenge. Its WWW-Authenticate value is kept so it can be
      // replayed later, and it may be null.
      if (rc == HttpServletResponse.SC_UNAUTHORIZED) {
        String headerValue = null;
        Header header = response.getFirstHeader("WWW-Authenticate"); //$NON-NLS-1$
        if (header != null) {
          headerValue = header.getValue();
        }

        serverAuthMethod = new AuthType(AuthType.Type.Basic, headerValue);
      } else if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
        // We have to understand the case in which form based logins are turned off.
        // In this case, the IJazzIdentityService is mapped to the end
        // of the security chain. This means all requests that aren't rejected
        // earlier in the chain are designated as anonymous identity and
        // passed on to the auth servlet to handle. In this case,
        // the getAuthenticatedIdentity call will succeed but return
        // a status code of 200, but it should have returned 401.
        // look for the X-auth-message to see if it was Jazz form flow.
        if (response.getFirstHeader(HEADER_FORM_AUTH_MSG) != null) {
          serverAuthMethod = new AuthType(AuthType.Type.Form);
        } else {
          serverAuthMethod = new AuthType(AuthType.Type.Unsecure);
        }
      } else {
        // Any other status, such as a redirect, is treated as form login.
        serverAuthMethod = new AuthType(AuthType.Type.Form);
      }
      return serverAuthMethod;
    } finally {
      // Released even when classification throws, so the connection goes back to the shared
      // manager.
      HttpClientUtil.cleanupResponse(response);
    }

  }

  /**
   * Attempt to force authentication to the user. On completion of this call, the HttpServletResponse has either been
   * committed to reauthenticate using the same authentication scheme as the Jazz server or a redirect has been issued
   * that sends the user to the Jazz form authentication handler.
   */
  public void forceAuthenticate(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException {
    // The first request to reach this decides the method for the life of the helper.
    AuthType authMethod = getAuthMethod(request);
    if (AuthType.Type.Unsecure.equals(authMethod.getType())) {
      // This could be the unsecured portion of a mixed mode server.
      // Fetch the secondary auth method which comes from the secure url.
      authMethod = authMethod.getSecondaryMethod();
    }
    // Created before the redirect or 401 commits the response, because a session cannot be created
    // after that.
    request.getSession(true); //ensure session exists
    if (AuthType.Type.Form.equals(authMethod.getType())) {
      String redirectURL = buildRedirectURL(request);
      // This is the same header the probe looks for to recognise the form flow.
      response.setHeader(HEADER_FORM_AUTH_MSG, "authrequired"); //$NON-NLS-1$
      sendRedirect(response, request, request.getContextPath()
              + '/'
              + "authenticated/identity" //$NON-NLS-1$
              + '?'
              + "redirectPath" //$NON-NLS-1$
              + '='
              + URLEncoder.encode(redirectURL, HttpUtil.CharsetEncoding.UTF8.toString()));
    } else {
      // Loop guard for clients that already sent credentials. The first time, they are redirected
      // once and the cookie is set to true. The next time, they get a 401 challenge and the cookie
      // is reset to false.
      boolean hasLoopAvoidanceCookie =
              Boolean.parseBoolean(findCookieValue(request,
                      "X-com-ibm-team-foundation-auth-loop-avoidance")); //$NON-NLS-1$
      if ((request.getHeader("Authorization") != null) && (!hasLoopAvoidanceCookie)) { //$NON-NLS-1$
        String redirectURL = buildRedirectURL(request);
        Cookie cookie = new Cookie("X-com-ibm-team-foundation-auth-loop-avoidance", Boolean.TRUE.toString()); //$NON-NLS-1$
        response.addCookie(cookie);
        sendRedirect(response, request, request.getContextPath()
                + '/'
                + "authenticated/identity" //$NON-NLS-1$
                + '?'
                + "redirectPath" //$NON-NLS-1$
                + '='
                + URLEncoder.encode(redirectURL, HttpUtil.CharsetEncoding.UTF8.toString()));
      } else {
        Cookie cookie = new Cookie("X-com-ibm-team-foundation-auth-loop-avoidance", Boolean.FALSE.toString()); //$NON-NLS-1$
        response.addCookie(cookie);
        String headerValue;
        // Only a Basic probe whose 401 had no WWW-Authenticate header leaves this null. The other
        // types carry "Jazz".
        if (authMethod.getAuthenticateHeaderValue() != null) {
          headerValue = authMethod.getAuthenticateHeaderValue();
        } else {
          headerValue = "Basic realm=\"Jazz\""; //$NON-NLS-1$
        }
        response.setHeader("WWW-Authenticate", headerValue); //$NON-NLS-1$
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      }
    }
  }

  private void sendRedirect(HttpServletResponse response, HttpServletRequest request, String url)
          throws IOException {
    url = convertServerRelativePathToAbsolute(request, url);
    response.sendRedirect(url);
  }

  private String convertServerRelativePathToAbsolute(HttpServletRequest request, String url) {
    IComponentProperties repoProperties = RepositoryServiceProperties.INSTANCE;
    if (repoProperties.getBooleanProperty("com.ibm.team.repository.service.internal.manuallyProcessHostHeader")) { //$NON-NLS-1$
      // only convert if url starts with a slash meaning it is relative
      if (url != null && url.startsWith("/")) {
        String hostHeader = request.getHeader("Host"); //$NON-NLS-1$
        if (hostHeader != null) { // not 100% sure this can happen since this header is required by HTTP/1.1 spec
          String scheme = request.getScheme();
          url = scheme + "://" + hostHeader + url;
        }
      }
    }
    return url;
  }

  /**
   * The lock ensures only one probe runs. If it fails, the cache stays null, so the next call
   * probes again.
   */
  public AuthType getAuthMethod(HttpServletRequest request) throws ServletException {
    AuthType authMethod;
    synchronized (this) {
      if (cachedMethod == null) {
        try {
          cachedMethod = determineAuthMethod(request);
        } catch (Exception e) {
          throw new ServletException("Failed to determine authentication method", e); //$NON-NLS-1$
        }
      }
      authMethod = cachedMethod;
    }
    return authMethod;
  }

  /**
   * Static. The identity carries only those ALL_GROUPS entries the container confirms for this
   * request.
   */
  public static UserIdentity getUserIdentity(HttpServletRequest request) throws ServletException {
    if (FORM_AUTH_URL.equals(request.getPathInfo())) {
      throw new ServletException(
              MessageFormat.format(
                      "The AuthServlet is not processing the {0} requests. Something is wrong with your server configuration", //$NON-NLS-1$
                      FORM_AUTH_URL));
    }
    // Twice the group count stays under the default 0.75 load factor, so adding every group never
    // rehashes.
    Set<String> userGroups = new HashSet<String>(IPermissionService.ALL_GROUPS.length * 2);
    for (String group : IPermissionService.ALL_GROUPS) {
      if (request.isUserInRole(group)) {
        userGroups.add(group);
      }
    }
    return new UserIdentity(request.getRemoteUser(), userGroups);
  }

  /**
   * Only GET keeps its query. Each value of a multi-valued parameter repeats the key, so a=[1,2]
   * and b=[x y] give ?a=1&a=2&b=x+y, in the parameter map's order.
   */
  private String buildRedirectURL(HttpServletRequest request) throws ServletException {
    StringBuffer urlBuffer = new StringBuffer(200);
    urlBuffer.append(request.getRequestURI());
    if (request.getMethod().equalsIgnoreCase("GET")) { //$NON-NLS-1$
      Object[] parms = request.getParameterMap().entrySet().toArray();
      if (parms.length > 0) {
        urlBuffer.append('?');
        for (int parmIdx = 0; parmIdx < parms.length; parmIdx++) {
          @SuppressWarnings("unchecked")
          Map.Entry<String, String[]> e = (Map.Entry<String, String[]>) parms[parmIdx];
          if (parmIdx > 0) {
            urlBuffer.append('&');
          }
          for (int valIdx = 0; valIdx < e.getValue().length; valIdx++) {
            String value = e.getValue()[valIdx];
            if (valIdx > 0) {
              urlBuffer.append('&');
            }
            try {
              urlBuffer.append(URLEncoder.encode(e.getKey(), "UTF-8")); //$NON-NLS-1$
              urlBuffer.append('=');
              urlBuffer.append(URLEncoder.encode(value, "UTF-8")); //$NON-NLS-1$
            } catch (UnsupportedEncodingException ex) {
              throw new ServletException(ex);
            }
          }
        }
      }
    }
    return convertServerRelativePathToAbsolute(request, urlBuffer.toString());
  }

  /**
   * Returns null when there are no cookies or no match; parseBoolean then reads that as false.
   */
  private String findCookieValue(HttpServletRequest request, String cookieName) {
    Cookie[] cookies = request.getCookies();
    if (cookies == null) {
      return null;
    }
    for (Cookie cookie : cookies) {
      if (cookieName.equals(cookie.getName())) {
        return cookie.getValue();
      }
    }
    return null;
  }

  /**
   * Every client shares one pooled manager. A thread that loses the race uses the winner's
   * manager. The loop repeats if shutdown cleared the field between the failed CAS and the get.
   */
  private DefaultHttpClient getTrustingHttpClient() {
    ThreadSafeClientConnManager connectionManager = sharedConnectionManager.get();
    // CAS operation to determine if we have a connection manager yet.
    // A CAS is required here since there is the possibility that multiple clients can compete for this field
    // and this process will only work in one of the threads.
    while (connectionManager == null) {
      connectionManager = HttpClientUtil.createTrustingConnectionManager();
      if (!sharedConnectionManager.compareAndSet(null, connectionManager)) {
        connectionManager = sharedConnectionManager.get();
      }
    }
    // A new client per call, backed by the shared pool.
    return new DefaultHttpClient(connectionManager, null);
  }

  public void shutdown() {
    // getAndSet means only one caller shuts the manager down. A later probe builds a fresh one.
    ThreadSafeClientConnManager connManager = sharedConnectionManager.getAndSet(null);
    if (connManager != null) {
      connManager.shutdown();
    }
  }

}
