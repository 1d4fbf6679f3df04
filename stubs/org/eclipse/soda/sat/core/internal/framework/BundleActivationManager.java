// Stand-in for Eclipse SAT's bundle activation manager: written for this project from its callers.
package org.eclipse.soda.sat.core.internal.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks each imported service with a ServiceTracker. The owner is activated once every required
 * service has a match, and deactivated (after its exported services are unregistered) when such a
 * match goes; another match, if any, then activates it again. Optional services are handed to the
 * owner as they come and go. Owner callbacks and OSGi registrations are made without holding this
 * manager's monitor, since both may call back into managers.
 */
public class BundleActivationManager implements IBundleActivationManager {
    private static final int ACTIVATE = 0, DEACTIVATE = 1, ACQUIRED = 2, RELEASED = 3;

    private final String id;
    private final Map<String, String> importedFilters = new HashMap<String, String>();
    private final Map<String, String> optionalFilters = new HashMap<String, String>();
    private final Map<String, Import> imported = new LinkedHashMap<String, Import>();
    private final Map<String, Import> optional = new LinkedHashMap<String, Import>();
    private final List<IExportServiceRecord> exports = new ArrayList<IExportServiceRecord>();
    private BundleContext context;
    private IBundleActivationManagerOwner owner;
    private boolean started;
    private boolean activated;

    /** Creates a manager; the id names it in messages. */
    public BundleActivationManager(String id) {
        this.id = id;
    }

    /** {@inheritDoc} */
    public void start(BundleContext bundleContext, IBundleActivationManagerOwner activationOwner) throws Exception {
        synchronized (this) {
            if (started) {
                return;
            }
            context = bundleContext;
            owner = activationOwner;
        }
        activationOwner.start();
        Map<String, Import> required = createImports(activationOwner.getImportedServiceNames(), importedFilters, true);
        Map<String, Import> optionals = createImports(activationOwner.getOptionalImportedServiceNames(), optionalFilters, false);
        synchronized (this) {
            imported.putAll(required);
            optional.putAll(optionals);
            started = true;
        }
        Runnable acquire = new Runnable() {
            public void run() {
                acquireImportedServices();
                acquireOptionalImportedServices();
            }
        };
        if (!activationOwner.isStartAsync()) {
            acquire.run();
            return;
        }
        Thread thread = new Thread(acquire, id);
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, activationOwner.getAsyncStartPriority())));
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized Map<String, Import> createImports(String[] names, Map<String, String> filters, boolean required) throws InvalidSyntaxException {
        Map<String, Import> map = new LinkedHashMap<String, Import>();
        for (String name : names) {
            String text = "(" + Constants.OBJECTCLASS + "=" + name + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            String filter = filters.get(name);
            if (filter != null) {
                text = "(&" + text + filter + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            map.put(name, new Import(name, context.createFilter(text), required));
        }
        return map;
    }

    /** {@inheritDoc} */
    public void stop() throws Exception {
        IBundleActivationManagerOwner stopping;
        synchronized (this) {
            if (!started) {
                return;
            }
            started = false;
            stopping = owner;
        }
        deactivate();
        releaseOptionalImportedServices();
        releaseImportedServices();
        synchronized (this) {
            imported.clear();
            optional.clear();
        }
        stopping.stop();
    }

    /** {@inheritDoc} */
    public synchronized BundleContext getBundleContext() {
        return context;
    }

    /** {@inheritDoc} */
    public synchronized Bundle getBundle() {
        return context == null ? null : context.getBundle();
    }

    /** {@inheritDoc} */
    public synchronized void addImportedServiceFilter(String name, String filter) {
        importedFilters.put(name, filter);
    }

    /** {@inheritDoc} */
    public synchronized void addOptionalImportedServiceFilter(String name, String filter) {
        optionalFilters.put(name, filter);
    }

    /** {@inheritDoc} */
    public synchronized Filter getImportedServiceFilter(String name) {
        String filter = importedFilters.get(name);
        try {
            return filter == null ? null : FrameworkUtil.createFilter(filter);
        } catch (InvalidSyntaxException exception) {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
    }

    /** {@inheritDoc} */
    public synchronized String[] getUnacquiredImportedServiceNames() {
        List<String> names = new ArrayList<String>();
        for (Import each : imported.values()) {
            if (each.current == null) {
                names.add(each.name);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /** {@inheritDoc} */
    public Object acquireImportedService(String name) {
        Import each;
        synchronized (this) {
            each = imported.get(name);
        }
        if (each == null) {
            return null;
        }
        each.open();
        return getImportedService(name);
    }

    /** {@inheritDoc} */
    public synchronized Object getImportedService(String name) {
        Import each = imported.get(name);
        return each == null ? null : each.current;
    }

    /** {@inheritDoc} */
    public synchronized Object getOptionalImportedService(String name) {
        Import each = optional.get(name);
        return each == null ? null : each.current;
    }

    /** {@inheritDoc} */
    public void acquireImportedServices() {
        track(imported, true);
        activateIfReady();
    }

    /** {@inheritDoc} */
    public void acquireOptionalImportedServices() {
        track(optional, true);
    }

    /** {@inheritDoc} */
    public void releaseImportedServices() {
        track(imported, false);
    }

    /** {@inheritDoc} */
    public void releaseOptionalImportedServices() {
        track(optional, false);
    }

    private void track(Map<String, Import> map, boolean open) {
        List<Import> imports;
        synchronized (this) {
            imports = new ArrayList<Import>(map.values());
        }
        for (Import each : imports) {
            if (open) {
                each.open();
            } else {
                each.close();
            }
        }
    }

    /** {@inheritDoc} */
    public void addExportServiceRecords(IExportServiceRecord[] records) {
        synchronized (this) {
            Collections.addAll(exports, records);
            activated = true; // the owner may have activated itself (forced activation)
        }
        for (IExportServiceRecord record : records) {
            record.register();
        }
    }

    private synchronized IExportServiceRecord findExport(String name) {
        for (IExportServiceRecord record : exports) {
            if (record.getName().equals(name)) {
                return record;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    public Object getExportedService(String name) {
        IExportServiceRecord record = findExport(name);
        return record == null ? null : record.getService();
    }

    /** {@inheritDoc} */
    public Dictionary<String, ?> getExportedServiceProperties(String name) {
        IExportServiceRecord record = findExport(name);
        if (record == null) {
            return null;
        }
        Dictionary<String, ?> properties = record.getProperties();
        return properties == null ? new Hashtable<String, Object>() : properties;
    }

    /** {@inheritDoc} */
    public void setExportedServiceProperties(String name, Dictionary<String, ?> properties) {
        IExportServiceRecord record = findExport(name);
        if (record != null) {
            record.setProperties(properties);
        }
    }

    private void activateIfReady() {
        synchronized (this) {
            if (!started || activated) {
                return;
            }
            for (Import each : imported.values()) {
                if (each.current == null) {
                    return;
                }
            }
            activated = true;
        }
        callOwner(ACTIVATE, null, null);
    }

    private void deactivate() {
        List<IExportServiceRecord> records;
        boolean wasActivated;
        synchronized (this) {
            wasActivated = activated;
            activated = false;
            records = new ArrayList<IExportServiceRecord>(exports);
            exports.clear();
        }
        Collections.reverse(records);
        for (IExportServiceRecord record : records) {
            record.unregister();
        }
        if (wasActivated) {
            callOwner(DEACTIVATE, null, null);
        }
    }

    /** Calls the owner; an exception is offered to it and logged when it does not handle it. */
    private void callOwner(int call, String name, Object service) {
        IBundleActivationManagerOwner target;
        synchronized (this) {
            target = owner;
        }
        try {
            switch (call) {
            case ACTIVATE:
                target.activate();
                break;
            case DEACTIVATE:
                target.deactivate();
                break;
            case ACQUIRED:
                target.handleAcquiredOptionalImportedService(name, service);
                break;
            default:
                target.handleReleasedOptionalImportedService(name, service);
            }
        } catch (RuntimeException exception) {
            if (!target.handleException(exception)) {
                FactoryUtility.LOGGER.log(Level.SEVERE, id + ": owner callback failed", exception); //$NON-NLS-1$
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "BundleActivationManager[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Tracks the matches of one imported service; the first match is used until it goes. */
    private final class Import extends ServiceTracker<Object, Object> {
        final String name;
        final boolean required;
        Object current;

        Import(String name, Filter filter, boolean required) {
            super(BundleActivationManager.this.context, filter, null);
            this.name = name;
            this.required = required;
        }

        @Override
        public Object addingService(ServiceReference<Object> reference) {
            Object service = super.addingService(reference);
            if (service != null) {
                acquired(service);
            }
            return service;
        }

        private void acquired(Object service) {
            synchronized (BundleActivationManager.this) {
                if (current != null) {
                    return;
                }
                current = service;
            }
            if (required) {
                activateIfReady();
            } else {
                callOwner(ACQUIRED, name, service);
            }
        }

        @Override
        public void removedService(ServiceReference<Object> reference, Object service) {
            boolean wasCurrent;
            synchronized (BundleActivationManager.this) {
                wasCurrent = current == service;
                if (wasCurrent) {
                    current = null;
                }
            }
            if (wasCurrent) {
                if (required) {
                    deactivate();
                } else {
                    callOwner(RELEASED, name, service);
                }
                Object next = getService(); // another match takes over; none while closing
                if (next != null) {
                    acquired(next);
                }
            }
            super.removedService(reference, service);
        }
    }
}
