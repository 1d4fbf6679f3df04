package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.service.AbstractService;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class of data migration handlers, which export and import a component's raw database
 * data (data not stored as items) with a repository export. Subclasses write the data in
 * {@link #exportData(OutputStream)} and read it back in {@link #importData(InputStream)}.
 */
public abstract class AbstractDataMigrationHandler extends AbstractService implements IDataMigrationHandler {

    /**
     * Stays null until setName is called, so getName returns null before then.
     */
    private String name;

    /**
     * Creates the handler; its name is set from the extension after creation.
     */
    protected AbstractDataMigrationHandler() {
        super();
    }

    /**
     * Returns the handler's display name.
     *
     * @return the name
     */
    public final String getName() {
        // Final, so subclasses cannot change how the name is stored or read.
        return name;
    }

    /**
     * Sets the handler's display name.
     *
     * @param name the name
     */
    public final void setName(String name) {
        // Called after construction, which is why the constructor takes no name.
        this.name = name;
    }

    /**
     * Hook called when the handler is started; does nothing by default.
     */
    public void start() {
        // nothing
    }

    /**
     * Writes the component's raw data.
     *
     * @param outputStream the stream to write to; must not be closed
     * @throws TeamRepositoryException on failure
     */
    public abstract void exportData(OutputStream outputStream) throws TeamRepositoryException;

    /**
     * Reads the component's raw data back.
     *
     * @param inputStream the stream to read from
     * @throws TeamRepositoryException on failure
     */
    public abstract void importData(InputStream inputStream) throws TeamRepositoryException;
}
