package com.ibm.team.links.common.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A read-only {@link ILinkCollection} over an array of links.
 */
public class LinkCollection extends AbstractCollection<ILink> implements ILinkCollection {

    private final List<ILink> links;
    private final boolean complete;

    /**
     * Creates the collection.
     * 
     * @param links the links; the array is copied
     * @param complete true if the links are every link that matched
     */
    public LinkCollection(ILink[] links, boolean complete) {
        // The array is cloned so later writes to the caller's array do not show here; the list is
        // unmodifiable and AbstractCollection refuses add, so the collection is read-only. A null
        // array throws.
        this.links = Collections.unmodifiableList(Arrays.asList(links.clone()));
        this.complete = complete;
    }

    /**
     * See inherited documentation.
     */
    public boolean isComplete() {
        return complete;
    }

    @Override
    public Iterator<ILink> iterator() {
        return links.iterator();
    }

    @Override
    public int size() {
        return links.size();
    }
}
