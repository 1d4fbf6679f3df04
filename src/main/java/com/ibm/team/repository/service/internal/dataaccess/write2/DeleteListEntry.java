package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * Internal
 * 
 * An {@link IRow row} used to represent the deletion of an element from a collection.
 * 
 */
public class DeleteListEntry extends AbstractRow
{
    // Parameter names
    static final String PARENT = "parent"; //$NON-NLS-1$
    /**
     * Parameter names are used for messages when setting a value fails.
     */
    static final String ID     = "id";     //$NON-NLS-1$

    // The table map
    private ChildTableMap table;

    // The identifiers
    private UUID         parent;
    /**
     * Only the first attribute column of the id feature is used in the WHERE clause.
     */
    private FeatureMap   idFeature;
    private UUID         id;


    /**
     * The constructor.
     * 
     * @param table The table map.
     * @param idFeature The identifier feature.
     * @param thisId The identifier of the object to be deleted.
     * @param parentId The identifier of the parent.
     * @param dataSource The data source.
     */
    public DeleteListEntry(ChildTableMap table, FeatureMap idFeature, UUID thisId, UUID parentId, EObject dataSource)
    {
        super(dataSource);
        this.table = table;
        this.idFeature = idFeature;
        this.id = thisId;
        this.parent = parentId;
    }

    /** {@inheritDoc} */
    public String getSQL()
    {
        StringBuffer buffer = new StringBuffer(100);

        // Both the parent key and the entry id must match, so the same id under another parent is
        // not deleted.
        buffer.append("DELETE FROM ").append(table.getQualifiedName()).append(" WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(table.getParentKeyColumn().getDbName()).append(" = ").append("?").append(" AND ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(idFeature.getFirstAttributeColumn().getDbName()).append(" = ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$

        return buffer.toString();
    }

    /** {@inheritDoc} */
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        // Parameter order follows the WHERE clause: parent first, then entry id.
        super.setUUID(ps, PARENT, 1, parent);
        super.setUUID(ps, ID, 2, id);
    }

    /** {@inheritDoc} */
    @Override
    public void validateResult(int numRowsEffected) throws TeamRepositoryException
    {
        // The number of affected rows is not checked
    }

    /**
     * Only parent and table take part, so deletions of different entries under the same parent in
     * the same table hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        result = prime * result + ((table == null) ? 0 : table.hashCode());
        return result;
    }

    /**
     * Two deletes of different ids under the same parent and table are equal, consistent with
     * hashCode; a collection keyed on this keeps only one of them.
     */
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
        DeleteListEntry other = (DeleteListEntry)obj;
        if (parent == null)
        {
            if (other.parent != null)
            {
                return false;
            }
        }
        else if (!parent.equals(other.parent))
        {
            return false;
        }
        if (table == null)
        {
            if (other.table != null)
            {
                return false;
            }
        }
        else if (!table.equals(other.table))
        {
            return false;
        }
        return true;
    }

}
