// Stand-in for Eclipse SAT's IServiceRecord: written for this project from its callers.
package org.eclipse.soda.sat.core.record.interfaces;

/**
 * A record holding a service.
 */
public interface IServiceRecord {

    /** Answers the service object. */
    public Object getService();
}
