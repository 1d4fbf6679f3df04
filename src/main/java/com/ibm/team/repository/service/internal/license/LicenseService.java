package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseKeyHandle;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.model.query.BaseLicenseKeyQueryModel.LicenseKeyQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.BundleContext;

/**
 * The license service of the server: it checks operations against the installed license keys
 * ({@link ILicenseService}) and administers the keys and their assignment to contributors
 * ({@link ILicenseAdminService2}).
 * <p>
 * License keys are signed jars (see {@link PolicyJarReader}); they come from the
 * <code>licenseActivationKeys</code> extensions of installed bundles and from the keys uploaded
 * to the repository, which are kept as application managed {@link LicenseKey} items (an uploaded
 * server key replaces the bundled one and any earlier uploaded one). The
 * assignments of licenses to contributors and the purchased license counts are kept in one more
 * such item, {@link #STATE_DOCUMENT_ID}. The trial start dates are kept in the bundle's data area,
 * so that they survive a new database.
 * </p>
 * <p>
 * The current {@link LicenseState} is shared: {@link #loadLicenseState(Log)} gives it to callers
 * that run without this service (for example the configuration validators, which check the
 * database vendor before the database is reachable). Without any key, that state grants nothing.
 * </p>
 * <p>
 * The database services are optional prerequisites: without them (for example when no license
 * allows the database vendor) the service still checks operations against the bundled keys, and
 * what needs the database reports why it is not available.
 * </p>
 */
public class LicenseService extends AbstractService implements ILicenseService, ILicenseAdminService2 {

    /** Configuration property: URI of the floating license server, if any. */
    public static final String PROPERTY_FLOATING_LICENSE_SERVER_URI = "licenseService.floatingLicenseServerURI"; //$NON-NLS-1$

    /** The id of the license key item that holds the assignments and purchase counts. */
    public static final String STATE_DOCUMENT_ID = "com.ibm.team.repository.service.licenseAssignments"; //$NON-NLS-1$

    /** The id of the license key item that holds the server license key; a new one replaces it. */
    public static final String SERVER_KEY_ID = "com.ibm.team.repository.service.serverLicense"; //$NON-NLS-1$

    /** The extension point (of this bundle) whose licenseActivationKey elements name bundled keys. */
    public static final String KEY_EXTENSION_POINT = "licenseActivationKeys"; //$NON-NLS-1$

    private static final String BUNDLE_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String TRIALS_FILE = "license-trials.properties"; //$NON-NLS-1$
    /**
     * Document entries are "assigned.<contributor UUID>" mapped to comma-separated license ids,
     * for example "a,b".
     */
    private static final String ASSIGNED_PREFIX = "assigned."; //$NON-NLS-1$
    /**
     * Document entries are "purchased.<policy id>" mapped to the purchased count as a decimal
     * string.
     */
    private static final String PURCHASED_PREFIX = "purchased."; //$NON-NLS-1$
    private static final String ADMINS = "JazzAdmins"; //$NON-NLS-1$
    private static final String KEY_CONTENT_TYPE = "application/java-archive"; //$NON-NLS-1$
    private static final String STATE_CONTENT_TYPE = "text/plain"; //$NON-NLS-1$
    private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
    private static final int PAGE_SIZE = 256;

    private static final IItemType LICENSE_KEY_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            "LicenseKey", RepositoryPackage.eINSTANCE.getNsURI()); //$NON-NLS-1$

    /**
     * LOCK guards the static fields. Instance fields are guarded by this. reload takes the two
     * locks one after the other, never nested.
     */
    private static final Object LOCK = new Object();

    /** The state last loaded, shared with the callers of loadLicenseState; guarded by LOCK. */
    private static LicenseState sharedState;

    /** Process-wide trial store; guarded by LOCK. */
    private static TrialLicenseManager trialManager;

    /** Assignments and purchase counts; guarded by this. */
    private Properties document = new Properties();

    /** Whether the document was read from the repository; guarded by this. */
    private boolean documentLoaded;

    /**
     * This is null when no floating server URI is configured or the URI was refused. Methods copy
     * it to a local once, because stopFloatingClient may clear it.
     */
    private FloatingLicenseClient floatingClient;

    /** Whether a database service was bound since the stored keys were last read. */
    private volatile boolean databaseServiceAcquired;

    /** The optional prerequisites that reading and storing keys needs. */
    private static final Class<?>[] DATABASE_SERVICES = { IConnectionPoolService.class, IQueryService.class,
            IRepositoryItemService.class, IContentService.class, IInternalContentService.class };

    /**
     * An action on license items, run while the current thread may access them.
     */
    private interface ILicenseItemAction<T> {
        T run() throws TeamRepositoryException;
    }

    /**
     * A trial store kept in a properties file (when the bundle has a data area).
     */
    private static final class StoredTrialLicenseManager extends TrialLicenseManager {
        private final File file;

        StoredTrialLicenseManager(File file, Properties properties) {
            super(properties);
            this.file = file;
        }

        @Override
        protected void storeProperties(Properties properties) throws IOException {
            // The file is null when the bundle has no data area. Trial dates are then kept only in
            // memory.
            if (file == null) {
                return;
            }
            OutputStream output = new FileOutputStream(file);
            try {
                properties.store(output, null);
            } finally {
                output.close();
            }
        }
    }

    /**
     * Returns the current license state. When no license service has loaded one yet, the state is
     * built from the keys of the installed bundles.
     *
     * @param log where problems with single keys are reported
     * @return the license state, never <code>null</code>
     */
    public static LicenseState loadLicenseState(Log log) {
        synchronized (LOCK) {
            // The first caller without a loaded state gets one built from the bundled keys only,
            // with no database provider. reload replaces it later.
            if (sharedState == null) {
                sharedState = buildState(readBundledKeys(log), null, log);
            }
            return sharedState;
        }
    }

    /**
     * Fetches a stored license key item, which only the license code may read.
     *
     * @param itemService the item service to fetch with
     * @param handle the handle of the key
     * @return the complete key
     * @throws TeamRepositoryException if it cannot be fetched
     */
    public static LicenseKey fetchLicenseKey(final IRepositoryItemService itemService, final LicenseKeyHandle handle)
            throws TeamRepositoryException {
        return withItemAccess(new ILicenseItemAction<LicenseKey>() {
            public LicenseKey run() throws TeamRepositoryException {
                return (LicenseKey) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            }
        });
    }

    @Override
    protected void activate() {
        super.activate();
        // The client is started before reload, so that addFloatingPolicies can add the floating
        // server's types.
        startFloatingClient();
        reloadAndLog();
    }

    @Override
    protected void configurationChanged() {
        // The client is restarted so that a changed URI takes effect. The reload then picks up the
        // floating types of the new server.
        stopFloatingClient();
        startFloatingClient();
        reloadAndLog();
    }

    /**
     * Notes that a database service arrived; the stored keys are read at the next check.
     */
    @Override
    protected void optionalServiceAcquired(String serviceName, Object serviceInstance) {
        // Only a flag is set here. getState reads the stored keys once all DATABASE_SERVICES are
        // bound, because one arriving service is not enough.
        databaseServiceAcquired = true;
    }

    @Override
    protected void deactivate() {
        stopFloatingClient();
        synchronized (LOCK) {
            // Clearing the state makes the next loadLicenseState rebuild from the bundled keys
            // instead of keeping the stored keys of a stopped service.
            sharedState = null;
        }
        super.deactivate();
    }

    /*
     * ILicenseService
     */

    /**
     * Checks the operation against the licenses of the authenticated contributor; outside a
     * request, against all licenses of the server. A floating license is checked out from the
     * floating license server.
     */
    public void assertLicense(String operationId) throws LicenseNotGrantedException {
        LicenseState state = getState();
        IContributorHandle contributor = getAuthenticatedContributor();
        if (contributor == null) {
            state.assertLicense(operationId);
            return;
        }
        // Returns the id of the license that allowed the operation, so that the id can be checked
        // for floating use.
        String licenseId = state.assertLicense(operationId, getAssigned(contributor));
        ContributorLicensePolicy policy = state.getContributorPolicy(licenseId);
        // Only floating licenses served by another server are checked out. Local floating ones are
        // handed out by this server.
        if (policy != null && policy.isFloating() && !policy.isLocal()) {
            checkoutFloatingLicense(contributor, policy, operationId);
        }
    }

    /*
     * ILicenseAdminService
     */

    public void addLicense(byte[] licenseKey) throws TeamRepositoryException {
        assertAdmin();
        LicensePolicy policy = readPolicy(licenseKey);
        if (policy instanceof ContributorLicensePolicy && ((ContributorLicensePolicy) policy).isFloating()) {
            // A floating key is only accepted while the current licenses allow floating licenses.
            // Otherwise this throws before anything is stored.
            getState().assertLicense(ILicenseConstants.OPERATION_ID_FLOATING_LICENSES);
        }
        storeKey(getKeyId(policy), licenseKey);
        // The reload puts the new key into the shared state.
        reload();
    }

    /**
     * Refuses unknown, default and served floating licenses, disabled or expired ones, and
     * assignments beyond the licensed counts.
     */
    public void assignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
        assertAdmin();
        // The document is loaded before the checks, so the counts come from the stored assignments
        // and not from an empty document.
        ensureDocumentLoaded();
        LicenseState state = getState();
        ContributorLicensePolicy policy = state.getContributorPolicy(licenseId);
        // Default licenses and floating licenses served by this server cannot be assigned, and are
        // reported as unknown.
        if (policy == null || policy.isDefault() || (policy.isFloating() && policy.isLocal())) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.UnknownLicense"), licenseId)); //$NON-NLS-1$
        }
        if (state.getServerPolicy() == null) {
            throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.NoServerLicense")); //$NON-NLS-1$
        }
        String disabled = state.getDisabled(policy);
        if (disabled != null) {
            throw new LicenseNotGrantedException(disabled);
        }
        if (state.isLicenseExpired(policy)) {
            throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.OperationDeniedBecauseOfExpiredCAL")); //$NON-NLS-1$
        }
        // The count checks and the write share one lock, so two concurrent assignments cannot both
        // take the last free license.
        synchronized (this) {
            Set<String> assigned = getAssigned(contributor);
            // Assigning a license the contributor already holds does nothing and checks no counts.
            if (assigned.contains(licenseId)) {
                return;
            }
            if (!policy.isFloating()) {
                int total = getTotalCount(state, policy);
                // -1 means no limit. For example, a total of 5 with 5 holders refuses a sixth.
                if (total != -1 && getLicensedIds(licenseId).size() >= total) {
                    throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("LicenseService.NoLicensesLeft"), policy.getName())); //$NON-NLS-1$
                }
            }
            // The server limit counts contributors, not licenses. A contributor who already holds
            // a counted license adds nothing.
            if (policy.isCountedInServerLimit() && !isCounted(state, assigned)) {
                int max = state.getMaxServerContributors();
                // For example, with max 10 and 10 counted contributors, an eleventh is refused.
                if (max != -1 && countCountedContributors(state) >= max) {
                    throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("LicenseService.ServerUserLimitReached"), max)); //$NON-NLS-1$
                }
            }
            assigned.add(licenseId);
            setAssigned(contributor, assigned);
        }
    }

    public void unassignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
        assertAdmin();
        ensureDocumentLoaded();
        synchronized (this) {
            Set<String> assigned = getAssigned(contributor);
            // If the license was not assigned, nothing is stored and nothing is returned to the
            // floating server.
            if (!assigned.remove(licenseId)) {
                return;
            }
            setAssigned(contributor, assigned);
        }
        // This runs outside the lock, so the call to the floating server does not hold this.
        returnFloatingLicense(contributor, licenseId);
    }

    public void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException {
        assertAdmin();
        ensureDocumentLoaded();
        Set<String> assigned;
        synchronized (this) {
            // The old set is kept so that floating leases can be returned after the lock is
            // released.
            assigned = getAssigned(contributor);
            if (assigned.isEmpty()) {
                return;
            }
            setAssigned(contributor, Collections.<String> emptySet());
        }
        for (String licenseId : assigned) {
            returnFloatingLicense(contributor, licenseId);
        }
    }

    public IContributorHandle[] getLicensedContributors(String licenseId) throws TeamRepositoryException {
        List<String> ids = getLicensedIds(licenseId);
        IContributorHandle[] result = new IContributorHandle[ids.size()];
        for (int i = 0; i < result.length; i++) {
            // The ids are the UUID values taken from the document keys.
            result[i] = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(ids.get(i)), null);
        }
        return result;
    }

    public boolean isValidLicense(String licenseId) throws TeamRepositoryException {
        // Only ids of contributor policies count here. A purchase id gives false.
        return getState().getContributorPolicy(licenseId) != null;
    }

    /*
     * ILicenseAdminService2
     */

    public IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException {
        return getTypes(getState(), false);
    }

    public IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException {
        return getTypes(getState(), true);
    }

    public ServerLicenseTypeDTO getServerLicenseType() throws TeamRepositoryException {
        LicenseState state = getState();
        if (state.getServerPolicy() == null) {
            throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.NoServerLicense")); //$NON-NLS-1$
        }
        return state.getServerLicenseDTO();
    }

    public String getFloatingSetupStatus() throws TeamRepositoryException {
        FloatingLicenseClient client = floatingClient;
        if (client == null) {
            return Messages.getClientString("LicenseService.FloatingServerNotConfigured"); //$NON-NLS-1$
        }
        Exception problem = client.getLastException();
        if (problem != null) {
            return NLS.bind(Messages.getClientString("LicenseService.FloatingServerFailed"), client.getServerURL(), problem.getMessage()); //$NON-NLS-1$
        }
        return NLS.bind(Messages.getClientString("LicenseService.FloatingServerConnected"), client.getServerURL()); //$NON-NLS-1$
    }

    public synchronized String[] getAssignedLicenses(IContributorHandle contributor) throws TeamRepositoryException {
        Set<String> assigned = getAssigned(contributor);
        return assigned.toArray(new String[assigned.size()]);
    }

    /**
     * Returns how many licenses of the type the server may hand out: the included ones plus the
     * purchased ones, at most the licensed maximum. No limit is reported as
     * {@link Integer#MAX_VALUE}.
     */
    public int getTotalUserCount(String licenseId) throws TeamRepositoryException {
        LicenseState state = getState();
        int total = getTotalCount(state, getPolicyOrPurchase(state, licenseId));
        // -1 (no limit) is reported as Integer.MAX_VALUE.
        return total == -1 ? Integer.MAX_VALUE : total;
    }

    @SuppressWarnings("unchecked")
    public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
        UsedLicenseInfoDTO info = (UsedLicenseInfoDTO) EcoreUtil.create(RepositoryPackage.eINSTANCE.getUsedLicenseInfoDTO());
        FloatingLicenseClient client = floatingClient;
        if (client != null) {
            info.getLeases().addAll(client.getActiveLeases());
        }
        return info;
    }

    /**
     * Reads the uploaded key files (temporary files of the license upload), checks them together
     * with the installed keys and, when committing, installs them. The given operations must stay
     * allowed with the new keys.
     */
    public ILicensesInfo2 addLicenses2(String[] licenseFiles, Boolean commit, String[] operationIds) throws TeamRepositoryException {
        assertAdmin();
        LicenseState candidate;
        try {
            // Checks run on a copy, so a refused upload leaves the shared state unchanged.
            candidate = getState().createCopy();
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        List<byte[]> keys = new ArrayList<byte[]>();
        List<LicensePolicy> policies = new ArrayList<LicensePolicy>();
        for (String licenseFile : licenseFiles) {
            byte[] key = readUploadedFile(licenseFile);
            LicensePolicy policy = readPolicy(key);
            // Keys are added one at a time, so a floating key is checked against a server key
            // given earlier in the same upload.
            addPolicy(candidate, policy);
            if (policy instanceof ContributorLicensePolicy && ((ContributorLicensePolicy) policy).isFloating()) {
                candidate.assertLicense(ILicenseConstants.OPERATION_ID_FLOATING_LICENSES);
            }
            keys.add(key);
            policies.add(policy);
        }
        if (operationIds != null) {
            for (String operationId : operationIds) {
                // Each given operation must stay allowed with the new keys. Otherwise this throws
                // before anything is stored.
                candidate.assertLicense(operationId);
            }
        }
        // A null or false commit is a dry run: nothing is stored and the files are kept.
        if (!Boolean.TRUE.equals(commit)) {
            return createInfo(candidate);
        }
        for (int i = 0; i < keys.size(); i++) {
            // Keys are stored only after every key and operation has passed.
            storeKey(getKeyId(policies.get(i)), keys.get(i));
        }
        for (String licenseFile : licenseFiles) {
            // The delete result is ignored. The keys are already stored.
            new File(licenseFile).delete();
        }
        reload();
        // The result is reported from the reloaded state, not from the candidate.
        return createInfo(getState());
    }

    public void setLicensePurchaseCount(String licenseId, Integer count) throws TeamRepositoryException {
        assertAdmin();
        ensureDocumentLoaded();
        LicenseState state = getState();
        ContributorLicensePolicy policy = getPolicyOrPurchase(state, licenseId);
        // -1 means the policy sets no maximum.
        int max = getCount(policy.getMaxUsers(), state, -1);
        // A null, negative or over-maximum count is refused. With a maximum of 50, 51 is refused
        // and 0 is allowed.
        if (count == null || count.intValue() < 0 || (max != -1 && count.intValue() > max)) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.InvalidPurchaseCount"), count, policy.getName())); //$NON-NLS-1$
        }
        synchronized (this) {
            Properties changed = copyDocument();
            // The count is stored under the policy id, even when licenseId was the purchase id.
            changed.setProperty(PURCHASED_PREFIX + policy.getId(), count.toString());
            storeDocument(changed);
        }
    }

    public void terminateLease(String leaseId) throws TeamRepositoryException {
        assertAdmin();
        FloatingLicenseClient client = floatingClient;
        if (client == null) {
            throw new TeamRepositoryException(Messages.getClientString("LicenseService.FloatingServerNotConfigured")); //$NON-NLS-1$
        }
        client.terminateLease(leaseId);
    }

    /*
     * License state
     */

    private LicenseState getState() {
        if (databaseServiceAcquired && isDatabaseBound()) {
            // The flag is cleared before reloading, so a service bound during the reload sets it
            // again.
            databaseServiceAcquired = false;
            reloadAndLog();
        }
        return loadLicenseState(getLog());
    }

    /**
     * Reloads; without the database only the bundled keys count, which the services that need
     * the database report themselves, so that is only noted here.
     */
    private void reloadAndLog() {
        try {
            reload();
        } catch (TeamRepositoryException e) {
            // A failure without the database is expected and only logged at debug level.
            if (isDatabaseBound()) {
                getLog().error(e.getMessage(), e);
            } else {
                getLog().debug(e.getMessage(), e);
            }
        }
    }

    private boolean isDatabaseBound() {
        for (Class<?> service : DATABASE_SERVICES) {
            if (getService(service.getName()) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws, with the reason the service registry gives (for example the connection pool's
     * refusal of the database vendor), unless all database services are bound.
     */
    private void assertDatabase() throws TeamRepositoryException {
        for (Class<?> service : DATABASE_SERVICES) {
            if (getService(service.getName()) == null) {
                try {
                    // The registry is asked only for its refusal message. If it returns normally,
                    // the service exists but is not bound here yet.
                    OsgiServicesManager.INSTANCE.getService(service.getName());
                } catch (TeamServiceRegistryException e) {
                    throw new TeamRepositoryException(e.getMessage(), e);
                }
                // registered, but not bound to this service yet
                throw new TeamRepositoryException(NLS.bind("The service ''{0}'' is not available yet.", service.getName())); //$NON-NLS-1$
            }
        }
    }

    /**
     * Rebuilds the shared state from the bundled keys, the stored keys and the floating license
     * server, and reads the assignments again.
     */
    private void reload() throws TeamRepositoryException {
        // Stored keys are appended after the bundled ones, so an uploaded server key comes later
        // and wins in buildState.
        List<byte[]> keys = readBundledKeys(getLog());
        Properties newDocument = new Properties();
        TeamRepositoryException failure = null;
        try {
            assertDatabase();
            keys.addAll(readStoredKeys(newDocument));
        } catch (TeamRepositoryException e) {
            // The failure is remembered, so a state is still built from the bundled keys.
            failure = e;
        }
        IConnectionPoolService pool = (IConnectionPoolService) getService(IConnectionPoolService.class.getName());
        IDbProvider provider = pool == null ? null : pool.getProvider();
        LicenseState state = buildState(keys, provider, getLog());
        addFloatingPolicies(state);
        synchronized (LOCK) {
            // The state is published before the failure is thrown, so checks keep working with the
            // bundled keys.
            sharedState = state;
        }
        if (failure != null) {
            // the assignments read before are kept, so that no later change overwrites the
            // stored ones with an empty document
            throw failure;
        }
        // On failure this point is never reached, so documentLoaded keeps its old value.
        synchronized (this) {
            document = newDocument;
            documentLoaded = true;
        }
    }

    private static LicenseState buildState(List<byte[]> keys, IDbProvider provider, Log log) {
        // All states share the one trial manager, so trial start dates outlive reloads.
        LicenseState state = new LicenseState(getTrialManager(log), provider);
        List<LicensePolicy> policies = new ArrayList<LicensePolicy>(keys.size());
        int servers = 0;
        for (byte[] key : keys) {
            try {
                LicensePolicy policy = readPolicy(key);
                // server policies go first, in key order (the last one wins), so that the client
                // access licenses are checked against the server license
                if (policy instanceof ServerLicensePolicy) {
                    // The counter is the insertion index. Keys C1, S1, C2, S2 give the order S1,
                    // S2, C1, C2.
                    policies.add(servers++, policy);
                } else {
                    policies.add(policy);
                }
            } catch (TeamRepositoryException e) {
                // A key that cannot be read is logged and skipped. The other keys still count.
                log.warn(e.getMessage(), e);
            }
        }
        for (LicensePolicy policy : policies) {
            try {
                addPolicy(state, policy);
            } catch (TeamRepositoryException e) {
                // A policy the state refuses is logged and skipped.
                log.warn(e.getMessage(), e);
            }
        }
        return state;
    }

    private static void addPolicy(LicenseState state, LicensePolicy policy) throws TeamRepositoryException {
        try {
            if (policy instanceof ServerLicensePolicy) {
                state.addLicense((ServerLicensePolicy) policy);
            } else {
                state.addLicense((ContributorLicensePolicy) policy);
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Reads a key, checking its signature; a key is either a server or a client access license.
     */
    private static LicensePolicy readPolicy(byte[] key) throws TeamRepositoryException {
        PolicyJarReader reader = new PolicyJarReader();
        try {
            try {
                // The server form is tried first. Each attempt gets a fresh stream, because the
                // first read uses up the one before. Failing both gives one message.
                return reader.readServerPolicy(new ByteArrayInputStream(key));
            } catch (TeamRepositoryException notServer) {
                return reader.readContributorPolicy(new ByteArrayInputStream(key));
            }
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.UnknownUploadedKeyType"), e); //$NON-NLS-1$
        } catch (RuntimeException e) {
            // e.g. a rule with an invalid pattern
            throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.UnknownUploadedKeyType"), e); //$NON-NLS-1$
        }
    }

    /**
     * Client access keys are stored under their policy id, the server key under one fixed id.
     */
    private static String getKeyId(LicensePolicy policy) {
        return policy instanceof ServerLicensePolicy ? SERVER_KEY_ID : policy.getId();
    }

    private static TrialLicenseManager getTrialManager(Log log) {
        synchronized (LOCK) {
            if (trialManager == null) {
                File file = null;
                Properties properties = new Properties();
                BundleContext context = RepoServiceBundleActivator.getBundleContext();
                if (context != null) {
                    // getDataFile returns null when the framework gives the bundle no data area.
                    file = context.getDataFile(TRIALS_FILE);
                }
                // With no file yet, the store starts empty and the file is created at the first
                // store.
                if (file != null && file.isFile()) {
                    try {
                        InputStream input = new FileInputStream(file);
                        try {
                            properties.load(input);
                        } finally {
                            input.close();
                        }
                    } catch (IOException e) {
                        // An unreadable file is logged, and the trials start empty.
                        log.warn(e.getMessage(), e);
                    }
                }
                // The manager is created once per process. Later calls reuse it, and its log
                // argument is then ignored.
                trialManager = new StoredTrialLicenseManager(file, properties);
            }
            return trialManager;
        }
    }

    /**
     * Reads the keys named by the licenseActivationKey elements of the installed bundles.
     */
    private static List<byte[]> readBundledKeys(Log log) {
        List<byte[]> keys = new ArrayList<byte[]>();
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        // Without an extension registry there are no bundled keys.
        if (registry == null) {
            return keys;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(BUNDLE_ID, KEY_EXTENSION_POINT)) {
            try {
                InputStream input = new LicenseKeyElementDescriptor(element).getKeyURL().openStream();
                try {
                    keys.add(readAll(input));
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                log.warn(e.getMessage(), e);
            } catch (RuntimeException e) {
                // A broken element is logged and skipped. The remaining elements are still read.
                log.warn(e.getMessage(), e);
            }
        }
        return keys;
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    /**
     * Reads an uploaded key. Only files in the temporary folder, where the upload service puts
     * them, are read.
     */
    private byte[] readUploadedFile(String fileName) throws TeamRepositoryException {
        try {
            // Canonical paths resolve ".." and links before the check, so /tmp/../etc/x has the
            // parent /etc and is refused.
            File file = new File(fileName).getCanonicalFile();
            File tempFolder = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(); //$NON-NLS-1$
            // Only direct children of the temporary folder are accepted, not files in its
            // subfolders.
            if (!tempFolder.equals(file.getParentFile()) || !file.isFile()) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.UploadedFileNotFound"), fileName)); //$NON-NLS-1$
            }
            InputStream input = new FileInputStream(file);
            try {
                return readAll(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.UploadedFileNotFound"), fileName), e); //$NON-NLS-1$
        }
    }

    /*
     * Stored keys and the assignment document
     */

    /**
     * Reads all stored keys; the assignment document is loaded into the given properties.
     */
    private List<byte[]> readStoredKeys(final Properties documentProperties) throws TeamRepositoryException {
        final IQueryService queryService = getService(IQueryService.class);
        return withItemAccess(new ILicenseItemAction<List<byte[]>>() {
            public List<byte[]> run() throws TeamRepositoryException {
                List<byte[]> keys = new ArrayList<byte[]>();
                IItemQuery query = IItemQuery.FACTORY.newInstance(LicenseKeyQueryModel.ROOT);
                // The query ignores permissions. Only the item access granted by withItemAccess
                // lets the items be read.
                IItemQueryPage page = queryService.queryItemsPermissionsUnAware(query, new Object[0], PAGE_SIZE);
                while (page != null) {
                    for (Object handle : page.getItemHandles()) {
                        LicenseKey key = (LicenseKey) getService(IRepositoryItemService.class).fetchItem(
                                (IItemHandle) handle, IRepositoryItemService.COMPLETE);
                        byte[] bytes = readContent(key.getContent());
                        // The assignment document is kept out of the key list.
                        if (STATE_DOCUMENT_ID.equals(key.getId())) {
                            try {
                                documentProperties.load(new ByteArrayInputStream(bytes));
                            } catch (IOException e) {
                                throw new TeamRepositoryException(e);
                            }
                        } else {
                            keys.add(bytes);
                        }
                    }
                    // A null page ends the loop.
                    page = page.hasNext() ? (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE) : null;
                }
                return keys;
            }
        });
    }

    private byte[] readContent(IContent content) throws TeamRepositoryException {
        // The raw length is only a starting capacity. A negative length becomes 0.
        ByteArrayOutputStream output = new ByteArrayOutputStream((int) Math.max(0, content.getRawLength()));
        getService(IInternalContentService.class).retrieveApplicationManagedContent(content, output);
        return output.toByteArray();
    }

    /**
     * Saves the bytes as the license key item with the given id, creating it if needed.
     */
    private void storeKey(final String id, final byte[] bytes) throws TeamRepositoryException {
        assertDatabase();
        final IQueryService queryService = getService(IQueryService.class);
        final IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        final String contentType = STATE_DOCUMENT_ID.equals(id) ? STATE_CONTENT_TYPE : KEY_CONTENT_TYPE;
        withItemAccess(new ILicenseItemAction<Object>() {
            public Object run() throws TeamRepositoryException {
                LicenseKeyQueryModel model = LicenseKeyQueryModel.ROOT;
                IItemQuery query = IItemQuery.FACTORY.newInstance(model);
                query.filter(model.id()._eq(query.newStringArg()));
                // Ids are kept unique, so one result is enough.
                IItemQueryPage page = queryService.queryItemsPermissionsUnAware(query, new Object[] { id }, 1);
                LicenseKey key;
                if (page.getSize() > 0) {
                    LicenseKey stored = (LicenseKey) itemService.fetchItem((IItemHandle) page.getItemHandles().get(0),
                            IRepositoryItemService.COMPLETE);
                    // An existing item is updated through a working copy instead of a second item
                    // with the same id being added.
                    key = (LicenseKey) stored.getWorkingCopy();
                } else {
                    key = (LicenseKey) LICENSE_KEY_TYPE.createItem();
                    key.setId(id);
                    key.setContextId(IContext.APPLICATION_MANAGED);
                }
                IContent content = getService(IContentService.class).storeContent(contentType, ENCODING,
                        new ByteArrayInputStream(bytes), bytes.length);
                key.setContent(content);
                itemService.saveItem(key);
                return null;
            }
        });
    }

    /**
     * Reads the stored assignments if that failed before, so that no change is made on top of an
     * incomplete document.
     */
    private void ensureDocumentLoaded() throws TeamRepositoryException {
        boolean loaded;
        synchronized (this) {
            loaded = documentLoaded;
        }
        // The flag is read under the lock but reload runs outside it, so two threads may both
        // reload.
        if (!loaded) {
            reload();
        }
    }

    private Properties copyDocument() {
        Properties copy = new Properties();
        // Changes are made on a copy, so the current document stays unchanged if storing fails.
        copy.putAll(document);
        return copy;
    }

    /** Saves the changed document, then makes it current; call holding this. */
    private void storeDocument(Properties changed) throws TeamRepositoryException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            changed.store(output, null);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        // The document is stored before it is made current. If storeKey throws, the old document
        // stays current.
        storeKey(STATE_DOCUMENT_ID, output.toByteArray());
        document = changed;
    }

    /** Returns a modifiable copy of the licenses assigned to the contributor. */
    private synchronized Set<String> getAssigned(IContributorHandle contributor) {
        Set<String> result = new LinkedHashSet<String>();
        String value = document.getProperty(ASSIGNED_PREFIX + contributor.getItemId().getUuidValue());
        if (value != null) {
            // Empty pieces are skipped and duplicates dropped: "a,,b,a" gives {a, b}, in stored
            // order.
            for (String id : value.split(",")) { //$NON-NLS-1$
                if (id.length() > 0) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    private void setAssigned(IContributorHandle contributor, Set<String> licenseIds) throws TeamRepositoryException {
        Properties changed = copyDocument();
        String key = ASSIGNED_PREFIX + contributor.getItemId().getUuidValue();
        if (licenseIds.isEmpty()) {
            // With no licenses left, the entry is removed instead of being stored with an empty
            // value.
            changed.remove(key);
        } else {
            StringBuilder value = new StringBuilder();
            for (String id : licenseIds) {
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(id);
            }
            changed.setProperty(key, value.toString());
        }
        storeDocument(changed);
    }

    /** Returns the ids (UUID values) of the contributors holding the license. */
    private synchronized List<String> getLicensedIds(String licenseId) {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<Object, Object> entry : document.entrySet()) {
            String key = (String) entry.getKey();
            if (key.startsWith(ASSIGNED_PREFIX)
                    && Arrays.asList(((String) entry.getValue()).split(",")).contains(licenseId)) { //$NON-NLS-1$
                result.add(key.substring(ASSIGNED_PREFIX.length()));
            }
        }
        return result;
    }

    private static boolean isCounted(LicenseState state, Collection<String> licenseIds) {
        for (String id : licenseIds) {
            ContributorLicensePolicy policy = state.getContributorPolicy(id);
            // Ids with no policy in the current state, such as removed keys, do not count.
            if (policy != null && policy.isCountedInServerLimit()) {
                return true;
            }
        }
        return false;
    }

    private synchronized int countCountedContributors(LicenseState state) {
        int count = 0;
        for (Map.Entry<Object, Object> entry : document.entrySet()) {
            if (((String) entry.getKey()).startsWith(ASSIGNED_PREFIX)
                    && isCounted(state, Arrays.asList(((String) entry.getValue()).split(",")))) { //$NON-NLS-1$
                count++;
            }
        }
        return count;
    }

    /*
     * Counts and types
     */

    private static int getCount(String count, LicenseState state, int missing) {
        if (count == null) {
            return missing;
        }
        // Without a server policy, -1 is passed as the server maximum.
        int serverMax = state.getServerPolicy() == null ? -1 : state.getMaxServerContributors();
        return LicenseState.getCALCount(count, serverMax);
    }

    /**
     * Included plus purchased licenses, at most the maximum; -1 means no limit.
     */
    private int getTotalCount(LicenseState state, ContributorLicensePolicy policy) {
        // The evaluation maximum applies only when a server license exists and the policy is in
        // evaluation.
        String maxString = state.getServerPolicy() != null && state.isEvaluation(policy)
                ? policy.getMaxEvaluationUsers() : policy.getMaxUsers();
        int max = getCount(maxString, state, -1);
        int free = getCount(policy.getFreeUsers(), state, 0);
        int total = free;
        // Unlimited free licenses (-1) make purchases irrelevant.
        if (free != -1) {
            String purchased;
            synchronized (this) {
                purchased = document.getProperty(PURCHASED_PREFIX + policy.getId());
            }
            // For example, 5 free and 10 purchased give 15. A maximum of 12 then cuts this to 12.
            total += purchased == null ? 0 : Integer.parseInt(purchased);
        }
        // The maximum also caps unlimited free licenses.
        if (max != -1 && (total == -1 || total > max)) {
            total = max;
        }
        return total;
    }

    private ContributorLicensePolicy getPolicyOrPurchase(LicenseState state, String licenseId) throws TeamRepositoryException {
        ContributorLicensePolicy policy = state.getContributorPolicy(licenseId);
        if (policy == null) {
            for (ContributorLicensePolicy each : state.getContributorPolicies().values()) {
                // The id may be a purchase id. A null id never matches and is refused as unknown.
                if (licenseId != null && licenseId.equals(each.getPurchaseId())) {
                    return each;
                }
            }
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.UnknownLicense"), licenseId)); //$NON-NLS-1$
        }
        return policy;
    }

    /**
     * The non-default license types (floating ones served by this server, or the others) with
     * their use and total counts; none without a server license.
     */
    private IContributorLicenseType[] getTypes(LicenseState state, boolean localFloating) {
        // Without a server license, no types are listed.
        if (state.getServerPolicy() == null) {
            return new IContributorLicenseType[0];
        }
        Collection<ContributorLicenseTypeDTO> types = state.getContributorTypeDTOs(localFloating).values();
        for (ContributorLicenseTypeDTO type : types) {
            // Type ids are policy ids, so the same id finds both the holders and the policy.
            type.setUsed(getLicensedIds(type.getId()).size());
            type.setTotal(getTotalCount(state, state.getContributorPolicy(type.getId())));
        }
        return types.toArray(new IContributorLicenseType[types.size()]);
    }

    @SuppressWarnings("unchecked")
    private ILicensesInfo2 createInfo(LicenseState state) throws TeamRepositoryException {
        LicensesInfo2DTO info = RepositoryFactory.eINSTANCE.createLicensesInfo2DTO();
        Collections.addAll(info.getTypes(), getTypes(state, false));
        Collections.addAll(info.getFloatingLicenseTypes(), getTypes(state, true));
        if (state.getServerPolicy() != null) {
            info.setServerLicense(state.getServerLicenseDTO());
        }
        info.setFloatingSetupStatus(getFloatingSetupStatus());
        return info;
    }

    /*
     * Floating licenses
     */

    private void startFloatingClient() {
        String uri = getStringConfigProperty(PROPERTY_FLOATING_LICENSE_SERVER_URI);
        if (uri != null && uri.trim().length() > 0) {
            try {
                // A refused URI is logged and the client stays null. The service then runs without
                // floating licenses.
                floatingClient = new FloatingLicenseClient(uri.trim());
            } catch (IllegalArgumentException e) {
                getLog().error(e.getMessage(), e);
            }
        }
    }

    private void stopFloatingClient() {
        FloatingLicenseClient client = floatingClient;
        // The field is cleared before shutdown, so concurrent callers see null rather than a
        // stopped client.
        floatingClient = null;
        if (client != null) {
            client.stopRenewals();
            client.shutdown();
        }
    }

    /**
     * Adds the floating license types of the floating license server, if the server license
     * allows floating licenses.
     */
    private void addFloatingPolicies(LicenseState state) {
        FloatingLicenseClient client = floatingClient;
        // The floating server's types count only while the current licenses allow floating
        // licenses.
        if (client == null || !state.isOperationAllowed(ILicenseConstants.OPERATION_ID_FLOATING_LICENSES)) {
            return;
        }
        try {
            for (ContributorLicensePolicy policy : client.getFloatingPolicies()) {
                addPolicy(state, policy);
            }
        } catch (TeamRepositoryException e) {
            // A failing floating server is logged. The state keeps the other keys.
            getLog().warn(e.getMessage(), e);
        }
    }

    private void checkoutFloatingLicense(IContributorHandle contributorHandle, ContributorLicensePolicy policy,
            String operationId) throws LicenseNotGrantedException {
        FloatingLicenseClient client = floatingClient;
        if (client == null) {
            throw new LicenseNotGrantedException(Messages.getClientString("LicenseService.FloatingServerNotConfigured")); //$NON-NLS-1$
        }
        try {
            IRepositoryItemService itemService = getService(IRepositoryItemService.class);
            IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
            // The repository URL is only given inside a request context.
            String url = TeamServiceContext.getCurrent() == null ? null : getRepositoryURL();
            client.checkoutLicense(contributor, policy, operationId,
                    new FloatingLicenseClient.StaticRepoInfoProvider(itemService.getRepositoryRoot(), url));
        } catch (LicenseNotGrantedException e) {
            // This is rethrown as it is. Other failures are wrapped, so callers only see
            // LicenseNotGrantedException.
            throw e;
        } catch (TeamRepositoryException e) {
            throw new LicenseNotGrantedException(e.getMessage(), e);
        }
    }

    private void returnFloatingLicense(IContributorHandle contributor, String licenseId) {
        FloatingLicenseClient client = floatingClient;
        // getState may reload first.
        ContributorLicensePolicy policy = getState().getContributorPolicy(licenseId);
        if (client != null && policy != null && policy.isFloating() && !policy.isLocal()) {
            try {
                client.returnLicense(contributor, policy);
            } catch (TeamRepositoryException e) {
                // A failed return is only logged. The unassignment stays.
                getLog().warn(e.getMessage(), e);
            }
        }
    }

    /*
     * Helpers
     */

    /**
     * Within a request, only administrators may change licenses; work of the server itself (no
     * authenticated contributor) may.
     */
    private void assertAdmin() throws TeamRepositoryException {
        if (getAuthenticatedContributor() != null) {
            getService(IPermissionService.class).assertPermission(ADMINS);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T withItemAccess(final ILicenseItemAction<T> action) throws TeamRepositoryException {
        // Access is already granted, so the action runs directly without a second grant.
        if (LicenseItemAccessController.isCurrentThreadAllowedAccess()) {
            return action.run();
        }
        // The arrays carry the result and the checked exception out of the Runnable. They are read
        // after allowItemAccess returns.
        final Object[] result = new Object[1];
        final TeamRepositoryException[] failure = new TeamRepositoryException[1];
        LicenseItemAccessController.allowItemAccess(new Runnable() {
            public void run() {
                try {
                    result[0] = action.run();
                } catch (TeamRepositoryException e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return (T) result[0];
    }
}
