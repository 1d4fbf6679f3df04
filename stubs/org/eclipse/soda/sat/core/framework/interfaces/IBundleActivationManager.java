// Stand-in for Eclipse SAT's IBundleActivationManager: written for this project from its callers.
package org.eclipse.soda.sat.core.framework.interfaces;

import java.util.Dictionary;

import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

/**
 * Tracks the OSGi services an owner imports, activates the owner when all required ones are there,
 * and keeps the services the owner exports registered while it is active.
 */
public interface IBundleActivationManager {

    /** Starts the owner, then tracks its required and optional imported services. */
    public void start(BundleContext context, IBundleActivationManagerOwner owner) throws Exception;

    /** Unregisters the exported services, deactivates the owner, releases all services and stops the owner. */
    public void stop() throws Exception;

    /** Answers the context given to start, or null. */
    public BundleContext getBundleContext();

    /** Answers the bundle of the context given to start, or null. */
    public Bundle getBundle();

    /** Adds an LDAP filter that a required imported service must match; used from the next start. */
    public void addImportedServiceFilter(String name, String filter);

    /** Adds an LDAP filter that an optional imported service must match; used from the next start. */
    public void addOptionalImportedServiceFilter(String name, String filter);

    /** Answers the filter added for a required imported service, or null. */
    public Filter getImportedServiceFilter(String name);

    /** Answers the names of the required imported services not acquired at present. */
    public String[] getUnacquiredImportedServiceNames();

    /** Tracks a required imported service (again) and answers it, or null when none is registered. */
    public Object acquireImportedService(String name);

    /** Answers an acquired required imported service, or null. */
    public Object getImportedService(String name);

    /** Answers an acquired optional imported service, or null. */
    public Object getOptionalImportedService(String name);

    /** Tracks all required imported services (again); the owner is activated when all are there. */
    public void acquireImportedServices();

    /** Tracks all optional imported services (again), handing each found to the owner. */
    public void acquireOptionalImportedServices();

    /** Stops tracking the required imported services, which deactivates an active owner. */
    public void releaseImportedServices();

    /** Stops tracking the optional imported services, handing each released to the owner. */
    public void releaseOptionalImportedServices();

    /** Registers services in OSGi for the active owner; they are unregistered when it is deactivated. */
    public void addExportServiceRecords(IExportServiceRecord[] records);

    /** Answers an exported service (the proxy for a proxy record), or null. */
    public Object getExportedService(String name);

    /** Answers the properties of an exported service (empty when it has none), or null when none is exported. */
    public Dictionary<String, ?> getExportedServiceProperties(String name);

    /** Replaces the properties of an exported service, also in OSGi when it is registered. */
    public void setExportedServiceProperties(String name, Dictionary<String, ?> properties);
}
