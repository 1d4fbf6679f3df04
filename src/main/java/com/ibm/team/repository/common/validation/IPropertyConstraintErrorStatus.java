package com.ibm.team.repository.common.validation;

import org.eclipse.core.runtime.IStatus;

/**
 * An error status for a property that breaks a constraint. Its code tells which constraint.
 */
public interface IPropertyConstraintErrorStatus extends IStatus {

    /** Code of a required property that is not set. */
    int REQUIRED_PROPERTY_NOT_SET = 1;

    /** Code of a string longer than its maximum size. */
    int STRING_SIZE_EXCEEDED = 2;

    /**
     * Returns the path of the property from the item: the names of the features leading from
     * the item through contained objects to the property, the property last.
     *
     * @return the property path
     */
    String[] getPropertyPath();
}
