package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * Model-specific row generation factory suitable for inserting a helper element. It consists of the
 * following:
 * <p>
 * <ul>
 * <li>Insert statement. The insert statement, which is specific to the model's mappings.</li>
 * <li>Save methods. A list, aligned with the parameters in the insert statement, specifying how the
 * various attributes will be populated.</li>
 * <li>Save collections. Describes the helper's children.</li>
 * </ul>
 * </p>
 * 
 *
 */
public class HelperRowGenerator implements IRowGenerator
{

    /** The insert statement. */
    final String                insertStmt;

    /** Responsibles for insertion of the attribute values. */
    final ISaveFeature[]        saveFeatures;

    /** Responsibles for insertion of the children. */
    final ISaveCollection[]     saveCollections;

    /** The feature table map. */
    final MultivaluedFeatureMap featureTableMap;

    /** Index of the parent column. */
    final int                   parentIdIndex;

    /** Index of the root column. */
    final int                   rootIdIndex;

    /** Position of the position column. */
    final int                   positionIndex;

    /**
     * The constructor.
     * 
     * @param insertStmt The insert statement.
     * @param featureTableMap The feature map.
     * @param saveFeatures A list of the scalar attribute savers.
     * @param saveCollections A list of the children.
     * @param parentIdIndex Index of the parent column.
     * @param rootIdIndex Index of the root column.
     * @param positionIndex Position of the position column.
     */
    public HelperRowGenerator(String insertStmt, MultivaluedFeatureMap featureTableMap, List saveFeatures, List saveCollections,
            int parentIdIndex, int rootIdIndex, int positionIndex)
    {
        this.insertStmt = insertStmt;
        this.featureTableMap = featureTableMap;
        // Lists are copied into typed arrays; an element of another type fails with
        // ArrayStoreException.
        this.saveFeatures = (ISaveFeature[])saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
        this.saveCollections =
                (ISaveCollection[])saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
        this.parentIdIndex = parentIdIndex;
        this.rootIdIndex = rootIdIndex;
        this.positionIndex = positionIndex;
    }

    /**
     * @return The feature path for the generated rows, used in messages.
     */
    protected String getFeaturePath()
    {
        return featureTableMap.computeFeaturePath();
    }

    /** {@inheritDoc} */
    public void generateSaveRows(EObject eObject, UUID parentUUID, UUID rootUUID, int position, IRowReceiver rr)
            throws TeamRepositoryException
    {
        // Generate the row representing the current object
        UUID myUUID = (UUID)eObject.eGet(RepositoryPackage.eINSTANCE.getHelper_InternalId());

        IRow row = new HelperRow(eObject, this, parentUUID, rootUUID, myUUID, position);
        // The helper's row is emitted before its children's rows, so a receiver that executes in
        // order inserts parents first.
        rr.receiveInsert(row);

        // Generate the rows for my children
        for (int i = 0; i < saveCollections.length; i++)
        {
            ISaveCollection element = saveCollections[i];
            // The root stays the same for the whole subtree; only the parent changes at each
            // level.
            element.generateSaveRows(eObject, myUUID, rootUUID, rr);
        }
    }

    /**
     * @return The index of the parent's identifier column.
     */
    public int getParentColumnIndex()
    {
        return this.parentIdIndex;
    }

    /**
     * @return The index of the root's identifier column.
     */
    public int getRootIdIndex()
    {
        return this.rootIdIndex;
    }

    /**
     * @return The index of the position column.
     */
    public int getPositionIndex()
    {
        return this.positionIndex;
    }

}
