/*
 * Serves HTTP requests for repository resource URIs. For GET, it builds a Location from the path
 * and the request parameters. If the client prefers the web UI and a registered redirect service
 * claims that location, it writes an HTML page that sends the browser to the web UI address.
 * Otherwise, and for every other method, forward hands the request to the item, virtual or content
 * REST service chosen by the kind of location. The redirector registry is created in activate and
 * stopped in deactivate, and both redirect checks read it, so request handling depends on calls
 * arriving between the two.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.internal.IVirtualRestService;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemRenderService;
import com.ibm.team.repository.service.IWebUIRedirectService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.webuiRedirector.IWebUIRedirectorElementDescriptor;
import com.ibm.team.repository.service.internal.webuiRedirector.WebUIRedirectorRegistry;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemRenderService extends TeamRawService implements
		IItemRenderService {

    /**
     * Message templates, bound with the descriptor, for a redirector that yields no implementation
     * or whose lookup throws.
     */
    private static final String REDIRECT_SERVICE_UNAVAILABLE = Messages.getClientString("ItemRenderService.RedirectorUnavailable"); //$NON-NLS-1$
    private static final String FAILED_TO_GET_REDIRECT_SERVICE = Messages.getClientString("ItemRenderService.FailedToGetRedirector"); //$NON-NLS-1$
    private static final Log logger = LogFactory.getLog(ItemRenderService.class);
    /**
     * Non-null only between activate and deactivate. handledByWebUI and getWebUIURI dereference
     * it.
     */
    private WebUIRedirectorRegistry registry;

	@Override
    protected void activate() {
	    super.activate();
	    this.registry = new WebUIRedirectorRegistry();
	    // Started here so that redirect lookups see the redirectors that have been registered.
	    this.registry.start();
	}

	@Override
	protected void deactivate() {
	    // Stopped before being cleared. Requests must not reach the redirect checks after this
	    // point.
	    this.registry.stop();
	    this.registry = null;
	    super.deactivate();
	}

	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			// An empty path is answered with 400 before any Location is built.
			if (uri.length() == 0) {
				ServerHttpUtil.serializeError(request, response,
						getRepositoryURL(), HttpServletResponse.SC_BAD_REQUEST,
						Messages.getClientString("ItemRenderService.ResourceNotSpecified")); //$NON-NLS-1$
				return;
			}

			// Passes this class name as the service name, whereas forward passes null. Request
			// parameters are appended to the URI inside getLocation.
			Location loc = getLocation(uri, request.getParameterMap(), ItemRenderService.class.getName(), getRepositoryURL());

            try {
                // preferWebUI runs first because it only reads the request, while handledByWebUI
                // asks every registered redirector.
                if (preferWebUI(request) && handledByWebUI(loc)) {
                    // If the built location has an empty query string but the raw request has one,
                    // the raw query is appended and the Location is rebuilt.
                    if ("".equals(loc.getQueryString()) && request.getQueryString() != null) { //$NON-NLS-1$
                        loc = Location.location(new URI(loc.toAbsoluteUri() + "?" + request.getQueryString()));  //$NON-NLS-1$
                    }
                    // Writes the redirect page and returns, so no REST service handles this
                    // request.
                    metaForwardToWebUI(loc, response);
                    return;
                }
            } catch (Exception e) {
                // Failures during web UI routing are reported as an error that names the location.
                // The request does not fall back to the REST forward.
                String msg = NLS.bind(Messages.getClientString("ItemRenderService.ErrorCreatingLocation"), loc, e.getMessage()); //$NON-NLS-1$
                ServerHttpUtil.serializeError(request, response, getRepositoryURL(), ServerHttpUtil.cloneException(e, msg));
                return;
            }

            forward("GET", uri, request, response); //$NON-NLS-1$

		} catch (Exception ex) {
			// Catches BadRequestException from getLocation, and anything else forward throws, and
			// serializes it into the response with the requested URI.
			String msg = NLS
					.bind(
							Messages
									.getClientString("ItemRenderService.ErrorServicingRequest"), uri, ex.getMessage()); //$NON-NLS-1$

			ServerHttpUtil.serializeError(request, response,
					getRepositoryURL(), ServerHttpUtil.cloneException(ex, msg));

			return;
		}
	}

    private void metaForwardToWebUI(Location loc, HttpServletResponse response)
            throws IOException, TeamRepositoryException {
        if (loc == null) {
            throw new IllegalArgumentException("loc cannot be null"); //$NON-NLS-1$
        }
        if (response == null) {
            throw new IllegalArgumentException("response cannot be null"); //$NON-NLS-1$
        }
        if (!handledByWebUI(loc)) {
            throw new IllegalArgumentException("the specified location is not handled by the webui"); //$NON-NLS-1$
        }

        // encodeRedirectURL may add session information to the target. Ampersands are then escaped
        // so the URL can sit inside HTML attributes. getWebUIURI asks the redirectors a second
        // time.
        String targetUri = sgmlEscapeAmpersand(response.encodeRedirectURL(getWebUIURI(loc)));

        // Write an HTML page that redirects the browser to the web UI
        ServerHttpUtil.setContentType(HttpUtil.MediaType.HTML, HttpUtil.CharsetEncoding.UTF8,
                response);

        // Only flushed, not closed, so the servlet container keeps ownership of the response
        // stream.
        Writer writer = new OutputStreamWriter(response.getOutputStream(), HttpUtil.CharsetEncoding.UTF8
                .toCharset());
        writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n"); //$NON-NLS-1$
        writer.write("<html>\n"); //$NON-NLS-1$
        writer.write("<head>\n"); //$NON-NLS-1$
        writer.write("<title>"); //$NON-NLS-1$
        writer.write(Messages.getClientString("_NoId.ItemRenderService.RedirectingToJazz")); //$NON-NLS-1$
        writer.write("</title>\n"); //$NON-NLS-1$
        writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" >\n"); //$NON-NLS-1$
        // A refresh delay of 0 redirects at once. The link in the body covers browsers that ignore
        // meta refresh.
        writer.write(NLS.bind("<meta http-equiv=\"refresh\" content=\"0;url={0}\">\n", targetUri)); //$NON-NLS-1$
        writer.write("</head>\n"); //$NON-NLS-1$
        writer.write("<body>\n"); //$NON-NLS-1$
        writer.write("<p>"); //$NON-NLS-1$

        String hereString = Messages.getClientString("_NoId.ItemRenderService.here"); //$NON-NLS-1$
        String link = NLS.bind("<a href=\"{0}\">{1}</a>", targetUri, hereString); //$NON-NLS-1$
        writer.write(NLS.bind(Messages.getClientString("_NoId.ItemRenderService.ClickToRedirect"), link)); //$NON-NLS-1$
        writer.write("</p>\n"); //$NON-NLS-1$
        writer.write("</body>\n"); //$NON-NLS-1$
        writer.write("</html>\n"); //$NON-NLS-1$
        writer.flush();
    }

    /**
     * Only '&' is changed. For example, "a?x=1&y=2" becomes "a?x=1&amp;y=2". A null argument is
     * rejected.
     */
    private String sgmlEscapeAmpersand(String string) {
        if (string == null) {
            throw new IllegalArgumentException("string cannot be null"); //$NON-NLS-1$
        }
        StringBuffer sb = new StringBuffer();
        for (char c: string.toCharArray()) {
            if (c == '&') {
                sb.append("&amp;"); //$NON-NLS-1$
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The checks run in this order, so an explicit _mediaType parameter wins even when _webUI is
     * also present.
     */
    private boolean preferWebUI(HttpServletRequest request) {
        // If the media type has been bound, without question the web UI is not preferred
        if (request.getParameterValues("_mediaType") != null) { //$NON-NLS-1$
            return false;
        }
        // Otherwise if the web UI is demanded, then it is preferred
        if (request.getParameterValues("_webUI") != null) { //$NON-NLS-1$
            return true;
        }

        // Lastly, pick based on the media type
        String acceptHeader = request.getHeader("Accept"); //$NON-NLS-1$
        // With a missing Accept header, or one that contains the any-type media string, the web UI
        // is preferred. A header naming only specific types returns false.
        if (acceptHeader == null || acceptHeader.contains(HttpUtil.MediaType.ANY.toString())) {
            return true;
        }

        return false;
    }

    private boolean handledByWebUI(Location loc) {
        if (loc == null) {
            throw new IllegalArgumentException("loc cannot be null");
        }
        // Check all registered redirection services to see if any of them want to redirect the URI
        List<IWebUIRedirectorElementDescriptor> descriptors = this.registry.getDescriptors();
        // Returns true at the first service that claims the location. Null implementations are
        // warned about and skipped, and registry exceptions are logged and skipped, so a broken
        // redirector never fails the request here.
        for (IWebUIRedirectorElementDescriptor desc: descriptors) {
            IWebUIRedirectService service;
            try {
                service = (IWebUIRedirectService)desc.getExtensionServiceElementDescriptor().getImplementation();
                // prevent any invocations on the proxy null object
                if (service == null) {
                    String message = NLS.bind(REDIRECT_SERVICE_UNAVAILABLE, desc);
                    logger.warn(message);
                } else {
                    if (service.hasWebUI(loc)) {
                        return true;
                    }
                }
            } catch (TeamServiceRegistryException e) {
                String message = NLS.bind(FAILED_TO_GET_REDIRECT_SERVICE, desc);
                logger.error(message, e);
            }
        }

        return false;
    }

    private String getWebUIURI(Location loc) throws TeamRepositoryException {
        if (loc == null) {
            throw new IllegalArgumentException("loc cannot be null");
        }
        // The precondition check asks every redirector again, so a single redirect asks each
        // service hasWebUI at least twice.
        if (!handledByWebUI(loc)) {
            throw new IllegalArgumentException("the specified location is not handled by the webui");
        }

        // Otherwise check all registered redirection services to see if any of them want to redirect the URI.
        // Gather up all those that do to perform analysis and choose among them.
        // Redirect to the first one chosen, but log any errors that might exist with the extensions
        List<IWebUIRedirectorElementDescriptor> descriptors = this.registry.getDescriptors();
        final ArrayList<RedirectorData> redirectors = new ArrayList<RedirectorData>(descriptors.size());
        IWebUIRedirectService service;
        String target;
        for (IWebUIRedirectorElementDescriptor desc: descriptors) {
            try {
                service = (IWebUIRedirectService)desc.getExtensionServiceElementDescriptor().getImplementation();
                // prevent any invocations on the proxy null object
                if (service == null) {
                    String message = NLS.bind(REDIRECT_SERVICE_UNAVAILABLE, desc);
                    logger.warn(message);
                } else {
                    if (service.hasWebUI(loc)) {
                        target = service.getWebUIURI(loc);
                        // A service that claims the location but returns a null target is left
                        // out. If every claimant does this, the list ends up empty.
                        if (target != null) {
                            redirectors.add(new RedirectorData(service, desc, target));
                        }
                    }
                }
            } catch (TeamServiceRegistryException e) {
                String message = NLS.bind(FAILED_TO_GET_REDIRECT_SERVICE, desc);
                logger.error(message, e);
            }
        }

        // With no usable target an IllegalStateException is thrown. With exactly one target, that
        // URI is used with no override check.
        if (redirectors.size() == 0) {
            String msg = String.format("The URI \"%s\" was expected to be redirected, but was not.  Check the definition and implementation of Web UI redirection services for \"hasWebUI\" and \"getWebUIURI\" for inconsistencies.", loc);
            throw new IllegalStateException(msg);
        } else if (redirectors.size() == 1) {
            return redirectors.get(0).getUri();
        }

        // If more than one, then choose the one that the developer declared to be an 'override'
        String overrideUri = null;
        int numOverrides = 0;
        // Counts the claimants whose descriptor is marked as an override. overrideUri ends up
        // holding the last one seen.
        for (RedirectorData data: redirectors) {
            if (data.isOverride()) {
                overrideUri = data.getUri();
                numOverrides++;
            }
        }
        // For example, with three claimants where only the second is an override, the second one's
        // URI is returned. With two overrides, the code falls through to the first claimant.
        if ((overrideUri != null) && (numOverrides == 1)) {
            return overrideUri;
        }

        // Otherwise, just pick the first one as a default choice, but log this as a problem
        String logMsg = null;
        if (overrideUri == null) {
            logMsg = String.format("There are multiple redirector handles claiming to own redirection of URI of \"%s\" and none are marked as overrides.  Using first extension found.", loc);
        } else {
            logMsg = String.format("There are multiple redirector handles claiming to own and override redirection of URI of \"%s\".  Using first extension found.", loc);
        }
        logger.warn(logMsg);
        // The fallback is the first claimant in the order the registry returned its descriptors.
        overrideUri = redirectors.get(0).getUri();
        return overrideUri;
    }

    private void forward(String method, String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// The location is parsed again here, this time with a null service name.
		Location loc = getLocation(uri, request.getParameterMap(), null, getRepositoryURL());

		Class<? extends ITeamRestService> restServiceInterface;
		// The kinds are tested in this order: item, then virtual, then content or content
		// collection. Any other kind gets a 400 response naming the URI.
		if (loc.isItem()) {
			restServiceInterface = IItemRestService.class;
		} else if (loc.isVirtual()) {
			restServiceInterface = IVirtualRestService.class;
		} else if (loc.isContent() || loc.isContentCollection()) {
			restServiceInterface = IContentRestService.class;
		} else {
			ServerHttpUtil
					.serializeError(
							request,
							response,
							getRepositoryURL(),
							HttpServletResponse.SC_BAD_REQUEST,
							NLS
									.bind(
											Messages
													.getClientString(
															"ItemRenderService.UnsupportedResourceType"), //$NON-NLS-1$
											uri));
			return;
		}

		// The target REST service is looked up on each request and is given the same method, URI,
		// request and response.
		ITeamRestService restService = getService(restServiceInterface);

		restService.service(method, uri, request, response);
	}

	public void perform_OPTIONS(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Methods other than GET skip the web UI check and go straight to the REST forward.
		forward("OPTIONS", uri, request, response); //$NON-NLS-1$
	}

	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		forward("HEAD", uri, request, response); //$NON-NLS-1$
	}

	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		forward("POST", uri, request, response); //$NON-NLS-1$
	}

	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		forward("PUT", uri, request, response); //$NON-NLS-1$
	}

	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		forward("DELETE", uri, request, response); //$NON-NLS-1$
	}

	/**
	 * A missing URI gives BadRequestException, but a null parameter map gives
	 * IllegalStateException. Every failure while parsing is wrapped into a BadRequestException
	 * whose message carries the URI and the cause.
	 */
	static Location getLocation(String uri, Map<String, String[]> queryParms,
			String serviceName, String repositoryURL) throws BadRequestException {
		Location loc = null;

		if (uri == null)
			throw new BadRequestException("No URI specified"); //$NON-NLS-1$
		if (queryParms == null) {
		    throw new IllegalStateException("queryParms must not be null");
		}

        // URI should be encoded raw escaped
		try {
	        // append query params to URI string
	        if (!queryParms.isEmpty()) {
	            String queryString = LocationUtil.queryString(queryParms);
	            // Reassigns uri, so an error message shows the URI with its query string appended.
	            uri += '?' + queryString;
	        }

	        // The whole string, query included, is encoded by LocationUtil.encode before it is
	        // parsed as a java.net.URI.
	        loc = Location.location(new URI(LocationUtil.encode(uri)));

        	// Combines the parsed location with the repository URL and the given service name.
        	loc = Location.location(loc, repositoryURL, serviceName);
        } catch (Exception e) {
			String msg = NLS.bind(Messages.getClientString(
					"ItemRenderService.NotAValidLocation"),  //$NON-NLS-1$
					uri,
					e.getMessage());

			throw new BadRequestException(msg);
		}

		return loc;
	}

    /**
     * Pairs a claiming redirector's descriptor with the target URI it produced. The override flag
     * is read from the descriptor each time it is asked for.
     */
    private class RedirectorData {

        private final IWebUIRedirectorElementDescriptor _descriptor;
        private final String _uri;

        RedirectorData(IWebUIRedirectService service, IWebUIRedirectorElementDescriptor desc, String uri) {
            this._descriptor = desc;
            this._uri = uri;
        }

        public String getUri() {
            return this._uri;
        }

        public boolean isOverride() {
            return this._descriptor.isOverride();
        }
    }
}
