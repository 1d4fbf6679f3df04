package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Schedules the asynchronous tasks contributed by the components.
 */
public interface IAsynchronousTaskSchedulerService {

    /**
     * Schedules a contributed task for periodic execution.
     *
     * @param componentId the component id of the task
     * @param taskId the task id
     * @throws TeamRepositoryException if the task is unknown
     */
    void schedule(String componentId, String taskId) throws TeamRepositoryException;

    /**
     * Removes a task from the schedule.
     *
     * @param componentId the component id of the task
     * @param taskId the task id
     * @throws TeamRepositoryException on failure
     */
    void unschedule(String componentId, String taskId) throws TeamRepositoryException;
}
