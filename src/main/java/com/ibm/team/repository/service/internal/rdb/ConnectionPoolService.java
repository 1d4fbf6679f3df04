package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.slowdown.ConnectionSlowdownWrapper;
import com.ibm.team.repository.service.internal.property.IRepositoryServicePropertyConstants;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

import java.sql.Connection;
import java.sql.SQLException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The connection pool of the repository database. It is configured by the db.* properties: the
 * vendor picks the database provider, and the type either a JDBC location (with an optional
 * password merged into its {password} placeholder) or the JNDI name of a data source of the
 * application server. The vendor is checked against the installed licenses by the
 * configuration's validator (ConnectionPoolPropertyValidator) before the service activates.
 */
public class ConnectionPoolService extends AbstractService implements IConnectionPoolService {

    /** Either JDBC or J2EE. */
    public static final String PROPERTY_DB_TYPE = "db.type"; //$NON-NLS-1$
    /** The password merged into the JDBC location. */
    public static final String PROPERTY_DB_JDBC_PASSWORD = "db.jdbc.password"; //$NON-NLS-1$
    /** The JNDI name of the data source, for the J2EE type. */
    public static final String PROPERTY_DB_J2EE_DATASOURCE = "db.j2ee.dataSource"; //$NON-NLS-1$
    /** The most connections the JDBC pool opens. */
    public static final String PROPERTY_POOL_SIZE = "db.jdbc.pool.size"; //$NON-NLS-1$
    /** How long, in milliseconds, a request waits for a free connection of the JDBC pool. */
    public static final String PROPERTY_POOL_WAIT = "db.jdbc.pool.wait"; //$NON-NLS-1$

    static final String PASSWORD_PLACEHOLDER = "{password}"; //$NON-NLS-1$
    /**
     * Used when db.jdbc.pool.size is unset.
     */
    static final int DEFAULT_POOL_SIZE = 128;
    /**
     * 180000 ms, that is 3 minutes, used when db.jdbc.pool.wait is unset.
     */
    static final int DEFAULT_POOL_WAIT = 180000;

    /**
     * Volatile so that other threads calling the getters see what activate sets and the null that
     * deactivate leaves.
     */
    private volatile IDbProvider provider;
    private volatile IConnectionPool pool;
    /** The JDBC location with the password merged in; null for a data source. */
    private String databaseLocation;

    /**
     * Puts the password in place of the {password} placeholder of a JDBC location.
     *
     * @param location the location, or null
     * @param password the password, or null to keep the location as it is
     * @return the location with the password
     */
    public static String mergePasswordIntoLocation(String location, String password) {
        // With a null password the placeholder stays in the location. String.replace replaces
        // every occurrence, so "u={password};p={password}" with "pw" gives "u=pw;p=pw".
        if (location == null || password == null) {
            return location;
        }
        return location.replace(PASSWORD_PLACEHOLDER, password);
    }

    /**
     * Finds the provider of the vendor and opens the pool.
     */
    @Override
    protected void activate() {
        super.activate();
        String vendor = getStringConfigProperty(PROPERTY_DB_JDBC_VENDOR);
        // A missing or blank vendor stops activation before any provider is looked up.
        if (vendor == null || vendor.trim().length() == 0) {
            throw new IllegalStateException(NLS.bind("The configuration property {0} must be set.", PROPERTY_DB_JDBC_VENDOR)); //$NON-NLS-1$
        }
        try {
            IDbProvider dbProvider = DbProviderRegistry.INSTANCE.getProvider(vendor);
            // Only an explicit true overrides the version check; an unset value or false keeps it.
            dbProvider.overrideDbVersionCheck(Boolean.TRUE.equals(getBooleanConfigProperty(OVERRIDE_DB_VERSION_CHECK)));
            // The provider is set before the pool opens. If opening fails, getProvider answers the
            // provider while getConnectionPool still throws.
            this.provider = dbProvider;
            // Any type other than exactly "J2EE" opens the JDBC pool, including an unset type or
            // "j2ee".
            this.pool = "J2EE".equals(getStringConfigProperty(PROPERTY_DB_TYPE)) ? openDataSourcePool() : openJdbcPool(dbProvider); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            // activate declares no checked exceptions, so the failure is rethrown unchecked with
            // its cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private IConnectionPool openJdbcPool(IDbProvider dbProvider) throws TeamRepositoryException {
        databaseLocation = mergePasswordIntoLocation(getStringConfigProperty(PROPERTY_DB_JDBC_LOCATION),
                getStringConfigProperty(PROPERTY_DB_JDBC_PASSWORD));
        // A blank location counts as none.
        if (databaseLocation != null && databaseLocation.trim().length() == 0) {
            databaseLocation = null;
        }
        // The factory is built before the default is filled in, so it gets null for an unset
        // location. Only this field gets the provider's default, which
        // getCanonicalDatabaseLocation reads.
        IConnectionFactory factory = new ConnectionFactory(dbProvider, databaseLocation);
        if (databaseLocation == null) {
            databaseLocation = dbProvider.getDefaultConnectionLocation();
        }
        // This switch comes from the repository service properties, not from this service's
        // configuration.
        if (RepositoryServiceProperties.INSTANCE.getBooleanProperty(IRepositoryServicePropertyConstants.DB_SLOWDOWN)) {
            factory = new SlowdownConnectionFactory(factory);
        }
        Integer size = getIntegerConfigProperty(PROPERTY_POOL_SIZE);
        Integer wait = getIntegerConfigProperty(PROPERTY_POOL_WAIT);
        // No range check is made here; an unset size or wait falls back to the defaults.
        return new JDBCConnectionPool(factory, size == null ? DEFAULT_POOL_SIZE : size.intValue(),
                wait == null ? DEFAULT_POOL_WAIT : wait.intValue());
    }

    private IConnectionPool openDataSourcePool() throws TeamRepositoryException {
        String dataSourceName = getStringConfigProperty(PROPERTY_DB_J2EE_DATASOURCE);
        BundleContext context = RepoServiceBundleActivator.getBundleContext();
        // A missing bundle context and a missing JNDI service both end in the same error.
        ServiceReference reference = context == null ? null : context.getServiceReference(IJNDIService.class.getName());
        IJNDIService jndi = reference == null ? null : (IJNDIService) context.getService(reference);
        if (jndi == null) {
            throw new InternalRepositoryException("The initial JNDI context could not be found"); //$NON-NLS-1$
        }
        // The name is looked up only on the first getConnection, so a wrong name fails there, not
        // here.
        return new DataSourceConnectionPool(dataSourceName, jndi);
    }

    /**
     * Closes every pooled connection.
     */
    @Override
    protected void deactivate() {
        // The field is cleared first, so callers during shutdown get the "not active" error rather
        // than the pool being closed.
        IConnectionPool oldPool = pool;
        pool = null;
        if (oldPool instanceof AbstractPool) {
            ((AbstractPool) oldPool).flushAll();
        }
        // The provider is left set after the pool closes.
        if (oldPool != null) {
            oldPool.close();
        }
        super.deactivate();
    }

    /** {@inheritDoc} */
    public IConnectionPool getConnectionPool() {
        IConnectionPool current = pool;
        if (current == null) {
            throw new IllegalStateException("The database connection pool is not active."); //$NON-NLS-1$
        }
        return current;
    }

    /** {@inheritDoc} */
    public String getLoggableDatabaseLocation() {
        return getConnectionPool().getLoggableDatabaseLocation();
    }

    /**
     * The provider's unique form of the JDBC location; for a data source, that of the URL the
     * driver reports.
     */
    public String getCanonicalDatabaseLocation() throws TeamRepositoryException {
        String location = databaseLocation;
        // For a data source the field stays null, so the URL is taken from a live connection's
        // metadata.
        if (location == null) {
            location = withCurrentConnection(new IConnectionRunnable<String>() {
                public String run(Connection connection) throws TeamRepositoryException {
                    try {
                        return connection.getMetaData().getURL();
                    } catch (SQLException e) {
                        throw new InternalRepositoryException(e);
                    }
                }
            });
        }
        return getProvider().createLocation(location).getUniqueLocationString();
    }

    /** {@inheritDoc} */
    public IDbProvider getProvider() {
        IDbProvider current = provider;
        if (current == null) {
            throw new IllegalStateException("The database connection pool is not active."); //$NON-NLS-1$
        }
        return current;
    }

    /**
     * Runs the work on a connection of its own, taken from the pool and handed back afterwards,
     * outside any transaction.
     */
    public <E> E withCurrentConnection(IConnectionRunnable<E> run) throws TeamRepositoryException {
        IConnectionPool current = getConnectionPool();
        // The connection is obtained outside the try, so release runs only for a connection
        // actually obtained. It runs even when the work throws.
        Connection connection = current.getConnection();
        try {
            return run.run(connection);
        } finally {
            current.releaseConnection(connection);
        }
    }

    /**
     * Slows down every connection of another factory, for tests of slow databases.
     */
    private static final class SlowdownConnectionFactory implements IConnectionFactory {
        private final IConnectionFactory factory;

        SlowdownConnectionFactory(IConnectionFactory factory) {
            this.factory = factory;
        }

        public Connection createConnection() throws TeamRepositoryException {
            // Every connection the wrapped factory creates is wrapped.
            return new ConnectionSlowdownWrapper(factory.createConnection());
        }

        public String getLoggableDatabaseLocation() {
            return factory.getLoggableDatabaseLocation();
        }

        public void close() {
            factory.close();
        }
    }
}
