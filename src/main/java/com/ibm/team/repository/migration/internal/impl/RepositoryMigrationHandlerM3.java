/*
 * Migration handler that replaces three inherited hooks with fixed behaviour: each item is saved
 * unchanged, post-import processing reports OK without calling the parent, and change-event
 * post-processing does nothing.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandlerM3 extends AbstractRepositoryMigrationHandler{

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler#preSave(com.ibm.team.repository.common.IItem, boolean, com.ibm.team.repository.migration.blackboard.IUnknownProperties)
     */
    @Override
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // Returns the same item and ignores isCurrent and unknownProperties.
        return item;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler#postImport()
     */
    @Override
    public IStatus postImport() throws TeamRepositoryException {
        // Does not call super.postImport(), so no inherited post-import work runs.
        return createOKStatus();
    }

    /**
     * The empty body keeps the inherited post-processing from running.
     */
    @Override
    public void postProcessChangeEvents() {
    }

}
