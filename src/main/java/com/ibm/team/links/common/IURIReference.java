package com.ibm.team.links.common;

import java.net.URI;

/**
 * A reference to a resource given by its URI, with an optional content type.
 */
public interface IURIReference extends IReference {

    /**
     * @return the URI
     */
    URI getURI();

    /**
     * @return the content type of the referenced resource, or null if unknown
     */
    String getContentType();
}
