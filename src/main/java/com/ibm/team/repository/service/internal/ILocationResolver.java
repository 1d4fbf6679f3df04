package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Simple interface to look up an item by something other than its item ID.
 * Perhaps the item comes from an external location the server knows about.
 * 
 * <p>
 * These should be provided as extension points like:
 * 
 * <pre>
 * <locationResolver componentId="com.ibm.team.process.common.internal.providers.impl.provider.findby">
 *   <locationResolverTarget addr=&quot;TeamFile&quot;>
 *     <item class="com.ibm.team.process.internal.common.TeamFile"/>
 *   </locationResolverTarget>
 *   <locationResolverTarget addr=&quot;TeamFolder&quot;>
 *     <item class="com.ibm.team.process.internal.common.TeamFileFolder"/>
 *   </locationResolverTarget> 
 *   
 *   <locationResolver class="com.ibm.team.process.common.internal.providers.impl.provider.PathAddressableItemResolver"/>
 * </locationResolver>
 * </pre>
 */
public interface ILocationResolver {
    /**
     * Given an item type, which is a subclass of IVersionable (and an interface is the only
     * way to get a type at runtime) and a location string presumed to be interpretable by
     * the implementation. This could be a path, a url, or any other string that needs to be
     * interpreted by the implementation.
     * 
     * @param type
     * @param path
     * @param location
     * @throws TeamRepositoryException
     */
    public IItemHandle fetchItemByPath(IItemType type, String[] path, String location) throws TeamRepositoryException;
}
