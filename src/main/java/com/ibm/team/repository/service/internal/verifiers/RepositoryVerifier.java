/*
 * Checks the repository for consistent data and reports the outcome as Eclipse status objects.
 * verify runs three checks in turn: a single readable repository root, contributor details that
 * still exist, and item context ids that pass ContextVerifier. It then folds their statuses into
 * one MultiStatus whose severity it picks from them. The checks use the service fields that
 * initializeServices fills, so it must run (through activate) before verify. Context checking
 * reads item and context id pairs per item type, by SQL in a transaction or by paged queries, and
 * keeps only non-OK statuses.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.permission.read.ContextVerifier;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Holds no state beyond the service references; each check builds fresh status lists, so nothing
 * carries over between calls to verify.
 */
public class RepositoryVerifier extends AbstractRepositoryVerifier {

    /**
     * These constants hold message keys resolved through Messages.getString, not the message text;
     * the two details keys are bound with the contributor's user id as argument {0}.
     */
    private static final String NLS_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR_NOT_PRESENT = "RepositoryVerifier.DetailsAssociatedWithContributorNotPresent"; //$NON-NLS-1$
    private static final String NLS_ERROR_VERIFYING_CONTRIBUTORS = "RepositoryVerifier.ErrorVerifyingContributors"; //$NON-NLS-1$
    private static final String NLS_ERROR_VERIFYING_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR = "RepositoryVerifier.ErrorVerifyingDetailsAssociatedWithContributor"; //$NON-NLS-1$
    private static final String NLS_ERROR_VERIFYING_REPOSITORY_ROOT = "RepositoryVerifier.ErrorVerifyingRepositoryRoot"; //$NON-NLS-1$
    private static final String NLS_INCONCISTENT_CONTRIBUTOR_DATA = "RepositoryVerifier.InconcistentContributorData"; //$NON-NLS-1$
    private static final String NLS_INCONSISTENT_REPOSITORY_DATA = "RepositoryVerifier.InconsistentRepositoryData"; //$NON-NLS-1$
    private static final String NLS_MULTIPLE_REPOSITORY_ROOTS_DETECTED = "RepositoryVerifier.MultipleRepositoryRootsDetected"; //$NON-NLS-1$
    private static final String NLS_NULL_REPOSITORY_ROOT = "RepositoryVerifier.NullRepositoryRoot"; //$NON-NLS-1$
    private static final String NLS_VERIFICATION_SUCCESSFUL = "RepositoryVerifier.VerificationSuccessful"; //$NON-NLS-1$

    /**
     * Used as the message of the OK status from the root check.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Plug-in id attached to every status this class creates.
     */
    private static final String PLUGIN_ID = "com.ibm.team.repository";
    /**
     * Field names looked up on a dynamic query model and read back from each data row; the select
     * and the row reads must use the same names.
     */
    private static final String ITEM_ID = "itemId";
    private static final String CONTEXT_ID = "contextId";

    /**
     * Service references stay null until initializeServices runs; every check dereferences them
     * without a null test.
     */
    private IRepositoryItemService repositoryItemService;

    private IQueryService queryService;

    private IRepositoryImportService repositoryImportService;

    private IInternalContextManagerService internalContextManagerService;
    private IComponentService componentService;
    private IMappingService mappingService;
    private IInternalTransactionService transactionService;

    /**
     * Fills the service references on activation so that later calls to verify find them set.
     */
    @Override
    protected void activate() {
        initializeServices();
    }

    /**
     * Looks up each required service through getService and stores it in its field; a second call
     * replaces the earlier references.
     */
    public void initializeServices() {
        repositoryItemService = getService(IRepositoryItemService.class);
        queryService = getService(IQueryService.class);
        repositoryImportService = getService(IRepositoryImportService.class);
        internalContextManagerService = getService(IInternalContextManagerService.class);
        mappingService = getService(IMappingService.class);
        transactionService = getService(IInternalTransactionService.class);
        componentService = getService(IComponentService.class);
    }

    /**
     * @param verificationLevel
     *            Currently this has no impact.
     */
    public IStatus verify(int verificationLevel) {
        // All three checks run before any severity is inspected, so every result is included as a
        // child even when the root check fails.
        IStatus repositoryRootStatus = verifyRepositoryRoot();
        IStatus contributorDetailsStatus = verifyContributorDetailsAssociatedWithContributor();
        IStatus verifyItemContextsStatus = verifyItemContexts();
        IStatus[] multiStatus = new IStatus[3];
        multiStatus[0] = repositoryRootStatus;
        multiStatus[1] = contributorDetailsStatus;
        multiStatus[2] = verifyItemContextsStatus;
        // Severity comes from the first matching rule: a root ERROR gives ERROR; otherwise a
        // WARNING from the root or contributor check gives WARNING; otherwise a context ERROR
        // gives ERROR. For example, root OK, contributor WARNING and context ERROR yields a
        // WARNING MultiStatus, because the warning rule is tested first.
        if (repositoryRootStatus.getSeverity() == IStatus.ERROR) {
            return new MultiStatus(PLUGIN_ID, IStatus.ERROR, multiStatus, Messages.getString(NLS_INCONSISTENT_REPOSITORY_DATA), null);
        }
        if (repositoryRootStatus.getSeverity() == IStatus.WARNING || contributorDetailsStatus.getSeverity() == IStatus.WARNING) {
            return new MultiStatus(PLUGIN_ID, IStatus.WARNING, multiStatus, Messages.getString(NLS_INCONSISTENT_REPOSITORY_DATA), null);
        }
        if (verifyItemContextsStatus.getSeverity() == IStatus.ERROR) {
            return new MultiStatus(PLUGIN_ID, IStatus.ERROR, multiStatus, Messages.getString(NLS_INCONSISTENT_REPOSITORY_DATA), null);
        }
        // Reached when no rule matched; the OK MultiStatus still carries the three child statuses.
        return new MultiStatus(PLUGIN_ID, IStatus.OK, multiStatus, Messages.getString(NLS_VERIFICATION_SUCCESSFUL), null);
    }

    /**
     * Insures that the repository:<br>
     * - Has only a single repository root of type {@link IRepositoryRoot} items<br>
     * - can java instantiate an object from this repository root item<br>
     */
    private IStatus verifyRepositoryRoot() {
        UUID[] repoRootItemIds = null;

        // get the distinct set of repository identities and complain
        // if it doesn't have a single value.
        try {
            // Looks up the ids of all stored items of the repository root type; their count
            // decides the outcome before the root itself is fetched.
            repoRootItemIds = repositoryImportService.findItemIdsForType((ItemType) IRepositoryRoot.ITEM_TYPE);
            // A null array and an empty one are treated alike, as no root.
            if (repoRootItemIds == null || repoRootItemIds.length == 0) {
                return createNullRepositoryRootStatus(); // If repositoryRootItemId is null, We can't
                                                         // proceed further.
            }
            // Any count above one is reported as multiple roots; two ids, for example, give that
            // error without either root being fetched.
            if (repoRootItemIds.length != 1) {
                return createMultipleRepositoryRootStatus();// If repositoryRootItemId is more than
                                                            // one,
                                                            // We can't proceed further.
            }

            // attempt to fetch the repository root itself.
            IRepositoryRoot repoRoot = repositoryItemService.getRepositoryRoot();
            // Even with exactly one id, a null from the fetch is reported as a missing root.
            if (repoRoot == null) {
                return createNullRepositoryRootStatus();
            }
            return new Status(IStatus.OK, PLUGIN_ID, EMPTY_STRING);
        }
        catch (TeamRepositoryException e) {
            // Only TeamRepositoryException is caught here, and it is not attached to the status;
            // other exceptions propagate out of verify.
            return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_ERROR_VERIFYING_REPOSITORY_ROOT));
        }

    }


    /**
     * Shared by both missing-root cases so they report the same ERROR message.
     */
    private IStatus createNullRepositoryRootStatus() {

        return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_NULL_REPOSITORY_ROOT));
    }

    private IStatus createMultipleRepositoryRootStatus() {

        return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_MULTIPLE_REPOSITORY_ROOTS_DETECTED));
    }

    /**
     * Verifies that the each {@link IContributorDetailsHandle} associated with a
     * {@link IContributor} in the repository is present. On verification error, returns a
     * {@link MultiStatus} containing the status of each contributor whose details are missing
     * or could not be checked. Otherwise returns an OK status.
     */
    public IStatus verifyContributorDetailsAssociatedWithContributor() {
        // Collects only non-OK contributor statuses; an empty list at the end means every
        // contributor passed.
        List<IStatus> statusList = new ArrayList<IStatus>();

        try {
            IItemQuery allContributorsQuery = createAllContributorsQuery();
            // Requests pages of up to 100 handles; the page token lets the loop below continue the
            // same query.
            IItemQueryPage itemQueryPage = queryService.queryItems(allContributorsQuery, IQueryService.EMPTY_PARAMETERS, 100);
            IStatus status;

            boolean hasMoreItems = true;
            while (hasMoreItems) {
                List<IItemHandle> contributorHandles = itemQueryPage.getItemHandles();
                // A page with a null or empty handle list is skipped, but paging still continues
                // through hasNext.
                if (contributorHandles != null && contributorHandles.size() > 0) {
                    for (IItemHandle itemHandle : contributorHandles) {
                        // Fetches the full item so verifyContributor can read its details handle
                        // and user id.
                        IItem item = repositoryItemService.fetchItem(itemHandle, null);
                        status = verifyContributor(item);
                        if (status.getSeverity() != IStatus.OK) {
                            statusList.add(status);
                        }
                    }
                }

                hasMoreItems = itemQueryPage.hasNext();
                if (hasMoreItems) {
                    // Continues from the next start position under the same query token, keeping
                    // the page size at 100.
                    itemQueryPage = (IItemQueryPage) queryService.fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 100);
                }
            }
        }
        catch (Exception e) {
            // Any exception, including one from a single fetch, ends the whole scan and drops the
            // statuses gathered so far, returning one ERROR.
            return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_ERROR_VERIFYING_CONTRIBUTORS));
        }

        if (statusList.size() == 0) {
            return createOKStatus();
        }

        IStatus[] statusArray = new IStatus[statusList.size()];
        statusArray = statusList.toArray(statusArray);
        // Per-contributor statuses, ERROR or WARNING, are wrapped in a WARNING MultiStatus; one
        // contributor with missing details gives a WARNING with one child.
        return new MultiStatus(PLUGIN_ID, IStatus.WARNING, statusArray, Messages.getString(NLS_INCONCISTENT_CONTRIBUTOR_DATA), null);
    }

    /**
     * Creates a query to fetch all IContributor items from the repository
     */
    private IItemQuery createAllContributorsQuery() {
        // Uses the root query model with no condition added, so the query matches every
        // contributor item.
        BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
        return itemQuery;
    }

    /**
     * Casts the fetched item to IContributor, so it expects only items from the contributor query.
     * A details handle that cannot be checked gives an ERROR naming the user id; one that no
     * longer exists gives a WARNING.
     */
    private IStatus verifyContributor(IItem item) {
        IContributor contributor = (IContributor) item;
        IContributorDetailsHandle details = contributor.getDetails();

        // A contributor without a details handle is not treated as inconsistent, so it yields OK.
        if (details == null) {
            return createOKStatus();
        }
        boolean detailsExists = false;
        try {
            detailsExists = repositoryItemService.itemExists(details);
        }
        catch (Exception e) {
            String userId = contributor.getUserId();
            String pattern = Messages.getString(NLS_ERROR_VERIFYING_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR);
            // The user id fills placeholder {0} of the pattern; the empty array supplies no
            // further arguments.
            String message = NLS.bind(pattern, userId, new Object[] {});
            return new Status(IStatus.ERROR, PLUGIN_ID, message);
        }
        if (!detailsExists) {
            return createDetailsDoesNotExistsStatus(contributor);
        }

        return createOKStatus();
    }

    /**
     * Reported as a WARNING, which lets verify raise the overall result to WARNING when the root
     * check passed.
     */
    private IStatus createDetailsDoesNotExistsStatus(IContributor contributor) {

        String userId = contributor.getUserId();
        String pattern = Messages.getString(NLS_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR_NOT_PRESENT);
        String message = NLS.bind(pattern, userId, new Object[] {});
        return new Status(IStatus.WARNING, PLUGIN_ID, message);
    }

    /**
     * Checks contexts on behalf of the contributor bound to the current service context; that UUID
     * is handed to every context check.
     */
    private IStatus verifyItemContexts() {
        // Packages arrive dependency-sorted, so types are checked package by package in that
        // order.
        EPackage[] packages = getPackages();
        UUID loggedInContributorUUID = TeamServiceContext.getCurrent().getContributorUUID();
        List<IStatus> allStatuses = new ArrayList<IStatus>();

        for (EPackage ePackage : packages) {
            List<ItemType> auditableItemTypeList = new ArrayList<ItemType>();
            List<ItemType> versionableItemTypeList = new ArrayList<ItemType>();
            List<ItemType> simpleItemTypeList = new ArrayList<ItemType>();

            // Splits the package's item types into three lists; the simple and auditable lists are
            // checked below.
            ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList, versionableItemTypeList, simpleItemTypeList);

            List<IStatus> simpleItemStatuses = verifyContext(simpleItemTypeList, loggedInContributorUUID);
            addStatusesToList(simpleItemStatuses, allStatuses);

            List<IStatus> auditableItemStatuses = verifyContext(auditableItemTypeList, loggedInContributorUUID);
            addStatusesToList(auditableItemStatuses, allStatuses);
        }

        // Any non-OK status from any package makes the result one ERROR MultiStatus holding all of
        // them as children.
        if (allStatuses.size() != 0) { // found at least one error
            String message = Messages.getString("_NoId.RepositoryVerificationService.InvalidItemContext"); //$NON-NLS-1$
            return new MultiStatus(PLUGIN_ID, IStatus.ERROR, allStatuses.toArray(new IStatus[allStatuses.size()]), message, null);
        }
        return createOKStatus();
    }

    private EPackage[] getPackages() {
        Collection<EPackage> ePackages = componentService.getComponentPackages();
        // Converts the component packages to an array and asks EMFPackageUtil for a
        // dependency-sorted array of them.
        return EMFPackageUtil.INSTANCE.asDependencySortedArray(ePackages.toArray(new EPackage[ePackages.size()]), true);
    }

    /**
     * Checks each listed type in turn and gathers the non-OK statuses of all of them into one
     * list.
     */
    private List<IStatus> verifyContext(List<ItemType> itemTypes, UUID loggedInContributorUUID) {
        List<IStatus> allStatuses = new ArrayList<IStatus>();
        for (ItemType itemType : itemTypes) {
            if (itemType.isApplicationManaged() || itemType.isInternal()) { // application managed and
                                                                            // internal types are not
                                                                            // verified
                continue;
            }
            String pattern = Messages.getString("_NoId.RepositoryVerificationService.VerifyingContextOfType"); //$NON-NLS-1$
            String message = NLS.bind(pattern, itemType.getNamespaceURI(), new Object[] { itemType.getName() });
            // Reports progress per type before checking it; the namespace URI fills {0} and the
            // type name {1}.
            MigrationEventDispatcher.INSTANCE.fireVerifierInfoMessage(message);
            List<IStatus> statuses = verifyContextForType(itemType, loggedInContributorUUID);
            addStatusesToList(statuses, allStatuses);
        }
        return allStatuses;
    }

    private List<IStatus> verifyContextForType(IItemType itemType, final UUID loggedInContributorUUID) {
        // The property is read on every call, so it may change between types; it defaults to
        // "true", and only that exact string selects SQL, while any other value such as "TRUE"
        // selects the query API.
        String useSQLQuery = System.getProperty("com.ibm.team.repository.verify.useSQLQuery", Boolean.TRUE.toString());
        List<IStatus> statuses = null;
        if (useSQLQuery.equals(Boolean.TRUE.toString())) {
            statuses = doVerifyContextForTypeUsingSQL(itemType, loggedInContributorUUID);
        }
        else {
            statuses = doVerifyContextForTypeUsingQueryAPI(itemType, loggedInContributorUUID);
        }
        return statuses;
    }

    private List<IStatus> doVerifyContextForTypeUsingSQL(final IItemType itemType, final UUID loggedInContributorUUID) {
        try {
            // Runs the SQL scan through the transaction service so it uses that transaction's JDBC
            // connection, reached by casting the mediator to its relational variant.
            Object finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable() {
                public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    Connection connection = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                    return doVerifyItemsOfTypeUsingSQL(connection, itemType, loggedInContributorUUID);
                }
            });
            // The runnable returns the list from doVerifyItemsOfTypeUsingSQL, so the unchecked
            // cast restores its type.
            return (List<IStatus>) finalResult;
        }
        catch (Exception e) {
            // A failure of the transaction itself yields a one-element list with an ERROR naming
            // the type and carrying the exception.
            String pattern = Messages.getString("_NoId.RepositoryVerificationService.ErrorVerifyingContextForType");
            String message = NLS.bind(pattern, itemType.getName(), new Object[] {});
            List<IStatus> statuses = new ArrayList<IStatus>(1);
            IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
            statuses.add(status);
            return statuses;
        }
    }

    /**
     * Reads every distinct item id and context id pair straight from the type's mapped table and
     * checks each pair's context. Failed checks are collected as statuses, so one bad context does
     * not stop the scan.
     */
    public List<IStatus> doVerifyItemsOfTypeUsingSQL(Connection connection, IItemType itemType, UUID loggedInContributorUUID) {
        ItemTableMap itemTableMap = mappingService.getTableMapFor(itemType);
        // Column names come from the table mapping of the context id and item id features, taking
        // the first attribute column of each.
        String contextIdColumn = featureToDbName(itemTableMap, RepositoryPackage.eINSTANCE.getItem_ContextId());
        String itemIdColumn = featureToDbName(itemTableMap, RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        String qualifiedName = itemTableMap.getQualifiedName();
        String pattern = "select distinct %s, %s from %s";
        // Puts the item id in column 1 and the context id in column 2, matching the reads below;
        // distinct makes each pair checked once however many rows share it, and Locale.ENGLISH
        // keeps the formatting independent of the default locale.
        String query = String.format(Locale.ENGLISH, pattern, itemIdColumn, contextIdColumn, qualifiedName);
        List<IStatus> statuses = new ArrayList<IStatus>(1);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepareQuery(connection, query, IQueryService.EMPTY_PARAMETERS);
            rs = ps.executeQuery();
            // Rows with both ids present are checked; a row missing either id is reported as an
            // ERROR naming the type, without any context check.
            if (rs != null) {
                while (rs.next()) {
                    String itemId = rs.getString(1);
                    String contextId = rs.getString(2);
                    if (itemId != null && contextId != null) {
                        // Both columns are read as strings and parsed with UUID.valueOf; an
                        // exception here leaves the loop and is reported by the catch below,
                        // keeping the statuses already gathered.
                        IStatus status = doVerifyContext(itemType, UUID.valueOf(itemId), UUID.valueOf(contextId), loggedInContributorUUID);
                        addStatusToList(status, statuses);
                    }
                    else {
                        String pattern2 = "Item Type : {0} Item id and context id must not be null";
                        String message = NLS.bind(pattern2, itemType.getName(), new Object[] {});
                        IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, null);
                        addStatusToList(status, statuses);
                    }
                }
            }
        }
        catch (Exception e) {
            String pattern2 = Messages.getString("_NoId.RepositoryVerificationService.ErrorVerifyingContextForType");
            String message = NLS.bind(pattern2, itemType.getName(), new Object[] {});
            IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
            statuses.add(status);
        }
        finally {
            // Closing in finally releases the result set before its statement whether the scan
            // finished or failed; both helpers accept null.
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return statuses;
    }

    /**
     * Expects the feature to be mapped with at least one attribute column, and returns the
     * database name of the first such column.
     */
    private String featureToDbName(ItemTableMap map, EStructuralFeature feature) {
        FeatureMap fmap = map.getFeatureMap(feature);
        ColumnMap cmap = fmap.getFirstAttributeColumn();
        String dbName = cmap.getDbName();
        return dbName;
    }

    /**
     * Prepares the statement and binds parameters by 1-based JDBC index, so nonNullParameters[0]
     * goes to index 1; a null array binds nothing.
     */
    public PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object[] nonNullParameters) throws InternalRepositoryException {
        PreparedStatement ps;
        try {
            ps = conn.prepareStatement(sqlQuery);
        }
        catch (SQLException e1) {
            // A prepare failure is rethrown as InternalRepositoryException naming the SQL.
            String message = NLS.bind("Error preparing statement {0}", sqlQuery, new Object[] {}); //$NON-NLS-1$
            throw new InternalRepositoryException(message, e1);
        }

        if (nonNullParameters != null) {
            // Declaring i outside the loop keeps the failing parameter number available in the
            // catch.
            int i = 0;
            try {
                for (i = 1; i <= nonNullParameters.length; i++) {
                    Object parameter = nonNullParameters[i - 1];
                    ps.setObject(i, parameter);
                }
            }
            catch (SQLException e) {
                // The statement is closed before rethrowing because the caller never receives it;
                // a failure on the second parameter reports number 2.
                closePreparedStatement(ps);
                String message = NLS.bind("Error setting parameter number {0} of statement \"{1}\"", Integer.valueOf(i), new Object[] { sqlQuery }); //$NON-NLS-1$
                throw new InternalRepositoryException(message, e);
            }
        }

        return ps;
    }

    /**
     * Returns null when the type has no query model; the callers merge lists through
     * addStatusesToList, which treats null as no statuses.
     */
    private List<IStatus> doVerifyContextForTypeUsingQueryAPI(IItemType itemType, UUID loggedInUserId) {
        IDynamicQueryModel queryModel = itemType.getQueryModel();
        List<IStatus> statuses = null;
        if (queryModel != null) {
            IDataQuery query = constructContextVerifierQuery(queryModel);

            statuses = executeQueryAndVerifyContext(query, itemType, loggedInUserId);
        }
        return statuses;
    }

    private List<IStatus> executeQueryAndVerifyContext(IDataQuery query, IItemType itemType, UUID loggedInContributorUUID) {
        List<IStatus> allStatuses = new ArrayList<IStatus>();

        try {
            // Requests the first page with up to 100 rows; following pages are requested through
            // fetchPage with a size of 10.
            IDataQueryPage queryPage = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS, 100);
            boolean hasMoreItems = true;
            while (hasMoreItems) {
                List<IStatus> statuses = verifyItemsInPage(queryPage, itemType, loggedInContributorUUID);
                addStatusesToList(statuses, allStatuses);

                hasMoreItems = queryPage.hasNext();

                if (hasMoreItems) {
                    queryPage = (IDataQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 10);
                }
            }
            return allStatuses;
        }
        catch (Exception e) {
            // Any exception stops paging; statuses already gathered are kept and an ERROR for the
            // type, carrying the exception, is appended.
            String pattern = Messages.getString("_NoId.RepositoryVerificationService.ErrorVerifyingContextForType");
            String message = NLS.bind(pattern, itemType.getName(), new Object[] {});
            IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
            allStatuses.add(status);
            return allStatuses;
        }
    }

    private IDataQuery constructContextVerifierQuery(IDynamicQueryModel queryModel) {
        // Selects the item id field, then the context id field, so each row carries the two values
        // verifyContext reads back by name.
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        IField itemIdFild = queryModel.getField(ITEM_ID);
        IField contextIdField = queryModel.getField(CONTEXT_ID);
        query.select(itemIdFild);
        query.select(contextIdField);
        return query;
    }

    /**
     * Walks rows by index from 0 up to the page size, keeping only the non-OK statuses.
     */
    private List<IStatus> verifyItemsInPage(IDataQueryPage queryPage, IItemType itemType, UUID contributorId) {
        List<IStatus> statuses = new ArrayList<IStatus>();
        for (int i = 0; i < queryPage.getSize(); i++) {
            IDataRow row = queryPage.getRow(i);

            IStatus status = verifyContext(row, itemType, contributorId);
            addStatusToList(status, statuses);

        }
        return statuses;

    }

    private IStatus verifyContext(IDataRow dataRow, IItemType itemType, UUID loggedInUserId) {
        // Reads the values by the same field names that constructContextVerifierQuery selected.
        UUID itemId = dataRow.getUUID(ITEM_ID);
        UUID contextId = dataRow.getUUID(CONTEXT_ID);
        return doVerifyContext(itemType, itemId, contextId, loggedInUserId);
    }

    private IStatus doVerifyContext(IItemType itemType, UUID itemId, UUID contextId, UUID loggedInUserId) {
        // Builds an empty item of the type carrying only the context id and the item id, which is
        // all ContextVerifier receives about the stored item; the item id is set through the Item
        // implementation type.
        IItem item = itemType.createItem();
        item.setContextId(contextId);
        ((Item) item).setItemId(itemId);
        try {
            // Any exception from the check counts as a context failure; its message, then the
            // namespace, type name, item id and context id, fill placeholders {0} to {4}.
            ContextVerifier.INSTANCE.checkContext(item, loggedInUserId, queryService, internalContextManagerService);
        }
        catch (Exception e) {
            String pattern = Messages.getString("_NoId.RepositoryVerificationService.ItemContextError"); //$NON-NLS-1$
            String message = NLS.bind(pattern, e.getMessage(), new Object[] { itemType.getNamespaceURI(), itemType.getName(), itemId, contextId });
            return new Status(IStatus.ERROR, PLUGIN_ID, message);
        }
        return createOKStatus();
    }

    /**
     * A null list adds nothing; every other status passes through the filter in addStatusToList.
     */
    private void addStatusesToList(List<IStatus> statuses, List<IStatus> allStatuses) {
        if (statuses == null) {
            return;
        }
        for (IStatus status : statuses) {
            addStatusToList(status, allStatuses);
        }

    }

    /**
     * Skips null and OK statuses, so lists passed upward hold only problems, and an empty list
     * means success.
     */
    private void addStatusToList(IStatus status, List<IStatus> allStatuses) {
        if (status != null && !status.isOK()) {
            allStatuses.add(status);
        }
    }

    /**
     * Close failures are swallowed so cleanup in a finally block cannot replace the outcome
     * already computed.
     */
    private void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException e) {
                rs = null; // discard the object
            }
        }
    }

    /**
     * Used both on prepareQuery's failure path and after the SQL scan; close failures are
     * swallowed in the same way.
     */
    private void closePreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            }
            catch (SQLException e) {
                ps = null; // discard the object.
            }
        }
    }

}
