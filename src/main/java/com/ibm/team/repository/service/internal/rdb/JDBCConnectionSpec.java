package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;

public class JDBCConnectionSpec {

	static final String REQUIRES_DB_LOCATION_MSG = Messages.getServerString("JDBCConnectionSpec.requiresDbLocation"); //$NON-NLS-1$

	static final String CONNECTION_SPEC_TO_STRING = "ConnectionSpec[vendor=%s, location=%s]";  //$NON-NLS-1$

	protected IDbProvider provider;

	protected String databaseLocation;

	/**
	 * Constructs a connection spec for the given provider and database location.
	 * 
	 * @param provider	The database provider.
	 * @param databaseLocation	The database location, or null to use the provider's default.
	 * 
	 * @throws TeamRepositoryException
	 * 				If no database location is given and the provider has no default
	 */
	public JDBCConnectionSpec(IDbProvider provider, String databaseLocation) throws TeamRepositoryException {

	    this.provider = provider;
	    
	    // Default the database location to the provider's if not defined
	    if (databaseLocation == null) {
	        databaseLocation = provider.getDefaultConnectionLocation();
	        if (databaseLocation == null) {
	            throw new TeamRepositoryException(REQUIRES_DB_LOCATION_MSG);
	        }
	    }
	    this.databaseLocation = databaseLocation;
	}

	/**
	 * Returns the database location.
	 * @return The database location.
	 */
	public String getDatabaseLocation() {

		return databaseLocation;
	}

	public IDbProvider getProvider() {
	    return provider;
	}

	public String getLoggableDatabaseLocation() {
	    // The provider decides how the location is rendered for logs, so callers should use this
	    // rather than getDatabaseLocation() in log output.
	    return getProvider().getLoggableDatabaseLocation(getDatabaseLocation());
	}

	public String toString() {
		return String.format(CONNECTION_SPEC_TO_STRING, provider.getName(), databaseLocation);
	}
	
}
