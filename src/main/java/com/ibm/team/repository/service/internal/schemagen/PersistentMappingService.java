/*
 * Builds the in-memory model of the system schema that holds two mapping tables, then reads and
 * writes those tables over JDBC. activate picks a physical schema name, models PACKAGE_MAP and
 * TABLE_MAP in it, and builds a query rewriter from that model. Every later query uses braced
 * logical names that pass through that rewriter, so activate must finish before any lookup or
 * save. getSchemaName either reuses the schema already recorded for a package or derives a new
 * name that avoids schemas known to the database and the package map. savePackageSchema first
 * records a package's tables and views in TABLE_MAP, then adds the package row with an increasing
 * order to PACKAGE_MAP.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Maps model packages to database schemas and records the table and view names
 * of each schema in the mapping tables.
 */
public class PersistentMappingService extends AbstractService implements IPersistentMappingService{
    
    /**
     * Model of the system schema, built in activate. It supplies the physical names the rewriter
     * substitutes and the table checked by doesPackageMappingTableExist.
     */
    private Schema schema;
    /**
     * Turns the braced logical table and column names in the queries below into physical names of
     * the system schema. It is null until activate finishes.
     */
    private RepositoryQueryRewriter rewriter; 
    /**
     * Name set shared by every single-schema generation context this service hands out, so names
     * stay unique across all packages placed in the one schema. It is created in activate and
     * cleared in deactivate.
     */
    private Set<String> globallyUsedNames;
    
    /**
     * The name we use for the persistent mapping table
     */
    public static final String PACKAGE_MAP = "JAZZ.PACKAGE_MAP";
    
    private static final String TABLE_MAP = "JAZZ.TABLE_MAP";
    
    /*
     * The name of the logical schema the table maps are stored against. 
     */
    private static final String DEFAULT_LOGICAL_SCHEMA_NAME = "JAZZ";
    
    /**
     * Lists package rows that belong to any schema other than the one bound to the parameter. Rows
     * come newest first, because each save sets ORDER one higher than the current maximum.
     */
    private static final String SELECT_NOT_SCHEMA = "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {JAZZ.PACKAGE_MAP} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC";
    
    /**
     * Unqualified names used to create and look up the two mapping tables inside a schema model.
     */
    private static final String NONQUALIFIED_PACKAGE_MAP = "PACKAGE_MAP";
    private static final String NONQUALIFIED_TABLE_MAP = "TABLE_MAP";

    
    private static final String CONFIG_PROPERTY_DB_SCHEMA_PREFIX = "db.schemaPrefix";
    
    /**
     * Upper bound on candidate names tried by getJazzDefaultPhysicalSchemaName before it gives up.
     */
    private static final int MAX_NAMEGUESS_TRIALS = 1000;
    
    /**
     * Creates the system schema using the schema prefix from the service configuration.
     * @param connection The connection to use
     * @param provider The provider to check names for
     * @return The system schema
     * @throws InternalRepositoryException if the schema could not be created
     */
    private static Schema createSchema(Connection connection, IDbProvider provider) throws InternalRepositoryException{
        // Reads the prefix from the registered service configuration, so this variant works for
        // static callers without an activated instance. Any failure while reading the property or
        // building the schema is wrapped in an InternalRepositoryException.
        ServiceConfiguration config = OsgiServicesManager.INSTANCE
			.getServiceConfigurationForImplementation(PersistentMappingService.class.getName());
        try {
            String dbSchemaPrefix = (String) config.getPropertiesMap().get(CONFIG_PROPERTY_DB_SCHEMA_PREFIX);
            return createSchema(connection, provider, dbSchemaPrefix);
        } catch (Throwable t) {
            throw new InternalRepositoryException("The schema mapping for the package mapping table could not be created", t);
        }
    }
    
    /**
     * @see com.ibm.team.repository.service.AbstractService#activate()
     */
    @Override
    protected void activate(){
        super.activate();
        // The set must exist before any generation context is handed out, because single-schema
        // contexts keep a reference to it.
        this.globallyUsedNames = new HashSet<String>(100);
        IConnectionPool pool = null;
        Connection connection = null;
        try{
            IConnectionPoolService connectionService = getConnectionPoolService();
            pool = connectionService.getConnectionPool();
            connection = pool.getConnection();
            // Chooses the physical system schema name and models both mapping tables in it. The
            // pooled connection is needed only for the existence checks made while choosing the
            // name.
            this.schema = createSchema(connection, getDbProvider(), this.getStringConfigProperty(CONFIG_PROPERTY_DB_SCHEMA_PREFIX));
        } catch (MappingException e) {
            // Without a schema the service cannot run any mapping query, so each failure aborts
            // activation.
            throw new RuntimeException(Messages.getServerString("PersistentMappingService.FailedToCreateSystemSchema"), e);
        } catch (SQLException e) {
            throw new RuntimeException(Messages.getServerString("PersistentMappingService.FailedToCreateSystemSchema"), e);
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(Messages.getServerString("PersistentMappingService.FailedToCreateSystemSchema"), e);
        } finally{
            // Returns the connection to the pool whether or not the schema was built.
            pool.releaseConnection(connection);
        }
        // Built only after the schema, since the rewriter resolves names against that model.
        this.rewriter = new RepositoryQueryRewriter(this.schema);
    }
    
    /**
     * @see com.ibm.team.repository.service.AbstractService#deactivate()
     */
    @Override
    protected void deactivate() {
        // Single-schema contexts created earlier still hold their own reference to the dropped
        // set.
        globallyUsedNames = null;
        super.deactivate();
    }
    
    public GenerationContext getGenerationContext(String logicalSchemaName, String packageUri){
        // Single-schema providers put every package into one schema, so their contexts share
        // globallyUsedNames to avoid clashes across packages. Other providers get a plain
        // GenerationContext.
        if (getDbProvider().useSingleSchema()){
            return new SingleSchemaGenerationContext(this, logicalSchemaName, packageUri, this.globallyUsedNames);            
        }
        return new GenerationContext(this, logicalSchemaName, packageUri);
    }
    
    public IDbProvider getDbProvider(){
        // Resolved through the connection pool service on every call rather than cached.
        return getConnectionPoolService().getProvider();
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#getSchema()
     */
    public Schema getSchema(){
        return this.schema;
    }
    
    
    protected IConnectionPoolService getConnectionPoolService(){
        return getService(IConnectionPoolService.class);
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#getSchemaNameForPackage(java.lang.String, java.lang.String)
     */
    public String getSchemaNameForPackage(final String packageUri, final String logicalName) throws TeamRepositoryException{
        // The configured prefix is applied only when a new name is derived, never to a name
        // already recorded in the package map.
        final String schemaPrefix = getStringConfigProperty(CONFIG_PROPERTY_DB_SCHEMA_PREFIX);
        IConnectionPoolService connectionService = getConnectionPoolService();
        // Runs on the caller's current connection and wraps SQL errors as a MappingException.
        return connectionService.withCurrentConnection(new IConnectionRunnable<String>(){
            public String run(Connection connection) throws TeamRepositoryException {
                try{
                    return getSchemaName(connection, packageUri, logicalName, schemaPrefix);
                } catch (SQLException e) {
                    throw new MappingException(Messages.getServerString("PersistentMappingService.FailedToGenerateSchemaName"), e);
                }
            }
        });
    }
    
    /**
     * Prepends the prefix with an underscore before validation, so prefix DEV and name REPO give
     * DEV_REPO. The mapper then produces a valid schema name that avoids usedNames. A null prefix
     * leaves the name unchanged.
     */
    private static String toDbSchemaName(DataTypeMapper mapper, String name, Set<String> usedNames, String schemaPrefix){
        if (schemaPrefix != null){
            name = new StringBuilder(schemaPrefix).append('_').append(name).toString();
        }
        String sysSchemaName = mapper.asValidSchemaName(name, usedNames);
        return sysSchemaName;
    }
    
    /**
     * @return the name of the schema
     * @throws SQLException
     */
    private String getSchemaName(Connection connection, String packageURI, String requestedSchemaName, String schemaPrefix) throws SQLException, TeamRepositoryException{
        DataTypeMapper mapper = new DataTypeMapper(getDbProvider());
        // A lookup needs both a package URI and an existing PACKAGE_MAP. If either is missing, a
        // name is derived without checking any used names.
        if (packageURI != null && doesPackageMappingTableExist(connection)){
            String lookupName = lookupSchemaNameForPackage(packageURI, connection);
            // An existing mapping wins, so a package keeps the schema it was first given.
            if (lookupName != null){
                return lookupName;
            }
            // A new name must avoid both the schemas in the database metadata and those already
            // recorded in the package map.
            Set<String> usedSchemas = getUsedSchemaNames(connection);
            return toDbSchemaName(mapper, requestedSchemaName, usedSchemas, schemaPrefix);
        }else{
            return toDbSchemaName(mapper, requestedSchemaName, Collections.EMPTY_SET, schemaPrefix);
        }
    }
    
    /**
     * Returns a valid database name suitable for the current DBs
     * @param connection
     * @param sysLogicalSchemaName
     * @param provider
     * @param schemaPrefix The prefix to use
     * @return A schema name
     * @throws SQLException
     * @throws TeamRepositoryException if no schema name could be determined
     */
    public static String getJazzDefaultPhysicalSchemaName(Connection connection, String sysLogicalSchemaName, IDbProvider provider, String schemaPrefix) throws SQLException, TeamRepositoryException{
        DataTypeMapper mapper = new DataTypeMapper(provider);
        // Schemas that currently exist in the database.
        Set<String> usedSchemas = getMetadataSchemaNames(connection);
        Set<String> usedNames = new HashSet<String>();
        String sysSchemaName;
        // Each trial asks for a name that avoids those already rejected. A name is accepted when
        // the provider uses a single schema, when no schema of that name exists, or when that
        // schema already holds the package map and can be reused as the system schema.
        for (int tries=0; tries < MAX_NAMEGUESS_TRIALS; tries++){
            sysSchemaName = toDbSchemaName(mapper, sysLogicalSchemaName, usedNames, schemaPrefix);
            if (provider.useSingleSchema() || !usedSchemas.contains(sysSchemaName)  || isValidJazzdDBCandidateName(provider, connection, sysSchemaName)){
                return sysSchemaName;
            }
            // An existing schema without the package map is rejected, and the next trial must
            // avoid it.
            usedNames.add(sysSchemaName);
        }
        // Reached after MAX_NAMEGUESS_TRIALS rejected names, which means no system schema can be
        // chosen.
        throw new TeamRepositoryException(Messages.getServerString("PersistentMappingService.FailedToCreateSystemSchema")); //$NON-NLS-1$
    }
    
    /**
     * This returns true if can be used as a valid location for the system tables.
     * @param provider The provider to check
     * @param connection The connection to use
     * @param sysSchemaName The name test
     * @return true if the package map table already exists in the named schema
     * @throws TeamRepositoryException
     */
    private static boolean isValidJazzdDBCandidateName(IDbProvider provider, Connection connection, String sysSchemaName) throws TeamRepositoryException {
        // A throwaway model holding only an empty PACKAGE_MAP table is enough to ask the provider
        // whether that table exists in the candidate schema.
        Schema schema = createNamedSchema(provider, sysSchemaName);
        DataTypeMapper mapper = new DataTypeMapper(provider);
        TableCreationHelper tch = new TableCreationHelper(mapper, DEFAULT_LOGICAL_SCHEMA_NAME);
        tch.createTable(schema, NONQUALIFIED_PACKAGE_MAP);
        return doesPackageMapExist(schema, provider, connection);
    }

    private String lookupSchemaNameForPackage(String packageURI, Connection connection) throws TeamRepositoryException{
        // The URI is bound as a parameter and the braced names are resolved by the rewriter. Only
        // the first matching row is read; if no row matches, the method returns null.
        final String findPackageQuery = String.format(Locale.ENGLISH, "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} = ?", PACKAGE_MAP);
        try{
            PreparedStatement query = connection.prepareStatement(rewriter.rewriteQuery(findPackageQuery));
            try{
                query.setString(1, packageURI);
                ResultSet results = query.executeQuery();
                try{
                    if (results.next()){
                        return results.getString(1);
                    }
                }finally{
                    results.close();
                }
            } finally{
                query.close();
            }
            return null;
        } catch (SQLException exp) {
            String message = NLS.bind(Messages.getServerString("PersistentMappingService.FailedToLookupSchemaName"), packageURI); //$NON-NLS-1$
            throw new TeamRepositoryException(message , exp); 
        }
    }
    
    private Iterator<String> lookupAdditionalSchemaNames(Connection connection) throws TeamRepositoryException{
        // Collects the SCHEMA_NAME of every row in PACKAGE_MAP.
        final String findPackageQuery = String.format(Locale.ENGLISH, "SELECT {SCHEMA_NAME} FROM {%s}", PACKAGE_MAP);
        List<String> schemas = new ArrayList<String>(10);
        try{
            PreparedStatement query = connection.prepareStatement(rewriter.rewriteQuery(findPackageQuery));
            try{
                ResultSet results = query.executeQuery();
                try{
                    while (results.next()){
                        schemas.add(results.getString(1));
                    }
                }finally{
                    results.close();
                }
            } finally{
                query.close();
            }   
        } catch (SQLException e) {
            String message = Messages.getServerString("PersistentMappingService.FailedToQuerySchemas"); 
            throw new TeamRepositoryException(message);
        }
        return schemas.iterator();
    }
    
    private static Set<String> getMetadataSchemaNames(Connection connection) throws SQLException, TeamRepositoryException{
        Set<String> usedNames = new HashSet<String>();
        // Column 1 of the JDBC schema listing holds the schema name.
        ResultSet rs = connection.getMetaData().getSchemas();
        try{
            while (rs.next()){
                usedNames.add(rs.getString(1));
            }
        } finally{
            rs.close();
        }
        return usedNames;
    }
    
    /**
     * Gets a collection of known schema names: the schemas reported by the database metadata
     * together with the schemas recorded in the package map.
     * @param connection To the database to use
     * @return The names of the schema, never null.
     * @throws TeamRepositoryException
     */
    public Set<String> getUsedSchemaNames(Connection connection) throws SQLException, TeamRepositoryException{
        // The metadata set is a new HashSet, so recorded names can be merged into it. A name
        // present in both sources appears once.
        Set<String> usedNames = getMetadataSchemaNames(connection);
        // now get the ones in the registry table itself
        Iterator<String> packageMapSchemas = lookupAdditionalSchemaNames(connection);
        while (packageMapSchemas.hasNext()){
            usedNames.add(packageMapSchemas.next());
        }
        return usedNames;
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#doesPackageMappingTableExist(java.sql.Connection)
     */
    public boolean doesPackageMappingTableExist(Connection connection) throws TeamRepositoryException{
        // Checks against the system schema built in activate instead of building a new model.
        return doesPackageMapExist(this.schema, getDbProvider(), connection);
    }
    
    
    /**
     * Creates a schema
     * @param connection The connection being used
     * @param provider The provider to do the table mapping
     * @param dbSchemaPrefix The prefix to use for DB names.
     * @return The schema
     * @throws SQLException
     * @throws TeamRepositoryException
     */
    private static Schema createSchema(Connection connection, IDbProvider provider, String dbSchemaPrefix) throws SQLException, TeamRepositoryException{
        DataTypeMapper mapper = new DataTypeMapper(provider);
        // The physical name is fixed first, because every table modeled below is placed in that
        // schema.
        String jazzDefaultSchemaDBName = getJazzDefaultPhysicalSchemaName(connection, DEFAULT_LOGICAL_SCHEMA_NAME, provider, dbSchemaPrefix);
        Schema schema = createNamedSchema(provider, jazzDefaultSchemaDBName);
        TableCreationHelper helper = new TableCreationHelper(mapper, DEFAULT_LOGICAL_SCHEMA_NAME);
       
        Table mappingTable = helper.createTable(schema, NONQUALIFIED_PACKAGE_MAP);
        int maxSchemaNameLength = provider.getMaxSchemaNameLength();
        int maxTableNameLength = provider.getMaxTableNameLength();
        // PACKAGE_URI holds up to 1000 characters, while the name columns are limited by the
        // provider's maximum identifier lengths.
        helper.createStringColumn(mappingTable, "PACKAGE_URI", 1000, true);
        //SCHEMA_NAME is the main way of getting at the full name that might be too long for usual identifers
        Column schemaNameColumn = helper.createStringColumn(mappingTable, "SCHEMA_NAME", maxSchemaNameLength, false);
        Column orderColumn = helper.createColumn(mappingTable, EcorePackage.eINSTANCE.getEInt(), "ORDER", false);
        // SCHEMA_NAME is the key, so each physical schema can have at most one package row, and
        // saving a second package under the same schema name fails.
        helper.addPrimaryKey(mappingTable, new Column[]{schemaNameColumn});
        // ORDER records the sequence of saves; savePackageSchema sets it to one more than the
        // current maximum.
        helper.addIndex(mappingTable, new Column[]{orderColumn}, "ORDER", true);
        
        // now create the table map for top level table and view names of each schema
        Table tableMapTable = helper.createTable(schema, NONQUALIFIED_TABLE_MAP);
        schemaNameColumn = helper.createStringColumn(tableMapTable, "SCHEMA_NAME", maxSchemaNameLength, false);
        helper.createStringColumn(tableMapTable, "LOGICAL_TABLE_NAME", 1000, false);
        Column nameColumn = helper.createStringColumn(tableMapTable, "TABLE_NAME", maxTableNameLength, false);
        helper.createStringColumn(tableMapTable, "TYPE", 100, false);
        // The composite key lets one physical table name appear in several schemas, but only once
        // per schema.
        helper.addPrimaryKey(tableMapTable, new Column[]{schemaNameColumn, nameColumn});
        
        return schema;
    }
    
    /**
     * This creates the internal model of the schema which is used to create the user/repository schemas. 
     * @param provider
     * @param schemaName
     * @return
     */
    private static Schema createNamedSchema(IDbProvider provider, String schemaName){
        // Only the names and the provider are set here; callers add the tables they need.
        Schema schema = RdbFactory.eINSTANCE.createSchema();
        schema.setDbName(schemaName);
        // The logical name is JAZZ whatever physical name is given.
        schema.setLogicalName(DEFAULT_LOGICAL_SCHEMA_NAME);
        schema.setDbProvider(provider);
        return schema;
    }

    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#getPackageUriForSchema(java.sql.Connection, java.lang.String)
     */
    public String getPackageUriForSchema(Connection connection, String schemaName) throws TeamRepositoryException{
        try{
            String selectPackageStmt = String.format(Locale.ENGLISH, "SELECT {PACKAGE_URI} FROM {%s} WHERE {SCHEMA_NAME} = ?", PACKAGE_MAP);
            PreparedStatement insert = connection.prepareStatement(rewriter.rewriteQuery(selectPackageStmt));
            try{
                // Upper-cased to match savePackageSchema, which stores names in upper case.
                // schemaName must not be null.
                insert.setString(1, schemaName.toUpperCase(Locale.ENGLISH)); // schema names are stored in upper case
                ResultSet results = insert.executeQuery();
                try{
                    if (results.next()){
                        return results.getString(1);
                    }
                }finally{
                    results.close();
                }
            } finally{
                insert.close();
            }
            return null;
        } catch (SQLException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("PersistentMappingService.FailedToLookForDuplicateSchemaNames"), schemaName), e); //$NON-NLS-1$
        }
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#savePackageSchema(java.sql.Connection, java.lang.String, com.ibm.team.repository.service.internal.rdbmodel.Schema)
     */
    public void savePackageSchema(Connection connection, String packageURI, Schema schema) throws TeamRepositoryException{
        // Stored in upper case so that getPackageUriForSchema can find it.
        String schemaName = schema.getDbName().toUpperCase(Locale.ENGLISH);
        EList<Table> tables = schema.getTables();
        // Table and view rows are written before the package row. If a later insert fails, rows
        // already written in this call are not removed here.
        for (Table table : tables) {
            saveTableOrViewName(connection, schemaName, table, "TABLE");
        }
        EList<View> views = schema.getViews();
        for (View view : views) {
            saveTableOrViewName(connection, schemaName, view, "VIEW");
        }
        // ORDER continues from the current maximum. If the existing rows have orders 1 to 3, this
        // package gets 4; on an empty table it gets 1.
        int maxOrder = getMaxOrder(connection);
        String insertPackageStmt = String.format(Locale.ENGLISH, "INSERT INTO {%s} ({PACKAGE_URI}, {SCHEMA_NAME}, {ORDER}) VALUES (?, ?, ?)", PACKAGE_MAP);
        try{
            PreparedStatement insert = connection.prepareStatement(rewriter.rewriteQuery(insertPackageStmt));
            try{
                insert.setString(1, packageURI);
                insert.setString(2, schemaName);
                insert.setInt(3, maxOrder + 1);
                insert.execute();
            } finally{
                insert.close();
            }
        } catch (SQLException e) {
            String message = NLS.bind(Messages.getServerString("PersistentMappingService.FailedToSaveSchemaNameMapping"), schemaName, packageURI); //$NON-NLS-1$
            throw new TeamRepositoryException(message, e); 
        }
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#saveTableOrViewName(java.sql.Connection, java.lang.String, com.ibm.team.repository.service.internal.rdbmodel.DbElement, java.lang.String)
     */
    public void saveTableOrViewName(Connection connection, String schemaName, DbElement tableOrView, String type) throws TeamRepositoryException{
        String insertPackageStmt = String.format(Locale.ENGLISH, "INSERT INTO {%s} ({SCHEMA_NAME}, {LOGICAL_TABLE_NAME}, {TABLE_NAME}, {TYPE}) VALUES (?, ?, ?, ?)", TABLE_MAP);
        try{
            PreparedStatement insert = connection.prepareStatement(rewriter.rewriteQuery(insertPackageStmt));
            try{
                insert.setString(1, schemaName);
                // Both the logical and the physical name are upper-cased. Because of the key on
                // schema and physical name, saving the same table twice for one schema fails.
                insert.setString(2, tableOrView.getLogicalName().toUpperCase(Locale.ENGLISH));
                insert.setString(3, tableOrView.getDbName().toUpperCase(Locale.ENGLISH));
                insert.setString(4, type);
                insert.execute();
            } finally{
                insert.close();
            }
        } catch (SQLException e) {
            String message = Messages.getServerString("PersistentMappingService.FailedToSaveTableMap"); 
            throw new TeamRepositoryException(message, e);
        }
    }

    private int getMaxOrder(Connection connection) throws TeamRepositoryException{
        // MAX over an empty table yields SQL NULL, which getInt reads as 0, so the first package
        // gets order 1.
        String queryOrderStmt = String.format(Locale.ENGLISH, "SELECT MAX({ORDER}) FROM {%s}", PACKAGE_MAP);
        try{
            PreparedStatement query = connection.prepareStatement(rewriter.rewriteQuery(queryOrderStmt));
            try{
                ResultSet results = query.executeQuery();
                try{
                    if (results.next()){
                        return results.getInt(1);
                    }
                } finally{
                    results.close();
                }
            } finally{
                query.close();
            }
            // An aggregate without GROUP BY returns one row, so this return applies only if the
            // driver returns none.
            return 0;
        } catch (SQLException e) {
            String message = Messages.getServerString("PersistentMappingService.FailedToQueryPackageMapOrder"); 
            throw new TeamRepositoryException(message , e);
        }
    }

    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#getInstalledPackages()
     */
    public List<String> getInstalledPackages() throws TeamRepositoryException{
        // Takes its own pooled connection and releases it in the finally block, unlike the methods
        // that receive a connection from the caller.
        IConnectionPoolService connectionService = getConnectionPoolService();
        IConnectionPool pool = connectionService.getConnectionPool();
        Connection connection = pool.getConnection();
        try{
            Schema masterSchema = getSchema();
            List<String> installedPackages = new ArrayList<String>(20);
            try{
                PreparedStatement statement = connection.prepareStatement(rewriter.rewriteQuery(SELECT_NOT_SCHEMA));
                try{
                    // Excludes the rows of the system schema itself.
                    statement.setString(1, masterSchema.getDbName());
                    ResultSet results = statement.executeQuery();
                    try{
                        while (results.next()){
                            String packageURI = results.getString(2);
                            // Rows without a package URI are skipped.
                            if (packageURI != null){
                                installedPackages.add(packageURI);
                            }
                        }
                        return installedPackages;
                    } finally{
                        results.close();
                    }    
                } finally {
                    statement.close();
                }
            } catch (SQLException e) {
                throw new InternalRepositoryException(e);
            }
        } finally{
            pool.releaseConnection(connection);
        }
    }
    
    /**
     * @see com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService#doesPackageMapExist()
     */
    public boolean doesPackageMapExist() throws TeamRepositoryException{
        IConnectionPoolService connectionService = getConnectionPoolService();
        IConnectionPool pool = connectionService.getConnectionPool();
        Connection connection = pool.getConnection();
        try{
            // Goes through the static check, which builds a fresh schema model and derives its
            // name again from the database rather than reusing the one from activate.
            return doesPackageMapExist(getDbProvider(), connection);
        } finally{
            pool.releaseConnection(connection);
        }
    }
    
    /**
     * This tests if the table mapping table exists in the database with the specified provider and connection
     * @param provider The provider to use
     * @param connection The connection with database access
     * @return true if it exists false otherwise
     * @throws InternalRepositoryException
     */
    public static boolean doesPackageMapExist(IDbProvider provider, Connection connection) throws InternalRepositoryException{
        // Builds the full system schema model, including choosing its physical name, then looks
        // for PACKAGE_MAP in it. This works without an activated service instance.
        return doesPackageMapExist(createSchema(connection, provider), provider, connection);
    }

    public static boolean doesPackageMapExist(Schema schema, IDbProvider provider, Connection connection) throws InternalRepositoryException {
            try {
                // The table is found by its unqualified name in the model, and the provider is
                // asked whether it exists over the live connection.
                ITable table = schema.getTable(NONQUALIFIED_PACKAGE_MAP);
                return provider.doesTableExist(table, connection);
            } catch (TeamRepositoryException e) {
                throw new InternalRepositoryException(Messages.getServerString("PersistentMappingService.FailedToDetectPackageToSchemaMap"), e);
            }
    }
}
