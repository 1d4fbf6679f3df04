// Stand-in for Eclipse SAT's IBundleActivationManagerOwner: written for this project from its callers.
package org.eclipse.soda.sat.core.framework.interfaces;

import java.io.IOException;
import java.io.InputStream;

/**
 * The party an {@link IBundleActivationManager} works for: it names the services it imports, is
 * activated when all required ones are there and deactivated when one of them goes.
 */
public interface IBundleActivationManagerOwner {

    /** An empty list of service names. */
    public static final String[] NO_SERVICES = new String[0];

    /** Called once all required imported services have been acquired. */
    public void activate();

    /** Called when a required imported service has gone, or when the manager stops. */
    public void deactivate();

    /** Answers the interface names of the required imported services, never null. */
    public String[] getImportedServiceNames();

    /** Answers the interface names of the optional imported services, never null. */
    public String[] getOptionalImportedServiceNames();

    /** Told that an optional imported service has been acquired. */
    public void handleAcquiredOptionalImportedService(String name, Object object);

    /** Told that an optional imported service has been released. */
    public void handleReleasedOptionalImportedService(String name, Object object);

    /** Offered an exception thrown by one of this owner's callbacks; false has the manager log it. */
    public boolean handleException(Exception exception);

    /** Called first when the manager starts, before any service is tracked, so filters can be added. */
    public void start() throws Exception;

    /** Called last when the manager stops. */
    public void stop() throws Exception;

    /** Answers whether services are tracked on a thread of their own rather than during start. */
    public boolean isStartAsync();

    /** Answers the thread priority for an asynchronous start. */
    public int getAsyncStartPriority();

    /** Answers whether the owner is transient (not consulted by this stand-in). */
    public boolean isTransient();

    /** Answers whether the owner's bundle may be uninstalled (not consulted by this stand-in). */
    public boolean isUninstallable();

    /** Answers a stream of the owner's properties, or null (not consulted by this stand-in). */
    public InputStream getPropertiesInputStream() throws IOException;

    /** Told that a properties file was not found (not called by this stand-in). */
    public void handleFailedToFindProperties(String filename);
}
