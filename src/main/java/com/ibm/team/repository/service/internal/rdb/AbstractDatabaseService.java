/*
 * Builds, upgrades, drops and seeds the repository's relational schemas for a database service.
 * Schema metadata comes from the component metadata manager and the persistent-mapping service,
 * and the database provider decides whether tables exist and whether a single-schema layout is
 * used. Creating runs in a fixed order: prepare the database, ensure the master schema whose
 * PACKAGE_MAP table records installed schemas, then contributed schemas and package schemas. Each
 * schema is written through a PluggableJdbcDbBuilder and then recorded in PACKAGE_MAP. After the
 * schemas exist, the bootstrap items (types table, admin, repository root, guest, public context)
 * are created through separate transactional runs.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Subclasses get the schema lifecycle steps as protected methods and drive them with a transaction
 * connection they supply; the only state kept here is the lazily cached query rewriter and schema
 * provider registry.
 */
public abstract class AbstractDatabaseService extends AbstractService {

	/**
	 * Localized message templates are resolved once when the class loads and are filled with
	 * NLS.bind at the point of failure.
	 */
	static final String UNKNOWN_PKG_MSG = Messages.getServerString("AbstractDatabaseService.unknownPackage"); //$NON-NLS-1$
	static final String UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG = Messages.getServerString("AbstractDatabaseService.unableToCreateDbSchema"); //$NON-NLS-1$
	static final String SINGLE_SCHEMA_ENV_MSG = Messages.getServerString("AbstractDatabaseService.contributedSchema"); //$NON-NLS-1$
	static final String UNABLE_TO_CREATE_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.exceptionCreatingDb"); //$NON-NLS-1$
	static final String FAILED_TO_BUILD_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.failedToBuildSchema"); //$NON-NLS-1$
	static final String PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG = Messages.getServerString("AbstractDatabaseService.schemCreationFailed"); //$NON-NLS-1$
	static final String CONTRIBUTED_BY_MORE_THAN_ONE_MSG = Messages.getServerString("AbstractDatabaseService.schemaContributedByMoreThanOne"); //$NON-NLS-1$
	static final String UNABLE_TO_REBUILD_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.unableToRebuildIndices"); //$NON-NLS-1$
	static final String EXCEPTION_REBUIDING_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.exceptionOccurred"); //$NON-NLS-1$

	/**
	 * Logical name of the table whose presence in a schema marks that schema's package map as
	 * installed.
	 */
	static final String PACKAGE_MAP = "PACKAGE_MAP"; //$NON-NLS-1$
	/**
	 * Logical schema name tried by detectPackageDeletionStrategy when the current master schema
	 * has no PACKAGE_MAP table.
	 */
	static final String REPOSITORY = "REPOSITORY"; //$NON-NLS-1$

	/**
	 * Name given to the repository root item; DB_STATE_REFRESH below names the background refresh
	 * thread.
	 */
	static final String REPO = "Repo"; //$NON-NLS-1$
	static final String DB_STATE_REFRESH = "Database state refresh"; //$NON-NLS-1$

	protected static final RepositoryPackage REPOSITORY_PKG = RepositoryPackage.eINSTANCE;
	protected static final RepositoryFactory REPOSITORY_FACTORY = (RepositoryFactory)RepositoryPackage.eINSTANCE.getEFactoryInstance();
	private static Log logger = LogFactory.getLog(AbstractDatabaseService.class);

	private RepositoryQueryRewriter rewriter;
	private SchemaProviderRegistry schemaProviderRegistry;

	@Override
	protected void deactivate() {
		// Dropping both cached objects makes the next activation look them up or build them again,
		// instead of reusing ones tied to the old service instance.
		schemaProviderRegistry = null;
		rewriter = null;
		super.deactivate();
	}

	protected IDbProvider getProvider() {
		// The provider is looked up on every call rather than cached, so each caller sees whatever
		// the metadata manager currently supplies.
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		return cmpms.getDbProvider();
	}

	protected Schema getSchema(String packageNsUri) throws TeamRepositoryException {
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		// May return null for a package with no schema metadata; the callers below turn that into
		// a TeamRepositoryException.
		return cmpms.getSchema(packageNsUri);
	}

	/**
	 * Synchronized lazy cache: the first call fetches the rewriter from the metadata manager, and
	 * later calls return that same instance until deactivate clears it.
	 */
	protected synchronized RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
		if (this.rewriter == null) {
			this.rewriter = getService(IComponentMetadataProviderManagerService.class).getQueryRewriter();
		}
		return this.rewriter;
	}

	/**
	 * Gets an appropriate implementation of <code>JdbcDBBuilder</code>.
	 */
	protected JdbcDBBuilder newBuilder(Connection connection, ISchema schema) throws TeamRepositoryException {
		// Wraps the raw connection so that both overloads end in the same builder construction.
		JdbcDB db = new JdbcDB(connection);
		return newBuilder(db, schema);
	}

	private JdbcDBBuilder newBuilder(JdbcDB db, ISchema schema) throws TeamRepositoryException {
		// The builder is tied to the provider current at call time, so the DDL it emits follows
		// that provider's dialect and single-schema setting.
		return new PluggableJdbcDbBuilder(db, schema, getProvider());
	}

	protected EPackage[] getAllPackagesSorted(boolean rootFirst) {
		IComponentService componentService = getService(IComponentService.class);
		Collection verticalPackages = componentService.getComponentPackages();
		// The component packages are ordered by their dependencies; rootFirst selects which end of
		// the dependency chain comes first in the array.
		EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray((EPackage[]) verticalPackages.toArray(new EPackage[verticalPackages.size()]), rootFirst);
		return sorted;
	}

	protected EPackage[] getPackageWithAllDependentsSorted(String packageNsUri) throws TeamRepositoryException {
		IComponentService componentService = getService(IComponentService.class);
		Collection registeredPackages = componentService.getComponentPackages();
		// The package is resolved through the global EMF registry, not the component service, so
		// an nsURI that no loaded package declares is rejected here.
		EPackage ePackage = (EPackage) EPackage.Registry.INSTANCE.getEPackage(packageNsUri);
		if (ePackage == null)
			throw new TeamRepositoryException(NLS.bind(UNKNOWN_PKG_MSG, packageNsUri));

		// Only the packages registered with the component service are candidates for dependents;
		// the false flag is passed through to the sorting utility unchanged.
		EPackage[] sortedPackages = EMFPackageUtil.INSTANCE.collectDependentsSorted(ePackage, (EPackage[]) registeredPackages.toArray(new EPackage[registeredPackages.size()]), false);

		return sortedPackages;
	}

	/**
	 * Create the Jazz schema iff it doesn't already exist
	 *
	 * @return <code>true</code> iff the schema was created here
	 * @throws TeamRepositoryException
	 */
	private boolean ensureJazzSchemaExists(Connection txConnection) throws TeamRepositoryException {
		// The presence of PACKAGE_MAP stands for the whole master schema; if it is missing, the
		// master schema is created with indices and saved without a package URI.
		Schema jazzSchema = getPersistentMappingService().getSchema();
		Table packageMapTable = jazzSchema.getTable(PACKAGE_MAP);
		if (!getProvider().doesTableExist(packageMapTable, txConnection)) {
			internalCreateAndSaveSchema(null, jazzSchema, txConnection, true);
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Methods that are pretty much common to all sub-classes go here.
	 */

	protected void internalCreateAllSchemas(Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		// The provider gets its chance to set up the database before any table is created, so this
		// call must stay first.
		getProvider().prepareDbForInitialization(txConnection);

		// The master schema must exist before the others, because saving each later schema writes
		// a row into its PACKAGE_MAP table.
		ensureJazzSchemaExists(txConnection);

		internalCreateContributedSchemas(txConnection, includeIndices);

		// Root-first order creates each package's schema after the packages it depends on.
		EPackage[] allPackages = getAllPackagesSorted(true);
		internalCreatePackageSchemas(txConnection, allPackages, includeIndices);
	}

	protected void internalCreatePackageSchemas(Connection txConnection, EPackage[] allPackages, boolean includeIndices) throws TeamRepositoryException {
		// Stops at the first package whose creation throws; schemas created earlier in the loop
		// are left to the caller's transaction handling.
		for (int i = 0; i < allPackages.length; i++) {
			internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
		}
	}

	protected void internalCreateSchemaForPackage(String packageNsUri, Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		Schema schema = getSchema(packageNsUri);
		// A registered package without schema metadata cannot be created, so it is reported by
		// nsURI instead of being skipped.
		if (schema == null) {
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG, packageNsUri));
		}
		internalCreateAndSaveSchema(packageNsUri, schema, txConnection, includeIndices);
	}

	protected void internalUpdateAllSchemas(Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		// Upgrade path: on a fresh master schema everything is created, otherwise only what
		// PACKAGE_MAP does not yet list is added.
		boolean jazzSchemaCreated = ensureJazzSchemaExists(txConnection);

		EPackage[] allPackages = getAllPackagesSorted(true);

		// On a fresh master schema, package schemas are created before contributed ones, the
		// reverse of internalCreateAllSchemas; the types table is not refreshed on this branch.
		if (jazzSchemaCreated) {
			for(int i=0; i<allPackages.length; i++) {
				internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
			}
			internalCreateContributedSchemas(txConnection, includeIndices);
		} else {
			List<String> contributedSchemas = new ArrayList<String>(3);
			// Fills contributedSchemas as a side effect, while the returned map covers only rows
			// that carry a package URI.
			Map<String, String> packageURIToSchemaName = getInstalledPackages(txConnection, contributedSchemas);

			for(int i=0; i<allPackages.length; i++) {
				String packageURI = allPackages[i].getNsURI();
				// Packages already listed keep their existing tables; an installed package is not
				// altered here even if its model has changed.
				if (!packageURIToSchemaName.containsKey(packageURI)) {
					internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
				}
			}
			internalUpdateContributedSchemas(txConnection, contributedSchemas, includeIndices);

			// Runs in its own transaction after all schema work, so the types table can pick up
			// item types from newly added packages.
			updateAllTypesTable();
		}
	}

	private void updateAllTypesTable() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new ConnectionRunnable() {
			public void run(Connection conn) throws TeamRepositoryException {
				// The current query rewriter is passed on so the types table update resolves
				// logical names the same way as other queries.
				ItemTypesToDBIDs.INSTANCE.updateAllTypesTable(conn, getQueryRewriter());
			}});
	}

	/**
	 * Get the list of package URIs and schemas installed in the database
	 * @param txConnection
	 * @param contributedSchemas - a list that is to be filled with the schemas that have contributed packages
	 * @return the map of package to schema name
	 * @throws TeamRepositoryException
	 */
	private Map<String,String> getInstalledPackages(Connection txConnection, List<String> contributedSchemas) throws TeamRepositoryException {
		IPersistentMappingService mappingService = getPersistentMappingService();
		Schema masterSchema = mappingService.getSchema();

		Map<String, String> packageURIToSchema = new HashMap<String, String>(20);

		try {
			// Braced names are logical names rewritten against the master schema; the excluded
			// value is the master schema's own database name, so its own PACKAGE_MAP row never
			// appears in the result.
			String query = String.format(Locale.ENGLISH,
					"SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC", //$NON-NLS-1$
					getQualifiedLogicalPackageMap(masterSchema));
			RepositoryQueryRewriter queryRewriter = new RepositoryQueryRewriter(masterSchema);
			PreparedStatement statement = txConnection.prepareStatement(queryRewriter.rewriteQuery(query));
			try {
				statement.setString(1, masterSchema.getDbName());
				ResultSet set = statement.executeQuery();
				try {
					// Rows come in descending ORDER; if two rows name the same package URI, the
					// later row overwrites the earlier one in the HashMap.
					while (set.next()) {
						String schema = set.getString(1);
						String packageURI = set.getString(2);
						// A null package URI marks a schema saved by
						// internalCreateAndSaveSchema(ISchema, ...), which passes null as the URI,
						// that is, a contributed schema.
						if (packageURI == null) contributedSchemas.add(schema);
						else packageURIToSchema.put(packageURI, schema);
					}
					// Returning inside the try still runs both finally blocks, closing the result
					// set before the statement.
					return packageURIToSchema;
				} finally {
					set.close();
				}
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * For a schema with logical name S and a map table with logical name T this yields "S.T"; a
	 * null schema logical name becomes the text "null".
	 */
	private String getQualifiedLogicalPackageMap(Schema schema) {
		Table packageMapTable = schema.getTable(PACKAGE_MAP);
		String packageMapTableLogicalName = packageMapTable.getLogicalName();

		return new StringBuilder(String.valueOf(schema.getLogicalName())).append(".").append(packageMapTableLogicalName).toString(); //$NON-NLS-1$
	}

	private void internalUpdateContributedSchemas(Connection txConnection, List<String> availableContributedSchemas, boolean includeIndices) throws TeamRepositoryException {
		// Also validates name clashes, so an upgrade fails before any table is touched when two
		// contributions collide.
		Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
		for (Map.Entry<ISchema, AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
			ISchema schema = schemaEntry.getKey();
			String schemaName = schema.getName();
			// Membership is tested with the name exactly as the provider reports it, against the
			// names read back from PACKAGE_MAP.
			if (!availableContributedSchemas.contains(schemaName)) {
				// this schema has not been installed yet
				try {
					internalCreateAndSaveSchema(schema, txConnection, includeIndices);
					// Post-create setup runs only for a schema that was actually created; in a
					// single-schema environment the create call may return early with only a
					// warning.
					schemaEntry.getValue().runPostCreateSetup(schema, txConnection);
				} catch (TeamRepositoryException e) {
					// The error names both the schema and the contributing plug-in so a failing
					// contribution can be traced; the original exception is kept as the cause.
					String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG, schema.getName(), schemaEntry.getValue().getContributingPluginId());
					logger.error(msg, e);
					throw new TeamRepositoryException(msg, e);
				}
			} else {
				// since the schema has been installed previously, install any new tables
				for (ITable table : schema.getTables()) {
					if (!getProvider().doesTableExist(table, txConnection)) {
						try {
							internalCreateTable(table, txConnection);
						} catch (SQLException e) {
							String message = NLS.bind(Messages.getServerString("AbstractDatabaseService.FailedToAddTableToSchema"), //$NON-NLS-1$
									table.getName(), schema.getName());
							throw new TeamRepositoryException(message, e);
						}
					}
				}
			}
		}
	}

	protected void internalDropAllSchemas(Connection txConnection) throws TeamRepositoryException {
		// A null strategy means no package map was found under either layout, so there is nothing
		// to drop.
		SchemaDeletionStrategy strategy = detectPackageDeletionStrategy(txConnection);
		if (strategy != null)
			strategy.dropAllSchemaLeft(txConnection);
	}

	protected void internalCreateAndSaveSchema(ISchema schema, Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		// In a single-schema environment a non-virtual contributed schema is not created; it is
		// logged at warning level and the method returns without error.
		if (getProvider().useSingleSchema() && !schema.isVirtual()) {
			String message = NLS.bind(SINGLE_SCHEMA_ENV_MSG, schema.getName());
			logger.warn(message);
			return;
		} else {
			internalCreateAndSaveSchema(null, schema, txConnection, includeIndices);
		}
	}

	/**
	 * packageNsUri is null for the master schema and for contributed schemas, and is the package
	 * nsURI for package schemas; it is stored with the schema so later upgrades can tell them
	 * apart.
	 */
	private void internalCreateAndSaveSchema(String packageNsUri, ISchema schema, Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		try {
			internalCreateSchema(schema, txConnection, includeIndices);

			IPersistentMappingService mappingService = getPersistentMappingService();
			// The mapping service stores an rdbmodel Schema, so provider-contributed schemas are
			// converted first.
			Schema baseScheama = buildSchema(schema);
			mappingService.savePackageSchema(txConnection, packageNsUri, baseScheama);
		} catch (SQLException e) {
			logger.error(e);
			// SQL failures are logged and wrapped; the message is bound to packageNsUri, which
			// reads as null for the master and contributed schemas.
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_MSG, packageNsUri), e);
		}
	}

	private void internalCreateContributedSchemas(Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
		for (Map.Entry<ISchema, AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
			ISchema schema = schemaEntry.getKey();
			try {
				internalCreateAndSaveSchema(schema, txConnection, includeIndices);
				// Setup for each schema runs right after that schema is created, before the next
				// one is created.
				schemaEntry.getValue().runPostCreateSetup(schema, txConnection);
			} catch (TeamRepositoryException e) {
				String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG, schema.getName(), schemaEntry.getValue().getContributingPluginId());
				logger.error(msg, e);
				throw new TeamRepositoryException(msg, e);
			}
		}
	}

	/**
	 * Conversion copies only names: the schema, table and view database names double as their
	 * logical names, and no columns or indices are carried over.
	 */
	private Schema buildSchema(ISchema schema) {
		// Instances of the rdbmodel Schema are returned as they are, not copied.
		if (schema instanceof Schema)
			return (Schema)schema;
		Schema newSchema = RdbFactory.eINSTANCE.createSchema();
		newSchema.setDbName(schema.getName());
		newSchema.setLogicalName(schema.getName());
		newSchema.setDbProvider(getProvider());
		for (ITable table : schema.getTables())
			newSchema.getTables().add(buildTable(table));
		for (IView view : schema.getViews())
			newSchema.getViews().add(buildView(view));
		return newSchema;
	}

	private Table buildTable(ITable table) {
		Table newTable = RdbFactory.eINSTANCE.createTable();
		newTable.setDbName(table.getName());
		newTable.setLogicalName(table.getName());
		return newTable;
	}

	private View buildView(IView view) {
		View newView = RdbFactory.eINSTANCE.createView();
		newView.setDbName(view.getName());
		newView.setLogicalName(view.getName());
		return newView;
	}

	private void internalCreateSchema(ISchema schema, Connection connection, boolean includeIndicies) throws SQLException, TeamRepositoryException {
		String schemaName = schema.getName();
		JdbcDB db = new JdbcDB(connection);
		JdbcDBBuilder aBuilder = newBuilder(db, schema);
		// Without indices, the builder skips index statements; internalRebuildIndicesForPackage
		// can add them later.
		if (!includeIndicies)
			aBuilder.ignoreIndexCreates();
		aBuilder.buildArtifactsFromCreateStatements();
		// Debug output dumps product info, URL, tables, views and state for the schema just built,
		// which costs extra queries, so it is guarded by the level check.
		if (logger.isDebugEnabled()) {
			db.showDbProductInfo();
			db.showURL();
			logger.debug(new ListWrapper(db.dbTables(schemaName)).toArray());
			logger.debug(new ListWrapper(db.dbViews(schemaName)).toArray());
			db.showDbStateFor(schemaName);
		}
	}

	private void internalCreateTable(ITable table, Connection connection) throws SQLException, TeamRepositoryException {
		JdbcDB db = new JdbcDB(connection);
		// The builder is made from the table's own schema so the table is created in the schema it
		// belongs to.
		JdbcDBBuilder aBuilder = newBuilder(db, table.getSchema());
		aBuilder.createTable(table);
	}

	protected IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}

	protected Map<ISchema, AbstractSchemaProvider> getContributedSchemas(Connection txConnection) throws TeamRepositoryException {
		IPersistentMappingService mappingService = getPersistentMappingService();
		// Every registered provider is visited, in registry order, and every schema it offers is
		// checked.
		List<AbstractSchemaProvider> providers = getSchemaProviderRegistry().getSchemaProviders();
		Map<String, AbstractSchemaProvider> usedNames = new HashMap<String, AbstractSchemaProvider>(providers.size());
		// LinkedHashMap keeps the creation order equal to provider order and schema order within
		// each provider.
		Map<ISchema, AbstractSchemaProvider> schemas = new LinkedHashMap<ISchema, AbstractSchemaProvider>(providers.size());
		for (AbstractSchemaProvider provider : providers) {
			for (ISchema schema : provider.getSchemas()) {
				// The entry is added before the checks, but any failed check throws, so the partly
				// built map is never returned.
				schemas.put(schema, provider);
				// Checks compare upper-cased names, so "foo" from one plug-in and "FOO" from
				// another both become "FOO" and are reported as a clash.
				String schemaName = schema.getName().toUpperCase(Locale.ENGLISH);
				String packageUri = mappingService.getPackageUriForSchema(txConnection, schemaName);
				// A contributed schema may not reuse a name that PACKAGE_MAP already maps to a
				// package.
				if (packageUri != null) {
					throw new TeamRepositoryException(NLS.bind(PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG, schemaName, provider.getContributingPluginId(), packageUri));
				}
				AbstractSchemaProvider previousContributor = (AbstractSchemaProvider) usedNames.get(schemaName);
				if (previousContributor != null) {
					String message = NLS.bind(CONTRIBUTED_BY_MORE_THAN_ONE_MSG, schemaName, previousContributor.getContributingPluginId(), provider.getContributingPluginId());
					throw new TeamRepositoryException(message);
				}
				usedNames.put(schemaName, provider);
			}
		}
		return schemas;
	}

	protected SchemaProviderRegistry getSchemaProviderRegistry() {
		// Only the creation is synchronized; once the registry exists, every caller gets the same
		// instance until deactivate clears it.
		synchronized (this) {
			if (this.schemaProviderRegistry == null)
				this.schemaProviderRegistry = new SchemaProviderRegistry();
		}
		return this.schemaProviderRegistry;
	}

	protected void internalRebuildIndicesForPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
		ISchema schema = getSchema(packageNsUri);
		// Without schema metadata there is no index definition to rebuild from, so the call fails
		// with the package nsURI.
		if (schema == null) {
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_REBUILD_INDICES_MSG, packageNsUri));
		}
		JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
		try {
			aBuilder.rebuildIndices();
		} catch (SQLException e) {
			logger.error(e);
			throw new TeamRepositoryException(NLS.bind(EXCEPTION_REBUIDING_INDICES_MSG, packageNsUri), e);
		}
	}


	protected void dropPackageSchemas(SchemaDeletionStrategy strategy, Connection connection, EPackage[] sorted) throws SQLException, TeamRepositoryException {
		// Walks the array from last to first, so packages are dropped in the reverse of the given
		// order; with root-first sorting the root package is dropped last.
		for (int i = sorted.length - 1; i >= 0; i--) {
			EPackage ePackage = sorted[i];
			String packageURI = ePackage.getNsURI();
			strategy.dropPackage(packageURI, connection);
		}
	}

	protected SchemaDeletionStrategy detectPackageDeletionStrategy(Connection connection) throws TeamRepositoryException {
		IPersistentMappingService mappingService = getPersistentMappingService();
		Schema schema = mappingService.getSchema();
		Table table = schema.getTable(PACKAGE_MAP);
		IDbProvider provider = getProvider();
		// When a single schema is used or the current master schema has its PACKAGE_MAP table, the
		// table-based strategy works against that schema.
		if (provider.useSingleSchema() || provider.doesTableExist(table, connection)) {
			return new TableDeletionStrategy(schema, connection, this);
		} else {
			// The master schema is deep-copied so renaming the copy to the REPOSITORY layout
			// leaves the shared master schema model untouched.
			EcoreUtil.Copier copier = new EcoreUtil.Copier();
			Schema oldSchema = (Schema)copier.copy(schema);
			oldSchema.setLogicalName(REPOSITORY);
			DataTypeMapper mapper = new DataTypeMapper(provider);
			// The database name is derived from REPOSITORY by the provider's type mapper, with no
			// names reserved, so it follows that provider's naming rules.
			oldSchema.setDbName(mapper.asValidSchemaName(REPOSITORY, Collections.EMPTY_SET) );
			oldSchema.setDbProvider(provider);
			// The schema-based strategy is returned only if PACKAGE_MAP exists under that name;
			// otherwise null signals that there are no installed schemas to drop.
			if (provider.doesTableExist(oldSchema.getTable(PACKAGE_MAP), connection))
				return new SchemaDeletionStrategy(oldSchema, connection, this);
			else
				return null;
		}
	}

	/**
	 * The order matters: item types must be stored before items are created, and the admin must
	 * exist before the repository root, which records the admin as its modifier.
	 */
	protected void createCoreBootstrapItems() throws TeamRepositoryException {
		// create the types table
		storeAllTypes();

		Contributor admin = createAdminUser();
		createRepoRoot(admin);
		createGuestUser();
		initializePublicContext();
	}

	private void storeAllTypes() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				// Seeds the types table on a connection obtained through the transaction service.
				ItemTypesToDBIDs.initDatabase(connection, getQueryRewriter());
			}});
	}

	private RepositoryRoot createRepoRoot(final Contributor admin) throws TeamRepositoryException {
		final RepositoryRoot repoRoot = primCreateRepositoryRoot(admin);
		// The root is built outside the transaction and only persisted inside it, so the runnable
		// captures an already complete item.
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.createAuditable(repoRoot);
				return null;
			}});
		return repoRoot;
	}

	private void initializePublicContext() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// The cast relies on the transaction mediator also implementing the item context
				// mediator.
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				// Maps the public context to itself and registers the fixed "_PUBLIC_CONTEXT" URL
				// key for it, so items created with the PUBLIC context id resolve.
				itemContextMediator.addUserToContext(IContext.PUBLIC, IContext.PUBLIC);
				itemContextMediator.addContextURLMapping("_PUBLIC_CONTEXT", IContext.PUBLIC); //$NON-NLS-1$
				return null;
			}});
	}

	/**
	 * Wall-clock time in milliseconds, used as the modification stamp of each bootstrap item.
	 */
	protected Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The admin has fixed item and state ids taken from Contributor constants, so it is the same
	 * item in every repository; it is marked as modified by a handle to itself.
	 */
	private Contributor primCreateAdmin() {
		Contributor admin = (Contributor)IContributor.ITEM_TYPE.createItem();
		admin.setName("ADMIN");
		admin.setUserId("ADMIN");
		admin.setEmailAddress("ADMIN");
		admin.setItemId(Contributor.ADMIN_UUID);
		admin.setStateId(Contributor.ADMIN_CURRENT_STATE_UUID);
		// A separate handle with the same ids is used, so the self-reference points to this exact
		// state.
		ContributorHandle adminHandle = REPOSITORY_FACTORY.createContributorHandle();
		adminHandle.setItemId(admin.getItemId());
		adminHandle.setStateId(admin.getStateId());
		admin.setModifiedBy(adminHandle);
		admin.setModified(now());
		admin.setContextId(IContext.PUBLIC);
		return admin;
	}

	/**
	 * Built like the admin with its own fixed ids, except that the self-reference uses the guest's
	 * item handle.
	 */
	private Contributor primCreateGuest() {
		Contributor guest = (Contributor)IContributor.ITEM_TYPE.createItem();
		guest.setName("GUEST");
		guest.setUserId("GUEST");
		guest.setEmailAddress("GUEST");
		guest.setItemId(Contributor.GUEST_UUID);
		guest.setStateId(Contributor.GUEST_CURRENT_STATE_UUID);
		ContributorHandle guestHandle = (ContributorHandle)guest.getItemHandle();
		guest.setModifiedBy(guestHandle);
		guest.setModified(now());
		guest.setContextId(IContext.PUBLIC);
		return guest;
	}

	/**
	 * Unlike the users, the root gets freshly generated item and state ids, so each repository's
	 * root is unique.
	 */
	private RepositoryRoot primCreateRepositoryRoot(Contributor admin) {
		RepositoryRoot root = (RepositoryRoot)IRepositoryRoot.ITEM_TYPE.createItem();
		root.setName(REPO);
		root.setItemId(UUID.generate());
		root.setStateId(UUID.generate());
		root.setWorkingCopy(false);
		root.setModifiedBy(admin);
		root.setModified(now());
		// The root is stored with the reset-required flag set and marked as not a working copy.
		root.setResetRequired(true);
		root.setContextId(IContext.PUBLIC);
		return root;
	}

	private Contributor createAdminUser() throws TeamRepositoryException {
		// The item is built first and captured by the runnable, so the persisted admin is the same
		// object that is returned for use as the root's modifier.
		final Contributor admin = primCreateAdmin();
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.createAuditable(admin);
				return null;
			}});
		return admin;
	}

	private Contributor createGuestUser() throws TeamRepositoryException {
		// Same pattern as the admin; the returned guest is not used by createCoreBootstrapItems.
		final Contributor guest = primCreateGuest();
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.createAuditable(guest);
				return null;
			}});
		return guest;
	}

	/**
	 * The refresh runs on a separate thread named for the task. Callers can await the returned
	 * latch, which is counted down once the refresh ends, whether or not it succeeds.
	 */
	protected CountDownLatch refreshDatabaseState() {
		final CountDownLatch latch = new CountDownLatch(1);
		// The service is looked up on the calling thread, before the worker thread starts.
		final IDatabaseStateService databaseStateService = getDatabaseStateService();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					databaseStateService.refreshState();
				} finally {
					latch.countDown();
				}
			}
		}, DB_STATE_REFRESH);
		// Returns right after starting the thread; an exception from refreshState is not passed
		// back to the caller and ends only the worker thread.
		t.start();
		return latch;
	}

	protected IDatabaseStateService getDatabaseStateService() {
		return getService(IDatabaseStateService.class);
	}

	/**
	 * Declared to throw so subclasses may override it with a lookup that can fail.
	 */
	protected IInternalTransactionService getTransactionService() throws TeamRepositoryException {
		return getService(IInternalTransactionService.class);
	}
}
