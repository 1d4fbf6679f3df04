/*
 * Wraps another repository item service and adds checks around it for one component. Saves and
 * deletes first confirm that the item type is registered to this service's component, and that
 * answer is cached per type. Fetches go to the delegate first, then each returned item is sorted
 * as allowed, denied or application managed; application-managed items are sent in batches to the
 * permission participant registered for their component. Single fetches throw
 * PermissionDeniedException, array fetches null out denied entries, and the permission-aware
 * fetches move denied handles into the result's permission-denied list. The remaining calls pass
 * straight to the delegate.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IComponentPermissionParticipant;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.ReadPermissionHelpers;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ComponentPermissionParticipantRegistry;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

/**
 * Implementation of the component-specific part of the repository item service.  This
 * is a wrapper for another implementation.
 * 
 */
public class ComponentRepositoryItemService implements IRepositoryItemService {
	/**
	 * EMF classes used while walking an item type's supertypes to decide which classes count as
	 * handles and where the unmanaged hierarchy begins.
	 */
	private static final EClass ITEM_HANDLE = RepositoryPackage.eINSTANCE.getItemHandle();
	private static final EClass ITEM = RepositoryPackage.eINSTANCE.getItem();
	private static final EClass UNMANAGED_ITEM = RepositoryPackage.eINSTANCE.getUnmanagedItem();
	/**
	 * Categories returned by checkReadPermissionCategory; only APPLICATION_MANAGED needs a
	 * permission participant to settle it.
	 */
	private static final int READ_ALLOWED = 0;
	private static final int READ_DENIED = 1;
	private static final int APPLICATION_MANAGED = 2;

	/**
	 * The underlying repository item service being wrapped.
	 */
	private final IRepositoryItemService delegate;
	/**
	 * Compared with the component id that ComponentRegistry maps to an item type; a save or delete
	 * is allowed only when the two match.
	 */
	private final String componentId;
	/**
	 * Per-type cache of the save/delete decision, shared across threads: an empty string means
	 * allowed, and any other value is the message thrown on each later attempt.
	 */
	private final ConcurrentMap<IItemType, String> okToSave = new ConcurrentHashMap<IItemType, String>();
	private final IContextManagerService contextManager;
	private static Log logger = LogFactory.getLog(ComponentRepositoryItemService.class);


	//for logging failures of read access only
	private static Log securityLogger = LogFactory.getLog("readAccessPermissionsLogger");
	
	/**
	 * Property list used to refetch only the context id of an auditable item when states are being
	 * read.
	 */
	private static final String[] CONTEXT_ID_PROPERTY = new String[] {IItem.CONTEXT_ID_PROPERTY};

	/**
	 * Bound with the component id and logged as a warning when no participant exists; the item is
	 * then treated as denied.
	 */
	private static final String NO_PERMISSION_PARTICIPANT_WARNING = 
		"The component \"{0}\" contains an APPLICATION_MANAGED type without a " +
		"registered IComponentPermissionParticipant.";

	/**
	 * Construct
	 * @param delegate the wrapped repository item service
	 * @param contextManager the context manager service
	 * @param componentId the component id
	 */
	public ComponentRepositoryItemService(IRepositoryItemService delegate, IContextManagerService contextManager, String componentId) {
		if (delegate == null) {
			throw new IllegalArgumentException("Failed to initialize repository item service - check server logs");
		}
		if (contextManager == null) throw new IllegalArgumentException("Context manager must not be null");
		if (componentId == null) throw new IllegalArgumentException("Component id must not be null");
		this.delegate = delegate;
		this.componentId = componentId;
		this.contextManager = contextManager;
	}

	/**
	 * A type with no known component throws IllegalStateException before anything is cached, so
	 * that lookup is repeated on every call for that type.
	 */
	private void checkComponentPermission(IItemType itemType) throws TeamRepositoryException {
		String msg = okToSave.get(itemType);
		if (msg == null) {
			String componentIdForType = getEffectiveComponentId(itemType);
			if (componentIdForType == null) {
				StringBuffer buf = new StringBuffer("Unknown component id for the item type: ");
				buf.append(itemType.getNamespaceURI());
				buf.append('#');
				buf.append(itemType.getName());
				throw new IllegalStateException(buf.toString());
			}
			if (!componentIdForType.equals(componentId)) {
				StringBuffer buf = new StringBuffer("Access violation in component item service.  Service component: ");
				buf.append(componentId);
				buf.append(", Model component: ");
				buf.append(componentIdForType);
				buf.append(", Item type: ");
				buf.append(itemType.getNamespaceURI());
				buf.append('#');
				buf.append(itemType.getName());
				msg = buf.toString();
			} else {
				msg = "";
			}
			// putIfAbsent keeps the first stored decision when two threads race, and the value
			// already stored is used so every caller throws or passes the same way.
			String msg2 = okToSave.putIfAbsent(itemType, msg);
			if (msg2 != null) msg = msg2;
		}
		// The cached empty string means the type belongs to this component, so nothing is thrown.
		if (msg.length() > 0) throw new InternalRepositoryException(msg);
	}

	/**
	 * When fetchingStates is true and the item is auditable, the item is fetched again through the
	 * delegate with only the context id property, and that copy's context id is tested for user
	 * membership.
	 */
	private boolean allowedToRead(IItem item, boolean fetchingStates) throws TeamRepositoryException {
		if (fetchingStates && item.isAuditable()) {
			item = delegate.fetchItem(item, CONTEXT_ID_PROPERTY);
		}
		UUID contextId = item.getContextId();
		return contextManager.isUserInContext(contextId);
	}	

	private boolean userHasJazzAdminsRole() {
		ITeamServiceContext context = TeamServiceContext.getCurrent();
		return context.isUserInRole("JazzAdmins");
	}


	/**
	 * The checks run in order. Application-managed types come first: JazzAdmins always read them,
	 * types of the com.ibm.team.repository component always go to a participant, types of this
	 * service's own component are allowed, and other types go to a participant. For all other
	 * types, reading is allowed when read permission is disabled, and otherwise depends on context
	 * membership.
	 */
	private int checkReadPermissionCategory(IItem item, boolean fetchingStates) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();
		if (ReadPermissionHelpers.treatAsApplicationManaged(contextManager, itemType)) {
			if (userHasJazzAdminsRole()) {
				return READ_ALLOWED;
			}

			String componentIdForType = getEffectiveComponentId(item.getItemType());

			if (componentIdForType.equals("com.ibm.team.repository")) {
				return APPLICATION_MANAGED;
			}

			if (componentId.equals(componentIdForType)) {
				return READ_ALLOWED;
			}

			return APPLICATION_MANAGED;
		}
		if (!contextManager.isReadPermissionEnabled()) {
			return READ_ALLOWED;
		}

		if (allowedToRead(item, fetchingStates)) {
			return READ_ALLOWED;
		}
		return READ_DENIED;
	}

	/**
	 * Single-item form of the check: allowed and denied return at once, and only the
	 * application-managed case looks up a participant.
	 */
	private boolean checkReadPermission(IManagedItem item, boolean fetchingStates) throws TeamRepositoryException {
		int permissionCategory = checkReadPermissionCategory(item, fetchingStates);
		if (permissionCategory==READ_ALLOWED){
			return true;
		} else if (permissionCategory==READ_DENIED){
			return false;
		}

		String componentIdForType = getEffectiveComponentId(item.getItemType());

		IComponentPermissionParticipant permissionParticipant = getPermissionParticipant(componentIdForType);
		// With no registered participant, the item is refused rather than allowed.
		if (permissionParticipant == null) {
			logger.warn(NLS.bind(NO_PERMISSION_PARTICIPANT_WARNING, componentIdForType, new Object[0]));
			return false;
		}
		
		// The participant gets a one-element array, so its answer for this item is at index 0.
		boolean[] perm = permissionParticipant.isAuthorizedItems(new IManagedItem[] {item});
		return perm[0];  //there is only one
	}


	/**
	 * Changes the given array in place and returns it. Each entry equal to a denied item becomes
	 * null, so callers get one slot per fetched item, in the same order.
	 */
	private IItem[] checkReadPermissions(IItem[] items, boolean fetchingStates) throws TeamRepositoryException {
		List<IItem> denied = findPermissionDeniedItems(Arrays.asList(items), fetchingStates);

		if (!denied.isEmpty()) {
			for (int i=0; i<items.length; i++) {
				if (denied.contains(items[i])) {
					items[i] = null;
				}
			}
			
			// Called only when denied is non-empty, which the message builder relies on.
			securityLogger.trace(buildMultiPermissionDeniedServerMessage(denied));
			return items;
		}
		return items;
	}

	/**
	 * Works in two passes. The first pass sorts each non-null item and groups application-managed
	 * items by participant, storing their positions in the list. The second pass asks each
	 * participant once about its whole group. For example, with [A denied, null, B and C both
	 * handled by participant P], the first pass gives denied=[A] and P→[2,3]; if P answers
	 * [true,false], the result is [A,C].
	 */
	private List<IItem> findPermissionDeniedItems(List<IItem> items, boolean fetchingStates)
			throws TeamRepositoryException {
		Map<IComponentPermissionParticipant, List<Integer>> byComponent = new HashMap<IComponentPermissionParticipant, List<Integer>>();
		List<IItem> denied = new ArrayList<IItem>();

		for (int i=0; i<items.size(); i++) {
			IItem item = items.get(i);
			// Null entries, such as slots the delegate could not fill, are skipped and never
			// reported as denied.
			if (item != null) {
				int permissionCategory = checkReadPermissionCategory(item, fetchingStates);
				if (permissionCategory == READ_DENIED) {
					denied.add(item);
				} else if (permissionCategory == APPLICATION_MANAGED) {
					String componentIdForType = getEffectiveComponentId(item.getItemType());
					IComponentPermissionParticipant participant = getPermissionParticipant(componentIdForType);
					if (participant == null) {
						logger.warn(NLS.bind(NO_PERMISSION_PARTICIPANT_WARNING, componentIdForType, new Object[0]));
						denied.add(item);
					} else {
						// Grouping by participant means each participant's isAuthorizedItems is
						// called once per fetch instead of once per item.
						if (!byComponent.containsKey(participant)) {
							byComponent.put(participant, new ArrayList<Integer>());
						}

						byComponent.get(participant).add(i);
					}
				}
			}
		}

		Iterator<Map.Entry<IComponentPermissionParticipant, List<Integer>>> iter = byComponent.entrySet().iterator();
		while (iter.hasNext()) { 
			Map.Entry<IComponentPermissionParticipant, List<Integer>> entry = iter.next();
			List<Integer> indices = entry.getValue();
			IManagedItem[] checked = new IManagedItem[indices.size()];
			for (int i=0; i<checked.length; i++) {
				// Items are cast to IManagedItem because that is the type the participant API
				// takes.
				checked[i] = (IManagedItem) items.get(indices.get(i));
			}			
			boolean[] perms = entry.getKey().isAuthorizedItems(checked);

			// perms lines up with checked by position, so index i maps back to the same item.
			for (int i=0; i<perms.length; i++) {
				if (!perms[i]) {
					denied.add(checked[i]);
				}
			}
		}
		return denied;
	}


	/**
	 * Denied items are removed from the retrieved list through its iterator. For each removed
	 * item, the first original handle that matches it is added to the permission-denied list;
	 * states match by state id and items match by item id. If no handle matches, the item is still
	 * removed but no handle is recorded.
	 */
	private IFetchResult checkReadPermissions(IItemHandle[] origHandles, IFetchResult result, boolean fetchingStates) throws TeamRepositoryException {
		List<IItem> denied = findPermissionDeniedItems(result.getRetrievedItems(), fetchingStates);
		Iterator it = result.getRetrievedItems().iterator();

		while (it.hasNext()) {
			IItem item = (IItem)it.next();
			if (denied.contains(item)) {
				for (int i=0; i<origHandles.length; i++) {
					boolean sameItem = false;
					if (fetchingStates) {
						sameItem = origHandles[i].sameStateId(item);
					} else {
						sameItem = origHandles[i].sameItemId(item);
					}
					if (sameItem){
						result.getPermissionDeniedItems().add(origHandles[i]);
						break;
					}
				}
				it.remove();
			}
		}
		return result;
	}

	/**
	 * Returns null when no participant is registered for the component, and callers treat that as
	 * a denial.
	 */
	private IComponentPermissionParticipant getPermissionParticipant(String componentIdForType) {
	    return ComponentPermissionParticipantRegistry.INSTANCE.getPermissionParticipantByComponent(componentIdForType);
    }

	/**
	 * An unmanaged type is first resolved to its ancestor directly below UnmanagedItem, and the
	 * registry is asked about that type; the result may be null when the registry has no mapping.
	 */
	private static String getEffectiveComponentId(IItemType itemType) throws InternalRepositoryException {
		if (itemType.isUnmanaged()) {
			IItemType effectiveItemType = getFirstSubTypeOfUnmanagedItem(itemType);
			String result = ComponentRegistry.INSTANCE.getComponentId(effectiveItemType);
			return result;
		} else {
			String result = ComponentRegistry.INSTANCE.getComponentId(itemType);
			return result;
		}
	}

	/**
	 * Gets the first item type that is a subtype of IUnmanagedItem in the family tree
	 * of the provided IUnmanagedItemType (looking up the parent tree).
	 * @param itemType - an unmanaged item type
	 * @return the first item type that is a subtype of IUnmanagedItem
	 * @throws InternalRepositoryException
	 */
	private static IItemType getFirstSubTypeOfUnmanagedItem(IItemType itemType) throws InternalRepositoryException {
		// The walk goes up logical supertypes until it reaches UnmanagedItem, remembering the
		// class seen just before it. For C extends B extends UnmanagedItem, it visits C and B,
		// stops at UnmanagedItem, and returns the item type for B.
		EClass eClass = (EClass)itemType.getAdapter(EClass.class);

		EClass ePrevClass = null;
		// find UnmanagedItem in the superclasses
		for (; (eClass != null) && (eClass != UNMANAGED_ITEM); eClass = getLogicalSupertype(eClass)) {
			ePrevClass = eClass;
		}
		// Reaching a class with no logical supertype means UnmanagedItem was never found.
		if (eClass == null) { // Class UnmanagedItem must exist in the superclasses
			throw new MappingException(NLS.bind("Unable to find UnmanagedItem in the superclasses of {0}", itemType.getName(), new Object[0])); //$NON-NLS-1$
		}

		IItemType type = ItemUtil.itemTypeFor(ePrevClass);
		if (type == null) {
			throw new InternalRepositoryException(NLS.bind("Unable to find the IItemType for {0}", ePrevClass.getName(), new Object[0])); //$NON-NLS-1$
		}
		return type;
	}

	/**
	 * Gets the supertype of an EMF object type, excluding "handle" or interface
	 * types.  The guarantee is that there is at most one such supertype.
	 * 
	 * @param eClass the EMF class to search
	 * @return the supertype or null, if none could be found
	 * @throws MappingException if there is more than one allowable
	 * supertype for the class.
	 */
	private static EClass getLogicalSupertype(EClass eClass) throws MappingException {
		// Handle classes and interfaces are ignored, so an item class can also extend its handle
		// and mixin interfaces; a second concrete supertype throws MappingException.
		List<EClass> supertypes = eClass.getESuperTypes();
		EClass supertype = null;
		for (int i = 0; i < supertypes.size(); i++) {
			EClass possibleSupertype = (EClass) supertypes.get(i);
			if (!(isHandle(possibleSupertype) || possibleSupertype.isInterface())) {
				if (supertype != null) {
					throw new MappingException(NLS.bind("The class ''{0}'' has more than one supertype: ({1}) and ({2})", //$NON-NLS-1$
							eClass.getName(), new Object[] {supertype.getName(), possibleSupertype.getName()}));
				}
				supertype = possibleSupertype;
			}
		}
		return supertype;
	}

	/**
	 * Determines if the EMF class is a handle.
	 * @param eClass the class
	 * @return true if it's a handle
	 */
	private static boolean isHandle(EClass eClass) {
		// A class is a handle only when it descends from ItemHandle but not from Item, because
		// item classes also descend from ItemHandle.
		if (ITEM_HANDLE.isSuperTypeOf(eClass) && !ITEM.isSuperTypeOf(eClass)) {
			return true;
		}
		return false;
	}
	

	/**
	 * Uses the server-side localized pattern; the text is only written to the security log.
	 */
	private String buildPermissionDeniedServerMessage(IItemHandle handle) {
		String pattern = Messages.getServerString("ComponentRepositoryItemService.IllegalReadAccessAttempted");
		return buildPermissionDeniedMessage(pattern, handle);
	}

	/**
	 * Uses the same message key with the client-side localized pattern; this text is what
	 * PermissionDeniedException carries back to the caller.
	 */
	private String buildPermissionDeniedClientMessage(IItemHandle handle) {
		String pattern = Messages.getClientString("ComponentRepositoryItemService.IllegalReadAccessAttempted");
		return buildPermissionDeniedMessage(pattern, handle);
	}

	/**
	 * Binds the current user id as the first argument and the item type's name as the second.
	 */
	private String buildPermissionDeniedMessage(String pattern, IItemHandle handle) {
		TeamServiceContext context = TeamServiceContext.getCurrent();
		String userid = context.getUserid();

		return NLS.bind(pattern,
				userid,
				new Object[] {
			handle.getItemType().getName()
		});

	}

	/**
	 * Reports each distinct item type name once, not each denied instance; the set has no fixed
	 * order.
	 */
	private String buildMultiPermissionDeniedServerMessage(List<IItem> handles) {
		TeamServiceContext context = TeamServiceContext.getCurrent();
		String userid = context.getUserid();
		Set<String> names = new HashSet<String>();
		for (IItem handle : handles) { //... but we only print each itemType, not each instance.
			names.add(handle.getItemType().getName());
		}
		StringBuilder b = new StringBuilder();
		for (String name: names) {
			b.append(name);
			b.append(", ");
		}
		// Deletes only the comma of the last ", " separator, so "Foo, Bar, " becomes "Foo, Bar ".
		// It needs at least one name, which the caller guarantees.
		b.delete(b.length()-2, b.length()-1);
		String joined = b.toString();
		String pattern = Messages.getServerString("ComponentRepositoryItemService.IllegalReadAccessAttempted");
		return NLS.bind(pattern,
				userid,
				new Object[] {
			joined
		});

	}

	/**
	 * Passes straight to the delegate, with no component or read check.
	 */
	public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException {
		return delegate.getRepositoryRoot();
	}

	/**
	 * The handle's type must belong to this component before the delete is delegated; otherwise
	 * InternalRepositoryException is thrown.
	 */
	public void deleteItem(IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) throw new IllegalArgumentException("Item handle must not be null");
		checkComponentPermission(itemHandle.getItemType());
		delegate.deleteItem(itemHandle);
	}

	/**
	 * Returned handles are not filtered by read permission.
	 */
	public IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException {
		return delegate.fetchAllStates(itemHandle);
	}

	/**
	 * The item is fetched first so its type and context are known, then checked. The server
	 * message goes to the security log, and only the client message goes into the exception.
	 */
	public IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
		IItem result = delegate.fetchItem(itemHandle, properties);
		if (!checkReadPermission((IManagedItem)result, false)) {
			String serverMessage = buildPermissionDeniedServerMessage(itemHandle);
			securityLogger.trace(serverMessage);
			String clientMessage = buildPermissionDeniedClientMessage(itemHandle);
			throw new PermissionDeniedException(clientMessage);
			
		}

		return result;
	}

	/**
	 * Denied positions come back as null instead of causing an exception.
	 */
	public IItem[] fetchItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
		IItem[] result = delegate.fetchItems(itemHandles, properties);
		return checkReadPermissions(result, false);
	}


	/**
	 * Denied items are reported through the result's permission-denied list instead of being
	 * nulled or thrown.
	 */
	public IFetchResult fetchItemsPermissionAware(IItemHandle[] itemHandles, String[] properties)
	throws TeamRepositoryException {
		IFetchResult result = delegate.fetchItemsPermissionAware(itemHandles, properties);
		return checkReadPermissions(itemHandles, result, false);		
	}

	/**
	 * Checked with fetchingStates true, so the context id comes from a fresh fetch of the
	 * auditable item rather than from the fetched state.
	 */
	public IAuditable fetchState(IAuditableHandle itemStateHandle, String[] properties) throws TeamRepositoryException {
		IAuditable result = delegate.fetchState(itemStateHandle, properties);
		if (!checkReadPermission(result, true)) {
			String serverMessage = buildPermissionDeniedServerMessage(itemStateHandle);
			securityLogger.trace(serverMessage);
			String clientMessage = buildPermissionDeniedClientMessage(itemStateHandle);
			throw new PermissionDeniedException(clientMessage);
		}
		return result;
	}

	public IAuditable[] fetchStates(IAuditableHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
		IAuditable[] result = delegate.fetchStates(itemStateHandles, properties);
		// The cast holds because checkReadPermissions returns the same array the delegate
		// produced.
		return (IAuditable[]) checkReadPermissions(result, true);
	}

	@Deprecated
	public IItem[] fetchStates2(IItemHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
		IItem[] result = delegate.fetchStates2(itemStateHandles, properties);
		return checkReadPermissions(result, true);
	}

	/**
	 * States match original handles by state id when denied handles are recorded.
	 */
	public IFetchResult fetchStatesPermissionAware(IAuditableHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
		IFetchResult result = delegate.fetchStatesPermissionAware(itemStateHandles, properties);
		return checkReadPermissions(itemStateHandles, result, true);
	}

	/**
	 * Existence is reported without any read-permission check.
	 */
	public boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException {
		return delegate.itemExists(itemHandle);
	}

	/**
	 * Saves go through the same component-ownership check as deletes.
	 */
	public IManagedItem saveItem(IManagedItem itemWorkingCopy) throws TeamRepositoryException {
		if (itemWorkingCopy == null) throw new IllegalArgumentException("Working copy must not be null");
		checkComponentPermission(itemWorkingCopy.getItemType());
		return delegate.saveItem(itemWorkingCopy);
	}

	/**
	 * Same ownership check as saveItem, for saves inside a transaction.
	 */
	public IItemHandle saveItemInTxn(IItem workingCopy) throws TeamRepositoryException {
		if (workingCopy == null) throw new IllegalArgumentException("Working copy must not be null");
		checkComponentPermission(workingCopy.getItemType());
		return delegate.saveItemInTxn(workingCopy);
	}

	/**
	 * Transactional delete with the same ownership check as deleteItem.
	 */
	public void deleteItemInTxn(IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) throw new IllegalArgumentException("Item handle must not be null");
		checkComponentPermission(itemHandle.getItemType());
		delegate.deleteItemInTxn(itemHandle);
	}

	/**
	 * The transaction helpers from here on pass through with no checks.
	 */
	public void abortTxnIfModified(IManagedItemHandle requiredItemState) throws TeamRepositoryException {
		delegate.abortTxnIfModified(requiredItemState);
	}

	public void itemsModifiedInTxn(Object filter, List<IItemHandle> itemsSaved, List<IItemHandle> itemsDeleted) throws TeamRepositoryException {
		delegate.itemsModifiedInTxn(filter, itemsSaved, itemsDeleted);
	}

	public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException {
		return delegate.statesSavedInTxn();
	}

}
