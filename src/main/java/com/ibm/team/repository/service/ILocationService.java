package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Turns Location values into items, handles or specific states.
 */
public interface ILocationService {

    /**
     * Resolve an item from a location.
     * 
     * @param location the location to resolve
     * @param mask the mask to apply
     * @return the resolved item if possible
     * 
     * @throws TeamRepositoryException
     */
    public IItem resolveItem(Location location, String[] mask) throws TeamRepositoryException;

    /**
     * Resolve an item handle from a location.
     * 
     * @param location the location to resolve an item handle from
     * @return the item handle if it exists
     */
    public IItemHandle resolveItemHandle(Location location) throws TeamRepositoryException;
    
    /**
     * Resolve a state from a location.
     * 
     * @param location the location to resolve
     * @param mask the mask to apply
     * @return the resolved state
     * 
     * @throws TeamRepositoryException
     */
    public IItem resolveState(Location location, String[] mask) throws TeamRepositoryException;
}
