package com.ibm.team.repository.common.validation;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.validation.GenericItemValidator;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks items against the constraints of their properties (required properties, string
 * sizes) before they are stored.
 */
public interface IItemValidator {

    /** The validator. */
    IItemValidator INSTANCE = GenericItemValidator.INSTANCE;

    /**
     * Validates all properties of an item, including those of the helper objects it contains.
     *
     * @param item the item
     * @return an OK status, or a multi-status whose children are
     *         {@link IPropertyConstraintErrorStatus}es, one per broken constraint
     */
    IStatus validateConstraints(IItem item);

    /**
     * Validates a value for one attribute of an item type.
     *
     * @param itemType the item type
     * @param attributeName the name of the attribute
     * @param value the value to check
     * @return an OK status, or the {@link IPropertyConstraintErrorStatus} of the broken
     *         constraint ({@link IStringSizeConstraintErrorStatus} for a too long string)
     * @throws IllegalArgumentException if the item type has no such attribute
     */
    IStatus validateAttribute(IItemType itemType, String attributeName, Object value);
}
