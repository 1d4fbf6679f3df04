package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.internal.IAsynchronousTaskSchedulerAdminService;
import com.ibm.team.repository.service.internal.ISchedulerAdminListener;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract implementation of the {@link IScheduledTask} contract that
 * handles the rescheduling of the task.
 * 
 * This abstract class is used to execute scheduled tasks that don't need to run within the
 * context of an end user, but rather require the permissions associated with running as
 * the ADMIN user.
 */
public abstract class AbstractAutoScheduledTask extends AbstractService implements IScheduledTask {

    private boolean isCancelled = false;
    
    /**
     * Services that must be available before this task can run: the scheduler admin service, the
     * scheduler service and the contributor service.
     */
    public static List<Class<?>> getRequiredPrerequisiteServiceClasses() {
        List<Class<?>> services = new ArrayList<Class<?>>(3);
        services.add(IAsynchronousTaskSchedulerAdminService.class);
        services.add(IAsynchronousTaskSchedulerService.class);
        services.add(IContributorService.class);
        return services;
    }
    
    /**
     * Suffix appended to the task id to form the config key. For example, task id "cleanup" reads
     * the property "cleanup.fixedDelay".
     */
    private static final String FIXED_DELAY_PROPERTY_NAME = ".fixedDelay"; //$NON-NLS-1$
    private static final Log LOGGER = LogFactory.getLog(AbstractAutoScheduledTask.class);
    
    /**
     * Constructor.
     */
    protected AbstractAutoScheduledTask() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IScheduledTask#getFixedDelay
     * ()
     */
    public long getFixedDelay() {
        // Return the fixed delay between executions.
        final String fixedDelayPropertyName = getFixedDelayPropertyName();
        final Long fixedDelayValue = getLongConfigProperty(fixedDelayPropertyName);
        
        if (fixedDelayValue == null) {
            String errorMessage = NLS.bind(Messages.getServerString("AbstractAutoScheduledTask.FixedDelayPropertyIsNotDefined"), fixedDelayPropertyName); //$NON-NLS-1$
            LOGGER.error(errorMessage);
            // A missing delay property is logged and returned as -1 instead of throwing, so
            // executeTask itself is unaffected.
            return -1;
        }
        
        return fixedDelayValue.longValue();
    }

    public final String getComponentId() {
        return super.getComponentId();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IScheduledTask#getRunAsUserId()
     */
    public final String getRunAsUserId() {
        // All scheduled tasks derived from this class will always be run by the ADMIN user
        return "ADMIN"; //$NON-NLS-1$
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IScheduledTask#executeTask()
     */
    public final void executeTask() throws TeamRepositoryException {
        // Both ids are read before the try block so the catch and finally blocks can use them for
        // logging, notifying listeners and rescheduling.
        final String contributingComponentId = getComponentId();
        final String taskId = getTaskId();
        
        try {
            // Setup the user context.
            boolean setupContextSucceeded = setupContext();
            
            // Listeners are told the task is RUNNING only when the context was set up, and always
            // before runTask starts.
            if (setupContextSucceeded) {
                // Execute the task.
                getAdminService().notifyListenerOfStateChange(contributingComponentId, taskId, null, ISchedulerAdminListener.STATES.RUNNING, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
                runTask();
            } else {
                // If the context failed to be setup, then verify that the cancelled flag is set.
                if (!isCancelled()) {
                    // The task failed to be setup and it wasn't cancelled.
                    throw new IllegalStateException(
                        "The scheduled task failed to be setup, but was not canceled"); //$NON-NLS-1$
                }
            }
            
        } catch (Throwable t) {
            // Catch and log any exceptions.
            getLog().error(
                NLS.bind(Messages.getServerString("AbstractAutoScheduledTask.ExceptionExecutingTask"), taskId, contributingComponentId), t); //$NON-NLS-1$
            
            // Set the cancelled flag to prevent this scheduled task from being rescheduled.
            setCancelled(true);
            
            getAdminService().notifyListenerOfStateChange(contributingComponentId, taskId, t, ISchedulerAdminListener.STATES.ERROR, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
        } finally {
            // Reschedule the task, unless it was cancelled.
            if (!isCancelled()) {
                // Runs after a successful run and after a skipped but cancelled one. Each run
                // schedules the next, so a task that is never cancelled keeps repeating.
                getScheduler().schedule(contributingComponentId, taskId);
            }
        }
    }
    
    private final IAsynchronousTaskSchedulerAdminService getAdminService() {
        return (IAsynchronousTaskSchedulerAdminService) getService(IAsynchronousTaskSchedulerAdminService.class);
    }
    
    /**
     * Sets up the context for running this scheduled task.
     * This includes setting up the server connection (repo url) as well as the user ID.
     * 
     * @return <code>true</code> if the context is successfully setup, or <code>false</code> if no
     * repository URL is available.
     * @throws TeamRepositoryException 
     */
    private final boolean setupContext() throws TeamRepositoryException {
        // The first known repository URL is used. The context is bound through
        // TeamServiceContext.getCurrent before runTask runs.
        final String repositoryURL = TeamServiceContext.getFirstRepoURL(this);
        
        if (repositoryURL != null) {
            TeamServiceContext tsc = TeamServiceContext.getCurrent();
            tsc.setRepositoryURL(repositoryURL);
            // The user id always comes from getRunAsUserId, which is final and returns ADMIN.
            tsc.setUserid(getRunAsUserId());
            
            return true;
        }
        
        return false;
    }
    
    private final IAsynchronousTaskSchedulerService getScheduler() {
        return (IAsynchronousTaskSchedulerService)getService(IAsynchronousTaskSchedulerService.class);
    }
    
    public final boolean isCancelled() {
        return isCancelled;
    }
    
    public final void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }
    
    /**
     * @return the unique ID that identifies this scheduled task type (unique for the owning contributor, of course)
     */
    public abstract String getTaskId();
    
    /**
     * Executes the scheduled task.
     * 
     * @throws TeamRepositoryException
     */
    protected abstract void runTask() throws TeamRepositoryException;
    
    /**
     * Builds "<taskId>.fixedDelay". String.valueOf turns a null task id into "null.fixedDelay".
     */
    private final String getFixedDelayPropertyName() {
        return new StringBuilder(
            String.valueOf(getTaskId())).append(FIXED_DELAY_PROPERTY_NAME).toString();
    }
    
}
