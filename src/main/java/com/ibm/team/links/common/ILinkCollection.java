package com.ibm.team.links.common;

import java.util.Collection;

/**
 * A read-only collection of links.
 */
public interface ILinkCollection extends Collection<ILink> {

    /**
     * @return true if the collection holds every link that matched, false if it is only a part
     */
    boolean isComplete();
}
