/*
 * Keeps leases on floating licenses that a remote license server grants, over HTTP with JSON
 * bodies. The policy list is downloaded and each policy is checked, either through a policy jar
 * reader or through a signature sent in a response header. A checkout POSTs to the policy's in-use
 * resource and stores the returned lease URL and expiry under a contributor-and-purchase-id key. A
 * daemon timer renews, by PUT, leases that were reused while still valid, and a return or
 * terminate DELETEs the lease. The lease map, the renewal queue and the last transport error are
 * shared between caller threads and the timer thread.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class FloatingLicenseClient {
    
    private final Log LOG = LogFactory.getLog(getClass());
    private HttpClient client;
    private URL server;
    /**
     * Maps each contributor and policy purchase id to its current lease; expired entries stay
     * until a checkout, count or listing finds them and removes them.
     */
    private ConcurrentMap<ContributorPolicyPair,LicenseLease> pairToLicense = new ConcurrentHashMap<ContributorPolicyPair, LicenseLease>(); 
    //maps a lease to the time it was last used
    private ConcurrentMap<LicenseLease, Long> leasesToExtend = new ConcurrentHashMap<LicenseLease, Long>();
    /**
     * Set on each transport failure and cleared on each successful request, so it shows whether
     * the latest exchange with the server worked.
     */
    private Exception lastException;
    /**
     * Passing true makes the timer thread a daemon, so pending renewals do not keep the JVM alive;
     * the field is set to null once renewals are stopped.
     */
    private Timer timer = new Timer("Floating lease extending timer",true);
    /**
     * The task currently scheduled on the timer, kept so that a new renewal rate can cancel it.
     */
    private TimerTask extendLeaseTask;
    
    /**
     * Gets the repository information (root and URL) used for checkout operations.  This is used to allow the
     * FloatingLicenseClient to refer to the repository that requested the checkout.  This way, when an admin
     * is looking at a list of entities and which repositories have them in use, he will know what 
     * repository to look in to find it.
     */
    public static interface IRepoInfoProvider {
        public String getURL();
        public IRepositoryRoot getRoot();
    }
    
    /**
     * A simple static repoInfoProvider implementation for use by the client.  
     */
    public static class StaticRepoInfoProvider implements IRepoInfoProvider {
        private String url;
        private IRepositoryRoot root;
        public StaticRepoInfoProvider(IRepositoryRoot root, String url) {
            this.url = url;
            this.root = root;
        }
        public IRepositoryRoot getRoot() {
            return root;
        }
        public String getURL() {
            return url;
        }
    }
    
    private static final Log LOGGER = LogFactory.getLog(FloatingLicenseClient.class);
    
    public FloatingLicenseClient(String serverURL) {
        if (!serverURL.endsWith("/")) {
            serverURL = serverURL + '/';
        }
        try {
            server = new URL(serverURL);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("FloatingLicenseClient.InvalidURL"), serverURL), e); //$NON-NLS-1$
        }
        this.client = createVerifyingClient();
        setRenewalRate(60000);
    }
    
    /**
     * Registers plain sockets on port 80 and the default SSL socket factory on 443. A thread-safe
     * connection manager is used because the timer thread and caller threads send requests through
     * the same client.
     */
    private static HttpClient createVerifyingClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); //$NON-NLS-1$
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)); //$NON-NLS-1$
        HttpParams params = new BasicHttpParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
    
    /**
     * Renewals are stopped before the connection manager is closed, so the timer schedules no more
     * renewals against the closed client.
     */
    public void shutdown() {
    	stopRenewals();
    	client.getConnectionManager().shutdown();
    }
    
    /**
     * Decodes the body with the charset the entity declares, or UTF-8 if it declares none, and
     * closes the reader even when parsing fails; callers still release the response themselves.
     */
    private JSONObject getResponseAsJSON(HttpResponse response) throws IOException {
        HttpEntity coreEntity = response.getEntity();
        String charset = HttpClientUtil.getCharset(coreEntity, HttpUtil.CharsetEncoding.UTF8.toString());
        Reader reader = new InputStreamReader(coreEntity.getContent(), charset);
        try {
            return JSONObject.parse(reader);
        } finally {
            reader.close();
        }
    }
    
    @SuppressWarnings("unchecked")
    private JSONArray getFloatingLicenseList(URL uri) throws TeamRepositoryException {
        final HttpGet getLicenses = new HttpGet(uri.toExternalForm());
        try {
            HttpResponse response = executeMethod(getLicenses);
            try {
                int result = response.getStatusLine().getStatusCode();
                if (result != HttpStatus.SC_OK) {
                    TeamRepositoryException exp = new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.FloatingLicenseListDownloadFailed_HTTPStatus"), uri.toExternalForm(), result)); //$NON-NLS-1$
                    lastException = exp;
                    throw exp;
                }
                JSONObject obj = getResponseAsJSON(response);
                JSONArray array = (JSONArray) obj.get("floatingLicenses");
                return array;
                
            } finally {
                HttpClientUtil.cleanupResponse(response);
            }
        } catch (IOException exp) {
            TeamRepositoryException exception = new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.FloatingLicenseListDownloadFailed_Exception"), uri.toExternalForm()), exp); //$NON-NLS-1$
            lastException = exception;
            throw exception;
        }
    }
    
    /**
     * @return the available floating license policies, with their user limits set to unlimited.
     */
    @SuppressWarnings("unchecked")
    public Iterable<ContributorLicensePolicy> getFloatingPolicies() throws TeamRepositoryException {
        final URL listURL;
        try {
            listURL = new URL(server,"service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses");
        } catch (MalformedURLException e) {
            throw new TeamRepositoryException(Messages.getServerString("FloatingLicenseClient.LicenseListURIResolutionFailure"), e);
        }
        List<ContributorLicensePolicy> policies = new LinkedList<ContributorLicensePolicy>();
        JSONArray array = getFloatingLicenseList(listURL);
        for (int i=0; i < array.size(); i++) {
            JSONObject type = (JSONObject) array.get(i);
            try {
                ContributorLicensePolicy policy = null;
                // An entry with "urlToFullJar" is read as a policy jar; otherwise its "url" names
                // a bare policy file that must carry a signature header. Both paths are resolved
                // relative to the list URL.
                String relativeUrl = (String) type.get("urlToFullJar");
                if (relativeUrl != null) {
                    URL url = new URL(listURL,relativeUrl);
                    policy = fetchPolicyWithTranslation(url);
                } else {
                    relativeUrl = (String) type.get("url");
                    URL url = new URL(listURL,relativeUrl);
                    policy = fetchPolicyWithoutTranslation(url);
                }
                if (policy != null) {
                    // The limits are overwritten to "unlimited" because the floating server
                    // enforces the user counts, not this repository.
                    policy.setLocal(false);
                    policy.setFreeUsers("unlimited");
                    //floating policies are not limited locally
                    policy.setMaxUsers("unlimited");
                    policy.setMaxEvaluationUsers("unlimited");
                    policies.add(policy);
                }
            } catch (MalformedURLException e) {
                LOGGER.warn(Messages.getServerString("FloatingLicenseClient.LicenseURIResolutionFailure"), e);
            }
        }
        return policies;    
    }
    
    /**
     * Returns null on a non-200 status, on a policy the jar reader rejects, or on an I/O error,
     * each time after logging a warning; the response is released before returning.
     */
    private ContributorLicensePolicy fetchPolicyWithTranslation(URL url) {
        final HttpGet fetchPolicy = new HttpGet(url.toExternalForm());
        try {
            HttpResponse httpResponse = executeMethod(fetchPolicy);
            try {
                int result = httpResponse.getStatusLine().getStatusCode();
                if (result != HttpStatus.SC_OK) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_HTTPStatus"), url.toExternalForm(), result));
                    return null;  //the license didn't download, we'll skip this license.
                }
                try {
                    InputStream responseStream = httpResponse.getEntity().getContent();
                    try {
                        // The stream is closed in the inner finally and the response released in
                        // the outer one, so both are freed even when parsing throws.
                        PolicyJarReader parser = new PolicyJarReader(false);
                        return parser.readContributorPolicy(responseStream);
                    } finally {
                        responseStream.close();
                    }
                } catch (TeamRepositoryException e) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseProcessFailed_Exception"), url.toExternalForm()), e);  //license invalid, we'll skip this license.
                    return null;
                }
            } finally {
                HttpClientUtil.cleanupResponse(httpResponse);
            }
        } catch (IOException exp) {
            LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_Exception"), url.toExternalForm()), exp);
        }
        return null;
    }

    /**
     * The body is read through a SignatureCheckingInputStream, so the signature covers exactly the
     * bytes the parser consumed. It can only be verified after parsing has read them all, which is
     * why parsing comes before the header check.
     */
    private ContributorLicensePolicy fetchPolicyWithoutTranslation(URL uri) {
        final HttpGet fetchPolicy = new HttpGet(uri.toExternalForm());
        try {
            HttpResponse httpResponse = executeMethod(fetchPolicy);
            try {
                int result = httpResponse.getStatusLine().getStatusCode();
                if (result != HttpStatus.SC_OK) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_HTTPStatus"), uri.toExternalForm(), result));  //$NON-NLS-1$
                    return null;  //the license didn't download, we'll skip this license.
                }
                try {
                    SignatureCheckingInputStream responseStream = new SignatureCheckingInputStream(httpResponse.getEntity().getContent());
                    try {
                        PolicyFileParser parser = new PolicyFileParser();
                        ContributorLicensePolicy policy = parser.parseContributorPolicy(responseStream);
                        // A policy is returned only when this header is present and its Base64
                        // value verifies against the streamed bytes; a missing header, a mismatch
                        // or a security error each yield null.
                        Header signatureHeader =  httpResponse.getFirstHeader(ILicenseConstants.SIGNATURE_ATTRIBUTE);
                        if (signatureHeader != null) {
                            String signatureString = signatureHeader.getValue();
                            // The header value is Base64 text, so it is turned into ASCII bytes
                            // and decoded into the raw signature bytes that Signature.verify
                            // expects.
                            byte signatureBytes[] = Base64.decode(signatureString.getBytes("ASCII"));
                            boolean valid = responseStream.verifySignature(signatureBytes);
                            if (!valid) {
                                LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.PolicyFileDoesntMatchSignature"), uri.toExternalForm()));
                                return null;  //the signature didn't match, we won't use the policy file
                            }
                        } else {
                            LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.MissingPolicySignature"), uri.toExternalForm()));
                            return null; //No signature on the policy file.
                        }
                        return policy; //we got a good license EXIT POINT
                    } finally {
                        responseStream.close();
                    }
                } catch (TeamRepositoryException e) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseProcessFailed_Exception"), uri.toExternalForm()), e);  //license invalid, we'll skip this license.
                    return null;
                } catch (GeneralSecurityException e) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.SecurityExceptionValidatingPolicy"), uri.toExternalForm()), e); //license signature validation failed
                    return null; 
                }
            } finally {
                HttpClientUtil.cleanupResponse(httpResponse);
            }
        } catch (IOException exp) {
            LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_Exception"), uri.toExternalForm()), exp);
        }
        return null;
    }
    
    /**
     * Attempts to check out the floating license policy.
     * @param license 
     * @param operationId
     * @throws LicenseNotGrantedException
     * @return true if a new license was granted, false if an existing lease was renewed
     */
    @SuppressWarnings({ "unchecked", "unused" })
    public boolean checkoutLicense(IContributor contributor, ContributorLicensePolicy license, String operationId, IRepoInfoProvider provider) throws LicenseNotGrantedException {
        ContributorPolicyPair pair = new ContributorPolicyPair(contributor, license);
        LicenseLease lease = pairToLicense.get(pair);
        if (lease != null) {
            if (!isLeaseExpired(lease)) {
                // Marks the reused lease for the next timer run; only leases queued here are
                // renewed, so a lease that is never reused simply runs out.
                leasesToExtend.put(lease, System.currentTimeMillis());
                return false;
            }
            // The two-argument remove drops the entry only if it still maps to this expired lease,
            // so a fresh lease that another thread just stored is kept.
            pairToLicense.remove(pair, lease);
        }
        // The body sent is
        // {"requestor":{"operationId":...,"userId":...,"repoRoot":...,"repoURL":...}}, with
        // repoURL left out when the provider returns null.
        final JSONObject requestor = new JSONObject();
        requestor.put("operationId", operationId); 
        requestor.put("userId", contributor.getUserId());
        requestor.put("repoRoot", provider.getRoot().getItemId().getUuidValue());
        String repoURL = provider.getURL();
        if (repoURL != null) {
            requestor.put("repoURL", repoURL);
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put("requestor", requestor);
        try {
            // The purchase id is URI-encoded into the path, and Locale.US keeps the formatted path
            // the same whatever the default locale.
            URL url = new URL(server, String.format(Locale.US, "service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses/%s/in-use", UriUtil.encode(license.getPurchaseId())));
            HttpPost checkoutLicense = new HttpPost(url.toExternalForm());
            StringEntity requestEntity = new StringEntity(wrapper.toString(),HttpUtil.CharsetEncoding.UTF8.toString());
            String contentType = HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(),HttpUtil.CharsetEncoding.UTF8.toString());
            requestEntity.setContentType(contentType);
            checkoutLicense.setEntity(requestEntity);
            HttpResponse httpResponse = executeMethod(checkoutLicense);
            try {
                int result = httpResponse.getStatusLine().getStatusCode();
                // A refusal carries its reason in the JSON "errorMessage"; if that body cannot be
                // read, the HTTP status is put in the message instead. Both cases throw
                // LicenseNotGrantedException.
                if (result != HttpStatus.SC_OK) {
                    try {
                        JSONObject obj = getResponseAsJSON(httpResponse);
                        String message = (String) obj.get("errorMessage");
                        throw new LicenseNotGrantedException(message);
                    } catch (IOException e) {
                        throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("FloatingLicenseClient.CheckoutFailure_ServerErrorResult"), result));
                    }
                }
                JSONObject obj = getResponseAsJSON(httpResponse);
                Long timeout = (Long) obj.get("timeoutPeriod");
                // Content-Location gives the lease resource, resolved against the checkout URL;
                // that absolute URL becomes the lease identity used for renewal, return and
                // termination.
                Header header = httpResponse.getFirstHeader("Content-Location");
                String contentLocation = header.getValue();
                URL absoluteURL = new URL(url,contentLocation);
                Calendar cal = Calendar.getInstance();
                // The expiry is now plus the server's timeoutPeriod in milliseconds; for example a
                // timeoutPeriod of 300000 gives an expiry five minutes after this line runs.
                cal.add(Calendar.MILLISECOND, timeout.intValue());
                LicenseLease newLease = new LicenseLease(absoluteURL);
                newLease.setDate(cal.getTime());
                newLease.setName(contributor.getName());
                newLease.setUserId(contributor.getUserId());
                // Replaces any lease stored for the pair; the new lease is not queued for renewal
                // until it is reused.
                pairToLicense.put(pair, newLease);
            } finally {
                HttpClientUtil.cleanupResponse(httpResponse);
            }
            return true;
        } catch (IOException e) {
            throw new LicenseNotGrantedException(Messages.getClientString("FloatingLicenseClient.CheckoutFailure_ServerCommunicationProblem"), e);
        }
        
    }

    /**
     * Every request goes through here so that lastException always reflects the latest transport
     * attempt; HTTP error statuses do not count as failures here.
     */
    private HttpResponse executeMethod(HttpRequestBase method) throws IOException {
        try{
            HttpResponse result = client.execute(method);
            lastException = null;
            return result;
        } catch(IOException e) {
            lastException = e;
            throw e;
        }
    }
    
    /**
     * Map key for pairToLicense. Two pairs are equal when the contributor item ids and the
     * policies' purchase ids are equal, so separate policy objects with the same purchase id share
     * one lease.
     */
    static class ContributorPolicyPair {
        private UUID contribUUID;
        private ContributorLicensePolicy license;
        
        ContributorPolicyPair(IContributorHandle contributor, ContributorLicensePolicy license) {
            this.contribUUID = contributor.getItemId();
            this.license = license;
        }

        public UUID getContribUUID() {
            return contribUUID;
        }

        public ContributorLicensePolicy getLicense() {
            return license;
        }

        @Override
        public int hashCode() {
            final UUID contribUUID = getContribUUID();
            String purchaseId = license.getPurchaseId();
            final int prime = 31;
            int result = 1;
            // The hash is 31 * (31 + uuidHash) + purchaseIdHash, with 0 in place of a null part,
            // which agrees with equals comparing the same two values.
            result = prime * result + ((contribUUID == null) ? 0 : contribUUID.hashCode());
            result = prime * result + ((purchaseId == null) ? 0 : purchaseId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ContributorPolicyPair other = (ContributorPolicyPair) obj;
            final UUID contribUUID = getContribUUID();
            if (contribUUID == null) {
                if (other.getContribUUID() != null)
                    return false;
            } else if (!contribUUID.equals(other.getContribUUID()))
                return false;
            String purchaseId = license.getPurchaseId();
            if (purchaseId == null) {
                if (other.license.getPurchaseId() != null)
                    return false;
            } else if (!purchaseId.equals(other.license.getPurchaseId()))
                return false;
            return true;
        }
    }
    
    /**
     * Counts distinct contributors holding a valid lease on a policy counted against the server
     * limit; for example one contributor leasing two counted policies gives 1.
     */
    public int getActiveContributorCount() {
        Set<UUID> uuids = new HashSet<UUID>(pairToLicense.size());
        Set<Map.Entry<ContributorPolicyPair, LicenseLease>> entrySet = pairToLicense.entrySet();
        for (Map.Entry<ContributorPolicyPair, LicenseLease> entry : entrySet) {
            LicenseLease license = entry.getValue();
            ContributorPolicyPair pair = entry.getKey();
            // Leases on uncounted policies are skipped before the expiry check, so expired ones of
            // that kind are not removed here.
            if (!pair.getLicense().isCountedInServerLimit()) {
                continue;
            }
            if (isLeaseExpired(license)) {
                // Removing while iterating is allowed because ConcurrentHashMap iterators are
                // weakly consistent; the conditional remove leaves alone an entry that another
                // thread has just replaced.
                pairToLicense.remove(pair, license);
            } else {
                uuids.add(pair.getContribUUID());
            }
        }
        return uuids.size();
    }

    /**
     * A lease whose expiry equals the current millisecond still counts as valid; only a strictly
     * earlier expiry counts as expired.
     */
    private boolean isLeaseExpired(LicenseLease license) {
        if (license.getDate().getTime() < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds a snapshot of the unexpired leases and drops expired ones on the way. Each DTO's id
     * is the lease URL in external form, which is the value terminateLease takes.
     */
    public List<LicenseLeaseDTO> getActiveLeases() {
        Set<Map.Entry<ContributorPolicyPair, LicenseLease>> entrySet = pairToLicense.entrySet();
        List<LicenseLeaseDTO> result = new ArrayList<LicenseLeaseDTO>(entrySet.size());
        for(Iterator<Map.Entry<ContributorPolicyPair, LicenseLease>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<ContributorPolicyPair, LicenseLease> entry = iterator.next();
            LicenseLease licenseLease = entry.getValue();
            if (isLeaseExpired(licenseLease)) {
                pairToLicense.remove(entry.getKey(),licenseLease);
            } else {
                final LicenseLeaseDTO leaseDto = RepositoryFactory.eINSTANCE.createLicenseLeaseDTO();
                ContributorPolicyPair pair = entry.getKey();
                leaseDto.setContributorUUID(pair.getContribUUID());
                ContributorLicensePolicy license = pair.getLicense();
                leaseDto.setLicenseId(license.getId());
                leaseDto.setLicenseName(license.getName());
                LicenseLease lease = entry.getValue();
                leaseDto.setEndDate(new Timestamp(lease.getDate().getTime()));
                leaseDto.setUserId(lease.getUserId());
                leaseDto.setUserName(lease.getName());
                leaseDto.setId(lease.getURL().toString());
                leaseDto.setCounted(license.isCountedInServerLimit());
                result.add(leaseDto);
            }
        }
        return result;
    }

    /**
     * The local entry is removed before the DELETE is sent, so the lease is forgotten here even if
     * the server call fails and throws.
     */
    public void returnLicense(IContributorHandle contributor, ContributorLicensePolicy license) throws TeamRepositoryException {
        ContributorPolicyPair pair = new ContributorPolicyPair(contributor,license);
        LicenseLease licenseLease = pairToLicense.remove(pair);
        if (licenseLease != null)  {
            returnLease(licenseLease);
        }
    }

    private void returnLease(LicenseLease licenseLease) throws TeamRepositoryException {
        // Dequeued first so that the timer does not renew a lease that is being given back.
        leasesToExtend.remove(licenseLease);
        HttpDelete method = new HttpDelete(licenseLease.getURL().toExternalForm());
        try {
            HttpResponse httpResponse = executeMethod(method);
            try {
                int result = httpResponse.getStatusLine().getStatusCode();
                if (result != HttpStatus.SC_OK) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FloatingLicenseClient.ReturnLicense_FailureHttpStatus"), result)); //$NON-NLS-1$
                }
            } finally {
                HttpClientUtil.cleanupResponse(httpResponse);
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.getClientString("FloatingLicenseClient.ReturnLicense_ConnectionFailure"), e);
        }
    }

    /**
     * Queries the same in-use resource that checkout posts to, by GET, and returns the parsed JSON
     * unchanged; a non-200 status or an I/O error throws.
     */
    public JSONObject getLicensesInUse(String policyId) throws TeamRepositoryException {
        try {
            URL url = new URL(server, String.format(Locale.US, "service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses/%s/in-use",UriUtil.encode(policyId)));
            HttpGet method = new HttpGet(url.toExternalForm());
            HttpResponse response = executeMethod(method);
            try {
                int result = response.getStatusLine().getStatusCode();
                if (result != HttpStatus.SC_OK) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FloatingLicenseClient.GetLicenseInUse_FailureHttpStatus"), result)); //$NON-NLS-1$
                }
                JSONObject resultObj = getResponseAsJSON(response);
                return resultObj;
            } finally {
                HttpClientUtil.cleanupResponse(response);
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.getClientString("FloatingLicenseClient.GetLicenseInUse_ConnectionFailure"), e);
        }
    }
    
    /**
     * Runs on the timer thread. Each lease is dequeued before its PUT, so a checkout that reuses
     * it meanwhile queues it again, and the outer loop repeats until the queue is empty. A failed
     * renewal is logged and not retried, so that lease expires unless it is reused again.
     */
    protected void extendLeases() {
        while (!leasesToExtend.isEmpty()) {
            for(java.util.Map.Entry<LicenseLease, Long> entry : leasesToExtend.entrySet()) {
                LicenseLease lease = entry.getKey();
                leasesToExtend.remove(lease);
                try {
                    extendLease(lease);
                } catch(Throwable e) {
                    LOG.info(Messages.getServerString("FloatingLicenseClient.Info_LeaseFailedToBeExtended"),e);
                }
            }
        }
        
    }

    /**
     * A successful PUT moves the expiry to now plus the returned timeoutPeriod, the same way
     * checkout sets it; a non-200 status or an I/O error throws and leaves the old expiry in
     * place.
     */
    private void extendLease(LicenseLease lease) throws TeamRepositoryException {
        String leaseLocation = lease.getURL().toExternalForm();
        HttpPut method = new HttpPut(leaseLocation);
        try {
            HttpResponse response = executeMethod(method);
            try {
                int result = response.getStatusLine().getStatusCode();
                if (result != HttpStatus.SC_OK) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.ExtendLease_FailureHttpStatus"), leaseLocation, result)); //$NON-NLS-1$
                }
                JSONObject obj = getResponseAsJSON(response);
                Long timeout = (Long) obj.get("timeoutPeriod");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MILLISECOND, timeout.intValue());
                lease.setDate(cal.getTime());
            } finally {
                HttpClientUtil.cleanupResponse(response);
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.ExtendLease_ConnectionFailure"), leaseLocation),e); //$NON-NLS-1$
        }
        
    }
    
    /**
     * The task is built outside the lock, and the old task is cancelled and the new one scheduled
     * inside it. The first run comes after one period, then one every period; for example 30000
     * runs 30 s after the call and then every 30 s. After stopRenewals the old task is still
     * cancelled but nothing new is scheduled.
     */
    public void setRenewalRate(final int renewalRateInMs) {
        TimerTask newTask =new TimerTask() {
            @Override
            public void run() {
                FloatingLicenseClient.this.extendLeases();
            }
        };
        synchronized(this) {
            if (extendLeaseTask != null) {
                extendLeaseTask.cancel();
            }
            if (timer == null) {
                return;
            }
            timer.scheduleAtFixedRate(newTask, renewalRateInMs,renewalRateInMs);
            extendLeaseTask = newTask;
        }
    }

    /**
     * Matches by the lease URL in external form and returns only the first match over the network;
     * the entry is removed through the iterator before the DELETE, so it is gone even if the
     * return fails.
     */
    public void terminateLease(String leaseId) throws TeamRepositoryException {
        for (Iterator<LicenseLease> iter = pairToLicense.values().iterator(); iter.hasNext(); ) {
            LicenseLease lease = iter.next();
            if (lease.getURL().toExternalForm().equals(leaseId)) {
                iter.remove();
                returnLease(lease);
                break;
            }
        }
    }

    /**
     * Cancelling discards scheduled runs and nulling the timer makes later calls, and later
     * setRenewalRate calls, return without scheduling, so calling this twice is harmless.
     */
    public void stopRenewals() {
        synchronized(this) {
            if (timer == null) {
                return;
            }
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * A lease is identified only by its URL, since hashCode and equals use nothing else; the
     * expiry can change in place while it is a map key or value without affecting lookups.
     */
    static class LicenseLease {
        private Date expiration;
        private URL url;
        private String userId;
        private String name;
        
        public LicenseLease(URL url) {
            super();
            this.url = url;
        }
        
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Date getDate() {
            return expiration;
        }
        public void setDate(Date date) {
            this.expiration = date;
        }
        public URL getURL() {
            return url;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final LicenseLease other = (LicenseLease) obj;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            return true;
        } 
    }
    
    
    /**
     * Passes reads through from the wrapped stream and feeds every byte returned to the policy
     * signature verifier, so verifySignature tests exactly what the caller consumed.
     */
    static class SignatureCheckingInputStream extends InputStream {
        private Signature signature;
        private InputStream input;

        SignatureCheckingInputStream(InputStream input) throws GeneralSecurityException {
            signature = PolicyJarReader.createPolicySignatureVerifier();
            this.input = input;
        }

        @Override
        public int read() throws IOException {
            int result = input.read();
            // End of stream (-1) is not a data byte, so nothing is added to the signature for it.
            if (result != -1) {
                try {
                    signature.update((byte)result);
                } catch (SignatureException e) {
                    //ignore, we'll check the signature later.
                }
            }
            return result;
        }

        @Override
        public int read(byte[] b) throws IOException {
            int count = input.read(b);
            // The update covers only the count bytes actually read, not the whole buffer; a count
            // of 0 adds nothing.
            if (count != -1) {
                try {
                    signature.update(b,0,count);
                } catch (SignatureException e) {
                    //ignore, we'll check the signature later.
                }
            }
            return count;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int count = input.read(b,off,len);
            if (count != -1) {
                try {
                    signature.update(b,off,count);
                } catch (SignatureException e) {
                    //ignore, we'll check the signature later.
                }
            }
            return count;
        }
        
        /**
         * Must be called after the content has been read, because the check covers only bytes
         * already fed through read.
         */
        public boolean verifySignature(byte signatureBytes[]) throws SignatureException {
            return signature.verify(signatureBytes);
        }

        @Override
        public void close() throws IOException {
            input.close();
            super.close();
        }
    }
    public String getServerURL() {
        return server.toExternalForm();
    }
    public Exception getLastException() {
        return lastException;
    }

}
