package com.ibm.team.repository.consolidation;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

/**
 * An abstract implementation of {@link IConsolidationHandler} that is useful for
 * subclassing. It also extends {@link AbstractService} so that implementations
 * easily get access to services.
 */
public abstract class AbstractConsolidationHandler extends AbstractService
        implements IConsolidationHandler {


    public AbstractConsolidationHandler() {
        super();
    }
    
    /**
     * Returns the incoming item unchanged, so a subclass that does not override this leaves items
     * as imported; the needsUUID flag is ignored here.
     */
    public IItem preSave(IItem itemToBeImported, boolean needsUUID) throws TeamRepositoryException {
    	return itemToBeImported;
    } 

    /**
     * Returning null means the incoming item is never treated as a duplicate of an existing one
     * unless a subclass overrides this.
     */
    public IItemHandle getReplacementForDuplicateItem(IItem itemToBeImported) throws TeamRepositoryException {
        return null;
    }

    /**
     * Do not override this method. Instead override methods like
     * {@link #resolveDifferentStates(IItem, IItem)} and
     * {@link #resolveDifferentConflictingStates(IItem, IItem)} to implement
     * differing conflict resolution. {@inheritDoc}
     */
    public IItem resolve(IItem importOrLocal, IItem local) throws TeamRepositoryException {
        // Checks run in order: null, then item ID, then type, then state, so later checks may
        // assume both items exist and share an ID.
        if (importOrLocal == null || local == null) {
            throw new IllegalArgumentException("arguments to resolve() may not be null");
        }
        if (!importOrLocal.sameItemId(local)) {
            throw new IllegalArgumentException("passed items with different UUIDs to resolve()");
        }
        if (itemsAreOfDifferentType(importOrLocal, local)) {
            throw new TeamRepositoryException("two items with the same UUID have different type");
        }
        // Identical state IDs mean the same revision, so null (keep local) is returned without
        // consulting any subclass hook.
        if (importOrLocal.sameStateId(local)) {
            return null; // no difference
        }
        return resolveDifferentStates(importOrLocal, local);
    }

    /**
     * Resolves two states of the same item. For auditable items the one whose
     * history contains the other wins; otherwise
     * {@link #resolveDifferentConflictingStates(IItem, IItem)} decides.
     */
    protected IItem resolveDifferentStates(IItem importOrLocal, IItem local) throws TeamRepositoryException {
        // History comparison only applies when both items are auditable; a mix of auditable and
        // non-auditable goes straight to conflict resolution.
        if (local.isAuditable() && importOrLocal.isAuditable()) {
            IAuditable auditableLocal = (IAuditable) local;
            IAuditable auditableIncoming = (IAuditable) importOrLocal;
            // Local is checked first, so if each history somehow contained the other, local would
            // win and null is returned.
            if (itemContainsAllStatesOfItem(auditableLocal, auditableIncoming)) {
                // local item is a superset
                return null;
            }
            if (itemContainsAllStatesOfItem(auditableIncoming, auditableLocal)) {
                // incoming
                return importOrLocal;
            }
        }
        // we have a conflict so no default resolution
        return resolveDifferentConflictingStates(importOrLocal, local);
    }

    /**
     * Override this method to implement conflict resolution when
     * {@link #resolve(IItem, IItem)} and
     * {@link #resolveDifferentStates(IItem, IItem)} haven't been able to
     * resolve the difference.
     * 
     * Overriding this method should be done carefully since the changes done to
     * items will be lost when resolved to the incoming item and vice versa.
     * 
     * @param importOrLocal
     * @param local
     * @return the resolved item, or null if the local item is kept
     */
    protected IItem resolveDifferentConflictingStates(IItem importOrLocal, IItem local) {
        return null;
    }

    /**
     * Walks the predecessor chain of possibleSuperSet back from its direct predecessor; the item's
     * own state is not compared, since resolve() already handled equal states.
     */
    protected boolean itemContainsAllStatesOfItem(IAuditable possibleSuperSet, IAuditable subset) {
        // Items with a merge predecessor answer false, so merged histories are left to conflict
        // resolution rather than compared by this method.
        if (possibleSuperSet.getMergePredecessorState() != null) return false;
        IAuditableHandle current = possibleSuperSet.getPredecessorState();
        if (current == null) return false;
        if (current.sameStateId(subset)) return true;
        // The walk stops with false at the first predecessor whose full state is not loaded, even
        // if the subset lies further back; recursion depth equals the loaded history length.
        if (current.hasFullState())
            return itemContainsAllStatesOfItem((IAuditable) current.getFullState(), subset);
        return false;
    }

    /**
     * Types are equal only when both namespace URI and name match; the IItemType instances
     * themselves are not compared.
     */
    private boolean itemsAreOfDifferentType(IItem importOrLocal, IItem local) {
        IItemType type1 = importOrLocal.getItemType();
        IItemType type2 = local.getItemType();
        if (!type1.getNamespaceURI().equals(type2.getNamespaceURI()))
            return true;
        if (!type1.getName().equals(type2.getName()))
            return true;
        return false;
    }

    public void postConsolidation() throws TeamRepositoryException {
        // do nothing
    }

    public void setComponent(String component) {
        this.componentId = component;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComponent() {
        return componentId;
    }

    public String getName() {
        return name;
    }

    private String componentId;
    private String name;
}
