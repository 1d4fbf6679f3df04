/*
 * Lets one Runnable run with OAuth item access on the current thread: allowOAuthItemAccess sets a
 * thread-local flag and clears it afterward, and isCurrentThreadAllowedAccess reads it.
 */
package com.ibm.team.repository.service.internal.oauth;

/******************************************************************************
 * Allows/disallows OAuth item access for the current thread
 */
public class OAuthItemAccessController {

    // track where the OAuth access is allowed
    private static ThreadLocal<Boolean> accessControl = new ThreadLocal<Boolean>();

    public static void allowOAuthItemAccess(Runnable runnable) {
        // Nesting is refused because the inner call's finally would clear the outer grant early.
        if ( accessControl.get() != null ) {
            throw new IllegalStateException("This method cannot be nested inside itself");
        }
        accessControl.set(true);
        try {
            runnable.run();
        } finally {
            accessControl.set(null);
        }
    }
    
    public static boolean isCurrentThreadAllowedAccess() {
        Boolean isAllowed = accessControl.get();
        // An unset (null) flag reads as false, so access is denied outside allowOAuthItemAccess.
        return Boolean.TRUE.equals(isAllowed);
    }
    
    
}
