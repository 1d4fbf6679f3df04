/*
 * Creates, updates, deletes and compares baselines, each a saved item recording an item id and
 * state id per member. Creation turns handles into members, filling in missing state ids by
 * fetching them, and saves through the repository item service. Comparison fetches both complete
 * baselines, merges their members by item id in a private map, and sorts each item into added,
 * removed, identical or changed lists. Query-based variants first collect every page of query
 * results as handles, and the query comparison builds a throwaway baseline from them that is
 * deleted after the comparison.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableBaseline;
import com.ibm.team.repository.common.IAuditableBaselineHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IBaselineComparison;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.AuditableBaseline;
import com.ibm.team.repository.common.model.BaselineComparison;
import com.ibm.team.repository.common.model.BaselineMember;
import com.ibm.team.repository.common.model.BaselineMemberComparison;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IAuditableBaselineService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This service provides various capabilities related to baselines. A baseline is
 * an immutable snapshot of one or more items and their associated data. With this
 * service, a client may define a new baseline, update or delete one, or compare
 * two baselines to see changes between them.
 */
public class AuditableBaselineService extends AbstractService implements IAuditableBaselineService {

    /**
     * Validates the arguments, builds one member per handle keyed by item id, then saves a new
     * baseline holding all members with the public context id; an empty items array gives a
     * baseline with no members.
     */
    public IAuditableBaseline createBaseline(String name, IContributorHandle owner, IAuditableHandle[] items) throws TeamRepositoryException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Baseline name must be non-null and non-empty.");
        }
        if (owner == null) {
            throw new IllegalArgumentException("Baseline owner must be non-null.");
        }
        if (items == null) {
            throw new IllegalArgumentException("Baseline items must be non-null.");
        }
        
        Map memberMap = new HashMap(items.length);
        for (int i = 0; i < items.length; i++) {
            IAuditableHandle ah = items[i];
            BaselineMember member = RepositoryFactory.eINSTANCE.createBaselineMember();
            member.setItem(ah);
            // A handle without a state id is replaced by a fetched one carrying only item and
            // state ids, so every member records a specific state; the member itself still points
            // at the original handle.
            if (!ah.hasStateId())
                ah = (IAuditableHandle)getService(IRepositoryItemService.class).fetchItem(ah, new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY });
            member.setStateId(ah.getStateId());
            // Keying by item id rejects an item listed twice even under different state ids: for
            // items A, B, A the third put returns A's member and the call fails naming A's id.
            if (memberMap.put(ah.getItemId(), member) != null) {
                throw new IllegalArgumentException(
                        NLS.bind("Baseline items must not contain duplicates but item {0} was included twice",
                        ah.getItemId().getUuidValue()));
            }
        }

        AuditableBaseline baseline = (AuditableBaseline)IAuditableBaseline.ITEM_TYPE.createItem();
        baseline.setName(name);
        baseline.setOwner(owner);
        baseline.getMembers().addAll(memberMap.values());
        baseline.setContextId(IContext.PUBLIC); //TODO use context ids properly
        
        IRepositoryItemService service = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IAuditableBaseline result = (IAuditableBaseline) service.saveItem(baseline);
        return result;
    }

    /**
     * Saves the given working copy as is; none of the name, owner or member checks done at
     * creation are repeated here.
     */
    public IAuditableBaseline updateBaseline(IAuditableBaseline baselineWorkingCopy) throws TeamRepositoryException {
        IRepositoryItemService service = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IAuditableBaseline result = (IAuditableBaseline) service.saveItem(baselineWorkingCopy);
        return result;        
    }
    
    public void deleteBaseline(final IAuditableBaselineHandle baselineHandle) throws TeamRepositoryException {
        getService(IRepositoryItemService.class).deleteItemInTxn(baselineHandle);
    }
    
    /**
     * Fetches with the complete property set, so members and their state ids are loaded for
     * comparison.
     */
    private AuditableBaseline fetchBaseline(final IAuditableBaselineHandle baselineHandle) throws TeamRepositoryException {
        return ((AuditableBaseline) getService(IRepositoryItemService.class).fetchItem(baselineHandle, IRepositoryItemService.COMPLETE));
    }
    
    /**
     * Merges the members of one prior and one after baseline into one comparison entry per item
     * id, the item handle taken from whichever baseline first mentions the item.
     */
    private static class BaselineCompareMap {
        private Map map;
        
        boolean priorEntered = false;
        boolean afterEntered = false;
        
        BaselineCompareMap() {
            map = new HashMap();
        }
        
        /**
         * The flags reject entering the same side twice; the per-entry check rejects one baseline
         * listing the same item id twice, since its second member would find that side's state id
         * already set.
         */
        void enterBaseline(boolean prior, AuditableBaseline baseline) {
            if ((prior && priorEntered) || (!prior && afterEntered)) {
                throw new IllegalArgumentException("Only one prior and one after baseline may be entered.");
            }
            
            if (prior) {
                priorEntered = true;
            } else {
                afterEntered = true;
            }
            
            for (Iterator iter = baseline.getMembers().iterator(); iter.hasNext();) {
                BaselineMember member = (BaselineMember)iter.next();
                UUID key = member.getItem().getItemId();
                BaselineMemberComparison bmc = (BaselineMemberComparison)map.get(key);
                if (bmc == null) {
                    bmc = RepositoryFactory.eINSTANCE.createBaselineMemberComparison();
                    bmc.setItem(member.getItem());
                    map.put(key, bmc);
                }
                if ((prior && bmc.isSetPriorStateId()) || (!prior && bmc.isSetAfterStateId())) {
                    throw new IllegalStateException("Only one prior and one after baseline may be entered.");
                }
                if (prior) {
                    bmc.setPriorStateId(member.getStateId());
                } else {
                    bmc.setAfterStateId(member.getStateId());
                }
            }
        }
        
        /**
         * Guards against reading a half-built map: both sides must have been entered.
         */
        Collection values() {
            if (!priorEntered || !afterEntered) {
                throw new IllegalArgumentException("Both baselines have not been entered yet.");    
            }
            return map.values();
        }
    }
    
    /**
     * Classifies each merged entry: missing prior state means added, missing after state means
     * removed, equal state ids mean identical, otherwise changed. For example prior {A@s1, B@s2}
     * and after {B@s3, C@s4} give A removed, C added and B changed.
     */
    private IBaselineComparison internalCompareBaselines(AuditableBaseline prior, AuditableBaseline after) {
        BaselineCompareMap map = new BaselineCompareMap();
        map.enterBaseline(true, prior);
        map.enterBaseline(false, after);
        BaselineComparison report = RepositoryFactory.eINSTANCE.createBaselineComparison();
        for (Iterator iter = map.values().iterator(); iter.hasNext();) {
            BaselineMemberComparison bmc = (BaselineMemberComparison)iter.next();
            // An entry with neither state id set is rejected with IllegalStateException.
            if (bmc.getPriorStateId() == null && bmc.getAfterStateId() == null) {
                throw new IllegalStateException();
            }
            else if (bmc.getPriorStateId() == null) {
                report.getAddedItems().add(bmc.getItem());
            }
            else if (bmc.getAfterStateId() == null) {
                report.getRemovedItems().add(bmc.getItem());
            }
            else if (bmc.getPriorStateId().equals(bmc.getAfterStateId())) {
                report.getIdenticalItems().add(bmc.getItem());                
            }
            else {
                // replace the item with a handle that carries no state id
                IAuditableHandle copy = (IAuditableHandle) ItemUtil.createItemHandle((ItemType) bmc.getItem().getItemType(), bmc.getItem().getItemId(), null);
                // Changed entries are reported whole, so both state ids stay available on the
                // entry itself rather than on the item handle.
                bmc.setItem(copy);
                report.getChangedItems().add(bmc);
            }
        }
        return report;
    }
    
    public IBaselineComparison compareBaselines(IAuditableBaselineHandle prior, IAuditableBaselineHandle after) throws TeamRepositoryException {
        if (prior == null || after == null) {
            throw new IllegalArgumentException("Baseline handle cannot be null.");
        }
        
        final AuditableBaseline priorBaseline = fetchBaseline(prior);
        final AuditableBaseline afterBaseline = fetchBaseline(after);
        
        return internalCompareBaselines(priorBaseline, afterBaseline);    

    }

    /**
     * Gathers all matching handles by fetching pages of 500 with the page token and next start
     * position until a page reports no next page; the list is presized to the total result size
     * from the first page.
     */
    private IAuditableHandle[] fullQueryResults(IItemQuery query, Object[] queryParameters) throws TeamRepositoryException {
        final IQueryService queryService = getService(IQueryService.class);
        IItemQueryPage page = queryService.queryItems(query, queryParameters, 500); // TODO: leverage a proper constant
        final List results = new ArrayList(page.getResultSize());
        for (;;) {
            results.addAll(page.getItemHandles());
            if (!page.hasNext()) break;
            page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 500); 
        }
        // Copying into an IAuditableHandle array requires each gathered handle to be auditable,
        // otherwise toArray raises ArrayStoreException.
        return (IAuditableHandle[])results.toArray(new IAuditableHandle[results.size()]);
    }
    
    public IAuditableBaseline createBaselineQuery(String name, IContributorHandle owner, IItemQuery query, Object[] queryParameters) throws TeamRepositoryException {
        final IAuditableHandle[] items = fullQueryResults(query, queryParameters);
        return createBaseline(name, owner, items);
    }
    
    /**
     * Builds the after side from current query results as a saved baseline named "temporary" owned
     * by the authenticated contributor, compares against the fetched prior baseline, then deletes
     * the temporary baseline before returning.
     */
    public IBaselineComparison compareBaselinesQuery(IAuditableBaselineHandle prior, IItemQuery afterQuery, Object[] queryParameters) throws TeamRepositoryException {
        final AuditableBaseline priorBaseline = fetchBaseline(prior);
        // temporary implementation.
        final AuditableBaseline afterBaseline = (AuditableBaseline) createBaselineQuery("temporary", getAuthenticatedContributor(), afterQuery, queryParameters);
        final IBaselineComparison result = internalCompareBaselines(priorBaseline, afterBaseline);
        deleteBaseline(afterBaseline);
        return result;
    }

}
