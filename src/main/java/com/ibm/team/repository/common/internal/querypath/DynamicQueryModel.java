package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IField;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The query model of an item type whose fields are found by feature name; item types hand it out
 * from <code>getQueryModel()</code>.
 */
public class DynamicQueryModel extends ItemQueryPathModel implements IDynamicItemQueryModel {

    /**
     * @param itemEClass the item class of the item type
     */
    public DynamicQueryModel(EClass itemEClass) {
        super(itemEClass);
    }

    /**
     * Attributes give a field of their value type; a single-valued item reference gives the UUID
     * field of the referenced item's id. Other references and many-valued features are no fields.
     */
    public IField getField(String name) {
        // This model is a root model, so the feature name is both the lookup key on the root class
        // and the field path.
        EStructuralFeature feature = getRootEClass().getEStructuralFeature(name);
        // Unknown names and many-valued features give null, not an exception.
        if (feature == null || feature.isMany()) {
            return null;
        }
        if (feature instanceof EReference) {
            // A referenced class counts as an item when it has an itemId feature. The field then
            // uses the dotted path, e.g. owner.itemId for reference owner.
            boolean item = ((EReference) feature).getEReferenceType().getEStructuralFeature("itemId") != null; //$NON-NLS-1$
            return item ? uuidField(name + ".itemId") : null; //$NON-NLS-1$
        }
        // An Ecore structural feature that is not an EReference is an EAttribute, so this cast
        // holds.
        EClassifier type = ((EAttribute) feature).getEType();
        // Enum attributes are looked up with null rather than their instance class name, so an
        // enum never maps by its Java class.
        switch (ElementType.forInstanceClass(type instanceof EEnum ? null : type.getInstanceClassName())) {
        case STRING_LITERAL:
            return stringField(name);
        case UUID_LITERAL:
            return uuidField(name);
        case BOOLEAN_LITERAL:
            return booleanField(name);
        case DATE_TIME_LITERAL:
            return dateTimeField(name);
        // Every element type not listed above gives a numeric field.
        default:
            return numericField(name);
        }
    }
}
