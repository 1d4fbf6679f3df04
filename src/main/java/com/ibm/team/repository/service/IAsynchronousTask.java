package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A task run by the asynchronous task scheduler.
 */
public interface IAsynchronousTask {

    /**
     * Returns the id of the component that contributes the task.
     *
     * @return the component id
     */
    String getComponentId();

    /**
     * Returns the task's id, unique within its component.
     *
     * @return the task id
     */
    String getTaskId();

    /**
     * Runs the task.
     *
     * @throws TeamRepositoryException on failure
     */
    void executeTask() throws TeamRepositoryException;
}
