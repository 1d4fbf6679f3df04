package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Typed CRUD contract; H is the handle type matching item type I.
 */
public interface IGenericCrudService<I extends IItem,H extends IItemHandle> {
	
	/**
	 * Create a new item, returning the saved version's handle
	 * @param item
	 * @return
	 * @throws TeamRepositoryException
	 */
	public H create(I item) throws TeamRepositoryException;
	
	/**
	 * Read a item for a given handle
	 * @param handle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public I read(H handle) throws TeamRepositoryException;	
	
	
	/**
	 * Update an item to produce a later version
	 * @param item
	 * @return
	 * @throws TeamRepositoryException
	 */
	public H update(I item) throws TeamRepositoryException;	
	
	/**
	 * Removes the item identified by the handle.
	 */
	public void delete(H handle) throws TeamRepositoryException;

}
