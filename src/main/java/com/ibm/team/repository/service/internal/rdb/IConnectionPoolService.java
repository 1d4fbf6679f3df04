package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * Interface to query the availability of connections to the database
 */
public interface IConnectionPoolService {
	/**
	 * Configuration property keys that identify the JDBC location and the database vendor.
	 */
	public final static String PROPERTY_DB_JDBC_LOCATION = "db.jdbc.location"; //$NON-NLS-1$
	
	public final static String PROPERTY_DB_JDBC_VENDOR = "db.vendor"; //$NON-NLS-1$

	/**
	 * When set, the database version compatibility check is overridden.
	 */
	public final static String OVERRIDE_DB_VERSION_CHECK = "db.override.versioncheck"; //$NON-NLS-1$

	/**
	 * Get a connection pool for connections to the database that will be used by this project
	 * There is no guarantee that a connection can be obtained
	 * 
	 * @return the connection pool to return the connections
	 */
	IConnectionPool getConnectionPool();
	
	/**
	 * Returns a loggable string that identifies the database
	 * 
	 * @return a loggable string with no sensitive information
	 */
	public String getLoggableDatabaseLocation();
	
	/**
	 * Returns a canonical string that uniquely identifies the database for compatibility checking and
	 * translations. Some DBMS support multiple schemas, or the DB URI contains information that changes without
	 * obscuring the identity of the database.
	 * For example, there's no important correlation between the schemaName=XYZ and identity of the database
	 * for DB2. Similarly, the IP address and username is not part of the idenity for oracle
	 * 
	 * @return a canonical string but free of any credentials
	 * @throws TeamRepositoryException
	 *             if there was a connection setup or session error
	 */
	public String getCanonicalDatabaseLocation() throws TeamRepositoryException;
	
	/**
	 * Provides access to {@link #withCurrentConnection} of the underlying DBProvider to allow access to the underlying
	 * MDM connections. Though this a possibly dangerous access, this will allow for MDM basic management with the 
	 * avoidance of conflicts due to concurrent connection pool requests.
	 * 
	 * @return the database provider
	 */
	public IDbProvider getProvider();
	
	/**
	 * Executes run with the current underlying connection and returning the definded object. This will avoid joining
	 * any transactions concurrently requesting connection to the database.
	 * 
	 * IMPORTANT: Use this sparingly, with care, and only if absolutely necessary. 
	 *  
	 * @param run the connection runnable to be called with the current connections
	 * @return the object returned by the connection runnable
	 */
	public <E> E withCurrentConnection(IConnectionRunnable<E> run) throws TeamRepositoryException;
}
