package com.ibm.team.links.common.factory;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.internal.ReferenceUtils;
import com.ibm.team.repository.common.IItemHandle;

import java.net.URI;

/**
 * Creates the end points of links.
 */
public interface IReferenceFactory {

    /** The factory. */
    IReferenceFactory INSTANCE = ReferenceUtils.INSTANCE;

    /**
     * Creates a reference to an item.
     * 
     * @param item the item handle; only its item id and type are kept
     * @return the reference
     */
    IItemReference createReferenceToItem(IItemHandle item);

    /**
     * Creates a reference to a URI.
     * 
     * @param uri an absolute URI
     * @param contentType the content type of the resource, or null
     * @return the reference
     */
    IURIReference createReferenceFromURI(URI uri, String contentType);
}
