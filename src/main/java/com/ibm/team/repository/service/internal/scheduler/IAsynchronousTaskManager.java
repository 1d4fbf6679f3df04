/*
 * Declares the operations of the pool that runs asynchronous tasks: adding and removing tasks,
 * optionally waiting for one to finish, listing active tasks, reading and setting the pool size,
 * and supplying the thread group that runner threads join. It also covers stopping, with or
 * without a time limit in seconds, and queries for the running, stopping and stopped states.
 */
package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.service.IAsynchronousTask;

public interface IAsynchronousTaskManager {

    int                 MAX_POOL_SIZE = 100;
    
    void                addAsynchronousTask(IAsynchronousTask task);
    
    void                removeAsynchronousTask(IAsynchronousTask task, boolean waitForCompletion) throws InterruptedException;

    IAsynchronousTask[] getActiveAsynchronousTasks();

    int                 getAsynchronousTaskPoolSize();

    ThreadGroup         getThreadGroup();

    void                setAsynchronousTaskPoolSize(int max);
    
    void                stop();
    
    boolean             stop(int seconds);
    
    boolean             isRunning();
    
    boolean             isStopping();
    
    boolean             isStopped();
    
}
