/*
 * Marks, per thread, code that may call internal query service APIs by setting a thread-local flag
 * around a runnable; isCurrentThreadAllowedAccess reports that flag.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

public class InternalQueryServiceAccessController {
    
    private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();
    
    public static void allowCallerToRunInternalQueryServiceAPIs(Runnable runnable) {
        if(accessControl.get() != null) {
            // A nested call on the same thread fails here, before the flag is touched.
            throw new IllegalStateException("This method cannot be nested inside itself"); //$NON-NLS-1$
        }
        accessControl.set(Boolean.TRUE);
        try {
            runnable.run();
        } finally {
            // Cleared in finally, so an exception from the runnable cannot leave the thread
            // marked.
            accessControl.set(null);
        }
    }
    
    public static boolean isCurrentThreadAllowedAccess() {
        Boolean isAllowed = accessControl.get();
        return Boolean.TRUE.equals(isAllowed);
    }
    
}
