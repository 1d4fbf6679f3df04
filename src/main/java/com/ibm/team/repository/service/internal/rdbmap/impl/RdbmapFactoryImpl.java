/*
 * Creates objects of the mapping model and converts its three enumerated data types to and from
 * strings, choosing the case by the classifier ID the mapping package gives each class or data
 * type. init first asks the global EMF package registry for a factory already registered under the
 * package's namespace URI and builds a new one only when none is found. create routes each class
 * ID to one of eight create methods, each returning a new implementation object. createFromString
 * and convertToString cover FeatureKind, ColumnKind and ItemKind. Any other ID raises
 * IllegalArgumentException.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * An implementation of the model <b>Factory</b> of the object-relational mapping model.
 */
public class RdbmapFactoryImpl extends EFactoryImpl implements RdbmapFactory {

    /**
     * Answers the registered factory of the mapping package, or a new one.
     */
    public static RdbmapFactory init() {
        // The lookup and the cast sit inside the try, so an exception from the registry or a
        // registered object that is not an RdbmapFactory still ends in a usable factory instead of
        // failing init.
        try {
            RdbmapFactory theRdbmapFactory = (RdbmapFactory) EPackage.Registry.INSTANCE
                    .getEFactory(RdbmapPackage.eNS_URI);
            // Null means nothing is registered under the URI yet.
            if (theRdbmapFactory != null) {
                return theRdbmapFactory;
            }
        } catch (Exception exception) {
            // not registered yet: a new factory is made below
        }
        // Reached when the lookup gave null or threw; the new factory is returned without being
        // put into the registry here.
        return new RdbmapFactoryImpl();
    }

    /**
     * Creates the factory.
     */
    public RdbmapFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // EMF calls this reflective entry point with the EClass it wants built; the ID it carries
        // is the index the mapping package assigned to that class.
        switch (eClass.getClassifierID()) {
            case RdbmapPackage.SCHEMA_MAP:
                return createSchemaMap();
            case RdbmapPackage.ITEM_TABLE_MAP:
                return createItemTableMap();
            case RdbmapPackage.SUBCLASS_CONTRIBUTION_MAP:
                return createSubclassContributionMap();
            case RdbmapPackage.COLUMN_MAP:
                return createColumnMap();
            case RdbmapPackage.MULTIVALUED_FEATURE_MAP:
                return createMultivaluedFeatureMap();
            case RdbmapPackage.RELATIONSHIP:
                return createRelationship();
            case RdbmapPackage.SINGLE_VALUED_FEATURE_MAP:
                return createSingleValuedFeatureMap();
            case RdbmapPackage.CHILD_TABLE_MAP:
                return createChildTableMap();
            default:
                // Any class ID not listed above is rejected, so this factory never returns null
                // for an unknown class.
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        Object result;
        // Enumerated data types are read by the literal of the enum's get; each case only does the
        // lookup, and the shared null check below reports a bad value for all three.
        switch (eDataType.getClassifierID()) {
            case RdbmapPackage.FEATURE_KIND:
                result = FeatureKind.get(initialValue);
                break;
            case RdbmapPackage.COLUMN_KIND:
                result = ColumnKind.get(initialValue);
                break;
            case RdbmapPackage.ITEM_KIND:
                result = ItemKind.get(initialValue);
                break;
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A null result means get matched no enumerator for the string, so the text names both the
        // bad value and the data type.
        if (result == null) {
            throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return result;
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case RdbmapPackage.FEATURE_KIND:
            case RdbmapPackage.COLUMN_KIND:
            case RdbmapPackage.ITEM_KIND:
                // All three enum types share one path: null stays null instead of becoming the
                // text "null", and any other value is written with its toString.
                return instanceValue == null ? null : instanceValue.toString();
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Creates a schema map. */
    public SchemaMap createSchemaMap() {
        return new SchemaMapImpl();
    }

    /** Creates an item table map. */
    public ItemTableMap createItemTableMap() {
        return new ItemTableMapImpl();
    }

    /** Creates a subclass contribution map. */
    public SubclassContributionMap createSubclassContributionMap() {
        return new SubclassContributionMapImpl();
    }

    /** Creates a column map. */
    public ColumnMap createColumnMap() {
        return new ColumnMapImpl();
    }

    /** Creates a relationship. */
    public Relationship createRelationship() {
        return new RelationshipImpl();
    }

    /** Creates a single-valued feature map. */
    public SingleValuedFeatureMap createSingleValuedFeatureMap() {
        return new SingleValuedFeatureMapImpl();
    }

    /** Creates a many-valued feature map. */
    public MultivaluedFeatureMap createMultivaluedFeatureMap() {
        return new MultivaluedFeatureMapImpl();
    }

    /** Creates a child table map. */
    public ChildTableMap createChildTableMap() {
        return new ChildTableMapImpl();
    }

    /** Answers the mapping package. */
    public RdbmapPackage getRdbmapPackage() {
        // The cast assumes this factory is attached to the mapping package, which init and the
        // package set up.
        return (RdbmapPackage) getEPackage();
    }
}
