/*
 * Finds the realm object bound under java:comp/env/UserRealm through the platform JNDI service. It
 * wraps that object in a TeamRealmProxy using an InvocationHandlerFactory keyed by the realm's
 * runtime class name, and hands the proxy to a new JettyUserRegistry. isRegistryDetected runs the
 * same lookup and reports any failure as false after debug logging.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.invoke.InvocationHandlerFactory;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

public class JettyUserRegistryProvider extends AbstractUserRegistryProvider {


    /**
     * A missing JNDI service or a naming failure surfaces as RuntimeException; each call repeats
     * the lookup and builds a new proxy, with nothing cached.
     */
    private TeamRealmProxy initRealm() {
        Object userRealm = null;
        try {
            IJNDIService jndiService = getService(IJNDIService.class);
            if (jndiService == null) {
                throw new RuntimeException("Unable to obtain JNDI service");
            }

            Context initCtx = jndiService.getInitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            userRealm = envCtx.lookup("UserRealm");
        } catch (NamingException e) {
            throw new RuntimeException("Unable to lookup Jetty user database", e);
        }
        // The realm's concrete class name keys the factory, so TeamRealmProxy calls are matched to
        // whatever class is actually bound in JNDI.
        InvocationHandlerFactory factory = createInvocationHandlerFactory(userRealm.getClass().getName());
        return (TeamRealmProxy) factory.wrap(userRealm);
    }

    private InvocationHandlerFactory createInvocationHandlerFactory(String realmClassName) {
        // The two maps mirror each other, proxy interface to instance class name and back. The
        // ServletRequest pair sits beside the realm pair, matching the JettyHttpRequestProxy
        // parameter of authenticate.
        Map<Class, String> proxyClassToInstanceClassName = new HashMap<Class, String>(10);
        // Jetty 9.4 has no HashUserRealm: the realm is the store bound in JNDI, with its methods.
        proxyClassToInstanceClassName.put(TeamRealmProxy.class, realmClassName);
        proxyClassToInstanceClassName.put(JettyHttpRequestProxy.class, "javax.servlet.ServletRequest");

        Map<String, Class> instanceClassNameToProxyClass = new HashMap<String, Class>(10);
        instanceClassNameToProxyClass.put( realmClassName, TeamRealmProxy.class);
        instanceClassNameToProxyClass.put( "javax.servlet.ServletRequest", JettyHttpRequestProxy.class);

        return new InvocationHandlerFactory(proxyClassToInstanceClassName, instanceClassNameToProxyClass);
    }

    @Override
    public boolean isRegistryDetected() {
        // Throwable is caught, so the RuntimeException from initRealm and errors such as a failed
        // cast all yield false instead of propagating.
        try {
            TeamRealmProxy proxy = initRealm();
            if (proxy != null)
                return true;
        } catch (Throwable e) {
            getLog().debug(
                    "The registry was not detected beacuse of the following exception",
                    e);
        }
        return false;
    }
    @Override
    protected IUserRegistry createRegistry() throws TeamRepositoryException {
        // Lookup failures propagate here as RuntimeException, not TeamRepositoryException.
        TeamRealmProxy realm = initRealm();
        JettyUserRegistry jettyRegistry = new JettyUserRegistry(realm);
        return jettyRegistry;
    }
}
