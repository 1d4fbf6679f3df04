/*
 * Runs schema and index maintenance on the repository database: dropping, creating and updating
 * schemas, creating or rebuilding indices, dropping contributed schemas and collecting statistics.
 * Each public operation wraps its work in a ConnectionRunnable and hands it to the transaction
 * service's runExclusive, and the private internal methods then work on the connection passed in.
 * Index creation and statistics first walk the sorted package list, mapping each namespace URI to
 * its schema, and then every schema from getContributedSchemas. The operations that drop or update
 * schemas return the latch from refreshDatabaseState, which is called only after the transactional
 * work has returned.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EPackage;

public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

	/* package */ static final String UNABLE_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.unableToCreateIndices"); //$NON-NLS-1$
	
	/* package */ static final String EXCEPTION_CREATING_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.exceptionOccurred"); //$NON-NLS-1$
	
	/**
	 * Static and shared by all instances; it logs the SQLException before index creation wraps and
	 * rethrows it.
	 */
	private static Log logger = LogFactory.getLog(DatabaseMaintenanceService.class);

	
	public CountDownLatch dropAllSchemas() throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalDropAllSchemas(txConnection);
			}
		});
		// Called after runExclusive returns, so the refreshed state sees the dropped schemas; if
		// the drop throws, no refresh happens and no latch is returned.
		return refreshDatabaseState();
	}
	
	public void createSchema(final ISchema schema) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAndSaveSchema(schema, txConnection, true);
			}
		});
	}

	public void createAllIndices() throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection)	throws TeamRepositoryException {
				internalCreateAllIndices(txConnection);
			}
		});
	}
	
	/**
	 * Packages come first, in the order getAllPackagesSorted(false) gives, then contributed
	 * schemas in map key order. No exception is caught here, so a failure on any schema stops all
	 * the schemas after it.
	 */
	private void internalCreateAllIndices(Connection txConnection) throws TeamRepositoryException {
		// for each package
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i=0; i<sorted.length; i++) {
			internalCreateIndicesForPackage(sorted[i].getNsURI(),txConnection);			
		}
		Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		for (ISchema contributedSchema : contributedSchemas.keySet()) {
			internalCreateIndicesForSchema(txConnection, contributedSchema);
		}
	}
	
	public void createAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
		// A null or empty exclusion array means nothing is excluded, so the full createAllIndices
		// runs in its own runExclusive call.
		if (schemas == null || schemas.length == 0) {
			createAllIndices();
			return;
		}
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndicesExcept(txConnection, schemas);
			}
		});
	}

	private void internalCreateAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		// for each package
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i=0; i<sorted.length; i++) {
			internalCreateIndicesForPackage(sorted[i].getNsURI(),txConnection);			
		}
		// Exclusion is by schema name, not object identity, and applies only to contributed
		// schemas; package schemas are always indexed. Example: excluding a schema named "X" skips
		// every contributed schema whose getName() is "X".
		List<String> schemaNames = new ArrayList<String>(schemas.length);
		for (ISchema schema : schemas) {
			schemaNames.add(schema.getName());
		}
		Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		for (ISchema contributedSchema : contributedSchemas.keySet()) {
			if (!schemaNames.contains(contributedSchema.getName())) {
				internalCreateIndicesForSchema(txConnection, contributedSchema);
			}
		}
	}
	
	private void internalCreateIndicesForPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
		ISchema schema = getSchema(packageNsUri);
		// A package with no schema stops index creation with an error that names its namespace
		// URI.
		if (schema == null) 
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_INDICES_MSG, packageNsUri));
		internalCreateIndicesForSchema(txConnection, schema);
	}
	
	public void createIndicesForSchema(final ISchema schema) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateIndicesForSchema(txConnection, schema);
			}
		});
	}
	
	/**
	 * A SQLException from the builder is logged and rethrown as a TeamRepositoryException that
	 * names the schema and keeps the cause.
	 */
	private void internalCreateIndicesForSchema(Connection txConnection, ISchema schema) throws TeamRepositoryException {
		JdbcDBBuilder builder = null;
		builder = newBuilder(txConnection, schema);
		try {
			builder.createIndices(true);
		} catch (SQLException e) {
			logger.error(e);
			throw new TeamRepositoryException(NLS.bind(EXCEPTION_CREATING_INDICES_MSG, schema.getName()),e);
		}
	}
	
	public void rebuildAllIndices() throws TeamRepositoryException {

		// The package list is read before the transaction starts, and only these packages are
		// rebuilt; contributed schemas are not visited.
		EPackage[] sorted = getAllPackagesSorted(false);
		doRebuildIndices(sorted);
	}
	
	/**
	 * Allow this to be overriden so provider-specific code can 
	 * override index rebuilds.
	 * 
	 * @param sorted
	 * @throws TeamRepositoryException
	 */
	protected void doRebuildIndices(final EPackage[] sorted)
			throws TeamRepositoryException {
		// Every package is rebuilt inside one runExclusive call, in the array's order.
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				for (int i=0; i<sorted.length; i++) {
					internalRebuildIndicesForPackage(sorted[i].getNsURI(), txConnection);			
				}
			}
		});
	}
	
	public void dropContributedSchema(final String schemaName) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				// When no deletion strategy is detected, the call does nothing and reports no
				// error.
				SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
				if(deletor != null) {
					deletor.dropContributedSchema(txConnection, schemaName);
				}
			}
		});
	}
	
	public CountDownLatch updateAllSchemas(final boolean buildIndices) throws TeamRepositoryException {
		// Determine the kind of changes that we need to make to the schema to maintain
		// the data for the schema.  (add table, drop column, add index, etc)
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalUpdateAllSchemas(txConnection, buildIndices);
			}
		});
		// As in dropAllSchemas, the state refresh and its latch come only after the update has
		// returned without an exception.
		return refreshDatabaseState();
	}
	
	public void updateStats() throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				doUpdateStats(txConnection);
			}
		});
	}

	/**
	 * This overload starts no transaction of its own: the caller supplies the connection, which
	 * updateStats gets from runExclusive. Statistics are collected for each package schema first
	 * and then for each contributed schema.
	 */
	public void doUpdateStats(Connection txConnection) throws TeamRepositoryException {
		EPackage[] sorted = getAllPackagesSorted(false);
		for (EPackage ePackage : sorted) {
			// getSchema returns the rdbmodel Schema, which the next call passes as an ISchema to
			// the private overload.
			Schema po = getSchema(ePackage.getNsURI());
			doUpdateStats(po,txConnection);
		}
		Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		for (ISchema contributedSchema : contributedSchemas.keySet()) {
			doUpdateStats(contributedSchema, txConnection);
		}
	}

	private void doUpdateStats(ISchema schema, Connection txConnection) {
		IDbProvider dbProvider = getProvider();
		dbProvider.collectStatistics(schema, txConnection);
	}
	
}
