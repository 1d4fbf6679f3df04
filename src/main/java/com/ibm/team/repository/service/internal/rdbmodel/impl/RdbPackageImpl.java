/*
 * Builds and holds the Ecore meta-model of the relational database model: seven classes, Column,
 * Schema, Table, DbElement, Key, Index and View, with their attributes and references. init builds
 * the package in two phases, createPackageContents making the classes and features and
 * initializePackageContents naming and typing them, adding supertypes and pairing opposite
 * references, then freezes the package and registers it under its namespace URI. The feature
 * getters fetch by position in each class's own feature list, so they rely on the creation order
 * in createPackageContents. Each phase is guarded by its own flag, so a second call does nothing.
 */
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

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b> of the relational database model: schemas,
 * tables, columns, primary keys, indices and views.
 */
public class RdbPackageImpl extends EPackageImpl implements RdbPackage {

    /**
     * Each class field stays null until createPackageContents fills it; the getters return it as
     * it is.
     */
    private EClass columnEClass = null;

    private EClass schemaEClass = null;

    private EClass tableEClass = null;

    private EClass dbElementEClass = null;

    private EClass keyEClass = null;

    private EClass indexEClass = null;

    private EClass viewEClass = null;

    /**
     * Static, so it is shared by all instances; once true, init only reads the registry.
     */
    private static boolean isInited = false;

    /**
     * Per-instance guards that let each build phase run only once.
     */
    private boolean isCreated = false;

    private boolean isInitialized = false;

    /**
     * Private, so instances come only from init; the factory handed to the superclass is attached
     * to this package, which is where RdbFactoryImpl.getRdbPackage gets it back.
     */
    private RdbPackageImpl() {
        super(RdbPackage.eNS_URI, RdbFactory.eINSTANCE);
    }

    /**
     * Creates, registers and initializes the package, or answers the registered one.
     */
    public static RdbPackage init() {
        if (isInited) {
            // Later calls read the package from the registry, which init fills on its first run.
            return (RdbPackage) EPackage.Registry.INSTANCE.getEPackage(RdbPackage.eNS_URI);
        }
        // The registry may hold some other kind of entry under the URI; only an RdbPackageImpl is
        // reused, any other value is replaced by a new package.
        Object registered = EPackage.Registry.INSTANCE.get(RdbPackage.eNS_URI);
        RdbPackageImpl theRdbPackage = registered instanceof RdbPackageImpl ? (RdbPackageImpl) registered
                : new RdbPackageImpl();
        // The flag is set before the contents are built, so an init call made during the build
        // takes the registry path instead of building again.
        isInited = true;
        // Makes sure the Ecore package is loaded, since initializePackageContents takes the types
        // of string, int and boolean attributes from it.
        EcorePackage.eINSTANCE.eClass();
        // Creation must come first: initializePackageContents reads features back by position and
        // links opposite ends, which only works once all classes and features exist.
        theRdbPackage.createPackageContents();
        theRdbPackage.initializePackageContents();
        // Freezing marks the finished meta-model as fixed before it is made visible in the
        // registry.
        theRdbPackage.freeze();
        // Replaces whatever entry was under the URI with the built package.
        EPackage.Registry.INSTANCE.put(RdbPackage.eNS_URI, theRdbPackage);
        return theRdbPackage;
    }

    /** Answers the Column class. */
    public EClass getColumn() {
        return columnEClass;
    }

    /** Answers the Column.dbType attribute. */
    public EAttribute getColumn_DbType() {
        // Position 0 is dbType because it is the first feature created for Column; reordering the
        // create calls changes what each of these getters returns.
        return (EAttribute) columnEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the Column.table reference. */
    public EReference getColumn_Table() {
        return (EReference) columnEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the Column.jdbcType attribute. */
    public EAttribute getColumn_JdbcType() {
        return (EAttribute) columnEClass.getEStructuralFeatures().get(2);
    }

    /** Answers the Column.nullable attribute. */
    public EAttribute getColumn_Nullable() {
        return (EAttribute) columnEClass.getEStructuralFeatures().get(3);
    }

    /** Answers the Schema class. */
    public EClass getSchema() {
        return schemaEClass;
    }

    /** Answers the Schema.tables reference. */
    public EReference getSchema_Tables() {
        return (EReference) schemaEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the Schema.views reference. */
    public EReference getSchema_Views() {
        return (EReference) schemaEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the Schema.virtual attribute. */
    public EAttribute getSchema_Virtual() {
        return (EAttribute) schemaEClass.getEStructuralFeatures().get(2);
    }

    /** Answers the Table class. */
    public EClass getTable() {
        return tableEClass;
    }

    /** Answers the Table.columns reference. */
    public EReference getTable_Columns() {
        return (EReference) tableEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the Table.schema reference. */
    public EReference getTable_Schema() {
        return (EReference) tableEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the Table.primaryKey reference. */
    public EReference getTable_PrimaryKey() {
        return (EReference) tableEClass.getEStructuralFeatures().get(2);
    }

    /** Answers the Table.indices reference. */
    public EReference getTable_Indices() {
        return (EReference) tableEClass.getEStructuralFeatures().get(3);
    }

    /** Answers the DbElement class. */
    public EClass getDbElement() {
        return dbElementEClass;
    }

    /** Answers the DbElement.dbName attribute. */
    public EAttribute getDbElement_DbName() {
        return (EAttribute) dbElementEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the DbElement.logicalName attribute. */
    public EAttribute getDbElement_LogicalName() {
        return (EAttribute) dbElementEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the Key class. */
    public EClass getKey() {
        return keyEClass;
    }

    /** Answers the Key.columns reference. */
    public EReference getKey_Columns() {
        return (EReference) keyEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the Key.table reference. */
    public EReference getKey_Table() {
        return (EReference) keyEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the Index class. */
    public EClass getIndex() {
        return indexEClass;
    }

    /** Answers the Index.columns reference. */
    public EReference getIndex_Columns() {
        return (EReference) indexEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the Index.unique attribute. */
    public EAttribute getIndex_Unique() {
        return (EAttribute) indexEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the Index.table reference. */
    public EReference getIndex_Table() {
        return (EReference) indexEClass.getEStructuralFeatures().get(2);
    }

    /** Answers the View class. */
    public EClass getView() {
        return viewEClass;
    }

    /** Answers the View.dbSelect attribute. */
    public EAttribute getView_DbSelect() {
        return (EAttribute) viewEClass.getEStructuralFeatures().get(0);
    }

    /** Answers the View.schema reference. */
    public EReference getView_Schema() {
        return (EReference) viewEClass.getEStructuralFeatures().get(1);
    }

    /** Answers the factory of the package. */
    public RdbFactory getRdbFactory() {
        // The cast holds because the package was built with RdbFactory.eINSTANCE as its factory.
        return (RdbFactory) getEFactoryInstance();
    }

    /**
     * Creates the meta-model objects of the package; runs once.
     */
    public void createPackageContents() {
        // Makes the phase idempotent, so a repeated call cannot add duplicate classes or features.
        if (isCreated) {
            return;
        }
        isCreated = true;

        // The ID given to each class or feature is the one that RdbFactoryImpl.create and the Impl
        // classes' eGet and eSet switches compare against.
        columnEClass = createEClass(COLUMN);
        createEAttribute(columnEClass, COLUMN__DB_TYPE);
        createEReference(columnEClass, COLUMN__TABLE);
        createEAttribute(columnEClass, COLUMN__JDBC_TYPE);
        createEAttribute(columnEClass, COLUMN__NULLABLE);

        schemaEClass = createEClass(SCHEMA);
        createEReference(schemaEClass, SCHEMA__TABLES);
        createEReference(schemaEClass, SCHEMA__VIEWS);
        createEAttribute(schemaEClass, SCHEMA__VIRTUAL);

        tableEClass = createEClass(TABLE);
        createEReference(tableEClass, TABLE__COLUMNS);
        createEReference(tableEClass, TABLE__SCHEMA);
        createEReference(tableEClass, TABLE__PRIMARY_KEY);
        createEReference(tableEClass, TABLE__INDICES);

        // DbElement is made after the classes that inherit from it; the order does not matter here
        // because supertypes are added only in initializePackageContents.
        dbElementEClass = createEClass(DB_ELEMENT);
        createEAttribute(dbElementEClass, DB_ELEMENT__DB_NAME);
        createEAttribute(dbElementEClass, DB_ELEMENT__LOGICAL_NAME);

        keyEClass = createEClass(KEY);
        createEReference(keyEClass, KEY__COLUMNS);
        createEReference(keyEClass, KEY__TABLE);

        indexEClass = createEClass(INDEX);
        createEReference(indexEClass, INDEX__COLUMNS);
        createEAttribute(indexEClass, INDEX__UNIQUE);
        createEReference(indexEClass, INDEX__TABLE);

        viewEClass = createEClass(VIEW);
        createEAttribute(viewEClass, VIEW__DB_SELECT);
        createEReference(viewEClass, VIEW__SCHEMA);
    }

    /**
     * Completes the meta-model objects: names, types, supertypes and opposites; runs once.
     */
    public void initializePackageContents() {
        // Guarded like createPackageContents, so supertypes and opposites are not added twice.
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // Name, prefix and namespace URI are taken from the constants on RdbPackage, so they match
        // the key used for the registry.
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // The six other classes each inherit dbName and logicalName from DbElement.
        columnEClass.getESuperTypes().add(getDbElement());
        schemaEClass.getESuperTypes().add(getDbElement());
        tableEClass.getESuperTypes().add(getDbElement());
        keyEClass.getESuperTypes().add(getDbElement());
        indexEClass.getESuperTypes().add(getDbElement());
        viewEClass.getESuperTypes().add(getDbElement());

        // Binds each EClass to its Java interface; the flags make Column concrete and not an
        // interface.
        initEClass(columnEClass, Column.class, "Column", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getColumn_DbType(), ecorePackage.getEString(), "dbType", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Column.table is the container end of Table.columns: transient, since the link follows
        // from containment, not composite, and bounded 0..1.
        initEReference(getColumn_Table(), getTable(), getTable_Columns(), "table", null, 0, 1, Column.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getColumn_JdbcType(), ecorePackage.getEInt(), "jdbcType", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getColumn_Nullable(), ecorePackage.getEBoolean(), "nullable", null, 0, 1, Column.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(schemaEClass, Schema.class, "Schema", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // An upper bound of -1 means unbounded; this composite list makes a schema own its tables,
        // paired with Table.schema.
        initEReference(getSchema_Tables(), getTable(), getTable_Schema(), "tables", null, 0, -1, Schema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getSchema_Views(), getView(), getView_Schema(), "views", null, 0, -1, Schema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getSchema_Virtual(), ecorePackage.getEBoolean(), "virtual", null, 0, 1, Schema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(tableEClass, Table.class, "Table", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Table owns its columns; the opposite is Column.table, so adding a column sets its table.
        initEReference(getTable_Columns(), getColumn(), getColumn_Table(), "columns", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getTable_Schema(), getSchema(), getSchema_Tables(), "schema", null, 0, 1, Table.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Composite 0..1: a table owns at most one key, and this is the feature KeyImpl uses as
        // TABLE__PRIMARY_KEY for its container.
        initEReference(getTable_PrimaryKey(), getKey(), getKey_Table(), "primaryKey", null, 0, 1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // Table owns its indices, paired with Index.table, which IndexImpl uses as its container
        // feature.
        initEReference(getTable_Indices(), getIndex(), getIndex_Table(), "indices", null, 0, -1, Table.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(dbElementEClass, DbElement.class, "DbElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getDbElement_DbName(), ecorePackage.getEString(), "dbName", null, 0, 1, DbElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getDbElement_LogicalName(), ecorePackage.getEString(), "logicalName", null, 0, 1, DbElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(keyEClass, Key.class, "Key", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Key.columns has no opposite and is not composite, so a key only refers to columns owned
        // by a table; proxy resolution matches the resolving list KeyImpl builds.
        initEReference(getKey_Columns(), getColumn(), null, "columns", null, 0, -1, Key.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEReference(getKey_Table(), getTable(), getTable_PrimaryKey(), "table", null, 0, 1, Key.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(indexEClass, Index.class, "Index", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // Index.columns follows the same rule as Key.columns: plain references with no opposite,
        // resolved on access.
        initEReference(getIndex_Columns(), getColumn(), null, "columns", null, 0, -1, Index.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getIndex_Unique(), ecorePackage.getEBoolean(), "unique", null, 0, 1, Index.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // The container end of Table.indices, transient like the other container ends.
        initEReference(getIndex_Table(), getTable(), getTable_Indices(), "table", null, 0, 1, Index.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        initEClass(viewEClass, View.class, "View", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getView_DbSelect(), ecorePackage.getEString(), "dbSelect", null, 0, 1, View.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
        // View.schema is the transient container end of Schema.views.
        initEReference(getView_Schema(), getSchema(), getSchema_Views(), "schema", null, 0, 1, View.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

        // Puts the package into a resource under its own namespace URI, so models that refer to
        // these classes can be saved and loaded by that URI.
        createResource(eNS_URI);
    }
}
