/*
 * Tracks at most one background database-creation thread and reports its state as a status DTO. A
 * caller registers an unstarted thread with trackProgress and then starts it; the thread calls
 * reportFailure if creation fails; getCreationStatus takes a snapshot of the state under the lock
 * and maps it to a status id and message. Both fields are read and written only while synchronized
 * on this object.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

public class DatabaseCreationProgressService extends AbstractService implements IDatabaseCreationProgressRestService, IInternalDatabaseCreationProgressService  {

    private Thread creationThread;
    private Throwable creationThrowable;
    
    public void trackProgress(Thread creationThread) throws TeamRepositoryException {
        if(creationThread == null) {
            throw new IllegalArgumentException("The creationThread must not be null");
        }
        // Registration must happen before start, so the thread is tracked from its first moment
        // alive.
        if(creationThread.isAlive()) {
            throw new IllegalAccessError("The creationThread should not have been started");
        }
        // only one creation thread at a time is allowed
        synchronized(this) {
            // Rejects the new thread while a previous one is alive or registered but not yet
            // started. A finished thread may be replaced, and its recorded failure is cleared.
            if(creationInProgress() || (this.creationThread != null && this.creationThread.getState() == Thread.State.NEW)) {
                throw new TeamRepositoryException("Only one database creation at a time is allowed");
            }
            this.creationThread = creationThread;
            this.creationThrowable = null;
        }
    }

    public void reportFailure(Thread creationThread, Throwable throwable) {
        synchronized(this) {
            // Only the registered thread may report a failure.
            if(creationThread != this.creationThread) {
                throw new IllegalArgumentException("The creationThread does not match the current creation thread");
            }
            this.creationThrowable = throwable;
        }
    }
        
    public StatusDTO getCreationStatus() throws TeamRepositoryException {
        StatusDTO dto = DtoFactory.eINSTANCE.createStatusDTO();
        boolean inProgress;
        Throwable error;
        boolean previouslyStarted;
        synchronized(this) {
            inProgress = creationInProgress();
            error = creationThrowable;
            previouslyStarted = creationThread != null;
        }
                 
        // Mapping: a recorded failure gives id 2 with no OK code set; otherwise a live thread
        // gives 4, a finished one 6, and no thread ever registered 5. A failure stays at id 2 even
        // after the thread has ended.
        if(error != null) { // creation has failed
            dto.setId(2L);
            dto.setErrorStatus(error);
            dto.setMessage(Messages.getClientString("DatabaseCreationProgressService_CreationFailed")); //$NON-NLS-1$
        } else {
            dto.setCode(StatusCode.OK_LITERAL);
            if(inProgress) {
                dto.setId(4L);
                dto.setMessage(Messages.getClientString("DatabaseCreationProgressService_CreationInProgress")); //$NON-NLS-1$
            } else if(previouslyStarted) {
                dto.setId(6L);
                dto.setMessage(Messages.getClientString("DatabaseCreationProgressService_CreationCompleted")); //$NON-NLS-1$
            } else {
                dto.setId(5L);
                dto.setMessage(Messages.getClientString("DatabaseCreationProgressService_CreationNotRequested")); //$NON-NLS-1$
            }
        }
        return dto;
    }

    private boolean creationInProgress() {
        // The lock is reentrant, so this works when called from the synchronized blocks above.
        synchronized(this) {
            return creationThread != null && creationThread.isAlive();
        }
    } 
    
}
