/*
 * Abstract base for handles that refer to a repository item by item id and an optional state id,
 * where a null state id stands for the current state. Beyond the accessors, it tells what kind of
 * handle this is by testing the runtime EClass against handle classes in RepositoryPackage. It
 * also compares handles by id and reports no full state; ItemImpl overrides getFullState and
 * hasFullState to return itself and true. The reflective methods route the three features to the
 * accessors and the rest to ModelObjectImpl.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of the model object <em>ItemHandle</em>: a reference to a repository item by item id and, optionally, state id.
 */
public abstract class ItemHandleImpl extends ModelObjectImpl implements ItemHandle {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ItemHandle"); //$NON-NLS-1$
    private static final EStructuralFeature ITEM_ID = RepositoryPackageImpl.feature(ECLASS, "itemId"); //$NON-NLS-1$
    private static final EStructuralFeature STATE_ID = RepositoryPackageImpl.feature(ECLASS, "stateId"); //$NON-NLS-1$
    private static final EStructuralFeature IMMUTABLE = RepositoryPackageImpl.feature(ECLASS, "immutable"); //$NON-NLS-1$

    /** Holds the item id. */
    protected UUID itemId;

    /** Holds the state id, or <code>null</code> for the current state. */
    protected UUID stateId;

    /** Holds whether the object is immutable. */
    protected boolean immutable;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ItemHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public UUID getItemId() { return itemId; }

    public void setItemId(UUID value) {
        checkMutable();
        changed(ITEM_ID, itemId, itemId = value);
    }

    public UUID getStateId() { return stateId; }

    public void setStateId(UUID value) {
        checkMutable();
        changed(STATE_ID, stateId, stateId = value);
    }

    public boolean isImmutable() { return immutable; }

    public void setImmutable(boolean value) {
        // Unlike the other setters, this one does not call checkMutable, so the flag can still
        // change where checkMutable would refuse other changes.
        changed(IMMUTABLE, Boolean.valueOf(immutable), Boolean.valueOf(immutable = value));
    }

    public IItemType getItemType() {
        return ItemType.forEClass(eClass());
    }

    public boolean hasStateId() {
        return getStateId() != null;
    }

    public boolean isAuditable() {
        // isSuperTypeOf is also true when both classes are the same, so a handle whose class is
        // the auditable handle class itself, or any subclass of it, counts as auditable; isSimple
        // and isUnmanaged work the same way.
        return RepositoryPackage.eINSTANCE.getAuditableHandle().isSuperTypeOf(eClass());
    }

    public boolean isSimple() {
        return RepositoryPackage.eINSTANCE.getSimpleItemHandle().isSuperTypeOf(eClass());
    }

    public boolean isUnmanaged() {
        return RepositoryPackage.eINSTANCE.getUnmanagedItemHandle().isSuperTypeOf(eClass());
    }

    /**
     * A handle carries no item state.
     *
     * @return <code>null</code>
     */
    public IItem getFullState() {
        return null;
    }

    public boolean hasFullState() {
        return false;
    }

    public boolean sameItemId(IItemHandle other) {
        // The result is false whenever either side is missing: a null other, or a null item id on
        // this handle, even if the other's item id is null too. Otherwise UUID equality decides.
        return other != null && getItemId() != null && getItemId().equals(other.getItemId());
    }

    public boolean sameStateId(IItemHandle other) {
        // Two handles that both have a null state id, meaning both refer to the current state, do
        // not count as the same state here.
        return other != null && getStateId() != null && getStateId().equals(other.getStateId());
    }

    public Object getAdapter(Class adapter) {
        // Returns this handle only when it is an instance of the requested class; a null class or
        // any other class gives null.
        return adapter != null && adapter.isInstance(this) ? this : null;
    }

    @Override
    public String toString() {
        // A proxy prints only the base text. Otherwise the ids follow, and a null state id prints
        // as null.
        if (eIsProxy()) {
            return super.toString();
        }
        return super.toString() + " (itemId: " + getItemId() + ", stateId: " + getStateId() + ')'; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_ID) return getItemId();
        if (feature == STATE_ID) return getStateId();
        if (feature == IMMUTABLE) return Boolean.valueOf(isImmutable());
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_ID) { setItemId((UUID) newValue); return; }
        if (feature == STATE_ID) { setStateId((UUID) newValue); return; }
        if (feature == IMMUTABLE) { setImmutable(((Boolean) newValue).booleanValue()); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_ID) return itemId != null;
        if (feature == STATE_ID) return stateId != null;
        // A false flag counts as unset, so eUnset storing false brings the flag back to its
        // default.
        if (feature == IMMUTABLE) return immutable;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM_ID) { setItemId(null); return; }
        if (feature == STATE_ID) { setStateId(null); return; }
        if (feature == IMMUTABLE) { setImmutable(false); return; }
        super.eUnset(featureID);
    }
}
