/*
 * Declares the REST operations for reading counters: listing group names, fetching one group's
 * counters by name, and fetching every group.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;

public interface ICountersRestService extends ITeamModelledRestService {
    
	String[] getGroupNames();
	
	/**
	 * Carries the group name to getGroupCounters, which rejects a null value.
	 */
	final class ParamsSingleGroupName implements IParameterWrapper {
        public String groupName;
    }
    
    CounterGroupDTO getGroupCounters(ParamsSingleGroupName args);
    
    CountersInfoDTO getAllCounters();
}
