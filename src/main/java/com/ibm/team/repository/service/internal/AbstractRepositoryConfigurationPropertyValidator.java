package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.AbstractConfigurationPropertyValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Every status built here carries this bundle's symbolic name as its plugin id, so callers only
 * supply message, code and cause.
 */
public abstract class AbstractRepositoryConfigurationPropertyValidator extends AbstractConfigurationPropertyValidator {


    /**
     * Creates an ERROR status for this bundle with the specified message, and no underlying
     * exception.
     * 
     * @param message the message for the new status
     * @return the newly-created status
     */
    protected IStatus createError(String message) {
        return new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message);
    }

    /**
     * Creates an ERROR status for this bundle with the specified message and detail code, and no underlying exception.
     * 
     * @param message the message for the new status
     * @param errorCode the detail code for the new status
     * @return the newly-created status
     */
    protected IStatus createError(String message, int errorCode) {
        // Delegates with a null exception, so the status has a detail code but no underlying
        // cause.
        return createError(message, errorCode, null);
    }

    /**
     * Creates an ERROR status for this bundle with the specified message and exception.
     * 
     * @param message the message for the new status
     * @param exception the exception for the new status
     * @return the newly-created status
     */
    protected IStatus createError(String message, Throwable exception) {
        // No detail code is given, so the status keeps the default code that the Status
        // constructor assigns.
        return new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message, exception);
    }

    /**
     * Creates an ERROR status for this bundle with the specified message, detail code, and exception.
     * 
     * @param message the message for the new status
     * @param errorCode the detail code for the new status
     * @param exception the exception for the new status
     * @return the newly-created status
     */
    protected IStatus createError(String message, int errorCode, Throwable exception) {
        // The Status constructor takes the code before the message, the reverse of this method's
        // parameter order.
        return new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), errorCode, message, exception);
    }

    /**
     * Creates a WARNING status for this bundle with the specified message, and no underlying
     * exception.
     * 
     * @param message the message for the new status
     * @return the newly-created status
     */
    protected IStatus createWarning(String message) {
        // Warnings have no code or exception variant; only the message is carried.
        return new Status(IStatus.WARNING, RepoServiceBundleActivator.getBundleSymbolicName(), message);
    }
}
