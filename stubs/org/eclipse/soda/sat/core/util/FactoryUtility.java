// Stand-in for Eclipse SAT's FactoryUtility: written for this project from its callers.
package org.eclipse.soda.sat.core.util;

import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.internal.framework.BundleActivationManager;
import org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord;
import org.eclipse.soda.sat.core.internal.record.ExportServiceRecord;
import org.eclipse.soda.sat.core.record.interfaces.IExportProxyServiceRecord;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.BundleContext;

/**
 * Creates bundle activation managers and export service records.
 */
public final class FactoryUtility {

    /** The system property naming the log level (a java.util.logging level name). */
    public static final String LOG_LEVEL_PROPERTY = "org.eclipse.soda.sat.core.util.logLevel"; //$NON-NLS-1$

    /** The logger for this toolkit. */
    public static final Logger LOGGER = Logger.getLogger("org.eclipse.soda.sat"); //$NON-NLS-1$

    private static final FactoryUtility INSTANCE = new FactoryUtility();

    private FactoryUtility() {
    }

    /** Answers the single instance. */
    public static FactoryUtility getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the toolkit's log level from {@link #LOG_LEVEL_PROPERTY}; an unknown name leaves it as is.
     */
    public static void applyLogLevel() {
        String value = System.getProperty(LOG_LEVEL_PROPERTY);
        if (value == null || value.trim().length() == 0) {
            return;
        }
        try {
            LOGGER.setLevel(Level.parse(value.trim()));
        } catch (IllegalArgumentException exception) {
            LOGGER.warning("Unknown log level " + value); //$NON-NLS-1$
        }
    }

    /** Creates a new, unstarted bundle activation manager; the id names it in messages. */
    public IBundleActivationManager createBundleActivationManager(String id) {
        return new BundleActivationManager(id);
    }

    /** Creates an unregistered record that registers the service object as it is. */
    public IExportServiceRecord createExportServiceRecord(BundleContext context, String name, Object service, Dictionary<String, ?> properties) {
        return new ExportServiceRecord(context, name, service, properties);
    }

    /** Creates an unregistered record that registers a proxy for the interface, backed by the handler's service. */
    public IExportProxyServiceRecord createExportProxyServiceRecord(BundleContext context, Class<?> serviceInterface, IProxyServiceHandler handler, Dictionary<String, ?> properties) {
        return new ExportProxyServiceRecord(context, serviceInterface, handler, properties);
    }
}
