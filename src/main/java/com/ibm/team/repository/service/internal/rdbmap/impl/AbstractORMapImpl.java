package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Abstract OR Map</b></em>': the containment
 * lists of subclass contributions (feature 0), feature maps (1) and column maps (2), and the
 * lookups over them that all table, feature and subclass maps share.
 */
public abstract class AbstractORMapImpl extends MapElementImpl implements AbstractORMap {

    /** Feature ID of the opposite end (parent) in SubclassContributionMap. */
    private static final int SUBCLASS_CONTRIBUTION_PARENT = RdbmapPackage.SUBCLASS_CONTRIBUTION_MAP__PARENT;

    /** Feature ID of the opposite end (parent) in FeatureMap. */
    private static final int FEATURE_MAP_PARENT = RdbmapPackage.FEATURE_MAP__PARENT;

    /** Feature ID of the opposite end (parent) in ColumnMap. */
    private static final int COLUMN_MAP_PARENT = RdbmapPackage.COLUMN_MAP__PARENT;

    /** The cached value of the '{@link #getSubclassContributions() <em>Subclass Contributions</em>}' list. */
    protected EList<SubclassContributionMap> subclassContributions;

    /** The cached value of the '{@link #getFeatureMaps() <em>Feature Maps</em>}' list. */
    protected EList<FeatureMap> featureMaps;

    /** The cached value of the '{@link #getColumnMaps() <em>Column Maps</em>}' list. */
    protected EList<ColumnMap> columnMaps;

    /**
     * Creates the map.
     */
    protected AbstractORMapImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbmapPackage.Literals.ABSTRACT_OR_MAP;
    }

    /**
     * Answers the subclass contributions; adding one sets its parent to this map.
     */
    public EList<SubclassContributionMap> getSubclassContributions() {
        if (subclassContributions == null) {
            subclassContributions = new EObjectContainmentWithInverseEList<SubclassContributionMap>(
                    SubclassContributionMap.class, this, RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS,
                    SUBCLASS_CONTRIBUTION_PARENT);
        }
        return subclassContributions;
    }

    /**
     * Answers the feature maps; adding one sets its parent to this map.
     */
    public EList<FeatureMap> getFeatureMaps() {
        if (featureMaps == null) {
            featureMaps = new EObjectContainmentWithInverseEList<FeatureMap>(FeatureMap.class, this,
                    RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS, FEATURE_MAP_PARENT);
        }
        return featureMaps;
    }

    /**
     * Answers the column maps; adding one sets its parent to this map.
     */
    public EList<ColumnMap> getColumnMaps() {
        // Delegates so a subclass may override this getter, while the reflective and inverse
        // methods below keep working on the list this object really contains.
        return basicGetColumnMaps();
    }

    /**
     * The column maps this object itself contains, whatever {@link #getColumnMaps()} answers in a
     * subclass.
     */
    protected EList<ColumnMap> basicGetColumnMaps() {
        // The list is created on first use. Adding a column map to it sets the map's parent to
        // this object, and removing it clears that parent.
        if (columnMaps == null) {
            columnMaps = new EObjectContainmentWithInverseEList<ColumnMap>(ColumnMap.class, this,
                    RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS, COLUMN_MAP_PARENT);
        }
        return columnMaps;
    }

    /**
     * Answers the feature map of this map for the feature, looking in the subclass contributions
     * when this map has none; null when the feature is not mapped here.
     */
    public FeatureMap getFeatureMap(EStructuralFeature eSF) {
        FeatureMap result = primGetFeatureMap(eSF);
        // Reads the field rather than the getter, so a lookup never creates an empty list. A
        // feature map of this map wins over any contribution, and among contributions the first
        // one in list order wins.
        if (result == null && subclassContributions != null) {
            for (SubclassContributionMap each : subclassContributions) {
                result = each.primGetFeatureMap(eSF);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Answers the feature map among this map's own feature maps for the feature, or null.
     */
    public FeatureMap primGetFeatureMap(EStructuralFeature eSF) {
        for (FeatureMap each : getFeatureMaps()) {
            if (each.getFeature() == eSF) {
                return each;
            }
        }
        return null;
    }

    /**
     * Answers the feature maps that apply to instances of the class: this map's own ones, then
     * those of each subclass contribution whose class is the class or one of its supertypes.
     */
    public List getFeatureMaps(EClass eFromClass) {
        // Copies the list, so adding the contributions' maps never changes this map's containment
        // list. A null class gives only this map's own feature maps.
        List<FeatureMap> result = new ArrayList<FeatureMap>(getFeatureMaps());
        if (subclassContributions != null && eFromClass != null) {
            for (SubclassContributionMap each : subclassContributions) {
                EClass subClass = each.getSubClass();
                // isSuperTypeOf is also true for the class itself, so a contribution for exactly
                // eFromClass applies too.
                if (subClass != null && subClass.isSuperTypeOf(eFromClass)) {
                    result.addAll(each.getFeatureMaps());
                }
            }
        }
        return result;
    }

    /**
     * Answers the subclass contribution for exactly the class, or null.
     */
    public SubclassContributionMap getSubclassContribution(EClass eClass) {
        if (subclassContributions != null) {
            for (SubclassContributionMap each : subclassContributions) {
                // Compares by identity, so a contribution for a subclass or supertype of eClass
                // does not match.
                if (each.getSubClass() == eClass) {
                    return each;
                }
            }
        }
        return null;
    }

    /**
     * Answers the first column map of this map with the given {@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind}
     * value, or null.
     */
    public ColumnMap findColumnByKind(int kind) {
        for (ColumnMap each : getColumnMaps()) {
            // Compares the int value of the kind. A column map whose kind is null is skipped.
            if (each.getKind() != null && each.getKind().getValue() == kind) {
                return each;
            }
        }
        return null;
    }

    /**
     * Answers the column map that maps the column, searching this map, its feature maps stored
     * in the same table and its subclass contributions; null when there is none.
     */
    public ColumnMap columnMapFor(Column column) {
        // The search order is: this map's own columns, then inlined feature maps, then subclass
        // contributions. The first hit wins, and nested inlined maps are searched recursively.
        for (ColumnMap each : getColumnMaps()) {
            if (each.getColumn() == column) {
                return each;
            }
        }
        for (FeatureMap each : getFeatureMaps()) {
            // A feature map that owns its table maps columns of another table, so it is skipped.
            // The casts require every feature map and contribution to be an AbstractORMapImpl.
            if (!each.ownsTable()) {
                ColumnMap result = ((AbstractORMapImpl) each).columnMapFor(column);
                if (result != null) {
                    return result;
                }
            }
        }
        if (subclassContributions != null) {
            for (SubclassContributionMap each : subclassContributions) {
                ColumnMap result = ((AbstractORMapImpl) each).columnMapFor(column);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * A map owns a table when it is the table map of its own values.
     */
    public boolean ownsTable() {
        // Compares by identity, so a map owns a table only when it is that table map itself.
        return getTableMap() == this;
    }

    /**
     * A map is inlined when its values are stored in a table that it does not own.
     */
    public boolean isInlined() {
        return !ownsTable();
    }

    @Override
    @SuppressWarnings("unchecked")
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS:
                // The double cast is needed because basicAdd takes InternalEObject while the list
                // is typed by its element class. basicAdd inserts the element without calling back
                // to otherEnd, which sets its own container.
                return ((InternalEList<InternalEObject>) (InternalEList<?>) getSubclassContributions()).basicAdd(otherEnd, msgs);
            case RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS:
                return ((InternalEList<InternalEObject>) (InternalEList<?>) getFeatureMaps()).basicAdd(otherEnd, msgs);
            case RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS:
                // Uses basicGetColumnMaps, so the inverse update always reaches the list this
                // object contains, even when a subclass answers another list from getColumnMaps.
                return ((InternalEList<InternalEObject>) (InternalEList<?>) basicGetColumnMaps()).basicAdd(otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS:
                return ((InternalEList<?>) getSubclassContributions()).basicRemove(otherEnd, msgs);
            case RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS:
                return ((InternalEList<?>) getFeatureMaps()).basicRemove(otherEnd, msgs);
            case RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS:
                return ((InternalEList<?>) basicGetColumnMaps()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS:
                return getSubclassContributions();
            case RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS:
                return getFeatureMaps();
            case RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS:
                return basicGetColumnMaps();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS:
                // Setting the feature replaces the whole list: it is cleared first, then refilled.
                // Adding an element moves it out of its previous container.
                getSubclassContributions().clear();
                getSubclassContributions().addAll((Collection<? extends SubclassContributionMap>) newValue);
                return;
            case RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS:
                getFeatureMaps().clear();
                getFeatureMaps().addAll((Collection<? extends FeatureMap>) newValue);
                return;
            case RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS:
                basicGetColumnMaps().clear();
                basicGetColumnMaps().addAll((Collection<? extends ColumnMap>) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS:
                getSubclassContributions().clear();
                return;
            case RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS:
                getFeatureMaps().clear();
                return;
            case RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS:
                basicGetColumnMaps().clear();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RdbmapPackage.ABSTRACT_OR_MAP__SUBCLASS_CONTRIBUTIONS:
                // Checks the field so that asking does not create the list. An empty list counts
                // as unset.
                return subclassContributions != null && !subclassContributions.isEmpty();
            case RdbmapPackage.ABSTRACT_OR_MAP__FEATURE_MAPS:
                return featureMaps != null && !featureMaps.isEmpty();
            case RdbmapPackage.ABSTRACT_OR_MAP__COLUMN_MAPS:
                return columnMaps != null && !columnMaps.isEmpty();
        }
        return super.eIsSet(featureID);
    }
}
