/*
 * Serves a floating-license HTTP interface. GET lists the floating license types, returns a stored
 * license key, reports current checkouts or streams the checkout log to admins. POST, PUT and
 * DELETE check out, extend and return a lease. Leases live only in memory: a per-policy map inside
 * `checkouts` holds them, and `expirationQueue` holds them for a background thread that is started
 * on demand. That thread returns expired leases through `returnCheckout`, the same path a DELETE
 * takes, which updates the usage counters. Each HTTP entry point first requires the
 * floating-support license and answers 402 without it.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseKeyHandle;
import com.ibm.team.repository.common.model.query.BaseLicenseKeyQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.license.tracker.ILicenseUsageTrackerService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

@SuppressWarnings("deprecation")
public class FloatingLicenseService extends TeamRawService implements IFloatingLicenseService, IFloatingLicenseServiceIntrospectService {

	/**
	 * Counter group names; every counter is keyed by group, license id and a facet, which is "All
	 * servers", a requesting host, or a user@host pair for checkout time.
	 */
	private static final String COUNTER_GROUP_CONCURRENT_USE = "Floating license concurrent use"; //$NON-NLS-1$
	private static final String COUNTER_FACET_ALL_SERVERS = "All servers"; //$NON-NLS-1$
	private static final String COUNTER_GROUP_CHECKOUT_TIME = "Floating license checkout time"; //$NON-NLS-1$
	private static final String COUNTER_LICENSE_DENIALS = "Floating license denials"; //$NON-NLS-1$
	/**
	 * Configuration property names; checkoutTime is read in seconds and turned into milliseconds
	 * by getLeaseTimeInMs.
	 */
	public static final String PROPERTY_FLOATING_LICENSE_CHECKOUT_TIME = "checkoutTime";//$NON-NLS-1$
	public static final String PROPERTY_FLOATING_LICENSE_ENABLE_LOGGING = "floatingLicenseEnableLogging";//$NON-NLS-1$
	public static final String PROPERTY_FLOATING_LICENSE_LOG_FILE = "floatingLicenseLogFile";//$NON-NLS-1$
	/**
	 * Query parameter on GET licenses/<id>; Boolean.parseBoolean makes "true" in any letter case
	 * select the full jar, and anything else, including absence, select the policy only.
	 */
	private static final String PARAM_INCLUDE_FULL_JAR = "includeFullJar"; //$NON-NLS-1$

	/**
	 * Minimum lease in seconds: 2 * 60 * 60 = 7200. It is enforced unless the server license id
	 * starts with the test prefix checked in getLeaseTimeInMs.
	 */
	public static final Long MIN_LICENSE_CHECKOUT_TIME = 2 * 60 * 60L; // 2 hours
	
	/**
	 * Path forms handled: licenses/<policyId>, licenses/<policyId>/in-use and
	 * licenses/<policyId>/in-use/<useId>. [^/]+ keeps each id to one path segment, so the three
	 * patterns never match the same URI.
	 */
	private Pattern licensePattern = Pattern.compile("^licenses/([^/]+)$"); //$NON-NLS-1$
	private Pattern inusePattern = Pattern.compile("^licenses/([^/]+)/in-use$"); //$NON-NLS-1$
	private Pattern userPattern = Pattern.compile("^licenses/([^/]+)/in-use/([^/]+)$"); //$NON-NLS-1$
	/**
	 * policyId to (useId to LicenseUser). The outer map is concurrent, while the inner maps are
	 * plain HashMaps that checkout, extension and return lock before touching.
	 */
	private ConcurrentMap<String, Map<String, LicenseUser>> checkouts = new ConcurrentHashMap<String, Map<String, LicenseUser>>();
	/**
	 * Created lazily by getLogFile; it stays null while no log file property is configured.
	 */
	private FloatingLicenseLogFile logFile;
	
	// Checkouts waiting to expire; the expiration thread sleeps until the head entry's expiration date
	private ConcurrentLinkedQueue<LicenseUser> expirationQueue = new ConcurrentLinkedQueue<LicenseUser>();
	/**
	 * The running expiration worker, or null when none runs; it is read and written only while
	 * holding the expirationQueue lock.
	 */
	private Thread expirationThread;
	
	/**
	 * Makes the too-short-lease warning appear once per service instance rather than on every
	 * lease.
	 */
	private boolean tooSmallLeaseLogged = false;
	
	/**
	 * The lock pairs with the emptiness check in processExpirationQueue. A worker that sees an
	 * empty queue clears this field under the same lock. So a caller that adds an entry and then
	 * calls this method either finds a live worker, which will see the entry on its next pass, or
	 * starts a new one.
	 */
	private void ensureExpirationThreadStarted() {
		synchronized (expirationQueue) {
			if (expirationThread == null) {
				Thread newThread = new Thread(new Runnable() {
					public void run() {
						processExpirationQueue();
					}
				});
				expirationThread = newThread;
				newThread.start();
			}
		}
	}
	
	/**
	 * Clears the field under the lock so the worker's next pass returns. It then interrupts the
	 * worker to cut short a sleep, waits up to one second for it to end, and only logs a warning
	 * if it is still alive.
	 */
	private void attemptExpirationThreadTermination() {
		Thread killMe = null;
		synchronized (expirationQueue) {
			if (expirationThread != null) {
				killMe = expirationThread;
				expirationThread = null;
			}
		}
		
		if (killMe != null) {
			killMe.interrupt();
			try {
				killMe.join(1000L);
			} catch (InterruptedException ex) {
				// do nothing
			}
			if (killMe.isAlive()) {
				LogFactory.getLog(getClass()).warn(Messages.getServerString("FloatingLicenseService.FailedToKillExpirationThread")); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	protected void deactivate() {
		super.deactivate();
		// Stops only the worker thread; leases already in the maps and queue stay in memory.
		attemptExpirationThreadTermination();
	}

	private ILicenseUsageTrackerService getLicenseUsageTrackerService() {
		return getService(ILicenseUsageTrackerService.class);
	}

	/**
	 * Synchronized on this so concurrent first calls create a single log file object. When the
	 * property is unset it returns null and reads the configuration again on the next call.
	 */
	private FloatingLicenseLogFile getLogFile() {
		synchronized (this) {			
			if (logFile == null) {
				FloatingLicenseLogFile file = createLogFile();
				setLogFile(file);
			}
			return logFile;
		}
	}

	private FloatingLicenseLogFile createLogFile() {
		String filename = getStringConfigProperty(PROPERTY_FLOATING_LICENSE_LOG_FILE);
		if (filename == null) {
			return null;
		}
		FloatingLicenseLogFile file = new FloatingLicenseLogFile(filename);
		return file;
	}


	/**
	 * Writes a line only when logging is enabled and a log file name is configured; otherwise the
	 * event is silently skipped.
	 */
	private void log(LicenseUser user, String description) {
		boolean enabled = isLoggingEnabled();
		if (!enabled) {
			return;
		}
		FloatingLicenseLogFile file = getLogFile();
		if (file == null) {
			return;
		}
		file.log(user, description); 
	}


	private boolean isLoggingEnabled() {
		Boolean wrapper = getBooleanConfigProperty(PROPERTY_FLOATING_LICENSE_ENABLE_LOGGING);
		// Auto-unboxing of the configuration value.
		boolean enabled = wrapper;
		return enabled;
	}

	private void setLogFile(FloatingLicenseLogFile logFile) {
		this.logFile = logFile;
	}


	/**
	 * Throws PermissionDeniedException unless the caller holds the JazzAdmins permission.
	 */
	private void assertJazzAdminPermission() throws PermissionDeniedException {
		IPermissionService service = getService(IPermissionService.class);
		service.assertPermission("JazzAdmins"); //$NON-NLS-1$
	}


	/**
	 * Admin-only download of the log. A non-admin gets 403 with the serialized exception. With no
	 * log file configured it returns without writing a body.
	 */
	private void handleLogRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			assertJazzAdminPermission();
		} catch (PermissionDeniedException e) {
			writeException(response, HttpServletResponse.SC_FORBIDDEN, e);
			return;
		}
		
		FloatingLicenseLogFile logFile = getLogFile();
		if (logFile == null) {
			return;
		}

		String contentType = logFile.getContentType();

		response.setContentType(contentType);
		// The same request-derived charset is sent in the header and used to encode the log text,
		// so the two agree.
		Charset charset = getCharset(request);
		String encoding = charset.name();
		response.setCharacterEncoding(encoding);

		OutputStream outputStream = response.getOutputStream();
		try {
			logFile.writeLogToStream(outputStream, charset);
		} finally {
			// Closed in finally so the response stream ends even if writing the log fails.
			outputStream.close();
		}
	}

	private Charset getCharset(HttpServletRequest request) {
		HttpUtil.CharsetEncoding encoding = ServerHttpUtil.getCharset(request);
		Charset charset = encoding.toCharset();
		return charset;
	}


	/**
	 * Returns true after writing a 402 when the server lacks floating-license support; every
	 * caller must then return at once. It returns false when support is present.
	 */
	private boolean failIfMissingFloatingSupport(HttpServletResponse response) throws IOException {
		ILicenseService service = getService(ILicenseService.class);
		try {
			service.assertLicense("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
			return false;
		} catch (LicenseNotGrantedException exp) {
			writeException(response, 402, exp);
			return true;
		}
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Dispatch order: exact "licenses", exact "log", licenses/<id>, then licenses/<id>/in-use,
		// with 400 for anything else. For example, "licenses/abc/in-use" fails licensePattern
		// because [^/]+ cannot cross '/', so it reaches inusePattern.
		if (failIfMissingFloatingSupport(response))
			return;
		
		if ("licenses".equals(uri)) { // $NON-NLS-1$
			listLicenses(response);
			return;
		}
		if ("log".equals(uri)) { //$NON-NLS-1$
			handleLogRequest(request, response);
			return;
		}
		
		Matcher licenseMatcher = licensePattern.matcher(uri);
		if (licenseMatcher.matches()) {
			try {
				// A missing parameter gives parseBoolean(null), which is false, so only the policy
				// is sent.
				boolean includeFullJar = Boolean.parseBoolean(request.getParameter(PARAM_INCLUDE_FULL_JAR));
				getLicense(licenseMatcher.group(1), response, includeFullJar);
			} catch (TeamRepositoryException e) {
				writeException(response, 500, e);
			}
			return;
		}
		
		Matcher useMatcher = inusePattern.matcher(uri);
		if (useMatcher.matches()) {
			getLicenseUseData(useMatcher.group(1), response);
			return;
		}
		
		response.sendError(400);
	}

	/**
	 * Returns the live values view of the policy's inner map, or null if that policy was never
	 * checked out; callers iterating it must lock.
	 */
	public Collection<LicenseUser> getLicenseCheckouts(String policyId) {
		Map<String, LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts == null) {
			return null;
		}
		return policyCheckouts.values();
	}
	
	/**
	 * Builds {"used": n, "checkouts": [...]}. An unknown policy gives used 0 and an empty array.
	 * Dates are formatted by the registered Date handler, and a field whose formatting fails is
	 * simply left out of that checkout.
	 */
	private void getLicenseUseData(String policyId, HttpServletResponse response) throws IOException {
		int usedCount = 0;
		
		JSONArray checkoutList = new JSONArray();
		
		IPrimitiveHandler dateSerializer = IPrimitiveRegistry.INSTANCE.getHandler(Date.class);

		Collection<LicenseUser> policyCheckouts = getLicenseCheckouts(policyId);
		if (policyCheckouts != null) {
			synchronized (policyCheckouts) {
				usedCount = policyCheckouts.size();
				for (LicenseUser user : policyCheckouts) {
					JSONObject checkout = new JSONObject();
					checkout.put("userId", user.getUserId()); //$NON-NLS-1$
					checkout.put("server", user.getServer()); //$NON-NLS-1$
					checkout.put("operationId", user.getOperationId()); //$NON-NLS-1$
					try {						
						String startTimeString = (String) dateSerializer.objectToString(user.getStartTime());
						checkout.put("startTime", startTimeString); //$NON-NLS-1$
					} catch (SerializeException e) {
						// don't write it if there's a problem
					}
					try {
						String endTimeString = (String) dateSerializer.objectToString(user.getExpiration());
						checkout.put("endTime", endTimeString); //$NON-NLS-1$
					} catch (SerializeException e) {
						// don't write it if there's a problem
					}
					checkoutList.add(checkout);
				}
			}
		}
		
		JSONObject responseObj = new JSONObject();
		responseObj.put("used", usedCount); //$NON-NLS-1$
		responseObj.put("checkouts", checkoutList); //$NON-NLS-1$
		
		writeResponse(responseObj, response);
	}

	/**
	 * Only licenses/<id>/in-use accepts POST, as a checkout; every other URI goes to the
	 * superclass.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response))
			return;
		
		Matcher checkoutMatcher = inusePattern.matcher(uri);
		if (checkoutMatcher.matches()) {
			handleCheckout(checkoutMatcher.group(1), request, response);
			return;
		}
		
		super.perform_POST(uri, request, response);
	}
	
	/**
	 * PUT on licenses/<id>/in-use/<useId> extends that lease; other URIs go to the superclass.
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response))
			return;
		
		Matcher userMatcher = userPattern.matcher(uri);
		if (userMatcher.matches()) {
			handleExtendLicense(userMatcher.group(1), userMatcher.group(2), request, response);
			return;
		}
		
		super.perform_PUT(uri, request, response);
	}

	/**
	 * Extends a lease only while it is both in the policy map and still queued. If remove returns
	 * false, the worker has already polled it, so it is treated as gone and the caller gets 404.
	 * With a 7,200,000 ms lease, the new expiration is now plus two hours.
	 */
	private void handleExtendLicense(String policyId, String useId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts != null) {
			LicenseUser user;
			synchronized (policyCheckouts) {
				user = policyCheckouts.get(useId);
			}
			if ((user != null) && expirationQueue.remove(user)) {				
				int timeoutPeriod = getLeaseTimeInMs();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MILLISECOND, timeoutPeriod);
				user.setExpirationDate(cal.getTime());
				// Re-adding puts the entry at the queue's tail with its new date.
				expirationQueue.add(user);
				// The worker may have exited while the queue was briefly empty after the removal,
				// so it is restarted if needed.
				ensureExpirationThreadStarted();
				writeCheckoutResponse(response, timeoutPeriod, user);
				log(user, "extend"); //$NON-NLS-1$
				return;
			}
		}
		// unknown user, tell them to check out again and get a new use ID if they need to continue
		response.setStatus(404);
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response))
			return;
		
		Matcher userMatcher = userPattern.matcher(uri);
		if (userMatcher.matches()) {
			handleReturnLicense(userMatcher.group(1), userMatcher.group(2), request, response);
			return;
		}
		super.perform_DELETE(uri, request, response);
	}

	/**
	 * Always answers 200, even for an unknown use id, so repeating a return or returning an
	 * already expired lease is harmless.
	 */
	private void handleReturnLicense(String policyId, String useId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		returnCheckout(policyId, useId);  // the user might be out of date - we don't care
		response.sendError(200);
	}

	/**
	 * Removes the lease from its map and the queue, records its use time in three checkout-time
	 * counters, decrements two concurrent-use counters, and logs it. Expiration and DELETE both go
	 * through the inner map lock. Only the first of them finds the user, so counters are updated
	 * once per lease.
	 */
	private void returnCheckout(String policyId, String useId) {
		Map<String, LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts != null) {
			synchronized (policyCheckouts) {
				LicenseUser user = policyCheckouts.get(useId);
				if (user != null) {
					policyCheckouts.remove(useId);
					expirationQueue.remove(user);
					Date startTime = user.getStartTime();
					// For example, a start at 10:00:00.000 and a return at 10:30:00.000 give
					// 1,800,000 ms.
					long useTime = System.currentTimeMillis() - startTime.getTime();
					getLicenseUsageTrackerService().updateIntegralRangeCounter(getCheckoutTimeCounter(COUNTER_FACET_ALL_SERVERS, policyId), useTime); 
					getLicenseUsageTrackerService().updateIntegralRangeCounter(getCheckoutTimeCounter(user.getServer(), policyId), useTime);
					// The facet is "userId@server", for instance "u1@host1".
					String userIdServerPair = String.format("%s@%s", user.getUserId(), user.getServer());	 //$NON-NLS-1$
					getLicenseUsageTrackerService().updateIntegralRangeCounter(getCheckoutTimeCounter(userIdServerPair, policyId), useTime);
					getLicenseUsageTrackerService().decrementCounter(getConcurrentUseCounter(COUNTER_FACET_ALL_SERVERS, policyId), 1);
					getLicenseUsageTrackerService().decrementCounter(getConcurrentUseCounter(user.getServer(), policyId), 1);
					log(user, "checkin"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Counter lookups; the serverName argument is the facet, either a host, a user@host pair or
	 * "All servers".
	 */
	private IScalarCounter getConcurrentUseCounter(String serverName, String licenseId) {
		return getLicenseUsageTrackerService().createScalarCounter( 
				COUNTER_GROUP_CONCURRENT_USE, licenseId, serverName); 
	}
	
	private IIntegralRangeCounter getCheckoutTimeCounter(String serverName, String licenseId) {
		return getLicenseUsageTrackerService().createIntegralRangeCounter( 
				COUNTER_GROUP_CHECKOUT_TIME, licenseId, serverName); 
	}
	
	private IScalarCounter getLicenseDenialCounter(String serverName, String licenseId) {
		return getLicenseUsageTrackerService().createScalarCounter( 
				COUNTER_LICENSE_DENIALS, licenseId, serverName); 
	}

	/**
	 * Checkout: reads {"requestor": {userId, operationId, repoRoot, repoURL}}, makes sure the
	 * policy's inner map exists, and looks up the seat total. Under the map lock it turns a repeat
	 * request from the same user, repository root and policy into an extension, refuses with 503
	 * when all seats are held, and otherwise stores the lease. It then updates counters, queues
	 * the lease, answers with its location and logs it.
	 */
	private void handleCheckout(String policyId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Reader reader = new InputStreamReader(request.getInputStream(), request.getCharacterEncoding());
		JSONObject obj = (JSONObject)JSONObject.parse(reader);
		
		JSONObject requestor = (JSONObject)obj.get("requestor"); //$NON-NLS-1$
		
		String userId = (String)requestor.get("userId"); //$NON-NLS-1$
		String operationId = (String)requestor.get("operationId"); //$NON-NLS-1$
		String repoRootId = (String) requestor.get("repoRoot"); //$NON-NLS-1$
		String repoURL = (String)requestor.get("repoURL"); //$NON-NLS-1$
		
		int timeoutPeriod = getLeaseTimeInMs();
		
		// The generated UUID value is the use id: the inner map key and the last path segment for
		// later PUT and DELETE.
		UUID id = UUID.generate();		
		
		Map<String, LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts == null) {
			policyCheckouts = new HashMap<String, LicenseUser>();
			Map<String, LicenseUser> prevValue = checkouts.putIfAbsent(policyId, policyCheckouts);
			if (prevValue != null) {
				// if someone else did the putIfAbsent before us, then use their value
				policyCheckouts = prevValue;
			}
		}
		ILicenseAdminService2 adminService2 = getService(ILicenseAdminService2.class);
		int totalCount;
		try {
			// A failure here answers 500 before any lease is stored; only the empty inner map may
			// already have been created.
			totalCount = adminService2.getTotalUserCount(policyId);
		} catch (TeamRepositoryException e) {
			writeException(response, 500, e);
			return;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MILLISECOND, timeoutPeriod);
		
		// repoURL, when sent, names the requesting host in counters and the lease; otherwise the
		// socket's remote host is used.
		String requestingHost = repoURL;
		if (requestingHost == null) {
			requestingHost = request.getRemoteHost();
		}
		LicenseUser checkout = new LicenseUser(requestingHost, userId, policyId, id.getUuidValue(), cal.getTime());
		checkout.setOperationId(operationId);
		checkout.setRepoRootId(repoRootId);
		synchronized (policyCheckouts) {
			// handleExtendLicense locks this same map again; that works because Java monitors are
			// reentrant for the holding thread.
			for (LicenseUser existingPolicy : policyCheckouts.values()) {
				if (existingPolicy.getRepoRootId().equals(repoRootId) && existingPolicy.getPolicyId().equals(policyId) && existingPolicy.getUserId().equals(userId)) {
					// this policy is already checked out for this user, treat this request as if it's a lease extension request
					handleExtendLicense(policyId, existingPolicy.getUseId(), request, response);
					return;
				}
			}

			
			// With totalCount 5, sizes 0 to 4 accept and size 5 is denied, so a map never grows
			// past totalCount through this path.
			if (policyCheckouts.size() >= totalCount) {
				getLicenseUsageTrackerService().incrementCounter(getLicenseDenialCounter(COUNTER_FACET_ALL_SERVERS, policyId), 1);
				getLicenseUsageTrackerService().incrementCounter(getLicenseDenialCounter(requestingHost, policyId), 1);
				writeException(response, 503, new LicenseNotGrantedException(Messages.getClientString("FloatingLicenseService.NoMoreLicensesAvailable"))); //$NON-NLS-1$
				return;
			}
			policyCheckouts.put(id.getUuidValue(), checkout);
		}
		getLicenseUsageTrackerService().incrementCounter(getConcurrentUseCounter(COUNTER_FACET_ALL_SERVERS, policyId), 1);
		getLicenseUsageTrackerService().incrementCounter(getConcurrentUseCounter(requestingHost, policyId), 1);
		
		// Adding before ensuring the worker matters. The worker must see a non-empty queue, or it
		// could exit just before this entry arrives and leave it unexpired.
		expirationQueue.add(checkout);
		ensureExpirationThreadStarted();
		
		writeCheckoutResponse(response, timeoutPeriod, checkout);
		
		log(checkout, "checkout"); //$NON-NLS-1$
	}

	/**
	 * Content-Location is relative, so "in-use/<useId>" resolved against the POST URL
	 * licenses/p/in-use gives licenses/p/in-use/<useId>. The body is {"timeoutPeriod": ms}.
	 */
	private void writeCheckoutResponse(HttpServletResponse response, int timeoutPeriod, LicenseUser checkout) throws IOException {
		String uri = new StringBuilder("in-use/").append(UriUtil.encode(checkout.getUseId())).toString(); //$NON-NLS-1$
		response.setHeader("Content-Location", uri); //$NON-NLS-1$
		JSONObject responseObj = buildCheckoutReponse(timeoutPeriod);
		writeResponse(responseObj, response);
	}

	private JSONObject buildCheckoutReponse(int timeoutPeriod) {
		JSONObject responseObj = new JSONObject();
		responseObj.put("timeoutPeriod", timeoutPeriod); //$NON-NLS-1$
		return responseObj;
	}
	
	/**
	 * Reads checkoutTime in seconds. Below 7200, and unless the server license is a test license,
	 * it warns once and uses 7200. A failure to read the license type counts as not a test
	 * license. For example, 3600 gives 7,200,000 ms, and 10800 gives 10,800,000 ms.
	 */
	private int getLeaseTimeInMs() {
		Long checkoutTime = getLongConfigProperty(PROPERTY_FLOATING_LICENSE_CHECKOUT_TIME);
		boolean usingDevelopmentLicense = false;
		try {
			String serverLicenseId = getService(ILicenseAdminService2.class).getServerLicenseType().getId();
			usingDevelopmentLicense = serverLicenseId.startsWith("com.ibm.team.repository.test");  //$NON-NLS-1$
		} catch (TeamRepositoryException ex) {
			usingDevelopmentLicense = false;
		}
		if (!usingDevelopmentLicense && (checkoutTime < MIN_LICENSE_CHECKOUT_TIME)) {
			if (!tooSmallLeaseLogged) {
				tooSmallLeaseLogged  = true;
				LogFactory.getLog(getClass()).warn(NLS.bind(Messages.getServerString("FloatingLicenseService.LeaseTooSmall"), checkoutTime,  //$NON-NLS-1$
						MIN_LICENSE_CHECKOUT_TIME));
			}
			checkoutTime = MIN_LICENSE_CHECKOUT_TIME;
		}
		
		// The int product holds values only up to 2,147,483 seconds, about 24.8 days.
		int timeoutPeriod = (checkoutTime.intValue() * 1000);  // converting seconds to milliseconds
		return timeoutPeriod;
	}
	
	/**
	 * Sets the status first, then writes the exception as JSON. Serialization errors are dropped,
	 * leaving the status in place.
	 */
	private void writeException(HttpServletResponse response, int errorCode, TeamRepositoryException e) throws IOException {
		response.setStatus(errorCode);
		ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, getRepositoryURL(), false, null);
		try {
			serializer.serializeException(e, errorCode, response.getWriter());
		} catch (TeamRepositoryException e1) {
			// ignore errors
		}
	}
	
	/**
	 * Sent when a stored key has no policy.xml entry or that entry has no signature.
	 */
	private void writeInvalidActivationKeyException(HttpServletResponse response) throws IOException {
		writeException(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new TeamRepositoryException(Messages.getClientString("FloatingLicenseService.InvalidLiceseActivationKey"))); //$NON-NLS-1$
	}
	
	private void writeResponse(JSONObject responseObj, HttpServletResponse response) throws IOException {
		responseObj.serialize(response.getWriter());
	}


	/**
	 * Looks up the single LicenseKey item whose id equals policyId and loads its content fully
	 * into memory. It then sends either the filtered jar or just the signed policy, and answers
	 * 404 when no item matches.
	 */
	private void getLicense(String policyId, HttpServletResponse response, boolean withFullJar) throws IOException, TeamRepositoryException {
		BaseLicenseKeyQueryModel.LicenseKeyQueryModel queryModel = BaseLicenseKeyQueryModel.LicenseKeyQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.id()._eq(query.newStringArg()));
		query.setResultLimit(1);
		
		IQueryService queryService = getService(IQueryService.class);
		IItemQueryPage queryPage = queryService.queryItems(query, new Object [] { policyId }, 1);
		if (queryPage.getSize() > 0) {
			LicenseKeyHandle handle = (LicenseKeyHandle) queryPage.getItemHandles().get(0);
			LicenseKey storedKey = LicenseService.fetchLicenseKey(getService(IRepositoryItemService.class), handle);
			IContent keyContent = storedKey.getContent();
			
			// The buffer is pre-sized to the content's raw length.
			ByteArrayOutputStream output = new ByteArrayOutputStream((int)keyContent.getRawLength());
			getService(IInternalContentService.class).retrieveApplicationManagedContent(keyContent, output);
			InputStream licenseInputStream = new ByteArrayInputStream(output.toByteArray());

			if (withFullJar) {
				sendLicenseWithFullJar(response, licenseInputStream);
			} else {
				sendLicenseWithPolicyOnly(response, licenseInputStream);
			}
		} else {
			response.sendError(404);
		}
	}
	
	/**
	 * Rewrites the key jar with the input manifest. Entries outside META-INF/ are copied through a
	 * 500-byte buffer, plus an entry named exactly META-INF/MANIFEST.MF if one is returned; every
	 * other META-INF/ entry is dropped.
	 */
	private void sendLicenseWithFullJar(HttpServletResponse response, InputStream licenseInputStream) throws IOException {
		response.setHeader("Content-Type", "application/java-archive"); //$NON-NLS-1$ //$NON-NLS-2$
		ServletOutputStream output = response.getOutputStream();
		try {
		    JarInputStream input = new JarInputStream(licenseInputStream);
			try {
			    JarOutputStream jarOutput = new JarOutputStream(output, input.getManifest());
			    JarEntry entry;
			    while ((entry = input.getNextJarEntry()) != null) {
			    	try {
			    		if (entry.getName().equals("META-INF/MANIFEST.MF") || !entry.getName().startsWith("META-INF/")) { //$NON-NLS-1$ //$NON-NLS-2$
			    			jarOutput.putNextEntry(entry);
			    			try {
			    				byte[] buffer = new byte[500];
			    				int count;
			    				while ((count = input.read(buffer)) != -1) {
			    					jarOutput.write(buffer, 0, count);
			    				}
			    			} finally {
			    				jarOutput.closeEntry();
			    			}
			    		}
					} finally {
						input.closeEntry();
					}
			    }
			    // finish writes the jar's closing records without closing the servlet stream,
			    // which the outer finally closes.
			    jarOutput.finish();
			} finally {
				input.close();
			}
		} finally {
			output.close();
		}
	}

	/**
	 * Scans entries for policy.xml and reads its signature from that entry's manifest attributes.
	 * It then streams the entry as UTF-8 XML with the signature in a header. Running out of
	 * entries, or finding no signature, answers with the invalid-key error.
	 */
	private void sendLicenseWithPolicyOnly(HttpServletResponse response, InputStream licenseInputStream) throws IOException {
		JarInputStream input = new JarInputStream(licenseInputStream);
		JarEntry entry;
		while (true) {
			entry = input.getNextJarEntry();
			if (entry == null) {
				writeInvalidActivationKeyException(response);
				return;
			}
			try {
				if (!entry.getName().equals("policy.xml")) { //$NON-NLS-1$
					// continue still runs the finally block, so each skipped entry is closed
					// before the next is read.
					continue;
				}
				Attributes attributes = entry.getAttributes();
				String signatureString = (String) attributes.getValue(ILicenseConstants.SIGNATURE_ATTRIBUTE);
				if (signatureString == null) {
					writeInvalidActivationKeyException(response);
				} else {
					response.setHeader("Content-Type", ServerHttpUtil.contentTypeHeader(HttpUtil.MediaType.XML.toString(), HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$
					response.setHeader(ILicenseConstants.SIGNATURE_ATTRIBUTE, signatureString);
					ServletOutputStream outputStream = response.getOutputStream();
					try {
						byte[] buffer = new byte[500];
						int count;
						while ((count = input.read(buffer)) != -1) {
							outputStream.write(buffer, 0, count);
						}
					} finally {
						outputStream.close();
					}	
				}
			} finally {
				input.closeEntry();
			}
			// Stops after policy.xml whether or not it was sent.
			break;
		}
	}


	/**
	 * Answers {"floatingLicenses": [...]}. For id "x" the entry has url "licenses/x" and
	 * urlToFullJar "licenses/x?includeFullJar=true", plus name, id and productName. A lookup
	 * failure answers 500 with no body.
	 */
	private void listLicenses(HttpServletResponse response) throws IOException {
		ILicenseAdminService2 adminService = getService(ILicenseAdminService2.class);
		try {
			IContributorLicenseType[] licenseTypes = adminService.getFloatingLicenseTypes();
			JSONArray floatingArray = new JSONArray(licenseTypes.length);
			for (IContributorLicenseType type : licenseTypes) {
				JSONObject typeObj = new JSONObject();
				typeObj.put("url", new StringBuilder("licenses/").append(type.getId()).toString()); //$NON-NLS-1$//$NON-NLS-2$
				typeObj.put("urlToFullJar", new StringBuilder("licenses/").append(type.getId()).append('?').append(PARAM_INCLUDE_FULL_JAR).append("=true").toString()); //$NON-NLS-1$//$NON-NLS-2$
				typeObj.put("name", type.getName()); //$NON-NLS-1$
				typeObj.put("id", type.getId()); //$NON-NLS-1$
				typeObj.put("productName", type.getProductName()); //$NON-NLS-1$
				floatingArray.add(typeObj);
			}
			JSONObject obj = new JSONObject();
			obj.put("floatingLicenses", floatingArray); //$NON-NLS-1$
			writeResponse(obj, response);
		} catch (TeamRepositoryException e) {
			response.sendError(500);
		}
		
	}
	
	/**
	 * Worker loop. Under the lock it exits if termination cleared the field, or if the queue is
	 * empty, clearing the field itself. Otherwise it peeks at the head, and either polls and
	 * returns that lease once its date has passed or sleeps until that date. Only the head is
	 * checked, so entries behind it wait for it; an interrupt wakes the sleep for a fresh pass.
	 */
	private void processExpirationQueue() {
		while (true) {
			synchronized(expirationQueue) {
				if (expirationThread == null) {
					return;
				}
				if (expirationQueue.size() == 0) {
					expirationThread = null;
					return;
				}
			}

			LicenseUser top = expirationQueue.peek();
			if (top != null) {
				long currentTime = System.currentTimeMillis();
				long time = top.expirationDate.getTime();
				// Strictly greater: at the exact expiration millisecond it sleeps 0 ms and checks
				// again.
				if (currentTime > time) {
					expirationQueue.poll();
					// returnCheckout also calls remove on the queue, which finds nothing after
					// this poll, and then does the counting.
					returnCheckout(top.getPolicyId(), top.getUseId());
				} else {
					try {
						Thread.sleep(time - currentTime);
					} catch (InterruptedException ex) {
						// do nothing
					}
				}
			}
		}		
	}

	
	/**
	 * One leased seat. The class defines no equals, so queue and map removal match by object
	 * identity.
	 */
	public static class LicenseUser {
		
		
		private String server;
		/**
		 * Set when the lease is created and used on return to compute the time held.
		 */
		private Date startTime = new Date();
		/**
		 * Replaced on each extension and read directly by processExpirationQueue.
		 */
		private Date expirationDate;
		private String policyId;
		private String useId;
		private String userId;
		private String operationId;
		private String repoRootId;

		public LicenseUser(String server, String userId, String policyId, String useId, Date expirationDate) {
			this.server = server;
			this.userId = userId;
			this.policyId = policyId;
			this.expirationDate = expirationDate;
			this.useId = useId;
		}
		
		public void setRepoRootId(String repoRootId) {
			this.repoRootId = repoRootId;
		}
		
		public String getRepoRootId() {
			return repoRootId;
		}

		public String getOperationId() {
			return operationId;
		}

		public void setOperationId(String operationId) {
			this.operationId = operationId;
		}

		public String getServer() {
			return server;
		}

		public Date getExpiration() {
			return expirationDate;
		}
		
		public void setExpirationDate(Date expirationDate) {
			this.expirationDate = expirationDate;
		}
		
		public String getPolicyId() {
			return policyId;
		}
		
		public String getUseId() {
			return useId;
		}
		
		public Date getStartTime() {
			return startTime;
		}
		
		public String getUserId() {
			return userId;
		}
	}
}
