/*
 * Maps the configured registry type to a registry supplied by an OSGi-registered
 * IUserRegistryProvider and hands each user and group request to that registry. Each
 * registry-backed call looks the registry up again through getUserRegistry, and nothing is cached
 * between calls. The private getters add checks in layers: getRegistryOrNull turns lookup failures
 * into null for the capability queries, getRegistryNotNull throws when there is no registry, and
 * the writeable and queryable variants also refuse a registry lacking that capability before the
 * operation reaches it. Application groups come from the permission service constants rather than
 * the registry, and synchronization goes to an LDAP sync service when one is registered.
 */
package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.UnknownUserRegistryException;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.userregistry.ldap.ILDAPNightlySyncService;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider;

import java.util.Arrays;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The external user registry service. The <code>user.registry.type</code> configuration
 * property names the registry type; every type except <code>UNSUPPORTED</code> is served by the
 * user registry provider declared with that type (<code>DETECT</code>: the first provider that
 * detects its registry). Without a registry the service answers as a registry that can be
 * neither searched nor changed.
 */
public class ExternalUserRegistryService extends AbstractService implements IExternalUserRegistryService,
        IInternalUserRegistryService {

    /**
     * The configuration property naming the registry type.
     */
    public static final String USER_REGISTRY_TYPE = "user.registry.type"; //$NON-NLS-1$

    /**
     * The registry type of a server without a user registry.
     */
    public static final String UNSUPPORTED = "UNSUPPORTED"; //$NON-NLS-1$

    /**
     * The service property naming the registry type a user registry provider serves.
     */
    public static final String PROVIDER_TYPE = "userRegistryType"; //$NON-NLS-1$

    /**
     * Compared ignoring case; it picks the first provider whose isRegistryDetected answers true,
     * whatever type that provider declares.
     */
    private static final String DETECT = "DETECT"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     */
    public String getExternalRegistryType() {
        String type = getStringConfigProperty(USER_REGISTRY_TYPE);
        // A null, empty or blank value becomes UNSUPPORTED; otherwise the value is trimmed but its
        // case is kept, so " Ldap " yields "Ldap", and later comparisons ignore case.
        return type == null || type.trim().length() == 0 ? UNSUPPORTED : type.trim();
    }

    /**
     * Returns the registry of the provider declared for the configured type (the provider's
     * <code>userRegistryType</code> service property); <code>DETECT</code> takes the first
     * provider that detects its registry.
     */
    public IUserRegistry getUserRegistry() throws TeamRepositoryException {
        String type = getExternalRegistryType();
        BundleContext context = RepoServiceBundleActivator.getBundleContext();
        // Without a bundle context no provider can be reached, so the service answers as if no
        // registry were configured.
        if (type.equalsIgnoreCase(UNSUPPORTED) || context == null) {
            return null;
        }
        ServiceReference<?>[] references;
        try {
            // A null filter matches every provider, and the framework answers null rather than an
            // empty array when there is none, which is why the loop tests references for null;
            // with no filter text an InvalidSyntaxException is not expected, so it is rethrown
            // unchecked.
            references = context.getServiceReferences(IUserRegistryProvider.class.getName(), null);
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        boolean detect = type.equalsIgnoreCase(DETECT);
        for (int i = 0; references != null && i < references.length; i++) {
            // For a named type, providers whose userRegistryType differs, ignoring case, are
            // skipped; String.valueOf turns a missing property into the text "null".
            if (!detect && !type.equalsIgnoreCase(String.valueOf(references[i].getProperty(PROVIDER_TYPE)))) {
                continue;
            }
            // getService can answer null when the provider has gone away meanwhile; the finally
            // block releases the reference on every path, including a return or an exception from
            // getRegistry.
            IUserRegistryProvider provider = (IUserRegistryProvider) context.getService(references[i]);
            try {
                if (provider != null && (!detect || provider.isRegistryDetected())) {
                    // References are tried in the order the framework returns them, so when
                    // several providers match, the first one wins.
                    return provider.getRegistry();
                }
            } finally {
                context.ungetService(references[i]);
            }
        }
        // No matching or detecting provider gives the same null as UNSUPPORTED.
        return null;
    }

    /**
     * Used only by the capability queries, so a failed lookup is logged as a warning and reads as
     * false there instead of propagating.
     */
    private IUserRegistry getRegistryOrNull() {
        try {
            return getUserRegistry();
        } catch (TeamRepositoryException e) {
            getLog().warn("The user registry could not be created", e); //$NON-NLS-1$
            return null;
        }
    }

    private IUserRegistry getRegistryNotNull() throws TeamRepositoryException {
        IUserRegistry registry = getUserRegistry();
        if (registry == null) {
            // The message carries the resolved type, for example UNSUPPORTED when the property is
            // blank.
            throw new UnknownUserRegistryException("The server has no user registry of type " + getExternalRegistryType()); //$NON-NLS-1$
        }
        return registry;
    }

    private IUserRegistry getWriteableRegistry() throws TeamRepositoryException {
        IUserRegistry registry = getRegistryNotNull();
        if (!registry.isWriteable()) {
            throw new TeamRepositoryException("The user registry cannot be changed"); //$NON-NLS-1$
        }
        return registry;
    }

    private IUserRegistry getQueryableRegistry() throws TeamRepositoryException {
        IUserRegistry registry = getRegistryNotNull();
        if (!registry.isQueryable()) {
            throw new TeamRepositoryException("The user registry cannot be searched"); //$NON-NLS-1$
        }
        return registry;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isExternalRegistryWriteable() {
        IUserRegistry registry = getRegistryOrNull();
        return registry != null && registry.isWriteable();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isExternalRegistryQueryable() {
        IUserRegistry registry = getRegistryOrNull();
        return registry != null && registry.isQueryable();
    }

    /**
     * {@inheritDoc}
     */
    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
        IUserRegistry registry = getUserRegistry();
        // No registry yields an empty array instead of an error, though a failing lookup still
        // throws.
        return registry == null ? new String[0] : registry.listAllReadOnlyAttributes();
    }

    /**
     * Fetches a user; the result holds no user when the registry does not know the id.
     */
    public FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException {
        FetchUserDTO result = RepositoryFactory.eINSTANCE.createFetchUserDTO();
        // The result DTO is created first; an unknown id, and also a registry answering null, both
        // leave it without a user, while a missing registry throws.
        IUserRegistry registry = getRegistryNotNull();
        try {
            result.setExternaluser(registry.fetchUser(userId));
        } catch (UnknownUserException e) {
            result.setExternaluser(null);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public ExternalUsersDTO findUsersByName2(String name) throws TeamRepositoryException {
        return toDTO(getQueryableRegistry().findUsersByName(name));
    }

    /**
     * {@inheritDoc}
     */
    public ExternalUsersDTO findUsersByAnyName2(String name) throws TeamRepositoryException {
        return toDTO(getQueryableRegistry().findUsersByAnyName(name));
    }

    @SuppressWarnings("unchecked")
    private ExternalUsersDTO toDTO(IExternalUser[] users) {
        ExternalUsersDTO result = RepositoryFactory.eINSTANCE.createExternalUsersDTO();
        if (users != null) {
            // A null array leaves the DTO's user list empty.
            result.getExternalUsers().addAll(Arrays.asList(users));
        }
        return result;
    }

    /**
     * The application groups are the server's permission groups.
     */
    public IExternalGroup[] listApplicationGroups2() throws TeamRepositoryException {
        // Builds one group per ALL_GROUPS entry, in the same order; each anonymous group keeps its
        // name in the final local, and no registry is needed.
        IExternalGroup[] groups = new IExternalGroup[IPermissionService.ALL_GROUPS.length];
        for (int i = 0; i < groups.length; i++) {
            final String name = IPermissionService.ALL_GROUPS[i];
            groups[i] = new IExternalGroup() {
                public String getName() {
                    return name;
                }
            };
        }
        return groups;
    }

    /**
     * {@inheritDoc}
     */
    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        return getQueryableRegistry().fetchGroupsForUser(userId);
    }

    /**
     * {@inheritDoc}
     */
    public void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups)
            throws TeamRepositoryException {
        // The service takes the password second, while the registry takes it fourth, after the
        // email address, so the arguments are reordered here.
        getWriteableRegistry().addExternalUser(userId, name, emailAddress, password, groups);
    }

    /**
     * {@inheritDoc}
     */
    public void updateExternalUser(String userId, String name, String emailAddress, String[] groups)
            throws TeamRepositoryException {
        getWriteableRegistry().updateExternalUser(userId, name, emailAddress, groups);
    }

    /**
     * {@inheritDoc}
     */
    public void removeFromGroup(String userOrGroupId, String groupId) throws TeamRepositoryException {
        getWriteableRegistry().removeFromGroup(userOrGroupId, groupId);
    }

    /**
     * Runs the LDAP synchronization when that service is present; other registries have nothing
     * to synchronize.
     */
    public void synchronizeUsers() throws TeamRepositoryException {
        // When no LDAP sync service is registered, the call does nothing.
        ILDAPNightlySyncService sync = (ILDAPNightlySyncService) getService(ILDAPNightlySyncService.class.getName());
        if (sync != null) {
            sync.synchronizeUsers();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void changePassword(String userId, String oldPassword, String newPassword) throws TeamRepositoryException {
        getWriteableRegistry().changePassword(userId, oldPassword, newPassword);
    }

    /**
     * {@inheritDoc}
     */
    public boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException {
        // Only an existing registry is required here; it does not need to be queryable or
        // writeable.
        return getRegistryNotNull().validateUserCredentials(userId, password);
    }
}
