package com.ibm.team.repository.common.transport;

/**
 * A service as seen by the transport: the object that answers requests for one service
 * interface.
 */
public interface ITeamService {

    /**
     * Returns the object that implements the service.
     *
     * @return the implementation, or {@code null} when there is none
     */
    Object getImplementation();
}
