package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Index</b></em>': an ordered list of columns of
 * the table that contains it, optionally unique.
 */
public class IndexImpl extends DbElementImpl implements Index {

    /** The default value of the '{@link #isUnique() <em>Unique</em>}' attribute. */
    protected static final boolean UNIQUE_EDEFAULT = false;

    /** The cached value of the '{@link #getColumns() <em>Columns</em>}' list. */
    protected EList<Column> columns;

    /** The cached value of the '{@link #isUnique() <em>Unique</em>}' attribute. */
    protected boolean unique = UNIQUE_EDEFAULT;

    /**
     * Creates the index.
     */
    protected IndexImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.INDEX;
    }

    /**
     * Answers the indexed columns, in index order.
     */
    public EList<Column> getColumns() {
        // Built on first use. The list only references columns and does not contain them, so they
        // stay owned by their table. eIsSet treats a never-built list like an empty one.
        if (columns == null) {
            columns = new EObjectResolvingEList<Column>(Column.class, this, RdbPackage.INDEX__COLUMNS);
        }
        return columns;
    }

    /**
     * Answers whether the index is unique.
     */
    public boolean isUnique() {
        return unique;
    }

    /**
     * Sets whether the index is unique.
     */
    public void setUnique(boolean newUnique) {
        boolean oldUnique = unique;
        unique = newUnique;
        // A notification is built only when adapters are listening, so plain setters stay cheap.
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.INDEX__UNIQUE, oldUnique, unique));
        }
    }

    /**
     * Answers the table that contains this index.
     */
    public Table getTable() {
        // An index held through any feature other than the table's indices answers null here, not
        // that container.
        if (eContainerFeatureID != RdbPackage.INDEX__TABLE) {
            return null;
        }
        return (Table) eContainer();
    }

    /**
     * Sets the container without the inverse update.
     */
    public NotificationChain basicSetTable(Table newTable, NotificationChain msgs) {
        return eBasicSetContainer((InternalEObject) newTable, RdbPackage.INDEX__TABLE, msgs);
    }

    /**
     * Moves this index into the indices of the table.
     */
    public void setTable(Table newTable) {
        // Work is needed when the table changes, or when the container is the same object but
        // holds this index under another feature. Otherwise only a touch notification is sent,
        // with old and new value equal.
        if (newTable != eInternalContainer() || (eContainerFeatureID != RdbPackage.INDEX__TABLE && newTable != null)) {
            // Placing this index under a table that lies inside this index would form a
            // containment cycle.
            if (EcoreUtil.isAncestor(this, newTable)) {
                throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
            }
            NotificationChain msgs = null;
            // The steps run in order: detach from the old container, add to the new table's
            // indices, then record the container. All notifications go into one chain and are
            // dispatched together at the end.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newTable != null) {
                msgs = ((InternalEObject) newTable).eInverseAdd(this, RdbPackage.TABLE__INDICES, Table.class, msgs);
            }
            msgs = basicSetTable(newTable, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbPackage.INDEX__TABLE, newTable, newTable));
        }
    }

    /**
     * Answers the name of the index as used in SQL: the provider's qualified name when the schema
     * has a provider, else the index name prefixed with the schema name.
     */
    public String getQualifiedName() {
        // Fallbacks in order: no table or schema gives the bare name; a provider decides; a
        // virtual or unnamed schema gives the bare name; otherwise "REPO" and "IDX1" give
        // "REPO.IDX1".
        Table table = getTable();
        Schema schema = table == null ? null : table.getSchema();
        if (schema == null) {
            return getDbName();
        }
        // Only a SchemaImpl can supply a provider. Other Schema implementations go straight to the
        // name rules below.
        IDbProvider provider = schema instanceof SchemaImpl ? ((SchemaImpl) schema).getDbProvider() : null;
        if (provider != null) {
            return provider.getQualifiedName(this);
        }
        if (schema.isVirtual() || schema.getDbName() == null) {
            return getDbName();
        }
        return schema.getDbName() + '.' + getDbName();
    }

    /**
     * Answers true when this index's columns are the leading columns of the other index, in the
     * same order, so the other index serves every lookup this one serves.
     */
    public boolean isSubsetOf(Index index) {
        // Columns are compared by identity and position. (A, B) is a subset of (A, B, C), but not
        // of (B, A) or (A, C, B). An index with no columns is a subset of every index.
        List<Column> mine = getColumns();
        List<Column> theirs = index.getColumns();
        if (mine.size() > theirs.size()) {
            return false;
        }
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i) != theirs.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers true when every column of this index is also a column of the other one, in any
     * order.
     */
    public boolean isUnorderedSubsetOf(Index index) {
        // Position is ignored, so (B, A) passes against (A, B, C). An index with no columns always
        // passes.
        return index.getColumns().containsAll(getColumns());
    }

    @Override
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Called from the table side when this index is added to its indices. Leaving the old
        // container first keeps the index in one table at a time.
        if (featureID == RdbPackage.INDEX__TABLE) {
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetTable((Table) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbPackage.INDEX__TABLE) {
            return basicSetTable(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
        if (eContainerFeatureID == RdbPackage.INDEX__TABLE) {
            // Asks the owning table to drop this index from its indices, which keeps both ends
            // consistent.
            return eInternalContainer().eInverseRemove(this, RdbPackage.TABLE__INDICES, Table.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbPackage.INDEX__COLUMNS:
                return getColumns();
            case RdbPackage.INDEX__UNIQUE:
                return Boolean.valueOf(isUnique());
            case RdbPackage.INDEX__TABLE:
                return getTable();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbPackage.INDEX__COLUMNS:
                // The whole list is replaced, so newValue must be a collection of columns. Other
                // element types fail on the cast.
                getColumns().clear();
                getColumns().addAll((Collection<? extends Column>) newValue);
                return;
            case RdbPackage.INDEX__UNIQUE:
                // A null value fails when unboxed. Use eUnset to restore the default.
                setUnique(((Boolean) newValue).booleanValue());
                return;
            case RdbPackage.INDEX__TABLE:
                setTable((Table) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbPackage.INDEX__COLUMNS:
                getColumns().clear();
                return;
            case RdbPackage.INDEX__UNIQUE:
                setUnique(UNIQUE_EDEFAULT);
                return;
            case RdbPackage.INDEX__TABLE:
                setTable(null);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbPackage.INDEX__COLUMNS:
                return columns != null && !columns.isEmpty();
            case RdbPackage.INDEX__UNIQUE:
                return unique != UNIQUE_EDEFAULT;
            case RdbPackage.INDEX__TABLE:
                return getTable() != null;
        }
        return super.eIsSet(featureID);
    }

    /**
     * Answers the index name, uniqueness and column names, for log messages.
     */
    @Override
    public String toString() {
        // An unresolved proxy has no loaded feature values, so the superclass text, which shows
        // the proxy URI, is used instead.
        if (eIsProxy()) {
            return super.toString();
        }
        // String.valueOf prints a missing name as "null" instead of failing. A result looks like
        // "IDX1 unique (A, B)".
        StringBuilder sb = new StringBuilder(String.valueOf(getDbName()));
        sb.append(unique ? " unique (" : " ("); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < getColumns().size(); i++) {
            if (i > 0) {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(getColumns().get(i).getDbName());
        }
        return sb.append(')').toString();
    }
}
