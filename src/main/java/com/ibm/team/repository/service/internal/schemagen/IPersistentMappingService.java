package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import java.sql.Connection;
import java.util.List;

/**
 * This service provides access to the persistent schema mapping specific to
 * this database server.
 * 
 */
public interface IPersistentMappingService {

    Schema getSchema();

    IDbProvider getDbProvider();

    /**
     * Return the database schema name for a package.
     * 
     * @param uri
     *        uri of the package to return a schema name for.
     * @param logicalName
     *        logical name of the schema.
     * @return a schema name for this uri
     * @throws TeamRepositoryException
     */
    String getSchemaNameForPackage(String uri, String logicalName)
            throws TeamRepositoryException;

    /**
     * Returns a context for generating the schema of one package under the given logical schema
     * name.
     */
    GenerationContext getGenerationContext(String packageUri, String logicalSchemaName);

    /**
     * Stores the generated schema for a package using the given connection.
     */
    void savePackageSchema(Connection con, String packageUri, Schema schema)
            throws TeamRepositoryException;

    /**
     * Returns the package uri for the schema with dbName of {@code dbName}.
     * 
     * @param con
     *        A con to the jazz repository
     * @param dbName
     *        The database name of the schema (i.e., JAZZ_RPT)
     * @return The package uri for that schema
     * @throws TeamRepositoryException
     */
    String getPackageUriForSchema(Connection con, String dbName)
            throws TeamRepositoryException;

    /**
     * Whether the stored mapping from packages to schemas is present.
     */
    boolean doesPackageMapExist() throws TeamRepositoryException;

    List<String> getInstalledPackages() throws TeamRepositoryException;

}
