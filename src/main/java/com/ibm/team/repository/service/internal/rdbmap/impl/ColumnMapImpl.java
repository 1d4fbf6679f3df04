package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Column Map</b></em>': maps one column of the
 * parent map's table. Features: column (0), kind (1), parent (2, the container).
 */
public class ColumnMapImpl extends MapElementImpl implements ColumnMap {

    /** The default value of the '{@link #getKind() <em>Kind</em>}' attribute. */
    protected static final ColumnKind KIND_EDEFAULT = ColumnKind.ATTRIBUTE_LITERAL;

    /** The cached value of the '{@link #getColumn() <em>Column</em>}' reference. */
    protected Column column;

    /** The cached value of the '{@link #getKind() <em>Kind</em>}' attribute. */
    protected ColumnKind kind = KIND_EDEFAULT;

    /**
     * Creates the column map.
     */
    protected ColumnMapImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbmapPackage.Literals.COLUMN_MAP;
    }

    /**
     * Answers the mapped column, resolving a proxy first.
     */
    public Column getColumn() {
        // The field is replaced by the resolved object. A RESOLVE notification is sent only when
        // resolution produced a different object.
        if (column != null && column.eIsProxy()) {
            InternalEObject oldColumn = (InternalEObject) column;
            column = (Column) eResolveProxy(oldColumn);
            if (column != oldColumn && eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, Notification.RESOLVE, RdbmapPackage.COLUMN_MAP__COLUMN, oldColumn, column));
            }
        }
        return column;
    }

    /**
     * Answers the mapped column without resolving a proxy.
     */
    public Column basicGetColumn() {
        return column;
    }

    /**
     * Sets the mapped column.
     */
    public void setColumn(Column newColumn) {
        Column oldColumn = column;
        column = newColumn;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbmapPackage.COLUMN_MAP__COLUMN, oldColumn, column));
        }
    }

    /**
     * Answers the role of the column.
     */
    public ColumnKind getKind() {
        return kind;
    }

    /**
     * Sets the role of the column; null means the default (attribute).
     */
    public void setKind(ColumnKind newKind) {
        ColumnKind oldKind = kind;
        // A null kind becomes the attribute default, so this setter never stores null.
        kind = newKind == null ? KIND_EDEFAULT : newKind;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbmapPackage.COLUMN_MAP__KIND, oldKind, kind));
        }
    }

    /**
     * Answers the map that contains this column map.
     */
    public AbstractORMap getParent() {
        if (eContainerFeatureID != RdbmapPackage.COLUMN_MAP__PARENT) {
            return null;
        }
        return (AbstractORMap) eContainer();
    }

    /**
     * Sets the container without the inverse update.
     */
    public NotificationChain basicSetParent(AbstractORMap newParent, NotificationChain msgs) {
        return eBasicSetContainer((InternalEObject) newParent, RdbmapPackage.COLUMN_MAP__PARENT, msgs);
    }

    /**
     * Moves this column map into the column maps of the new parent.
     */
    public void setParent(AbstractORMap newParent) {
        // A real change happens when the container differs, or when it is the same object but
        // holds this map under another feature. Otherwise only a SET notification with equal old
        // and new values is sent.
        if (newParent != eInternalContainer() || (eContainerFeatureID != RdbmapPackage.COLUMN_MAP__PARENT && newParent != null)) {
            // Refuses to let this map end up inside its own containment tree.
            if (EcoreUtil.isAncestor(this, newParent)) {
                throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
            }
            NotificationChain msgs = null;
            // The order matters: first leave the old container, then let the new parent add this
            // map to its column maps, then set the container pointer. All notifications are
            // dispatched together.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newParent != null) {
                msgs = ((InternalEObject) newParent).eInverseAdd(this, RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS, AbstractORMap.class, msgs);
            }
            msgs = basicSetParent(newParent, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbmapPackage.COLUMN_MAP__PARENT, newParent, newParent));
        }
    }

    /**
     * Answers the database name of the column.
     */
    public String getDbName() {
        // Requires a column. With none set, this and the next two getters throw
        // NullPointerException.
        return getColumn().getDbName();
    }

    /**
     * Answers the JDBC type of the column.
     */
    public int getJdbcType() {
        return getColumn().getJdbcType();
    }

    /**
     * Answers whether the column accepts null.
     */
    public boolean isNullable() {
        return getColumn().isNullable();
    }

    /**
     * A column is inlined when its parent map is.
     */
    public boolean isInlined() {
        AbstractORMap parent = getParent();
        // A column map with no parent is never inlined.
        return parent != null && parent.isInlined();
    }

    /**
     * Answers the feature path of the parent followed by the column name.
     */
    public String computeFeaturePath() {
        StringBuffer sb = new StringBuffer(128);
        appendFeaturePathFull(sb);
        return sb.toString();
    }

    /**
     * Appends the parent's full path, then this column's segment.
     */
    public void appendFeaturePathFull(StringBuffer sb) {
        AbstractORMap parent = getParent();
        if (parent != null) {
            parent.appendFeaturePathFull(sb);
        }
        // The parent's path comes first. For example, a parent path "P" and a column named NAME
        // give "P#NAME".
        appendFeaturePathSegment(sb);
    }

    /**
     * Appends '#' and the column name.
     */
    public void appendFeaturePathSegment(StringBuffer sb) {
        sb.append('#');
        // Reads the field, so no proxy is resolved. With no column, the text "null" is appended.
        sb.append(column == null ? null : column.getDbName());
    }

    @Override
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbmapPackage.COLUMN_MAP__PARENT) {
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetParent((AbstractORMap) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbmapPackage.COLUMN_MAP__PARENT) {
            return basicSetParent(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
        if (eContainerFeatureID == RdbmapPackage.COLUMN_MAP__PARENT) {
            return eInternalContainer().eInverseRemove(this, RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS, AbstractORMap.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbmapPackage.COLUMN_MAP__COLUMN:
                // The resolve flag chooses between proxy resolution and the raw field.
                return resolve ? getColumn() : basicGetColumn();
            case RdbmapPackage.COLUMN_MAP__KIND:
                return getKind();
            case RdbmapPackage.COLUMN_MAP__PARENT:
                return getParent();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbmapPackage.COLUMN_MAP__COLUMN:
                setColumn((Column) newValue);
                return;
            case RdbmapPackage.COLUMN_MAP__KIND:
                setKind((ColumnKind) newValue);
                return;
            case RdbmapPackage.COLUMN_MAP__PARENT:
                setParent((AbstractORMap) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbmapPackage.COLUMN_MAP__COLUMN:
                setColumn(null);
                return;
            case RdbmapPackage.COLUMN_MAP__KIND:
                setKind(KIND_EDEFAULT);
                return;
            case RdbmapPackage.COLUMN_MAP__PARENT:
                setParent(null);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbmapPackage.COLUMN_MAP__COLUMN:
                return column != null;
            case RdbmapPackage.COLUMN_MAP__KIND:
                // Because this compares with the default, explicitly setting ATTRIBUTE also reads
                // as unset.
                return kind != KIND_EDEFAULT;
            case RdbmapPackage.COLUMN_MAP__PARENT:
                return getParent() != null;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy keeps the inherited form, which does not read the column or kind.
        if (eIsProxy()) {
            return super.toString();
        }
        return "ColumnMapImpl(" + (column == null ? null : column.getDbName()) + ", " + kind + ')'; //$NON-NLS-1$
    }
}
