package com.ibm.team.repository.consolidation;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A consolidation handler can be contributed by an component to hook into the consolidation of two repositories. This is used by the
 * Export and Import process.
 * <p>
 * An example for two scenarios where a repository specific consolidation is needed:
 * <ul>
 * <li>Merge contributor items for the same user ID which have different itemIDs
 * <li>Linked items that are merged independently in two repositories
 * </ul>
 * <p>
 * Clients may implement this interface.
 * 
 */
public interface IConsolidationHandler {

    /**
     * Is called before an item is added to the the repository.
     * 
     * @param item
     *            the item to be processed
     * @param createdNew
     *            true if the item will be created as a new item.
     * @return an item (maybe the processed one)
     * @throws TeamRepositoryException
     */
    public IItem preSave(IItem item, boolean createdNew) throws TeamRepositoryException;

    /**
     * In this method the importOrLocal entry is compared to an entry which designates a potential duplicate item already present in the
     * repository. If some logic determines that the import entry is essentially equal to the local one, it should return the handle of
     * the local item. If the import entry can be considered a separate entry, it should return null.
     * 
     * @param importOrLocal
     *            Import data item
     * @return Handle of the duplicate item if these items should be considered duplicates and null otherwise.
     * @throws TeamRepositoryException
     */
    public IItemHandle getReplacementForDuplicateItem(IItem importOrLocal) throws TeamRepositoryException;

    /**
     * Resolves an incoming item against the item of the same ID found in the repository.
     * 
     * @param importOrLocal
     *            incoming item
     * @param local
     *            item found in the repository
     * @return a merged item or null if there was no need to merge
     * @throws TeamRepositoryException
     */
    public IItem resolve(IItem importOrLocal, IItem local) throws TeamRepositoryException;

    /**
     * Is called after the repository is done with the consolidation.
     */
    public void postConsolidation() throws TeamRepositoryException;

    /**
     * Sets the component ID.
     */
    public void setComponent(String component);

    /**
     * Sets the name.
     */
    public void setName(String name);

    /**
     * 
     * @return the component ID.
     */
    public String getComponent();

    /**
     * 
     * @return the name.
     */
    public String getName();

}
