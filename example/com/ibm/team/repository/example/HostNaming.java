package com.ibm.team.repository.example;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;

import org.osgi.framework.BundleContext;

import com.ibm.team.repository.jndi.IJNDIService;

/**
 * The host's JNDI, as an application server would give it: a read-only naming context over
 * fixed bindings (only <code>lookup</code> and <code>close</code>), handed out by the
 * {@link IJNDIService} the host registers.
 */
final class HostNaming implements InvocationHandler {

    private final Map<String, Object> bindings;

    private HostNaming(Map<String, Object> bindings) {
        this.bindings = bindings;
    }

    /**
     * Registers an {@link IJNDIService} whose context binds the user realm as
     * <code>java:comp/env/UserRealm</code>; nothing when there is no realm.
     *
     * @param context the framework's context
     * @param realm the host's user realm, or <code>null</code>
     */
    static void registerJNDIService(BundleContext context, Object realm) {
        // Without a realm no IJNDIService is registered at all.
        if (realm != null) {
            final Context env = context(Collections.<String, Object>singletonMap("UserRealm", realm)); //$NON-NLS-1$
            // Names are matched whole, not split at '/': the realm is reached by looking up
            // java:comp/env in the root, then UserRealm in the context that returns.
            final Context root = context(Collections.<String, Object>singletonMap("java:comp/env", env)); //$NON-NLS-1$
            // Every call of the service hands out the same root context.
            context.registerService(IJNDIService.class, () -> root, null);
        }
    }

    private static Context context(Map<String, Object> bindings) {
        return (Context) Proxy.newProxyInstance(HostNaming.class.getClassLoader(), new Class<?>[] {Context.class},
                new HostNaming(bindings));
    }

    /** {@inheritDoc} */
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // Object's own methods also reach the handler through the proxy; they use identity, so two
        // contexts are equal only when they are the same proxy.
        switch (method.getName()) {
        case "lookup": //$NON-NLS-1$
            // The name is taken as text, so a Name argument goes through its toString; an unbound
            // name throws instead of returning null.
            Object value = bindings.get(String.valueOf(args[0]));
            if (value == null) {
                throw new NameNotFoundException(String.valueOf(args[0]));
            }
            return value;
        case "close": //$NON-NLS-1$
            return null;
        case "toString": //$NON-NLS-1$
            return "HostNaming" + bindings.keySet(); //$NON-NLS-1$
        case "hashCode": //$NON-NLS-1$
            return System.identityHashCode(proxy);
        case "equals": //$NON-NLS-1$
            return proxy == args[0];
        // Every other Context method, binding included, is refused, which keeps the context
        // read-only.
        default:
            throw new OperationNotSupportedException(method.getName());
        }
    }
}
