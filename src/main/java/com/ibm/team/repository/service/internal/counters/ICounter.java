package com.ibm.team.repository.service.internal.counters;

/**
 * Identifying information of a counter.
 */
public interface ICounter {
    
    /**
     * @return the group for this counter
     */
    String getGroup();

    /**
     * @return the name of this counter
     */
    String getName();

    /**
     * @return the facet for this counter
     */
    String getFacet();
}
