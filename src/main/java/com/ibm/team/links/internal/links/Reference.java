package com.ibm.team.links.internal.links;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * The end point of a link: a reference to an item (the referenced item is set) or to a URI (the
 * URI is set, with an optional content type).
 */
public interface Reference extends Helper, IItemReference, IURIReference {

    /**
     * @param value the handle of the referenced item
     */
    void setReferencedItem(IItemHandle value);

    /**
     * @return the URI as a string, or null
     */
    String getUri();

    /**
     * @param value the URI as a string
     */
    void setUri(String value);

    /**
     * @return true if the URI is set
     */
    boolean isSetUri();

    /**
     * @param value the content type of the referenced resource
     */
    void setContentType(String value);
}
