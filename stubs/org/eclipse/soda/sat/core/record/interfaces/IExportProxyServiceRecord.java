// Stand-in for Eclipse SAT's IExportProxyServiceRecord: written for this project from its callers.
package org.eclipse.soda.sat.core.record.interfaces;

/**
 * An export record whose service is a proxy for an interface; the proxy creates the real service
 * through an IProxyServiceHandler on its first call and brackets every call with it.
 */
public interface IExportProxyServiceRecord extends IExportServiceRecord {

    /** Answers the interface the proxy implements. */
    public Class<?> getServiceInterface();
}
