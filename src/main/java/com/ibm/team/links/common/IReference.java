package com.ibm.team.links.common;

/**
 * An end point of a link: either a reference to an item ({@link IItemReference}) or a reference
 * to a URI ({@link IURIReference}).
 */
public interface IReference {

    /**
     * @return true if this reference points at an item
     */
    boolean isItemReference();

    /**
     * @return true if this reference points at a URI
     */
    boolean isURIReference();
}
