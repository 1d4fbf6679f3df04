// Stand-in for Eclipse SAT's core bundle activator: written for this project from its callers.
package org.eclipse.soda.sat.core.internal.framework.bundle;

import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the toolkit inside the bundle that hosts it: keeps the context and applies the log level.
 */
public class Activator implements BundleActivator {
    private static volatile BundleContext bundleContext;

    /** Answers the context of the started toolkit, or null. */
    public static BundleContext getBundleContext() {
        return bundleContext;
    }

    /** {@inheritDoc} */
    public void start(BundleContext context) throws Exception {
        bundleContext = context;
        FactoryUtility.applyLogLevel();
    }

    /** {@inheritDoc} */
    public void stop(BundleContext context) throws Exception {
        bundleContext = null;
    }
}
