package com.ibm.team.repository.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.UserIdentity;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;

/**
 * The host's Jetty login service: it checks user names and passwords with the server's user
 * registry (the one <code>user.registry.type</code> names) and gives each user, as roles, the
 * permission groups (JazzAdmins, JazzUsers, JazzGuests) the registry lists for the user.
 */
public class RegistryLoginService implements LoginService {

    /** The OAuth authorize step, which a logged-in user answers. */
    private static final Pattern AUTHORIZE_PATH = Pattern.compile("^/(secure/)?oauth-authorize"); //$NON-NLS-1$

    private IdentityService identityService = new DefaultIdentityService();

    /**
     * @return a security handler that authenticates requests with HTTP Basic through this login
     *         service when they carry Basic credentials, and asks for them on the OAuth
     *         authorize step; other requests stay anonymous
     */
    public static ConstraintSecurityHandler createSecurityHandler() {
        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        security.setLoginService(new RegistryLoginService());
        security.setAuthenticator(new BasicAuthenticator() {
            @Override
            public Authentication validateRequest(ServletRequest request, ServletResponse response, boolean mandatory)
                    throws ServerAuthException {
                HttpServletRequest http = (HttpServletRequest) request;
                String header = http.getHeader(HttpHeader.AUTHORIZATION.asString());
                // Matched without case against the six characters of the scheme and its space.
                boolean given = header != null && header.regionMatches(true, 0, "Basic ", 0, 6); //$NON-NLS-1$
                boolean authorize = AUTHORIZE_PATH.matcher(http.getServletPath() + http.getPathInfo()).find();
                // Forcing authentication when Basic credentials are sent makes wrong ones draw a
                // 401 challenge instead of passing as anonymous; the authorize step always asks.
                return super.validateRequest(request, response, mandatory || given || authorize);
            }
        });
        return security;
    }

    /** {@inheritDoc} */
    public String getName() {
        // BasicAuthenticator sends this name as the realm of its challenge.
        return "Team Server"; //$NON-NLS-1$
    }

    /**
     * @return the user with the permission groups as roles, or <code>null</code> when the
     *         registry refuses the credentials or cannot be reached
     */
    public UserIdentity login(String userId, Object credentials, ServletRequest request) {
        // A missing id or password is refused without asking the registry.
        if (userId == null || credentials == null) {
            return null;
        }
        try {
            IExternalUserRegistryService registry = OsgiServicesManager.INSTANCE.getServiceByClass(IExternalUserRegistryService.class);
            if (!registry.validateUserCredentials(userId, credentials.toString())) {
                return null;
            }
            List<String> roles = new ArrayList<String>(Arrays.asList(registry.fetchGroupsForUser(userId)));
            // Only the permission groups stay as roles; any other group the registry lists is
            // dropped.
            roles.retainAll(Arrays.asList(IPermissionService.ALL_GROUPS));
            // The identity holds no password; the registry checked it once above.
            AbstractLoginService.UserPrincipal principal = new AbstractLoginService.UserPrincipal(userId, null);
            Subject subject = new Subject();
            subject.getPrincipals().add(principal);
            return identityService.newUserIdentity(subject, principal, roles.toArray(new String[roles.size()]));
        } catch (TeamRepositoryException | TeamServiceRegistryException e) {
            // Registry errors are logged and treated like refused credentials.
            LogFactory.getLog(RegistryLoginService.class).warn("The user registry cannot check " + userId, e); //$NON-NLS-1$
            return null;
        }
    }

    /** {@inheritDoc} */
    public boolean validate(UserIdentity user) {
        // An identity is never checked again after login.
        return true;
    }

    /** {@inheritDoc} */
    public IdentityService getIdentityService() {
        return identityService;
    }

    /** {@inheritDoc} */
    public void setIdentityService(IdentityService service) {
        identityService = service;
    }

    /** {@inheritDoc} */
    public void logout(UserIdentity user) {
        // nothing is kept per user
    }
}
