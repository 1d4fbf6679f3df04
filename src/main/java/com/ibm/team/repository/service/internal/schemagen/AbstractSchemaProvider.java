package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.ISchema;

import java.sql.Connection;
import java.util.Collection;

/**
 * Base class for contributing logical schemas
 * {@link #getContributingPluginId()} returns the plugin ID of the plugin that
 * is loading this provider.
 */
public abstract class AbstractSchemaProvider {
    
    public abstract Collection<? extends ISchema> getSchemas();
    
    public final String getContributingPluginId() {
        return pluginId;
    }

    /**
     * Package-private, so only code in this package sets the contributing plugin ID, after the
     * provider is constructed.
     */
    void setContributingPluginId(String pluginId) {
        this.pluginId = pluginId;
    }
 
    private String pluginId;


    /**
     * Called with each created schema and its connection; override to run extra setup.
     */
    public void runPostCreateSetup(ISchema schema, Connection connection) throws TeamRepositoryException {
        // By default, no post-create setup
    }

    /**
     * Default is a no-op; override to drop the tables of the named schema.
     */
    public void deleteSchemaTables(String schema, Connection connection) throws TeamRepositoryException {
        // By default, don't do anything
    }

}
