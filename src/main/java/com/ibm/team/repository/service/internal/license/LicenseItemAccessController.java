/*
 * Marks, for each thread, a scope in which license items may be accessed. allowItemAccess sets a
 * thread-local flag around the runnable and clears it in finally, even if the runnable throws.
 */
package com.ibm.team.repository.service.internal.license;

/**
 * Managing the current thread's ability to access license items
 */
public class LicenseItemAccessController {

	private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();
	
    public static void allowItemAccess(Runnable runnable) {
        // Nesting on one thread is rejected, because the inner call's finally would clear the
        // outer scope's flag.
        if (accessControl.get() != null)
            throw new IllegalStateException("This method cannot be nested inside itself");
        accessControl.set(Boolean.TRUE);
        try {
            runnable.run();
        } finally {
            accessControl.set(null);
        }
    }
    
    public static boolean isCurrentThreadAllowedAccess() {
    	Boolean isAllowed = accessControl.get();
    	return Boolean.TRUE.equals(isAllowed);
    }

}
