/*
 * Migration handler whose postImport override only calls the inherited
 * AbstractRepositoryMigrationHandler version, so it behaves like its parent.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandlerM1 extends AbstractRepositoryMigrationHandler{

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler#postImport()
     */
    @Override
    public IStatus postImport() throws TeamRepositoryException {
        return super.postImport();
    }

}
