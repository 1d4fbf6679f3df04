/*
 * Builds DTO views of the counters held by two services, the general ICounterService and the
 * IStateCacheCounterService, for the REST interface. Each group becomes a CounterGroupDTO. Within
 * a group, counters are merged by name into one CounterDTO, and each counter's facet becomes a
 * CounterFacetDTO carrying its statistics. Both services are queried in turn, and their results
 * are combined into one answer.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterFacetDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CounterType;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

public class CountersRestService extends AbstractService implements ICountersRestService {
    
    /**
     * Uses a fresh CounterCache on each call, so merging by name happens only within one call. For
     * example, counters (g, latency, read) and (g, latency, write) give one CounterDTO named
     * latency with two facets. When getGroupCounters calls this twice on the same group, the
     * second cache starts empty, so a name present in both services yields two CounterDTOs.
     */
    private void addCountersToGroup(CounterGroupDTO group, ICounter[] counters) {
        CounterCache counterLookup = new CounterCache(group);
        for (ICounter counter : counters) {
            CounterDTO counterDTO = counterLookup.getCounter(counter.getName());
            CounterFacetDTO facet = DtoFactory.eINSTANCE.createCounterFacetDTO();
            facet.setName(counter.getFacet());

            if (counter instanceof IRangeCounter) {
                IRangeCounter rangeCounter = (IRangeCounter) counter;

                facet.setCount(rangeCounter.getCount());
                facet.setTotal(rangeCounter.getTotal());
                facet.setStdv(rangeCounter.getStdDev());
                facet.setAverage(rangeCounter.getAverage());
                facet.setMax(rangeCounter.getMax());
                facet.setMin(rangeCounter.getMin());
                facet.setCounterType(CounterType.RANGE_LITERAL);
            } else if (counter instanceof IIntegralRangeCounter) {
                IIntegralRangeCounter rangeCounter = (IIntegralRangeCounter) counter;

                facet.setCount(rangeCounter.getCount());
                facet.setTotal(rangeCounter.getTotal());
                facet.setStdv(rangeCounter.getStdDev());
                facet.setAverage(rangeCounter.getAverage());
                facet.setMax(rangeCounter.getMax());
                facet.setMin(rangeCounter.getMin());
                facet.setCounterType(CounterType.RANGE_LITERAL);
            } else if (counter instanceof IScalarCounter) {
                IScalarCounter scalarCounter = (IScalarCounter) counter;

                // A scalar counter's current value goes into the count field; total, standard
                // deviation and average are left unset.
                facet.setCount(scalarCounter.getValue());
                facet.setMax(scalarCounter.getMax());
                facet.setMin(scalarCounter.getMin());
                facet.setCounterType(CounterType.SCALAR_LITERAL);
            }

            // A counter that implements none of the three interfaces still adds a facet, carrying
            // only its name.
            counterDTO.getFacets().add(facet);
        }
    }

    /**
     * Rejects a null group name, then fills one group DTO from both services; a name unknown to
     * both still returns a DTO with that name.
     */
    public CounterGroupDTO getGroupCounters(ParamsSingleGroupName args) {
        String groupName = args.groupName;
        if (groupName == null) {
            throw new IllegalArgumentException("group name must not be null");
        }

        CounterGroupDTO group = DtoFactory.eINSTANCE.createCounterGroupDTO();
        group.setName(groupName);
        {
            ICounterService service = getService(ICounterService.class);
            addCountersToGroup(group, service.getCountersByGroup(groupName));
        }
        {
         // Add the state cache counters to the resulting group counter DTO 
            ICounterService service = getService(IStateCacheCounterService.class);
            addCountersToGroup(group, service.getCountersByGroup(groupName));
        }
        return group;
    }

    public String[] getGroupNames() {
        String[] counterGroups = getService(ICounterService.class).getGroups();
        String[] stateCacheGroups= getService(IStateCacheCounterService.class).getGroups();
        // Concatenates the two arrays without removing duplicates, so a group known to both
        // services is listed twice.
        String[] allGroups = new String[counterGroups.length + stateCacheGroups.length];
        System.arraycopy(counterGroups, 0, allGroups, 0, counterGroups.length);
        System.arraycopy(stateCacheGroups, 0, allGroups, counterGroups.length, stateCacheGroups.length);
        return allGroups;
    }

    public CountersInfoDTO getAllCounters() {

        CountersInfoDTO info = DtoFactory.eINSTANCE.createCountersInfoDTO();
        addAllCountersFromService(getService(ICounterService.class), info);
        addAllCountersFromService(getService(IStateCacheCounterService.class), info);
        return info;
    }

    /**
     * Each service adds its own CounterGroupDTO, so a group name present in both services appears
     * as two separate entries in info.
     */
    private void addAllCountersFromService(ICounterService service, CountersInfoDTO info) {
        String[] groupNames = service.getGroups();
        for (String groupName : groupNames) {
            CounterGroupDTO group = DtoFactory.eINSTANCE.createCounterGroupDTO();
            group.setName(groupName);
            addCountersToGroup(group, service.getCountersByGroup(groupName));
            info.getGroups().add(group);
        }
    }
}
