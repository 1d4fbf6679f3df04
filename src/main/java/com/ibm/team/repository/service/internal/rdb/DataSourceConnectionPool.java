package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Connection pool over a data source of the application server, looked up by JNDI name. The
 * server pools the connections itself: releasing a connection closes it, which hands it back.
 */
public class DataSourceConnectionPool implements IConnectionPool {

    private static final Log LOG = LogFactory.getLog(DataSourceConnectionPool.class);

    private final String dataSourceName;
    private final IJNDIService jndiService;
    /**
     * This is null until the first lookup and again after close; it is guarded by this object's
     * lock.
     */
    private DataSource dataSource;

    /**
     * Creates the pool; the data source is looked up on first use.
     *
     * @param dataSourceName the JNDI name of the data source
     * @param jndiService the service giving the initial JNDI context
     */
    public DataSourceConnectionPool(String dataSourceName, IJNDIService jndiService) {
        this.dataSourceName = dataSourceName;
        this.jndiService = jndiService;
    }

    /**
     * Synchronized so that concurrent first calls assign the data source only once. A failed
     * lookup leaves the field null, so the next call tries again.
     */
    private synchronized DataSource getDataSource() throws TeamRepositoryException {
        if (dataSource == null) {
            try {
                Object found = jndiService.getInitialContext().lookup(dataSourceName);
                // A name bound to something other than a DataSource is reported as an error rather
                // than cast.
                if (!(found instanceof DataSource)) {
                    throw new InternalRepositoryException(NLS.bind("The JNDI name {0} does not name a data source.", dataSourceName)); //$NON-NLS-1$
                }
                dataSource = (DataSource) found;
            } catch (NamingException e) {
                throw new InternalRepositoryException(NLS.bind("The data source {0} could not be found.", dataSourceName), e); //$NON-NLS-1$
            }
        }
        return dataSource;
    }

    /** {@inheritDoc} */
    public Connection getConnection() throws TeamRepositoryException {
        try {
            Connection connection = getDataSource().getConnection();
            // A null connection is turned into an error so that callers never get null.
            if (connection == null) {
                throw new InternalRepositoryException(NLS.bind("The data source {0} gave no connection.", dataSourceName)); //$NON-NLS-1$
            }
            return connection;
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind("No connection could be obtained from the data source {0}.", dataSourceName), e); //$NON-NLS-1$
        }
    }

    /** Closes the connection, which returns it to the server's pool. */
    public void releaseConnection(Connection connection) {
        // A null connection is ignored on release.
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            // A failed close is logged, not thrown, so releasing never fails.
            LOG.error("Close failed while releasing a connection.", e); //$NON-NLS-1$
        }
    }

    /** Rolls back and closes the connection. */
    public void discardConnection(Connection connection) throws InternalRepositoryException {
        if (connection == null) {
            // Unlike release, discarding a null connection is an error.
            throw new InternalRepositoryException("Database connection is null. Check database status and availiablity."); //$NON-NLS-1$
        }
        try {
            // Rollback is tried only on an open connection. A failed rollback is logged and the
            // connection is still released.
            if (!connection.isClosed()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            LOG.error("Rollback failed while discarding a connection.", e); //$NON-NLS-1$
        }
        releaseConnection(connection);
    }

    /** @return the JNDI name of the data source, which holds no credentials */
    public String getLoggableDatabaseLocation() {
        return dataSourceName;
    }

    /** Forgets the data source; the server keeps its connections. */
    public synchronized void close() {
        // After close, the next getConnection looks the data source up again.
        dataSource = null;
    }
}
