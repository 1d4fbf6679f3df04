/*
 * Resolves a Location to an item handle, a current item or a specific auditable state. Each public
 * resolve method first requires a Location with an item type. It then uses the handle the Location
 * already carries, or looks the item up by its named identifier through a permission-unaware item
 * query, or by its path through a resolver registered for the item type's namespace. Handles found
 * by lookup are then fetched through the repository item service with the requested properties.
 * The shared resolver registry is started in activate and stopped in deactivate, so path lookups
 * rely on the service being active.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.InternalQueryServiceAccessController;

import java.util.List;

/**
 *         Service used to resolve a Location uri to a repository Item.
 */
public class LocationService extends AbstractService implements ILocationService {

	/**
	 * Message for unmanaged handles, which neither resolveItem nor resolveState will fetch.
	 */
	private static final String VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED = "Versionable resolution not currently supported";
	private static final String UNEXPECTED_LOCATION_TYPE = "Unexpected location type";


    /**
	 * Default constructor.
	 */
	public LocationService() {
		// Nothing special to do here
	}

    /**
     * Called from activate after the registry starts; its body is empty, so it adds no work to
     * activation.
     */
    private synchronized void init() {
    }


    @Override
	protected void activate() {
        // The registry is a shared singleton; starting it here lets getLocationResolver find
        // resolvers for path-based Locations, and deactivate stops it again.
        LocationResolverRegistry.INSTANCE.start();
        init();
	}

    @Override
	protected void deactivate() {
        LocationResolverRegistry.INSTANCE.stop();
    }

    /**
     * Returns a handle without fetching the item. A handle carried by the Location is returned as
     * is, with no check that the item exists, while named and path Locations are resolved by query
     * or by resolver. Both lookups throw ItemNotFoundException when nothing matches, so this
     * method never returns null.
     */
    public IItemHandle resolveItemHandle(Location loc) throws TeamRepositoryException {

        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }

        IItemType itemType = loc.getItemType();
        if (itemType == null) {
            throw new IllegalArgumentException("Location missing required itemType information");
        }

        IItemHandle itemHandle = loc.getItemHandle();
        if (itemHandle != null) {
            return itemHandle;
        }

        // A named Location is matched on the item type's id property; a name matching two items
        // raises a non-unique error in nameToItemHandle rather than returning either one.
        if (loc.isNamed()) {
            itemHandle = nameToItemHandle(itemType, loc.getNamedId());
            if (itemHandle == null) {
                String message = NLS.bind(
                        Messages.getClientString("LocationService.ItemNotFoundByIdentifier"), //$NON-NLS-1$
                        itemType.getName(),
                        new Object[] { loc.getNamedId() });
                throw new ItemNotFoundException(message);
            }
        } else if (loc.isItemPath()) {
            // The path string is split into segments and passed, together with the full Location
            // text, to the resolver for the type.
            itemHandle = getHandleByPath(itemType, pathToArray(loc.getItemPath()), loc.toString());
        } else {
            // A Location with no handle that is neither named nor a path is rejected here;
            // resolveItem throws UnsupportedOperationException for the same case.
            throw new IllegalArgumentException(UNEXPECTED_LOCATION_TYPE);
        }

        return itemHandle;
    }

    /**
     * Fetches the current item. Named and path Locations are first resolved to handles and then
     * fetched. A carried handle is fetched directly when it is simple or auditable; this method
     * always calls fetchItem and never fetchState for it, unlike resolveState.
     */
    public IItem resolveItem(Location loc, String[] properties) throws TeamRepositoryException {

        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }

        IItemType itemType = loc.getItemType();
        if (itemType == null) {
            throw new IllegalArgumentException("Location missing required itemType information");
        }

        IItem item = null;

        IItemHandle itemHandle = loc.getItemHandle();
        if (itemHandle == null) {
            if (loc.isNamed()) {
                item = fetchNamedItem(itemType, loc.getNamedId(), properties);
            } else if (loc.isItemPath()){
                item = fetchItemByPath(itemType, pathToArray(loc.getItemPath()), properties, loc.toString());
            } else {
                throw new UnsupportedOperationException(UNEXPECTED_LOCATION_TYPE);
            }
        } else {
            // Resolve item handle
            if (itemHandle.isSimple() || itemHandle.isAuditable()) {
                item = getItemService().fetchItem(itemHandle, properties);
            } else if (itemHandle.isUnmanaged()) {
                // Unmanaged handles are refused rather than fetched.
                throw new UnsupportedOperationException(VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED);
            } else {
                throw new UnsupportedOperationException(UNEXPECTED_LOCATION_TYPE);
            }
        }

        return item;
    }

    /**
     * Like resolveItem, except that an auditable handle carrying a state id is fetched as that
     * exact state through fetchState. Without a state id, and for simple handles, the item is
     * fetched through fetchItem. Named and path Locations are handled the same way as in
     * resolveItem.
     */
    public IItem resolveState(Location loc, String[] properties) throws TeamRepositoryException {

        if(loc == null) {
            throw new IllegalArgumentException("Specified uri must not be null");
        }

        IItemType itemType = loc.getItemType();
        if (itemType == null) {
            throw new IllegalArgumentException("Location missing required itemType information");
        }

        IItem item = null;
        IItemHandle itemHandle = loc.getItemHandle();
        if (itemHandle == null) {
            if (loc.isNamed()) {
                item = fetchNamedItem(itemType, loc.getNamedId(), properties);
            } else if (loc.isItemPath()){
                item = fetchItemByPath(itemType, pathToArray(loc.getItemPath()), properties, loc.toString());
            } else {
                throw new IllegalArgumentException(UNEXPECTED_LOCATION_TYPE);
            }
        } else {
            // Resolve item handle
            if (itemHandle.isAuditable()) {
                // Resolve the state if a specific version was specified
                IAuditableHandle auditableHandle = (IAuditableHandle) itemHandle;
                // Example: an auditable handle with a state id set goes to fetchState, while the
                // same handle with a null state id goes to fetchItem.
                if (auditableHandle.getStateId() != null) {
                    item = getItemService().fetchState((IAuditableHandle) itemHandle, properties);
                } else {
                    item = getItemService().fetchItem(itemHandle, properties);
                }
            } else if (itemHandle.isSimple()) {
                item = getItemService().fetchItem(itemHandle, properties);
            } else if (itemHandle.isUnmanaged()) {
                throw new UnsupportedOperationException(VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED);
            } else {
                throw new IllegalStateException("Unrecogized location type");
            }
        }
        return item;
    }

    /**
     * Looked up through the service's dependencies on every call rather than kept in a field.
     */
    private IRepositoryItemService getItemService() {
        return this.getService(IRepositoryItemService.class);
    }


    /**
     * Builds a one-parameter query on the type's id property and returns the single matching
     * handle, or null when none matches. The cast requires the concrete ItemType model class, and
     * both the id property name and the query model must exist or a TeamRepositoryException is
     * thrown.
     */
    private IItemHandle nameToItemHandle(IItemType type, String name) throws TeamRepositoryException {
        if (type == null) {
            throw new IllegalArgumentException("itemType must not be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        ItemType itemType = (ItemType) type;
        String namedProperty = itemType.idPropertyName();
        if (namedProperty == null) {
            throw new TeamRepositoryException("Specified itemType contains no named identifier annotation");
        }

        // construct item query
        Object nameArg = null;
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        if (queryModel == null) {
            throw new TeamRepositoryException("Requested type has no query model");
        }
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(queryModel);
        IField field = queryModel.getField(namedProperty);
        // String ids are matched with a like filter and numeric ids with equality. For numeric ids
        // the name must parse as an integer, so a value such as "abc" throws
        // NumberFormatException.
        if (field instanceof IStringField) {
            IStringField stringField = (IStringField) field;
            itemQuery.filter(stringField._like(itemQuery.newStringArg()));
            nameArg = name;
        } else if (field instanceof INumericField) {
            INumericField numericField = (INumericField) field;
            itemQuery.filter(numericField._eq(itemQuery.newIntegerArg()));
            nameArg = new Integer(name).intValue();
        } else {
            throw new TeamRepositoryException("Invalid type for named property field");
        }

        IQueryService queryService = this.getService(IQueryService.class);
        // A page size of 2 is passed so that the size check below can treat more than one
        // returned handle as a non-unique name.
        IItemQueryPage queryPage = this.queryItemsByLocation(queryService, itemQuery, new Object[] { nameArg }, 2 );
        // An empty page means not found, which callers turn into ItemNotFoundException; a second
        // handle means the name is ambiguous.
        List itemHandles = queryPage.getItemHandles();
        if (itemHandles.isEmpty()) {
            return null;
        }
        if (itemHandles.size() > 1) {
            String message = NLS.bind("Named identifier ''{0}'' is not unique for item type ''{1}''",  //$NON-NLS-1$
                    name,
                    new Object[] { itemType.getName() });
            throw new TeamRepositoryException(message);
        }

        return (IItemHandle) itemHandles.get(0);
    }

    /**
     * Runs the permission-unaware query inside the access controller, which takes a Runnable.
     * Because run() cannot throw a checked exception, the result and any TeamRepositoryException
     * are carried out in one-element arrays. The exception is rethrown once the controller
     * returns.
     */
    private IItemQueryPage queryItemsByLocation(final IQueryService queryService, final IItemQuery itemQuery, final Object[] parameters, final int pageSize ) throws TeamRepositoryException {
        final IItemQueryPage[] result = new IItemQueryPage[1];
        final TeamRepositoryException[] exception = new TeamRepositoryException[1];
        InternalQueryServiceAccessController.allowCallerToRunInternalQueryServiceAPIs(new Runnable() {
            public void run() {
                try {
                    result[0] = queryService.queryItemsPermissionsUnAware( itemQuery, parameters, pageSize);
                } catch (TeamRepositoryException e) {
                    exception[0] = e;
                }
            }
        });
        if (exception[0] != null) {
            throw exception[0];
        }
        return result[0];
    }

    /**
     * Requires at least one segment; the path is resolved to a handle, which is then fetched with
     * the requested properties.
     */
    private IItem fetchItemByPath(IItemType itemType, String[] path, String[] properties, String uri) throws TeamRepositoryException {
        if (path == null || path.length == 0) {
            throw new IllegalStateException("path must not be null or empty");
        }

        IItemHandle itemHandle = getHandleByPath(itemType, path, uri);
        return getItemService().fetchItem(itemHandle, properties);
    }

    /**
     * Delegates to the resolver registered for the type's namespace. A missing resolver and a null
     * result raise different exceptions, and the not-found message rebuilds the path from its
     * segments.
     */
    private IItemHandle getHandleByPath(IItemType itemType, String[] path, String uri) throws TeamRepositoryException,
            ItemNotFoundException {
        ILocationResolver resolver = getLocationResolver(itemType);
        if (resolver == null) {
            throw new TeamRepositoryException(NLS.bind(
                    Messages.getClientString("LocationService.NoLocationResolver"),//$NON-NLS-1$
                    ItemUtil.typeToName(itemType),
                    new Object[0]));
        }

        IItemHandle itemHandle = resolver.fetchItemByPath(itemType, path, uri);
        if (itemHandle == null) {
            String msg = NLS.bind(
                    Messages.getClientString("LocationService.ItemNotFoundByPath"),//$NON-NLS-1$
                    ItemUtil.typeToName(itemType),
                    new Object[] { arrayToPath(path) });
            throw new ItemNotFoundException(msg);
        }

        return itemHandle;
    }

    /**
     * Find a single Item using its name
     * @param itemType Item Type of entity to search for
     * @param name Identifier unique for the specified Item Type
     * @param properties Properties to populate in the Item
     * @return Fetched Item
     * @throws TeamRepositoryException
     * @throws ItemNotFoundException If Item is not found using the specified name
     */
    private IItem fetchNamedItem(IItemType itemType, String name, String[] properties) throws TeamRepositoryException {
        if (itemType == null) {
            throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
        }

        // Only auditable and simple types are accepted; other item types are rejected before any
        // query runs.
        if (!itemType.isAuditable() && !itemType.isSimple()) {
            throw new IllegalArgumentException("fetchNamedItem() must be used to fetch an Auditable or a Simple Item");
        }

        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        IItemHandle itemHandle = nameToItemHandle(itemType, name);
        if (itemHandle == null) {
            String message = NLS.bind(
                    Messages.getClientString("LocationService.ItemNotFoundByIdentifier"), //$NON-NLS-1$
                    itemType.getName(),
                    new Object[] { name });
            throw new ItemNotFoundException(message);
        }

        return getItemService().fetchItem(itemHandle, properties);
    }

    /**
     * Resolvers are keyed only by the item type's namespace URI, so all types in one namespace
     * share one resolver.
     */
    private ILocationResolver getLocationResolver(IItemType itemType) {
        if (itemType == null) {
            throw new IllegalArgumentException("itemType must not be null");
        }
        LocationResolverRegistry resolverRegistry = LocationResolverRegistry.INSTANCE;
        String componentNS = itemType.getNamespaceURI();
        return resolverRegistry.getLocationResolver(componentNS);
    }


    /**
     * Convert an route path segment array to a route path
     * @param path Route path segment array
     * @return Route path with each segment preceded by "/"
     */
    private String arrayToPath(String[] path) {
        // For example, the segments {"a", "b"} give "/a/b".
        StringBuffer buf = new StringBuffer(64);
        for (String segment : path) {
            buf.append("/" + segment);
        }
        return buf.toString();
    }

    /**
     * Convert a route path to a route path segment array
     * @param itemPath Path to convert
     * @return Segments of the path split at "/"
     */
    private String[] pathToArray(String itemPath) {
        // Example: "a/b/c" gives {"a", "b", "c"}. With String.split, a leading "/" produces an
        // empty first segment, and trailing empty segments are dropped.
        return itemPath.split("/");
    }

}
