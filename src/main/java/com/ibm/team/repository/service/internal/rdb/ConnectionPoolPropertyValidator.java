/*
 * Checks database configuration properties and returns a map from property key to an error or
 * warning status; an empty map means no problem was found. A blank db.type ends the check at once.
 * Otherwise the vendor is license-checked and its provider looked up, and without a provider the
 * method stops. db.type then selects JDBC or J2EE checks. With fast set, only the presence and
 * consistency of values are checked. Otherwise a test connection is opened, straight from the
 * provider or from a named data source through the JNDI service, and validateConnection confirms
 * the database exists for the provider. All steps add to one shared map, and some are skipped once
 * it has entries.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ConnectionPoolPropertyValidator extends
        AbstractRepositoryConfigurationPropertyValidator {

    private static final Log LOG = LogFactory.getLog(ConnectionPoolService.class);

    /**
     * fast skips opening any test connection; only the property values themselves are examined.
     */
    public Map<String, IStatus> validateProperties(final Map<String, Object> properties, boolean fast) {
        String dbType = (String) properties.get("db.type"); //$NON-NLS-1$

        // Returns an immutable single-entry map, so no other property is examined when db.type is
        // missing or only whitespace.
        if (dbType == null || dbType.trim().length() == 0)
            return Collections.singletonMap("db.type", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.dbTYpeMustBeSet"))); //$NON-NLS-1$ //$NON-NLS-2$

        Map<String, IStatus> status = new HashMap<String, IStatus>();
        
        IDbProvider provider = validateVendor(properties, status);
        // Any vendor or license problem is returned alone; the type-specific checks need a
        // provider.
        if (provider == null)
            return status;
        
        // The comparison is case-sensitive, so a value such as "jdbc" is reported as an unknown
        // type.
        if (dbType.equals("JDBC")) { //$NON-NLS-1$
            validateJDBCProperties(properties, status, provider, fast);
        } else if (dbType.equals("J2EE")) { //$NON-NLS-1$
            validateJ2EEProperties(properties, status, provider, fast);
        } else {
            String message = NLS.bind(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.dbTypeIsNotKnown"), dbType); //$NON-NLS-1$
            status.put("db.type", createError(message)); //$NON-NLS-1$
        }
        return status;
    }

    private void validateJ2EEProperties(final Map<String, Object> properties, Map<String, IStatus> status, IDbProvider provider, boolean fast) {
        String dataSourceName = (String) properties.get("db.j2ee.dataSource"); //$NON-NLS-1$
        if (dataSourceName == null || dataSourceName.trim().length() == 0)
            status.put("db.j2ee.dataSource", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.datasourceMustBeJ2ee"))); //$NON-NLS-1$ //$NON-NLS-2$
        else if (!fast) {
            try {
                final BundleContext bundleContext = RepoServiceBundleActivator.getBundleContext();
                final ServiceReference serviceReference = bundleContext.getServiceReference(IJNDIService.class.getName());
                // A missing JNDI service is thrown rather than recorded here, so the catch below
                // files it under the data source key.
                if (serviceReference == null)
                    throw new TeamRepositoryException("The initial JNDI context could not be found");
                final IJNDIService service = (IJNDIService)bundleContext.getService(serviceReference);
                if (service == null)
                    throw new TeamRepositoryException("The initial JNDI context could not be found");
                // The test connection is only attempted when no status has been recorded yet.
                if (status.isEmpty()) {
                    try {
                        DataSourceConnectionPool pool = new DataSourceConnectionPool(dataSourceName,service);
                        Connection connection = pool.getConnection();
                        try {
                            validateConnection(provider, connection, status);
                        } finally {
                            // The connection goes back to the pool even if validation throws. The
                            // JNDI service reference is released by the outer finally.
                            pool.releaseConnection(connection);
                        }
                        pool.close();
                    } finally {
                        bundleContext.ungetService(serviceReference);
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including failures inside pool creation, becomes an error on the
                // data source key with the exception's message as its text.
                status.put("db.j2ee.dataSource", createError(e.getMessage())); //$NON-NLS-1$
                return;
            }
        }
    }

    private void validateJDBCProperties(final Map<String, Object> properties, Map<String, IStatus> status, IDbProvider provider, boolean fast) {
        String connectionLocation = (String) properties.get("db.jdbc.location"); //$NON-NLS-1$
        // Empty or whitespace-only location and password values are treated as unset.
        if (connectionLocation != null && connectionLocation.trim().length() == 0)
            connectionLocation = null;
        
        String password = (String) properties.get("db.jdbc.password"); //$NON-NLS-1$
        if (password != null && password.trim().length() == 0)
            password = null;
        
        // Password and placeholder must agree. For example, a password with a location lacking
        // "{password}" gives a warning, and so does a location containing "{password}" with no
        // password.
        if (password != null) {
            if (connectionLocation == null || !connectionLocation.contains("{password}")) { //$NON-NLS-1$
                String message = NLS.bind(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.passwordIsSet"), "{password}"); //$NON-NLS-1$ //$NON-NLS-2$
                status.put("db.jdbc.password", createWarning(message)); //$NON-NLS-1$
            }
        } else if (connectionLocation != null && connectionLocation.contains("{password}")) { //$NON-NLS-1$
            String message = NLS.bind(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.passwordIsNotSet"), "{password}"); //$NON-NLS-1$ //$NON-NLS-2$
            status.put("db.jdbc.password", createWarning(message)); //$NON-NLS-1$
        }
        // Even a warning stops here, so neither the default location nor a test connection is
        // tried while the password settings disagree.
        if (!status.isEmpty())
            return;
        
        if (connectionLocation == null) {
            // With no location given, the provider's default is used. If the provider has none,
            // that is an error, but non-fast validation still continues to the null check below.
            connectionLocation = provider.getDefaultConnectionLocation();
            if (connectionLocation == null) {
                status.put("db.jdbc.location", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.defaultLocation"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        if (fast) return;
        
        // Only non-fast validation reaches this point, so only the test connection uses the
        // location with the password merged in.
        connectionLocation = ConnectionPoolService.mergePasswordIntoLocation(connectionLocation, password);

        // Create a test connection.
        if (connectionLocation != null) {
            Connection connection = null;
            try {
                try {
                    connection = provider.getConnection(connectionLocation);
                    // The provider returning null instead of throwing is reported as a location
                    // format error.
                    if (connection == null)
                        status.put("db.jdbc.location", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.formatLocation"))); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (IllegalStateException e) {
                    status.put("db.jdbc.location", createError(e.getMessage(), 2, e)); //$NON-NLS-1$
                }
                if (connection != null){
                    try {
                        validateConnection(provider, connection, status);
                    } finally {
                        connection.close();
                    }
                }
            } catch (SQLException e) {
                // A SQLException from connecting or closing is recorded only as a warning,
                // replacing any earlier entry on the location key.
                status.put("db.jdbc.location", createWarning(e.getMessage())); //$NON-NLS-1$
            }
        }
    }

    private IDbProvider validateVendor(final Map<String, Object> properties, Map<String, IStatus> status) {
        IDbProvider provider = null;
        String vendorName = (String) properties.get("db.vendor"); //$NON-NLS-1$
        if (vendorName == null || vendorName.trim().length() == 0) {
            status.put("db.vendor", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.propertyMustBeSet"))); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            try {
                // The license key is the vendor name lower-cased and appended to a fixed prefix;
                // vendor "Xyz" gives "com.ibm.team.repository.support.xyz".
                getLicenseChecker().assertLicense(new StringBuilder("com.ibm.team.repository.support.").append(vendorName.toLowerCase()).toString());
            
                try {
                    provider = DbProviderRegistry.INSTANCE.getProvider(vendorName);
                } catch (final Throwable e) {
                    // A failed lookup leaves provider null, so validateProperties returns with
                    // only this entry.
                    status.put("db.vendor", createError(e.getMessage(), 2, e)); //$NON-NLS-1$
                }
            } catch (LicenseNotGrantedException exp) {
                String message = NLS.bind(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.VendorNotAllowedByLicense"), vendorName); //$NON-NLS-1$
                status.put("db.vendor", createError(message, exp)); //$NON-NLS-1$
            }
        }
        return provider;
    }

    /**
     * Check to make sure the database has been configured for Jazz.
     */
    private void validateConnection(IDbProvider provider, Connection connection, Map<String, IStatus> status) {
        try {
            // This is also used for the J2EE path, yet its results are always filed under the
            // db.jdbc.location key.
            if (!DatabaseStateService.databaseExists(provider, connection)) {
                String message = Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.DatabaseNotConfiguredForJazz"); //$NON-NLS-1$
                // Passes 3 as the second argument, unlike the 2 used below when the check itself
                // fails.
                IStatus error = createError(message, 3);
                status.put("db.jdbc.location", error); //$NON-NLS-1$
            }
        } catch (InternalRepositoryException e) {
            // The failure is logged with its cause and also reported to the caller as an error on
            // the location key.
            LOG.warn(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.ConnectionValidationFailed"), e); //$NON-NLS-1$
            String message = Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.FailedToCheckIfDbIsConfiguredForJazz"); //$NON-NLS-1$
            status.put("db.jdbc.location", createError(message, 2, e)); //$NON-NLS-1$
        }
    }    
}
