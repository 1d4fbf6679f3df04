/*
 * Serves create, read, update and delete requests for repository items addressed by a Location,
 * leaving virtual resources and item collections to subclasses, whose default methods here throw
 * UnsupportedOperationException. read dispatches on the kind of location to readItem, readItemCol,
 * readVirtual or readVirtualCol. readItem and deleteItem go to the subclass's getItemService(),
 * while createItem and updateItem both go through save, which uses the IRepositoryItemService
 * bound at activation. save therefore needs activate() to have run first, and deactivate() clears
 * that reference again.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * An abstract base class for an ICrudService. This handles registration for an
 * IRepositoryItemService and the deserialization of the simple cases (item,
 * itemHandle). Virtual and virtual collections are currently unsupported.
 */
public abstract class AbstractCrudService extends AbstractService implements
        ICrudService {

    /**
     * Set by activate() and cleared by deactivate(); volatile so threads calling save see the
     * reference written during activation.
     */
    private volatile IRepositoryItemService repoService;

    protected abstract IRepositoryItemService getItemService();

    @Override
    protected void activate() {
        super.activate();
        // getService returns the bound IRepositoryItemService, or this object if it implements
        // that interface, and throws IllegalArgumentException if neither holds.
        repoService = getService(IRepositoryItemService.class);
    }

    @Override
    protected void deactivate() {
        // From here until the next activate(), save fails with NullPointerException.
        repoService = null;
        super.deactivate();
    }

    public IType getType(Location loc) {
        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }

        return loc.getType();
    }

    public IItemHandle getItemHandle(Location loc)
            throws TeamRepositoryException {
        return loc.getItemHandle();
    }

    public Location getLocation(Object item) throws TeamRepositoryException,
            URISyntaxException {
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }

        // Only item handles and virtuals can be turned into a location; any other object is
        // rejected here.
        if (!(item instanceof IItemHandle || item instanceof IVirtual)) {
            throw new IllegalArgumentException(
                    "item must be of type IType or IVirtual");
        }

        if (item instanceof IItemHandle) {
            return Location.itemLocation((IItemHandle) item, null);
        }

        // A virtual carries its own location as a URI string, which must be present and must
        // parse; a malformed string surfaces as URISyntaxException.
        String uri = ((IVirtual) item).getLocation();
        if (uri == null) {
            throw new IllegalArgumentException(
                    "referenced virtual contains no location information");
        }

        return Location.location(new URI(uri));
    }

    public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args)
            throws TeamRepositoryException {
        // The args map is not consulted; creation and update both reduce to save, so each returns
        // the same kind of handle.
        IItemHandle resultHandle = save(workingCopy);
        return resultHandle;
    }

    public void deleteItem(IItemHandle handle, Map<String, String[]> args)
            throws TeamRepositoryException {
        getItemService().deleteItem(handle);
    }

    public IItem readItem(IItemHandle handle, Map<String, String[]> args)
            throws TeamRepositoryException {
        IItem result = null;
        // Unmanaged items are fetched through the batch call with a one-element array; a null or
        // empty result, or a null first entry, becomes ItemNotFoundException for the handle.
        if (handle.isUnmanaged()) {
            IItem[] results = getItemService().fetchStates2(
                    new IItemHandle[] { handle }, IRepositoryItemService.COMPLETE);
            if (results == null || results.length == 0 || results[0] == null) {
                throw new ItemNotFoundException(handle);
            }
            result = results[0];
        } else if (handle.isAuditable() && handle.getStateId() != null) {
            IAuditableHandle ah = (IAuditableHandle) handle;
            result = getItemService().fetchState(ah,
                    IRepositoryItemService.COMPLETE);
        } else {
            // Any other handle, including an auditable one without a state id, goes through
            // fetchItem with COMPLETE.
            result = getItemService().fetchItem(handle,
                    IRepositoryItemService.COMPLETE);
        }
        return result;
    }

    public Object read(Location loc) throws UnsupportedOperationException,
            TeamRepositoryException {
        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }

        // Dispatch order is item collection, single item, virtual collection, single virtual; a
        // location that is neither an item nor a virtual ends in IllegalArgumentException. Each
        // reader gets the location's query parameters except readVirtual, which receives the
        // location itself.
        if (loc.isItem()) {
            if (loc.isItemCollection()) {
                // Unless a subclass overrides readItemCol, this branch ends in
                // UnsupportedOperationException.
                IItemType type = (IItemType) getType(loc);
                return readItemCol(type, loc.getQueryParms());
            } else {
                IItemHandle handle = loc.getItemHandle();
                if (handle == null) {
                    throw new IllegalArgumentException(
                            "location must reference an item handle");
                }
                return readItem(handle, loc.getQueryParms());
            }
        } else if (loc.isVirtual()) {
            if (loc.isVirtualCollection()) {
                IVirtualType type = (IVirtualType) getType(loc);
                return readVirtualCol(type, loc.getQueryParms());
            } else {
                return readVirtual(loc);
            }
        }
        throw new IllegalArgumentException("unrecognized location type");
    }

    public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms)
            throws UnsupportedOperationException, TeamRepositoryException {
        throw new UnsupportedOperationException("read with query args");
    }

    public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args)
            throws TeamRepositoryException {
        IItemHandle resultHandle = save(workingCopy);
        return resultHandle;
    }

    public void deleteVirtual(Location loc, HttpUtil.MediaType type, InputStreamReader reader)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException("deleteVirtual");
    }

    public IVirtual readVirtual(Location loc) throws TeamRepositoryException {
        throw new UnsupportedOperationException("read for virtuals");
    }

    public List<IVirtual> readVirtualCol(IVirtualType type, Map<String, String[]> parms)
            throws UnsupportedOperationException, TeamRepositoryException {
        throw new UnsupportedOperationException("read for virtual collections");
    }

    public IVirtual createVirtual(IVirtual item, Map<String, String[]> parms)
            throws UnsupportedOperationException, TeamRepositoryException {
        throw new UnsupportedOperationException("create for virtuals");
    }

    public IVirtual create(IVirtual item, Location loc)
            throws UnsupportedOperationException, TeamRepositoryException {
        if (loc == null) {
            throw new IllegalArgumentException("location must not be null");
        }
        // Only the location's query parameters reach createVirtual; the location is otherwise just
        // checked for null.
        return createVirtual(item, loc.getQueryParms());
    }

    public IVirtual updateVirtual(Location loc, IVirtual item, Map<String, String[]> parms)
            throws UnsupportedOperationException, TeamRepositoryException {
        throw new UnsupportedOperationException("update for virtuals");
    }

    public ICrudSerializer getSerializer() {
        // A new serializer is built on each call, bound to this service and to the repository URL
        // taken from the current service context.
        return new BaseCrudSerializer(this, getRepositoryURL());
    }

    public ICrudDeserializer getDeserializer() {
        return new BaseCrudDeserializer(this);
    }

    private final IItemHandle save(IItem workingCopy)
            throws TeamRepositoryException {
        IItemHandle resultHandle;

        if (workingCopy instanceof IUnmanagedItem) {
            IUnmanagedItem miWorkingCopy = (IUnmanagedItem) workingCopy;
            // Unmanaged items are saved through saveItemInTxn, which returns the handle directly.
            resultHandle = repoService.saveItemInTxn(miWorkingCopy);
        } else {
            // Anything not unmanaged is cast to IManagedItem, so any other item type fails with
            // ClassCastException; the handle returned is the saved item's state handle, naming the
            // state just written.
            IManagedItem miWorkingCopy = (IManagedItem) workingCopy;
            IItem result = repoService.saveItem(miWorkingCopy);
            resultHandle = result.getStateHandle();
        }

        return resultHandle;
    }

    protected void requireEmptyArgs(Map<String, ? extends Object> args)
            throws TeamRepositoryException {
        // A null or empty map passes; any entry makes the call fail with a TeamRepositoryException
        // that carries the offending map as its data.
        if (args != null && args.size() > 0) {
            TeamRepositoryException ex = new TeamRepositoryException(
                    "Unsupported arguments provided");
            ex.setData(args);
            throw ex;
        }
    }

}
