/*
 * Builds the SQL row that inserts one handle entry of a multi-valued feature. The statement text
 * and the choice of which columns it has both come from the owning HandleRowGenerator.
 * setParameters binds the values one after another: the parent, then the root if the child table
 * is deeper than 2, then the position if the feature has a position column, then the target type
 * id if the reference type is abstract, and last the target item id. The insert must affect
 * exactly one row, and a failure is reported with the position and the feature path.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * An {@link IRow} used to save a handle.
 * 
 */

class HandleRow extends AbstractRow
{
    // named values
    static final String       PARENT                = "parent";                                                                     //$NON-NLS-1$
    static final String       TARGET_ITEMID         = "target itemId";                                                              //$NON-NLS-1$
    static final String       TARGET_TYPE_DBID      = "target type dbid";                                                           //$NON-NLS-1$
    static final String       POSITION              = "position";                                                                   //$NON-NLS-1$
    static final String       ROOT                  = "root";                                                                       //$NON-NLS-1$

    // String resources
    static final String       FAILED_SETTING_PARM_MSG =
                                                            Messages.getServerString("HandleRowGenerator.faildSettingParm"); //$NON-NLS-1$

    static final String       FAILED_INSERT_MSG     = Messages.getServerString("HandleRowGenerator.faildInsert");           //$NON-NLS-1$

    /**
     * The referenced item. Its class gives the type id, and its item id is the value written as
     * the target.
     */
    private final EObject     dataSource;

    /**
     * The generator that created this row. It supplies the SQL and decides which optional
     * parameters are bound.
     */
    private final HandleRowGenerator saver;

    private final UUID        parentUUID;
    private final UUID rootUUID;

    /**
     * Bound only for ordered features. It also appears in every error message.
     */
    private final int         position;

    static final EAttribute   ITEM_ID_ATTR          = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

    /**
     * The constructor.
     * 
     * @param dataSource Data source for the row.
     * @param saver The row generator that created this row.
     * @param parentUUID Parent UUID.
     * @param rootUUID Root UUID.
     * @param position Position to be occupied by the handle.
     */
    public HandleRow(EObject dataSource, HandleRowGenerator saver, UUID parentUUID, UUID rootUUID, int position)
    {
        super(dataSource);

        this.dataSource = dataSource;
        this.saver = saver;
        this.parentUUID = parentUUID;
        this.rootUUID = rootUUID;
        this.position = position;
    }

    /** {@inheritDoc} */
    public String getSQL()
    {
        return saver.insertStmt;
    }

    /** {@inheritDoc} */
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException
    {
        // Each optional column present moves the later parameters up by one. For example, a
        // concrete, ordered, depth-2 feature binds parent=1, position=2, itemId=3. A depth-3,
        // unordered, abstract feature binds parent=1, root=2, type=3, itemId=4.
        int parameterIndex = 1;
        try
        {
            super.setUUID(ps, PARENT, parameterIndex++, parentUUID);

            if (saver.usesRootId())
            {
                // A deeper table needs a root distinct from the parent. This IllegalStateException
                // is not caught by the handler below and propagates unwrapped.
                if (rootUUID == null || rootUUID.equals(parentUUID))
                {
                    throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id.");
                }
                super.setUUID(ps, ROOT, parameterIndex++, rootUUID);
            }

            if (saver.isOrdered())
            {
                super.setInt(ps, POSITION, parameterIndex++, position);
            }

            // The type id is written only when the reference type is abstract, so the concrete
            // class stays known. A concrete feature implies the type and omits this column.
            if (!saver.isConcrete())
            {
                Integer type = ItemTypesToDBIDs.INSTANCE.getDBID(dataSource.eClass());
                super.setInt(ps, TARGET_TYPE_DBID, parameterIndex++, type);
            }

            // Read through the ItemHandle itemId attribute, so the data source must be an object
            // that has that feature.
            UUID itemId = (UUID)dataSource.eGet(ITEM_ID_ATTR);
            super.setUUID(ps, TARGET_ITEMID, parameterIndex++, itemId);
        }
        catch (InternalRepositoryException e)
        {
            // Wraps a binding failure with the current parameter counter, the position and the
            // feature path, and attaches the handle for diagnostics.
            InternalRepositoryException ex =
                    new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, Integer.valueOf(parameterIndex),
                            new Object[] { Integer.valueOf(position), saver.featurePath() }), e);
            ex.setData(getHandle());
            throw ex;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void validateResult(int result) throws InternalRepositoryException
    {
        // A single-row insert must report exactly one affected row. Anything else, including 0,
        // becomes an InternalRepositoryException.
        if (result == 1)
        {
            return;
        }
        InternalRepositoryException ex = new InternalRepositoryException(
                NLS.bind(FAILED_INSERT_MSG, Integer.valueOf(position), new Object[] { saver.featurePath() }));
        ex.setData(getHandle());
        throw ex;
    }

    /** {@inheritDoc} */
    public void handleExecuteException(SQLException ex) throws TeamRepositoryException
    {
        InternalRepositoryException ex2 =
                new InternalRepositoryException(
                        NLS.bind(FAILED_INSERT_MSG, Integer.valueOf(position), new Object[] { saver.featurePath() }), ex);
        ex2.setData(getHandle());
        throw ex2;
    }
}
