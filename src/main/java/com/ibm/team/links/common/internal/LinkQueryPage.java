package com.ibm.team.links.common.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;

/**
 * An {@link ILinkQueryPage} that holds the whole result of a link query.
 */
public class LinkQueryPage implements ILinkQueryPage {

    private final ILinkCollection links;

    /**
     * Creates the page from the result array of a link service find method.
     * 
     * @param links the links found, each an {@link ILink}
     */
    public LinkQueryPage(Object[] links) {
        // Each element is cast to ILink, so any other type throws ClassCastException here; null
        // elements pass the cast unchanged.
        ILink[] typed = new ILink[links.length];
        for (int i = 0; i < links.length; i++) {
            typed[i] = (ILink) links[i];
        }
        // Both constructors build the collection the same way, so the page looks the same
        // whichever find method produced it.
        this.links = new LinkCollection(typed, true);
    }

    /**
     * Creates the page from links.
     * 
     * @param links the links found
     */
    public LinkQueryPage(ILink[] links) {
        this.links = new LinkCollection(links, true);
    }

    /**
     * See inherited documentation.
     */
    public ILinkCollection getLinks() {
        return links;
    }

    /**
     * See inherited documentation.
     */
    public int getSize() {
        return links.size();
    }
}
