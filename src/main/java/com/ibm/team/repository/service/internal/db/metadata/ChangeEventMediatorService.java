/*
 * Searches stored change events by optional filters and returns the matching items the current
 * user may read, newest first. findByQuery uses the mapping service's table map to look up real
 * table and column names through the private helpers, then builds one SQL statement over the
 * change-event table left-joined to its event-contributors child table. It fills a type-code array
 * and a value array in the same order as the placeholders. fetchWithQuery turns the result rows
 * into item ids, the mediator loads the complete items, and getItemsUserCanRead drops those
 * outside the user's readable contexts.
 */
package com.ibm.team.repository.service.internal.db.metadata;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.MediatorServiceDelegator;
import com.ibm.team.repository.service.internal.permission.read.ContextManagerUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EReference;

/**
 * Adds a change-event query on top of the delegating mediator service, which is built around the
 * base service passed to the constructor.
 */
public class ChangeEventMediatorService extends MediatorServiceDelegator {

    public ChangeEventMediatorService(IMediatorService baseService) {
        super(baseService);
    }

    /**
     * A null filter argument (author, contributor, process area, item type, since) or an empty
     * category list means that filter is left out. The row cap is applied before the
     * read-permission filter, so fewer than maxResults items can come back even when more events
     * match.
     */
    public List findByQuery(final IRdbRepositoryDataMediator mediator, final IMappingService mappingService,
            final List categories, IItemType itemType, final IContributorHandle author,
            final IContributorHandle contributor, final boolean authorOrContrib, final UUID processAreaId,
            final Timestamp since, final int maxResults) throws TeamRepositoryException {
        if (mediator == null)
            throw new IllegalArgumentException("mediator must not be null");
        if (maxResults < 0)
            throw new IllegalArgumentException("maxResults must not be negative");

        // A zero limit returns an empty list without touching the database.
        if (maxResults == 0)
            return new ArrayList();

        // A null category list is treated as no category filter, so the size checks below never
        // meet null.
        List finalCategories = categories;
        if (categories == null)
            finalCategories = Collections.EMPTY_LIST;

        UUID authorId = null;
        if (author != null)
            authorId = ((IContributorHandle) author).getItemId();

        UUID contribId = null;
        if (contributor != null)
            contribId = ((IContributorHandle) contributor).getItemId();

        StringBuffer buf = new StringBuffer(512);

        RepositoryPackage repoPackage = RepositoryPackage.eINSTANCE;
        ItemTableMap map = mappingService.getTableMapForEClass(repoPackage.getChangeEvent());
        String changeEventTable = map.getQualifiedName();
        String itemIdColumn = getColumnName(map, repoPackage.getItemHandle_ItemId());
        String modifiedColumn = getColumnName(map, repoPackage.getItem_Modified());
        String eventContributorsTable = getTableName(map, repoPackage.getChangeEvent_EventContributors());
        String eventContributorsParent = getParentColumn(map, repoPackage.getChangeEvent_EventContributors());

        // Because of the join below, an event with several contributors yields several rows;
        // distinct collapses them. The modified column is selected too so the distinct query can
        // be ordered by it.
        buf.append(new StringBuilder("SELECT distinct q1.").append(itemIdColumn).append(", q1.").append(modifiedColumn).append(" ").toString());
        buf.append(new StringBuilder("FROM ").append(changeEventTable).append(" q1 ").toString());
        // The outer join keeps events that have no contributors; for those rows the q2 columns are
        // null.
        buf.append(new StringBuilder("  LEFT OUTER JOIN ").append(eventContributorsTable).append(" q2 ").toString());
        buf.append(new StringBuilder("    ON q2.").append(eventContributorsParent).append(" = q1.").append(itemIdColumn).append(" ").toString());
        // WHERE is written only when at least one filter will follow. Each later clause writes a
        // leading " and" only if an earlier clause was appended, so these checks must stay in step
        // with the order in which the clauses are built.
        if (processAreaId != null || itemType != null || finalCategories.size() > 0 || authorId != null
                || contribId != null || since != null) {
            buf.append("WHERE ");
        }

        if (since != null) {
            buf.append(new StringBuilder(" q1.").append(modifiedColumn).append(" >= ? ").toString());
        }
        if (processAreaId != null) {
            String processColumn = getSubColumnName(map, repoPackage.getChangeEvent_EventProcessArea(), repoPackage.getItemHandle_ItemId());
            if (since != null)
                buf.append(" and");
            buf.append(new StringBuilder(" q1.").append(processColumn).append(" = ? ").toString());
        }

        if (itemType != null) {
            String nameColumn = getDiscriminatorColumnName(map, repoPackage.getChangeEvent_Item());
            if (since != null || processAreaId != null)
                buf.append(" and");
            buf.append(new StringBuilder(" q1.").append(nameColumn).append("  = ? ").toString());
        }

        if (finalCategories.size() > 0) {
            String categoryColumn = getColumnName(map, repoPackage.getChangeEvent_EventCategory());
            if (since != null || processAreaId != null || itemType != null)
                buf.append(" and");
            // Categories become one parenthesised OR group with one placeholder per entry; for
            // three categories: "(q1.c = ? or q1.c = ? or q1.c = ? )".
            buf.append(new StringBuilder(" (q1.").append(categoryColumn).append(" = ? ").toString());
            for (int i = 0; i < finalCategories.size() - 1; i++) {
                buf.append(new StringBuilder("      or q1.").append(categoryColumn).append(" = ? ").toString());
            }
            buf.append("      ) ");
        }

        String authorIdColumn = getSubColumnName(map, repoPackage.getChangeEvent_EventAuthor(), repoPackage
                .getItemHandle_ItemId());
        String contribIdColumn = getSubColumnName(map, repoPackage.getChangeEvent_EventContributors(), repoPackage
                .getItemHandle_ItemId());

        // With both people given and authorOrContrib set, a single clause matches events by either
        // person. Otherwise each given person is ANDed. For example, author A plus contributor B
        // with the flag false matches only events authored by A that list B among the
        // contributors.
        if ((authorId != null && contribId != null) && authorOrContrib) {
            if (since != null || finalCategories.size() > 0 || processAreaId != null || itemType != null)
                buf.append(" and");
            buf.append(new StringBuilder(" (q1.").append(authorIdColumn).append(" = ? or q2.").append(contribIdColumn).append(" = ?) ").toString());
        } else {
            if (authorId != null) {
                if (since != null || finalCategories.size() > 0 || processAreaId != null || itemType != null)
                    buf.append(" and");
                buf.append(new StringBuilder(" q1.").append(authorIdColumn).append(" = ? ").toString());
            }
            if (contribId != null) {
                if (since != null || finalCategories.size() > 0 || processAreaId != null || itemType != null
                        || authorId != null)
                    buf.append(" and");
                buf.append(new StringBuilder(" q2.").append(contribIdColumn).append(" = ? ").toString());
            }
        }

        // Sorts the most recently modified events first, so the row cap keeps the newest ones.
        buf.append(new StringBuilder("order by q1.").append(modifiedColumn).append(" desc").toString());

        //build arrays of inputs shape and parm values
        int parmSize = 0;
        // Counts one placeholder per active filter plus one per category; for example since, two
        // categories and an author give 4.
        if (since != null)
            parmSize++;
        if (processAreaId != null)
            parmSize++;
        if (itemType != null)
            parmSize++;
        parmSize = parmSize + finalCategories.size();
        if (authorId != null)
            parmSize++;
        if (contribId != null)
            parmSize++;
        // parameter type codes understood by FetchRows
        int[] inputShape = new int[parmSize];
        int i = 0;
        // The type code for the timestamp depends on whether the provider stores timestamps as
        // longs. It must agree with the value bound for the same slot below.
        if (since != null) {
            if (mediator.getProvider().storesLongsForTimestamps())
                inputShape[i++] = 6;
            else
                inputShape[i++] = 3;
        }
        if (processAreaId != null) {
            inputShape[i++] = 4;
        }
        if (itemType != null)
            inputShape[i++] = 0;
        for (int j = 0; j < finalCategories.size(); j++) {
            inputShape[i++] = 2;
        }
        if (authorId != null)
            inputShape[i++] = 4;
        if (contribId != null)
            inputShape[i++] = 4;

        Object[] parms = new Object[parmSize];
        // parmSize is reused here as the write cursor into parms, filling slots in the same order
        // as inputShape and the SQL placeholders.
        parmSize = 0;
        if (since != null) {
            // When timestamps are stored as longs, the bound value is the millisecond count from
            // getTime instead of the Timestamp itself.
            if (mediator.getProvider().storesLongsForTimestamps())
                parms[parmSize++] = new Long(since.getTime());
            else
                parms[parmSize++] = since;
        }
        if (processAreaId != null) {
            parms[parmSize++] = processAreaId;
        }
        if (itemType != null)
            parms[parmSize++] = ItemTypesToDBIDs.INSTANCE.getDBID(itemType);

        for (Iterator iter = finalCategories.iterator(); iter.hasNext();) {
            // Each category string goes through the provider's string conversion before binding,
            // so it matches the stored form.
            parms[parmSize++] = mediator.getProvider().convertOutputStringData((String) iter.next());
        }
        if (authorId != null)
            parms[parmSize++] = authorId;
        if (contribId != null)
            parms[parmSize++] = contribId;

        // Get the ids of the matching change events.
        String sql = buf.toString();

        // The limit is also passed to the fetcher; the subList trim guarantees the cap even if
        // more ids come back.
        List results = fetchWithQuery(mediator.getTxConnection(), sql, inputShape, parms, maxResults);
        if (results.size() > maxResults)
            results = results.subList(0, maxResults);
        // Loads complete change-event items for the collected ids.
        List items = mediator.fetchItems((ItemType) IChangeEvent.ITEM_TYPE, results,
                IRepositoryDataMediator.COMPLETE);
        List itemsUserHasAccessToRead = getItemsUserCanRead(items);
        return itemsUserHasAccessToRead;
    }

    /**
     * Returns the column that stores the type discriminator of the item a single-valued reference
     * points to. Any other mapping shape raises IllegalArgumentException.
     */
    private String getDiscriminatorColumnName(ItemTableMap map, EReference feature) {
        FeatureMap featureMap = map.getFeatureMap(feature);
        if (featureMap instanceof SingleValuedFeatureMap) {
            return featureMap.getReferenceDiscriminatorColumn().getDbName();
        }
        throw new IllegalArgumentException("Only single valued features map directly to a single column");
    }

    /**
     * Returns the first attribute column of a single-valued feature. Multi-valued features are
     * rejected with IllegalArgumentException.
     */
    private String getColumnName(ItemTableMap map, EAttribute feature) {
        FeatureMap featureMap = map.getFeatureMap(feature);
        if (featureMap instanceof SingleValuedFeatureMap) {
            return featureMap.getFirstAttributeColumn().getDbName();
        }
        throw new IllegalArgumentException("Only single valued features map directly to a single column");
    }

    /**
     * Resolves a reference's own feature map, then the sub-feature inside it. For example, the
     * author reference plus the handle's item id gives the column holding the author's id.
     */
    private String getSubColumnName(ItemTableMap map, EReference ref, EAttribute subFeature) {
        FeatureMap featureMap = map.getFeatureMap(ref);
        FeatureMap subFeatureMap = featureMap.getFeatureMap(subFeature);
        if (subFeatureMap instanceof SingleValuedFeatureMap) {
            return subFeatureMap.getFirstAttributeColumn().getDbName();
        }
        throw new IllegalArgumentException("Only single valued features map directly to a single column");
    }

    /**
     * For a multi-valued reference, returns the qualified name of the child table holding its
     * values. This is used as the joined contributors table.
     */
    private String getTableName(ItemTableMap map, EReference feature) {
        FeatureMap featureMap = map.getFeatureMap(feature);
        if (featureMap instanceof MultivaluedFeatureMap) {
            MultivaluedFeatureMap mvMap = (MultivaluedFeatureMap) featureMap;
            return mvMap.getChildTableMap().getQualifiedName();
        }
        throw new IllegalArgumentException("Only mutli-valued features map directly to a single column");
    }

    /**
     * Returns the child-table column that points back at the parent row. It forms the join
     * condition against the change event's item id.
     */
    private String getParentColumn(ItemTableMap map, EReference feature) {
        FeatureMap featureMap = map.getFeatureMap(feature);
        if (featureMap instanceof MultivaluedFeatureMap) {
            MultivaluedFeatureMap mvMap = (MultivaluedFeatureMap) featureMap;
            return mvMap.getChildTableMap().getParentKeyColumn().getDbName();
        }
        throw new IllegalArgumentException("Only mutli-valued features have parent columns");
    }

    /**
     * Runs the query through FetchRows, limited to maxResults rows, and collects one UUID per row.
     * A SQLException is rethrown as InternalRepositoryException carrying the SQL text.
     */
    public List<UUID> fetchWithQuery(final Connection conn, final String sqlQuery, final int[] parmTypes,
            final Object[] parameters, int maxResults) throws InternalRepositoryException {
        try {
            final ArrayList<UUID> results = new ArrayList<UUID>();
            FetchRows fetcher = new FetchRows(conn, sqlQuery, parmTypes, parameters) {
                protected void processRow() throws SQLException {
                    // Column 1 is the item id, because the SELECT above lists it first.
                    UUID itemId = UUID.valueOf(getString(1));
                    results.add(itemId);
                }
            };
            fetcher.execute(maxResults);
            return results;
        } catch (SQLException e) {
            throw new InternalRepositoryException("Error executing statement " + sqlQuery, e);
        }
    }

    /**
     * Returns null or an empty list unchanged. When read permissions are switched off, the input
     * list itself is returned.
     */
    private List getItemsUserCanRead(List<ManagedItem> items) throws TeamRepositoryException {
        if (items == null || items.size() == 0)
            return items;

        boolean readPermissionEnabled = ContextManagerUtil.INSTANCE.isReadPermissionEnabled();
        if (!readPermissionEnabled)
            return items;

        // Builds a new list rather than changing the input. Items keep their order and are kept
        // only if the user is in the item's context.
        List<ManagedItem> itemsUserCanRead = new ArrayList<ManagedItem>(items.size());

        //Filter out items user is not allowed to read
        for (ManagedItem item : items) {
            UUID contextId = item.getContextId();
            boolean canRead = ContextManagerUtil.INSTANCE.isUserInContext(contextId);
            if (canRead)
                itemsUserCanRead.add(item);
        }
        return itemsUserCanRead;
    }
}
