/*
 * Adapts an ILinkService to the ILinkServiceLibrary interface. Link creation goes to the shared
 * AuditableLinkUtils instance. Single saves and deletes call the service directly, while
 * collections are handed to AuditableLinkUtils together with the service. Each query calls the
 * matching service finder and wraps the array it returns in a new LinkQueryPage. The only state is
 * the service given at construction.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.internal.AuditableLinkUtils;
import com.ibm.team.links.common.internal.LinkCollection;
import com.ibm.team.links.common.internal.LinkQueryPage;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

public class AuditableLinkServiceLibrary implements ILinkServiceLibrary
{

  /**
   * Every save, delete and query is sent here; it is set once in the constructor. When
   * ComponentLinkService builds this object it passes itself, so writes made through the library
   * pass its permission checks.
   */
  private ILinkService linkService;

  public AuditableLinkServiceLibrary(ILinkService s){
     linkService = s;
  }

  /**
   * No service call is made here, so the returned link reaches the service only once it is passed
   * to saveLink or saveLinks.
   */
  public ILink createLink(String linkTypeId, IReference source, IReference target) throws IllegalArgumentException
  {
    return  AuditableLinkUtils.INSTANCE.createLink(linkTypeId, source, target);
  }

  /**
   * The second endpoint arrives both as an id string and as a reference, and both are forwarded
   * unchanged.
   */
  public ILink createLink(String linkTypeId, IReference endPoint1, String endPoint2Id, IReference endPoint2) throws TeamRepositoryException {
    return AuditableLinkUtils.INSTANCE.createLink(linkTypeId, endPoint1, endPoint2Id, endPoint2);   
  }

  public void saveLink(ILink link) throws TeamRepositoryException {
    linkService.saveAuditableLink(link);
  }
  
  /**
   * Unlike saveLink, the collection goes to AuditableLinkUtils together with the service, so how
   * the links reach the service is decided there.
   */
  public void saveLinks(Collection links) throws TeamRepositoryException
  {
    AuditableLinkUtils.INSTANCE
        .saveLinks(links, linkService);
  }
  
  public void deleteLink(ILink link) throws TeamRepositoryException {
    linkService.deleteAuditableLink(link);
  }

  /**
   * Same split as saving: one link goes straight to the service, while a collection goes through
   * AuditableLinkUtils.
   */
  public void deleteLinks(Collection links)  throws TeamRepositoryException{
    AuditableLinkUtils.INSTANCE
    .deleteLinks(links, linkService);
  }
  
  /**
   * Each finder below follows this pattern: the service returns a plain array, and a new
   * LinkQueryPage wraps it into the iterator-like page callers expect.
   */
  public ILinkQueryPage findLinksBySource( IReference source) throws TeamRepositoryException {
    Object[] ret = linkService.findAuditableLinksBySource(source);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksBySource(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksBySourceByUriQryPrm(source, ignoreUriQueryParams);
    return new LinkQueryPage(ret);
  }

  /**
   * The single type id is wrapped in a one-element array so the names-by-source finder can be
   * reused; "t" becomes {"t"}.
   */
  public ILinkQueryPage findLinksBySource(String linkTypeId, IReference source)
    throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNamesBySource(new String[]{linkTypeId}, source);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference source)
    throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNamesBySource(linkTypeIds, source);
    return new LinkQueryPage(ret);
  }

  /**
   * This goes through the general finder. The sources fill the source slot and the caller's type
   * ids are passed on. Targets and item types are null, and every boolean flag is false.
   */
  public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference[] sources) throws TeamRepositoryException{
    Object[] ret = linkService.findAuditableLinks(linkTypeIds, false, sources, null, false, null, null, false);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException{
    Object[] ret = linkService.findAuditableLinksByNamesByTargetItemType(linkTypeIds, targetItemType);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksByTarget(IReference target) throws TeamRepositoryException {
	Object[] ret = linkService.findAuditableLinksByTarget(target);
	return new LinkQueryPage(ret);
  }  
  
  /**
   * The target becomes a one-element array in the general finder's target slot, and the caller's
   * flag goes in the target ignore slot. Type ids, sources and item types are null, and the other
   * flags are false.
   */
  public ILinkQueryPage findLinksByTarget(IReference target, boolean ignoreUriQueryParams) throws TeamRepositoryException
  {
    IReference [] targets = { target };
    Object[] ret = linkService.findAuditableLinks(null, false, null, null, false, targets, null, ignoreUriQueryParams);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksByTarget(String linkTypeId, IReference target)
    throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNamesByTarget(new String[]{linkTypeId}, target);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference target)
    throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNamesByTarget(linkTypeIds, target);
    return new LinkQueryPage(ret);
  }

  /**
   * Mirror of the multi-source form: the targets fill the target slot, sources and item types are
   * null, and every boolean is false.
   */
  public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference[] targets) throws TeamRepositoryException{
	    Object[] ret = linkService.findAuditableLinks(linkTypeIds, false, null, null, false, targets, null, false);
	    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksBySourceItemType(String[] linkTypeIds, IItemType sourceItemType) throws TeamRepositoryException{
    Object[] ret = linkService.findAuditableLinksByNamesBySourceItemType(linkTypeIds, sourceItemType);
    return new LinkQueryPage(ret);
  }
  
  public ILinkQueryPage findLinks(String[] linkTypeIds) throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNames(linkTypeIds);
    return new LinkQueryPage(ret);
  }

  /**
   * Returns the shared factory constant, not anything obtained from linkService.
   */
  public IReferenceFactory referenceFactory() {
    return IReferenceFactory.INSTANCE;
  }

  public ILinkQueryPage findLinks(IReference endpoint) throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByEndpoint(endpoint);
    return new LinkQueryPage(ret);
  }
  
  public ILinkQueryPage findLinks(String linkTypeId, IReference endpoint) throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNameByEndpoint(linkTypeId, endpoint);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinks(String[] linkTypeIds, IReference endpoint)
      throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNamesByEndpoint(linkTypeIds, endpoint);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinksByItemType(String[] linkTypeIds, IItemType itemType)
      throws TeamRepositoryException
  {
    Object[] ret = linkService.findAuditableLinksByNamesByItemType(linkTypeIds, itemType);
    return new LinkQueryPage(ret);
  }

  public ILinkQueryPage findLinks(IItemReference[] endpoints) throws TeamRepositoryException {
    Object[] ret = linkService.findAuditableLinksByReferences(endpoints);
    return new LinkQueryPage(ret);
  }

  /**
   * The result is a LinkCollection rather than a LinkQueryPage, built with the flag true.
   */
  public ILinkCollection findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException
  {
    ILink[] links = linkService.findUnregisteredLinks(unregisteredLinkTypeId);
    return new LinkCollection(links, true);
  }
  
  /**
   * Every filter is forwarded in the same order. Here the service returns ILink[], which
   * LinkQueryPage wraps just like the Object[] results of the other finders.
   */
  public ILinkQueryPage findLinks(String[] linkTypeIds, boolean requireSourceAndTarget,
                              IReference[] sourceReferences, IItemType sourceItemType,
                              boolean ignoreSourceUriQueryParams, IReference[] targetReferences,
                              IItemType targetItemType, boolean ignoreTargetUriQueryParams)
                              throws TeamRepositoryException
  {
    ILink[] links = linkService.findAuditableLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, sourceItemType, 
        ignoreSourceUriQueryParams, targetReferences, targetItemType, ignoreTargetUriQueryParams);
    LinkQueryPage page = new LinkQueryPage(links);

    return page;
  }

  /**
   * up and down are passed to the service in that order, and its result is wrapped without further
   * filtering.
   */
  public ILinkQueryPage followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles) throws TeamRepositoryException 
  {
    ILink[] links = linkService.followLinks(up, down, linkTypeIds, initialHandles);
    LinkQueryPage page = new LinkQueryPage(links);

    return page;
  }
}
