package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Child Table Map</b></em>': the table that holds
 * the values of a many-valued feature. It is contained by its {@link MultivaluedFeatureMap}
 * (feature 5, featureMap) and owns its table.
 */
public class ChildTableMapImpl extends TableMapImpl implements ChildTableMap {

    /**
     * Creates the map.
     */
    protected ChildTableMapImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbmapPackage.Literals.CHILD_TABLE_MAP;
    }

    /**
     * Answers the many-valued feature map whose values this table holds.
     */
    public MultivaluedFeatureMap getFeatureMap() {
        // Answers the container only when it holds this map through the featureMap feature. If
        // this map is held under any other feature, the result is null.
        if (eContainerFeatureID != RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            return null;
        }
        return (MultivaluedFeatureMap) eContainer();
    }

    /**
     * Sets the container without the inverse update.
     */
    public NotificationChain basicSetFeatureMap(MultivaluedFeatureMap newFeatureMap, NotificationChain msgs) {
        return eBasicSetContainer((InternalEObject) newFeatureMap, RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP, msgs);
    }

    /**
     * Makes this map the child table map of the feature map.
     */
    public void setFeatureMap(MultivaluedFeatureMap newFeatureMap) {
        // A real change happens when the container differs, or when it is the same object but
        // holds this map under another feature. Otherwise only a SET notification is sent, with
        // old and new values equal.
        if (newFeatureMap != eInternalContainer()
                || (eContainerFeatureID != RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP && newFeatureMap != null)) {
            // Refuses to let this map end up inside its own containment tree.
            if (EcoreUtil.isAncestor(this, newFeatureMap)) {
                throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
            }
            NotificationChain msgs = null;
            if (eInternalContainer() != null) {
                // The order matters: first leave the old container, then let the new feature map
                // take this map as its child table map, then set the container pointer. All
                // notifications are gathered and dispatched once.
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newFeatureMap != null) {
                msgs = ((InternalEObject) newFeatureMap).eInverseAdd(this,
                        RdbmapPackage.MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP, MultivaluedFeatureMap.class, msgs);
            }
            msgs = basicSetFeatureMap(newFeatureMap, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        } else if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP,
                    newFeatureMap, newFeatureMap));
        }
    }

    /**
     * Answers the column that holds the key of the parent row.
     */
    public ColumnMap getParentKeyColumn() {
        return findColumnByKind(ColumnKind.PARENT_KEY);
    }

    /**
     * Answers the column that holds the id of the root item, or null (tables of depth 2 have none).
     */
    public ColumnMap getRootKeyColumn() {
        return findColumnByKind(ColumnKind.ROOT_KEY);
    }

    /**
     * Answers the column that holds the position of a value, or null when the order is not kept.
     */
    public ColumnMap getPositionColumn() {
        return findColumnByKind(ColumnKind.POSITION);
    }

    /**
     * A child table always owns its table.
     */
    @Override
    public boolean ownsTable() {
        // Answers true whatever getTableMap answers, unlike the inherited identity test.
        return true;
    }

    /**
     * Answers the feature path of the many-valued feature.
     */
    public String computeFeaturePath() {
        StringBuffer sb = new StringBuffer(128);
        appendFeaturePathFull(sb);
        return sb.toString();
    }

    /**
     * Appends the full feature path of the many-valued feature.
     */
    public void appendFeaturePathFull(StringBuffer sb) {
        MultivaluedFeatureMap featureMap = getFeatureMap();
        // Without a feature map, nothing is appended, so the path is empty.
        if (featureMap != null) {
            featureMap.appendFeaturePathFull(sb);
        }
    }

    /**
     * Appends the path segment of the many-valued feature.
     */
    public void appendFeaturePathSegment(StringBuffer sb) {
        MultivaluedFeatureMap featureMap = getFeatureMap();
        if (featureMap != null) {
            featureMap.appendFeaturePathSegment(sb);
        }
    }

    @Override
    protected String getMapToStringLabel() {
        return computeFeaturePath();
    }

    /**
     * A child table never holds items.
     */
    public boolean isItem() {
        return false;
    }

    /**
     * True when the table holds helpers.
     */
    public boolean isHelperCollection() {
        MultivaluedFeatureMap featureMap = getFeatureMap();
        // Is false when this map has no containing feature map.
        return featureMap != null && featureMap.isHelperRef();
    }

    /**
     * True when the table holds item references.
     */
    public boolean isReferenceCollection() {
        MultivaluedFeatureMap featureMap = getFeatureMap();
        return featureMap != null && featureMap.isItemRef();
    }

    @Override
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            // Leaves any previous container first, so this map is never held by two containers.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetFeatureMap((MultivaluedFeatureMap) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            return basicSetFeatureMap(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
        if (eContainerFeatureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            // Makes the feature map clear its childTableMap slot, keeping both ends consistent.
            return eInternalContainer().eInverseRemove(this, RdbmapPackage.MULTIVALUED_FEATURE_MAP__CHILD_TABLE_MAP,
                    MultivaluedFeatureMap.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (featureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            return getFeatureMap();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        if (featureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            setFeatureMap((MultivaluedFeatureMap) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        if (featureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            setFeatureMap(null);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        if (featureID == RdbmapPackage.CHILD_TABLE_MAP__FEATURE_MAP) {
            return getFeatureMap() != null;
        }
        return super.eIsSet(featureID);
    }
}
