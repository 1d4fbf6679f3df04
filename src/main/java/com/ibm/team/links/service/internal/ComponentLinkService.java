/*
 * Wraps another ILinkService and runs a ConstraintChecker, built from the component id, before
 * every write reaches the delegate. Deletes are checked by link item id or handles against a
 * repository or query service, and saves are checked by link type id. Every query is forwarded to
 * the delegate with no check. The library handed out is an AuditableLinkServiceLibrary built
 * around this wrapper rather than the delegate, so saves and deletes made through the library are
 * also checked.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Map;

/**
 * A wrapper class for ILinkService layers that checks that
 * the current component, for which an ILinkService
 * is provided, is allowed to perform its operations.
 * 
 * @see ILinkService
 */
public class ComponentLinkService implements ILinkService
{

  /**
   * The wrapped service that does the actual work once a check has run; the constructor rejects
   * null.
   */
  final private ILinkService delegate;

  /**
   * Created once in the constructor and returned by every getServiceLibrary call.
   */
  final private ILinkServiceLibrary linkServiceLibrary;

  /**
   * Both services are looked up in the prerequisite map by the interface's canonical class name,
   * so a missing entry leaves the field null. repoSvc serves single-link deletes and querySvc
   * serves batch deletes.
   */
  final private IRepositoryItemService repoSvc;
  final private IQueryService querySvc;
  /**
   * Each write method consults this checker before calling the delegate.
   */
  final private ConstraintChecker checker;

  /**
   * @param delegate          the delegate service layer
   * @param componentId       the component ID for this service layer
   */
  public ComponentLinkService(
    ILinkService delegate,
    Map<String, Object> prerequisiteServices,
    String componentId)
  {
    // Both null checks come before any field is assigned, so a bad argument stops construction
    // before any service is looked up.
    if (delegate == null) {
      throw new IllegalArgumentException("Failed to initialize link service - check server logs");
    }

    if (componentId == null) {
      throw new IllegalArgumentException("componentId must not be null");
    }

    this.delegate = delegate;
    // Passing this rather than the delegate routes library writes back through the checks in this
    // class.
    this.linkServiceLibrary = new AuditableLinkServiceLibrary(this);
    this.repoSvc = (IRepositoryItemService) prerequisiteServices.
    		get(IRepositoryItemService.class.getCanonicalName());
    this.querySvc = (IQueryService) prerequisiteServices.
    		get(IQueryService.class.getCanonicalName());
    this.checker = new ConstraintChecker(componentId);
  }

  public void deleteAuditableLink(ILink link) throws TeamRepositoryException
  {
    // A single delete is checked by the link's item id through the repository item service. The
    // final argument is false for deletes and true for every save below.
    checker.checkComponentPermission(link.getItemId(), repoSvc, false);
    this.delegate.deleteAuditableLink(link);
  }

  public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException
  {
    // A batch delete checks the whole handle array in one call, using the query service instead.
    checker.checkComponentPermission(links, querySvc, false);
    this.delegate.deleteAuditableLinks(links);
  }

  public void saveAuditableLink(ILink link) throws TeamRepositoryException
  {
    // Saves are checked by the link's type id, not its item id.
    String linkTypeId = link.getLinkTypeId();
    checker.checkComponentPermission(linkTypeId, true);
    this.delegate.saveAuditableLink(link);
  }

  /**
   * Same check as saveAuditableLink, followed by the delegate's in-transaction variant.
   */
  public void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException
  {
    String linkTypeId = link.getLinkTypeId();
    checker.checkComponentPermission(linkTypeId, true);
    this.delegate.saveAuditableLinkInTxn(link);
  }

  public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException
  {
    // Starting at null makes the first link always checked, because equals against null is false.
    String lastLinkTypeId = null;
    for (int i =0; i < links.length; i++)
    {
      ILink link = links[i];
      String linkTypeId = link.getLinkTypeId();
      // Only a change from the previous link's type triggers a check, so a run of one type costs
      // one call. Types A, A, B, A give three checks (A, B, then A again), because only the last
      // type is remembered.
      if (!linkTypeId.equals(lastLinkTypeId))
      {
        // The previous check was for a different linkTypeId
        checker.checkComponentPermission(linkTypeId, true);
        lastLinkTypeId = linkTypeId;
      }
    }
    // Reached only after the loop has checked every distinct run of types. An empty array skips
    // the loop and comes straight here.
    this.delegate.saveAuditableLinks(links);
  }

  @Deprecated
  public ILink[] findAuditableLinks(String[] linkTypeIds, boolean requireSourceAndTarget, IReference[] sourceReferences,
      IItemType sourceItemType, boolean ignoreSourceUriQueryParams,
      IReference[] targetReferences, IItemType targetItemType, boolean ignoreTargetUriQueryParams)
          throws TeamRepositoryException {

    // Every query, deprecated or not, is forwarded to the delegate with no component check.
    return this.delegate.findAuditableLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, sourceItemType, ignoreSourceUriQueryParams,
        targetReferences, targetItemType, ignoreTargetUriQueryParams);
  }

  public Object[] findAuditableLinksByEndpoint(IReference endpoint) throws TeamRepositoryException {
    return this.delegate.findAuditableLinksByEndpoint(endpoint);
  }

  public Object[] findAuditableLinksByNameByEndpoint( String linkTypeId, IReference endpoint) throws TeamRepositoryException
  {
    return this.delegate.findAuditableLinksByNameByEndpoint(linkTypeId, endpoint);
  }

  public Object[] findAuditableLinksByNames( String[] linkTypeIds) throws TeamRepositoryException
  {
    return this.delegate.findAuditableLinksByNames(linkTypeIds);
  }

  public Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException
  {
    return this.delegate.findAuditableLinksByNamesByEndpoint(linkTypeIds, endpoint);
  }

  public Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException
  {
      return this.delegate.findAuditableLinksByNamesByItemType(linkTypeIds, targetItemType);
  }

  public Object[] findAuditableLinksByNamesBySource( String[] linkTypeIds, IReference source) throws TeamRepositoryException
  {
    return this.delegate.findAuditableLinksByNamesBySource(linkTypeIds, source);
  }

  public Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds, IItemType sourceItemType) throws TeamRepositoryException
  {
    return this.delegate.findAuditableLinksByNamesBySourceItemType(linkTypeIds, sourceItemType);
  }

  public Object[] findAuditableLinksByNamesByTarget( String[] linkTypeIds, IReference target) throws TeamRepositoryException
  {
      return this.delegate.findAuditableLinksByNamesByTarget(linkTypeIds, target);
  }

  public Object[] findAuditableLinksByNamesByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException
  {
    return this.delegate.findAuditableLinksByNamesByTargetItemType(linkTypeIds, targetItemType);
  }

  public Object[] findAuditableLinksByReferences(IItemReference[] endpoints) throws TeamRepositoryException {
    return this.delegate.findAuditableLinksByReferences(endpoints);
  }

  public Object[] findAuditableLinksBySource(IReference source) throws TeamRepositoryException {
    return this.delegate.findAuditableLinksBySource(source);
  }

  
 public Object[] findAuditableLinksBySourceByUriQryPrm(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException {
   return this.delegate.findAuditableLinksBySourceByUriQryPrm(source, ignoreUriQueryParams);
 }

  public Object[] findAuditableLinksByTarget( IReference target) throws TeamRepositoryException
  {
      return this.delegate.findAuditableLinksByTarget(target);
  }

  @Deprecated
  public ILink[] followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles) throws TeamRepositoryException
  {
    return this.delegate.followLinks(up, down, linkTypeIds, initialHandles);
  }

  /**
   * interfaceClass is ignored: any argument yields the same library instance.
   */
  @SuppressWarnings("rawtypes")
  public Object getServiceLibrary(Class interfaceClass)
  {
    return linkServiceLibrary ;
  }

  public ILink[] findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException
  {
    return delegate.findUnregisteredLinks(unregisteredLinkTypeId);
  }
}
