package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * An {@link com.ibm.team.repository.service.internal.dataaccess.IRow row} that deletes every
 * entry of a collection table belonging to one parent.
 */
public class DeleteChange extends AbstractRow
{
    // Parameter name, used in messages when setting the value fails
    static final String PARENT = "parent"; //$NON-NLS-1$

    /**
     * table and parent are the only state compared by equals and hashCode; the dataSource given to
     * the base row takes no part.
     */
    private final ChildTableMap table;
    private final UUID parent;

    /**
     * The constructor.
     * 
     * @param table The collection table map.
     * @param parentId The identifier of the parent whose entries are deleted.
     * @param dataSource The object owning the collection.
     */
    public DeleteChange(ChildTableMap table, UUID parentId, EObject dataSource)
    {
        super(dataSource);
        this.table = table;
        this.parent = parentId;
    }

    /** {@inheritDoc} */
    public String getSQL()
    {
        // 80 is only the starting capacity; longer table or column names grow the buffer.
        StringBuffer buffer = new StringBuffer(80);
        // For example, table T with parent key column P gives "DELETE FROM T WHERE P = ?". The
        // single placeholder is bound in setParameters.
        buffer.append("DELETE FROM ").append(table.getQualifiedName()).append(" WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(table.getParentKeyColumn().getDbName()).append(" = ?"); //$NON-NLS-1$
        return buffer.toString();
    }

    /** {@inheritDoc} */
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        // Index 1 matches the only placeholder that getSQL writes.
        super.setUUID(ps, PARENT, 1, parent);
    }

    /**
     * Any number of rows, none included, may be deleted.
     */
    @Override
    public void validateResult(int numRowsEffected) throws TeamRepositoryException
    {
        // The number of affected rows is not checked
    }

    /** Parent and table identify the change. */
    @Override
    public int hashCode()
    {
        // A null field counts as 0. With a parent hash of 2 and a table hash of 5 the result is
        // 31*2+5 = 67. This must stay in step with equals, which compares the same two fields.
        return 31 * (parent == null ? 0 : parent.hashCode()) + (table == null ? 0 : table.hashCode());
    }

    /** Two changes for the same parent and table are equal. */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // getClass() is used rather than instanceof, so a subclass instance never equals a
        // DeleteChange, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        DeleteChange other = (DeleteChange)obj;
        return (parent == null ? other.parent == null : parent.equals(other.parent))
                && (table == null ? other.table == null : table.equals(other.table));
    }
}
