package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Used by a component to determine if it is allowed to modify links of
 * a particular type.
 *
 */
class ConstraintChecker
{
    /**
     * Separator and indent used to lay out multi-line permission error messages, one labelled
     * field per indented line.
     */
    private static final char NEW_LINE = '\n';   // NLS_EXCLUDE 1
    private static final char INDENT = '\t';    // NLS_EXCLUDE 2
    
    private final String componentId;
    /**
     * Keyed by link type ID; an empty value records that the check passed, any other value is the
     * message thrown on every later check of that type.
     */
    private final ConcurrentMap<String, String> okToTouch;  // Maps Link Type ID to permission error message

    /**
     * A null componentId stands for a caller with no component, such as a remote client, and is
     * denied every constrained type that names a defining component.
     */
    public ConstraintChecker(String componentId)
    {
        this.okToTouch = new ConcurrentHashMap<String, String>();
        this.componentId = componentId;
    }

    /**
     * Determines if the caller's component is allowed to modify links of a
     * particular Link Type.  If this method returns, then the method was
     * successful.  If this method throws an exception, then the caller is
     * not allowed to modify links of the provided name.
     * 
     * @param linkItemId  Item ID of the link whose Link Type is checked
     * @param repoSvc  Service used to fetch the link
     * @param mustBeRegistered  Indicates whether or not the Link Type must be registered
     *      in the Model.
     * @throws TeamRepositoryException
     */
    public void checkComponentPermission(UUID linkItemId, IRepositoryItemService repoSvc, boolean mustBeRegistered)
        throws TeamRepositoryException
    {
        // Identify the Link Type
        IItemHandle h = ILink.ITEM_TYPE.createItemHandle(linkItemId, null);
        // The link is fetched in full only to read its type ID; a failed fetch propagates before
        // any permission check runs.
        AuditableLink link = (AuditableLink) repoSvc.fetchItem(h, IRepositoryItemService.COMPLETE);
        String linkTypeId = link.getLinkTypeId();

        checkComponentPermission(linkTypeId, mustBeRegistered);        
    }

    /**
     * Determines if the caller's component is allowed to modify links of a
     * particular Link Type.  If this method returns, then the method was
     * successful.  If this method throws an exception, then the caller is
     * not allowed to modify links of the provided name.
     * 
     * @param linkTypeId  Internal name of the relevant Link Type
     * @param mustBeRegistered  Indicates whether or not the Link Type must be registered
     *      in the Model.
     * @throws InternalRepositoryException
     */
    public void checkComponentPermission(String linkTypeId, boolean mustBeRegistered)
        throws InternalRepositoryException
    {
        // A cached result is reused without consulting the registry or the mustBeRegistered flag
        // again, so the first call for a type decides the outcome for later calls.
        String msg = okToTouch.get(linkTypeId);
        if (msg == null)
        {
            // Empty means allowed; this stays the value unless one of the denial branches below
            // replaces it.
            msg = "";
            ILinkType linkType = null;
            try
            {
                linkType = LinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
            }
            catch (IllegalArgumentException e)
            {
                // An unknown type fails here without being cached, so it is looked up again next
                // time; when registration is not required, the unknown type is treated as
                // unconstrained and cached as allowed.
                if (mustBeRegistered)
                {
                    // Link Type is unknown, but it must be a registered Link Type
                    StringBuffer buffer = new StringBuffer(150);
                    buffer.append("Link type must be registered.");  // NLS_EXCLUDE
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Link Type: {0}", linkTypeId, new Object[] { } );   
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					msg = NLS.bind("Requesting Component:  {0}", componentId, new Object[] {}); //$NON-NLS-1$
                    buffer.append(msg);
                    msg = buffer.toString();
                    throw new InternalRepositoryException(msg);
                }
            }
            // Unregistered or unconstrained types fall through with an empty message and are
            // cached as allowed.
            if ((linkType != null) && linkType.isConstrained())
            {
                String linkTypeComponentId = linkType.getComponentId();
                if (linkTypeComponentId == null)
                {
                    // Returns before caching, so this type is looked up in the registry again on
                    // every call.
                    return;  // A null defining component means that the caller is allowed
                }
    
                // If the caller has no componentId, then the caller may be a remote client
                if (componentId == null)
                {
                    StringBuffer buffer = new StringBuffer(150);
					buffer.append("Links of this type may only be modified by the defining component."); //$NON-NLS-1$
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					msg = NLS.bind("Link Type: {0}", linkTypeId, new Object[] {}); //$NON-NLS-1$
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					msg = NLS.bind("Defining Component: {0}", linkTypeComponentId, new Object[] {}); //$NON-NLS-1$
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					buffer.append("Requestor:  remote client"); //$NON-NLS-1$
                    msg = buffer.toString(); 
                }
                else if (!linkTypeComponentId.equals(componentId))
                {
                    StringBuffer buffer = new StringBuffer(150);
					buffer.append("Links of this type may only be modified by the defining component."); //$NON-NLS-1$
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					msg = NLS.bind("Link Type: {0}", linkTypeId, new Object[] {}); //$NON-NLS-1$
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					msg = NLS.bind("Defining Component: {0}", linkTypeComponentId, new Object[] {}); //$NON-NLS-1$
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
					msg = NLS.bind("Requesting Component: {0}", componentId, new Object[] {}); //$NON-NLS-1$
                    buffer.append(msg);
                    msg = buffer.toString(); 
                }
            }
            // putIfAbsent keeps the first result stored by any thread; a concurrent winner's
            // message replaces the one computed here so all callers see the same outcome.
            String msg2 = okToTouch.putIfAbsent(linkTypeId, msg);
            if (msg2 != null)
            {
                msg = msg2;
            }
        }
        
        // A non-empty message, whether just built or cached, means the caller is denied.
        if (msg.length() > 0)
        {
            // Failure: The caller is not allowed to modify any links of the Link Type
            throw new InternalRepositoryException(msg);
        }
    }
    
    /**
     * Collects the distinct link types first so each type is checked once, however many links
     * share it; an empty array performs no query and passes.
     */
    public void checkComponentPermission(ILinkHandle[] links, IQueryService querySvc, boolean mustBeRegistered)
            throws TeamRepositoryException
    {
        // Determine the set of Link Types of all of the Links
        Set<String> linkTypes = new HashSet<String>();
        // Handles are queried in batches of 50 so each IN clause has at most 50 placeholders; for
        // 120 links the batches are 0-50, 50-100 and 100-120.
        final int pageSize = 50;
        for (int start = 0; start < links.length; start += pageSize)
        {
            int beyond = start + pageSize;
            if (beyond > links.length)
            {
                beyond = links.length;
            }
            determineLinkTypes(links, start, beyond, linkTypes, querySvc);
        }
        // Permission check each Link Type
        for (Iterator<String> ii = linkTypes.iterator(); ii.hasNext();)
        {
            String linkTypeId = ii.next();
            checkComponentPermission(linkTypeId, mustBeRegistered);
        }
    }
    
    private void determineLinkTypes(ILinkHandle[] links, int start, int beyond, Set<String> linkTypes, IQueryService querySvc)
        throws TeamRepositoryException
    {
        // This Query uses a where-in similar to 
        //      select linkType
        //      where id in (?, ?, ...)
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);
        List<Object> queryParams = new ArrayList<Object>();
        
        // One placeholder per handle in the batch; queryParams is filled in the same order so
        // argument i binds to placeholder i.
        IItemHandleInputArg[] placeholders = new IItemHandleInputArg[beyond - start];
        for (int ndx = start; ndx < beyond; ++ndx)
        {
            ILinkHandle handle = links[ndx];
            queryParams.add(handle);    
            IItemHandleInputArg placeholder = query.newItemHandleArg();
            placeholders[ndx - start] = placeholder;
        }
        IPredicate inPred = model._in(placeholders);

        query.filter(inPred);
        // Only the link type column is selected, which is read back as column 0 of each row.
        query.select(model.name());
        
        // Results arrive in pages of up to 512 rows and are followed through the token until no
        // next page remains.
        IDataQueryPage page = querySvc.queryData(query, queryParams.toArray(), 512);
        for (;;)
        {
            int pageSize = page.getSize();
            for (int rowNum = 0; rowNum < pageSize; ++rowNum)
            {
                IDataRow row = page.getRow(rowNum);
                String linkTypeId = row.getString(0);
                linkTypes.add(linkTypeId);
            }
            if (page.hasNext() == false)
            {
                break;
            }

            // Fetch next page of results.
            IQueryPage nextpage = querySvc.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
            page = (IDataQueryPage) nextpage;
        }
    }
}
