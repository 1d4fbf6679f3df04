package com.ibm.team.repository.consolidation.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.consolidation.IConsolidationHandler;
import com.ibm.team.repository.consolidation.internal.registry.RepoConsolidationHandlerRegistry;

import java.util.List;

import org.eclipse.emf.ecore.EPackage;

/**
 * Forwards consolidation callbacks to the consolidation handler registered
 * for the component of an item.
 */
public class ConsolidationHandlerDispatcher {

    /**
     * Returns null when the item is null, when no duplicate types are registered for its
     * namespace, or when its type is not among them; only then is the handler consulted.
     */
    public IItemHandle getReplacementForDuplicateItem(IItem incomingItem) throws TeamRepositoryException {
        String id = getComponentId(incomingItem);
        if (id == null)
            return null;

        List<String> duplicationItemTypes = RepoConsolidationHandlerRegistry.INSTANCE.getPotentialDuplicateItemTypes(id);
        if (duplicationItemTypes == null)
            return null;

        // Types are matched by simple name within the namespace already selected by the component
        // id.
        boolean duplicateTypeFound = duplicationItemTypes.contains(incomingItem.getItemType().getName());
        if (!duplicateTypeFound) {
            return null;
        }
        // A component that lists duplicate types but has no usable handler gets no replacement.
        IConsolidationHandler consolidationHandler = RepoConsolidationHandlerRegistry.INSTANCE.getConsolidationHandler(id);
        if (consolidationHandler == null)
            return null;
        return consolidationHandler.getReplacementForDuplicateItem(incomingItem);
    }

    /**
     * The namespace URI of the item type serves as the registry key for the component, the same
     * key postConsolidate takes from the EPackage.
     */
    private String getComponentId(IItem incomingItem) {
        if (incomingItem == null)
            return null;
        return incomingItem.getItemType().getNamespaceURI();
    }


    /**
     * Lets the consolidation handler registered for the item's component
     * replace or adjust the item before it is saved.
     * 
     * @return the item returned by the handler, or the given item if no
     *         handler is registered
     */
    public IItem preSave(IItem itemToSave, boolean isCurrent) throws TeamRepositoryException {
        IConsolidationHandler consolidationHandler = null;

        String id = getComponentId(itemToSave);
        if (id == null)
            return itemToSave;

        consolidationHandler = RepoConsolidationHandlerRegistry.INSTANCE.getConsolidationHandler(id);

        if (consolidationHandler == null)
            return itemToSave;
        return consolidationHandler.preSave(itemToSave, isCurrent);
    }

    /**
     * Calls postConsolidation on the consolidation handler registered for
     * this component, if there is one.
     * 
     * @param ePackage
     *            an EPackage from the component
     */
    public void postConsolidate(EPackage ePackage) throws TeamRepositoryException {

        // Unlike the item callbacks, a null ePackage is not guarded and fails here.
        String id = ePackage.getNsURI();

        IConsolidationHandler consolidationHandler = RepoConsolidationHandlerRegistry.INSTANCE.getConsolidationHandler(id);
        if (consolidationHandler == null)
            return;

        consolidationHandler.postConsolidation();
    }


    /**
     * Lets the registered handler choose between the imported item and the one already in the
     * repository; with no handler the imported item wins.
     */
    public IItem resolve(IItem itemToBeImported, IItem itemInRepository) throws TeamRepositoryException {

        String id = getComponentId(itemToBeImported);
        if (id == null)
            return itemToBeImported;

        IConsolidationHandler consolidationHandler = RepoConsolidationHandlerRegistry.INSTANCE.getConsolidationHandler(id);

        if (consolidationHandler == null)
            return itemToBeImported;
        return consolidationHandler.resolve(itemToBeImported, itemInRepository);
    }

}
