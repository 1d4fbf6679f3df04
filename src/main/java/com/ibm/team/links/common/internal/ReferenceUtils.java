package com.ibm.team.links.common.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;

import org.eclipse.emf.ecore.EObject;

/**
 * Creates and checks link end points.
 */
public class ReferenceUtils implements IReferenceFactory {

    /** The instance. */
    public static final ReferenceUtils INSTANCE = new ReferenceUtils();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ReferenceUtils() {
        // singleton
    }

    /**
     * Checks that a reference can serve as a link end point: an item reference needs a
     * referenced item with an item id, a URI reference an absolute URI.
     * 
     * @param reference the reference
     * @throws IllegalArgumentException if the reference is not valid
     */
    public void checkValidity(IReference reference) {
        if (reference == null) {
            throw new IllegalArgumentException("The reference must not be null"); //$NON-NLS-1$
        }
        // Reference implements both IItemReference and IURIReference, so the kind is decided by
        // isItemReference and isURIReference rather than by instanceof. The item check runs first.
        if (reference.isItemReference()) {
            IItemHandle item = ((IItemReference) reference).getReferencedItem();
            // A handle without an item id cannot be stored or queried, so it is rejected like a
            // missing item.
            if (item == null || item.getItemId() == null) {
                throw new IllegalArgumentException("The item reference has no referenced item"); //$NON-NLS-1$
            }
        } else if (reference.isURIReference()) {
            URI uri = ((IURIReference) reference).getURI();
            // A relative URI such as "a/b" has no scheme and is rejected.
            if (uri == null || !uri.isAbsolute()) {
                throw new IllegalArgumentException(NLS.bind("The URI reference has no absolute URI: {0}", uri)); //$NON-NLS-1$
            }
        } else {
            throw new IllegalArgumentException(NLS.bind("Unexpected type of reference: {0}", reference)); //$NON-NLS-1$
        }
    }

    /**
     * See inherited documentation.
     */
    public IItemReference createReferenceToItem(IItemHandle item) {
        if (item == null || item.getItemId() == null) {
            throw new IllegalArgumentException("The item must not be null and must have an item id"); //$NON-NLS-1$
        }
        Reference reference = LinksFactory.eINSTANCE.createReference();
        // The stored handle is a new one built from the item's type and id, not the handle that
        // was passed in.
        reference.setReferencedItem(item.getItemType().createItemHandle(item.getItemId(), null));
        return reference;
    }

    /**
     * See inherited documentation.
     */
    public IURIReference createReferenceFromURI(URI uri, String contentType) {
        if (uri == null || !uri.isAbsolute()) {
            throw new IllegalArgumentException(NLS.bind("The URI must be absolute: {0}", uri)); //$NON-NLS-1$
        }
        Reference reference = LinksFactory.eINSTANCE.createReference();
        reference.setUri(uri.toString());
        // The content type is not checked and may be null.
        reference.setContentType(contentType);
        return reference;
    }

    /**
     * Returns a reference of the links model that can be put into a link: the reference itself if
     * it is one and free, else a new one that points at the same item or URI.
     * 
     * @param reference a valid reference
     * @return a reference to contain in a link
     */
    Reference toContainableReference(IReference reference) {
        // Links contain their end points. Setting a Reference that already has a container on
        // another link would move it out of its current container. Only an uncontained Reference
        // is reused; any other is copied.
        if (reference instanceof Reference && ((EObject) reference).eContainer() == null) {
            return (Reference) reference;
        }
        // Anything that is not an item reference is treated as a URI reference. Pass only
        // references that checkValidity accepts.
        if (reference.isItemReference()) {
            return (Reference) createReferenceToItem(((IItemReference) reference).getReferencedItem());
        }
        IURIReference uriReference = (IURIReference) reference;
        return (Reference) createReferenceFromURI(uriReference.getURI(), uriReference.getContentType());
    }
}
