/*
 * Serves remote repository requests: it describes the server, turns stored EMF packages into
 * standalone XMI text, fetches item and state data in batches, and maps location URIs to item
 * handles. The fetch and location entry points check their arrays first (non-empty, at most 1024
 * entries, no nulls), then do the work inside a transaction from the internal transaction service.
 * State fetches are split by item type, merged under an item-id#state-id key, then rebuilt in the
 * caller's order. Item and state fetching is delegated to IRepositoryItemService, and location
 * lookup to the CRUD services.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.crud.CrudUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class RepositoryRemoteService extends AbstractService implements IRepositoryRemoteService, IServerDescriptionService {

    /**
     * Configuration key read by getPublicUriRoot to build the public URI root in the server
     * description.
     */
    private static final String REPO_WEBAPP_URL = "server.webapp.url";
    
    /**
     * Builds the description from four sources: the fully fetched authenticated contributor, the
     * repository root, the component service's package descriptions and the configured public URI
     * root.
     */
    public ServerDescription describe() throws TeamRepositoryException {
        ServerDescription desc= RepositoryFactory.eINSTANCE.createServerDescription();
        desc.setAuthenticatedContributor(getCompleteAuthenticatedContributor());
        RepositoryRoot repositoryRoot= (RepositoryRoot)getService(IRepositoryItemService.class).getRepositoryRoot();
        // The license state is unset on the root object before it goes into the description, so
        // the description carries no license state.
        repositoryRoot.unsetLicenseState();
        desc.setRepositoryRoot(repositoryRoot);
        desc.getPackageDescriptions().addAll(Arrays.asList(getService(IComponentService.class).listPackageDescriptions()));
        desc.setPublicUriRoot(getPublicUriRoot());
        return desc;
    }

    /**
     * Fetches the caller's contributor item with the COMPLETE property set, so the description
     * carries the full item rather than a bare handle.
     */
    private IContributor getCompleteAuthenticatedContributor() throws TeamRepositoryException {
        return (IContributor)getService(IRepositoryItemService.class).fetchItem(getAuthenticatedContributor(), COMPLETE);
    }
    
    public IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException {
        return getService(IRepositoryItemService.class).fetchAllStates(itemHandle);
    }

    /**
     * Returns one XMI string per URI, in input order. A null entry throws at that position and
     * discards any strings already built; IOException from marshalling is wrapped in
     * TeamRepositoryException.
     */
    public String[] fetchDynamicPackages(String[] packageURIs) throws TeamRepositoryException {
        if (packageURIs == null || packageURIs.length == 0) {
            throw new IllegalArgumentException("Package URIs must not be null or empty");
        }
        String[] dynamicPackageContents= new String[packageURIs.length];
        for (int i= 0; i < dynamicPackageContents.length; i++) {
            if (packageURIs[i] == null) {
                throw new IllegalArgumentException("Package URI must not be null");
            }
            EPackage ePackage= getService(IComponentService.class).getPackage(packageURIs[i]);
            try {
                dynamicPackageContents[i]= marshal(ePackage);
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        }
        return dynamicPackageContents;
    }

    /**
     * First collects every other package that the given package points at through
     * cross-references, ignoring Ecore itself and self-references. The package and those packages
     * are then copied together so links between them land on the copies. Classifiers borrowed from
     * the other copies are turned into proxies, and only the copied main package is saved.
     */
    private String marshal(EPackage ePackage) throws IOException {
        Set referencedEPackages= new HashSet();
        for (Iterator iter= ePackage.eAllContents(); iter.hasNext();) {
            EObject eObject= (EObject)iter.next();
            for (Iterator it= eObject.eCrossReferences().iterator(); it.hasNext();) {
                EObject referencedObject= (EObject)it.next();
                EPackage referencedEPackage= null;
                // Walks up the containment chain to the nearest enclosing package; an object with
                // no package ancestor is not recorded.
                for (EObject container= referencedObject; container != null; container= container.eContainer()) {
                    if (container instanceof EPackage) {
                        referencedEPackage= (EPackage)container;
                        break;
                    }
                }
                if (referencedEPackage != null && referencedEPackage != EcorePackage.eINSTANCE && referencedEPackage != ePackage) {
                    referencedEPackages.add(referencedEPackage);
                }
            }
        }
        List allPackages= new ArrayList(referencedEPackages.size() + 1);
        allPackages.add(ePackage);
        allPackages.addAll(referencedEPackages);

        // Copying all packages in one call keeps references between them pointing at the copies.
        // The main package was added first, so the first copied element is its copy.
        Collection allCopiedPackages= EcoreUtil.copyAll(allPackages);
        EPackage copiedPackage= (EPackage)allCopiedPackages.iterator().next();
      
        Map proxies= new HashMap();
        for (Iterator iter= copiedPackage.eAllContents(); iter.hasNext();) {
            EObject eObject= (EObject)iter.next();
            if (eObject instanceof EClassifier) {
                ((EClassifier)eObject).setInstanceClassName(null);
            }
            for (Iterator it= eObject.eCrossReferences().iterator(); it.hasNext();) {
                EObject referencedObject= (EObject)it.next();
                if (referencedObject instanceof EClassifier) {
                    EClassifier referencedClassifier= (EClassifier)referencedObject;
                    // A classifier referenced from several places gets one proxy entry; the map
                    // also ensures each is detached only once below.
                    if (proxies.containsKey(referencedClassifier)) {
                        continue;
                    }
                    EPackage referencedEPackage= null;
                    for (EObject container= referencedClassifier; container != null; container= container.eContainer()) {
                        if (container instanceof EPackage) {
                            referencedEPackage= (EPackage)container;
                            break;
                        }
                    }
                    if (referencedEPackage != null && referencedEPackage != EcorePackage.eINSTANCE && referencedEPackage != copiedPackage) {
                        // The proxy URI is the owning package's nsURI plus "//" and the classifier
                        // name as fragment. For example, nsURI N and classifier Foo give N#//Foo.
                        URI uri= URI.createURI(referencedEPackage.getNsURI());
                        StringBuffer fragment= new StringBuffer();
                        fragment.append("//").append(referencedClassifier.getName());
                        uri= uri.appendFragment(fragment.toString());
                        proxies.put(referencedClassifier, uri);
                    }
                }
            }
        }
        
        for (Iterator iter= proxies.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry= (Map.Entry)iter.next();
            EClassifier referencedClassifier= (EClassifier)entry.getKey();
            URI uri= (URI)entry.getValue();
            // Detaching the classifier from its copied package and setting a proxy URI means the
            // saved XMI refers to it by URI instead of holding its definition. This runs after the
            // scan above, once every proxy has been collected.
            referencedClassifier.getEPackage().getEClassifiers().remove(referencedClassifier);
            ((InternalEObject)referencedClassifier).eSetProxyURI(uri);
        }

        
        // The resource URI is the main package's nsURI. IDs are written only when an ID map
        // exists. deresolve returns URIs unchanged, so proxy references keep their absolute nsURI
        // form instead of being made relative to the resource.
        XMLResource resource= new XMIResourceImpl(URI.createURI(copiedPackage.getNsURI())) {
            protected boolean useIDs() {
                return eObjectToIDMap != null || idToEObjectMap != null;
            }
            
            protected XMLHelper createXMLHelper() {
                return new XMIHelperImpl(this) {
                    public URI deresolve(URI uri) {
                        return uri;
                    }
                };
            }
        };
        resource.setEncoding("UTF-8"); //$NON-NLS-1$
        // Save options: encoded attribute style for references, and lines wrapped at 80
        // characters.
        resource.getDefaultSaveOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
        resource.getDefaultSaveOptions().put(XMLResource.OPTION_LINE_WIDTH, new Integer(80));
        resource.getContents().add(copiedPackage);
        ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
        resource.save(outputStream, new HashMap());
        // Decodes with the same UTF-8 encoding set on the resource, so the string matches the
        // saved bytes.
        return outputStream.toString("UTF-8"); //$NON-NLS-1$
    }

    /**
     * Accepts 1 to 1024 handles. Grouping by item id rejects nulls, duplicate item ids and
     * unmanaged (versionable) types. Unless properties is the COMPLETE array itself (an identity
     * check), all handles must share one item type.
     */
    public FetchResult fetchOrRefreshItems(final IItemHandle[] itemHandles, final String[] properties) 
            throws TeamRepositoryException {
        if (itemHandles == null || itemHandles.length == 0) {
            throw new IllegalArgumentException("Item handles should not be null or empty");
        }
        if (itemHandles.length > 1024) {
            final String msg= "Item handle array cannot exceed {0} elements.";
            throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(1024)));
        }
        // The grouping is used only for these checks; the fetch below sends all handles in one
        // call.
        Map handlesByType= groupHandlesByType(itemHandles, false);
        if (properties != COMPLETE && handlesByType.size() > 1) {
            throw new IllegalArgumentException("Item handles must be of the same type when properties are specified");
        }

        FetchResult result= (FetchResult) getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doFetchOrRefreshItems(itemHandles, properties);
            }});
        return result;

    }
    
    private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	/**
	 * Fetches permission-aware, then drops each retrieved item whose state id matches the handle's
	 * state id, since the caller already has that state. For example, handles A@s1 and B@s2 with
	 * retrieved A@s1 and B@s3 leave only B@s3.
	 */
	private IFetchResult doFetchOrRefreshItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
		IFetchResult result= getService(IRepositoryItemService.class).fetchItemsPermissionAware(itemHandles, properties);
        List<IItem> filterMe = result.getRetrievedItems();
        Iterator<IItem> it = filterMe.iterator();
        int handlePlace = 0;
        while (it.hasNext()) {
			IItem item = it.next();
			// handlePlace only moves forward, so this matching relies on retrieved items coming
			// back in the same relative order as the handles.
			while (handlePlace < itemHandles.length && !itemHandles[handlePlace].sameItemId(item)) {
	        	// Walk the array
	        	handlePlace++;
	        }
        	if (itemHandles[handlePlace].sameStateId(item)) {
        		// Caller already holds this state; remove from the result
        		it.remove();
        	}
		}
        return result;
	}

	/**
	 * Returns a map from item type to the handles of that type, in input order. Duplicates are
	 * detected by state id when useStateIds is true and by item id otherwise. Any null handle or
	 * unmanaged type throws IllegalArgumentException.
	 */
	private Map groupHandlesByType(IItemHandle[] itemHandles, boolean useStateIds) {
        final Set visited= new HashSet(itemHandles.length);
        final Map result= new HashMap(5);
        List likeHandles= null;
        IItemHandle aHandle= null;
        IItemType type= null;
        for (int i= 0; i < itemHandles.length; i++) {
            aHandle= itemHandles[i];
            if (aHandle == null) {
                throw new IllegalArgumentException("Fetch or Refresh must not contain null values");
            }
            if (useStateIds) {
              UUID uuid = aHandle.getStateId();
              if (visited.contains(uuid)) {
                throw new IllegalArgumentException(
                    new StringBuilder("Duplicate state ids must not be fetched: ").append(aHandle.getItemId()).toString());
              }
            } else if (visited.contains(aHandle.getItemId())) {
                throw new IllegalArgumentException(
                        new StringBuilder("Duplicate item ids must not be fetched: ").append(aHandle.getItemId()).toString()); 
            }
            if (useStateIds) {
                visited.add(aHandle.getStateId());
            } else {
                visited.add(aHandle.getItemId());
            }
            type= aHandle.getItemType();
            // Unmanaged types are the versionable items this fetch path does not handle.
            if (type.isUnmanaged()) {
                throw new IllegalArgumentException("Fetch or Refresh is not applicable to Versionable items");
            }
            likeHandles= (List)result.get(type);
            if (likeHandles == null) {
                likeHandles= new ArrayList();
                result.put(type, likeHandles);
            }
            likeHandles.add(aHandle);
        }
        return result;
    }

    /**
     * Uses the same size and null checks as fetchOrRefreshItems. Duplicates are judged by state
     * id, so several states of one item may be requested together.
     */
    public FetchResult fetchStates(final IAuditableHandle[] handles, final String[] properties) throws TeamRepositoryException {
        if (handles == null || handles.length == 0) {
            throw new IllegalArgumentException("State handles should not be null or empty");
        }
        if (handles.length > 1024) {
            final String msg= "Item State Handle array cannot exceed {0} elements.";
            throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(1024)));
        }
        // group the handles by item type, rejecting duplicate state ids
        Map handlesByType= groupHandlesByType(handles,true);
        if (properties != COMPLETE && handlesByType.size() > 1) {
            throw new IllegalArgumentException("Item handles must be of the same type when properties are specified");
        }
        Map states= new LinkedHashMap(handles.length);
        for (int i= 0; i < handles.length; i++) {
        	states.put(handles[i], null);
        }
        
        // now build up a collection of all the results across all possible item types
        Map<String, IItemHandle> allResults= new HashMap<String, IItemHandle>(handles.length);
        // Each type group is fetched in its own call, and the answers are merged into one map
        // keyed by item id and state id.
        for (Iterator iter= handlesByType.values().iterator(); iter.hasNext(); ) {
            List aList= (List)iter.next();
            IAuditableHandle[] likeHandles= (IAuditableHandle[])aList.toArray(new IAuditableHandle[aList.size()]);

            IFetchResult fetched= getService(IRepositoryItemService.class).fetchStatesPermissionAware(likeHandles, properties);
            mergeResults(allResults, fetched);
        }
            
        // The result follows the order of the caller's handles, whatever order the per-type
        // fetches returned.
        return buildFetchResultFromMap(allResults, handles);
    }

    // Denied items are recorded with a null value
    private void mergeResults(Map<String, IItemHandle> results, IFetchResult result) {
        // Retrieved items are stored before denied ones, so a key that appears in both lists ends
        // up as denied.
        for (IItemHandle handle : (List<? extends IItemHandle>) result.getRetrievedItems()) {
            results.put(buildKey(handle), handle);
        }
        for (IItemHandle handle : (List<IItemHandle>) result.getPermissionDeniedItems()) {
            results.put(buildKey(handle), null);
        }
    }
    
    /**
     * Puts each original handle into one of three lists. A key absent from the map means not
     * found, a null value means permission denied, and otherwise the fetched item is retrieved.
     * Each list keeps the order of origHandles.
     */
    private FetchResult buildFetchResultFromMap(Map<String, IItemHandle> results, IItemHandle[] origHandles) {
        FetchResult result= RepositoryFactory.eINSTANCE.createFetchResult();
        for (int i= 0; i < origHandles.length; i++) {
            IItemHandle handle= origHandles[i];
            String key= buildKey(handle);
            if (!results.containsKey(key)) {
                result.getNotFoundItems().add(handle);
            } else {
                IItemHandle fetched= results.get(key);
                if (fetched == null) {
                    result.getPermissionDeniedItems().add(handle);
                } else {
                    result.getRetrievedItems().add(fetched);
                }
            }
        }
        return result;
    }

    /**
     * The key joins item id and state id with '#', so two states of one item get distinct keys.
     */
    private String buildKey(IItemHandle handle) {
        StringBuffer sb= new StringBuffer(75);
        sb.append(handle.getItemId());
        sb.append('#');
        sb.append(handle.getStateId());
        return sb.toString();
    }

	/**
	 * Returns null when the property is unset or blank. Otherwise it strips exactly one trailing
	 * slash or backslash: "x/jazz/" becomes "x/jazz", "a//" becomes "a/", and a lone "/" gives
	 * null.
	 */
	public String getPublicUriRoot() {
	    String uriRoot = getStringConfigProperty(REPO_WEBAPP_URL);
	    if (uriRoot == null) {
	        return null;
	    }
	    if (uriRoot.trim().length() == 0) {
	        return null;
	    }
	    if (uriRoot.endsWith("/") || uriRoot.endsWith("\\")) {
	        int len = uriRoot.length();
	        if (len > 1) {
	            return uriRoot.substring(0, len - 1);
	        }
	        return null;
	    }
	    return uriRoot;
	}

	/**
	 * Accepts 1 to 1024 non-null URIs. The returned array lines up with the input, with null
	 * wherever a location could not be resolved to a handle.
	 */
	public IItemHandle[] fetchHandlesByLocation(final String[] uris) 
			throws TeamRepositoryException {
		if ((uris == null) || uris.length == 0) {
			throw new IllegalArgumentException(
					"uris should not be null or empty");
		}
		if (uris.length > 1024) {
			final String msg = "URI array cannot exceed {0} elements.";
			throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(1024)));
		}
		for (String uri: uris) {
			if (uri == null) {
				String msg = "URI array may not contain a null member";
				throw new IllegalArgumentException(msg);
			}
		}
		IItemHandle [] handles = (IItemHandle[]) getInternalTransactionService()
				.runInTransaction(true, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						return doFetchItemsByLocation(uris);
					}
				});
		return handles;
	}

	private Object doFetchItemsByLocation(final String[] locations) throws TeamRepositoryException
	{
		IItemHandle [] handles = new IItemHandle [locations.length];
		int ndx = 0;
		// ndx advances exactly once per location on every path, which keeps each output slot
		// aligned with its input.
		for (String locString : locations) {
			try {
				// A malformed URI, a failed lookup or a missing repository CRUD service all land
				// in the catch and give null for that slot only.
				Location loc = Location.location (new java.net.URI(locString));
				// Picks the CRUD service for the location, with the repository's default CRUD
				// service passed in as well.
				ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
				IType type = crudService.getType(loc);
				// Unknown types and virtual types yield no handle.
				if (type == null || type instanceof IVirtualType) {
					handles [ndx++] = null;
				} else {
					IItemHandle handle = crudService.getItemHandle(loc);
					handles [ndx++] = handle;
				}
			} catch (Exception e) {
				handles [ndx++] = null;
			}
		}
		return handles;
	}

	/**
	 * Looks up the CRUD service registered for the repository component and throws
	 * IllegalStateException when none is registered.
	 */
	private ICrudService getRepoCrudService() {
		ICrudService crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent("com.ibm.team.repository");
    	if (crudService == null) {
    		throw new IllegalStateException("Default repository CRUD service unavailable");
    	}
		return crudService;
	}
}
