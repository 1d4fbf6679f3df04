package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * This class generates a row for a handle
 * 
 * 
 */
public class HandleRowGenerator implements IRowGenerator
{

    final MultivaluedFeatureMap featureMap;

    final String                insertStmt;

    /**
     * The constructor.
     * 
     * @param featureTableMap The feature map for the multi-valued feature.
     * @param insertStmt TEhe insert statement.
     */
    public HandleRowGenerator(MultivaluedFeatureMap featureTableMap, String insertStmt)
    {
        this.featureMap = featureTableMap;
        this.insertStmt = insertStmt;
    }

    /** {@inheritDoc} */
    public void generateSaveRows(EObject eObject, UUID parentUUID, UUID rootUUID, int position, IRowReceiver rr)
            throws TeamRepositoryException
    {
        IRow row = new HandleRow(eObject, this, parentUUID, rootUUID, position);

        rr.receiveInsert(row);
    }

    /**
     * A list is ordered exactly when its table has a position column.
     */
    protected boolean isOrdered()
    {
        if (featureMap.getPositionColumn() != null)
        {
            return true;
        }
        return false;
    }

    protected boolean isConcrete()
    {
        return !featureMap.isAbstractReferenceType();
    }

    protected String featurePath()
    {
        return featureMap.computeFeaturePath();
    }

    /**
     * Return <code>true</code> if the child table of the feature has a depth greater than 2, in
     * which case the root identifier is written as well.
     * 
     * @return <code>true</code> if the child table of the feature has a depth greater than 2,
     * <code>false</code> otherwise.
     */
    protected boolean usesRootId()
    {
        // Depth above 2 means the child table is nested under another child, so the parent alone
        // does not name the containing item and the root id is stored too.
        if (featureMap.getChildTableMap().getDepth() > 2)
            return true;
        return false;
    }

}
