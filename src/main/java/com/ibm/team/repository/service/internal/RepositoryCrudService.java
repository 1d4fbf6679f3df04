/*
 * Exposes repository items through a generic create, read, update and delete interface. Creates,
 * updates and deletes accept only change events and contributors and send them to their dedicated
 * services. Reads work for any item type through the repository item and query services.
 * readVirtual also serves the "contributors" virtual path: it turns a JSON boolean expression into
 * a case-insensitive name-like query, pages the results through the query service and converts
 * each page into a contributor DTO. No service is held in a field; each helper looks its service
 * up through getService on every call.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ContributorQueryDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepositoryCrudService extends AbstractCrudService {

    @Override
    public IItemHandle getItemHandle(Location loc) throws TeamRepositoryException {
        IItemHandle handle = super.getItemHandle(loc);
        if (handle == null) {
            handle = locationService().resolveItemHandle(loc);
        }
        return handle;
    }

    /**
     * Mirrors updateItem: both hand the item to the same save call, and only the isNewItem check
     * tells a create from an update, so an item that already exists is rejected here rather than
     * overwritten.
     */
    public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
        if (workingCopy == null) throw new IllegalArgumentException("workingCopy must not be null");

        if (workingCopy instanceof IChangeEvent) {
            IChangeEvent ce = (IChangeEvent) workingCopy;
            if (!ce.isNewItem()) {
                String message = NLS.bind("The ChangeEvent titled ''{0}'' and identified by itemId ''{1}'' is not new.", ce.getTitle(), new Object[] { ce.getItemId().getUuidValue() });
                throw new IllegalArgumentException(message);
            }

            // The same save method serves updateItem, which is why the new-item check above must
            // come first.
            return getChangeEventService().save(ce);
        } else if (workingCopy instanceof IContributor){
            IContributor contrib = (IContributor) workingCopy;
            if (!contrib.isNewItem()) {
                String message = NLS.bind("The contributor identified by ''{0}'' is not new.", contrib.getUserId(), new Object[] {});
                throw new IllegalArgumentException(message);                
            }

            return getContribService().saveContributor((IContributor)workingCopy);
        } else {
            String msg = NLS.bind("Reference item of type ''{0}'' - must be of type ChangeEvent or Contributor", workingCopy.getItemType().getName(), new Object[] {});
            throw new IllegalArgumentException(msg);               	
        }
    }

    /**
     * Dispatches on the handle's interface type; a handle that is neither a contributor nor a
     * change event is rejected before any service is looked up.
     */
    public void deleteItem(IItemHandle handle, Map<String, String[]> args)
    throws TeamRepositoryException
    {
    	if(handle == null) throw new IllegalArgumentException("handle must not be null");
    	
    	if (handle instanceof IContributorHandle) {
    		getContribService().deleteContributor((IContributorHandle)handle);
    	} else if (handle instanceof IChangeEventHandle) {
    		getChangeEventService().delete((IChangeEventHandle)handle);
    	} else {
    		throw new IllegalArgumentException("handle must be to a Contributor or ChangeEvent");
    	}
    }
    
    /**
     * Picks the read by what the handle carries and passes a null profile in both cases.
     */
    public IItem readItem(IItemHandle handle, Map<String, String[]> args)
    throws TeamRepositoryException
    {
    	if(handle == null) throw new IllegalArgumentException("handle must not be null");    	
    	
    	// once you have the handle, use the IRepositoryItemService to retrieve the item using it
    	if ((handle.getStateId() != null) && handle.isAuditable()) {
    		return getItemService().fetchState((IAuditableHandle)handle, null);
    	} else {
    		return getItemService().fetchItem(handle, null);
    	}
    }    
    
    /**
     * Item types are matched by reference against the ITEM_TYPE constants, and every branch ends
     * in queryAllObjs with a query built from a different root model.
     */
    public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms)
    throws UnsupportedOperationException, TeamRepositoryException 
    {
    	if(itemType == null) throw new IllegalArgumentException("itemType must not be null");

    	// Only a null or empty map gets past this check, so the parms passed on to the helpers
    	// below never carry entries.
    	if ((parms != null) && (parms.size() != 0)) throw new IllegalArgumentException("query parameters not supported");

    	if (itemType == IContributor.ITEM_TYPE) {
    		return Arrays.asList(queryContributors(parms));
    	} else if (itemType == IChangeEvent.ITEM_TYPE) {
    		return Arrays.asList(queryChangeEvents(parms));
    	} else {
    		// take full query for all other types...       	
    		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(itemType.getQueryModel());
    		return Arrays.asList(queryAllObjs(query));
    	}
    }
    
    public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args)
    throws TeamRepositoryException 
    {
        if (workingCopy == null) throw new IllegalArgumentException("workingCopy must not be null");

        if (workingCopy instanceof IChangeEvent) {
            IChangeEvent ce = (IChangeEvent) workingCopy;
            if (ce.isNewItem()) {
                String message = NLS.bind("The ChangeEvent titled ''{0}'' and identified by itemId ''{1}'' is marked as 'new' and not already in existence.", ce.getTitle(), new Object[] { ce.getItemId().getUuidValue() });
                throw new IllegalArgumentException(message);
            }

            return getChangeEventService().save(ce);
        } else if (workingCopy instanceof IContributor){
            IContributor contrib = (IContributor) workingCopy;
            if (contrib.isNewItem()) {
                String message = NLS.bind("The contributor identified by ''{0}'' is marked as 'new' and not already in existence.", contrib.getUserId(), new Object[] {});
                throw new IllegalArgumentException(message);                
            }

            return getContribService().saveContributor(contrib);
        } else {
            throw new IllegalArgumentException("workingCopy must be of type IContributor or IChangeEvent");
        }
    }
    
    /**
     * The "contributors" path (matched ignoring case) expects the query parameters expression,
     * startIndex and maxResults, with token optional. A missing expression, startIndex or
     * maxResults ends in a NullPointerException when [0] is indexed, and a non-numeric index ends
     * in a NumberFormatException.
     */
    public IVirtual readVirtual(Location loc) throws TeamRepositoryException {
        String path = loc.getVirtualPath();
        if (path.equalsIgnoreCase("contributors")) {
            Map params = loc.getQueryParms();
            String expression = ((String[])params.get("expression"))[0];
            String[] tokenArr = (String[])params.get("token");
            String token = null;
            if (tokenArr != null && tokenArr.length > 0) {
                token = tokenArr[0];
            }
            int startIndex = Integer.parseInt(((String[])params.get("startIndex"))[0]);
            int maxResults = Integer.parseInt(((String[])params.get("maxResults"))[0]);

            // A token names a query result already held by the query service, so the requested
            // page is read from it without running the query again. If that result has expired,
            // control falls through and the query is rebuilt from the expression.
            if (token != null) {
                try {
                    IVirtual result = buildContributorVirtual((IItemQueryPage)getQueryService().fetchPage(UUID.valueOf(token), startIndex, maxResults));
                    ((VirtualImpl)result).setLocation(loc.toString());
                    return result;
                } catch (QueryExpiredException e)	{
                    // expired query: run it again below
                }
            }

            try {
                // For example, {"and":["x",{"or":["y","z"]}]} becomes name like x AND (name like y
                // OR name like z), with queryParams filled in the order x, y, z.
                JSONObject jsonExpression = JSONObject.parse(new StringReader(expression));
                BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

                IItemQuery contributorByNameLikeQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);

                // construct predicate, and put name-like parameters in queryParams...
                List<String> queryParams = new ArrayList<String>();
                IPredicate p = buildPredicateFromJson(contributorQueryModel, contributorByNameLikeQuery, jsonExpression, queryParams);
                contributorByNameLikeQuery.filter(p);
                // Sorting by name keeps the order of entries stable when the same query is paged
                // later through its token.
                contributorByNameLikeQuery.orderByAsc(contributorQueryModel.name());

                // queryItems returns only the first maxResults rows. When startIndex is not zero,
                // the page is fetched again from the new query's token at that offset.
                IItemQueryPage page = getQueryService().queryItems(contributorByNameLikeQuery, queryParams.toArray(new String[queryParams.size()]), maxResults);
                IVirtual result;
                if (startIndex == 0) {
                    result = buildContributorVirtual(page);
                } else {
                    result = buildContributorVirtual((IItemQueryPage)getQueryService().fetchPage(page.getToken(), startIndex, maxResults));
                }
                ((VirtualImpl)result).setLocation(loc.toString());
                return result;
            } catch (IOException e) {
                throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression.", e);
            }
        } else {
            return super.readVirtual(loc);
        }
    }

    /**
     * Copies the page's start position, token and total result size into the DTO. It then fetches
     * each contributor completely, one fetch per handle, and adds its absolute item URI (built
     * from the repository URL), user id, name and item id.
     */
    private IVirtual buildContributorVirtual(IItemQueryPage page) throws TeamRepositoryException { 
        ContributorQueryDTO result = DtoFactory.eINSTANCE.createContributorQueryDTO();
        result.setStartIndex(page.getStartPosition());
        result.setToken(page.getToken().getUuidValue());
        result.setTotalResults(page.getResultSize());
        Iterator i =page.getItemHandles().iterator();
        while (i.hasNext()) {
            ContributorDTO current = DtoFactory.eINSTANCE.createContributorDTO();
            IContributorHandle handle = (IContributorHandle)i.next();
            IContributor cont = (IContributor) getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
            current.setUri(Location.itemLocation(handle, getRepositoryURL()).toAbsoluteUri().toString());
            current.setUserId(cont.getUserId());
            current.setName(cont.getName());
            current.setItemId(cont.getItemId().getUuidValue());
            result.getContributors().add(current);            
        }
        return result;
    }

    /**
     * The single key of the expression is the operator: "and" joins the values with _and, and any
     * other key joins them with _or. Each string value becomes an ignore-case like predicate on a
     * fresh string argument, and its text is appended to queryParams in the same order. Each
     * object value is handled by a recursive call. An empty array returns null, and a JSON object
     * with no keys fails at i.next().
     */
    private IPredicate buildPredicateFromJson(BaseContributorQueryModel.ContributorQueryModel model, IItemQuery query, JSONObject expression, List<String> queryParams) throws IOException {
        try {
            // An object with more than one key would make the operator ambiguous, so it is
            // rejected.
            if (expression.keySet().size() > 1) throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression.");
            Iterator<String> i = expression.keySet().iterator();
            String op = i.next();
            JSONArray values = (JSONArray)expression.get(op);
            i = values.iterator();
            IPredicate result = null;

            while (i.hasNext()) {
                Object current = i.next();
                IPredicate thisPredicate;
                if (current instanceof String) {
                    thisPredicate = model.name()._ignoreCaseLike(query.newStringArg());
                    queryParams.add((String)current);
                } else {
                    thisPredicate = buildPredicateFromJson(model, query, (JSONObject)current, queryParams);
                }
                if (result == null) {
                    result = thisPredicate;
                } else {
                    if (op.equals("and")) {
                        result = result._and(thisPredicate);
                    } else {
                        result = result._or(thisPredicate);
                    }
                }
            }
            return result;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression.", e);
        }		
    }

    private IContributorService getContribService() {
        return (IContributorService)getService(IContributorService.class);
    }
    
    private IChangeEventService getChangeEventService() {
        return (IChangeEventService)getService(IChangeEventService.class);
    }

    protected IRepositoryItemService getItemService() {
    	return (IRepositoryItemService)getService(IRepositoryItemService.class);
    }
    
    private IQueryService getQueryService() {
    	return (IQueryService)getService(IQueryService.class);
    }
    
    private IItem[] queryContributors(Map<String, String[]> parms) throws TeamRepositoryException 
    {
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
		return queryAllObjs(query);		
	}
    
    private IItem[] queryChangeEvents(Map<String, String[]> parms) throws TeamRepositoryException 
    {
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT);
		return queryAllObjs(query);		
	}

    /**
     * Runs the query in pages of 128 and fetches the items for each page's handles in one
     * permission-aware call. Only the items the fetch result reports as retrieved are collected,
     * so the array returned can be shorter than the total number of handles.
     */
    private IItem[] queryAllObjs(IItemQuery query)
    throws TeamRepositoryException 
    {   	
    	IQueryService queryService = getQueryService();
    	
    	// fetch the results 128 per page; all pages are read below
    	IItemQueryPage page = queryService.queryItems(query, new Object[] {}, 128);
    	
        ArrayList<IItem> items = new ArrayList<IItem>(128);
        IItemHandle[] handles;
        IFetchResult result;
        // The array is sized to the page so that toArray fills it in place; a page with no rows
        // skips the fetch.
        handles = new IItemHandle[page.getSize()];
        if (handles.length > 0) {
        	handles = (IItemHandle[])page.getItemHandles().toArray(handles);
            result = getItemService().fetchItemsPermissionAware(handles, null);
            items.addAll(result.getRetrievedItems());
        }

        // get each of the queries pages in turn...
        while (page.hasNext()) {
            // Each following page is requested from the query token at the next start position,
            // using the size of the page just read.
            page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
            handles = new IItemHandle[page.getSize()];
            if (handles.length > 0) {
                handles = (IItemHandle[])page.getItemHandles().toArray(handles);
                result = getItemService().fetchItemsPermissionAware(handles, null);
                items.addAll(result.getRetrievedItems());
            }
        }
        IItem[] itemArray = new IItem[items.size()];
        return (IItem[])items.toArray(itemArray);
    }
    
    private ILocationService locationService()
    {
        return (ILocationService)getService(ILocationService.class);
    }
}
