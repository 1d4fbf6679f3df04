package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Schema</b></em>': contains the tables and views.
 * The database provider set on it (not part of the model) decides how names are qualified.
 */
public class SchemaImpl extends DbElementImpl implements Schema {

    /** The default value of the '{@link #isVirtual() <em>Virtual</em>}' attribute. */
    protected static final boolean VIRTUAL_EDEFAULT = false;

    /** The cached value of the '{@link #getTables() <em>Tables</em>}' list. */
    protected EList<Table> tables;

    /** The cached value of the '{@link #getViews() <em>Views</em>}' list. */
    protected EList<View> views;

    /** The cached value of the '{@link #isVirtual() <em>Virtual</em>}' attribute. */
    protected boolean virtual = VIRTUAL_EDEFAULT;

    /** The provider that qualifies names; not persisted. */
    protected IDbProvider dbProvider;

    /**
     * Creates the schema.
     */
    protected SchemaImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.SCHEMA;
    }

    /**
     * Answers the tables; adding one makes this schema its container.
     */
    public EList<Table> getTables() {
        // The list is created on first access, so a null field means the tables were never
        // requested. Adding a table here also sets that table's schema through TABLE__SCHEMA,
        // which moves it out of any earlier container.
        if (tables == null) {
            tables = new EObjectContainmentWithInverseEList<Table>(Table.class, this, RdbPackage.SCHEMA__TABLES,
                    RdbPackage.TABLE__SCHEMA);
        }
        return tables;
    }

    /**
     * Answers the views; adding one makes this schema its container.
     */
    public EList<View> getViews() {
        if (views == null) {
            views = new EObjectContainmentWithInverseEList<View>(View.class, this, RdbPackage.SCHEMA__VIEWS,
                    RdbPackage.VIEW__SCHEMA);
        }
        return views;
    }

    /**
     * Answers true when the schema's tables live in the provider's single schema.
     */
    public boolean isVirtual() {
        return virtual;
    }

    /**
     * Sets whether the schema is virtual.
     */
    public void setVirtual(boolean newVirtual) {
        boolean oldVirtual = virtual;
        virtual = newVirtual;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.SCHEMA__VIRTUAL, oldVirtual, virtual));
        }
    }

    /**
     * Sets the database provider that qualifies the names of this schema's tables.
     */
    public void setDbProvider(IDbProvider provider) {
        this.dbProvider = provider;
    }

    /**
     * Answers the database provider, or null when none was set.
     */
    public IDbProvider getDbProvider() {
        return dbProvider;
    }

    /**
     * Answers the name of the table as used in SQL: the provider's qualified name, else the
     * table name prefixed with this schema's name (a virtual schema adds no prefix).
     */
    public String getQualifiedName(Table t) {
        // A set provider decides the name alone; the virtual flag and this schema's name are then
        // not consulted.
        if (dbProvider != null) {
            return dbProvider.getQualifiedName(t);
        }
        String schemaName = getDbName();
        // A null or empty schema name is treated like a virtual schema. For example, schema "REPO"
        // and table "ITEMS" give "REPO.ITEMS", while a virtual schema gives "ITEMS".
        if (isVirtual() || schemaName == null || schemaName.length() == 0) {
            return t.getDbName();
        }
        return schemaName + '.' + t.getDbName();
    }

    /**
     * Answers the table with the given logical name, else the one with that database name
     * (case ignored), else null.
     */
    public Table getTable(String tableName) {
        // Two passes so that a logical-name match anywhere wins over a database-name match on an
        // earlier table. The logical name is compared with case, and a null tableName throws
        // NullPointerException.
        for (Table each : getTables()) {
            if (tableName.equals(each.getLogicalName())) {
                return each;
            }
        }
        for (Table each : getTables()) {
            if (tableName.equalsIgnoreCase(each.getDbName())) {
                return each;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case RdbPackage.SCHEMA__TABLES:
                // The double cast is needed because EList<Table> cannot be cast straight to
                // InternalEList<InternalEObject>. basicAdd skips the inverse update, since the
                // table side is already setting itself.
                return ((InternalEList<InternalEObject>) (InternalEList<?>) getTables()).basicAdd(otherEnd, msgs);
            case RdbPackage.SCHEMA__VIEWS:
                return ((InternalEList<InternalEObject>) (InternalEList<?>) getViews()).basicAdd(otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case RdbPackage.SCHEMA__TABLES:
                return ((InternalEList<?>) getTables()).basicRemove(otherEnd, msgs);
            case RdbPackage.SCHEMA__VIEWS:
                return ((InternalEList<?>) getViews()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbPackage.SCHEMA__TABLES:
                return getTables();
            case RdbPackage.SCHEMA__VIEWS:
                return getViews();
            case RdbPackage.SCHEMA__VIRTUAL:
                return Boolean.valueOf(isVirtual());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbPackage.SCHEMA__TABLES:
                // Clearing first detaches the current tables from this schema before the new
                // collection is added. newValue must be a Collection.
                getTables().clear();
                getTables().addAll((Collection<? extends Table>) newValue);
                return;
            case RdbPackage.SCHEMA__VIEWS:
                getViews().clear();
                getViews().addAll((Collection<? extends View>) newValue);
                return;
            case RdbPackage.SCHEMA__VIRTUAL:
                // Unboxing a null value throws NullPointerException.
                setVirtual(((Boolean) newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbPackage.SCHEMA__TABLES:
                getTables().clear();
                return;
            case RdbPackage.SCHEMA__VIEWS:
                getViews().clear();
                return;
            case RdbPackage.SCHEMA__VIRTUAL:
                setVirtual(VIRTUAL_EDEFAULT);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbPackage.SCHEMA__TABLES:
                // The field is read directly so that asking does not create the list. An empty
                // list counts as unset.
                return tables != null && !tables.isEmpty();
            case RdbPackage.SCHEMA__VIEWS:
                return views != null && !views.isEmpty();
            case RdbPackage.SCHEMA__VIRTUAL:
                // Only true differs from the default, so only true counts as set.
                return virtual != VIRTUAL_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }
        return "SchemaImpl(" + getDbName() + ')'; //$NON-NLS-1$
    }
}
