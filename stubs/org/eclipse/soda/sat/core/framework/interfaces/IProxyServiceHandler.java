// Stand-in for Eclipse SAT's IProxyServiceHandler: written for this project from its callers.
package org.eclipse.soda.sat.core.framework.interfaces;

import java.lang.reflect.Method;

/**
 * Supplies the real service behind an exported proxy and brackets every call made on it.
 */
public interface IProxyServiceHandler {

    /** Creates the real service; called once, on the first call made on the proxy. */
    public Object createService();

    /** Called before each call on the real service; if it throws, neither the call nor postInvoke happen. Returns data for postInvoke. */
    public Object preInvoke(Object object, Method method, Object[] args);

    /** Called after each call whose preInvoke returned, with what the call threw (or null) and preInvoke's data. */
    public void postInvoke(Object object, Method method, Object[] args, Throwable throwable, Object data);
}
