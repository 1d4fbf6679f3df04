// Stand-in for Eclipse SAT's export proxy service record: written for this project from its callers.
package org.eclipse.soda.sat.core.internal.record;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Dictionary;

import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.record.interfaces.IExportProxyServiceRecord;
import org.osgi.framework.BundleContext;

/**
 * Exports a java.lang.reflect.Proxy for an interface. The proxy asks the handler for the real
 * service on its first call; every call then goes handler.preInvoke, the real method,
 * handler.postInvoke (with what the call threw and what preInvoke returned).
 */
public class ExportProxyServiceRecord extends ExportServiceRecord implements IExportProxyServiceRecord {
    private final Class<?> serviceInterface;

    /** Creates a record whose service is a proxy for the interface, backed by the handler. */
    public ExportProxyServiceRecord(BundleContext context, Class<?> serviceInterface, IProxyServiceHandler handler, Dictionary<String, ?> properties) {
        super(context, serviceInterface.getName(), null, properties);
        this.serviceInterface = serviceInterface;
        ClassLoader loader = serviceInterface.getClassLoader();
        setService(Proxy.newProxyInstance(loader, new Class<?>[] { serviceInterface }, new Handler(handler)));
    }

    /** {@inheritDoc} */
    public Class<?> getServiceInterface() {
        return serviceInterface;
    }

    private static final class Handler implements InvocationHandler {
        private final IProxyServiceHandler handler;
        private Object service;

        Handler(IProxyServiceHandler handler) {
            this.handler = handler;
        }

        private synchronized Object getService() {
            if (service == null) {
                service = handler.createService();
            }
            return service;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object target = getService();
            if (target == null) {
                throw new IllegalStateException("No service behind proxy for " + method.getDeclaringClass().getName()); //$NON-NLS-1$
            }
            Object[] actualArgs = args;
            // equals is asked of the real service, so a proxy is compared by what it stands for.
            if ("equals".equals(method.getName()) && args != null && args.length == 1 && args[0] != null //$NON-NLS-1$
                    && Proxy.isProxyClass(args[0].getClass()) && Proxy.getInvocationHandler(args[0]) instanceof Handler) {
                actualArgs = new Object[] { ((Handler) Proxy.getInvocationHandler(args[0])).getService() };
            }
            Object data = handler.preInvoke(target, method, args);
            Throwable throwable = null;
            try {
                return method.invoke(target, actualArgs);
            } catch (InvocationTargetException exception) {
                throwable = exception.getCause();
                throw throwable;
            } catch (Throwable exception) {
                throwable = exception;
                throw exception;
            } finally {
                handler.postInvoke(target, method, args, throwable, data);
            }
        }
    }
}
