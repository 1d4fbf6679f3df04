package com.ibm.team.repository.service;

/**
 * This interface should be implemented by the tasks submitted to the schedule.
 *
 * <p>A scheduled task offers access to the selected schedule delay,
 * and allows the implementor to select to run with a given user's authorizations,
 * rather than the schedule contributor.
 */
public interface IScheduledTask extends IAsynchronousTask {

    /**
     * Return the fixed delay required by this task.
     *
     * @return the fixed delay
     */
    public long getFixedDelay();

    /**
     * The cancel flag is read and written through these two methods; the task checks it itself.
     */
    public boolean isCancelled();

    public void setCancelled(boolean cancelled);

    /**
     * Indicates that this task should be run with the authorizations of the returned user,
     * rather than as the schedule contributor
     *
     * @return the contributor id to run as
     */
    public String getRunAsUserId();
}
