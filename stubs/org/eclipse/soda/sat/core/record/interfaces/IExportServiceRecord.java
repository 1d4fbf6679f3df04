// Stand-in for Eclipse SAT's IExportServiceRecord: written for this project from its callers.
package org.eclipse.soda.sat.core.record.interfaces;

import java.util.Dictionary;

/**
 * A service to be registered in OSGi under one interface name.
 */
public interface IExportServiceRecord extends IServiceRecord {

    /** Answers the interface name the service is registered under. */
    public String getName();

    /** Answers the registration properties, or null. */
    public Dictionary<String, ?> getProperties();

    /** Replaces the registration properties, also in OSGi when registered. */
    public void setProperties(Dictionary<String, ?> properties);

    /** Registers the service in OSGi unless it is registered already. */
    public void register();

    /** Unregisters the service from OSGi if it is registered. */
    public void unregister();

    /** Answers whether the service is registered. */
    public boolean isRegistered();
}
