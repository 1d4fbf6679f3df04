/*
 * Loads service execution monitors contributed to the repository service's extension point and
 * fans each service call out to them. handleExtensionAdded instantiates each contributed class
 * into the monitors list, and handleExtensionRemoved takes it out again. Around a service method,
 * sendPreInvoke collects each monitor's returned state in a map, and sendPostInvoke later walks
 * that same map, so the caller must pass the map from the pre step to the post step. A failure in
 * any single monitor is caught and logged, and it does not stop the remaining monitors.
 */
package com.ibm.team.repository.service.internal.monitoring;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class ServiceExecutionMonitorRegistry extends ExtensionRegistryReader<AbstractServiceExecutionMonitor> implements
        IServiceExecutionMonitorRegistry<Map<AbstractServiceExecutionMonitor, Object>> {

    private static final String ELEMENT_EXECUTION_MONITOR = "serviceExecutionMonitor"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ERROR_LEVEL = "errorLevel"; //$NON-NLS-1$

    private static final String ERROR_LEVEL_INFO = "info"; //$NON-NLS-1$

    protected static Log log = LogFactory.getLog(ServiceExecutionMonitorRegistry.class);

    public static IServiceExecutionMonitorRegistry<? extends Object> INSTANCE = new ServiceExecutionMonitorRegistry();

    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_ID = "internalServiceExecutionMonitor"; //$NON-NLS-1$

    /**
     * Copy-on-write, so sendPreInvoke iterates a stable snapshot while extensions are added or
     * removed on other threads.
     */
    private List<AbstractServiceExecutionMonitor> monitors;

    protected ServiceExecutionMonitorRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
        monitors = new CopyOnWriteArrayList<AbstractServiceExecutionMonitor>();
        // When the repository bundle is present under OSGi, a listener stops this registry once
        // that bundle reports STOPPED; without the bundle, no listener is registered.
        Bundle b = Platform.getBundle(REPO_PLUGIN_ID);
        if (b != null) {
            // if the bundle is stopped then automatically stop this registry
            b.getBundleContext().addBundleListener(new BundleListener() {
                public void bundleChanged(BundleEvent event) {
                    if (event.getType() == BundleEvent.STOPPED
                            && REPO_PLUGIN_ID.equals(event.getBundle().getSymbolicName())) {
                        ServiceExecutionMonitorRegistry.this.stop();
                    }
                }
            });
        }

        // Runs after the monitors list is created, because handleExtensionAdded writes to that
        // list.
        start();
    }

    protected AbstractServiceExecutionMonitor handleExtensionAdded(IConfigurationElement element) {
        if (element.getName().equals(ELEMENT_EXECUTION_MONITOR) == false) {
            throw new IllegalArgumentException(NLS.bind(
                    "The configuration element was not named \"{0}\" as expected", ELEMENT_EXECUTION_MONITOR)); //$NON-NLS-1$ 
        }
        String monitorClass = element.getAttribute(ATTRIBUTE_CLASS);
        if (monitorClass == null) {
            throw new IllegalArgumentException(NLS.bind(
                    "The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_CLASS)); //$NON-NLS-1$
        }
        try {
            AbstractServiceExecutionMonitor monitor = (AbstractServiceExecutionMonitor) element.createExecutableExtension(ATTRIBUTE_CLASS);
            monitors.add(monitor);
            return monitor;
        } catch (CoreException e) {
            String message = NLS.bind(Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToCreateMonitor"), //$NON-NLS-1$
                    monitorClass);
            // A contribution marked errorLevel info (in any letter case) is only logged at info
            // level and yields null instead of a monitor; any other contribution that cannot be
            // created is logged as a warning and rethrown as IllegalArgumentException.
            if (ERROR_LEVEL_INFO.equalsIgnoreCase(element.getAttribute(ATTRIBUTE_ERROR_LEVEL))) {
                log.info(message, e);
                return null;
            }
            log.warn(message, e);
            throw new IllegalArgumentException(message, e);
        }
    }

    protected void handleExtensionRemoved(IConfigurationElement element, AbstractServiceExecutionMonitor monitor)
            throws Exception {
        // A null monitor comes from an info-level creation failure above and was never added to
        // the list.
        if (monitor == null) {
            return;
        }
        monitors.remove(monitor);
    }

    public Map<AbstractServiceExecutionMonitor, Object> sendPreInvoke(Object serviceImpl, Method method, Object[] args) {
        // Only monitors whose preInvoke returns normally get an entry. A null result is still
        // stored, so that monitor's postInvoke runs with null state, while a monitor that throws
        // is left out and gets no postInvoke.
        Map<AbstractServiceExecutionMonitor, Object> state = new HashMap<AbstractServiceExecutionMonitor, Object>(monitors.size());
        for (AbstractServiceExecutionMonitor monitor : monitors) {
            try {
                Object result = monitor.preInvoke(serviceImpl, method, args);
                state.put(monitor, result);
            } catch (Throwable t) {
                log.error(Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToExecutePreInvoke"), //$NON-NLS-1$
                        t);
            }
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    public void sendPostInvoke(Map<AbstractServiceExecutionMonitor, Object> state, Object serviceImpl, Method method,
            Object[] args, Throwable error) {
        // The entries come from a HashMap, so postInvoke calls follow hash order, not the order in
        // which the monitors were registered.
        for (Map.Entry<AbstractServiceExecutionMonitor, Object> entry : state.entrySet()) {
            try {
                entry.getKey().postInvoke(entry.getValue(), serviceImpl, method, args, error);
            } catch (Throwable t) {
                // A monitor can supply its own failure text; null falls back to the generic
                // message.
                String message = entry.getKey().getPostInvokeFailureMessage();
                if (message == null) {
                    message = Messages.getServerString("ServiceExecutionMonitorRegistry.FailedToExecutePostInvoke"); //$NON-NLS-1$
                }
                log.error(message, t);
            }
        }
    }

}
