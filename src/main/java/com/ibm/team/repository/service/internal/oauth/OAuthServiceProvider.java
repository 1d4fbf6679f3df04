/*
 * Implements an OAuth 1.0 provider over HTTP and keeps the store of consumer registrations.
 * handleOAuthRequest routes each request by path. Request-token issues a pending request token.
 * Authorize approves it, through a user dialog or automatically for trusted consumers, and moves
 * it to the accepted map. Access-token swaps an accepted token for an access token. Any other
 * request is checked against its access token and then passed to the supplied handler under the
 * approved user's identity. Consumers are stored as repository items and loaded on demand into
 * consumerCache. Self-registration requests wait in memory until an administrator approves them.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.query.BaseOAuthConsumerRegistrationQueryModel;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.IComponentProperties;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthValidator;
import net.oauth.server.OAuthServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All token and provisional-registration state lives in instance maps shared by request threads.
 * Tokens last only as long as this service instance.
 */
public class OAuthServiceProvider extends AbstractService implements
		IOAuthProviderService, IOAuthImplicitKeyService, IInternalOAuthServiceProvider {

	private static Log LOG = LogFactory.getLog(OAuthServiceProvider.class);

	/**
	 * Accessor property holding the UserIdentity that proxied requests run as. addUserDetails sets
	 * it at approval time, and handleProxiedRequest reads it.
	 */
	private static final String PROPERTY_USER_IDENTITY = "userIdenity";
	
	/**
	 * Consumer property keys, filled from the stored registration in cacheConsumerRegistration.
	 * accessTime is an accessor property holding a Long in epoch milliseconds.
	 */
	private static final String PROPERTY_TRUSTED = "trusted";
	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_PRE_AUTHORIZED_USER = "preAuthorizedUser";
	private static final String PROPERTY_ACCESS_TIME = "accessTime";
	
	/**
	 * Consumer property holding the component id; findComponentIdInCache matches on it.
	 */
	private static final String PROPERTY_COMPONENTID = "componentId";
	
	private static final String OAUTH_CALLBACK = "oauth_callback";

	/**
	 * Each pattern is tested with find(), and the leading ^ anchors it to the start of the path
	 * info. The optional "secure/" prefix means "/oauth-request-token" and
	 * "/secure/oauth-request-token" both match.
	 */
	private static final Pattern PATTERN_OAUTH_REQUEST = Pattern
			.compile("^/(secure/)?oauth-request-token");

	private static final Pattern PATTERN_OAUTH_AUTHORIZE = Pattern
			.compile("^/(secure/)?oauth-authorize");

	private static final Pattern PATTERN_OAUTH_ACCESS = Pattern
			.compile("^/(secure/)?oauth-access-token");

	private static final Pattern PATTERN_OAUTH_REGISTER = Pattern
			.compile("^/(secure/)?oauth-request-consumer");

	/**
	 * Paths under "/oauth/" count as OAuth-protected API calls and are proxied to the handler.
	 */
	private static final Pattern PATTERN_OAUTH_API = Pattern
			.compile("^/(secure/)?oauth/");

	/**
	 * Checked only after every specific endpoint pattern, so it catches leftovers such as
	 * "/oauth-foo" that would otherwise fall through to the proxy branch.
	 */
	private static final Pattern PATTERN_BAD_REQUEST = Pattern
		.compile("^/(secure/)?oauth.*");
	
	/**
	 * Keys in the registration's string extensions. The name, pre-authorized user id and component
	 * id are persisted through these keys.
	 */
	private static final String CONSUMER_EXTENSION_NAME = "name";
	private static final String USERID_EXTENSION_NAME = "userId";
	private static final String COMPONENTID_EXTENSION_NAME = "componentId";
		
	/**
	 * Email address given to contributors created for pre-authorized users.
	 */
	private static final String DEFAULT_EMAIL_ADDRESS = "unknown";

	/**
	 * Checks each incoming message against its accessor; used only through validateMessage.
	 */
	private OAuthValidator validator = new Validator();

	/**
	 * Created in activate, so token secrets can be generated only after activation.
	 */
	private SecureTokenGenerator secretGenerator;

	private String realm;

	/**
	 * Also serves as the lock in createNewConsumerForComponentId.
	 */
	private ConcurrentMap<String, OAuthConsumer> consumerCache = new ConcurrentHashMap<String, OAuthConsumer>(); // cache
																	// includes
																	// all
																	// registered
																	// consumers
																	// registered
																	// through
																	// application
																	// server
	private ConcurrentMap<String, OAuthAccessor> pendingRequestTokens = new ConcurrentHashMap<String, OAuthAccessor>();
	/**
	 * Access token to accessor. The token lifecycle is pendingRequestTokens, then
	 * acceptedRequestTokens on approval, then this map on exchange. Access tokens are not removed
	 * here; expiry is enforced by the idle check in handleProxiedRequest.
	 */
	private ConcurrentMap<String, OAuthAccessor> accessorTokens = new ConcurrentHashMap<String, OAuthAccessor>();
	/**
	 * Approved request tokens waiting to be exchanged. handleAccessToken removes each one
	 * atomically, so a token can be exchanged at most once.
	 */
	private ConcurrentMap<String, OAuthAccessor> acceptedRequestTokens = new ConcurrentHashMap<String, OAuthAccessor>();
	/**
	 * Self-registration requests keyed by their generated consumer key. They are held only in
	 * memory until approveProvisionalRegistration removes them.
	 */
	private ConcurrentMap<String,ProvisionRegistration> provisionalRegistrations = new ConcurrentHashMap<String,ProvisionRegistration>();
	
	/**
	 * Consumer key of the proxied request running on the current thread. It is cleared in a
	 * finally block so a reused server thread does not report a stale consumer.
	 */
	private ThreadLocal<String> currentConsumers = new ThreadLocal<String>();

	/**
	 * Sets the realm written into OAuth error responses and creates the secret generator. Both are
	 * used by the request handlers, so activation must come first.
	 */
	@Override
	protected void activate() {
		super.activate();
		realm = "Jazz Team Server";
		secretGenerator = new SecureTokenGenerator();
	}

	/**
	 * The order of the tests decides the route: the four fixed endpoints, then "/oauth/" API
	 * calls, then malformed OAuth paths. Any other path is still proxied and so still needs a
	 * valid OAuth signature. An IOException propagates to the container. Any other exception,
	 * including IllegalArgumentException from an invalid self-registration, goes to
	 * handleException.
	 */
	public void handleOAuthRequest(HttpServletRequest request,
			HttpServletResponse response, IRequestHandler handler)
			throws IOException {
		String pathInfo = request.getPathInfo();
		try {
			if (PATTERN_OAUTH_REQUEST.matcher(pathInfo).find()) {
				handleRequestToken(request, response);
			} else if (PATTERN_OAUTH_ACCESS.matcher(pathInfo).find()) {
				handleAccessToken(request, response);
			} else if (PATTERN_OAUTH_AUTHORIZE.matcher(pathInfo).find()) {
				handleAuthorize(request, response);
			} else if (PATTERN_OAUTH_REGISTER.matcher(pathInfo).find()) {				
				handleRegisterRequest(request, response);
			}  else if (PATTERN_OAUTH_API.matcher(pathInfo).find()) {
				handleProxiedRequest(request, response, handler);
			} else if (PATTERN_BAD_REQUEST.matcher(pathInfo).find()) {
				handleException(request, response, 400,
						"The OAuth request was not valid.", null);
			} else {
				handleProxiedRequest(request, response, handler);
			}
		} catch (IOException exp) {
			// Rethrown so the container sees I/O failures instead of an error body.
			throw exp;
		} catch (Exception e) {
			handleException(request, response, 503,
					"The OAuth request failed to be processed.", e);
		}
	}

	// For self-registration
	private void handleRegisterRequest(HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException,
			IOException {
		// Handles self-registration. It parses the JSON body and defaults "name" to the caller's
		// host. It then holds the request as a provisional registration and replies with {"key":
		// generatedKey}. Nothing is persisted until an administrator approves the key. A body
		// without a valid secretType or secret makes the ProvisionRegistration constructor throw,
		// so nothing is stored.
		JSONObject requestJSon;
		InputStream input = request.getInputStream();
		try {
			String encoding = request.getCharacterEncoding();
			// Decodes with the request's declared charset, or UTF-8 when none is given.
			Reader reader = new InputStreamReader(input, encoding != null ? encoding : "UTF-8");
			try {
				requestJSon = JSONObject.parse(reader);
			} finally {
				reader.close();
			}
		} catch (IOException exp) {
			throw new TeamRepositoryException("The registration request body could not be read.", exp);
		} finally {
			input.close();
		}
		String requestedName = (String)requestJSon.get("name");
		// Fall back to the remote host name when no name was requested
		if (requestedName == null) {
			String incomingHost = request.getRemoteHost();
			try {
				// Reverse lookup to turn the remote address into a host name. Any failure leaves
				// the raw value from getRemoteHost.
				InetAddress inetAddress = InetAddress.getByName(incomingHost);
				incomingHost = inetAddress.getCanonicalHostName();
			} catch (Throwable t) {
				// Do nothing
			}
			requestJSon.put("name", incomingHost);
		}
		String newConsumerKey = generateNewConsumerKey();
		ProvisionRegistration registration = new ProvisionRegistration(newConsumerKey,requestJSon);
		// Stored only after the constructor has validated the request.
		provisionalRegistrations.put(newConsumerKey,registration);
		
		response.setContentType(HttpUtil.MediaType.JSON.toString());
		response.setCharacterEncoding("UTF-8");
		JSONObject consumerInfo = new JSONObject();
		consumerInfo.put("key", newConsumerKey);
		OutputStream output = response.getOutputStream();
		try {
			// Closing the writer flushes the UTF-8 encoded JSON before the stream closes.
			Writer writer = new OutputStreamWriter(output, HttpUtil.CharsetEncoding.UTF8.toCharset());
			try {
				consumerInfo.serialize(writer);
			} finally {
				writer.close();
			}
		} finally {
			output.close();
		}
	}

	/**
	 * Writes the exception as an error body relative to the repository URL, then logs the message
	 * together with the exception at info level.
	 */
	private void handleException(HttpServletRequest request,
			HttpServletResponse response, int status, String message,
			Exception e) throws IOException {
		ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
		LOG.info(message, e);
	}

	/**
	 * Resolves the accessor for a proxied call. Both the consumer key and the token must be
	 * present, and the consumer must exist. A pre-authorized consumer that sends an empty token
	 * gets a fresh accessor bound to its pre-authorized identity, with an empty token secret.
	 * Otherwise the token must be a live access token. The message signature is then checked
	 * against the chosen accessor.
	 */
	private OAuthAccessor getAccessor(HttpServletRequest request)
			throws OAuthException, TeamRepositoryException, IOException {
		OAuthMessage requestMessage = getOAuthMessage(request);
		String consumerKey = requestMessage.getConsumerKey();
		if (consumerKey == null) {
			throw new OAuthProblemException("parameter_absent");
		}
		String token = requestMessage.getToken();
		if (token == null) {
			throw new OAuthProblemException("parameter_absent");
		}
		OAuthConsumer consumer = lookupConsumer(consumerKey);
		if (consumer == null) {
			throw new OAuthProblemException("invalid_consumer_key");
		}
		
		OAuthAccessor accessor;
		// Empty token together with a pre-authorized consumer is the only case that skips the
		// token map.
		if (isConsumerPreAuthorized(consumer) && token.equals("")) {
			accessor = new OAuthAccessor(consumer);	
			accessor.accessToken = token;
			accessor.tokenSecret = "";			
			accessor.setProperty(PROPERTY_USER_IDENTITY, consumer.getProperty(PROPERTY_PRE_AUTHORIZED_USER));
			
		} else {
			// access tokens stay registered so they can be reused
			accessor = accessorTokens.get(token);
			if (accessor == null) {
				throw new OAuthProblemException("invalid_expired_token");
			}
			
			// For trusted consumers the stored accessor is copied onto the freshly looked-up
			// consumer object. The copy keeps the token, secret, identity and access time. The
			// access-time refresh in handleProxiedRequest then lands on the copy, not on the
			// stored accessor.
			if (isConsumerTrusted(consumer)) {
				//clone accessor
				OAuthAccessor newAccessor = new OAuthAccessor(consumer);	
				newAccessor.accessToken = accessor.accessToken;
				newAccessor.tokenSecret = accessor.tokenSecret;
				newAccessor.setProperty(PROPERTY_USER_IDENTITY, accessor.getProperty(PROPERTY_USER_IDENTITY));
				newAccessor.setProperty(PROPERTY_ACCESS_TIME, accessor.getProperty(PROPERTY_ACCESS_TIME));
				
				accessor = newAccessor;
			} 
		}

		validateMessage(requestMessage, accessor);
		return accessor;
	}


	/**
	 * With URL left null, OAuthServlet derives the URL from the request itself. When the
	 * manuallyProcessHostHeader property is on, the host:port part between "://" and the next "/"
	 * is replaced by the Host header. The signature base string is then built from the URL the
	 * client addressed.
	 */
	private OAuthMessage getOAuthMessage(HttpServletRequest request) {
		String URL = null;
		IComponentProperties repoProperties = RepositoryServiceProperties.INSTANCE; 

		if (repoProperties.getBooleanProperty("com.ibm.team.repository.service.internal.manuallyProcessHostHeader")){
			String hostHeader = request.getHeader("Host");
			URL =  request.getRequestURL().toString();
			if (hostHeader != null) {
				URL = URL.replaceFirst("://[^/]*/","://" + hostHeader + "/");
			}

		}
		
		OAuthMessage requestMessage = OAuthServlet.getMessage(request, URL);
		return requestMessage;
	}

	/**
	 * Boolean.TRUE.equals makes a missing property count as untrusted.
	 */
	private boolean isConsumerTrusted(OAuthConsumer consumer) {
		return Boolean.TRUE.equals(consumer.getProperty(PROPERTY_TRUSTED));
	}

	/**
	 * Pre-authorized exactly while an identity is stored. unsetConsumerPreAuthorizationId stores
	 * null, which turns it off.
	 */
	private boolean isConsumerPreAuthorized(OAuthConsumer consumer) {
		if (consumer.getProperty(PROPERTY_PRE_AUTHORIZED_USER) != null) {
			return true;
		}
		return false;
	}

	/**
	 * remove() is atomic, so of two concurrent callers with the same token only one gets the
	 * value. The other fails with invalid_expired_token, as does an unknown token.
	 */
	private <E> E lookupAndRemoveToken(String token,
			ConcurrentMap<String, E> lookupTable) throws OAuthProblemException {
		E e = lookupTable.remove(token);
		if (e == null) {
			OAuthProblemException problem = new OAuthProblemException(
					"invalid_expired_token");
			throw problem;
		}
		return e;
	}

	/**
	 * OAuth problems pass through so callers can report them with OAuthServlet.handleException.
	 * Any other failure is wrapped and reaches the generic error path in handleOAuthRequest.
	 */
	private void validateMessage(OAuthMessage requestMessage,
			OAuthAccessor accessor) throws OAuthException,
			TeamRepositoryException {
		try {
			validator.validateMessage(requestMessage, accessor);

		} catch (OAuthException e) {
			throw e;
		} catch (Exception e) {
			throw new TeamRepositoryException(
					"The OAuth request failed to be validated.", e);
		}
	}

	/**
	 * Authenticates an ordinary request by OAuth and hands it to the servlet as the token's user.
	 * OAuth problems are written as OAuth error responses and stop the request here.
	 */
	private void handleProxiedRequest(HttpServletRequest request,
			HttpServletResponse response, IRequestHandler servlet)
			throws TeamRepositoryException, ServletException, IOException {
		OAuthAccessor accessor;
		UserIdentity identity;
		try {
			accessor = getAccessor(request);
			
			Long accessTime = (Long) accessor.getProperty(PROPERTY_ACCESS_TIME);
			// Idle timeout in seconds; zero or a negative value disables the expiry check.
			Long timeout = getLongConfigProperty("oauth.accessToken.timeout");

			// Example: with timeout 3600 the limit is 3,600,000 ms. A request 3,600,001 ms after
			// the last use is rejected, while an earlier one refreshes the access time, so the
			// timeout slides with use.
			if ( timeout > 0 && (System.currentTimeMillis() - accessTime > timeout * 1000)) { 
				throw new OAuthProblemException("invalid_expired_token");
			} else {
				accessor.setProperty(PROPERTY_ACCESS_TIME, new Long(System.currentTimeMillis()));
			}
			
			identity = (UserIdentity) accessor
					.getProperty(PROPERTY_USER_IDENTITY);

		} catch (OAuthException e) {
			OAuthServlet.handleException(response, e, realm);
			return;
		}
		// Set only after authentication succeeds, so getCurrentConsumer reports the consumer while
		// the delegated servlet runs.
		currentConsumers.set(accessor.consumer.consumerKey);
		try {
			// repackage the request
			request = new DelegatedOAuthRequest(request, identity);

			// The wrapped request carries the token's identity instead of the container's
			// authenticated user.
			servlet.service(request, response);
		} finally {
			currentConsumers.set(null);
		}
	}

	/**
	 * First leg of the flow. The consumer must exist and the request must validate with no token.
	 * A new secret and a unique request token are stored in pendingRequestTokens, and the pair is
	 * returned form-encoded as oauth_token and oauth_token_secret. The accessor has no user
	 * identity until approval.
	 */
	private void handleRequestToken(HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			TeamRepositoryException, ServletException {
		OAuthMessage requestMessage = getOAuthMessage(request);
		OAuthAccessor accessor;
		try {
			String consumerKey = requestMessage.getConsumerKey();
			if (consumerKey == null) {
				throw new OAuthProblemException(
						"parameter_absent");
			}
			OAuthConsumer consumer = lookupConsumer(consumerKey);
			if (consumer == null) {
				throw new OAuthProblemException(
						"invalid_consumer_key");
			}
			accessor = new OAuthAccessor(consumer);

			validateMessage(requestMessage, accessor);
		} catch (OAuthException exp) {
			OAuthServlet.handleException(response, exp, realm);
			return;
		}
		String newRequestSecret = secretGenerator.getNextToken();

		accessor.tokenSecret = newRequestSecret;

		String newRequestToken;
		// A UUID without hyphens gives a 32-character hex token. putIfAbsent retries in the rare
		// case the token is already taken, so no existing entry is overwritten.
		do {
			UUID newUUID = UUID.randomUUID();
			newRequestToken = newUUID.toString().replaceAll("-", "");
			accessor.requestToken = newRequestToken;
		} while (pendingRequestTokens.putIfAbsent(newRequestToken, accessor) != null);

		response.setContentType("application/x-www-form-urlencoded");

		response.setCharacterEncoding("UTF-8");

		OutputStream out = response.getOutputStream();
		try {
			OAuth.formEncode(OAuth.newList(OAuth.OAUTH_TOKEN,
					accessor.requestToken, OAuth.OAUTH_TOKEN_SECRET,
					accessor.tokenSecret), out);
		} finally {
			out.close();
		}
	}

	/**
	 * Checks the cache first. On a miss it loads the stored registration and caches it. Returns
	 * null only when no registration has that key.
	 */
	private OAuthConsumer lookupConsumer(String consumerKey)
			throws TeamRepositoryException {
		OAuthConsumer consumer = consumerCache.get(consumerKey);

		if (consumer == null) {
			OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
			if (registration != null) {
				consumer = cacheConsumerRegistration(registration);
			}
		}
		return consumer;
	}

	/**
	 * Queries registrations by exact key, asking for one result, and fetches the first handle in
	 * full.
	 */
	private OAuthConsumerRegistration loadConsumerRegistration(
			String consumerKey) throws TeamRepositoryException {
		IQueryService queryService = getService(IQueryService.class);

		BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		IStringInputArg keyArg = query.newStringArg();
		query.filter(r.key()._eq(keyArg));

		IItemQueryPage page = queryService
				.queryItems(query, new Object[] { consumerKey }, 1);
		if (page.getResultSize() > 0) {
			IItemHandle handle = (IItemHandle) page.getItemHandles().get(0);
			return fetchRegistrationFromHandle(handle);
		}
		return null;
	}

	/**
	 * Used by the admin setters. A null key or an unknown key becomes IllegalArgumentException
	 * instead of a null result.
	 */
	private OAuthConsumerRegistration loadConsumerRegistrationNotNull(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}
		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		if (registration == null) {
			throw new IllegalArgumentException("The consumerKey does not match an existing consumer registration");
		}
		return registration;
	}
	
	/**
	 * The fetch runs inside OAuthItemAccessController.allowOAuthItemAccess. Because Runnable.run
	 * cannot throw the checked exception, the one-element arrays carry the result and any
	 * exception out, and the exception is rethrown after the call.
	 */
	private OAuthConsumerRegistration fetchRegistrationFromHandle(
			final IItemHandle handle) throws TeamRepositoryException {
		final OAuthConsumerRegistration[] result = new OAuthConsumerRegistration[1];
		final TeamRepositoryException[] exp = new TeamRepositoryException[1];
		OAuthItemAccessController.allowOAuthItemAccess(new Runnable() {
			public void run() {
				try {
					result[0] = (OAuthConsumerRegistration) getRepositoryService()
							.fetchItem(handle, IRepositoryItemService.COMPLETE);
				} catch (TeamRepositoryException e) {
					exp[0] = e;
				}
			}
		});
		if (exp[0] != null) {
			throw exp[0];
		}
		return result[0];
	}

	/**
	 * Second leg of the flow. A GET shows the HTML approval dialog. Other methods, such as the
	 * dialog's form post, apply the "authorize" parameter. A trusted consumer with a pending token
	 * skips the dialog and is approved at once, even on GET. The dialog names the consumer by its
	 * stored name, or by a localized placeholder when the token is not pending or has no name.
	 */
	private void handleAuthorize(HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException,
			ServletException, IOException {
		OAuthMessage message = getOAuthMessage(request);
		String token = message.getToken();

		String consumerName = Messages.getClientString("OAuthServiceProvider.Authorization_UnknownServer");

		if (token == null) {
			// A missing token gets a plain 400 before any OAuth processing.
			response.sendError(400, "The token paramter is missing");
			return;
		}
		boolean presentAuthorizationDialogToUser = false;
		if ("GET".equals(request.getMethod())) {
			presentAuthorizationDialogToUser = true;
		}

		OAuthAccessor accessor = pendingRequestTokens.get(token);

		if (accessor != null) {
			// Re-looks up the consumer so the current trust flag and name are used, not those
			// captured when the token was issued.
			OAuthConsumer consumer = lookupConsumer(accessor.consumer.consumerKey);
			if (isConsumerTrusted(consumer)) {
				message.addParameter("authorize", Boolean.TRUE
						.toString());
				presentAuthorizationDialogToUser = false;
			}
			String tempName = (String) consumer.getProperty(PROPERTY_NAME);
			if (tempName != null) {
				consumerName = tempName;
			}		
		} 

		// Fills the template. Every substituted value is XML-escaped by substituteIntoTemplate,
		// including the client-supplied token and callback.
		if (presentAuthorizationDialogToUser) {
			String callbackURL = message.getParameter(OAUTH_CALLBACK);
			if (callbackURL == null)
				callbackURL = "";
			callbackURL = callbackURL.trim();

			String repoURL = getRepositoryURL();
			String userId = request.getRemoteUser();

			String authorizationTemplate = readAuthorizeHtml();
			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "oauth-request-token", token);
			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "oauth-callback", callbackURL);
			// The form posts back to the same URI, which then takes the decision branch below.
			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "authorize-url", request
							.getRequestURI());

			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "no-button-text", Messages
							.getClientString("OAuthServiceProvider.Authorization_NoButton"));

			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "yes-button-text", Messages
							.getClientString("OAuthServiceProvider.Authorization_YesButton"));

			// The localized text is bound with the consumer name, the repository URL and the
			// current user id.
			String moreDetailsText = NLS
					.bind(
							Messages.getClientString("OAuthServiceProvider.Authorization_MoreDetailsText"),
							consumerName, new Object[] { repoURL, userId });
			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "more-text-details", moreDetailsText);
			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate,
					"more-text-label",
					Messages.getClientString("OAuthServiceProvider.Authorization_MoreDetailLabel"));

			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "title", Messages
							.getClientString("OAuthServiceProvider.Authorization_Title"));

			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "directions-text", Messages
							.getClientString("OAuthServiceProvider.Authorization_Directions"));

			String collaborationText = NLS
					.bind(
							Messages.getClientString("OAuthServiceProvider.Authorization_Summary"),
							consumerName, new Object[] { repoURL, userId });
			authorizationTemplate = substituteIntoTemplate(
					authorizationTemplate, "collaboration-text",
					collaborationText);

			response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
			response.setContentType(HttpUtil.MediaType.HTML.toString());
			ServletOutputStream outputStream = response.getOutputStream();
			try {
				outputStream.write(authorizationTemplate
						.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
			} finally {
				outputStream.close();
			}
			return;
		}

		try {
			if (token == null) {
				throw new OAuthProblemException("parameter_absent");
			}
			String authorizeString = message
					.getParameter("authorize");
			if (authorizeString == null) {
				throw new OAuthProblemException("parameter_absent");
			}
			// Anything other than "true", ignoring case, counts as a denial.
			boolean authorize = Boolean.parseBoolean(authorizeString);
			// Wraps the request's identity as an IUserInfoProvider so markTokenApproval works the
			// same for the HTTP path and authorizeRequestToken.
			final UserIdentity identity = UserIdentityHelper
					.getUserIdentity(request);
			IUserInfoProvider provider = new IUserInfoProvider() {

				public boolean isUserInRole(String role) {
					return identity.isUserInRole(role);
				}

				public String getUserId() {
					return identity.getUserId();
				}

			};
			markTokenApproval(token, provider, authorize);
			// With no callback the reply is an empty 200. Otherwise the client is redirected to
			// the callback with oauth_token appended.
			String callbackURL = message.getParameter(OAUTH_CALLBACK);
			if (callbackURL == null) {				
				response.setStatus(200);
			} else {
				callbackURL = addTokenToCallbackURL(token, callbackURL);
				response.setHeader("Location", callbackURL);
				response.setStatus(302);
			}
			return;
		} catch (OAuthException exp) {
			OAuthServlet.handleException(response, exp, realm);
			return;
		}
	}

	/**
	 * Replaces every "{variable}" placeholder. The value is XML-escaped first, then passed through
	 * Matcher.quoteReplacement so characters such as "$" or "\" stay literal. For example, "a$1"
	 * appears as-is and is not read as a group reference.
	 */
	private String substituteIntoTemplate(String template, String variable,
			String replacement) {
		String escapedReplacement = XMLEscapeUtil.convert(replacement);
		return template.replaceAll("\\{" + variable + "\\}", Matcher.quoteReplacement(escapedReplacement));
	}

	/**
	 * Splits the URL into prefix, query and fragment, and appends oauth_token to the query. For
	 * example, with token T, "cb?x=1#top" gives prefix "cb", query "?x=1", fragment "#top", and
	 * the result is "cb?x=1&oauth_token=T#top". "cb" alone becomes "cb?oauth_token=T".
	 */
	private String addTokenToCallbackURL(String token, String callbackURL)
			throws TeamRepositoryException {

		Pattern queryPattern = Pattern
				.compile("^(.*?)([?][^#]*)?(#.*)?$");
		Matcher matches = queryPattern.matcher(callbackURL);
		// matches() must run before group() so the groups are populated. Since every part after
		// the reluctant prefix is optional, the pattern matches any single-line URL.
		matches.matches();

		String prefix = matches.group(1);
		String query = matches.group(2);
		String fragment = matches.group(3);

		if (fragment == null) {
			fragment = "";
		}

		String newParam = OAuth.OAUTH_TOKEN + "=" + UriUtil.encode(token);
		
		if (query != null && query.trim().length() > 0) {
			query = query + '&' + newParam;
		} else {
			query = '?' + newParam;
		}
		return prefix + query + fragment;
	}

	/**
	 * Reads the "authorize.html" resource next to this class on every call, in 500-byte chunks,
	 * and decodes it as UTF-8.
	 */
	private String readAuthorizeHtml() throws TeamRepositoryException {
		try {

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try {
				InputStream input = getClass().getResourceAsStream(
						"authorize.html");
				try {

					byte[] buffer = new byte[500];
					int count;

					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
				} finally {
					input.close();
				}
			} finally {
				output.close();
			}

			return new String(output.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new TeamRepositoryException(
					"The authorization HTML template could not be read", e);
		}
	}

	/**
	 * Applies a user's decision to a request token. A pending token is removed. On approval it
	 * gains the user's identity and moves to acceptedRequestTokens; on denial it is simply
	 * dropped. A token that is not pending is handled without error in most cases. Approving an
	 * already accepted token does nothing. Denying an accepted token throws
	 * oauth_parameters_rejected and leaves it accepted. Denying an unknown token is silently
	 * accepted. Approving an unknown token rethrows invalid_expired_token.
	 */
	private void markTokenApproval(String token, IUserInfoProvider provider,
			boolean approve) throws OAuthProblemException {
		OAuthAccessor accessor = null;
		try {
			accessor = lookupAndRemoveToken(token, pendingRequestTokens);
		} catch (OAuthProblemException e) {
			if (acceptedRequestTokens.containsKey(token)) {
				if (approve) {
				} else {
					throw new OAuthProblemException("oauth_parameters_rejected");
				}
				return;
			} else if (!approve) {
				return;
			}
			throw e;
		}
		if (approve) {
			addUserDetails(accessor, provider);
			acceptedRequestTokens.put(token, accessor);
		}
	}

	/**
	 * Tests the user against every group in IPermissionService.ALL_GROUPS and records the matches.
	 * The set is sized at twice the group count so it never needs to grow. The roles are fixed
	 * when the token is approved, so later role changes do not reach it.
	 */
	private void addUserDetails(OAuthAccessor accessor,
			IUserInfoProvider infoProvider) {
		Set<String> roles = new HashSet<String>(
				IPermissionService.ALL_GROUPS.length * 2);

		for (String roleName : IPermissionService.ALL_GROUPS) {
			if (infoProvider.isUserInRole(roleName)) {
				roles.add(roleName);
			}
		}
		UserIdentity identity = new UserIdentity(infoProvider.getUserId(),
				roles);
		accessor.setProperty(PROPERTY_USER_IDENTITY, identity);
	}

	/**
	 * Lets the service-context user approve or deny a request token without the HTML dialog. OAuth
	 * problems are wrapped as TeamRepositoryException.
	 */
	public void authorizeRequestToken(String requestToken, boolean approve)
			throws TeamRepositoryException {
		try {
			markTokenApproval(requestToken, getInfoProviderFromContext(),
					approve);
		} catch (OAuthProblemException e) {
			throw new TeamRepositoryException(
					"The OAuth token could not be marked for approval, or denial, because of an OAuth problem",
					e);
		}
	}

	/**
	 * Third leg of the flow. It needs a token and a consumer key. The accepted request token is
	 * removed before validation, so a request that fails validation still uses it up. Validation
	 * uses the request-token secret still held by the accessor. The same accessor, with its user
	 * identity, is then given a new secret and a unique access token.
	 */
	private void handleAccessToken(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException,
			TeamRepositoryException {
		OAuthMessage message = getOAuthMessage(request);

		OAuthAccessor accessor;

		try {
			String token = message.getToken();

			if (token == null) {
				throw new OAuthProblemException("parameter_absent");
			}

			String consumerKey = message.getConsumerKey();

			if (consumerKey == null) {
				throw new OAuthProblemException("parameter_absent");
			}

			accessor = lookupAndRemoveToken(token, acceptedRequestTokens);
			accessor.setProperty(PROPERTY_ACCESS_TIME, new Long(System
					.currentTimeMillis()));
			validateMessage(message, accessor);
		} catch (OAuthException exp) {
			OAuthServlet.handleException(response, exp, realm);
			return;
		}

		// Clears the request-token fields so the accessor holds only access-token data from here
		// on.
		accessor.requestToken = null;
		accessor.accessToken = null;
		accessor.tokenSecret = null;

		String newAccessSecret = secretGenerator.getNextToken();
		accessor.tokenSecret = newAccessSecret;

		String newAccessToken;
		do {
			UUID newUUID = UUID.randomUUID();
			newAccessToken = newUUID.toString().replaceAll("-", "");

			accessor.accessToken = newAccessToken;
		} while (accessorTokens.putIfAbsent(newAccessToken, accessor) != null);

		response.setContentType("application/x-www-form-urlencoded");

		response.setCharacterEncoding("UTF-8");

		OutputStream out = response.getOutputStream();
		try {
			OAuth.formEncode(OAuth.newList(OAuth.OAUTH_TOKEN,
					accessor.accessToken, OAuth.OAUTH_TOKEN_SECRET,
					accessor.tokenSecret), out);
		} finally {
			out.close();
		}
	}

	/**
	 * Persists a new consumer with a generated key and the given secret stored as content, and
	 * returns the key. saveRegistration also caches it, so the key is usable immediately.
	 */
	public String registerConsumer(OAuthSecretType secretType,
			String consumerSecret) throws TeamRepositoryException {
		String newConsumerKey = generateNewConsumerKey();
		OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE
				.createItem();
		registration.setKey(newConsumerKey);
		registration.setSecretType(secretType);
		registration.setContextId(IContext.APPLICATION_MANAGED);

		IContent secretContent = convertSecretToContent(secretType,
				consumerSecret);
		registration.setSecret(secretContent);
		saveRegistration(registration);
		return newConsumerKey;
	}

	/**
	 * Updates the cached consumer in place. Passing null removes pre-authorization for requests
	 * served from the cache.
	 */
	private void updatePreAuthorizationIdInCache(String consumerKey,
			UserIdentity identity) throws TeamRepositoryException {
		OAuthConsumer consumer = lookupConsumer(consumerKey);
		if (consumer == null) {
			throw new TeamRepositoryException("Could not find consumer");
		}
		consumer.setProperty(PROPERTY_PRE_AUTHORIZED_USER, identity);
	}

	/**
	 * Persists only the user id. When cached, the identity is rebuilt with the single admin role
	 * from createUserIdentityWithJazzAdminRole.
	 */
	private void updatePreAuthorizationIdInDb(String consumerKey,
			UserIdentity identity) throws TeamRepositoryException {
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.getStringExtensions().put(USERID_EXTENSION_NAME, identity.getUserId());

		saveRegistration(registration);
	}
	
	private void removePreAuthorizationIdInDb(String consumerKey) throws TeamRepositoryException {
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);	
		
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.getStringExtensions().remove(USERID_EXTENSION_NAME);

		saveRegistration(registration);
	}

	/**
	 * Requires the admin group, then writes the database first and the cache second. An unknown
	 * key fails in the database step before the cache is touched.
	 */
	public void setConsumerPreAuthorizationId(String consumerKey, String userId)
			throws TeamRepositoryException {
		assertAdminUser();
		UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
		updatePreAuthorizationIdInDb(consumerKey, identity);
		updatePreAuthorizationIdInCache(consumerKey, identity);
	}
	
	public void unsetConsumerPreAuthorizationId(String consumerKey) throws TeamRepositoryException {
		assertAdminUser();
		removePreAuthorizationIdInDb(consumerKey);
		updatePreAuthorizationIdInCache(consumerKey, null);
		
	}

	/**
	 * Pre-authorized identities carry only the same group that assertAdminUser requires.
	 */
	private UserIdentity createUserIdentityWithJazzAdminRole(String userId) {
		Set roles = new HashSet(1);
		roles.add("JazzAdmins");
		return new UserIdentity(userId, roles);
	}

	/**
	 * A 32-character hex key from a random UUID without hyphens.
	 */
	private String generateNewConsumerKey() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * Every save through here re-caches the saved item, so consumerCache reflects the stored trust
	 * flag, name, component id and pre-authorized user.
	 */
	private void saveRegistration(OAuthConsumerRegistration registration)
			throws TeamRepositoryException {
		IRepositoryItemService repoService = getRepositoryService();
		repoService.saveItem(registration);
		cacheConsumerRegistration(registration);
	}

	public void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);			
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setTrusted(trusted);
		saveRegistration(registration);		
	}

	
	public void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException {
		assertAdminUser();		
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);	
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.getStringExtensions().put(CONSUMER_EXTENSION_NAME, consumerName);
		saveRegistration(registration);
	}
		
	/**
	 * Secret type value 0 is stored as plain text. Value 1 is treated as a Base64 public key: it
	 * is decoded to bytes, hashed, and stored as binary content with its length and hash. Any
	 * other value throws UnsupportedOperationException.
	 */
	private IContent convertSecretToContent(OAuthSecretType secretType,
			String consumerSecret) throws TeamRepositoryException {
		IContentService contentService = getContentService();
		switch (secretType.getValue()) {
		case 0: // string literal
			return contentService.storeText("text/plain", consumerSecret, null);
		case 1: // RSA public key
			byte[] bytes = getContentBytesForPublicKey(consumerSecret);

			HashCode hash;
			{
				try {
					hash = HashCode.createHashCode(new ByteArrayInputStream(
							bytes));
				} catch (IOException e) {
					throw new TeamRepositoryException(
							"Error computing hascode", e);
				}
			}
			ByteArrayInputStream input = new ByteArrayInputStream(bytes);
			return contentService.storeContent3("application/unknown",
					"UTF-8",
					LineDelimiter.LINE_DELIMITER_NONE, input, bytes.length,
					null, hash);
		default:
			throw new UnsupportedOperationException(
					MessageFormat
							.format(
									"The OAuth secret type \"{0}\" cannot be converted to a content object",
									secretType));
		}
	}

	/**
	 * Decodes the ASCII Base64 text to the DER bytes that cacheConsumerRegistration later loads
	 * with X509EncodedKeySpec.
	 */
	private byte[] getContentBytesForPublicKey(String publicKeyObject)
			throws TeamRepositoryException {
		try {
			byte[] b64Encoded = publicKeyObject.getBytes("ASCII");
			byte[] derEncodedKey = Base64.decode(b64Encoded);
			return derEncodedKey;
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException("Could not get ASCII encoding", e);
		}

	}

	private IRepositoryItemService getRepositoryService() {
		IRepositoryItemService repoService = getService(IRepositoryItemService.class);
		return repoService;
	}

	private IContentService getContentService() {
		IContentService contentService = getService(IContentService.class);
		return contentService;
	}

	private IInternalContentService getInternalContentService() {
		IInternalContentService contentService = getService(IInternalContentService.class);
		return contentService;
	}

	private IContributorService getContributorService() {
		IContributorService contributorService = getService(IContributorService.class);
		return contributorService;
	}

	/**
	 * Builds the runtime consumer from a stored registration. A string secret is decoded with the
	 * content's own character encoding. An RSA secret becomes a PublicKey held in the consumer's
	 * "RSA-SHA1.PublicKey" property, and the consumer secret is null. The name, component id,
	 * trust flag and pre-authorized user are then copied into consumer properties. put replaces
	 * any older cache entry for the key.
	 */
	private OAuthConsumer cacheConsumerRegistration(
			OAuthConsumerRegistration registration) throws TeamRepositoryException {
		String consumerKey = registration.getKey();
		IContent secretContent = registration.getSecret();
		ByteArrayOutputStream secretBytes = new ByteArrayOutputStream();
		getInternalContentService().retrieveApplicationManagedContent(
				secretContent, secretBytes);
		OAuthSecretType secretType = registration.getSecretType();
		byte[] bytes = secretBytes.toByteArray();
		OAuthConsumer consumer;
		if (OAuthSecretType.STRING_LITERAL.equals(secretType)) {			
			String secretEncoding = secretContent.getCharacterEncoding();
			String consumerSecret;
			try {
				consumerSecret = new String(bytes, secretEncoding);
			} catch (UnsupportedEncodingException e) {
				throw new InternalRepositoryException(
						"The consumer secret could not be decoded", e);
			}
			consumer = new OAuthConsumer(null, consumerKey, consumerSecret,
					null);
		} else if (OAuthSecretType.RSA_PUBLIC_KEY_LITERAL
				.equals(secretType)) {
			try {
				KeyFactory factory = KeyFactory.getInstance("RSA");
				PublicKey key = factory
						.generatePublic(new X509EncodedKeySpec(bytes));
				consumer = new OAuthConsumer(null, consumerKey, null,
						null);
				consumer
						.setProperty("RSA-SHA1.PublicKey", key);
			} catch (GeneralSecurityException exp) {
				throw new TeamRepositoryException(
						"The consumer's public key could not be decoded", exp);
			}
		} else {
			throw new UnsupportedOperationException(
					MessageFormat
							.format(
									"The consumer secret type {0} is not supported yet",
									secretType));
		}
		consumer
				.setProperty(PROPERTY_TRUSTED, registration.isTrusted());
		consumer
				.setProperty(PROPERTY_NAME, registration.getStringExtensions()
						.get(CONSUMER_EXTENSION_NAME));
		
		consumer.setProperty(PROPERTY_COMPONENTID, registration.getStringExtensions().get(COMPONENTID_EXTENSION_NAME));
		
		String userId = (String) registration.getStringExtensions().get(
				USERID_EXTENSION_NAME);
		if (userId != null) {
			UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
			consumer.setProperty(
					PROPERTY_PRE_AUTHORIZED_USER, identity);
		}

		consumerCache.put(consumerKey, consumer);
		return consumer;
	}

	/**
	 * Creates a request token already approved for the current service-context user, skipping the
	 * request-token and authorize steps. The caller exchanges it at the access-token endpoint. The
	 * token secret is the consumer secret, which is null for RSA consumers. The consumer key must
	 * be non-null and registered, or IllegalArgumentException is thrown.
	 */
	public String getAuthorizedRequestToken(String consumerKey)
			throws TeamRepositoryException {

		if (consumerKey == null) {
			throw new IllegalArgumentException(
					"The consumer key cannot be null");
		}

		OAuthConsumer consumer = lookupConsumer(consumerKey);
		if (consumer == null) {
			throw new IllegalArgumentException(
					"The consumer key does not match a registred consumer");
		}

		OAuthAccessor accessor = new OAuthAccessor(consumer);
		accessor.tokenSecret = (String) consumer.consumerSecret;

		IUserInfoProvider provider = getInfoProviderFromContext();
		addUserDetails(accessor, provider);

		String newRequestToken = null;
		do {
			UUID newUUID = UUID.randomUUID();
			newRequestToken = newUUID.toString().replaceAll("-", "");
			accessor.requestToken = newRequestToken;
		} while (acceptedRequestTokens.putIfAbsent(newRequestToken, accessor) != null);

		return accessor.requestToken;
	}

	/**
	 * Captures the current context object. Roles and user id are read from it only when the
	 * provider's methods are called.
	 */
	private IUserInfoProvider getInfoProviderFromContext() {
		final TeamServiceContext currentContext = TeamServiceContext
				.getCurrent();
		IUserInfoProvider provider = new IUserInfoProvider() {

			public boolean isUserInRole(String role) {
				return currentContext.isUserInRole(role);
			}

			public String getUserId() {
				return currentContext.getUserid();
			}

		};
		return provider;
	}

	/**
	 * Requires the admin group. The entry is removed first, so a rejection just discards it, and a
	 * key can be decided only once. On accept, the secret type and secret come from the stored
	 * request, but the trust flag comes from the admin's argument. A requested userId makes the
	 * consumer pre-authorized and ensures a contributor exists for it.
	 */
	public void approveProvisionalRegistration(String consumerKey, boolean accept, boolean trusted) throws TeamRepositoryException {
		assertAdminUser();		
		if (consumerKey == null) {
			throw new IllegalArgumentException(
					"The consumer key cannot be null");
		}
		
		ProvisionRegistration provRegistration = provisionalRegistrations.remove(consumerKey);
		if (provRegistration == null) {
			throw new IllegalArgumentException(
					MessageFormat.format(
							"The consumer key \"{0}\" does not map to a provisional consumer registration", consumerKey));
		}
				
		if (accept) {
			OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE
			.createItem();
			registration.setKey(provRegistration.getConsumerKey());
			OAuthSecretType secretType = provRegistration.getSecretType();
			registration.setSecretType(secretType);
			registration.setTrusted(trusted);
			
			registration.setSecret(convertSecretToContent(secretType,provRegistration.getSecret()));
			registration.setContextId(IContext.APPLICATION_MANAGED);
			
			// The provisional name is not carried over to the registration
			saveRegistration(registration);

			String userId = provRegistration.getUserId();
			if (userId != null) {
				// Repeats the admin check already passed above, then writes and caches the
				// pre-authorized identity.
				setConsumerPreAuthorizationId(consumerKey, userId);
				createContributorIfNecessary(userId);
			}
			
		}
	}
	
	/**
	 * Creates a contributor only when none exists for the user id.
	 */
	private void createContributorIfNecessary(String userId) throws TeamRepositoryException {
		IContributorService service = getContributorService();
		IContributorHandle handle = service.fetchContributorByUserId(userId);
		if (handle == null) {
			createContributor(userId);
		}
	}
	
	/**
	 * The user id also serves as the display name.
	 */
	private void createContributor(String userId) throws TeamRepositoryException {
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributor.setUserId(userId);
		contributor.setName(userId);
		contributor.setEmailAddress(DEFAULT_EMAIL_ADDRESS);
		getContributorService().saveContributor(contributor);
	}
	
	/**
	 * Reads without removing, so the registration stays pending.
	 */
	public OAuthConsumerRegistrationDTO getProvisionalRegistration(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null) {
			throw new IllegalArgumentException(
					"The consumer key cannot be null");
		}
		
		ProvisionRegistration provRegistration = provisionalRegistrations.get(consumerKey);
		if (provRegistration == null) {
			throw new IllegalArgumentException(
					MessageFormat.format(
							"The consumer key \"{0}\" does not map to a provisional consumer registration", consumerKey));
		}
		return convertToProvisionalDTO(consumerKey, provRegistration);		
	}
	
	/**
	 * Throws PermissionDeniedException when the caller lacks the group.
	 */
	private void assertAdminUser() throws PermissionDeniedException {
		IPermissionService service = getService(IPermissionService.class);
		service.assertPermission("JazzAdmins");
	}
	
	/**
	 * Iterates the concurrent map directly, so the view is weakly consistent while other threads
	 * add or decide entries.
	 */
	public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException {
		List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();
		Set<Map.Entry<String, ProvisionRegistration>> entries = provisionalRegistrations.entrySet();
		for (Map.Entry<String, ProvisionRegistration> entry : entries) {
			String consumerKey = entry.getKey();
			ProvisionRegistration  provisionalRegistration = entry.getValue();
			OAuthConsumerRegistrationDTO dto = convertToProvisionalDTO(consumerKey, provisionalRegistration);
			result.add(dto);
		}
		return result.toArray(new OAuthConsumerRegistrationDTO[entries.size()]);
	}

	/**
	 * The trusted flag comes from the request JSON and defaults to false; the name may be null.
	 */
	private OAuthConsumerRegistrationDTO convertToProvisionalDTO(
			String consumerKey, ProvisionRegistration provisionalRegistration) {
		OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
		dto.setKey(consumerKey);
		dto.setTrusted(provisionalRegistration.isTrusted());
		dto.setName(provisionalRegistration.getName());
		return dto;
	}
	
	
	/**
	 * Lists every stored registration in pages of 100, following hasNext and fetchPage until the
	 * last page. Each item is fetched in full, and name and user id are set only when present.
	 */
	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
		List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();
		IQueryService queryService = getService(IQueryService.class);

		BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		

		IItemQueryPage page = queryService
				.queryItems(query, new Object[] { }, 100);
		while (page != null) {
			List<IItemHandle> handles = page.getItemHandles();
			for (IItemHandle handle : handles) {
				OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
				OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
				dto.setKey(registration.getKey());
				dto.setTrusted(registration.isTrusted());
				String name = (String)registration.getStringExtensions().get(CONSUMER_EXTENSION_NAME);
				if (name != null) {
					dto.setName(name);
				}
				String userId = (String)registration.getStringExtensions().get(USERID_EXTENSION_NAME);
				if (userId != null) {
					dto.setUserId(userId);
				}				
				result.add(dto);
			}
			
			if (page.hasNext()) {
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 100);
			} else {
				page = null;
			}
			
		}
		
		return result.toArray(new OAuthConsumerRegistrationDTO[result.size()]);
	}

	/**
	 * Requires the admin group. It deletes the stored item and evicts the cache entry. Any access
	 * token issued to the consumer then fails in getAccessor with invalid_consumer_key, because
	 * the key no longer resolves.
	 */
	public void deleteConsumer(String consumerKey) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		getRepositoryService().deleteItem(registration);
		this.consumerCache.remove(consumerKey);
	}

	/**
	 * Saves directly rather than through saveRegistration and evicts the cache entry instead. The
	 * next lookupConsumer reloads the consumer with the new secret.
	 */
	public void setConsumerSecret(String consumerKey, OAuthSecretType secretType, String consumerSecret)
			throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);	
		OAuthConsumerRegistration workingCopy = (OAuthConsumerRegistration) registration.getWorkingCopy();

		IContent secretContent = convertSecretToContent(secretType, consumerSecret);
		workingCopy.setSecret(secretContent);
		getRepositoryService().saveItem(workingCopy);
		this.consumerCache.remove(consumerKey);
	}

	/**
	 * Looks in the cache, then the database, and only then creates a new consumer. Callers asking
	 * for the same component id share one key and secret.
	 */
	public IOAuthProviderService.KeyAndSecret getKeyAndSecret(String componentId) throws TeamRepositoryException {
		if (componentId == null) {
			throw new IllegalArgumentException("componentId must not be null");
		}
		IOAuthProviderService.KeyAndSecret found = findComponentIdInCache(componentId);
		if (found != null) {
			return found;
		} 
		found = findComponentIdInDatabase(componentId);
		if (found != null) {
			return found;
		}
		return createNewConsumerForComponentId(componentId);
	}
		
	/**
	 * Runs the block as another user. It duplicates the current context, switches the current one
	 * to that user's id and contributor, marks it as impersonating and records the original
	 * contributor. Every exception from the block or the setup becomes an OAuthException. The
	 * finally block clears the context and restores the saved copy.
	 */
	private <V> V runAsUser(Callable<V> block, String userId) throws OAuthException {
		TeamServiceContext saved = TeamServiceContext.duplicateContext();
		TeamServiceContext current = TeamServiceContext.getCurrent();
		try {
			current.setUserid(userId);
			current.setOrginalContributorUUID(saved.getContributorUUID());
			IContributorHandle contrib = getContributorService().fetchContributorByUserId(userId);
			current.setContributorUUID(contrib.getItemId());
			current.setImpersonatingUser(true);
			return block.call();
		} catch (Exception e) {
			throw new OAuthException(e);
		} finally {
			current.clear();
			TeamServiceContext.setCurrent(saved);
		}
	}
	
	
	
	/**
	 * Runs the component-id lookup or creation as the given user and copies the result into this
	 * interface's KeyAndSecret type.
	 */
	public IOAuthImplicitKeyService.KeyAndSecret getKeyAndSecret(final String componentId, String userId) throws OAuthException {		
		Callable<IOAuthImplicitKeyService.KeyAndSecret> c = new Callable<IOAuthImplicitKeyService.KeyAndSecret>() {
			public IOAuthImplicitKeyService.KeyAndSecret call() throws Exception {
				IOAuthProviderService.KeyAndSecret ks2 = getKeyAndSecret(componentId);
				return new IOAuthImplicitKeyService.KeyAndSecret(ks2.key,ks2.secret);
			}
		};
		return runAsUser(c, userId);		
	}
	
	/**
	 * Issues a pre-approved request token whose identity is the given user, because the context is
	 * switched before getAuthorizedRequestToken reads it.
	 */
	public String getAuthorizedRequestToken(final String consumerKey, String userId) throws OAuthException {
		Callable<String> c = new Callable<String>() {
			public String call() throws Exception {
				return getAuthorizedRequestToken(consumerKey);
			}
		};
		return runAsUser(c,userId);
	}
	
	
	/**
	 * The secret is generated outside the lock. Locking consumerCache serializes creations within
	 * this instance, and the repeat cache check returns a consumer another thread made meanwhile.
	 * That check works because the second save re-caches the consumer with its component id. The
	 * consumer is then named after the component id.
	 */
	private IOAuthProviderService.KeyAndSecret createNewConsumerForComponentId(String componentId) throws TeamRepositoryException {
		String secret = secretGenerator.getNextToken();
		synchronized (consumerCache) {
			IOAuthProviderService.KeyAndSecret found = findComponentIdInCache(componentId);
			if (found != null) {
				return found; // created for us by competing thread
			}
			String key = registerConsumer(OAuthSecretType.STRING_LITERAL, secret);
			OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(key);
			registration =  (OAuthConsumerRegistration) registration.getWorkingCopy();
			registration.getStringExtensions().put(COMPONENTID_EXTENSION_NAME,componentId);
			saveRegistration(registration);
			// Use componentId as name (canonical)
			setConsumerName(key, componentId);
			return new IOAuthProviderService.KeyAndSecret(key, secret);
		}
	}

	/**
	 * Linear scan of the cached consumers, returning the first one whose component id matches.
	 */
	private IOAuthProviderService.KeyAndSecret findComponentIdInCache(String componentId) {
		for (OAuthConsumer consumer : consumerCache.values()) {
			if (componentId.equals(consumer.getProperty("componentId"))) {
				return new IOAuthProviderService.KeyAndSecret(consumer.consumerKey, consumer.consumerSecret);
			}
		}
		return null;
	}

	/**
	 * Asks for up to two matches so duplicates are detected: none returns null, two throws
	 * IllegalStateException. A single match is cached and returned.
	 */
	private IOAuthProviderService.KeyAndSecret findComponentIdInDatabase(String componentId) throws TeamRepositoryException {
		IQueryService queryService = getService(IQueryService.class);

		BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		query.filter(r.stringExtensions()._eqKeyValue(COMPONENTID_EXTENSION_NAME, componentId));

		IItemQueryPage page = queryService
				.queryItems(query, new Object[] { }, 2);
		if (page.getSize() == 0) {
			return null;
		} else if (page.getSize() > 1) {
			throw new IllegalStateException("Found two registrations for the same component id");
		} else {
			IItemHandle handle = (IItemHandle) page.getItemHandles().get(0);
			OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
			cacheConsumerRegistration(registration);
			// Served from the cache entry filled on the line above.
			OAuthConsumer consumer1 = lookupConsumer(registration.getKey());
			return new IOAuthProviderService.KeyAndSecret(consumer1.consumerKey, consumer1.consumerSecret);
		}
		
	}
	
	/**
	 * Null unless called on a thread that is serving a proxied OAuth request.
	 */
	public String getCurrentConsumer() {
		return currentConsumers.get();
	}

	/**
	 * Wraps a self-registration JSON body. The constructor rejects a null key or request. It also
	 * checks that secretType and secret are present and secretType is supported, so a stored
	 * instance always yields both. trusted, name and userId are optional.
	 */
	static class ProvisionRegistration {
		private static final String ATTR_SECRET_TYPE = "secretType";
		private static final String ATTR_SECRET = "secret";
		private static final String ATTR_TRUSTED = "trusted";
		private static final String ATTR_NAME = "name";
		private static final String ATTR_USER_ID = "userId";
		private JSONObject request;
		private String key;
		
		public ProvisionRegistration(String key, JSONObject request) {
			if (request == null) {
				throw new IllegalArgumentException("The request cannot be null");
			}
			if (key == null) {
				throw new IllegalArgumentException("The key cannot be null");
			}
			this.request = request;
			this.key = key;
			validate();			
		}
		
		public OAuthSecretType getSecretType() {
			String secretType = (String) request.get(ATTR_SECRET_TYPE);
			if (secretType == null) {
				throw new IllegalArgumentException(MessageFormat.format(
						"The request must contain a \"{0}\" attribute",
						ATTR_SECRET_TYPE));
			}
			// Case-insensitive, so "RSA" and "rsa" both select the public-key type.
			if (secretType.equalsIgnoreCase("string")) {
				return OAuthSecretType.STRING_LITERAL;
			} else if (secretType.equalsIgnoreCase("rsa")) {
				return OAuthSecretType.RSA_PUBLIC_KEY_LITERAL;
			} else {
				throw new IllegalArgumentException(
					MessageFormat.format(
							"The secret type \"{0}\" is not a supported type", secretType));
			}			
		}
		
		private void validate() {
			getSecretType();
			getSecret();
		}
		
		public String getSecret() {
			String secret = (String) request.get(ATTR_SECRET);
			if (secret == null) {
				throw new IllegalArgumentException(MessageFormat.format(
						"The request must contain a \"{0}\" attribute",
						ATTR_SECRET));
			}
			return secret;
		}
		
		public boolean isTrusted() {
			// The attribute must be a JSON boolean; when absent the registration counts as
			// untrusted.
			Boolean trusted = (Boolean) request.get(ATTR_TRUSTED);
			if (trusted == null) {
				return false;
			}
			return trusted.booleanValue();
		}
		
		public String getConsumerKey() {
			return key;
		}
		
		public String getName() {
			return (String)this.request.get(ATTR_NAME);
		}
		
		public String getUserId() {
			return (String)this.request.get(ATTR_USER_ID);
		}

	}

	/**
	 * Abstracts where the user id and roles come from, either the request's identity or the
	 * service context, so addUserDetails serves both approval paths.
	 */
	interface IUserInfoProvider {
		boolean isUserInRole(String role);

		String getUserId();
	}

	

}
