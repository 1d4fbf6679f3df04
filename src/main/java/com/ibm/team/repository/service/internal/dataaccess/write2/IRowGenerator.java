package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * An object that is assumed to have one or more {@link IRow rows} associated with it.
 * 
 */
public interface IRowGenerator
{
    /**
     * Generate save rows for the source {@link EObject} and pass them to <code>rr</code>.
     * 
     * @param eObject the object for which rows should be generated.
     * @param parentUUID the primary identifier of the parent object.
     * @param rootUUID the primary identifier of the root object.
     * @param position the position of the source {@link EObject} within its mapped attribute.
     * @param rr the {@link IRowReceiver receiver} for the generated rows.
     * @throws TeamRepositoryException if a problem occurs during row generation.
     */
    public void generateSaveRows(EObject eObject, UUID parentUUID, UUID rootUUID, int position, IRowReceiver rr)
            throws TeamRepositoryException;
}
