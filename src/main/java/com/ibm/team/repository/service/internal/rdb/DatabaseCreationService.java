package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.util.concurrent.CountDownLatch;

/**
 * Creates the repository database: the schemas of every package and contributed schema, then the
 * core items (types table, administrator, repository root, guest, public context). Each schema
 * change runs in one exclusive transaction; the returned latch is counted down once the database
 * state has been refreshed.
 */
public class DatabaseCreationService extends AbstractDatabaseService implements IDatabaseCreationService {

    /**
     * Creates all schemas with their indices in an empty database.
     */
    public CountDownLatch createAllSchemas() throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
                internalCreateAllSchemas(txConnection, true);
            }
        });
        // Core items are created only after runExclusive has returned, so they are written into
        // schemas the previous step created.
        createCoreBootstrapItems();
        // The caller can wait on the returned latch until the refreshed database state is in
        // place.
        return refreshDatabaseState();
    }

    /**
     * Same as rebuildAllSchemas(true).
     */
    public CountDownLatch rebuildAllSchemasWithIndices() throws TeamRepositoryException {
        return rebuildAllSchemas(true);
    }

    /**
     * Drops all schemas (and so all data) and creates them again.
     */
    public CountDownLatch rebuildAllSchemas(final boolean buildIndices) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
                // Drop and create share one exclusive transaction, and the drop comes first so the
                // create step never finds the old tables. All existing data is lost.
                internalDropAllSchemas(txConnection);
                internalCreateAllSchemas(txConnection, buildIndices);
            }
        });
        createCoreBootstrapItems();
        return refreshDatabaseState();
    }
}
