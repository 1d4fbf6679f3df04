package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;

/**
 * Internal
 * 
 * Represents a change to be made to a column. The change consists of
 * <p>
 * <ul>
 * <li>A {@link ColumnMap column map}.</li>
 * <li>The old column value.</li>
 * <li>The new column value.</li>
 * </ul>
 * </p>
 */
public class ColumnChange
{

    /** <used for debugging messages> */
    static final String COLUMN_CHANGE_TO_STRING = "ColumnChange[column=%s, oldValue=%s, newValue=%s]"; //$NON-NLS-1$

    /** The column map. */
    private ColumnMap column;

    /** The old value. */
    private Object    oldValue;

    /** The new value. */
    private Object    newValue;

    /**
     * The constructor.
     * <p>
     * Note that {@link UUID}s will be replaced with their internal string representation, and
     * enumerations will be replaced with Integer representations of their literal value.
     * </p>
     * 
     * @param feature The {@link FeatureMap} containing the column to be changed.
     * @param oldValue The {@link EObject}'s old value.
     * @param newValue TEhe {@link EObject}'s new value.
     */
    public ColumnChange(FeatureMap feature, Object oldValue, Object newValue)
    {
        // The cast assumes the feature is an EAttribute; a reference feature would fail here with
        // a ClassCastException. Only the first attribute column of the feature is recorded.
        this(feature.getFirstAttributeColumn(), ((EAttribute)feature.getFeature()).getEType(), oldValue, newValue);
    }

    /**
     * The constructor.
     * <p>
     * Note that {@link UUID}s will be replaced with their internal string representation, and
     * enumerations will be replaced with Integer representations of their literal value.
     * </p>
     * 
     * @param column The column to be changed.
     * @param oldValue The {@link EObject}'s old value.
     * @param newValue TEhe {@link EObject}'s new value.
     */
    public ColumnChange(ColumnMap column, EClassifier type, Object oldValue, Object newValue)
    {
        this.column = column;

        // Identity comparison against the package's UUID classifier, so only that exact data type
        // is converted; values are stored as the UUID's string value, and null stays null.
        if (type == RepositoryPackage.eINSTANCE.getUUID())
        {
            this.oldValue = (oldValue == null) ? null : ((UUID)oldValue).getUuidValue();
            this.newValue = (newValue == null) ? null : ((UUID)newValue).getUuidValue();
        }
        else if (type instanceof EEnum)
        {
            // Enum literals are stored as their integer value, matching how the column holds them;
            // a value that is not an Enumerator fails the cast.
            this.oldValue = (oldValue == null) ? null : ((Enumerator)oldValue).getValue();
            this.newValue = (newValue == null) ? null : ((Enumerator)newValue).getValue();
        }
        else
        {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

    }

    /**
     * Returns the column which will be updated.
     * 
     * @return
     */
    public ColumnMap getColumn()
    {
        return column;
    }

    /** @return the old value. */
    public Object getOldValue()
    {
        return oldValue;
    }

    /** @return the new value. */
    public Object getNewValue()
    {
        return newValue;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        // Object identity short-circuits; beyond that, the column must be the same instance and
        // the values equal, with two nulls counting as equal.
        if (super.equals(obj))
        {
            return true;
        }

        if (!(obj instanceof ColumnChange))
        {
            return false;
        }

        ColumnChange comp = (ColumnChange)obj;

        // Column maps are compared by reference, not by equals.
        if (comp.column != column)
        {
            return false;
        }

        // Values are compared after conversion, so two changes of the same UUID compare equal by
        // its string form.
        if ((comp.oldValue != oldValue) && ((comp.oldValue == null) || !comp.oldValue.equals(oldValue)))
        {
            return false;
        }

        if ((comp.newValue != newValue) && ((comp.newValue == null) || !comp.newValue.equals(newValue)))
        {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Consistent with equals: the column by identity, the values by their own hash codes.
        int result = System.identityHashCode(column);
        result = 31 * result + ((oldValue == null) ? 0 : oldValue.hashCode());
        result = 31 * result + ((newValue == null) ? 0 : newValue.hashCode());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return String.format(COLUMN_CHANGE_TO_STRING, column, oldValue, newValue);
    }

}
