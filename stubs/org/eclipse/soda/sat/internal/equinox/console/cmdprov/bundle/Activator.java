// Stand-in for Eclipse SAT's Equinox console command provider activator: written for this project from its callers.
package org.eclipse.soda.sat.internal.equinox.console.cmdprov.bundle;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The toolkit's console command provider. This project uses no toolkit console commands, so it
 * registers nothing; it exists so the host can start and stop it like the original.
 */
public class Activator implements BundleActivator {

    /** {@inheritDoc} */
    public void start(BundleContext context) throws Exception {
        // no console commands to register
    }

    /** {@inheritDoc} */
    public void stop(BundleContext context) throws Exception {
        // nothing was registered
    }
}
