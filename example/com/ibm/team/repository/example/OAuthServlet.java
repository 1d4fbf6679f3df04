/*
 * Routes each request to the OAuth provider, or answers 404 when its path info lies outside the
 * OAuth prefixes. First the current TeamServiceContext is cleared and filled with the method,
 * request, response, remote user and repository URL, and the finally block clears it again however
 * the call ends. The provider, fetched from OsgiServicesManager, gets serveSigned as its callback.
 * That callback strips the OAuth service prefix and passes the request, with rewritten path info,
 * to the shared ServiceDispatchServlet.
 */
package com.ibm.team.repository.example;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;

/**
 * Hands the OAuth paths of the web context (<code>/oauth-request-token</code>,
 * <code>/oauth-authorize</code>, <code>/oauth-access-token</code>,
 * <code>/oauth-request-consumer</code> and <code>/oauth/...</code>, each also below
 * <code>/secure</code>) to the server's OAuth provider. A signed request for
 * <code>/oauth/service/&lt;interface&gt;/...</code> is then served by the service dispatcher as
 * the user of its access token. Other paths are not found.
 */
public class OAuthServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Used with find, a leading anchor and no end boundary, so any path info starting with /oauth
     * or /secure/oauth passes; that covers /oauth-authorize as well as /oauth/service/....
     */
    private static final Pattern OAUTH_PATH = Pattern.compile("^/(secure/)?oauth"); //$NON-NLS-1$

    private static final Pattern SERVICE_PATH = Pattern.compile("^/(secure/)?oauth/service"); //$NON-NLS-1$

    private final ServiceDispatchServlet dispatcher;

    /**
     * @param dispatcher serves the signed service requests
     */
    public OAuthServlet(ServiceDispatchServlet dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();
        if (path == null || !OAUTH_PATH.matcher(path).find()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        StringBuffer url = request.getRequestURL();
        TeamServiceContext context = TeamServiceContext.getCurrent();
        context.clear();
        context.setMethod(request.getMethod()).setHttpServletRequest(request).setHttpServletResponse(response)
                .setUserid(request.getRemoteUser()).setRepositoryURL(url.substring(0, url.length() - path.length() + 1));
        try {
            IInternalOAuthServiceProvider provider = (IInternalOAuthServiceProvider) OsgiServicesManager.INSTANCE
                    .getService(IInternalOAuthServiceProvider.class.getName());
            provider.handleOAuthRequest(request, response, this::serveSigned);
        } catch (TeamServiceRegistryException e) {
            // A registry failure, such as the provider service not being available, becomes an
            // error status through toHttpStatusCode; a null message is sent as the text null.
            response.sendError(ServerHttpUtil.toHttpStatusCode(e), String.valueOf(e.getMessage()));
        } finally {
            context.clear();
        }
    }

    private void serveSigned(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Matcher matcher = SERVICE_PATH.matcher(request.getPathInfo());
        if (!matcher.find()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // matcher.end() is just past service, so the rest keeps its leading slash as the
        // dispatcher expects: /secure/oauth/service/IFoo/bar leaves /IFoo/bar, which the
        // dispatcher splits into interface IFoo and path bar.
        final String servicePath = request.getPathInfo().substring(matcher.end());
        // Only getPathInfo is overridden; everything else, including method, parameters and body,
        // is delegated to the original request.
        dispatcher.service(new HttpServletRequestWrapper(request) {
            @Override
            public String getPathInfo() {
                return servicePath;
            }
        }, response);
    }
}
