// Stand-in for Eclipse SAT's export service record: written for this project from its callers.
package org.eclipse.soda.sat.core.internal.record;

import java.util.Dictionary;

import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers one service object in OSGi under one interface name.
 */
public class ExportServiceRecord implements IExportServiceRecord {
    private final BundleContext context;
    private final String name;
    private Object service;
    private Dictionary<String, ?> properties;
    private ServiceRegistration<?> registration;

    /** Creates a record; a null service is for subclasses that set it later. */
    public ExportServiceRecord(BundleContext context, String name, Object service, Dictionary<String, ?> properties) {
        this.context = context;
        this.name = name;
        this.service = service;
        this.properties = properties;
    }

    /** {@inheritDoc} */
    public Object getService() {
        return service;
    }

    /** Sets the service, for subclasses that build it after construction. */
    protected void setService(Object service) {
        this.service = service;
    }

    /** {@inheritDoc} */
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    public synchronized Dictionary<String, ?> getProperties() {
        return properties;
    }

    /** {@inheritDoc} */
    public synchronized void setProperties(Dictionary<String, ?> properties) {
        this.properties = properties;
        if (registration != null) {
            registration.setProperties(properties);
        }
    }

    /** {@inheritDoc} */
    public synchronized void register() {
        if (registration == null) {
            registration = context.registerService(name, service, properties);
        }
    }

    /** {@inheritDoc} */
    public void unregister() {
        ServiceRegistration<?> old;
        synchronized (this) {
            old = registration;
            registration = null;
        }
        if (old != null) {
            try {
                old.unregister();
            } catch (IllegalStateException exception) {
                // already unregistered, for instance by its bundle stopping
            }
        }
    }

    /** {@inheritDoc} */
    public synchronized boolean isRegistered() {
        return registration != null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "ExportServiceRecord[" + name + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
