package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.sql.PreparedStatement;
import java.util.Locale;

/**
 * Internal
 * 
 * Represents the deletion for a block of array entries or a part thereof.
 * 
 */
public class DeleteBlockEntry extends AbstractRow
{
    /** The delete template. */
    private static final String DELETE = "DELETE FROM %s WHERE %s = ? AND (%s >= ? AND %s < ?)"; //$NON-NLS-1$

    /**
     * Used only by toString, which reads the table map and the parent's UUID value, so both must
     * be non-null for it to work.
     */
    private static final String DELETEBLOCKENTRY_TO_STRING = "DeleteBlock[start=%d, end=%d, table=%s, parent=%s]"; //$NON-NLS-1$

    /** The name of the parameter relaying the parent's identifier. */
    private static final String PARENT_UUID = "PARENT_UUID"; //$NON-NLS-1$
    
    /** The name of the parameter relaying the start position of the block. */
    private static final String BLOCK_START = "BLOCK_START"; //$NON-NLS-1$

    /** The name of the parameter relaying the end position of the block. */
    private static final String BLOCK_END   = "BLOCK_END";   //$NON-NLS-1$

    /** Error message for the case of a delete affecting an unexpected number of rows. */
    static final String MULTIROW_OP_FAILED_MSG = Messages.getServerString("DeleteBlockEntry.multiRowOpFailed"); //$NON-NLS-1$

    /** The position of the first entry to be deleted. */
    private int                   blockStart;

    /** The position of the first entry not to be deleted. */
    private int                   blockEnd;

    /** The parent of the to be deleted entries. */
    private UUID                  oldParentId;

    /** The table map representing the array. */
    private MultivaluedFeatureMap tableMap;



    /**
     * The constructor.
     * 
     * @param tableMap The mapped attribute for the array.
     * @param blockStart The position of the first entry to be deleted.
     * @param blockEnd The position of the first entry not to be deleted.
     * @param oldParentId The parent of the to be deleted entries.
     */
    public DeleteBlockEntry(MultivaluedFeatureMap tableMap, int blockStart, int blockEnd, UUID oldParentId)
    {
        // A block delete is not tied to a single item, so the row has no handle; getHandle in
        // error reporting then yields null.
        super((ItemHandle)null);

        this.tableMap = tableMap;
        this.blockStart = blockStart;
        this.blockEnd = blockEnd;
        this.oldParentId = oldParentId;
    }

    /** {@inheritDoc} */
    public String getSQL()
    {
        String qualifiedTable = tableMap.getTableMap().getQualifiedName();
        String parentIdColumn = tableMap.getChildTableMap().getParentKeyColumn().getDbName();
        String positionColumn = tableMap.getPositionColumn().getDbName();
        
        // The block is half open: positions from blockStart up to but not including blockEnd, e.g.
        // start 3 and end 6 deletes positions 3, 4 and 5.
        return String.format(Locale.ENGLISH, DELETE, qualifiedTable, parentIdColumn, positionColumn, positionColumn);
    }

    /** {@inheritDoc} */
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        // Parameter order must follow the placeholders in DELETE: parent, then start, then end.
        setUUID(ps, PARENT_UUID, 1, oldParentId);
        setInt(ps, BLOCK_START, 2, blockStart);
        setInt(ps, BLOCK_END, 3, blockEnd);
    }

    /** {@inheritDoc} */
    @Override
    public void validateResult(int result) throws TeamRepositoryException
    {
        // Every position in the range must exist; deleting fewer or more than blockEnd minus
        // blockStart rows, e.g. 2 rows for a range of 3, is an error.
        if (result != (blockEnd - blockStart))
        {
            InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(MULTIROW_OP_FAILED_MSG, getSQL(),
                    new Object[] { handleToString(), result, (blockEnd - blockStart) }));
            ex.setData(getHandle());
            throw ex;
        }
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + blockEnd;
        result = prime * result + blockStart;
        result = prime * result + ((oldParentId == null) ? 0 : oldParentId.hashCode());
        result = prime * result + ((tableMap == null) ? 0 : tableMap.hashCode());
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
        DeleteBlockEntry other = (DeleteBlockEntry)obj;
        if (blockEnd != other.blockEnd)
        {
            return false;
        }
        if (blockStart != other.blockStart)
        {
            return false;
        }
        if (oldParentId == null)
        {
            if (other.oldParentId != null)
            {
                return false;
            }
        }
        else if (!oldParentId.equals(other.oldParentId))
        {
            return false;
        }
        if (tableMap == null)
        {
            if (other.tableMap != null)
            {
                return false;
            }
        }
        else if (!tableMap.equals(other.tableMap))
        {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return String.format(DELETEBLOCKENTRY_TO_STRING, blockStart, blockEnd, tableMap.getTableMap()
                .getQualifiedName(), oldParentId.getUuidValue());
    }

}
