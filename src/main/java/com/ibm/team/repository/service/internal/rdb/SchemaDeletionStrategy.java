/*
 * Removes database schemas that were contributed for model packages, using two bookkeeping tables
 * in the master schema: PACKAGE_MAP pairs schema names with package URIs (or none), and TABLE_MAP
 * lists each schema's tables. Every query names those tables by their qualified logical name and
 * goes through a query rewriter built from the master schema. Public entry points look up schemas
 * in PACKAGE_MAP and call dropSchema for each one. dropSchema drops the schema through the
 * database provider and only then deletes its TABLE_MAP and PACKAGE_MAP rows. doDropSchema is the
 * hook that subclasses override to change how one schema is dropped.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SchemaDeletionStrategy {

	static final String PACKAGE_MAP = "PACKAGE_MAP"; //$NON-NLS-1$
	static final String TABLE_MAP = "TABLE_MAP"; //$NON-NLS-1$


	static final String DOT = "."; //$NON-NLS-1$
	
	static final String SELECT = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} IS NULL ORDER BY {ORDER} DESC";  //$NON-NLS-1$

	static final String SELECT_FOR_PACKAGE = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} = ?"; //$NON-NLS-1$

	static final String FAILED_TO_COLLECT_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToCollectExistingSchemas");	 //$NON-NLS-1$
	
	static final String FAILED_FIND_SCHEMA_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToFindeSchemaForPackage"); //$NON-NLS-1$
	
	static final String ROOT_CANNOT_BE_DROPPED_MSG = Messages.getServerString("SchemaDeletionStrategy.rootSchemaCannotBeDropped");  //$NON-NLS-1$

	static final String SELECT_SCHEMA_NULL_PACKAGE = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {SCHEMA_NAME} = ? AND {PACKAGE_URI} IS NULL"; //$NON-NLS-1$
	
	static final String FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG = Messages.getServerString("SchemaDeletionStrategy.FailedToDropSchemasThatWereMapped");   //$NON-NLS-1$
	
	static final String SELECT_NOT_SCHEMA = "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC"; //$NON-NLS-1$
	
	static final String DELETE_SCHEMA = "DELETE FROM {%s} WHERE {SCHEMA_NAME} = ?"; //$NON-NLS-1$

	static final String FAILED_TO_REMOVE_TABLE_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToRemoveTableMap");   //$NON-NLS-1$

	static final String IS_NULL = "IS NULL"; //$NON-NLS-1$
	static final String EQ_ARG = "= ?"; //$NON-NLS-1$

	/**
	 * The second %s receives IS_NULL or EQ_ARG, so the finished statement has one or two
	 * parameters.
	 */
	static final String DELETE_SCHEMA_PACKAGE = "DELETE FROM {%s} WHERE {SCHEMA_NAME} = ? AND {PACKAGE_URI} %s"; //$NON-NLS-1$

	static final String FAILED_TO_REMOVE_PACKAGE_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToRemovePackage");   //$NON-NLS-1$
	/**
	 * Connection given at construction; the lookups, existence checks and TABLE_MAP delete below
	 * run on it rather than on the transaction connection passed in.
	 */
	private final Connection connection;

	private final AbstractDatabaseService service;

	/**
	 * Its logical name prefixes both qualified table names, and its database name marks the root
	 * schema.
	 */
	private final Schema masterSchema;

	private final RepositoryQueryRewriter rewriter;

	public SchemaDeletionStrategy(Schema masterSchema,  Connection connection, AbstractDatabaseService service) {
		this.masterSchema = masterSchema;
		this.connection = connection;
		this.service = service;
		this.rewriter = new RepositoryQueryRewriter(masterSchema);
	}
	
	/**
	 * Returns the first registered provider declaring a schema with exactly this name
	 * (case-sensitive), or null when none does.
	 */
	protected AbstractSchemaProvider findSchemaProvider(String schemaName) throws TeamRepositoryException {
		SchemaProviderRegistry registry = service.getSchemaProviderRegistry();
		List<AbstractSchemaProvider> providers = registry.getSchemaProviders();
		for (AbstractSchemaProvider provider: providers) {
			Collection<? extends ISchema> schemas = provider.getSchemas();
			for (ISchema schema: schemas) {
				if (schema.getName().equals(schemaName)) {
					return provider;
				}
			}
		}
		return null;
	}
	
	protected IDbProvider getProvider() {
		return service.getProvider();
	}
	
	protected RepositoryQueryRewriter getRewriter() {
		return rewriter;
	}

	/**
	 * Joins the master's logical name and the PACKAGE_MAP table's logical name, e.g. M and P give
	 * M.P, for the %s in the templates.
	 */
	private String getQualifiedLogicalPackageMap() {
		return masterSchema.getLogicalName() + DOT + getPackageMapTable().getLogicalName();
	}

	private Table getPackageMapTable() {
		return masterSchema.getTable(PACKAGE_MAP);
	}

	protected String getQualifiedLogicalTableMap() {
		return masterSchema.getLogicalName() + DOT + getTableMapTable().getLogicalName();
	}

	private Table getTableMapTable() {
		return masterSchema.getTable(TABLE_MAP);
	}

	/**
	 * Returns the names of schemas whose PACKAGE_URI is null, highest ORDER first; any SQL failure
	 * becomes a TeamRepositoryException.
	 */
	public List<String> getExistingContributedSchemas(Connection txConnection) throws TeamRepositoryException {
		List<String> schemas = new ArrayList<String>();
		try {
			String query = String.format(Locale.ENGLISH, SELECT, getQualifiedLogicalPackageMap());
			PreparedStatement statement  = connection.prepareStatement(rewriter.rewriteQuery(query));
			try {
				ResultSet set = statement.executeQuery();
				try {
					while (set.next()) {
						String name = set.getString(1);
						
						schemas.add(name);
					}
					return schemas;
				} finally {
					set.close();
				}
					
			} finally {
				statement.close();
			}
			
		} catch (SQLException e) {
			throw new TeamRepositoryException(FAILED_TO_COLLECT_MSG, e);
		}
	}
	
	/**
	 * A package with no mapping is ignored. If the mapping names the master schema
	 * (case-insensitive), every other mapped schema and then the master are dropped instead.
	 */
	public void dropPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
		String schemaName = getSchemaForPackage(packageNsUri);
		if (schemaName == null) {
			return;
		}
		if(!masterSchema.getDbName().equalsIgnoreCase(schemaName)) {
			dropSchema(packageNsUri, txConnection, schemaName);
		} else {
			dropAllSchemaLeft(txConnection);
		}			
	}

	/**
	 * Returns the schema from the first matching row, or null; any further matches are ignored.
	 */
	protected String getSchemaForPackage(String packageUri) throws TeamRepositoryException {
		try {
			String query = String.format(Locale.ENGLISH, SELECT_FOR_PACKAGE, getQualifiedLogicalPackageMap());
			PreparedStatement statement = connection.prepareStatement(rewriter.rewriteQuery(query));
			try {
				statement.setString(1, packageUri);
				ResultSet set = statement.executeQuery();
				try {
					if (set.next()) {
						return set.getString(1);
					}
				} finally {
					set.close();
				}
			} finally {
				statement.close();
			}
			return null;
		} catch (SQLException e) {
			String message = NLS.bind(FAILED_FIND_SCHEMA_MSG, packageUri);
			throw new TeamRepositoryException(message, e);
		}
	}

	/**
	 * Rejects the master schema before doing any work; a missing PACKAGE_MAP table means there is
	 * nothing to drop.
	 */
	public void dropContributedSchema(Connection txConnection, final String schemaName ) throws TeamRepositoryException {
		if (schemaName.equalsIgnoreCase(masterSchema.getDbName())) {
			throw new TeamRepositoryException(ROOT_CANNOT_BE_DROPPED_MSG); 
		}

		// The lookup uses the name upper-cased with English rules, so 'foo' matches only a row
		// holding 'FOO'.
		final String s =schemaName.toUpperCase(Locale.ENGLISH);
		Table packageMapTable = getPackageMapTable();
		if (!getProvider().doesTableExist(packageMapTable, connection)) {
			return;
		}
		try {
			String query = String.format(Locale.ENGLISH, SELECT_SCHEMA_NULL_PACKAGE, getQualifiedLogicalPackageMap());
			
			PreparedStatement statement = txConnection.prepareStatement(rewriter.rewriteQuery(query));
			try {
				statement.setString(1, s);
				ResultSet set = statement.executeQuery();
				try {
					while (set.next()) {
						String schema = set.getString(1);
						// A null URI makes dropSchema delete only the PACKAGE_MAP row without a
						// package.
						dropSchema(null, txConnection, schema);
					}
				} finally {
					set.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new TeamRepositoryException(FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG, e);
		}
	}

	/**
	 * Drops every schema mapped besides the master, highest ORDER first, each with its own URI,
	 * then the master; in single-schema mode it also drops the provider's single schema.
	 */
	protected void dropAllSchemaLeft(Connection txConnection) throws TeamRepositoryException {
		IDbProvider provider = getProvider();

		Table packageMapTable = getPackageMapTable();
		if (!provider.doesTableExist(packageMapTable, connection)) {
			return;
		}
		try {
			String query = String.format(Locale.ENGLISH, SELECT_NOT_SCHEMA, getQualifiedLogicalPackageMap());
			
			PreparedStatement statement = txConnection.prepareStatement(rewriter.rewriteQuery(query));
			try {
				statement.setString(1, masterSchema.getDbName());
				ResultSet set = statement.executeQuery();
				try {
					while (set.next()) {
						String schema = set.getString(1);
						String packageURI = set.getString(2);
						dropSchema(packageURI, txConnection, schema);
					}
				} finally {
					set.close();
				}

			} finally {
				statement.close();
			}
			// Only doDropSchema runs for the master, so its own PACKAGE_MAP and TABLE_MAP rows
			// stay.
			doDropSchema(masterSchema.getDbName(), txConnection);
			if (provider.useSingleSchema()) {
				String singleSchemaName = provider.getSingleSchemaName();
				if (singleSchemaName != null) {
					provider.dropSchema(singleSchemaName, connection, false);
				}
			}

		} catch (SQLException e) {
			throw new TeamRepositoryException(FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG, e);
		}
	}

	protected void doDropSchema(String schemaName, Connection txConnection) throws TeamRepositoryException {
		getProvider().dropSchema(schemaName, txConnection, true);
	}

	/**
	 * The drop comes before the metadata deletes because an overriding doDropSchema reads
	 * TABLE_MAP to find what to drop; deleting those rows first would leave it nothing.
	 */
	public void dropSchema(String packageNsUri, Connection txConnection, String schemaName) throws TeamRepositoryException {
		doDropSchema(schemaName, txConnection);
		
		dropSchemaTables(txConnection, schemaName);
		dropPackageSchemaName(txConnection, packageNsUri, schemaName);
	}

	/**
	 * Skipped when TABLE_MAP does not exist; rows match the upper-cased schema name.
	 */
	private void dropSchemaTables(Connection txConnection, String schemaName) throws TeamRepositoryException {
		if (!getProvider().doesTableExist(getTableMapTable(), txConnection)) {
			return;
		}

		String deletePackageStmt = String.format(Locale.ENGLISH, DELETE_SCHEMA, getQualifiedLogicalTableMap());
		try {
			PreparedStatement delete = connection.prepareStatement(rewriter.rewriteQuery(deletePackageStmt));
			try {
				delete.setString(1, schemaName.toUpperCase(Locale.ENGLISH));
				delete.execute();
			} finally {
				delete.close();
			}
		} catch (SQLException e) {
			String message = NLS.bind(FAILED_TO_REMOVE_TABLE_MSG, schemaName);
			throw new TeamRepositoryException(message, e);
		}
	}

	/**
	 * In SQL, = never matches NULL, so a null URI switches the filter to IS NULL and binds one
	 * parameter. With URI 'u' the statement ends '= ? AND {PACKAGE_URI} = ?' and binds 'u' second.
	 * The parameter named connection hides the field, so this runs on the caller's transaction
	 * connection.
	 */
	private void dropPackageSchemaName(Connection connection, String packageURI, String schema) throws TeamRepositoryException  {
		String packageFilter = packageURI == null ? IS_NULL : EQ_ARG;

		String deletePackageStmt = String.format(Locale.ENGLISH, DELETE_SCHEMA_PACKAGE, getQualifiedLogicalPackageMap(), packageFilter);
		try {
			PreparedStatement delete = connection.prepareStatement(rewriter.rewriteQuery(deletePackageStmt));
			try {
				delete.setString(1, schema);
				if (packageURI != null) {
					delete.setString(2, packageURI);
				}
				delete.execute();
			} finally {
				delete.close();
			}
		} catch (SQLException e) {
			throw new TeamRepositoryException(FAILED_TO_REMOVE_PACKAGE_MSG, e);
		}
	}
}
