/*
 * Builds the SQL row that inserts one helper element. Unlike a handle row, the parent, root and
 * position parameter indexes are fixed by the owning HelperRowGenerator, and -1 marks a column the
 * table does not have. After those are bound, each ISaveFeature of the generator binds its own
 * attribute parameters from the data source, in array order. HelperRowGenerator hands this row to
 * the receiver before generating the rows for the helper's children. Equality covers the data
 * source, its own id, the parent, the root, the position and the insert statement text.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * Model-specific row implementation suitable for inserting a helper element. It consists of the
 * following:
 * <p>
 * <ul>
 * <li>parent. The {@link UUID uuid} of the parent item.</li>
 * <li>root. The {@link UUID uuid} of the containing item.</li>
 * <li>position. The position of the value within a list.</li>
 * <li>All values assigned by the {@link HelperRowGenerator#saveFeatures attribute save helpers}.</li>
 * </ul>
 * </p>
 * 
 * 
 * 
 */
class HelperRow extends AbstractRow
{
    // parameter names
    static final String       PARENT        = "parent";                                                                  //$NON-NLS-1$
    static final String       POSITION      = "position";                                                                //$NON-NLS-1$
    static final String       ROOT          = "root";                                                                    //$NON-NLS-1$

    // String resources
    static final String       FAILED_SETTING_PARM_MSG =
                                                            Messages.getServerString("HelperRowGenerator.failedSettingParm"); //$NON-NLS-1$

    static final String       FAILED_INSERT_MSG = Messages.getServerString("HelperRowGenerator.failedInsert");        //$NON-NLS-1$

    /**
     * The helper object whose attributes the save features read.
     */
    private final EObject     dataSource;

    /**
     * Supplies the insert statement, the parameter indexes, the attribute savers and the feature
     * path used in messages.
     */
    private final HelperRowGenerator saver;

    /**
     * These are package-visible, unlike the private data source and generator.
     */
    final UUID                parentUUID;
    final UUID rootUUID;

    /**
     * The helper's internal id, which HelperRowGenerator also passes as the parent id to the
     * children's rows. This row itself does not bind it directly.
     */
    final UUID                        myUUID;
    final int         position;

    /**
     * The constructor.
     * 
     * @param dataSource The data source.
     * @param saver The row generator.
     * @param parentUUID The identifier of the parent.
     * @param rootUUID The identifier of the root.
     * @param myUUID My own identifier.
     * @param position My position within the list.
     */
    public HelperRow(EObject dataSource, HelperRowGenerator saver, UUID parentUUID, UUID rootUUID, UUID myUUID, int position)
    {
        super(dataSource);

        this.dataSource = dataSource;
        this.saver = saver;
        this.parentUUID = parentUUID;
        this.rootUUID = rootUUID;

        this.myUUID = myUUID;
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
        // Holds each index taken from the generator in turn. A value of -1 means the column is
        // absent and its binding is skipped.
        int wParmIndex;
        try
        {
            // The parent is always bound, at the generator's parent index, which is never checked
            // for -1.
            super.setUUID(ps, PARENT, saver.getParentColumnIndex(), parentUUID);

            wParmIndex = saver.getRootIdIndex();
            if (wParmIndex != -1)
            {
                // When a root column exists, the root must be set and differ from the parent. This
                // exception escapes the catch below unwrapped.
                if (rootUUID == null || rootUUID.equals(parentUUID))
                    throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id.");

                super.setUUID(ps, ROOT, wParmIndex, rootUUID);
            }

            // If the position index is -1, position is not written, but it is still used in
            // messages and in equality.
            wParmIndex = saver.getPositionIndex();
            if (wParmIndex != -1)
            {
                super.setInt(ps, POSITION, wParmIndex, position);
            }
        }
        catch (InternalRepositoryException e)
        {
            // Unlike the result checks, this wrapped exception does not attach the handle.
            throw new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, Integer.valueOf(position),
                    new Object[] { saver.getFeaturePath() }), e);
        }

        // Set parameters from all attributes
        for (int i = 0; i < saver.saveFeatures.length; i++)
        {
            // Each saver binds its parameters at indexes aligned with the insert statement.
            // Exceptions from here are outside the try above and are not wrapped.
            ISaveFeature element = saver.saveFeatures[i];
            element.save(ps, dataSource);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void validateResult(int result) throws InternalRepositoryException
    {
        // Exactly one inserted row is success, and any other count is an error tagged with the
        // position, the feature path and the handle.
        if (result == 1)
        {
            return;
        }

        InternalRepositoryException ire = new InternalRepositoryException(
                NLS.bind(FAILED_INSERT_MSG, Integer.valueOf(position), new Object[] { saver.getFeaturePath() }));
        ire.setData(getHandle());
        throw ire;
    }

    /** {@inheritDoc} */
    public void handleExecuteException(SQLException ex) throws TeamRepositoryException
    {
        // Turns a JDBC failure during execution into an InternalRepositoryException. It keeps the
        // SQLException as its cause and attaches the handle.
        InternalRepositoryException ire =
                new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, Integer.valueOf(position),
                        new Object[] { saver.getFeaturePath() }), ex);
        ire.setData(getHandle());
        throw ire;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Matches equals field by field, so equal rows hash alike.
        result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
        result = prime * result + ((myUUID == null) ? 0 : myUUID.hashCode());
        result = prime * result + ((parentUUID == null) ? 0 : parentUUID.hashCode());
        result = prime * result + position;
        result = prime * result + ((rootUUID == null) ? 0 : rootUUID.hashCode());
        // The generator is compared only through its statement text. Two generators with the same
        // SQL therefore count as equal here.
        result = prime * result + ((saver.insertStmt == null) ? 0 : saver.insertStmt.hashCode());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        HelperRow other = (HelperRow)obj;
        // Every reference field is compared null-safely: both values null counts as equal, and one
        // null does not.
        if (dataSource == null)
        {
            if (other.dataSource != null)
            {
                return false;
            }
        }
        else if (!dataSource.equals(other.dataSource))
        {
            return false;
        }
        if (myUUID == null)
        {
            if (other.myUUID != null)
            {
                return false;
            }
        }
        else if (!myUUID.equals(other.myUUID))
        {
            return false;
        }
        if (parentUUID == null)
        {
            if (other.parentUUID != null)
            {
                return false;
            }
        }
        else if (!parentUUID.equals(other.parentUUID))
        {
            return false;
        }
        if (position != other.position)
        {
            return false;
        }
        if (rootUUID == null)
        {
            if (other.rootUUID != null)
            {
                return false;
            }
        }
        else if (!rootUUID.equals(other.rootUUID))
        {
            return false;
        }
        if (saver.insertStmt == null)
        {
            if (other.saver.insertStmt != null)
            {
                return false;
            }
        }
        else if (!saver.insertStmt.equals(other.saver.insertStmt))
        {
            return false;
        }
        return true;
    }

}
