/*
 * A log4j appender that turns each logging event of level INFO or higher into a change event item,
 * marshals it to a string and writes it as one .log file in a data directory. append builds the
 * event's title and description, writeChangeEvent does the file write, and
 * ensureAppenderIsScheduled asks the asynchronous task scheduler to run the task named
 * LogChangeEventAppenderTask. taskDone is the counterpart: it unschedules that task only when no
 * append has happened since its previous call. Both paths share the moreLogsToAppend flag and the
 * schedulingState reference, and getInstance lazily creates the single instance.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.BundleContext;

public class LogFeedAppender extends AppenderSkeleton {
    /**
     * Scheduling and Unscheduling mark a schedule or unschedule call in progress, so that
     * concurrent callers do not start a second one.
     */
    private static enum SchedulingState {
        Scheduling,
        Unscheduling,
        Scheduled,
        Unscheduled
    }
    
    public static String ENCODING = "UTF-8";  //$NON-NLS-1$
    public static String FILE_EXTENSION =  "log";  //$NON-NLS-1$
    private static final String HEADER = "<h6>{0}</h6>\n";  //$NON-NLS-1$
    private static LogFeedAppender INSTANCE;
    /**
     * Matches a period followed by whitespace or end of input; getTitle cuts the message at the
     * first match, so "Disk full. Retrying" gives "Disk full".
     */
    private static Pattern END_SENTENCE = Pattern.compile("\\.(\\s|$)");  //$NON-NLS-1$
    /**
     * append ignores events from this logger, so warnings this class logs about its own failures
     * are not fed back into it.
     */
    private static Logger LOGGER = Logger.getLogger(LogFeedAppender.class);
    
    private File logDir;
    private Marshaller changeEventMarshaller;
    /**
     * Set after a failed rename so the warning is logged once per run of failures rather than on
     * every entry.
     */
    private boolean failingToRename = false;
    /**
     * One-element array used both as the mutable flag and as its lock; every append sets it, and
     * taskDone reads and clears it.
     */
    private boolean[] moreLogsToAppend = new boolean[1];
    /**
     * Starts as Scheduled, so appends do not call the scheduler until taskDone has first moved the
     * state to Unscheduled.
     */
    private AtomicReference<SchedulingState> schedulingState = 
        new AtomicReference<SchedulingState>(SchedulingState.Scheduled);
    
    /**
     * Uses the persistent data area's logFeedAppender subdirectory, or a temporary directory when
     * the bundle has no persistent area.
     */
    private LogFeedAppender() throws IOException {
        BundleContext context = RepoServiceBundleActivator.getBundleContext();
    
        File logFeedAppenderDir = context.getDataFile("logFeedAppender");  //$NON-NLS-1$
        if (logFeedAppenderDir == null) {
            // getDataFile returns null if there is no persistent area
            // this can occur if there is no workspace, basically we should be able
            // to operate anyway
            logDir = File.createTempFile("jazz", FILE_EXTENSION);  //$NON-NLS-1$
            logDir.delete();
            logDir.mkdir();
            logDir.deleteOnExit();
        }else{
            if(!logFeedAppenderDir.exists()){
                logFeedAppenderDir.mkdir();
            }
            logDir = logFeedAppenderDir;
        }
        
        changeEventMarshaller = MarshalFactory.eINSTANCE.getMarshaller(EObject.class);
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LogFeedAppender getInstance() throws IOException{
        if(INSTANCE == null) {
            INSTANCE = new LogFeedAppender();
        }
                                        
        return INSTANCE;
    }
    
    Marshaller getMarshaller(){
        return changeEventMarshaller;
    }
    
    File getLogDirectory(){
        return logDir;
    }
    
    /**
     * Gives "LEVEL - first sentence", with the sentence cut to 80 characters plus "..."; for
     * example a WARN event "Disk full. Retrying" becomes "WARN - Disk full".
     */
    private String getTitle(LoggingEvent event){
        String renderedMessage = getEventMessage(event);
        
        // The Title is the first sentence of the logged message
        
        String title;
        Matcher matcher = END_SENTENCE.matcher(renderedMessage);
        if (matcher.find()) {
            title = renderedMessage.substring(0, matcher.start());
        }else {
            title = renderedMessage;
        }
                
        // Limit length of title to 80 characters
        if (title.length() > 80) {
            title = title.substring(0, 80) + "...";  //$NON-NLS-1$
        }
        
        return NLS.bind("{0} - {1}", event.getLevel(), new Object[]{title});  //$NON-NLS-1$
    }
    
    /**
     * A null rendered message is replaced by a localized placeholder, so title and description
     * building never see null.
     */
    private String getEventMessage(LoggingEvent event) {
        String renderedMessage = event.getRenderedMessage();
        if(renderedMessage == null) {
            renderedMessage = Messages.getServerString("_NoId.LogFeedAppender.NullLogMessage");  //$NON-NLS-1$
        }
        return renderedMessage;
    }

    /**
     * Runs the item validator on the string as the change event's description attribute.
     */
    private IStatus getStatus(String description) {
        return IItemValidator.INSTANCE.validateAttribute(IChangeEvent.ITEM_TYPE, 
                RepositoryPackage.eINSTANCE.getChangeEvent_EventDescription().getName(),
                description);
    }
    
    /**
     * Only a string-size error counts as too long; any other validation failure returns false here
     * and is caught by the final check in getDescription.
     */
    private boolean descriptionTooLong(String description) {
        IStatus status = getStatus(description);
        if(!status.isOK()) {
            if(status instanceof IStringSizeConstraintErrorStatus) {
                return true;
            }
            
        }
        return false;
    }
    
    private String getDescription(LoggingEvent event){
        
        /**
         * The description is as follows<br/>
         * 1. Message<br/>
         * 2. Throwable(if any)<br/>
         * 3. Location
         */
        StringBuilder builder = new StringBuilder();
        
        // Message
        builder.append(getEventMessage(event));

        // Throwable
        builder.append('\n');
        // The throwable's stack trace lines are joined with <br/> under an h6 heading, so the
        // description is HTML.
        ThrowableInformation throwableInfo = event.getThrowableInformation();
        if (throwableInfo != null){
            builder.append('\n');
            builder.append(NLS.bind(HEADER, Messages.getServerString("_NoId.LogFeedAppender.Throwable"), new Object[0]));  //$NON-NLS-1$
            for(String line:throwableInfo.getThrowableStrRep()){
                builder.append(line);
                builder.append("<br/>\n");  //$NON-NLS-1$
            }
        }
        
        // LocationInfo
        builder.append('\n');
        builder.append(NLS.bind(HEADER, Messages.getServerString("_NoId.LogFeedAppender.Location"), new Object[0])); //$NON-NLS-1$
        LocationInfo info = event.getLocationInformation();
        // Formats the location like a stack frame, for example com.x.Foo.bar(Foo.java:42).
        String locationString = NLS.bind("{0}.{1}({2}:{3})", info.getClassName(), //$NON-NLS-1$
                new Object[]{info.getMethodName(),info.getFileName(),info.getLineNumber()});
        builder.append(locationString);
        
        String description =  builder.toString();
        
        if (descriptionTooLong(description)){
            // reduce the size of the description until it passes validation
            IStringSizeConstraintErrorStatus stringSize = (IStringSizeConstraintErrorStatus) getStatus(description);
            long maxSize = stringSize.getMaxSize();
            String truncateString = Messages.getServerString("_NoId.LogFeedAppender.Truncated");  //$NON-NLS-1$
            // Example: with a maximum of 1000 and a 20-character marker, the first pass keeps 980
            // characters plus the marker; if that still fails, each further pass keeps 10 fewer,
            // and the loop stops once the text validates or cutPoint is no longer positive.
            int cutPoint = (int)maxSize - truncateString.length();
            // trim until we are fit
            do {
                description = description.substring(0, cutPoint);
                description = description + truncateString;
                cutPoint -= 10;
            } while (descriptionTooLong(description) && cutPoint > 0);            
        }
        
       //if we are still broken something is up!
       if(!getStatus(description).isOK()) {
           // If validation still fails, for whatever reason, an empty description is stored
           // instead.
           description = ""; //$NON-NLS-1$
       }
        
        return description;
    }
    
    protected void append(LoggingEvent logEvent) {
        if(LOGGER.getName().equals(logEvent.getLoggerName())) {
            return;
        }
        
        if (!logEvent.getLevel().isGreaterOrEqual(Level.INFO)){
            return;
        }

        // The same time value feeds both the event timestamp and the file name prefix in
        // writeChangeEvent.
        long time = System.currentTimeMillis();
        IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
        changeEvent.setCategory("SystemLog");  //$NON-NLS-1$
        changeEvent.setDescription(getDescription(logEvent));
        changeEvent.setTitle(getTitle(logEvent));
        // The change event refers to itself as its item.
        changeEvent.setItem(changeEvent);
        changeEvent.setTime(new Timestamp(time));
        changeEvent.setContextId(IContext.PUBLIC);
        
        try {
            // Marshalling or write failures are only logged, through LOGGER, whose events append
            // skips, so logging never fails for the caller.
            String marshalledForm = changeEventMarshaller.marshalObjectToString(changeEvent);
            writeChangeEvent(time, marshalledForm);
        }catch (Exception e) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToWriteToDisk"),e);  //$NON-NLS-1$
        }
        // Runs even when the write failed, because it only records that an append happened and
        // makes sure the task is scheduled.
        ensureAppenderIsScheduled();
    }
    
    /**
     * Returns null when the service lookup throws; the message is logged at warn, and again with
     * the stack trace at info.
     */
    private IAsynchronousTaskSchedulerService getSchedulerService(){
        IAsynchronousTaskSchedulerService scheduler = null;
        try {
            scheduler = OsgiServicesManager.INSTANCE.getServiceByClass(IAsynchronousTaskSchedulerService.class);
        } catch (TeamServiceRegistryException e) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToGetSchedulerService"));  //$NON-NLS-1$
            LOGGER.info(Messages.getServerString("LogFeedAppender.FailedToGetSchedulerService"),e);  //$NON-NLS-1$
        }
        return scheduler;
    }
    
    /**
     * The flag is set before the state check so that a concurrent taskDone sees the new work. The
     * compareAndSet lets only one caller move from Unscheduled to Scheduling and call schedule.
     */
    private void ensureAppenderIsScheduled(){
        synchronized (moreLogsToAppend) {
            moreLogsToAppend[0]=true;
        }
        
        if (schedulingState.get().equals(SchedulingState.Unscheduled)){
            boolean shouldSchedule = schedulingState.compareAndSet(
                    SchedulingState.Unscheduled, SchedulingState.Scheduling);
            if (shouldSchedule){
                IAsynchronousTaskSchedulerService scheduler = getSchedulerService();
                if (scheduler != null){
                    try {
                        scheduler.schedule("com.ibm.team.repository", "LogChangeEventAppenderTask");  //$NON-NLS-1$//$NON-NLS-2$
                        // The compareAndSet only moves the state out of Scheduling, so it does not
                        // overwrite a state that taskDone has set in the meantime.
                        markScheduled();
                    } catch (TeamRepositoryException e) {
                        LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToSchedule"),e);  //$NON-NLS-1$
                        schedulingState.compareAndSet(
                                SchedulingState.Scheduling, SchedulingState.Unscheduled);
                    }
                }else{
                    // With no scheduler service the state goes back to Unscheduled, so a later
                    // append tries again. If schedule throws, the state also goes back to
                    // Unscheduled.
                    schedulingState.compareAndSet(
                            SchedulingState.Scheduling, SchedulingState.Unscheduled);
                }
            }
        }
    }
    
    private void markScheduled() {
        schedulingState.compareAndSet(
                SchedulingState.Scheduling, SchedulingState.Scheduled);        
    }
    
    /**
     * Writes to a file named from the time, random digits and "logEntry", then renames it with
     * ".log" added. Only renamed files carry the .log name; the writer is flushed before the
     * stream is closed.
     */
    private void  writeChangeEvent(long time, String event) throws IOException{
        // The event is written to a temporary file first and then renamed to a .log file.
        // A failing rename is warned about once; a later successful rename is logged as well.
        
        File tempChangeEventFile = File.createTempFile(Long.toString(time),"logEntry", logDir);  //$NON-NLS-1$
        FileOutputStream out = new FileOutputStream(tempChangeEventFile);
        Writer writer = new OutputStreamWriter(out,Charset.forName(ENCODING));

        try{
            writer.write(event);
            writer.flush();
        }finally {
            out.close();
        }
        File changeEventFile = new File(logDir, tempChangeEventFile.getName()+".log");  //$NON-NLS-1$
        boolean sucessfulRename = tempChangeEventFile.renameTo(changeEventFile);
        
        // On a failed rename the entry is dropped, not retried.
        if (!sucessfulRename) {
            // discard the temp file
            tempChangeEventFile.delete();
            if (!failingToRename) {
                String message = NLS.bind(Messages.getServerString("LogFeedAppender.LogEntryRenameFailed"),tempChangeEventFile, new Object[]{changeEventFile});
                LOGGER.warn(message);
                failingToRename = true;
            }
        }else if (failingToRename) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.LogEntryRenamedSucceeded"));  //$NON-NLS-1$
            failingToRename = false;
        }
                
    }
    
    /**
     * Nothing to release, because each write opens and closes its own file.
     */
    public void close() {
    }

    /**
     * Returns false because the appender builds its own title and description from the event.
     */
    public boolean requiresLayout() {
        return false;
    }
    
    public void taskDone(){
        boolean shouldUnschedule;
        // If an append happened since the last call, the flag is cleared and the task stays
        // scheduled; only a call with no appends in between unschedules.
        synchronized (moreLogsToAppend) {
            shouldUnschedule=!moreLogsToAppend[0];
            moreLogsToAppend[0]=false;
        }
        if (!shouldUnschedule){
            return;
        }
        schedulingState.set(SchedulingState.Unscheduling);
        
        IAsynchronousTaskSchedulerService scheduler = getSchedulerService();
        try {
            if (scheduler != null){
                try {
                    scheduler.unschedule("com.ibm.team.repository", "LogChangeEventAppenderTask");  //$NON-NLS-1$//$NON-NLS-2$
                } catch (TeamRepositoryException e) {
                    LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToUnschedule"),e);  //$NON-NLS-1$
                }
            }
        } finally {
            // Set in finally so the state never stays Unscheduling, even if unschedule throws
            // unchecked.
            schedulingState.set(SchedulingState.Unscheduled);
        }
        // An append during Unscheduling set the flag but did not schedule, because the state was
        // not Unscheduled then; this recheck schedules again for it.
        synchronized (moreLogsToAppend) {
            shouldUnschedule=moreLogsToAppend[0];
        }
        if (shouldUnschedule){
            ensureAppenderIsScheduled();
        }
    }
}
