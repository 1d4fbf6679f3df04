package com.ibm.team.links.common;

/**
 * The result of a link query.
 */
public interface ILinkQueryPage {

    /**
     * @return the links found
     */
    ILinkCollection getLinks();

    /**
     * @return the number of links found
     */
    int getSize();
}
