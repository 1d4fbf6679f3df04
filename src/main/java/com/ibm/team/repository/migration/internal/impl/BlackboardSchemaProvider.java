package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

/**
 * Gives the database schema of the migration blackboard (the tables in which an import keeps
 * unknown, deferred and replaced items). The schema is the one mapped for the blackboard model.
 */
public final class BlackboardSchemaProvider {

    /**
     * Holds no state; only the static getter is used.
     */
    private BlackboardSchemaProvider() {
        // static only
    }

    /**
     * Returns the blackboard schema.
     *
     * @param cmpms the component metadata service that maps the models to schemas
     * @return the schema
     * @throws IllegalStateException if the blackboard model has no schema mapping
     */
    public static Schema getSchema(IComponentMetadataProviderManagerService cmpms) {
        Schema schema;
        // Any failure of the look-up is rethrown as IllegalStateException with the cause kept, so
        // callers handle one exception type.
        try {
            schema = cmpms.getSchema(BlackboardPackage.eNS_URI);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot map the migration blackboard schema", e); //$NON-NLS-1$
        }
        // A missing mapping fails the same way instead of reaching callers as null.
        if (schema == null) {
            throw new IllegalStateException("No schema is mapped for the model " + BlackboardPackage.eNS_URI); //$NON-NLS-1$
        }
        return schema;
    }
}
