package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.internal.ISchedulerAdminListener.STATES;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskManager;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskRegistry;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * This service implementation runs the asynchronous task infrastructure for IPostOutermostTransactionTasks and IScheduledTasks.
 *
 */
public class AsynchronousTaskSchedulerService extends AbstractService implements IExtensionServiceElementDescriptorListener<IAsynchronousTask>,  
    IAsynchronousTaskSchedulerService, IInternalAsynchronousTaskSchedulerService, IAsynchronousTaskSchedulerAdminService {

    private static final String NLS_ERROR_CREATING_TASK = "AsynchronousTaskSchedulerService.ErrorCreatingTask";

    private static final String CONFIG_PROPERTY_ASYNC_POOL_SIZE_PROPERTY_NAME =
        "scheduler.async.poolsize";
    
    public static final String CONFIG_PROPERTY_DURING_MIGRATION = "scheduler.migration.mode.enabled"; 
    private static final String CONFIG_PROPERTY_ALLOWED_TASKS = "scheduler.allowed.tasks";
    
    private static Log LOGGER = LogFactory.getLog("com.ibm.team.repository.service.internal.scheduler"); //$NON-NLS-1$

    /** The registry */
    private AsynchronousTaskRegistry registry;
    /** The currently added scheduled tasks, keyed by component ID and task ID. **/
    private ConcurrentMap<ComponentTaskPair, IScheduledTask> activatedTasks = new ConcurrentHashMap<ComponentTaskPair, IScheduledTask>(); 
    /** The task manager. */
    private IAsynchronousTaskManager taskManager;
    /** The list of services available if we are in the middle of a migration **/
    private List<String> allowedServices;
    /** Whether or not we are during migration **/
    private boolean duringMigration;
    /** The number of times that the service has been suspended. Only when this is zero is scheduling allowed to proceed. */
    private AtomicInteger suspendCount;
    /** The executor for running scheduled tasks. */
    private ScheduledExecutorService executor;
    /** A map of task ID to scheduled futures. This is used for cancelling scheduled tasks. */
    private Map<String, ScheduledFuture> scheduledJobs;
    /** A lock cell. */
    private Object lock;
    /** The lock we use to lock the listener. */
    private ReadWriteLock listenLock;
    /** The listener for scheduler admin changes. */
    private ISchedulerAdminListener listener;
    /** The list of added scheduled tasks. This should be the same as activated tasks but is retained here in case the listener is added. */
    private List<IScheduledTask> scheduledTasks;
    /** The list of added post outermost transaction tasks. */
    private List<IPostOutermostTransactionTask> postOutermostTransactionTasks;
  
    
    /**
     * {@inheritDoc}
     * This method is a no-op if the task is not activated.
     * @see com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService#schedule(java.lang.String, java.lang.String)
     */
    public void schedule(String componentId, String taskId) throws TeamRepositoryException {
        validateComponentAndTask(componentId, taskId);
        IScheduledTask task = activatedTasks.get(new ComponentTaskPair(componentId,taskId));
        if (task != null) {
            if (LOGGER.isInfoEnabled()) {
                String template = Messages.getServerString("AsynchronousTaskSchedulerService.SchedulingTask"); //$NON-NLS-1$
                String message = NLS.bind(template, taskId, componentId, task.getFixedDelay());
                LOGGER.info(message);
            }
            task.setCancelled(false);
            addTaskToSchedule(task);
        }
    }

    /**
     * {@inheritDoc}
     * This method is a no-op if the task is not activated.
     * @see com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService#unschedule(java.lang.String, java.lang.String)
     */
    public void unschedule(String componentId, String taskId) throws TeamRepositoryException {
        validateComponentAndTask(componentId, taskId);
        IScheduledTask task = activatedTasks.get(new ComponentTaskPair(componentId, taskId));
        if (task != null) {
            if (LOGGER.isInfoEnabled()) {
                String template = Messages.getServerString("AsynchronousTaskSchedulerService.UnschedulingTask"); //$NON-NLS-1$
                String message = NLS.bind(template, taskId, componentId);
                LOGGER.info(message);
            }
            removeTaskFromSchedule(task, false);
        }
    }

    /**
     * Sets up state before the registry starts, because starting it can call activated, which uses
     * these fields.
     */
    @Override
    protected void activate() {
        this.lock = new Object();
        this.listenLock = new ReentrantReadWriteLock();
        this.allowedServices = new ArrayList<String>(17);
        this.postOutermostTransactionTasks = new ArrayList<IPostOutermostTransactionTask>(17);
        this.scheduledTasks = new ArrayList<IScheduledTask>(17);
        duringMigration = getBooleanConfigProperty(CONFIG_PROPERTY_DURING_MIGRATION);
        if (duringMigration()) {
            String fullyQualifiedIdsString = getStringConfigProperty(CONFIG_PROPERTY_ALLOWED_TASKS);
            onlyAllowTheseTasksToRun(fullyQualifiedIdsString);    
        }
        this.suspendCount = new AtomicInteger(0);
        IComponentService componentService = getService(IComponentService.class);
        ICounterService counterService = getService(ICounterService.class);
        this.scheduledJobs = new HashMap<String, ScheduledFuture>();
        // A single thread only hands tasks to the task manager, so one delayed task does not hold
        // up others for long.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.taskManager = AsynchronousTaskManager.create(counterService);
        
        // Without the property the task manager keeps its own pool size.
        Integer poolSize = getIntegerConfigProperty(CONFIG_PROPERTY_ASYNC_POOL_SIZE_PROPERTY_NAME);
        if (poolSize != null) {
            this.taskManager.setAsynchronousTaskPoolSize(poolSize);
        }
        // The registry is created and started last so every field it may touch is already set.
        this.registry = new AsynchronousTaskRegistry(componentService, this);
        this.registry.start();
    }

    /**
     * Fields are nulled after shutdown; the runnable and suspend/resume check suspendCount for
     * null to detect a deactivated service.
     */
    @Override
    protected void deactivate() {
        this.registry.stop();
        this.taskManager.stop();
        // shutdownNow drops all pending delayed runnables, so the cleared scheduledJobs map holds
        // no live futures.
        this.executor.shutdownNow();
        this.scheduledJobs.clear();
        this.postOutermostTransactionTasks.clear();
        this.scheduledTasks.clear();
        this.registry = null;
        this.executor = null;
        this.taskManager = null;
        this.allowedServices = null;
        this.listenLock = null;
        this.lock = null;
        this.postOutermostTransactionTasks = null;
        this.scheduledTasks = null;
        this.suspendCount = null;
    }

    /**
     * Add the task to the executor for scheduling exection.
     */
    private void addTaskToSchedule(final IScheduledTask task) throws TeamRepositoryException {
        // All reads and writes of scheduledJobs happen under lock, since it is a plain HashMap.
        synchronized (lock) {
            final String componentId = task.getComponentId();
            final String taskId = task.getTaskId();
            // A cancelled task drops its pending future entry and reports CANCELLED instead of
            // being queued.
            if (task.isCancelled()) { // In case job was cancelled before it executed
                scheduledJobs.remove(taskId);
                taskCancelled(componentId, taskId, TaskType.SCHEDULED);
                return;
            }
            // In migration mode only tasks named as "componentId.taskId" in the allowed list are
            // scheduled; others are reported as not scheduled.
            if (duringMigration()) {
                // String.valueOf makes a null component ID appear as "null" rather than throwing.
                String id = new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString();
                if (!this.allowedServices.contains(id)) {
                    taskUnscheduled(componentId, taskId, TaskType.SCHEDULED);
                    return;
                }
            }
            long delay = task.getFixedDelay();
            // A delay of -1 means the task is not scheduled
            if (delay != -1) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        // Reading suspendCount here is the only guard against running after
                        // deactivate, which sets the field to null; while the count is above zero
                        // the task is queued again with its delay instead of being run.
                        if (suspendCount == null) { // suspendCount is null when the service is deactivated
                            return;
                        }
                        try {
                            if (suspendCount.get() > 0) {
                                addTaskToSchedule(task);
                                return;
                            }

                            // The cancelled flag is checked again at fire time because unschedule
                            // may set it after the future was queued but before it ran.
                            if (!task.isCancelled()) {
                                taskWaiting(componentId, taskId, TaskType.SCHEDULED);
                                taskManager.addAsynchronousTask(task);
                            }
                        } catch (TeamRepositoryException e) {
                            String template = Messages.getServerString("AsynchronousTaskSchedulerService.FailedToScheduleTask"); //$NON-NLS-1$
                            String message = NLS.bind(template, taskId, componentId);
                            LOGGER.error(message, e);
                        }
                    }
                };
                // The delay is in seconds and the task runs once; e.g. a fixed delay of 300 fires
                // the runnable after five minutes. Repeating depends on addTaskToSchedule being
                // called again for the task.
                ScheduledFuture future = executor.schedule(runnable, delay, TimeUnit.SECONDS);
                scheduledJobs.put(taskId, future);
                taskScheduled(componentId, taskId, TaskType.SCHEDULED);
            } // else the task will not be scheduled.
        }
    }

    /**
     * Remove the task from the executor for scheduling execution and wait for running tasks to finish if
     * told to do so.
     */
    private void removeTaskFromSchedule(IScheduledTask task, boolean waitForRunningTasks) throws TeamRepositoryException {
        String taskId = task.getTaskId();
        synchronized (lock) {
            // scheduledJobs is keyed by task ID alone, so tasks with the same ID in different
            // components share one entry.
            ScheduledFuture future = scheduledJobs.get(taskId);
            if (future == null) {
                String msg = NLS.bind(Messages.getServerString("AsynchronousTaskSchedulerService.RemovedUnscheduledJob"), taskId, new Object[ 0 ]); //$NON-NLS-1$
                LOGGER.warn(msg);
                return;
            } else {
                // cancel(false) never interrupts a running job; a job that is already done is also
                // removed, so only a job that is still running stays in scheduledJobs and is
                // logged as an error.
                if (future.cancel(false) || future.isDone()) {
                    scheduledJobs.remove(taskId);
                    if (LOGGER.isInfoEnabled()) {
                        String msg = NLS.bind(Messages.getServerString("AsynchronousTaskSchedulerService.RemovedJob"), taskId, new Object[ 0 ]); //$NON-NLS-1$
                        LOGGER.info(msg);
                    }
                } else {
                    String msg = NLS.bind(Messages.getServerString("AsynchronousTaskSchedulerService.UnableToRemoveRunningJob"), taskId, new Object[ 0 ]); //$NON-NLS-1$
                    LOGGER.error(msg);
                }
            }
            // The task is marked cancelled even when its future could not be removed, so a later
            // call to addTaskToSchedule for it takes the cancelled branch.
            task.setCancelled(true);
        }
        // This call runs outside the lock so that waiting for a running task to finish does not
        // block scheduling of other tasks.
        try {
            taskManager.removeAsynchronousTask(task, waitForRunningTasks);
        } catch (InterruptedException e) {
            String message = NLS.bind(Messages.getServerString("AsynchronousTaskSchedulerService.FailedToRemoveTask"), taskId, new Object[0]); //$NON-NLS-1$
            throw new TeamRepositoryException(message, e);
        } finally {
            // The listener is told the task is not scheduled even when removal from the task
            // manager was interrupted.
            taskUnscheduled(task.getComponentId(), taskId, TaskType.SCHEDULED);            
        }
    }

    /**
     * Throws a RuntimeException if the component is not valid or the task is not registered for it.
     */
    private void validateComponentAndTask(String componentId, String taskId) {
        IComponentService componentService = getService(IComponentService.class);
        boolean isValid = componentService.isValidComponent(componentId);
        if (!isValid) {
            String template = "Invalid component id specified for asynchronous task. Component Id: ''{0}'', Task Id: ''{1}''"; //$NON-NLS-1$
            String message = NLS.bind(template, componentId, taskId);
            throw new RuntimeException(message);
        }
        IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(componentId, taskId);
        if (descriptor == null) {
            String template = "Invalid task id specified for asynchronous task. Component Id: ''{0}'', Task Id: ''{1}''"; //$NON-NLS-1$
            String message = NLS.bind(template, componentId, taskId);
            throw new RuntimeException(message);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void activated(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
        try {
            IAsynchronousTask task = descriptor.getImplementation();
            String taskId = task.getTaskId();
            String componentId = task.getComponentId();
            if (task instanceof IScheduledTask) {
                IScheduledTask scheduledTask = (IScheduledTask)task;
                activatedTasks.put(new ComponentTaskPair(componentId, taskId), scheduledTask);
                this.notifyListenerOfScheduledTaskAdded(componentId, taskId, scheduledTask.getRunAsUserId(), scheduledTask.getFixedDelay());
                // Note: Scheduled task should start out as un-cancelled.
                scheduledTask.setCancelled(false);
                try {
                    addTaskToSchedule(scheduledTask);
                } catch (TeamRepositoryException e) {
                    String template = Messages.getServerString("AsynchronousTaskSchedulerService.FailedToScheduleTask"); //$NON-NLS-1$
                    String message = NLS.bind(template, taskId, componentId);
                    LOGGER.error(message, e);
                }
                scheduledTasks.add(scheduledTask);
            } else if (task instanceof IPostOutermostTransactionTask) {
                this.postOutermostTransactionTasks.add((IPostOutermostTransactionTask)task);
                this.notifyListenerOfPostOutermostTransactionTaskAdded(componentId, taskId);
            } 
        } catch (TeamServiceRegistryException e)  {
            String template = Messages.getServerString(NLS_ERROR_CREATING_TASK); 
            String message = NLS.bind(template, descriptor.getImplementationClassAttribute());
            LOGGER.error(message, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deactivated(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
        try {
            IAsynchronousTask task = descriptor.getImplementation();
            String taskId = task.getTaskId();
            String componentId = task.getComponentId();
            if (task instanceof IScheduledTask) {
                activatedTasks.remove(new ComponentTaskPair(componentId, taskId));
                IScheduledTask scheduledTask = (IScheduledTask)task;
                this.scheduledTasks.remove(task);
                // Marking the task cancelled before removal stops a pending runnable from handing
                // it to the task manager.
                scheduledTask.setCancelled(true);
                this.notifyListenerOfScheduledTaskRemoved(componentId, taskId);
                try {
                    // Passing true waits for a running instance to finish before the deactivation
                    // completes.
                    removeTaskFromSchedule(scheduledTask, true);
                } catch (TeamRepositoryException e) {
                    String template = Messages.getServerString("AsynchronousTaskSchedulerService.FailedToUnscheduleTask"); //$NON-NLS-1$
                    String message = NLS.bind(template, taskId, componentId);
                    LOGGER.error(message, e);
                } 
            } else if (task instanceof IPostOutermostTransactionTask) {
                this.postOutermostTransactionTasks.remove(task);
                this.notifyListenerOfPostOutermostTransactionTaskRemoved(componentId, taskId);
            }
        } catch (TeamServiceRegistryException e)  {
            String template = Messages.getServerString(NLS_ERROR_CREATING_TASK); 
            String message = NLS.bind(template, descriptor.getImplementationClassAttribute());
            LOGGER.error(message, e);
        }
    }

    /** 
     * {@inheritDoc}
     */
    public void executeTaskNow(String componentId,
                               String taskId,
                               EObject[] parameters,
                               boolean success,
                               boolean wasReadOnly,
                               String contributorId,
                               UUID contributorHandle) throws TeamRepositoryException {
        validateComponentAndTask(componentId, taskId);
        IPostOutermostTransactionTask task = null;
        try {
            // newPostOutermostTransactionTask returns null only without a descriptor, which
            // validateComponentAndTask already rules out.
            task = newPostOutermostTransactionTask(componentId, taskId, parameters, success, wasReadOnly, contributorId, contributorHandle);
        } catch (TeamServiceRegistryException e) {
           throw new TeamRepositoryException(e);
        }
        taskWaiting(componentId, taskId, TaskType.POST_TRANSACTION);
        taskManager.addAsynchronousTask(task);
    }

    /**
     * {@inheritDoc}
     */
    public void addAdminListener(ISchedulerAdminListener listener) {
        Lock writeLock = listenLock.writeLock();
        writeLock.lock();
        try {
            if (this.listener != null) {
                throw new IllegalArgumentException("Cannot overwrite scheduler admin listener"); //$NON-NLS-1$
            }
            this.listener = listener;
            // The read locks taken inside work because ReentrantReadWriteLock lets the write-lock
            // holder also take the read lock.
            notifyListenerOfPostOutermostTransactionTasks();
            notifyListenerOfScheduledTasks();
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeAdminListener(ISchedulerAdminListener listener) {
        Lock writeLock = listenLock.writeLock();
        writeLock.lock();
        try {
            // The listener is compared by identity, not equals.
            if (this.listener != listener) {
                throw new IllegalArgumentException("Cannot remove non-subscribed listener."); //$NON-NLS-1$
            }
            this.listener = null;
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Notify the listener that the task is currently running.
     * @param taskId the task ID
     * @param taskType is this a scheduled task or an post-transaction-task
     * @throws TeamRepositoryException 
     */
    private void taskRunning(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, STATES.RUNNING, taskType);
    }
    
    /**
     * Notify the listener that the task has been cancelled.
     * @param componentId the Id of the component of the task
     * @param taskId the task ID
     * @param taskType is this a scheduled task or an post-transaction-task
     * @throws TeamRepositoryException 
     */
    private void taskCancelled(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, STATES.CANCELLED, taskType);
    }
    
    /**
     * Notify the listener that the task has been scheduled.
     * @param taskId the task ID
     * @param taskType is this a scheduled task or an post-transaction-task
     * @throws TeamRepositoryException 
     */
    private void taskScheduled(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, STATES.SCHEDULED, taskType);
    }
    
    /**
     * Notify the listener that the task has been unscheduled.
     * @param taskId the task ID
     * @param taskType is this a scheduled task or an post-transaction-task
     * @throws TeamRepositoryException 
     */
    private void taskUnscheduled(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, STATES.NOT_SCHEDULED, taskType);
    }
    
    /**
     * Notify the listener that there is an error with the task.
     * @param taskId the task ID
     * @param error the error that occurred
     * @param taskType is this a scheduled task or an post-transaction-task
     * @throws TeamRepositoryException 
     */
    private void taskError(String componentId, String taskId, Throwable error, TaskType taskType) throws TeamRepositoryException {
        String message = NLS.bind(Messages.getServerString("AsynchronousTaskSchedulerService.ExceptionInScheduledTask"), new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString(), new Object[0]); //$NON-NLS-1$
        LOGGER.error(message, error);
        notifyListenerOfStateChange(componentId, taskId, error, STATES.ERROR, taskType);
    }
    
    /**
     * Notify the listener that the task is waiting.
     * @param taskId the task ID
     * @param taskType is this a scheduled task or an post-transaction-task
     * @throws TeamRepositoryException 
     */
    private void taskWaiting(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, STATES.WAITING, taskType);
    }
    
    /**
     * {@inheritDoc}
     */
    public void notifyListenerOfStateChange(String componentId, String taskId, Throwable t, STATES state, TaskType taskType) throws TeamRepositoryException  {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) {
                validateComponentAndTask(componentId, taskId);
                switch (taskType) {
                case SCHEDULED:
                    this.listener.scheduledTaskUpdate(componentId, taskId, state);
                    if (t != null) {
                        this.listener.setError(componentId, taskId, t.getMessage());
                    }
                    break;
                case POST_TRANSACTION:
                    this.listener.postOutermostTransactionTaskUpdate(componentId, taskId,  state);
                    if (t != null) {
                        this.listener.setError(componentId, taskId, t.getMessage());
                    }
                    break;
                default:
                    throw new TeamRepositoryException(NLS.bind("Unknown task type: {0}.", taskType, new Object[0])); //$NON-NLS-1$
                }
            }
        } finally {
            readLock.unlock();
        }
    }
    

    /**
     * Given an existing listener, notify it of currently added IPostOutermostTransactionTasks.
     */
    private void notifyListenerOfPostOutermostTransactionTasks() {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) { 
                for (IPostOutermostTransactionTask task: this.postOutermostTransactionTasks) {
                    notifyListenerOfPostOutermostTransactionTaskAdded(task.getComponentId(), task.getTaskId());
                }
            }
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * Given an existing listener, notify it of currently added IScheduledTasks.
     */
    private void notifyListenerOfScheduledTasks() {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) {    
                for (IScheduledTask task: this.scheduledTasks) {
                    notifyListenerOfScheduledTaskAdded(task.getComponentId(), task.getTaskId(), task.getRunAsUserId(), task.getFixedDelay());
                }
            }
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * Notify an existing listener (if any) that a IPostOutermostTransactionTask as been added.
     * @param taskId the task added
     */
    private void notifyListenerOfPostOutermostTransactionTaskAdded(String componentId, String taskId) {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) {
                this.listener.addPostOutermostTransactionTask(componentId, taskId);
            }
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void notifyListenerOfScheduledTaskAdded(String componentId, String taskId, String runAsUser, long fixedDelay) {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) {
                this.listener.addScheduledTask(componentId, taskId, runAsUser, fixedDelay);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Notify an existing listener (if any) that a IPostOutermostTransactionTask as been removed.
     * @param taskId the task removed
     */
    private void notifyListenerOfPostOutermostTransactionTaskRemoved(String componentId, String taskId) {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) {
                this.listener.removePostOutermostTransactionTask(componentId, taskId);
            }
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void notifyListenerOfScheduledTaskRemoved(String componentId, String taskId) {
        Lock readLock = listenLock.readLock();
        readLock.lock();
        try {
            if (this.listener != null) {
                this.listener.removeScheduledTask(componentId, taskId);
            }
        } finally {
            readLock.unlock();
        }   
    }
    
    /**
     * Create a new post outermost transaction task wrapping the registered one.
     * 
     * When executed, the new task sets up the TeamServiceContext and calls the underlying
     * post outermost transaction task transactionSucceeded() or transactionFailed() method,
     * based on the success or failure of the original transaction.
     * 
     * @param componentId the component ID for the task
     * @param taskId the task ID
     * @param parameters possible parameters (usually EObjects)
     * @param success if the transaction succeeded
     * @param wasReadOnly if the transaction was read only
     * @param contributorId the contributor ID
     * @param contributorHandle the contributor handle
     * @return the new task, or null if no descriptor is registered
     * @throws TeamServiceRegistryException 
     */
    private IPostOutermostTransactionTask newPostOutermostTransactionTask(String componentId, String taskId, final EObject[] parameters, final boolean success, final boolean wasReadOnly, final String contributorId, final UUID contributorHandle) throws TeamServiceRegistryException{
        IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(componentId, taskId);
        if (descriptor == null) {
            return null;
        }
        IAsynchronousTask task = descriptor.getExtensionServiceElementDescriptor().getImplementation();
        // The repository URL is read on the calling thread, since the worker thread has its own
        // context.
        final String repoUrl = TeamServiceContext.getCurrent().getRepositoryURL();
        final IPostOutermostTransactionTask postTransactionTask = (IPostOutermostTransactionTask)task;
       
        // The wrapper captures the transaction outcome and caller identity so the real task runs
        // later on another thread under that identity.
        IPostOutermostTransactionTask newTask = new IPostOutermostTransactionTask() {
            
            public void transactionFailed(EObject[] data) {
                postTransactionTask.transactionFailed(data);
            }
            
            public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
                postTransactionTask.transactionSucceeded(data, wasReadOnly);
            }
            
            public void executeTask() throws TeamRepositoryException {
                TeamServiceContext saved = setupContext(contributorId, contributorHandle);
                try {
                    taskRunning(getComponentId(), getTaskId(), TaskType.POST_TRANSACTION);
                    if (success) {
                        transactionSucceeded(parameters, wasReadOnly);
                    } else {
                        transactionFailed(parameters);
                    }
                } catch (Throwable t) { // Any failure is reported as a task error instead of being propagated.
                    taskError(getComponentId(), getTaskId(), t, TaskType.POST_TRANSACTION);
                } finally {
                    // The impersonation pushed in setupContext is always popped, even on error.
                    tearDownContext(saved);
                }
            }

            public String getTaskId() {
                return postTransactionTask.getTaskId();
            }

            public String getComponentId() {
                return postTransactionTask.getComponentId();
            }

            private final TeamServiceContext setupContext(String contributorId, UUID contributorHandle) throws TeamRepositoryException {
                TeamServiceContext saved = TeamServiceContext.pushImpersonation(contributorId, contributorHandle);
                TeamServiceContext.getCurrent().setRepositoryURL(repoUrl);
                return saved;
            }
            private final void tearDownContext(TeamServiceContext saved) throws InternalRepositoryException {
                TeamServiceContext.popImpersonation(saved);
            }
        };
        
        return newTask;
    }


    /**
     * Add the services to preform a migration to the given list
     * @param fullyQualifiedIdsString list of allowed services
     */
    private void onlyAllowTheseTasksToRun(String fullyQualifiedIdsString) {
        // A missing property would pass null here, which StringTokenizer does not accept.
        StringTokenizer tokenizer = new StringTokenizer(fullyQualifiedIdsString, ","); //$NON-NLS-1$
        int count = tokenizer.countTokens();
        for (int i = 0; i < count; i++) {
            this.allowedServices.add(tokenizer.nextToken().trim());     
        }   
    }
    
    /**
     * Return if we are running in migration mode.
     * @return true if migration is occurring
     */
    private boolean duringMigration() {
        // Migration mode is on if either the config property or the JVM system property is true.
        if (!duringMigration && !Boolean.getBoolean("com.ibm.team.repository.service.internal.migratingRepository")) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /** 
     * {@inheritDoc}
     */
    public void suspendScheduledTaskExecution() {
        // Check "suspendcount" before null assignment to insure concurrent deactivation never causes a NPE.
        AtomicInteger i = this.suspendCount;
        if (i == null) {
            throw new IllegalStateException("Service is not active"); //$NON-NLS-1$
        }
        // Any count of one or more suspends scheduled runs; suspends nest, e.g. two suspends need
        // two resumes.
        assertSuspended(i.incrementAndGet());
    }
    
    /**
     * Assert that the suspend count is at least 1.
     *
     * @param value
     */
    private void assertSuspended(int value) {
        if(value<1){
            throw new IllegalStateException("Suspend count should be at least 1, not " + value); //$NON-NLS-1$
        }
    }

    /** 
     * {@inheritDoc}
     */
    public void resumeScheduledTaskExecution() {
        // Check "suspendcount" before writing to avoid the null assignment. (See deactivate.)
        AtomicInteger i = this.suspendCount;
        if (i == null) {
            throw new IllegalStateException("Service is not active"); //$NON-NLS-1$
        }        
        // Checks the current count is at least 1 before decrementing, so resuming when not
        // suspended throws without changing the count.
        assertSuspended(i.get());
        // getAndDecrement returns the old value, so this check repeats the first against a value
        // read atomically with the decrement.
        assertSuspended(i.getAndDecrement());
    }

    /**
     * Map key for activatedTasks; both fields may be null and two nulls compare equal.
     */
    static class ComponentTaskPair {
        
        private String componentId;
        private String taskId;
        
        public ComponentTaskPair(String componentId, String taskId) {
            this.componentId = componentId;
            this.taskId = taskId;
        }
        
        @Override
        public int hashCode() {
            // Follows the usual 31-based combination; a null field contributes 0.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((componentId == null) ? 0 : componentId.hashCode());
            result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ComponentTaskPair other = (ComponentTaskPair) obj;
            if (componentId == null) {
                if (other.componentId != null) {
                    return false;
                }
            } else if (!componentId.equals(other.componentId)) {
                return false;
            }
            if (taskId == null) {
                if (other.taskId != null) {
                    return false;
                }
            } else if (!taskId.equals(other.taskId)) {
                return false;
            }
            return true;
        }
    }

}
