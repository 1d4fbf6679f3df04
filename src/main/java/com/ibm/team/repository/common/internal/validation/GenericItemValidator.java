/*
 * Checks items built on EMF objects for features that must be set but are not, and for strings
 * whose UTF-8 length exceeds the byte limit of their attribute. Each broken rule becomes one child
 * error status. validateConstraints reaches the item's EObject and walks every feature that is
 * neither transient nor derived. It recurses into contained objects with a dotted property path
 * that grows one name per level. validateAttribute checks one candidate value against one
 * attribute of an item type, with no item at all. Both paths build their errors through
 * requiredStatus and checkSize, so messages, codes and paths match.
 */
package com.ibm.team.repository.common.internal.validation;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Validates items against the constraints their EMF model gives: a feature with a lower bound
 * must be set (checked on complete items only), and a string must fit, in UTF-8, the size of
 * its attribute ({@link ItemUtil#getMaxSizeInBytes}). Contained helper objects are validated
 * too; transient and derived features are not.
 */
public class GenericItemValidator implements IItemValidator {

    /** The validator. */
    public static final GenericItemValidator INSTANCE = new GenericItemValidator();

    /**
     * Plug-in id given to the multi-status and to every error status built here.
     */
    private static final String PLUGIN_ID = "com.ibm.team.repository.common"; //$NON-NLS-1$

    /**
     * Creates a validator; use {@link #INSTANCE}.
     */
    protected GenericItemValidator() {
        super();
    }

    @Override
    public IStatus validateConstraints(IItem item) {
        // A null feature to ignore means no feature is skipped.
        return validateConstraints(item, null);
    }

    /**
     * Validates all properties of an item except one.
     *
     * @param item the item
     * @param featureToIgnore a feature of the item not to check, or <code>null</code>
     * @return an OK status, or a multi-status with one child per broken constraint
     */
    public IStatus validateConstraints(IItem item, EStructuralFeature featureToIgnore) {
        // The item is used directly when it is an EObject, otherwise through its adapter; the walk
        // needs EMF's reflective access to features and values.
        EObject eObject = item instanceof EObject ? (EObject) item : (EObject) item.getAdapter(EObject.class);
        String typeName = eObject.eClass().getName();
        // Errors are added as children during the walk; a multi-status with no children keeps OK
        // severity, so callers read the severity.
        MultiStatus result = new MultiStatus(PLUGIN_ID, 0,
                "Invalid properties in item of type " + typeName + ":", null); //$NON-NLS-1$ //$NON-NLS-2$
        // Required checks run only for complete items, so an incomplete item is checked for string
        // sizes alone; the empty parent path makes top-level feature names the first path segment.
        validate(eObject, Collections.<String>emptyList(), featureToIgnore, item.isComplete(), result);
        return result;
    }

    @Override
    public IStatus validateAttribute(IItemType itemType, String attributeName, Object value) {
        // An item type with no EClass adapter, or a name that denotes no feature or only a
        // reference, ends in IllegalArgumentException.
        EClass eClass = (EClass) itemType.getAdapter(EClass.class);
        EStructuralFeature feature = eClass == null ? null : eClass.getEStructuralFeature(attributeName);
        if (!(feature instanceof EAttribute)) {
            throw new IllegalArgumentException("No attribute " + attributeName + " in item type " + itemType.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String[] path = new String[] { attributeName };
        // A null value is an error only when the attribute's lower bound is above zero; a non-null
        // value is checked only for size, so values that are not strings always pass.
        if (value == null) {
            if (feature.getLowerBound() > 0) {
                return requiredStatus(eClass, path);
            }
            return Status.OK_STATUS;
        }
        IStatus status = checkSize((EAttribute) feature, value, eClass, path);
        return status != null ? status : Status.OK_STATUS;
    }

    /**
     * Adds to result one child per broken constraint of eObject and, by recursion, of every object
     * it contains; parentPath holds the feature names leading to eObject.
     */
    private void validate(EObject eObject, List<String> parentPath, EStructuralFeature featureToIgnore,
            boolean checkRequired, MultiStatus result) {
        EClass eClass = eObject.eClass();
        for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
            // The ignored feature is matched only at this level, since the recursion passes null.
            if (feature == featureToIgnore || feature.isTransient() || feature.isDerived()) {
                continue;
            }
            // A fresh list per feature leaves parentPath unchanged for the next feature; parent
            // path owner plus feature name gives owner.name.
            List<String> pathList = new ArrayList<String>(parentPath);
            pathList.add(feature.getName());
            String[] path = pathList.toArray(new String[pathList.size()]);
            Object value = eObject.eGet(feature);
            // Single and many-valued features become one list, so an unset single feature counts
            // as zero values and the bound check below covers both kinds.
            List<?> values = feature.isMany() ? (List<?>) value
                    : value == null ? Collections.emptyList() : Collections.singletonList(value);
            // A feature with lower bound 2 and one value gives 1 < 2 and is reported as not set.
            if (checkRequired && feature.getLowerBound() > 0 && values.size() < feature.getLowerBound()) {
                result.add(requiredStatus(eClass, path));
            }
            if (feature instanceof EAttribute) {
                for (Object element : values) {
                    IStatus status = checkSize((EAttribute) feature, element, eClass, path);
                    if (status != null) {
                        result.add(status);
                        // At most one size error is reported per attribute, even when several
                        // elements of a many-valued attribute are too long.
                        break;
                    }
                }
            } else if (((EReference) feature).isContainment()) {
                for (Object element : values) {
                    validate((EObject) element, pathList, null, checkRequired, result);
                }
            }
        }
    }

    private static IStatus requiredStatus(EClass eClass, String[] path) {
        // For path owner.name in class Team the message reads "Property owner.name of Team is
        // required but not set".
        String message = "Property " + pathString(path) + " of " + eClass.getName() + " is required but not set"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return new PropertyConstraintErrorStatus(IPropertyConstraintErrorStatus.REQUIRED_PROPERTY_NOT_SET, message, path);
    }

    /**
     * Returns the error status of a string value too long for its attribute, or
     * <code>null</code>.
     */
    private static IStatus checkSize(EAttribute attribute, Object value, EClass eClass, String[] path) {
        // Only strings have a size rule; any other value yields no error.
        if (!(value instanceof String)) {
            return null;
        }
        long maxSize = ItemUtil.getMaxSizeInBytes(attribute);
        // A limit of zero or less is treated as no limit.
        if (maxSize <= 0) {
            return null;
        }
        long size = utf8Length((String) value);
        if (size <= maxSize) {
            return null;
        }
        String message = "Property " + pathString(path) + " of " + eClass.getName() + " is " + size //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + " bytes long; the maximum is " + maxSize + " bytes"; //$NON-NLS-1$ //$NON-NLS-2$
        return new StringSizeConstraintErrorStatus(message, path, maxSize);
    }

    /**
     * Counts the bytes UTF-8 needs without encoding: "aé€" gives 1 + 2 + 3 = 6.
     */
    private static long utf8Length(String s) {
        long length = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x80) {
                length += 1;
            } else if (c < 0x800) {
                length += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                length += 4;
                i++;
            } else {
                length += 3;
            }
        }
        return length;
    }

    /**
     * Joins segments with dots: owner and name give owner.name; an empty path gives an empty
     * string.
     */
    private static String pathString(String[] path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    /**
     * Error status of one property.
     */
    private static class PropertyConstraintErrorStatus extends Status implements IPropertyConstraintErrorStatus {

        /**
         * Names from the item's top feature down to the property with the error.
         */
        private final String[] propertyPath;

        PropertyConstraintErrorStatus(int code, String message, String[] propertyPath) {
            super(IStatus.ERROR, PLUGIN_ID, code, message, null);
            this.propertyPath = propertyPath;
        }

        @Override
        public String[] getPropertyPath() {
            // Returns a copy, so callers cannot change the path this status holds.
            return Arrays.copyOf(propertyPath, propertyPath.length);
        }
    }

    /**
     * Error status of a string property that is too long.
     */
    private static final class StringSizeConstraintErrorStatus extends PropertyConstraintErrorStatus
            implements IStringSizeConstraintErrorStatus {

        /**
         * The byte limit that the string exceeded, reported alongside the message.
         */
        private final long maxSize;

        StringSizeConstraintErrorStatus(String message, String[] propertyPath, long maxSize) {
            super(IPropertyConstraintErrorStatus.STRING_SIZE_EXCEEDED, message, propertyPath);
            this.maxSize = maxSize;
        }

        @Override
        public long getMaxSize() {
            return maxSize;
        }
    }
}
