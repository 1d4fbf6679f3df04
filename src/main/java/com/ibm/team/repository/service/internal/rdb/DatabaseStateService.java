/*
 * Publishes whether the database exists as a "databaseExists" property on the
 * IDatabaseStateService service. The value is computed on activation and by refreshState from
 * whether the package map exists, or set directly through setDatabaseState. A static variant runs
 * the same check with a given provider and connection.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.schemagen.PersistentMappingService;

import java.sql.Connection;
import java.util.Dictionary;
import java.util.Hashtable;

public class DatabaseStateService extends AbstractService implements IDatabaseStateService, IInternalDatabaseStateService {

	private static final String DATABASE_EXISTS = "databaseExists";
	
	@Override
	protected void activate() {
		refreshState();
	}

	public void refreshState() {
		// see if the database exists
		boolean exists = false;
		try {
			exists = databaseExists();
		} catch (TeamRepositoryException e) {
			// A failed check counts as no database instead of propagating, so activation and
			// refresh never fail on it.
			exists = false;
		}
		setDatabaseExistsProperties(exists);
				
	}
	
	public void setDatabaseState(boolean databaseExists) {
		setDatabaseExistsProperties(databaseExists);
	}
	
	private void setDatabaseExistsProperties(boolean exists) {
		// Each call replaces the whole property set with this single entry, whose value is "true"
		// or "false".
		Dictionary<String,String> properties = new Hashtable<String,String>(5);
		properties.put(DATABASE_EXISTS, Boolean.toString(exists));
		setProvidedServiceProperties(IDatabaseStateService.class, properties);
	}

	public boolean databaseExists() throws TeamRepositoryException {
		return getService(IPersistentMappingService.class).doesPackageMapExist();
	}
	
	/**
	 * Static form for callers that hold their own provider and connection; it checks the package
	 * map without looking up IPersistentMappingService.
	 */
	public static boolean databaseExists(IDbProvider provider, Connection connection) throws InternalRepositoryException {
		boolean doesPackageMapExist =  PersistentMappingService.doesPackageMapExist(provider, connection);
		return  doesPackageMapExist;
	}
	
}
