package com.ibm.team.links.common.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.Collection;

/**
 * Creates, checks, saves and deletes links.
 */
public class AuditableLinkUtils {

    /** The instance. */
    public static final AuditableLinkUtils INSTANCE = new AuditableLinkUtils();

    private AuditableLinkUtils() {
        // singleton
    }

    /**
     * Creates a new, unsaved link. The end points are copied if they already belong to a link.
     * 
     * @param linkTypeId the link type id
     * @param source the source end point
     * @param target the target end point
     * @return the link
     * @throws IllegalArgumentException if the type id is empty or an end point is not valid
     */
    public ILink createLink(String linkTypeId, IReference source, IReference target) throws IllegalArgumentException {
        // Checked before the end points, so an empty id is reported even when an end point is also
        // invalid.
        if (linkTypeId == null || linkTypeId.length() == 0) {
            throw new IllegalArgumentException("The link type id must not be empty"); //$NON-NLS-1$
        }
        // Both end points are checked before the item is created, so an invalid one throws without
        // creating a link.
        ReferenceUtils.INSTANCE.checkValidity(source);
        ReferenceUtils.INSTANCE.checkValidity(target);
        AuditableLink link = (AuditableLink) ILink.ITEM_TYPE.createItem();
        // The link type id is stored as the link's name.
        link.setName(linkTypeId);
        link.setSourceRef(ReferenceUtils.INSTANCE.toContainableReference(source));
        link.setTargetRef(ReferenceUtils.INSTANCE.toContainableReference(target));
        return link;
    }

    /**
     * Creates a new, unsaved link of a registered link type from two end points, the second of
     * which is named by its end point id; the first takes the other end.
     * 
     * @param linkTypeId the id of a registered link type
     * @param endPoint1 the end point not named
     * @param endPoint2Id the end point id of the link type that endPoint2 fills
     * @param endPoint2 the named end point
     * @return the link
     * @throws IllegalArgumentException if the link type is not registered or has no such end point
     */
    public ILink createLink(String linkTypeId, IReference endPoint1, String endPoint2Id, IReference endPoint2) {
        // The target id is tried first; if a type uses the same id for source and target,
        // endPoint2 becomes the target.
        ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
        if (linkType.getTargetEndPointId().equals(endPoint2Id)) {
            return createLink(linkTypeId, endPoint1, endPoint2);
        }
        if (linkType.getSourceEndPointId().equals(endPoint2Id)) {
            // The arguments swap here: the named end point becomes the source and endPoint1 the
            // target.
            return createLink(linkTypeId, endPoint2, endPoint1);
        }
        throw new IllegalArgumentException(NLS.bind("Link type {0} has no end point {1}", linkTypeId, endPoint2Id)); //$NON-NLS-1$
    }

    /**
     * Checks that a link can be saved: it has a link type id and two valid end points, and, if
     * asked, its link type is registered.
     * 
     * @param link the link
     * @param requireRegisteredLinkType true to require a registered link type
     * @throws TeamRepositoryException if the link type must be registered and is not
     * @throws IllegalArgumentException if the link is incomplete
     */
    public void validateLink(ILink link, boolean requireRegisteredLinkType) throws TeamRepositoryException {
        if (link == null) {
            throw new IllegalArgumentException("The link must not be null"); //$NON-NLS-1$
        }
        String linkTypeId = link.getLinkTypeId();
        if (linkTypeId == null || linkTypeId.length() == 0) {
            throw new IllegalArgumentException("The link has no link type id"); //$NON-NLS-1$
        }
        ReferenceUtils.INSTANCE.checkValidity(link.getSourceRef());
        ReferenceUtils.INSTANCE.checkValidity(link.getTargetRef());
        // Registration is checked last, so an incomplete link fails with IllegalArgumentException
        // even when registration is also required.
        if (requireRegisteredLinkType && !ILinkTypeRegistry.INSTANCE.isRegistered(linkTypeId)) {
            throw new TeamRepositoryException(NLS.bind("Link type {0} is not registered", linkTypeId)); //$NON-NLS-1$
        }
    }

    /**
     * Saves links through a link service, in one transaction.
     * 
     * @param links the links, each an {@link ILink}
     * @param linkService the service
     * @throws TeamRepositoryException if a link is invalid or cannot be saved
     */
    public void saveLinks(Collection<?> links, ILinkService linkService) throws TeamRepositoryException {
        // All links go to the service in one call; an element that is not an ILink makes toArray
        // throw ArrayStoreException before anything is saved.
        linkService.saveAuditableLinks(links.toArray(new ILink[links.size()]));
    }

    /**
     * Deletes links through a link service, in one transaction.
     * 
     * @param links the links or link handles, each an {@link ILinkHandle}
     * @param linkService the service
     * @throws TeamRepositoryException if a link cannot be deleted
     */
    public void deleteLinks(Collection<?> links, ILinkService linkService) throws TeamRepositoryException {
        // As in saveLinks: one call, and an element that is not an ILinkHandle fails in toArray
        // before anything is deleted.
        linkService.deleteAuditableLinks(links.toArray(new ILinkHandle[links.size()]));
    }
}
