/*
 * Lazily builds one CounterDTO per counter name inside a single CounterGroupDTO, so counters that
 * share a name but differ in facet end up under the same DTO, which callers then fill with facets.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

import java.util.HashMap;
import java.util.Map;

public class CounterCache {

    private CounterGroupDTO group;
    private Map<String, CounterDTO> counterLookup = new HashMap<String, CounterDTO>();

    public CounterCache(CounterGroupDTO group) {
        this.group = group;
    }

    /**
     * On the first request for a name it creates the DTO, records it in the map and appends it to
     * the group; later calls return that same DTO without adding it to the group again.
     */
    public CounterDTO getCounter(String name) {
        CounterDTO result = counterLookup.get(name);
        if (result == null) {
            result = DtoFactory.eINSTANCE.createCounterDTO();
            result.setName(name);
            counterLookup.put(name, result);
            group.getCounters().add(result);
        }
        return result;
    }

}
