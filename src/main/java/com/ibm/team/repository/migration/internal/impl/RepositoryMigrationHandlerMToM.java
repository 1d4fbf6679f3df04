/*
 * Every hook except preSave passes straight to AbstractRepositoryMigrationHandler, so importing,
 * post-import status and change events stay as the parent decides; preSave returns each item
 * untouched.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import org.eclipse.core.runtime.IStatus;

/**
 * Template class for development of MToM migration filters.
 * It implements an identity migration.
 */
public class RepositoryMigrationHandlerMToM extends AbstractRepositoryMigrationHandler{

    @Override
    public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
        return super.shouldImportItem(itemType, itemId);
    }

    @Override
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // Ignores isCurrent and unknownProperties, so the item is saved exactly as it was read.
        return item;
    }

    @Override
    public IStatus postImport() throws TeamRepositoryException {
        return super.postImport();
    }

    @Override
    public void postProcessChangeEvents() {
        super.postProcessChangeEvents();
    }

}
