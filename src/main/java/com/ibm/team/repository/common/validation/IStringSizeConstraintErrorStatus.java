package com.ibm.team.repository.common.validation;

/**
 * The error status of a string property longer than its maximum size (code
 * {@link IPropertyConstraintErrorStatus#STRING_SIZE_EXCEEDED}).
 */
public interface IStringSizeConstraintErrorStatus extends IPropertyConstraintErrorStatus {

    /**
     * Returns the maximum size of the property, in bytes of its UTF-8 form.
     *
     * @return the maximum size
     */
    long getMaxSize();
}
