/*
 * Sets up and holds the repository services that migration code needs. `login` looks up each
 * service from the service registry, binds the current service context to the admin contributor
 * and a repository URL, and can load the server's package descriptions. The getters return the
 * services found by the last `login`; `logout` sets most of them back to null. Item-type lists are
 * built lazily from the stored package descriptions under `repoLock`, and a package refresh clears
 * them. The namespace prefix map is built on first use from the component service.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.service.IIncrementalMigrationService;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EPackage;

/**
 * Callers reach the single shared instance through `INSTANCE`, because the constructor is private.
 */
public class MigrationHelper {

    /**
     * Message key for the localized pattern used whenever a registry lookup returns null; the
     * service's name is bound into it.
     */
    private static final String UNABLE_TO_INITIALIZE_SERVICE = "MigrationHelper.UnableToInitializeService"; //$NON-NLS-1$

    /**
     * Repository URL that the no-argument `login` puts into the service context.
     */
    public static final String SERVER_URI_LOCAL = "local://com.ibm.team.repository.common"; //$NON-NLS-1$

    private IRepositoryItemService repositoryItemService;
    private IRepositoryRemoteService repositoryRemoteService;
    private IComponentService componentService;
    private IQueryService queryService;
    private IMigrationService migrationService;
    private IIncrementalMigrationService incrementalMigrationService;
    /**
     * Guards the package descriptions, the cached item-type lists and the clearing of services in
     * `logout`.
     */
    private Object repoLock = new Object();
    /**
     * These three cached lists are null until first computed, and are set back to null by
     * `refreshPackages`.
     */
    private List auditableItemTypes;
    private List versionableItemTypes;
    private List simpleItemTypes;

    /**
     * Keyed by namespace URI, so a later description with the same URI replaces an earlier one.
     */
    private final Map packageDescriptions = new HashMap();
    /**
     * Null until the first `getNamespaceURI` call, which builds it once.
     */
    private Map nsPrefixToURI;

    public static MigrationHelper INSTANCE = new MigrationHelper();

    private MigrationHelper() {
        super();
    }

    /**
     * Logs in against the local repository URL without loading package descriptions.
     */
    public void login() throws TeamRepositoryException {
        login(SERVER_URI_LOCAL, false);
    }

    /**
     * Each initializer throws `TeamRepositoryException` when its service is missing, so a failure
     * stops the sequence: fields set earlier keep their values and the context below is left
     * unchanged.
     */
    public void login(String serverURI, boolean initializePackages) throws TeamRepositoryException {
        initializeRepositoryItemService();
        initializeRepositoryRemoteService();
        initializeRepositoryItemService();
        initializeQueryService();
        initializeComponentService();
        initializeRepositoryMigrationService();
        initializeIncrementalRepositoryMigrationService();

        // The context is updated only after every service lookup has succeeded, and requests then
        // run as the admin contributor under `serverURI`.
        TeamServiceContext tsc = TeamServiceContext.getCurrent();
        tsc.setContributorUUID(Contributor.ADMIN_UUID);
        tsc.setUserid("ADMIN");
        tsc.setRepositoryURL(serverURI);
        if (initializePackages) {
            // Needs `repositoryRemoteService`, which was set above; the server's package list is
            // fetched only when the caller asks for it.
            ServerDescription serverDescription = repositoryRemoteService.describe();
            refreshPackages(serverDescription.getPackageDescriptions());
        }
    }

    private void initializeRepositoryItemService() throws TeamRepositoryException {
        // The database check comes first, so a missing database is reported before the item
        // service is looked up.
        IDatabaseStateService databaseStateService = (IDatabaseStateService) getService(IDatabaseStateService.class);
        if (!databaseStateService.databaseExists()) {
            throw new TeamRepositoryException(
                    Messages.getServerString("MigrationHelper.DatabaseDoesNotExist")); //$NON-NLS-1$
        }

        repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        if (repositoryItemService == null) {
            String message = createUnableToInitializeMessage("repository item service"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    private void initializeRepositoryRemoteService() throws TeamRepositoryException {
        repositoryRemoteService = (IRepositoryRemoteService) getService(IRepositoryRemoteService.class);
        if (repositoryRemoteService == null) {
            String message = createUnableToInitializeMessage("repository remote service"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    private void initializeComponentService() throws TeamRepositoryException {
        componentService = (IComponentService) getService(IComponentService.class);
        if (componentService == null) {
            String message = createUnableToInitializeMessage("component service"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    private void initializeQueryService() throws TeamRepositoryException {
        queryService = (IQueryService) getService(IQueryService.class);
        if (queryService == null) {
            String message = createUnableToInitializeMessage("query service"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    private void initializeRepositoryMigrationService() throws TeamRepositoryException {
        migrationService = (IMigrationService) getService(IMigrationService.class);
        if (migrationService == null) {
            String message = createUnableToInitializeMessage("migration service"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    private void initializeIncrementalRepositoryMigrationService() throws TeamRepositoryException {
        incrementalMigrationService = (IIncrementalMigrationService) getService(IIncrementalMigrationService.class);
        if (incrementalMigrationService == null) {
            String message = createUnableToInitializeMessage("incremental migration service"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    private String createUnableToInitializeMessage(String messageValue) {
        String pattern = Messages.getServerString(UNABLE_TO_INITIALIZE_SERVICE);
        // `NLS.bind` puts the service name, for example "query service", into the placeholder of
        // the localized pattern.
        String message = NLS.bind(pattern, messageValue);
        return message;
    }

    /**
     * Replaces the stored descriptions with `packageDescriptionsList` and makes sure each package
     * is in the registry. For example, with three descriptions of which one still isn't registered
     * after local loading, a single `getPackages` call fetches that one URI, and the returned
     * package is then registered.
     */
    private void refreshPackages(List packageDescriptionsList) throws TeamRepositoryException {
        Set unknownPackageURIs = new HashSet();
        synchronized (repoLock) {
            packageDescriptions.clear();
            for (int i = 0; i < packageDescriptionsList.size(); ++i) {
                PackageDescription description = (PackageDescription) packageDescriptionsList.get(i);
                // Local loading is tried before the registry check, so only packages that could
                // not be loaded locally are requested from the server.
                ReplicationUtil.INSTANCE.loadEPackageUsingJavaOrResourceURI(description);
                if (!ReplicationUtil.INSTANCE.isEPackageRegistered(description.getNsURI()))
                    unknownPackageURIs.add(description.getNsURI());
                // Stored even when the package is unknown, so that `initItemTypes` can pair it
                // with the package once it has been registered.
                packageDescriptions.put(description.getNsURI(), description);
            }
            if (!unknownPackageURIs.isEmpty()) {
                String[] packagesToRetrieve = (String[]) unknownPackageURIs.toArray(new String[unknownPackageURIs.size()]);
                EPackage[] newPackages = ReplicationUtil.INSTANCE.getPackages(repositoryRemoteService, packagesToRetrieve);
                for (int i = 0; i < newPackages.length; i++) {
                    ReplicationUtil.INSTANCE.registerEPackage(newPackages[i].getNsURI(),
                            newPackages[i]);
                }
            }
        }
        // Clearing the caches makes the next accessor recompute the item types against the new
        // packages.
        synchronized (repoLock) {
            auditableItemTypes = null;
            versionableItemTypes = null;
            simpleItemTypes = null;
        }
    }

    public void logout(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the service fields listed here are cleared; later getter calls return null until
        // `login` runs again.
        synchronized (repoLock) {
            repositoryItemService = null;
            repositoryRemoteService = null;
            queryService = null;
            migrationService = null;
            incrementalMigrationService = null;
        }
    }

    /**
     * All three lists are filled together by `initItemTypes`, so the first call to any of the
     * three accessors fills them all.
     */
    public List auditableItemTypes() {
        synchronized (repoLock) {
            if (auditableItemTypes == null) {
                initItemTypes();
            }
            return auditableItemTypes;
        }
    }

    public List versionableItemTypes() {
        synchronized (repoLock) {
            if (versionableItemTypes == null) {
                initItemTypes();
            }
            return versionableItemTypes;
        }
    }

    public List simpleItemTypes() {
        synchronized (repoLock) {
            if (simpleItemTypes == null) {
                initItemTypes();
            }
            return simpleItemTypes;
        }
    }

    /**
     * Runs with `repoLock` held by the accessors. A description contributes item types only if its
     * package is in the EMF registry and `checkVersion` returns null for it. For example, with two
     * descriptions where one package is unregistered, only the other package's types are
     * collected.
     */
    private void initItemTypes() {
        List auditables = new ArrayList();
        List versionables = new ArrayList();
        List simpleItems = new ArrayList();
        Iterator i = packageDescriptions.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String nsURI = (String) entry.getKey();
            PackageDescription description = (PackageDescription) entry.getValue();
            EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
            if (ePackage != null && ReplicationUtil.INSTANCE.checkVersion(ePackage, description) == null) {
                ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditables, versionables, simpleItems);
            }
        }
        // Wrapped as unmodifiable because the same list objects are returned to every caller until
        // the next refresh.
        auditableItemTypes = Collections.unmodifiableList(auditables);
        versionableItemTypes = Collections.unmodifiableList(versionables);
        simpleItemTypes = Collections.unmodifiableList(simpleItems);
    }

    /**
     * Returns null for an unknown prefix. It needs a prior `login`, because the map is built from
     * the component service found there.
     */
    public String getNamespaceURI(String nsPrefix) {
        initializePrefixToURIMap(getComponentService());
        return (String) nsPrefixToURI.get(nsPrefix);
    }

    private void initializePrefixToURIMap(IComponentService componentService) {
        // Built only once, so component packages added after the first call are not seen.
        if (nsPrefixToURI == null) {
            nsPrefixToURI = new HashMap(10);
            Collection verticalPackages = componentService.getComponentPackages();
            Iterator i = verticalPackages.iterator();
            while (i.hasNext()) {
                EPackage ePackage = (EPackage) i.next();
                // Null entries in the component package collection are skipped.
                if (ePackage != null) {
                    nsPrefixToURI.put(ePackage.getNsPrefix(), ePackage.getNsURI());
                }
            }
        }
    }

    /**
     * Every caller in this class checks the result for null and reports a missing service as a
     * `TeamRepositoryException`.
     */
    private <T> T getService(Class<T> serviceClass) {
        return TeamServiceRegistry.INSTANCE.getService(serviceClass);
    }

    private IComponentService getComponentService() {
        return componentService;
    }

    public IRepositoryRemoteService getRemoteService() {
        return repositoryRemoteService;
    }

    public IQueryService getQueryService() {
        return queryService;
    }

    public IMigrationService getMigrationService() {
        return migrationService;
    }

    public IIncrementalMigrationService getIncrementalMigrationService() {
        return incrementalMigrationService;
    }
}
