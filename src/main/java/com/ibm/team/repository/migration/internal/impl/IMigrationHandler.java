package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Migrates the items of one model namespace while a repository export is imported.
 */
public interface IMigrationHandler {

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
     * Returns the namespace URI (model) the handler migrates.
     *
     * @return the namespace URI
     */
    String getNamespaceURI();

    /**
     * Sets the namespace URI the handler migrates, from its extension.
     *
     * @param namespaceURI the namespace URI
     */
    void setNamespaceURI(String namespaceURI);

    /**
     * Returns the namespace URI under which the exported data was written.
     *
     * @return the namespace URI
     */
    String getOldNamespaceURI();

    /**
     * Returns the model version the handler migrates from.
     *
     * @return the version, or <code>ALL_VERSIONS</code>
     */
    String getMigrateFromVersion();

    /**
     * Sets the model version the handler migrates from, from its extension.
     *
     * @param version the version
     */
    void setMigrateFromVersion(String version);

    /**
     * Returns the model version of the exported data being imported.
     *
     * @return the version
     */
    String getVersionOfExportedData();

    /**
     * Sets the model version of the exported data being imported.
     *
     * @param version the version
     */
    void setVersionOfExportedData(String version);

    /**
     * Tells whether the exported data has the current model version (no migration needed).
     *
     * @return <code>true</code> if the versions are equal
     */
    boolean isMToMMigration();

    /**
     * Called when the handler is started, before the import.
     */
    void start();

    /**
     * Returns the mapping from the current model to the exported XML (an ecore2xml
     * <code>XMLMap</code>).
     *
     * @return the mapping
     */
    Object getMapping();

    /**
     * Returns the names of the auditable item types whose items are imported as simple items.
     *
     * @return the type names, or <code>null</code>
     */
    List<String> getAuditableToSimpleItemMapping();

    /**
     * Called before any item is imported.
     *
     * @return the status of the preparation
     */
    IStatus preImport();

    /**
     * Tells whether an item should be imported.
     *
     * @param itemNamespace the item's type name
     * @param itemLocalName the item's id
     * @param preserveRootId whether the root id is preserved
     * @return <code>true</code> to import it
     * @throws TeamRepositoryException on failure
     */
    boolean shouldImportItem(String itemNamespace, String itemLocalName, boolean preserveRootId) throws TeamRepositoryException;

    /**
     * Handles an item of a type the current model does not know.
     *
     * @param unknownItem the item
     * @param isCurrentNamespaceHandler whether this handler owns the item's namespace
     * @throws TeamRepositoryException on failure
     */
    void handleUnknownItem(IDynamicItem unknownItem, boolean isCurrentNamespaceHandler) throws TeamRepositoryException;

    /**
     * Called before an imported item is saved.
     *
     * @param item the item
     * @param isCurrentNamespaceHandler whether this handler owns the item's namespace
     * @param unknownProperties the properties the current model does not know
     * @param preserveRootId whether the root id is preserved
     * @return the item to save
     * @throws TeamRepositoryException on failure
     */
    IItem preSave(IItem item, boolean isCurrentNamespaceHandler, IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException;

    /**
     * Called before a deferred save of an imported item.
     *
     * @param item the item
     * @param isCurrentNamespaceHandler whether this handler owns the item's namespace
     * @param deferredUnknownProperties the deferred properties
     * @param preserveRootId whether the root id is preserved
     * @return the item to save
     * @throws TeamRepositoryException on failure
     */
    IItem preDeferredSave(IItem item, boolean isCurrentNamespaceHandler, IUnknownProperties deferredUnknownProperties, boolean preserveRootId) throws TeamRepositoryException;

    /**
     * Called before an item is deleted during the import.
     *
     * @param handle the item
     * @throws TeamRepositoryException on failure
     */
    void preDelete(IDynamicItemHandle handle) throws TeamRepositoryException;

    /**
     * Called after all items are imported.
     *
     * @param preserveRootId whether the root id is preserved
     * @return the status of the post-processing
     * @throws TeamRepositoryException on failure
     */
    IStatus postImport(boolean preserveRootId) throws TeamRepositoryException;

    /**
     * Called after the import to fix up the read contexts of imported change events.
     */
    void postProcessChangeEvents();
}
