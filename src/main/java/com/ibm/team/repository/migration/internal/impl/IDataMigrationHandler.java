package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exports and imports a component's raw database data (data that is not stored as items).
 */
public interface IDataMigrationHandler {

    /**
     * Returns the handler's display name.
     *
     * @return the name
     */
    String getName();

    /**
     * Sets the handler's display name, from its extension.
     *
     * @param name the name
     */
    void setName(String name);

    /**
     * Returns the id of the component whose data the handler moves.
     *
     * @return the component id
     */
    String getComponentId();

    /**
     * Called when the handler is started.
     */
    void start();

    /**
     * Writes the component's raw (non-item) data.
     *
     * @param outputStream the stream to write to; not closed by the handler
     * @throws TeamRepositoryException on failure
     */
    void exportData(OutputStream outputStream) throws TeamRepositoryException;

    /**
     * Reads back the component's raw data, as written by {@link #exportData(OutputStream)}.
     *
     * @param inputStream the stream to read from
     * @throws TeamRepositoryException on failure
     */
    void importData(InputStream inputStream) throws TeamRepositoryException;
}
