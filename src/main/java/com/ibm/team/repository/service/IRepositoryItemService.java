package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * An API which enables resolving, saving, and deleting items.
 * <p>
 * Given an item handle, this service is able to resolve the item. For a given item, this service will store the
 * item in the repository. Given the item handle, it will delete the item from the repository.
 * <p>
 * If you need to construct own transactions, use the {@link ITransactionService} API.
 */
public interface IRepositoryItemService {
    
    /**
     * Constant indicating that all {@link IAuditable states} reachable from specified auditable handles
     * should be fetched from an {@link IRepositoryItemService#fetchStates(IAuditableHandle[], String[])}
     * operation.
     */
    public static String [] COMPLETE = null;
    
    /**
     * Number of states that can be fetched in one {@link IRepositoryItemService#fetchStates(IAuditableHandle[], String[])} call.
     */
    public static final int MAX_FETCHED_STATES_PER_REQUEST = 2048;

    /**
     * Number of items that can be fetched in one {@link IRepositoryItemService#fetchItems(IItemHandle[], String[])} call.
     */
    public static final int MAX_FETCHED_ITEMS_PER_REQUEST = 2048;

    /**
     * Read an item from the repository.
     * 
     * @param handle A handle that identifies the item to be retrieved.
     * @param filter A mask indicating the features in the item that should be returned.
     * @return An up-to-date working copy of a repo item.
     */
    public IItem fetchItem(IItemHandle handle, String[] filter) throws TeamRepositoryException;

    /**
     * Read a number of items from the repository.
     * 
     * @param handles An array of item handles that identifies the items to be retrieved.
     * @param filter A mask indicating the features in the items that should be returned.
     * @return An array containing an up-to-date working copy of the repo items.
     * @see #fetchItemsPermissionAware
     * @see #MAX_FETCHED_ITEMS_PER_REQUEST 
     */
    public IItem[] fetchItems(IItemHandle[] handles, String[] filter) throws TeamRepositoryException;

    /**
     * Read a number of items from the repository, taking the permissions of the current user into account. 
     * 
     * @param handles An array of item handles that identifies the items to be retrieved.
     * @param filter A mask indicating the features in the items that should be returned.
     * @return An opaque object containing the requested items.
     * @see #fetchItems(IItemHandle[], String[]) 
     */
    public IFetchResult fetchItemsPermissionAware(IItemHandle[] handles, String[] filter) throws TeamRepositoryException;

    /**
     * Determine if a particular item exists in the repository or has been deleted.
     * 
     * @param handle The handle of the item to check.
     * @return True if the item can currently be resolved to an object in the repository, otherwise false.
     */
    public boolean itemExists(IItemHandle handle) throws TeamRepositoryException;           
        
    /**
     * Persist a repo item to the repository.
     * 
     * @param item The item to be saved in the repository.
     */
    public <T extends IManagedItem> T saveItem(T item) throws TeamRepositoryException;
        
    /**
     * Delete an item from the repository.
     * 
     * @param handle The handle to the item to be deleted.
     */
	public void deleteItem(IItemHandle handle) throws TeamRepositoryException;

    /**
     * Saves an item within the current transaction.
     * 
     * @param item The item to be saved in the repository.
     */
	public IItemHandle saveItemInTxn(IItem item) throws TeamRepositoryException;
	
	/**
	 * Deletes an item within the current transaction.
     * 
     * @param handle The handle of the item to be deleted.
	 */
	public void deleteItemInTxn(IItemHandle handle) throws TeamRepositoryException;
	
	/**
	 * Reports items that have been modified or deleted in a transaction.
	 * 
	 * @param txn The transaction.
	 * @param modifiedItems A list of items whose state has changed.
	 * @param deletedItems A list of items that have been deleted.
	 */
	public void itemsModifiedInTxn(Object txn, List<IItemHandle> modifiedItems, List<IItemHandle> deletedItems) throws TeamRepositoryException;
	
	/**
	 * This method returns a list of the handles to the states that have been created in the current transaction.
	 * 
	 * @return the list of item handles that have new states created in the current transaction
	 * @throws TeamRepositoryException
	 */
	public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException; 	
	
	/**
	 * This method will abort a pending transaction if the item has any pending modifications to it.
	 * 
	 * @param item item to check for modification
	 */
    public void abortTxnIfModified(IManagedItemHandle item) throws TeamRepositoryException;
	
    /**
     * Read an item state from the repository.
     * 
     * @param handle A handle that identifies the state to be retrieved.
     * @param filter A mask indicating the features in the state that should be returned.
     * @return An up-to-date working copy of the state.
     */
	public IAuditable fetchState(IAuditableHandle handle, String[] filter) throws TeamRepositoryException;
    
    /**
     * Read a number of states from the repository.
     * 
     * @param handles An array of state handles that identifies the states to be retrieved.
     * @param filter A mask indicating the features in the states that should be returned.
     * @return An array containing the states.
     * 
     * @see #fetchStates2(IItemHandle[], String[])
     * @see #fetchStatesPermissionAware(IAuditableHandle[], String[])
     * @see #MAX_FETCHED_STATES_PER_REQUEST 
     */
	public IAuditable[] fetchStates(IAuditableHandle[] handles, String[] filter) throws TeamRepositoryException;

	/**
	 * Like {@link #fetchStates(IAuditableHandle[], String[])}, but taking the permissions of the current user into account.
	 * 
	 * @see #fetchItemsPermissionAware(IItemHandle[], String[])
	 */
	public IFetchResult fetchStatesPermissionAware(IAuditableHandle[] handles, String[] filter) throws TeamRepositoryException;
	
    /**
     * Read a number of states from the repository.
     * 
     * @param handles An array of state handles that identifies the states to be retrieved.
     * @param filter A mask indicating the features in the states that should be returned.
     * @return An array containing the states.
     * 
     * @see #fetchItemsPermissionAware(IItemHandle[], String[])
     */
	public IItem[] fetchStates2(IItemHandle[] handles, String[] filter) throws TeamRepositoryException;
	
    /**
     * Return all versions of a state in the repository.
     * 
     * @param handle A handle that identifies the item whose states are to be retrieved.
     * @return An array of the state handles.
     */
	public IAuditableHandle[] fetchAllStates(IAuditableHandle handle) throws TeamRepositoryException;

    /**
     * Return the {@link IRepositoryRoot repository root}.
     * 
     * @return An {@link IRepositoryRoot root item}.
     */
    public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException;

}
