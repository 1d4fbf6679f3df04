package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * An implementation of the model <b>Factory</b> of the relational database model.
 */
public class RdbFactoryImpl extends EFactoryImpl implements RdbFactory {

    /**
     * Answers the registered factory of the package, or a new one.
     */
    public static RdbFactory init() {
        // A factory already registered for the namespace URI wins, so callers share one instance.
        // Any failure in the lookup, including a failed cast, falls back to a new, unregistered
        // factory.
        try {
            RdbFactory theRdbFactory = (RdbFactory) EPackage.Registry.INSTANCE.getEFactory(RdbPackage.eNS_URI);
            if (theRdbFactory != null) {
                return theRdbFactory;
            }
        } catch (Exception exception) {
            // not registered yet: a new factory is made below
        }
        return new RdbFactoryImpl();
    }

    /**
     * Creates the factory.
     */
    public RdbFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Cases match RdbPackage classifier IDs. A class added to the package needs a case here,
        // or creating it throws.
        switch (eClass.getClassifierID()) {
            case RdbPackage.COLUMN:
                return createColumn();
            case RdbPackage.SCHEMA:
                return createSchema();
            case RdbPackage.TABLE:
                return createTable();
            case RdbPackage.DB_ELEMENT:
                return createDbElement();
            case RdbPackage.KEY:
                return createKey();
            case RdbPackage.INDEX:
                return createIndex();
            case RdbPackage.VIEW:
                return createView();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Creates a column. */
    public Column createColumn() {
        return new ColumnImpl();
    }

    /** Creates a schema. */
    public Schema createSchema() {
        return new SchemaImpl();
    }

    /** Creates a table. */
    public Table createTable() {
        return new TableImpl();
    }

    /** Creates a plain named database element. */
    public DbElement createDbElement() {
        // DbElement is declared non-abstract in the package, so a plain named element can be
        // created on its own.
        return new DbElementImpl();
    }

    /** Creates a primary key. */
    public Key createKey() {
        return new KeyImpl();
    }

    /** Creates an index. */
    public Index createIndex() {
        return new IndexImpl();
    }

    /** Creates a view. */
    public View createView() {
        return new ViewImpl();
    }

    /** Answers the package. */
    public RdbPackage getRdbPackage() {
        return (RdbPackage) getEPackage();
    }
}
