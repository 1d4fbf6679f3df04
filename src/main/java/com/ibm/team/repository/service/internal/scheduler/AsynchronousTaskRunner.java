/*
 * Runs queued asynchronous tasks on its own non-daemon thread, which starts as soon as the runner
 * is built. The thread pulls tasks from the owning manager until getNextTask returns null and
 * reports each one back through taskFinished. When the queue is drained it removes itself from the
 * manager with removeTaskRunner. Each task runs under a cleared admin service context, with the
 * thread's previous context saved and restored, and its elapsed time goes into a range counter
 * keyed by task id.
 */
package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsynchronousTaskRunner implements Runnable {

    /**
     * Shared by all runners and advanced only through the synchronized getNextID, so thread names
     * stay distinct: the first runner is AsynchronousTaskRunner-0 and the next is
     * AsynchronousTaskRunner-1.
     */
    private static int               ID             = 0;

    private static synchronized int getNextID() {
        int next = ID;
        ID++;
        return next;
    }

    private static Log               LOGGER         = LogFactory.getLog("com.ibm.team.repository.service.internal.scheduler"); //$NON-NLS-1$

    private Thread                   thread;

    private AsynchronousTaskManager  asyncTaskManager;
    private ICounterService          counterService;

    static AsynchronousTaskRunner create(AsynchronousTaskManager asyncTaskManager, ICounterService counterService) {
        return new AsynchronousTaskRunner(asyncTaskManager, counterService);
    }

    private AsynchronousTaskRunner(AsynchronousTaskManager asyncTaskManager, ICounterService counterService) {
        this.asyncTaskManager = asyncTaskManager;
        this.counterService = counterService;
        // The thread joins the manager's thread group and starts at once, so run may begin before
        // create returns; the two fields run reads are assigned above.
        thread = new Thread(asyncTaskManager.getThreadGroup(), this, "AsynchronousTaskRunner-" + getNextID()); //$NON-NLS-1$
        // Non-daemon, so the JVM does not exit while a runner is still draining tasks.
        thread.setDaemon(false);
        thread.start();
    }

    private void logError(String message, Throwable t) {
        LOGGER.error(message, t);
    }

    private void logUncaughtException(Throwable exception, IAsynchronousTask task) {
        String pattern = Messages.getServerString("AsynchronousTaskRunner.TaskThrewException"); //$NON-NLS-1$
        String message = NLS.bind(pattern, task.getTaskId());
        logError(message, exception);
    }

    public void run() {
        while (true) {
            // A null task is the only way out of the loop.
            IAsynchronousTask asyncTask = asyncTaskManager.getNextTask();
            if (asyncTask == null)
                break;
            try {
                runTask(asyncTask);
            }
            finally {
                // Done in finally so the manager hears about the task even if runTask throws
                // outside its own catch, for example from the counter or context calls.
                asyncTaskManager.taskFinished(asyncTask);
            }
        }
        thread = null;
        asyncTaskManager.removeTaskRunner(this);
    }

    private void runTask(IAsynchronousTask task) {
        IRangeCounter counterElapsed = counterService.createRangeCounter("asynchronous tasks", task.getTaskId(), "elapsed time (seconds)"); //$NON-NLS-1$ //$NON-NLS-2$
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.StartingAsynchTask"), //$NON-NLS-1$
                    task.getComponentId(), task.getTaskId()));
        }
        long timeStart = System.currentTimeMillis();
        // The saved copy is put back in the finally below, so the admin identity set for the task
        // does not stay on this thread.
        TeamServiceContext savedContext = TeamServiceContext.duplicateContext();
        TeamServiceContext tsc = TeamServiceContext.getCurrent();
        tsc.clear();
        tsc.setUserid("ADMIN"); //$NON-NLS-1$
        tsc.setContributorUUID(Contributor.ADMIN_UUID);

        try {
            task.executeTask();
        }
        catch (Throwable exception) {
            // Catching Throwable keeps one failing task from ending the runner thread; the error
            // is logged with the task id and the loop moves on.
            logUncaughtException(exception, task);
        }
        finally {
            // clear the context and restore the saved one
            tsc = TeamServiceContext.getCurrent();
            tsc.clear();
            TeamServiceContext.setCurrent(savedContext);
            long timeElapsed = System.currentTimeMillis() - timeStart;

            // Milliseconds become seconds, so 2500 ms is recorded as 2.5. This sits in finally, so
            // failed tasks are timed too.
            counterService.updateCounter(counterElapsed, timeElapsed / 1000.0);

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.CompletingAsynchTask"), //$NON-NLS-1$
                        task.getComponentId(), task.getTaskId()));
            }
        }
    }

}
