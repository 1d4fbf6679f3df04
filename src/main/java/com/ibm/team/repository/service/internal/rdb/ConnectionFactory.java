/*
 * Opens database connections for one provider and location, checks them, and stacks wrapper
 * connections on top of each one. The constructor picks a wrapper factory once: a JDBC 4 factory
 * loaded by reflection if the class loader finds it, otherwise the JDBC 3 factory. Each
 * createConnection call gets a raw connection from the provider and rejects null or closed
 * results. Until the first connection succeeds, it logs the location, the database details and a
 * version check. It then wraps the connection for statistics, error logging and, unless a property
 * turns it off, leak tracking. The one-time flag is shared by concurrent callers and guarded by
 * locking on the instance.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.IJDBCWrapperFactory;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.JDBC3WrapperFactory;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConnectionFactory implements IConnectionFactory {

	final static String CONNECTION_COULD_NOT_BE_CREATED_MSG = Messages.getServerString("ConnectionFactory.connectionCouldNotBeCreated"); //$NON-NLS-1$
	final static String CONNECTION_SUCCESSFUL_MSG = Messages.getServerString("ConnectionFactory.initialDbConnectionSuccessful"); //$NON-NLS-1$
	final static String CONNECTION_URL_MSG = Messages.getServerString("ConnectionPoolPropertyValidator.dbLocation"); //$NON-NLS-1$
	final static String CONECTION_FAILED_MSG = Messages.getServerString("ConnectionFactory.failedToConnect"); //$NON-NLS-1$
	final static String CONNECTION_CLOSED = "Database connection has been closed. Check database status and availiablity."; //$NON-NLS-1$
	final static String CONNECTION_FAILING = "Database connection is failing. Check database status and availiablity."; //$NON-NLS-1$
	final static String JDBC4WRAPPER = "com.ibm.team.repository.service.internal.db.jdbcwrappers.JDBC4WrapperFactory"; //$NON-NLS-1$
	private static final Logger logger;
	private final static String COMMIT_LOOK_AHEAD_PROPERTY = "com.ibm.team.repository.service.internal.optimize.commitRollbacks"; //$NON-NLS-1$
	private static final String SQL_TX_LOGGER = "sqlTxLogger"; //$NON-NLS-1$
	private static final String SQLCONNCOLLECTSQLSTATSPROPERTY = "com.ibm.team.repository.service.internal.collectSqlStats"; //$NON-NLS-1$
	private static final String DO_NOT_WRAP_JDBC_CONNECTION_PROPERTY = "com.ibm.team.repository.service.internal.doNotWrapJDBCConnection"; //$NON-NLS-1$
    static Logger sqlTxLogger;
	
	/**
	 * Set only after a connection passes its checks and the database version check. Until then,
	 * every call logs the location again.
	 */
	private boolean fOneTimeConnectionLog = false;
	
	static {
		logger = Logger.getLogger(ConnectionFactory.class);
		// Forcing INFO here means the location and first-success messages are written whatever
		// level the logging configuration sets.
		logger.setLevel(Level.INFO);
		sqlTxLogger = Logger.getLogger(SQL_TX_LOGGER);
	}
	
	private final JDBCConnectionSpec connectionSpec;
	
	private final IJDBCWrapperFactory wrapperFactory;
	
	private ConnectionFactory(final JDBCConnectionSpec connectionSpec) throws TeamRepositoryException {
		this.connectionSpec = connectionSpec;
		// Resolved once per factory, so every connection it creates uses the same wrapper
		// implementation.
		this.wrapperFactory = createWrapperFactory(getClass().getClassLoader());
	}
	
	/**
	 * @param provider
	 * @param databaseLocation
	 * @throws TeamRepositoryException
	 */
	public ConnectionFactory(final IDbProvider provider, final String databaseLocation) throws TeamRepositoryException {
		this(new JDBCConnectionSpec(provider, databaseLocation));
	}
	
	public Connection createConnection() throws TeamRepositoryException {
		long startTime = System.currentTimeMillis();
		Connection connection= null;
		try {
			//On multiple consumer mode, two requests may be excuting this code
			synchronized(this){
				if(!fOneTimeConnectionLog){
                    String msg = NLS.bind(CONNECTION_URL_MSG, connectionSpec.getLoggableDatabaseLocation());
                    logger.info(msg);
				}
			}
			final IDbProvider provider= connectionSpec.getProvider();
			connection= provider.getConnection(connectionSpec.getDatabaseLocation());
			
			// Runs before any metadata is read. A null or closed connection then fails with a
			// TeamRepositoryException, which passes straight out, since only SQLException is
			// caught below.
			checkConnection(connection);

			synchronized(this){
				if(!fOneTimeConnectionLog){
                    String msg = NLS.bind(CONNECTION_SUCCESSFUL_MSG, connection.getMetaData().getDatabaseProductName(), connection.getMetaData().getDatabaseProductVersion(), connection.getMetaData().getURL(), connection.getMetaData().getDriverName(), connection.getMetaData().getDriverVersion());
                    logger.info(msg); //$NON-NLS-1$
					
					provider.checkDbVersion(connection);

					fOneTimeConnectionLog = true;
				}
			}
			
			// Defaults to true when the property is absent; the value is handed to the statistics
			// wrapper.
			boolean optimize = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
					COMMIT_LOOK_AHEAD_PROPERTY, true);
			// The wrap order makes the statistics wrapper the innermost layer, then error logging,
			// then leak tracking outermost. The start time comes from before the provider call.
			connection = wrapperFactory.createStatWrapper(connection, startTime, optimize);
			boolean collectSqlStats = RepositoryServiceProperties.INSTANCE.getBooleanProperty(SQLCONNCOLLECTSQLSTATSPROPERTY);
			if (collectSqlStats == true) {
				// These are static switches, so one call with the property set turns collection on
				// for the whole process; nothing here turns it off again.
				QueryStatisticsCollector.setCollectTo(true);
				QueryStatisticsCollector.setPrintAtShutdown(true);
			}
			
			connection= wrapperFactory.createErrLogWrapper(connection, provider);
			
			boolean doNotWrapJdbcConnection = RepositoryServiceProperties.INSTANCE.getBooleanProperty(DO_NOT_WRAP_JDBC_CONNECTION_PROPERTY);
			// Leak tracking is skipped only when this property reads true, leaving the
			// error-logging wrapper as the returned connection.
			if (!doNotWrapJdbcConnection) {
				connection= wrapperFactory.createLeakWrapper(connection);
			}
			
			return connection;
		} catch (SQLException e) {
			final String msg= NLS.bind(CONECTION_FAILED_MSG, e.getMessage(), connectionSpec.getLoggableDatabaseLocation());			
			logger.error(msg,e);
			// A SQLException can carry a chain of further exceptions. Each one is logged on its
			// own before the first is rethrown wrapped.
			SQLException ne= e.getNextException();
			while (ne != null) {
				logger.error(ne);
				ne= ne.getNextException(); 
			}
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Return the database location (i.e., the JDBC URL), possibly with the password
	 * replaced with a series of '*' characters, so that it is suitable for being logged.
	 * 
	 * @return the database location with the password replaced to be suitable for output to
	 * a log file
	 */
	public String getLoggableDatabaseLocation() {
		return connectionSpec.getLoggableDatabaseLocation();
	}

	/**
	 * Disconnects the provider from the database location.
	 */
	public void close() {
		final String databaseLocation = connectionSpec.getDatabaseLocation();
		connectionSpec.getProvider().disconnect(databaseLocation);
	}
	
	private static IJDBCWrapperFactory createWrapperFactory(final ClassLoader classLoader) throws InternalRepositoryException {
		Class cls = null;
		try {
			// Any failure to load the JDBC 4 class, whatever its type, selects the JDBC 3 factory
			// instead.
			cls = classLoader.loadClass(JDBC4WRAPPER);
		} catch (Exception e) {
			// this is ok, just means we do not have jdbc 4
			return new JDBC3WrapperFactory();
		}
		try {
			// Once the class has loaded, failing to construct it or cast it to IJDBCWrapperFactory
			// is not covered by the fallback and surfaces as an InternalRepositoryException.
			final Constructor ctor = cls.getConstructor();
			final Object o = ctor.newInstance();
			final IJDBCWrapperFactory f = (IJDBCWrapperFactory) o;
			return f;
		} catch (Exception e) {
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Checks that the connection was created and is not closed; otherwise
	 * logs and throws an exception.
	 * 
	 * @throws TeamRepositoryException
	 */
	private void checkConnection(final Connection c) throws TeamRepositoryException {		
		// Stays null when the connection is usable. Otherwise it ends up holding one of three
		// errors: null connection, closed connection, or isClosed itself failing.
		TeamRepositoryException newExp=null;
		// A provider may return null rather than throwing; the error message then names the
		// provider and the loggable location.
		if (c == null) {
			newExp = new TeamRepositoryException(NLS.bind(CONNECTION_COULD_NOT_BE_CREATED_MSG, connectionSpec.getProvider().getName(), connectionSpec.getLoggableDatabaseLocation())); //$NON-NLS-1$
		}else{
			try {
				if(c.isClosed()){
					newExp = new TeamRepositoryException(CONNECTION_CLOSED);
				}
			} catch (SQLException e) {
				// When isClosed throws, the connection is reported as failing, with the
				// SQLException kept as the cause.
				newExp = new TeamRepositoryException(CONNECTION_FAILING,e);
			}
		}
			
		if(newExp==null) return;
		logger.error(newExp);
		throw newExp;
	}

}
