/*
 * Adds no methods to ITeamRestService; it serves as a common marker type.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ICounterContentService extends ITeamRestService {
    
}
