/*
 * Scheduled task that asks the change event service to scrub events, then saves one public change
 * event describing the run, either with the start time, end time and number deleted or with the
 * failure message.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Timestamp;

public class ChangeEventScrubTask extends AbstractAutoScheduledTask implements IAsynchronousTask
{
   /**
    * Identifier reported through getTaskId.
    */
   private static String TASK_ID = "ChangeEventScrubber"; //$NON-NLS-1$
   
   @Override
   public void runTask() throws TeamRepositoryException
   {
      int eventsDeleted = 0;
      String eventMsg = null;
      
      // Any Throwable from the scrub is caught so a record is still saved; the save after this
      // block is outside the catch, so its own failure propagates.
      try {
         String startTime = DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));
         eventsDeleted = getChangeEventService().scrub();
         String endTime = DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));
         eventMsg = NLS.bind(Messages.getServerString("ChangeEventScrubTask.ScrubbingComplete"), //$NON-NLS-1$
               startTime, new Object[] {endTime, Integer.valueOf(eventsDeleted)});
      }
      catch (Throwable ex) {
         eventMsg = NLS.bind(Messages.getServerString("ChangeEventScrubTask.ErrorRunningScrubber"), //$NON-NLS-1$
               ex.getMessage());
      }
      
      // create a change event to track that we ran
      IChangeEvent ce = IChangeEvent.FACTORY.newInstance(null);
      // The category and owner namespace both use the service interface name, and the event has no
      // item attached.
      ce.setCategory(IChangeEventService.class.getName());
      ce.setDescription(eventMsg);
      ce.setOwnerNamespace(IChangeEventService.class.getName());
      ce.setTitle(Messages.getServerString("ChangeEventScrubTask.ExpiredEventsDeleted")); //$NON-NLS-1$
      ce.setItem(null);
      ce.setContextId(IContext.PUBLIC);
      // The author is the contributor authenticated for this task's run.
      ce.setAuthor(getAuthenticatedContributor());
      getChangeEventService().save(ce);
   }

   @Override
   public String getTaskId()
   {
      return TASK_ID;
   }
   
   private IChangeEventService getChangeEventService() {
      return (IChangeEventService) getService(IChangeEventService.class);
   }
}
