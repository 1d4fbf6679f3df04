package com.ibm.team.links.service;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * Link library interface. The library is obtained from the link service through
 * {@link com.ibm.team.repository.common.service.IServiceLibrary#getServiceLibrary(Class)}
 * and provides operations over links and references between resources.
 * 
 * @see com.ibm.team.repository.common.service.IServiceLibrary
 * @see com.ibm.team.links.common.service.ILinkService
 */
public interface ILinkServiceLibrary
{
  /**
   * Implementations may return a shared factory instead of one per library.
   * AuditableLinkServiceLibrary returns IReferenceFactory.INSTANCE, so every library built by that
   * class hands out the same object. Use it to build the IReference arguments that the create and
   * find methods below take.
   */
  IReferenceFactory referenceFactory();
  
  /**
   * Creates a new link from parameters
   * @param linkTypeId - Link Type ID
   * @param source {@link IReference} of source resource
   * @param target {@link IReference} of target resource
   * @return new <code>ILink</code> instance
   * @throws TeamRepositoryException  
   */
  public ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException;

  /**
   * Create new link instance from parameters. If you want new link to be registered in link index you should use {@link #saveLink(ILink)} method.
   * @param linkTypeId
   * @param source
   * @param targetId
   * @param target
   * @return new <code>ILink</code> instance
   * @throws TeamRepositoryException
   */
  public ILink createLink(String linkTypeId, IReference source, String targetId, IReference target) throws TeamRepositoryException;
  
  /**
   * Add new link or update existing one
   * @param link {@link ILink} instance to save
   * @throws TeamRepositoryException  
   */
  public void saveLink(ILink link) throws TeamRepositoryException;

  /**
   * Add new links or update existing ones
   * @param links collection containing {@link ILink} instances to save
   * @throws TeamRepositoryException
   */
  public void saveLinks(Collection links) throws TeamRepositoryException;

  /**
   * Removes link from link index 
   * @param link {@link ILink} instance to delete
   * @throws TeamRepositoryException  
   */
  public void deleteLink(ILink link) throws TeamRepositoryException;

  /**
   * Removes links from link index
   * @param links {@link ILink} instances to delete
   * @throws TeamRepositoryException 
   */
  public void deleteLinks(Collection links)  throws TeamRepositoryException;

  /**
   * Find all links with specified Link Type IDs
   * @param linkTypeIds - Link Type ID array
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinks(String[] linkTypeIds) throws TeamRepositoryException;
  
  /**
   * Find links with specified end point by {@link IReference}
   * 
   * @param endpoint {@link IReference} end point for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinks(IReference endpoint) throws TeamRepositoryException;
  
  /**
   * Find links with specified end point by {@link IReference} and specified link type id
   * 
   * @param linkTypeId - Link Type ID 
   * @param endpoint {@link IReference} end point for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinks(String linkTypeId, IReference endpoint) throws TeamRepositoryException;

  /**
   * Find links with specified end point by {@link IReference} and specified link type ids array
   * 
   * @param linkTypeIds - Link Type ID array
   * @param endpoint {@link IReference} end point for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinks(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException;

  /**
   * Find links with specified end point item type and specified link type ids array
   * 
   * @param linkTypeIds - Link Type ID array
   * @param itemType {@link IItemType} of end point for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByItemType(String[] linkTypeIds, IItemType itemType) throws TeamRepositoryException;
  
  /**
   * Find links with specified source {@link IReference}  
   * 
   * @param source reference for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksBySource(IReference source) throws TeamRepositoryException;

  /**
   * Find links by specified source {@link IReference} 
   * @param source - start point for query
   * @param ignoreUriQueryParams - whether URI query parameters are ignored
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksBySource(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException;
    
  /**
   * Find links with specified source {@link IReference} and specified link type id 
   * 
   * @param linkTypeId - Link Type ID
   * @param source reference for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksBySource(String linkTypeId, IReference source) throws TeamRepositoryException;
    
  /**
   * Find links with specified source {@link IReference} and specified link type id's array
   * 
   * @param linkTypeIds - Array of link type id's for query
   * @param source reference for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksBySource( String[] linkTypeIds, IReference source) throws TeamRepositoryException; 
          
  /**
   * Find links with specified source {@link IReference} array and specified link type id's array 
   * 
   * @param linkTypeIds - Array of link type id's for query
   * @param forwardRefs - Array of source {@link IReference}'s
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksBySource( String[] linkTypeIds, IReference[] forwardRefs) throws TeamRepositoryException; 
             
  /**
   * Find links with specified source {@link IReference} items type and specified link type id's array 
   * 
   * @param linkTypeIds - Array of link type id's for query
   * @param forwardItemType  - item type of source
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksBySourceItemType( String[] linkTypeIds, IItemType forwardItemType) throws TeamRepositoryException; 
    
  /**
   * Find links with specified target {@link IReference} 
   * 
   * @param target reference for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByTarget(IReference target) throws TeamRepositoryException;
  
  /**
   * Query links by Target {@link IReference}
   * 
   * @param target - start point for query
   * @param ignoreUriQueryParams - whether URI query parameters are ignored
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByTarget(IReference target, boolean ignoreUriQueryParams) throws TeamRepositoryException;
    	  
  /**
   * Find links with specified target {@link IReference} and specified link type id 
   * 
   * @param linkTypeId - Link Type ID
   * @param target reference for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByTarget(String linkTypeId, IReference target) throws TeamRepositoryException;
    
  /**
   * Find links with specified target {@link IReference} and specified link type id's array 
   * 
   * @param linkTypeIds - Array of link type id's for query
   * @param target reference for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference target) throws TeamRepositoryException;
 
  /**
   * Find links with specified target {@link IReference} array and specified link type id's array
   * 
   * @param linkTypeIds - Array of link type id's for query
   * @param targetRefs - Array of target {@link IReference}'s
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference[] targetRefs) throws TeamRepositoryException;
             
  /**
   * Find links with specified target {@link IReference} items type and specified link type id's array
   * 
   * @param linkTypeIds - Array of link type id's for query
   * @param targetItemType  - item type of target
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinksByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException;
    
  /**
   * Find links with specified end point by array of {@link IItemReference}
   * 
   * @param endpoints {@link IItemReference}'s array -  end point for query
   * @return <code>ILinkQueryPage</code> Iterator-like object
   * @throws TeamRepositoryException 
   */
  public ILinkQueryPage findLinks(IItemReference[] endpoints) throws TeamRepositoryException;

  /**
   * @param unregisteredLinkTypeId
   * @return a collection containing unregistered links matching specified type
   * @throws TeamRepositoryException
   */
  public ILinkCollection findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException;
  
  /**
   * Find specified links by parameters 
   * 
   * 
   * @param linkTypeIds - Array of link type id's for query
   */
  public ILinkQueryPage findLinks( String[] linkTypeIds,
                           boolean onlyIfHavingBothSourceAndTarget,
                           IReference[] forwardRefs,
                           IItemType forwardItemType,
                           boolean ignoreForwardQueryParams,
                           IReference[] backwardRefs,
                           IItemType backwardItemType,
                           boolean ignoreForwardQueryParams2) throws TeamRepositoryException;

  /**
   * Follows links starting from the specified initial handles.
   * 
   * @param linkTypeIds - link type ids for filtering
   * @param initialItems - initial IItemHandle handles
   * 
   * @return {@link ILinkQueryPage} Iterator-like object 
   * @throws TeamRepositoryException
   */
  public ILinkQueryPage followLinks(boolean deep, boolean rounded, String[] linkTypeIds, IItemHandle[] initialItems) throws TeamRepositoryException; 
}
