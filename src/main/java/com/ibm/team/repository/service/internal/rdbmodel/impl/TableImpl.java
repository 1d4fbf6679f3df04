/*
 * Represents one database table in the relational model as an EMF object. Its columns, indices and
 * primary key are its children, and the table itself sits in a schema's tables list. Each two-way
 * link is kept in step by pairing a public setter with a basic setter and with
 * eInverseAdd/eInverseRemove, so changing either end also updates the other. Notifications from
 * every step gather in one chain that is dispatched at the end. Name lookups produce SQL names:
 * getQualifiedName defers to the containing schema, and getColumnName tries logical names before
 * database names.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Table</b></em>': contains its columns, its
 * primary key and its indices, and is contained by its schema.
 */
public class TableImpl extends DbElementImpl implements Table {

    /** The cached value of the '{@link #getColumns() <em>Columns</em>}' list. */
    protected EList<Column> columns;

    /** The cached value of the '{@link #getPrimaryKey() <em>Primary Key</em>}' containment. */
    protected Key primaryKey;

    /** The cached value of the '{@link #getIndices() <em>Indices</em>}' list. */
    protected EList<Index> indices;

    /**
     * Creates the table.
     */
    protected TableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.TABLE;
    }

    /**
     * Answers the columns; adding one makes this table its container.
     */
    public EList<Column> getColumns() {
        // The list is created on first use, so a table that was never asked for columns holds null
        // here, which eIsSet treats as unset.
        if (columns == null) {
            // The list is built with the inverse feature COLUMN__TABLE, so adding a column makes
            // this table its container and takes it out of any earlier table's list.
            columns = new EObjectContainmentWithInverseEList<Column>(Column.class, this, RdbPackage.TABLE__COLUMNS,
                    RdbPackage.COLUMN__TABLE);
        }
        return columns;
    }

    /**
     * Answers the indices; adding one makes this table its container.
     */
    public EList<Index> getIndices() {
        if (indices == null) {
            indices = new EObjectContainmentWithInverseEList<Index>(Index.class, this, RdbPackage.TABLE__INDICES,
                    RdbPackage.INDEX__TABLE);
        }
        return indices;
    }

    /**
     * Answers the schema that contains this table.
     */
    public Schema getSchema() {
        // A table held by some other containing feature, or held by nothing, reports no schema
        // even when eContainer is non-null.
        if (eContainerFeatureID != RdbPackage.TABLE__SCHEMA) {
            return null;
        }
        return (Schema) eContainer();
    }

    /**
     * Sets the container without the inverse update.
     */
    public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs) {
        return eBasicSetContainer((InternalEObject) newSchema, RdbPackage.TABLE__SCHEMA, msgs);
    }

    /**
     * Moves this table into the tables of the schema.
     */
    public void setSchema(Schema newSchema) {
        // The full move runs only when the container changes, or when the same object holds the
        // table under a different feature. Setting the current schema again only sends a SET
        // notification whose old and new values are equal.
        if (newSchema != eInternalContainer() || (eContainerFeatureID != RdbPackage.TABLE__SCHEMA && newSchema != null)) {
            // Refuses a schema that lies inside this table, because accepting it would create a
            // containment cycle.
            if (EcoreUtil.isAncestor(this, newSchema)) {
                throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
            }
            NotificationChain msgs = null;
            if (eInternalContainer() != null) {
                // Leaves the old container first, through eBasicRemoveFromContainerFeature, so the
                // old schema's tables list drops this table before it is added elsewhere.
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newSchema != null) {
                // The schema's eInverseAdd puts this table into its tables list with basicAdd,
                // which does not call back here. basicSetSchema then records the container, and
                // dispatch fires all the collected notifications once both ends agree.
                msgs = ((InternalEObject) newSchema).eInverseAdd(this, RdbPackage.SCHEMA__TABLES, Schema.class, msgs);
            }
            msgs = basicSetSchema(newSchema, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.TABLE__SCHEMA, newSchema, newSchema));
        }
    }

    /**
     * Answers the primary key, or null.
     */
    public Key getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Sets the key without the inverse update.
     */
    public NotificationChain basicSetPrimaryKey(Key newPrimaryKey, NotificationChain msgs) {
        // The previous key is kept only for the notification. The notification is added to the
        // chain rather than fired, so the caller must dispatch it.
        Key oldPrimaryKey = primaryKey;
        primaryKey = newPrimaryKey;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
                    RdbPackage.TABLE__PRIMARY_KEY, oldPrimaryKey, newPrimaryKey);
            if (msgs == null) {
                msgs = notification;
            } else {
                msgs.add(notification);
            }
        }
        return msgs;
    }

    /**
     * Sets the primary key; the key's table becomes this table.
     */
    public void setPrimaryKey(Key newPrimaryKey) {
        // The old key gets an inverse remove and the new key an inverse add on KEY__TABLE before
        // the field changes. This updates both ends, and every resulting notification goes out in
        // one dispatch.
        if (newPrimaryKey != primaryKey) {
            NotificationChain msgs = null;
            if (primaryKey != null) {
                msgs = ((InternalEObject) primaryKey).eInverseRemove(this, RdbPackage.KEY__TABLE, Key.class, msgs);
            }
            if (newPrimaryKey != null) {
                msgs = ((InternalEObject) newPrimaryKey).eInverseAdd(this, RdbPackage.KEY__TABLE, Key.class, msgs);
            }
            msgs = basicSetPrimaryKey(newPrimaryKey, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.TABLE__PRIMARY_KEY, newPrimaryKey,
                    newPrimaryKey));
        }
    }

    /**
     * Answers the name of the table as used in SQL, qualified by its schema.
     */
    public String getQualifiedName() {
        Schema schema = getSchema();
        // A table outside any schema gives its bare database name. For example, table T1 in schema
        // S with no provider set and not virtual gives S.T1 through the schema.
        return schema == null ? getDbName() : schema.getQualifiedName(this);
    }

    /**
     * Answers the database name of the column with the given logical (property) name, or with
     * that database name.
     *
     * @throws IllegalArgumentException when the table has no such column
     */
    public String getColumnName(String propertyName) {
        // Logical names are matched exactly, with case counting. Only when none matches does
        // findColumn try database names with case ignored. So NAME finds a column whose database
        // name is name if no column has the logical name NAME. A null propertyName throws
        // NullPointerException.
        for (Column each : getColumns()) {
            if (propertyName.equals(each.getLogicalName())) {
                return each.getDbName();
            }
        }
        Column column = findColumn(propertyName);
        if (column == null) {
            // Unlike findColumn, this method throws rather than returning null when neither pass
            // matches.
            throw new IllegalArgumentException("No column " + propertyName + " in table " + getDbName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return column.getDbName();
    }

    /**
     * Answers the column with the given database name (case ignored), or null.
     */
    public Column findColumn(String physicalName) {
        // When several database names differ only by case, the first one in list order wins.
        for (Column each : getColumns()) {
            if (physicalName.equalsIgnoreCase(each.getDbName())) {
                return each;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case RdbPackage.TABLE__COLUMNS:
                return ((InternalEList<InternalEObject>) (InternalEList<?>) getColumns()).basicAdd(otherEnd, msgs);
            // Called when the table is added to a schema's tables list. It leaves any earlier
            // container first, so the table never sits in two lists at once.
            case RdbPackage.TABLE__SCHEMA:
                if (eInternalContainer() != null) {
                    msgs = eBasicRemoveFromContainer(msgs);
                }
                return basicSetSchema((Schema) otherEnd, msgs);
            case RdbPackage.TABLE__PRIMARY_KEY:
                if (primaryKey != null) {
                    // When a key is attached from the key's side, the current key is released
                    // first, using the EMF opposite-feature encoding EOPPOSITE_FEATURE_BASE minus
                    // this feature's ID. Only then is the new key stored.
                    msgs = ((InternalEObject) primaryKey).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
                            - RdbPackage.TABLE__PRIMARY_KEY, null, msgs);
                }
                return basicSetPrimaryKey((Key) otherEnd, msgs);
            case RdbPackage.TABLE__INDICES:
                return ((InternalEList<InternalEObject>) (InternalEList<?>) getIndices()).basicAdd(otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case RdbPackage.TABLE__COLUMNS:
                return ((InternalEList<?>) getColumns()).basicRemove(otherEnd, msgs);
            case RdbPackage.TABLE__SCHEMA:
                // Clears the container without calling back into the schema, because the schema's
                // list is already removing this table.
                return basicSetSchema(null, msgs);
            case RdbPackage.TABLE__PRIMARY_KEY:
                return basicSetPrimaryKey(null, msgs);
            case RdbPackage.TABLE__INDICES:
                return ((InternalEList<?>) getIndices()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
        if (eContainerFeatureID == RdbPackage.TABLE__SCHEMA) {
            // Runs when the table leaves its container: the schema is told to drop it from its
            // tables list. Other container features go to the superclass.
            return eInternalContainer().eInverseRemove(this, RdbPackage.SCHEMA__TABLES, Schema.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbPackage.TABLE__COLUMNS:
                return getColumns();
            case RdbPackage.TABLE__SCHEMA:
                return getSchema();
            case RdbPackage.TABLE__PRIMARY_KEY:
                return getPrimaryKey();
            case RdbPackage.TABLE__INDICES:
                return getIndices();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbPackage.TABLE__COLUMNS:
                // The whole list is replaced: clear detaches every current column, then addAll
                // attaches the new ones. newValue must be a Collection of Column, or a
                // ClassCastException is thrown.
                getColumns().clear();
                getColumns().addAll((Collection<? extends Column>) newValue);
                return;
            case RdbPackage.TABLE__SCHEMA:
                setSchema((Schema) newValue);
                return;
            case RdbPackage.TABLE__PRIMARY_KEY:
                setPrimaryKey((Key) newValue);
                return;
            case RdbPackage.TABLE__INDICES:
                getIndices().clear();
                getIndices().addAll((Collection<? extends Index>) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbPackage.TABLE__COLUMNS:
                getColumns().clear();
                return;
            case RdbPackage.TABLE__SCHEMA:
                setSchema(null);
                return;
            case RdbPackage.TABLE__PRIMARY_KEY:
                setPrimaryKey(null);
                return;
            case RdbPackage.TABLE__INDICES:
                getIndices().clear();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbPackage.TABLE__COLUMNS:
                // A list that was created but is empty counts as unset, the same as a null list.
                return columns != null && !columns.isEmpty();
            case RdbPackage.TABLE__SCHEMA:
                // Goes through getSchema, so a container held under any other feature does not
                // count as a schema.
                return getSchema() != null;
            case RdbPackage.TABLE__PRIMARY_KEY:
                return primaryKey != null;
            case RdbPackage.TABLE__INDICES:
                return indices != null && !indices.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // Proxies use the superclass text, so a proxy's unresolved state is not read through
        // getDbName.
        if (eIsProxy()) {
            return super.toString();
        }
        return "TableImpl(" + getDbName() + ')'; //$NON-NLS-1$
    }
}
