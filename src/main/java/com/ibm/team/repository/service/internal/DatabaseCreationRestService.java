/*
 * Starts one-time database schema creation on a background thread for JazzAdmins. It returns false
 * without action when the database already exists; otherwise it registers a new thread with the
 * progress service, starts it and returns true at once, while progress is read through the
 * progress service.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;

import java.util.concurrent.CountDownLatch;

public class DatabaseCreationRestService extends AbstractService implements IDatabaseCreationRestService {

    
    public boolean postInitalizeDatabase() throws TeamRepositoryException {
        
    	getPermissionService().assertPermission("JazzAdmins");  // admin
    	
        // only allow schema creation once
        if(isDatabaseInitalized()) {
            return false;
        }
        
        final IDatabaseCreationService databaseCreationService = getCreationService(); 
        final IInternalDatabaseCreationProgressService progressService = getInternalCreationProgressService();
        Thread t = new Thread("Database creation") { //$NON-NLS-1$
            @Override
            public void run() {
                try {
					CountDownLatch latch = databaseCreationService.createAllSchemas();
                    // Keeping the thread alive until the latch opens makes the progress service
                    // report in progress for the whole catalog creation.
                    latch.await(); // wait until database catalog creation has finished, then finish this thread
                } catch(Throwable t) {
                    progressService.reportFailure(this, t);
                } 
            }
        };
        // Must come before start, because trackProgress rejects a thread that is already alive.
        progressService.trackProgress(t);
        t.start();
        return true;
    }

    private IInternalDatabaseCreationProgressService getInternalCreationProgressService() {
        return getService(IInternalDatabaseCreationProgressService.class);
    }

    private IPermissionService getPermissionService() {
        return getService(IPermissionService.class);
    }

    private IDatabaseCreationService getCreationService() {
        return getService(IDatabaseCreationService.class);
    }
    
    private boolean isDatabaseInitalized() throws TeamRepositoryException {
        return getService(IDatabaseStateService.class).databaseExists();
    }

}
