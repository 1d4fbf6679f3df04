/*
 * Indexes a set of counters by their combined name and facet, so one counter can be found from the
 * two strings. It also keeps the distinct names and distinct facets as sorted arrays, for walking
 * the grid of possible combinations.
 */
package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.service.internal.counters.ICounter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The map and both arrays are filled once, in the constructor, and are not changed afterwards.
 */
public class NameFacetMap {

    private Map<NameFacetKey, ICounter> map;
    private String[] names;
    private String[] facets;

    public NameFacetMap(ICounter[] counters) {
        map = new HashMap<>();
        // Sets drop repeats. Counters (a,x), (b,x) and (a,y) give names [a,b] and facets [x,y],
        // since only the distinct values are kept.
        Set<String> nameSet = new HashSet<>();
        Set<String> facetSet = new HashSet<>();
        for (ICounter counter : counters) {
            String name = counter.getName();
            String facet = counter.getFacet();
            nameSet.add(name);
            facetSet.add(facet);
            NameFacetKey key = new NameFacetKey(name, facet);
            // If two counters have equal keys, HashMap.put keeps the later one and the earlier one
            // is lost.
            map.put(key, counter);
        }
        names = nameSet.toArray(new String[nameSet.size()]);
        facets = facetSet.toArray(new String[facetSet.size()]);
        Arrays.sort(names);
        Arrays.sort(facets);
    }

    public String[] getNames() {
        return names;
    }

    public String[] getFacets() {
        return facets;
    }

    /**
     * Builds a fresh key from the two strings and returns null for any name and facet pair that no
     * counter had.
     */
    public ICounter getCounter(String name, String facet) {
        NameFacetKey key = new NameFacetKey(name, facet);
        return map.get(key);
    }
}
