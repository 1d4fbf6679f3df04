/*
 * Stores, deletes and queries link items through the repository's item and query services, and
 * hands out an auditable link service library on request. Saves validate each link and set its
 * context to public before writing, either in a new transaction or in the caller's. Most find
 * methods end in the eight-argument findAuditableLinks. It counts the query parameters needed and
 * either builds one filtered, distinct item query, or splits link type ids and per-endpoint
 * predicate memos across several queries whose results are merged by item id. Predicate builders
 * append values to a shared parameter list in the same order they create placeholder arguments, so
 * that order must be kept. followLinks repeats endpoint queries breadth-first to collect links
 * reachable from seed items.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.internal.AuditableLinkUtils;
import com.ibm.team.links.common.internal.ReferenceUtils;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.links.internal.links.query.BaseReferenceQueryModel;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.links.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Service for managing links (both saving to the server and querying the server
 * for links).
 */
public class LinkService extends AbstractService implements ILinkService {

    private static final String NLS_LINK_TYPE_IS_REGISTERED = "LinkService.LinkTypeIsRegistered"; //$NON-NLS-1$
    private static final String NLS_QUERY_IS_TOO_COMPLEX = "LinkService.QueryIsTooComplex"; //$NON-NLS-1$
    /**
     * Parameter count above which findAuditableLinks stops building a single query. A request may
     * use at most 100 times this, 7500, and then only when source and target matches are ORed.
     */
    private static final int MAX_QUERY_PARAMETERS  = 75;
    /**
     * Complexity budget per split query, shared between the link type ids and the endpoint memos
     * of that query. internalFollowLinks also uses it as the maximum number of handles queried at
     * once.
     */
    private static final int MAX_COMPLEXITY  = 150;

    /**
     * Built once per service instance and given this service, so the library can call back into
     * it.
     */
    private final ILinkServiceLibrary linkServiceLibrary = new AuditableLinkServiceLibrary(this);

    @Override
    public Object getServiceLibrary(Class interfaceClass) {
        // Compares class identity, so only the exact ILinkServiceLibrary interface is accepted;
        // any other class, including a subtype, raises IllegalArgumentException.
        if (interfaceClass == ILinkServiceLibrary.class) {
            return linkServiceLibrary;
        }
        String pattern = "The class {0} is not supported.  Only {1} is supported.";
        String message = NLS.bind(pattern, interfaceClass, ILinkServiceLibrary.class.getName());
        throw new IllegalArgumentException(message);
    }

    /**
     * Both lookups go through AbstractService.getService on every call; the results are not cached
     * in fields.
     */
    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }

    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }


    /* the public API */

    @Override
    public void saveAuditableLink(final ILink link) throws TeamRepositoryException {
        // Validation runs before the transaction starts, so an invalid link fails without opening
        // one; false means the link type need not be registered.
        validateLink(link, false);
        // Mutates the caller's link object, so the context id is public even if the later save
        // fails.
        setContext(link);

        runInTransaction(false,
                         new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                doSaveAuditableLink(link);
                return null;
            }
        });
    }


    private void validateLink(ILink link, boolean requireRegisteredLinkType)
        throws TeamRepositoryException
    {
        AuditableLinkUtils.INSTANCE.validateLink(link, requireRegisteredLinkType);
    }

    private void setContext(ILink link) {
        link.setContextId(IContext.PUBLIC);
    }

    /**
     * A PropertyConstraintException from the save is not passed on as is;
     * handlePropertyConstraintException rethrows it with the link's reference URI details added.
     */
    private void doSaveAuditableLink(ILink link) throws TeamRepositoryException {
        try {
            getRepoItemService().saveItem(link);
        } catch (PropertyConstraintException ex) {
            handlePropertyConstraintException(ex, link);
        }
    }

    @Override
    public void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException {
        validateLink(link, false);
        setContext(link);

        doSaveAuditableLinkInTxn(link);
    }

    private void doSaveAuditableLinkInTxn(ILink link) throws TeamRepositoryException {
        try {
            getRepoItemService().saveItemInTxn(link);
        } catch (PropertyConstraintException ex) {
            handlePropertyConstraintException(ex, link);
        }
    }

    @Override
    public void saveAuditableLinks(final ILink[] links) throws TeamRepositoryException {
        // An empty array returns before any transaction is opened; a null array fails here with
        // NullPointerException.
        if (links.length == 0) {
            return;
        }
        // Every link is validated and given its context before any is saved, so one invalid link
        // stops the whole batch before the transaction begins.
        for (ILink link : links) {
            validateLink(link, false);
            setContext(link);
        }

        runInTransaction(false,
                         new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                // All saves share one transaction; the first failing save propagates out of run
                // and no later link in the array is saved.
                for (ILink link : links) {
                    doSaveAuditableLink(link);
                }

                return null;
            }
        });
    }

    /**
     * Handle a PropertyConstraintException by adding diagnostic details about the link's
     * reference URIs.
     * @throws PropertyConstraintException
     */
    private void handlePropertyConstraintException(PropertyConstraintException ex, ILink link) throws PropertyConstraintException {
        // Builds a diagnostic text. For link type id T and a 12-character source URI U it reads
        // "Link URI Details: Link type id: T. Source reference length: 12, uri: U. ", with a
        // target part added the same way.
        StringBuilder msg = new StringBuilder("Link URI Details: ");

        // If Link is null, no URI details are available and nothing is thrown
        if (link == null) {
            msg.append("Link is null.");
            return;
        }
        String typeId = link.getLinkTypeId();
        String message = NLS.bind("Link type id: {0}.",  typeId);
        msg.append(message);

        boolean logMsg = true;

        // Test and print Link's source reference
        Reference src = (Reference)link.getSourceRef();
        if (src != null && src.isSetUri() && src.getUri() != null) {
            String uri = src.getUri();
            int length = uri.length();
            message = NLS.bind("Source reference length: {0}, uri: {1}. ", length, uri);
            msg.append(' ');
            msg.append(message);

            logMsg = true;
        }

        // Test and print Link's target reference
        Reference trg = (Reference)link.getTargetRef();
        if (trg != null && trg.isSetUri() && trg.getUri() != null) {
            String uri = trg.getUri();
            int length = uri.length();
            message = NLS.bind("Target reference length: {0}, uri: {1}. ", length, uri);
            msg.append(' ');
            msg.append(message);
            logMsg = true;
        }

        // Log the details and throw a new PropertyConstraintException with the full URI information.
        if (logMsg) {
            // The details are logged at info level together with the original exception. The
            // rethrown exception keeps the original as its cause and has the message "original
            // message [details]".
            message = NLS.bind("LinkService caught PropertyConstraintException. Reference URI details: {0}", msg);
            Log log = getLog();
            log.info(message, ex);

            // Create and throw an exception containing the error message with diagnostic information.
            String exceptionMessage = ex.getMessage();
            String thrownMessage = NLS.bind("{0} [{1}]", exceptionMessage, msg);
            throw new PropertyConstraintException(thrownMessage, ex);
        }
        throw ex;
    }

    @Override
    public void deleteAuditableLink(final ILink link) throws TeamRepositoryException {
        // The delete runs in its own transaction through deleteItemInTxn.
        runInTransaction(false,
                         new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                getRepoItemService().deleteItemInTxn(link);
                return null;
            }
        });
    }

    @Override
    public void deleteAuditableLinks(final ILinkHandle[] links) throws TeamRepositoryException {
        // All handles are deleted in one transaction; a failure on any handle propagates out of
        // run and stops the loop.
        runInTransaction(false,
                         new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                for (ILinkHandle h : links) {
                    getRepoItemService().deleteItemInTxn(h);
                }
                return null;
            }
        });
    }

    /**
     * Matches the link's name against the given type ids. One id gives an equality test with one
     * placeholder. Several ids give an IN list with one placeholder per id, and the ids are
     * appended to queryParams in the same order; for {"a","b"} that is two string placeholders and
     * the values "a","b". Null or empty input returns null, which the OR and AND helpers treat as
     * no constraint.
     */
    protected static IPredicate constructLinkTypePredicate(IQuery query,
                                                           List<Object> queryParams,
                                                           String... linkTypeIds) {
        if (linkTypeIds == null || linkTypeIds.length == 0) {
            // matching of the link type is not requested, so bail
            return null;
        }
        if (linkTypeIds.length == 1) {
            IStringInputArg placeholder = query.newStringArg();
            IPredicate eqPred = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT.name()._eq(placeholder);
            queryParams.add(linkTypeIds[0]);
            return eqPred;
        }

        IStringInputArg[] placeholders = new IStringInputArg[linkTypeIds.length];
        {
            int ndx = 0;
            for (String linkType : linkTypeIds) {
                placeholders[ndx++] = query.newStringArg();
                queryParams.add(linkType);
            }
        }
        IPredicate inPred = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT.name()._in(placeholders);

        return inPred;
    }
    
    /**
     * Sorts the references into item handles and URI infos and skips null entries. Item references
     * that do not resolve, or have no referenced item, are dropped without error. The item
     * predicate is built first, so item handle parameters always precede URI parameters in
     * queryParams.
     */
    protected static <T extends IReference> IPredicate constructEndpointPredicate(boolean querySourceRef,
                                                                                boolean queryTargetRef,
                                                                                boolean ignoreUriQueryParams,
                                                                                IQuery query,
                                                                                List<Object> queryParams,
                                                                                T... references)
            throws InternalRepositoryException
    {
        /*
         * Construct the OR of a predicate on the referenced items of the item references
         * and a predicate on the URIs of the URI references.
         */
        if (references == null || references.length == 0) {
            // matching of the endpoint is not requested, so bail
            return null;
        }

        /*
         * The goal here is to iterate over the references and form two collections (that can be empty)
         * containing the ItemRef handles and URIRef uri and contentTypes
         */
        List<IItemHandle> itemReferences = new ArrayList<IItemHandle>();
        List<URIReferenceInfo> uriReferences = new ArrayList<URIReferenceInfo>();

        for (T ref : references) {
            if (ref == null) {
                continue;
            }
            if (ref.isItemReference()) {
                IItemReference iRef = (IItemReference)ref;
                // Both resolve() and the referenced item must be non-null; otherwise the reference
                // adds no constraint.
                if (iRef.resolve() != null && iRef.getReferencedItem() != null) {
                    itemReferences.add(iRef.getReferencedItem());
                }
            } else if (ref.isURIReference()) {
                IURIReference uriRef = (IURIReference)ref;
                URI uri = uriRef.getURI();
                if (uri != null) {
                    String s = uriRef.getURI().toString();
                    URIReferenceInfo referenceInfo = new URIReferenceInfo();
                    
                    referenceInfo.setURI(s);
                    // A null content type is kept as null; later it selects matching by URI alone.
                    referenceInfo.setContextType(uriRef.getContentType());
                    uriReferences.add(referenceInfo);
                }
            } else {
                // A reference that is neither an item nor a URI reference aborts the whole query
                // construction.
                String pattern = "Unexpected type of reference: {0}";
                String message = NLS.bind(pattern, ref);
                throw new InternalRepositoryException(message);
            }
        }

        IPredicate itemRefPred = constructItemEndpointPredicate(querySourceRef,
                                                                queryTargetRef,
                                                                query,
                                                                queryParams,
                                                                itemReferences);
        IPredicate uriRefPred = constructURIEndpointPredicate(querySourceRef,
                                                              queryTargetRef,
                                                              ignoreUriQueryParams,
                                                              query,
                                                              queryParams,
                                                              uriReferences);

        // either or both of itemRefPred and uriRefPred may be non-null
        IPredicate result = OR(itemRefPred, uriRefPred);

        return result;
    }

    /**
     * Appends one handle parameter and creates one placeholder per handle, then tests the
     * referenced item of the source end, the target end or both with an IN list. Both ends give an
     * OR, so a link matches when either end refers to one of the handles.
     */
    protected static IPredicate constructItemEndpointPredicate(boolean querySourceRef,
                                                               boolean queryTargetRef,
                                                               IQuery query,
                                                               List<Object> queryParams,
                                                               Collection<IItemHandle> itemHandles)
            throws InternalRepositoryException
    {
        if (itemHandles.isEmpty()) {
            // matching of the endpoint is not requested, so bail
            return null;
        }

        // Checked only after the empty test, so an empty handle collection never throws even when
        // neither end is requested.
        checkQueryingSourceOrTarget(querySourceRef, queryTargetRef);

        List<IItemHandleInputArg> argRefs = new ArrayList<IItemHandleInputArg>(itemHandles.size());
        for (IItemHandle handle : itemHandles) {
            queryParams.add(handle);
            argRefs.add(query.newItemHandleArg());
        }

        IItemHandleInputArg[] argRefsArray = argRefs.toArray(new IItemHandleInputArg[argRefs.size()]);
        IPredicate sourcePredicate = null;
        IPredicate targetPredicate = null;
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;

        if (querySourceRef) {
            sourcePredicate = model.sourceRef().referencedItem()._in(argRefsArray);
            // Clearing the array makes the target branch build its own IN list from copies of the
            // placeholders, so the two predicates never share argument objects.
            argRefsArray = null;
        }

        if (queryTargetRef) {
            if (argRefsArray == null) {
                // Copies of the same placeholders are used and no second set of handle parameters
                // is appended, so the parameters added above serve both lists.
                argRefsArray = EcoreUtil.copyAll(argRefs).toArray(new IItemHandleInputArg[argRefs.size()]);
            }
            targetPredicate = model.targetRef().referencedItem()._in(argRefsArray);
        }

        // either or both of sourcePredicate and targetPredicate may be non-null
        IPredicate result = OR(sourcePredicate, targetPredicate);
        return result;
    }

    /**
     * Confirm that we are querying at least the source or the target.
     * @throws InternalRepositoryException if neither is queried
     */
    private static void checkQueryingSourceOrTarget(boolean querySourceRef, boolean queryTargetRef)
        throws InternalRepositoryException
    {
        if (querySourceRef) {
            return;
        }

        if (queryTargetRef) {
            return;
        }

        throw new InternalRepositoryException("Need to query at least the source or the target");
    }


    /**
     * Unlike the item version, the per-end builder is called once for the source and once for the
     * target. Each call creates its own placeholders and appends its own URI parameters, so
     * querying both ends appends every URI value twice.
     */
    private static IPredicate constructURIEndpointPredicate(boolean querySourceRef,
                                                            boolean queryTargetRef,
                                                            boolean ignoreUriQueryParams,
                                                            IQuery query,
                                                            List<Object> queryParams,
                                                            List<URIReferenceInfo> uris)
            throws InternalRepositoryException
    {
        if (uris.isEmpty()) {
            // matching of the endpoint is not requested, so bail
            return null;
        }

        checkQueryingSourceOrTarget(querySourceRef, queryTargetRef);

        IPredicate sourcePredicate = null;
        IPredicate targetPredicate = null;

        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
       
        if (querySourceRef) {
            BaseReferenceQueryModel.ReferenceQueryModel refModel = model.sourceRef();
            sourcePredicate = constructURIEndpointPredicate(ignoreUriQueryParams, query, queryParams, uris, refModel);
        }
        
        if (queryTargetRef) {
            BaseReferenceQueryModel.ReferenceQueryModel refModel = model.targetRef();
            targetPredicate = constructURIEndpointPredicate(ignoreUriQueryParams, query, queryParams, uris, refModel);
        }

        IPredicate result = OR(sourcePredicate, targetPredicate);
        
        return result;
    }

	/**
	 * Constructs a predicate based on the provided URI endpoint, specifically targeting either the source 
	 * or the target links.
	 * @param ignoreUriQueryParams true if the query parameters should be ignored.
	 * @param query the query object.
	 * @param queryParams the query parameters list to be appended to.
	 * @param allURIReferences the list of URI references.
	 * @param refModel the reference model.
	 * @return the constructed predicate for querying endpoints.
	 */
	private static IPredicate 
    constructURIEndpointPredicate(boolean ignoreUriQueryParams, IQuery query,
    		List<Object> queryParams, List<URIReferenceInfo> allURIReferences,
    		BaseReferenceQueryModel.ReferenceQueryModel refModel) {
        
        if(allURIReferences.isEmpty()) {
        	return null;
        }

        // Exact matching. URIs without a content type share one IN list. Each URI with a content
        // type becomes "uri = ? AND contentType = ?", and these are ORed. For references A (no
        // type), B (type t) and C (no type) the parameters are appended as A, C, B, t, matching
        // the placeholder order.
        if(ignoreUriQueryParams == false) { // Query without stripping query string parameters from URI
            List<URIReferenceInfo> uriReferencesWithContentTypes = new ArrayList<URIReferenceInfo>();
            List<URIReferenceInfo> uriReferencesWithoutContentTypes = new ArrayList<URIReferenceInfo>();

            // Split URI References into two collections based on inclusion of content type info
            processURIReferences(allURIReferences, uriReferencesWithContentTypes, uriReferencesWithoutContentTypes);

            // The OR of these two predicates will be returned.
            IPredicate uriWithoutContentTypesPredicate = null;
            IPredicate uriWithContentTypePredicate = null;
           
            // URI only References (Without ContentTypes)
            if(uriReferencesWithoutContentTypes.size() != 0) {
                List<IStringInputArg> argRefs = new ArrayList<IStringInputArg>(uriReferencesWithoutContentTypes.size());                         
                for(URIReferenceInfo uriReferenceInfo : uriReferencesWithoutContentTypes) {
                	queryParams.add(uriReferenceInfo.getURI());
                    argRefs.add(query.newStringArg());
                }
    
                IStringInputArg[] argRefsArray = argRefs.toArray(new IStringInputArg[argRefs.size()]);
                uriWithoutContentTypesPredicate = 
                	refModel.uri()._in(argRefsArray);
            }
  
            // URI Reference with ContentType
            for(URIReferenceInfo uriReferenceInfo : uriReferencesWithContentTypes) {                                  
                // construct the uri predicate
                IPredicate uriPredicate = refModel.uri()._eq(query.newStringArg());
                queryParams.add(uriReferenceInfo.getURI());
                
                // construct the contentType predicate
                IPredicate contentTypePredicate = refModel.contentType()._eq(query.newStringArg());
                queryParams.add(uriReferenceInfo.getContentType());
                
                IPredicate uriReferencePredicate = AND(uriPredicate, contentTypePredicate);            
                uriWithContentTypePredicate=OR(uriWithContentTypePredicate, uriReferencePredicate);
            }
            
            return OR(uriWithoutContentTypesPredicate, uriWithContentTypePredicate);
        } else { 
        	// Query by stripping query string parameters from URI
            IPredicate result = null;
        	for(URIReferenceInfo uriReferenceInfo : allURIReferences) {
            	String fullUri = uriReferenceInfo.getURI();
            	String uriParam = fullUri;
            	int index = fullUri.indexOf('?');
            	if(index != -1){
            		uriParam = fullUri.substring(0,index);
            	}
        	        // append "%" to match any query string after the URI.
        	    uriParam = uriParam + "%";
            	// construct the uri predicate
        	    IPredicate uriPredicate = refModel.uri()._like(query.newStringArg());
            	queryParams.add(uriParam);
            	IPredicate uriReferencePredicate = uriPredicate;
            	
            	String contentType = uriReferenceInfo.getContentType();
            	// The content type check is added only for references that carry one; without it
            	// the LIKE test stands alone for that reference.
            	if(contentType != null) {
                    IPredicate contentTypePredicate = refModel.contentType()._eq(query.newStringArg());
                    queryParams.add(uriReferenceInfo.getContentType());
            	    uriReferencePredicate =  AND(uriPredicate, contentTypePredicate); 
            	}
        	        // Each reference contributes its own OR term, so n references give n LIKE
        	        // tests and up to n content type tests.
        	        result=OR(result,uriReferencePredicate);
            }
            return result;
        }
    }

    /**
     * Split URI Reference into two arrays based on inclusion of a reference content type.
     *  
     * @param allURIReferences This is all url references supplied to the query constructor
     * @param uriReferencesWithContentTypes URI references that have a content type.
     * @param uriReferencesWithoutContentTypes URI references without a content type.
     */
    private static void processURIReferences(List<URIReferenceInfo> allURIReferences,
            List<URIReferenceInfo> uriReferencesWithContentTypes,
            List<URIReferenceInfo> uriReferencesWithoutContentTypes) {
        // Input order is kept inside each output list, which fixes the order in which their
        // parameters are later appended.
        for (URIReferenceInfo uriReferenceInfo : allURIReferences) {
            if (uriReferenceInfo.getContentType() == null) {
                uriReferencesWithoutContentTypes.add(uriReferenceInfo);
            } else {
                uriReferencesWithContentTypes.add(uriReferenceInfo);
            }
        }
    }

    /**
     * Appends the item type once and creates a single placeholder that both ends use in their
     * isTypeOf test. When both ends are queried the result is an OR, so a link matches when either
     * end's referenced item has that type.
     */
    private static IPredicate constructItemTypePredicate(boolean querySourceRef,
                                                         boolean queryTargetRef,
                                                         IQuery query,
                                                         List<Object> queryParams,
                                                         IItemType itemType)
            throws InternalRepositoryException
    {
        if (itemType == null) {
            // matching of the item type is not requested, so bail
            return null;
        }

        checkQueryingSourceOrTarget(querySourceRef, queryTargetRef);

        queryParams.add(itemType);
        IItemTypeInputArg arg = query.newItemTypeArg();
        IPredicate sourcePredicate = null;
        IPredicate targetPredicate = null;
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;

        if (querySourceRef) {
            sourcePredicate = model.sourceRef().referencedItem()._isTypeOf(arg);
        }

        if (queryTargetRef) {
            targetPredicate = model.targetRef().referencedItem()._isTypeOf(arg);
        }

        // either or both of sourcePredicate and targetPredicate may be non-null
        IPredicate result = OR(sourcePredicate, targetPredicate);
        return result;
    }

    /**
     * Null stands for "no constraint": a single non-null side is returned as is, and two nulls
     * give null. Callers therefore never build an OR with an empty operand.
     */
    private static IPredicate OR(IPredicate left, IPredicate right) {
        if (left == null) {
            // may still be null
            return right;
        }
        if (right == null) {
            return left;
        }
        IPredicate result = left._or(right);
        return result;
    }

    /**
     * Same null rule as OR. A missing side leaves the other unchanged instead of turning the AND
     * into a match-nothing test.
     */
    private static IPredicate AND(IPredicate left, IPredicate right) {
        if (left == null) {
            // may still be null
            return right;
        }
        if (right == null) {
            return left;
        }
        IPredicate result = left._and(right);
        return result;
    }

    /**
     * Checks each reference with ReferenceUtils. It then routes the same references and item type
     * to the source end, the target end or both, according to the two flags. With both flags false
     * no endpoint is constrained and only the link types filter the result. One ignore flag is
     * used for both ends.
     */
    private Object[] findAuditableLinks(String[] linkTypeIds,
                                        IReference[] references,
                                        IItemType itemType,
                                        boolean querySourceRef,
                                        boolean queryTargetRef,
                                        boolean ignoreUriQueryParams) throws TeamRepositoryException {

        if (references != null) {
            for (IReference reference : references) {
                ReferenceUtils.INSTANCE.checkValidity(reference);
            }
        }
        
        // With both flags true the same references appear on both ends; with
        // requireSourceAndTarget false the ends are ORed, so a link touching a reference at either
        // end matches.
        IReference[] sourceRefs = querySourceRef ? references : null;
        IReference[] targetRefs = queryTargetRef  ? references: null;
        IItemType sourceType = querySourceRef ? itemType : null;
        IItemType targetType = queryTargetRef ? itemType : null;
        ILink[] result = findAuditableLinks(linkTypeIds,
                                          false /*requireSourceAndTarget*/,
                                          sourceRefs,
                                          sourceType,
                                          ignoreUriQueryParams,
                                          targetRefs,
                                          targetType,
                                          ignoreUriQueryParams);
        return result;
    }

    private Object[] findAuditableLinks(String[] linkTypeIds, IReference reference, boolean isReferenceSource,boolean ignoreUriQueryParams)
            throws TeamRepositoryException {

        // The single reference goes to exactly one end, chosen by isReferenceSource, and no item
        // type is applied.
        ReferenceUtils.INSTANCE.checkValidity(reference);
        IReference[] refs = { reference };
        IReference[] sourceRefs = isReferenceSource ? refs : null;
        IReference[] targetRefs = isReferenceSource ? null : refs;
        ILink[] result = findAuditableLinks(linkTypeIds,
                                          false /*requireSourceAndTarget*/,
                                          sourceRefs,
                                          null, 
                                          ignoreUriQueryParams,
                                          targetRefs,
                                          null, 
                                          ignoreUriQueryParams);
        return result;
    }

    /**
     * Builds the predicates in a fixed order: link types, source references, source type, target
     * references, target type. The parameter list follows that order. Each end ORs its references
     * with its type, and the ends are ANDed or ORed by requireSourceAndTarget. For type a, source
     * ref R and target type T with the flag off, the filter is name = a AND (source in R OR target
     * isTypeOf T).
     */
    private void setQueryFilter(IQuery query,
                                List<Object> queryParams,
                                String[] linkTypeIds,
                                boolean requireSourceAndTarget,
                                IReference[] sourceReferences,
                                IItemType sourceItemType,
                                boolean ignoreSourceUriQueryParams,
                                IReference[] targetReferences,
                                IItemType targetItemType,
                                boolean ignoreTargetUriQueryParams)
            throws InternalRepositoryException
    {
        IPredicate linkTypePredicate = constructLinkTypePredicate(query, queryParams, linkTypeIds);

        // handle the endpoints by references
        IPredicate sourceReferencesPredicate = constructEndpointPredicate(true, false, ignoreSourceUriQueryParams, query, queryParams, sourceReferences);
        IPredicate sourceTypesPredicate = constructItemTypePredicate(true, false, query, queryParams, sourceItemType);
        IPredicate targetReferencesPredicate = constructEndpointPredicate(false, true, ignoreTargetUriQueryParams, query, queryParams, targetReferences);
        IPredicate targetTypesPredicate = constructItemTypePredicate(false, true, query, queryParams, targetItemType);

        IPredicate sourcePredicates = OR(sourceReferencesPredicate, sourceTypesPredicate);
        IPredicate targetPredicates = OR(targetReferencesPredicate, targetTypesPredicate);

        IPredicate endpointPredicates = requireSourceAndTarget
            ? AND(sourcePredicates, targetPredicates)
            : OR(sourcePredicates, targetPredicates);
        IPredicate filter = AND(linkTypePredicate, endpointPredicates);

        // When every part is null no filter is set on the query.
        if (filter != null) {
            query.filter(filter);
        }
    }

    /**
     * Memo variant used by split queries. The memos' predicates are ORed together and then ANDed
     * with the link type predicate.
     */
    private void setQueryFilter(IItemQuery query,
                                List<Object> queryParams,
                                String[] linkTypeIds,
                                List<IPredicateMemo> endpointPredicateMemos)
            throws InternalRepositoryException
    {
        IPredicate linkTypePredicate = constructLinkTypePredicate(query, queryParams, linkTypeIds);

        {
            /*
             * Try to merge adjacent endpoint predicate memos when there are
             * more than 10 of them.
             */
            final int THRESHOLD = 10;
            // Only adjacent memos are merged, so the order from addMemos matters. An item type
            // memo between two reference runs keeps them apart. Twelve source item references
            // merge into one memo with a single IN list of twelve handles.
            if (endpointPredicateMemos.size() > THRESHOLD) {
                List<IPredicateMemo> temporary = new ArrayList<IPredicateMemo>();
                for (IPredicateMemo currentMemo : endpointPredicateMemos) {
                    if (temporary.size() > 0) {
                        IPredicateMemo lastMemo = temporary.get(temporary.size()-1);
                        IPredicateMemo merged = lastMemo.merge(currentMemo);
                        // merge returning the last memo itself means it absorbed the current one;
                        // a different non-null result is a new combined memo that replaces it;
                        // null means they are incompatible, so the current memo is appended on its
                        // own.
                        if (merged == lastMemo) {
                            continue;
                        } else if (merged != null) {
                            temporary.set(temporary.size()-1, merged);
                            continue;
                        }
                    }
                    temporary.add(currentMemo);
                }
                // don't make the non-merged memos exist longer than we have to
                endpointPredicateMemos = temporary;
            }
        }

        IPredicate endpointPredicates = null;
        for (IPredicateMemo predicateMemo : endpointPredicateMemos) {
            // Each memo appends its own parameters as it builds its predicate, so the parameter
            // order follows the memo order.
            IPredicate endpointPredicate = predicateMemo.constructPredicate(query, queryParams);
            endpointPredicates = OR(endpointPredicates, endpointPredicate);
        }
        IPredicate filter = AND(linkTypePredicate, endpointPredicates);

        if (filter != null) {
            query.filter(filter);
        }
    }    

    private ILink[] queryItems(IItemQuery query, Object[] params) throws TeamRepositoryException {
        // Asks for pages of 512 handles and fetches the complete items for each page before moving
        // on, following the page token until hasNext is false.
        IItemQueryPage page = getQueryService().queryItems(query, params, 512);

        List<ILink> results = new ArrayList<ILink>(page.getResultSize());
        do {
            IItemHandle[] handles = (IItemHandle[]) page.getItemHandles().toArray(new IItemHandle[page.getItemHandles().size()]);
            IItem[] items = getRepoItemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
            for (IItem item : items) {
                // Null entries from fetchItems are skipped, so the result can be shorter than the
                // reported result size.
                if (item != null) {
                    ILink link = (ILink)item;
                    results.add(link);
                }
            }
            if (!page.hasNext()) {
                break;
            }
            page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(),
                                                                page.getNextStartPosition(),
                                                                page.getSize());
        } while (true);
        
        return results.toArray(new ILink[results.size()]);
    }
    @Override
    public ILink[] findAuditableLinks(String[] linkTypeIds,
                                    boolean requireSourceAndTarget,
                                    IReference[] sourceReferences,
                                    IItemType sourceItemType,
                                    boolean ignoreSourceUriQueryParams,
                                    IReference[] targetReferences,
                                    IItemType targetItemType,
                                    boolean ignoreTargetUriQueryParams) throws TeamRepositoryException {
        // Counts parameters as link type ids, plus one per reference, plus one more for each URI
        // reference with a content type, plus one per non-null item type.
        final int numLinkTypeIds  = arrayLength(linkTypeIds);
        final int numSourceRefs   = referenceLengthForQueries(sourceReferences);
        final int numTargetRefs   = referenceLengthForQueries(targetReferences);

        // the AND is only needed if there are both source and target refs
        requireSourceAndTarget &= (numSourceRefs > 0) && (numTargetRefs > 0);

        // compute the number of parameters that would need to be supplied
        int numParameters = numLinkTypeIds
            + numSourceRefs
            + numTargetRefs;
        if (sourceItemType != null) {
            ++numParameters;
        }
        if (targetItemType != null) {
            ++numParameters;
        }
        // Up to 75 parameters always use one query. From 76 to 7500 the query is split, but only
        // when the ends are ORed. Anything else throws. Example: 3 link types and 80 source item
        // references give 83, which is split; the same count with the ends ANDed throws.
        if (numParameters <= 100 * MAX_QUERY_PARAMETERS
            && (numParameters <= MAX_QUERY_PARAMETERS
                || !requireSourceAndTarget)) {
            if (numParameters > MAX_QUERY_PARAMETERS
                && !requireSourceAndTarget) {
                /* here, the parameters are split over several queries whose results are combined
                 */
                List<IPredicateMemo> refPredicateMemos = new ArrayList<IPredicateMemo>(numParameters);
                EndpointPredicateMemo.addMemos(refPredicateMemos, true, sourceReferences, ignoreSourceUriQueryParams);
                ItemTypePredicateMemo.addMemo(refPredicateMemos, true, sourceItemType);
                EndpointPredicateMemo.addMemos(refPredicateMemos, false, targetReferences, ignoreTargetUriQueryParams);
                ItemTypePredicateMemo.addMemo(refPredicateMemos, false, targetItemType);
                // A TreeSet with this comparator drops links returned by more than one sub-query,
                // since links with equal item ids count as one.
                Comparator<ILink> cmp = new Comparator<ILink>() {
                    @Override
                    public int compare(ILink o1, ILink o2) {
                        UUID uuid1 = o1.getItemId();
                        UUID uuid2 = o2.getItemId();
                        int result = uuid1.compareTo(uuid2);
                        return result;
                    }
                };
                // links are compared on itemId alone
                Set<ILink> completeResults = new TreeSet<ILink>(cmp);
                // Counts memos, not parameters, and is the stop condition for the inner loop.
                int numNonLinkTypeParameters = refPredicateMemos.size();
                int nextLinkType = 0;
                do {
                    // Link type ids are taken in batches of 37, which is 75 / 2 by integer
                    // division. A null linkTypeIds gives a null subset, which counts as zero, so
                    // there is a single pass with no type filter.
                    String[] theseLinkTypeIds = subset(linkTypeIds, nextLinkType, MAX_QUERY_PARAMETERS / 2);
                    final int numTheseLinkTypeIds = arrayLength(theseLinkTypeIds);
                    nextLinkType += numTheseLinkTypeIds;
                    int nextParameter = 0;
                    do {
                        // The memo budget is 150 minus the number of ids in this batch. With 37
                        // ids and 200 simple source item memos, the first query takes memos 0 to
                        // 112 and the second takes 113 to 199. Every memo batch is run again for
                        // each link type batch.
                        List<IPredicateMemo> theseReferenceMemos = subset(refPredicateMemos, nextParameter, MAX_COMPLEXITY-numTheseLinkTypeIds);
                        nextParameter += theseReferenceMemos.size();
                        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
                        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
                        List<Object> queryParams = new ArrayList<Object>();
                        setQueryFilter(query, queryParams,
                                       theseLinkTypeIds, theseReferenceMemos);
                        query.distinct();
                        ILink[] intermediateResult = queryItems(query, queryParams.toArray());
                        for (ILink link : intermediateResult) {
                            completeResults.add(link);
                        }
                        // stop when all endpoint memos have been queried
                        if (numNonLinkTypeParameters <= 0 || nextParameter >= numNonLinkTypeParameters) {
                            break;
                        }
                    } while (true);
                    // Without link type ids the outer loop runs once; otherwise it stops after the
                    // batch that reaches the last id.
                    if (numLinkTypeIds <= 0) {
                        break;
                    }
                    if (nextLinkType >= numLinkTypeIds) {
                        break;
                    }
                } while (true);
                ILink[] result = completeResults.toArray(new ILink[0]);
                return result;
            }
            /* we can make a single query */
            BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
            IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
            List<Object> queryParams = new ArrayList<Object>();

            setQueryFilter(query, queryParams,
                           linkTypeIds,
                           requireSourceAndTarget,
                           sourceReferences,
                           sourceItemType,
                           ignoreSourceUriQueryParams,
                           targetReferences,
                           targetItemType,
                           ignoreTargetUriQueryParams);
            query.distinct();

            ILink[] result = queryItems(query, queryParams.toArray());
            return result;
        }
        // The message gets the computed parameter count and is wrapped as an
        // UnsupportedOperationException cause inside a TeamRepositoryException.
        String pattern = Messages.getServerString(NLS_QUERY_IS_TOO_COMPLEX);
        String msg = NLS.bind(pattern, numParameters);
        throw new TeamRepositoryException(new UnsupportedOperationException(msg));
    }

    /**
     * Treats null as an empty array so optional arguments can be counted without checks.
     */
    private static <E> int arrayLength(E[] array) {
        if (array == null) {
            return 0;
        }
        return array.length;
    }

    /**
     * Mirrors the exact-match parameter use: one value per reference, and a second one for a URI
     * reference that has a content type. An item reference, a URI reference without a type and one
     * with a type give 1 + 1 + 2 = 4.
     */
    private static int referenceLengthForQueries(IReference[] array) {
        if (array == null) {
            return 0;
        }
        int count = 0;
        for (IReference reference : array) {
            ++count;
            if (reference.isURIReference()
                && ((IURIReference)reference).getContentType() != null)
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * Copies at most maxToCopy elements starting at from into a new array of the same runtime
     * component type. Example: length 80, from 74, maxToCopy 37 gives 6 elements. Null input
     * yields null, which arrayLength counts as zero.
     */
    private static <E> E[] subset(E[] array, int from, int maxToCopy) {
        if (array == null) {
            return null;
        }
        final int length = array.length;
        int numToCopy = length - from;
        if (numToCopy > maxToCopy) {
            numToCopy = maxToCopy;
        }
        @SuppressWarnings("unchecked")
        Class<? extends E> componentType = (Class<? extends E>)array.getClass().getComponentType();    
        @SuppressWarnings("unchecked")
        E[] copy = (E[])Array.newInstance(componentType, numToCopy);
        for (int ndx = 0; ndx < numToCopy; ++ndx) {
            copy[ndx] = array[from++];
        }
        return copy;
    }

    /**
     * Takes memos while budget remains, subtracting each memo's complexity after adding it, so the
     * last memo taken may overshoot. With a budget of 113 and memos of complexity 3, 38 memos are
     * taken: 37 leave 2, and the 38th brings it to -1. An empty input list is returned itself.
     */
    private List<IPredicateMemo> subset(List<IPredicateMemo> predicateMemos, int from, int maxToCopy) {
        int length = predicateMemos.size();
        if (length == 0) {
            return predicateMemos;
        }
        List<IPredicateMemo> result = new ArrayList<IPredicateMemo>(maxToCopy);
        while (maxToCopy > 0 && from < length) {
            IPredicateMemo memo = predicateMemos.get(from++);
            result.add(memo);
            int complexity = memo.complexity();
            maxToCopy -= complexity;
        }
        return result;
    }

    @Override
    public Object[] findAuditableLinksBySource(IReference source) throws TeamRepositoryException  {
        // Exact URI matching; the reference goes straight to the eight-argument search, which does
        // not run ReferenceUtils validity checks.
        boolean ignoreUriQueryParams = false;
        ILink[] result = findAuditableLinks(null /*linkTypeIds*/,
                                          false /*requireSourceAndTarget*/,
                                          new IReference[] { source },
                                          null /*sourceItemType*/,
                                          ignoreUriQueryParams,
                                          null /*targetReferences*/,
                                          null/*targetItemType*/,
                                          ignoreUriQueryParams);
        return result;
    }
    
    @Override
    public Object[] findAuditableLinksBySourceByUriQryPrm(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException  {
        ILink[] result = findAuditableLinks(null /*linkTypeIds*/,
                                          false /*requireSourceAndTarget*/,
                                          new IReference[] { source },
                                          null /*sourceItemType*/,
                                          ignoreUriQueryParams,
                                          null /*targetReferences*/,
                                          null/*targetItemType*/,
                                          ignoreUriQueryParams);
        return result;
    }
    
    @Override
    public Object[] findAuditableLinksByNamesBySource(String[] linkTypeIds, IReference source)
            throws TeamRepositoryException {
        // Requires non-empty type ids and a non-null source before the single-reference search
        // validates and queries it.
        checkLinkTypeIdsAndReference(linkTypeIds, source, "source");
        boolean isBySource = true;
        boolean ignoreUriQueryParams = false;
        return findAuditableLinks(linkTypeIds, source, isBySource, ignoreUriQueryParams);
    }

    @Override
    public Object[] findAuditableLinksByNamesBySources(String[] linkTypeIds, IReference[] sources)
        throws TeamRepositoryException
    {
        // Requires non-empty type ids and a non-null, non-empty source array; the target ignore
        // flag has no effect because no targets are passed.
        checkLinkTypeIdsAndReference(linkTypeIds, sources, "sources");
        final boolean ignoreUriQueryParams = false;
        ILink[] results = findAuditableLinks(linkTypeIds,
                                           false/*requireSourceAndTarget*/,
                                           sources,
                                           null/*sourceItemType*/,
                                           ignoreUriQueryParams,
                                           null/*targetReferences*/,
                                           null/*targetItemType*/,
                                           false/*ignoreTargetUriQueryParams*/);
        return results;
    }
        

    @Override
    public Object[] findAuditableLinksByNamesByTargetItemType(String[] linkTypeIds, IItemType targetItemType)
            throws TeamRepositoryException {
        // The item type is applied to the target end only, combined with the given link type ids.
        checkLinkTypeIdsAndReference(linkTypeIds, targetItemType, "targetItemType");
        boolean isBySource = false;
        return findAuditableLinks(linkTypeIds, isBySource, targetItemType);
    }
    
    @Override
    public Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds, IItemType sourceItemType)
            throws TeamRepositoryException {
        checkLinkTypeIdsAndReference(linkTypeIds, sourceItemType, "sourceItemType");
        boolean isBySource = true;
         return findAuditableLinks(linkTypeIds, isBySource, sourceItemType);
    }

    private Object[] findAuditableLinks(String[] linkTypeIds, boolean isBySource, IItemType itemType)
            throws TeamRepositoryException {
        // Callers have already passed checkLinkTypeIdsAndReference, so this null test only matters
        // for other callers in the class.
        if (linkTypeIds == null) {
            throw new IllegalArgumentException("linkTypeIds must not be null");
        }
        // isBySource picks exactly one end: true constrains the source item type, false the target
        // item type.
        Object[] results = findAuditableLinks(linkTypeIds,
                                          null, // references
                                          itemType,
                                          isBySource,
                                          !isBySource,
                                          false /* ignoreUriQueryParams */);
        return results;
    }

    private void checkLinkTypeIdsAndReference(String[] linkTypeIds, Object reference, String referenceName) {
        // Valid means non-empty type ids and a non-null reference; when the reference is an array
        // it must also be non-empty. The cast to Object[] holds for arrays of reference types,
        // which is what the public methods pass.
        boolean valid = linkTypeIds != null
                     && linkTypeIds.length != 0
                     && reference != null;
        if (valid) {
            Class clazz = reference.getClass();
            boolean referenceIsArray = clazz.isArray();
            if (referenceIsArray) {
                Object[] array = (Object[])reference;
                valid = array.length != 0;
            }
        }
        if (valid) {
            return;
        }
        String pattern = "Illegal link type, names: {0}, {1}: {2}";
        String message = NLS.bind(pattern, linkTypeIds, reference, referenceName);
        throw new IllegalArgumentException(message);
    }


    @Override
    public Object[] findAuditableLinksByNamesByTarget(String[] linkTypeIds, IReference target)
            throws TeamRepositoryException {
        // The single target reference goes to the target end with exact URI matching.
        checkLinkTypeIdsAndReference(linkTypeIds, target, "target");
        boolean isBySource = false;
        boolean ignoreUriQueryParams = false;
        return findAuditableLinks(linkTypeIds, target, isBySource, ignoreUriQueryParams);
    }

    @Override
    public Object[] findAuditableLinksByNamesByTargets(String[] linkTypeIds, IReference[] targets)
        throws TeamRepositoryException
    {
        checkLinkTypeIdsAndReference(linkTypeIds, targets, "targets");
        // Unlike the single-target variant, this path runs each target through ReferenceUtils
        // validity checks before querying.
        Object[] results = findAuditableLinks(linkTypeIds,
                                          targets,
                                          null /*itemType*/,
                                          false /*querySourceRef*/,
                                          true /*queryTargetRef*/,
                                          false /* ignoreUriQueryParams */);
        return results;
    }

    @Override
    public Object[] findAuditableLinksByTarget(IReference target) throws TeamRepositoryException {
        boolean isBySource = false;
        boolean ignoreUriQueryParams = false;
        // No link type filter is applied; the search finds every link whose target matches the
        // reference.
        return findAuditableLinks(null, target, isBySource, ignoreUriQueryParams);
    }

    @Override
    public Object[] findAuditableLinksByNames(String[] linkTypeIds) throws TeamRepositoryException {
        // Both end flags are false and no references are given, so the only filter is the link
        // type list; null ids give no filter at all.
        Object[] results = findAuditableLinks(linkTypeIds,
                                          null, // references
                                          null, // itemType
                                          false, // querySourceRef
                                          false, // queryTargetRef
                                          false /* ignoreUriQueryParams */);
        return results;
    }

    @Override
    public ILink[] findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException {
        boolean isObsolete = !ILinkTypeRegistry.INSTANCE.isRegistered(unregisteredLinkTypeId);
        if (!isObsolete) {
            String pattern = Messages.getServerString(NLS_LINK_TYPE_IS_REGISTERED);
            String message = NLS.bind(pattern, unregisteredLinkTypeId);
            throw new TeamRepositoryException(message);
        }
        ILink[] result = queryItems(QueryDefinitions.IQRY_LINKS_BY_NAME, new String[] { unregisteredLinkTypeId });
        return result;
    }

    @Override
    public Object[] findAuditableLinksByReferences(IItemReference[] endpoints) throws TeamRepositoryException {

        // Each item reference is matched against either end, so a link is returned when its source
        // or its target refers to one of the items.
        Object[] result = findAuditableLinks(null, // linkType
                                          endpoints, // references
                                          null, // itemType
                                          true, // querySourceRef
                                          true, // queryTargetRef
                                          false /* ignoreUriQueryParams */);
        return result;
    }    

    @Override
    public Object[] findAuditableLinksByEndpoint(IReference endpoint) throws TeamRepositoryException {
        // Matches the reference against both ends with no link type filter, using exact URI
        // matching.
        IReference[] endpoints = { endpoint };
        boolean ignoreUriQueryParams = false;
        Object[] result = findAuditableLinks(null, // linkType
                                          endpoints,
                                          null, // itemType
                                          true, // querySourceRef
                                          true, // queryTargetRef
                                          ignoreUriQueryParams);
        return result;
    }

    @Override
    public Object[] findAuditableLinksByNameByEndpoint(String linkTypeId, IReference endpoint) throws TeamRepositoryException {
        String[] linkTypeIds = { linkTypeId };
        IReference[] endpoints = { endpoint };
        boolean ignoreUriQueryParams = false;
        // The single type id becomes a one-element array, so the link type predicate is an
        // equality test rather than an IN list.
        Object[] result = findAuditableLinks(linkTypeIds,
                                          endpoints,
                                          null, // itemType
                                          true, // querySourceRef
                                          true, // queryTargetRef
                                          ignoreUriQueryParams);
        return result;
    }

    @Override
    public Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException {
        IReference[] endpoints = { endpoint };
        boolean ignoreUriQueryParams = false;
        Object[] result = findAuditableLinks(linkTypeIds,
                                          endpoints,
                                          null, // itemType
                                          true, // querySourceRef
                                          true, // queryTargetRef
                                          ignoreUriQueryParams);
        return result;
    }

    @Override
    public Object[] findAuditableLinksByNamesByEndpoints(String[] linkTypeIds, IReference[] endpoints) throws TeamRepositoryException {
        boolean ignoreUriQueryParams = false;
        Object[] result = findAuditableLinks(linkTypeIds,
                                          endpoints,
                                          null, // itemType
                                          true, // querySourceRef
                                          true, // queryTargetRef
                                          ignoreUriQueryParams);
        return result;
    }

    @Override
    public Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds, IItemType itemType) throws TeamRepositoryException {
        // The ignore flag is true here, but with no references it affects nothing; the item type
        // is tested on both ends with an OR.
        Object[] result = findAuditableLinks(linkTypeIds,
                                          null, // references
                                          itemType,
                                          true, // querySourceRef
                                          true, // queryTargetRef
                                          true /* ignoreUriQueryParams */);
        return result;
    }

    @Override
    public ILink[] followLinks(boolean up,
                               boolean down,
                               String[] linkTypeIds,
                               IItemHandle[] initialHandles)
        throws TeamRepositoryException
    {
        // All three checks throw IllegalArgumentException before any query runs.
        if (linkTypeIds == null || linkTypeIds.length == 0) {
            throw new IllegalArgumentException("Must specify some link type ids");
        }
        if (initialHandles == null || initialHandles.length == 0) {
            throw new IllegalArgumentException("Must specify some item handles");
        }
        if (!up && !down) {
            throw new IllegalArgumentException("Must specify up and/or down");
        }

        List<IItemHandle> initialHandlesList = Arrays.asList(initialHandles);
        // Defaults to empty lists if a direction is not requested
        List<ILink> upLinks = Collections.emptyList();
        List<ILink> downLinks = Collections.emptyList();

        if (up) {
            upLinks = internalFollowLinks(true, linkTypeIds, initialHandlesList);
        }

        if (down) {
            downLinks = internalFollowLinks(false, linkTypeIds, initialHandlesList);
        }

        // merge up and down links, unless one of the result lists is empty
        Collection<ILink> allLinks = Collections.emptyList();

        // When both directions found links they are merged in a TreeSet by item id, which removes
        // duplicates and returns them sorted by id. Otherwise the one non-empty list is returned
        // in discovery order.
        if (upLinks.isEmpty()) {
            allLinks = downLinks;
        } else {
            if (downLinks.isEmpty()) {
                allLinks = upLinks;
            } else {
                Set<ILink> mergedLinks = new TreeSet<ILink>(ItemUtil.itemIdComparator);
                mergedLinks.addAll(upLinks);
                mergedLinks.addAll(downLinks);

                allLinks = mergedLinks;
            }
        }

        ILink[] result = allLinks.toArray(new ILink[0]);
        return result;
    }


    /**
     * Breadth-first walk. Up queries links whose target is a pending handle and follows their
     * sources; down queries links whose source is pending and follows their targets. Example going
     * down from A with links A→B and B→C: the first query finds A→B and queues B, the next finds
     * B→C and queues C, and the third finds nothing, which ends the walk.
     */
    private List<ILink> internalFollowLinks(boolean up, String[] linkTypeIds, List<IItemHandle> initialHandles)
        throws TeamRepositoryException
    {
        // initialise list of handles to search for with seed
        Set<IItemHandle> handlesToSearchFor = new TreeSet<IItemHandle>(ItemUtil.itemIdComparator);
        handlesToSearchFor.addAll(initialHandles);

        Set<IItemHandle> searchedForHandles = new TreeSet<IItemHandle>(ItemUtil.itemIdComparator);
        List<ILink> foundLinks = new ArrayList<ILink>();

        while (!handlesToSearchFor.isEmpty()) {
            // query the pending handles in chunks of at most 150
            List<IItemHandle> currentHandles = new ArrayList<IItemHandle>(MAX_COMPLEXITY);
            // Removing through the iterator drains the pending set while filling a chunk of at
            // most 150 handles, so each handle is queried once.
            for (Iterator<IItemHandle> itr = handlesToSearchFor.iterator(); itr.hasNext();) {
                IItemHandle target = itr.next();
                itr.remove();
                currentHandles.add(target);
                if (currentHandles.size() >= MAX_COMPLEXITY) {
                    break;
                }
            }

            BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
            IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
            List<Object> queryParams = new ArrayList<Object>();

            // The end flags are inverted relative to the direction: going up matches the target
            // end, going down the source end.
            IPredicate endpointPredicate = constructItemEndpointPredicate(!up, up, query, queryParams, currentHandles);

            IPredicate linkTypePredicate = constructLinkTypePredicate(query, queryParams, linkTypeIds);
            IPredicate filter = AND(linkTypePredicate, endpointPredicate);
            query.filter(filter);

            query.distinct();
            ILink[] result = queryItems(query, queryParams.toArray());

            // Handles are marked searched only after their query. A link that points back to a
            // queued seed still adds it, but the TreeSet keeps just one copy.
            searchedForHandles.addAll(currentHandles);

            for (ILink link : result) {
                foundLinks.add(link);

                IReference ref;

                if (up) {
                    ref = link.getSourceRef();
                } else {
                    ref = link.getTargetRef();
                }

                // Only item references are followed; URI endpoints are recorded as part of the
                // found link but never searched further.
                if (ref.isItemReference()) {
                    IItemHandle handle = ((IItemReference)ref).getReferencedItem();
                    // add returns false for a handle already seen, which stops cycles such as
                    // A→B→A from looping forever.
                    if (searchedForHandles.add(handle)) {
                        handlesToSearchFor.add(handle);
                    }
                }
            }
        }

        return foundLinks;
    }

    // Helper structure for dealing with Query by URI references
    private static class URIReferenceInfo {
        String uri = null;
        String contentType = null;

        public void setURI(String uri) {
            this.uri = uri;
        }
        
        public void setContextType(String contentType) {
            this.contentType = contentType;
        }

        public String getURI() {
            return uri;
        }

        public String getContentType(){
        		return contentType;
        }
        
    }

    // This interface aids in combining queries by endpoint and by type
    private static interface IPredicateMemo {
        IPredicate constructPredicate(IQuery query, List<Object> parameters)
            throws InternalRepositoryException;
        int complexity();
        EndpointsPredicateMemo merge(IPredicateMemo that);
    }

    /**
     * One reference on one end; constructPredicate negates querySourceRef to get the other flag,
     * so exactly one end is tested.
     */
    private static class EndpointPredicateMemo implements IPredicateMemo{
        private boolean querySourceRef;
        private IReference referenceParameter;
        private boolean ignoreUriQueryParams;

        public EndpointPredicateMemo(boolean querySourceRef, IReference referenceParameter,
                boolean ignoreUriQueryParams) {
            this.querySourceRef=querySourceRef;
            this.referenceParameter=referenceParameter;
            // The ignore flag is kept only for URI references, so item references always have
            // complexity 1 and can merge with each other whatever flag was passed in.
            this.ignoreUriQueryParams = ignoreUriQueryParams && referenceParameter.isURIReference();
        } 

        public IPredicate constructPredicate(IQuery query, List<Object> parameters)
                throws InternalRepositoryException {
            IPredicate result = constructEndpointPredicate
                    (this.querySourceRef,!this.querySourceRef,this.ignoreUriQueryParams,
                     query, parameters, this.referenceParameter);
            return result;
        }
        @Override
        public int complexity() {
            // In some cases we are removing '.eq' references and replacing them with '.like'
            // so we have to adjust complexity. in doing so, we also add '.and'
            if (ignoreUriQueryParams) {
                // A prefix-matched URI becomes a LIKE test, possibly ANDed with a content type
                // test, and is counted as 3 instead of 1.
                return 3;
            } else {
                return 1;
            }
        }

        /**
         * Two single memos combine only when they test the same end, have the same ignore flag and
         * hold the same kind of reference; the result is a new multi-reference memo.
         */
        @Override
        public EndpointsPredicateMemo merge(IPredicateMemo o) {
            if (!(o instanceof EndpointPredicateMemo)) {
                return null; // can't combine these types
            }
            EndpointPredicateMemo that = (EndpointPredicateMemo)o;
            if (this.querySourceRef != that.querySourceRef) {
                return null; // can't combine endpoints and source
            }
            if (this.ignoreUriQueryParams != that.ignoreUriQueryParams) {
                return null; // different join
            }
            if (this.referenceParameter.isItemReference() != that.referenceParameter.isItemReference()) {
                return null; // different join
            }
            if (this.referenceParameter.isURIReference() != that.referenceParameter.isURIReference()) {
                return null; // different join
            }
            EndpointsPredicateMemo newMemo = new EndpointsPredicateMemo(this, that);
            return newMemo;
        }

        /**
         * A null array adds nothing; otherwise one memo per reference is added in array order.
         */
        public static void addMemos(List<IPredicateMemo> predicateMemos,
                                    boolean querySourceRef,
                                    IReference[] references,
                                    boolean ignoreUriQueryParams) {
            if (references == null) {
                return;
            }
            for (IReference reference : references)
            {
                IPredicateMemo memo = new EndpointPredicateMemo(querySourceRef,reference,ignoreUriQueryParams);
                predicateMemos.add(memo);
            }
        }
    }

    /**
     * Collects references for one end so that one constructEndpointPredicate call builds them
     * together; item references then become a single IN list instead of an OR of many tests.
     */
    private static class EndpointsPredicateMemo implements IPredicateMemo{
        private boolean querySourceRef;
        private boolean ignoreUriQueryParams;
        private boolean itemRefs;
        private List<IReference> referenceParameters = new ArrayList<IReference>();

        private EndpointsPredicateMemo(EndpointPredicateMemo memo1, EndpointPredicateMemo memo2)
        {
            this.querySourceRef = memo1.querySourceRef;
            this.ignoreUriQueryParams = memo1.ignoreUriQueryParams;
            // The reference kind of the first memo fixes which kind the memo accepts from then on.
            this.itemRefs = memo1.referenceParameter.isItemReference();
            this.add(memo1);
            this.add(memo2);
        }

        private void add(EndpointPredicateMemo memo)
        {
            this.referenceParameters.add(memo.referenceParameter);
        }

        @Override
        public IPredicate constructPredicate(IQuery query, List<Object> parameters)
                throws InternalRepositoryException {
            IReference[] asArray = this.referenceParameters.toArray(new IReference[0]);
            IPredicate result = constructEndpointPredicate
                (this.querySourceRef,!this.querySourceRef,this.ignoreUriQueryParams,
                 query, parameters, asArray);
            return result;
        }

        @Override
        public int complexity() {
            // In some cases we are removing '.eq' references an replacing
            // them with '.like'
            // so we have to adjust complexity. In doing so, we also add 'and'
            // statements.
            if (ignoreUriQueryParams) {
                // Prefix-matched URIs count 3 each, so 4 of them give 12. Otherwise the count
                // grows by half per reference: 10 references give 1 + 10 / 2 = 6.
                return (3) * this.referenceParameters.size();
            } else {
                // If two memos are *collected
                // we add an 'or' condition, so we assume *at least*
                // the same complexity as one of the items
                // expanding the list as necessary
                return 1 + this.referenceParameters.size() / 2;
            }
        }

        /**
         * Absorbs a compatible single memo and returns itself, which setQueryFilter recognizes by
         * identity and then skips appending the absorbed memo.
         */
        @Override
        public EndpointsPredicateMemo merge(IPredicateMemo o) {
            if (!(o instanceof EndpointPredicateMemo)) {
                return null; // can't combine these types
            }
            EndpointPredicateMemo that = (EndpointPredicateMemo)o;
            if (this.querySourceRef != that.querySourceRef) {
                return null; // can't combine endpoints and source
            }
            if (this.ignoreUriQueryParams != that.ignoreUriQueryParams) {
                return null; // different join
            }
            // The incoming reference must be of the same kind, item or URI, as the references
            // already collected.
            if (this.itemRefs != that.referenceParameter.isItemReference()) {
                return null; // different join
            }
            if (this.itemRefs == that.referenceParameter.isURIReference()) {
                return null; // different join
            }
            this.add(that);
            return this;
        }
    }

    /**
     * An item type test on one end; it never merges, so in the memo list it separates runs of
     * reference memos that could otherwise merge.
     */
    private static class ItemTypePredicateMemo implements IPredicateMemo {
        private boolean querySourceRef;
        private IItemType itemType;

        public ItemTypePredicateMemo(boolean querySourceRef, IItemType itemType)
        {
            this.querySourceRef = querySourceRef;
            this.itemType = itemType;
        }

        @Override
        public IPredicate constructPredicate(IQuery query, List<Object> parameters)
                throws InternalRepositoryException {
            IPredicate result = constructItemTypePredicate
                (this.querySourceRef,!this.querySourceRef,
                 query, parameters, this.itemType);
            return result;
        }

        @Override
        public int complexity() {
            return 1;
        }

        @Override
        public EndpointsPredicateMemo merge(IPredicateMemo that) {
            // item types can't be merged
            return null;
        }

        public static void addMemo(List<IPredicateMemo> predicateMemos,
                                   boolean querySourceRef,
                                   IItemType itemType)
        {
            // A null item type adds no memo, so the split queries only carry type tests that were
            // requested.
            if (itemType == null) {
                return;
            }
            IPredicateMemo memo = new ItemTypePredicateMemo(querySourceRef, itemType);
            predicateMemos.add(memo);
        }
    }


}
