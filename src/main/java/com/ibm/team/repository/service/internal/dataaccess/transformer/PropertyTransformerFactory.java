/*
 * Chooses an IPropertyTransformer for a primitive EMF data type through a chain of identity
 * comparisons against the Ecore and repository package singletons. Strings, booleans, ints, UUIDs,
 * enums, longs and timestamps get dedicated transformers, and every other data type, byte arrays
 * included, falls back to DataTypeTransformer's string conversion. One shared instance is exposed
 * through INSTANCE and the constructor is private.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EcorePackage;

public class PropertyTransformerFactory {
    
    /**
     * The repository package's UUID data type, compared by identity in the chain below.
     */
    public static final EDataType UUID_DATA_TYPE = RepositoryPackage.eINSTANCE.getUUID();

    public static PropertyTransformerFactory INSTANCE = new PropertyTransformerFactory();

    private PropertyTransformerFactory()
    {
        // Singleton.
    }

    public IPropertyTransformer createPrimitivePropertyTransformer(String featurePath, EDataType eDataType, int columnNumber) {
        
        IPropertyTransformer propertyTransformer = null;
        
        // Each comparison uses ==, so a data type that is equal in name but a different object
        // matches no branch and falls through to DataTypeTransformer.
        if (eDataType == EcorePackage.eINSTANCE.getEString()) {
            propertyTransformer = new StringTransformer(featurePath, columnNumber);
        }
        else if (eDataType == EcorePackage.eINSTANCE.getEBoolean() || eDataType == EcorePackage.eINSTANCE.getEBooleanObject()) {
            propertyTransformer = new BooleanTransformer(featurePath, columnNumber);
        }
        else if (eDataType == EcorePackage.eINSTANCE.getEInt() || eDataType == EcorePackage.eINSTANCE.getEIntegerObject()) {
            propertyTransformer = new IntegerTransformer(featurePath, columnNumber);
        }
        else if (eDataType == UUID_DATA_TYPE) {
            propertyTransformer = new UUIDTransformer(featurePath, columnNumber);
        }
        else if (eDataType instanceof EEnum) {
            EEnum eEnum = (EEnum) eDataType;
            propertyTransformer = createEnumPropertyTransformer(featurePath, columnNumber, eEnum);
        }
        else if (eDataType == EcorePackage.eINSTANCE.getELong() || eDataType == EcorePackage.eINSTANCE.getELongObject()) {
            propertyTransformer = new LongTransformer(featurePath, columnNumber);
        }
        else if (eDataType == RepositoryPackage.eINSTANCE.getTimestamp()) {
            propertyTransformer = new TimestampTransformer(featurePath, columnNumber);
        }
        else if (eDataType == EcorePackage.eINSTANCE.getEByteArray()) {
            // Byte arrays get the same DataTypeTransformer as the final fallback, so their value
            // is rebuilt from the column's string form.
            propertyTransformer = new DataTypeTransformer(featurePath, columnNumber, eDataType);
        }
        else {
            propertyTransformer = new DataTypeTransformer(featurePath, columnNumber, eDataType);
        }

        return propertyTransformer;

    }

    /**
     * Enums are always read as integer literal values here, so StringToEnumTransformer is never
     * chosen by this factory.
     */
    public IPropertyTransformer createEnumPropertyTransformer(String featurePath, int columnNumber, EEnum eEnum)
    {
        return new IntToEnumTransformer(featurePath, columnNumber, eEnum);
    }

}
