package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;

import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The implementation of the model object <em>Item</em>: the full state of a repository item.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class ItemImpl extends ItemHandleImpl implements Item {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Item"); //$NON-NLS-1$
    private static final EStructuralFeature CONTEXT_ID = RepositoryPackageImpl.feature(ECLASS, "contextId"); //$NON-NLS-1$
    private static final EStructuralFeature MODIFIED = RepositoryPackageImpl.feature(ECLASS, "modified"); //$NON-NLS-1$
    private static final EStructuralFeature MODIFIED_BY = RepositoryPackageImpl.feature(ECLASS, "modifiedBy"); //$NON-NLS-1$
    private static final EStructuralFeature WORKING_COPY = RepositoryPackageImpl.feature(ECLASS, "workingCopy"); //$NON-NLS-1$
    private static final EStructuralFeature COMPLETE = RepositoryPackageImpl.feature(ECLASS, "complete"); //$NON-NLS-1$
    private static final EStructuralFeature STRING_EXTENSIONS = RepositoryPackageImpl.feature(ECLASS, "stringExtensions"); //$NON-NLS-1$

    /** Holds the id of the context that controls read access. */
    protected UUID contextId;

    /** Holds the time this state was saved. */
    protected Timestamp modified;

    /** Whether the time this state was saved is set. */
    protected boolean modifiedESet;

    /** Holds the contributor who saved this state. */
    protected IContributorHandle modifiedBy;

    /** Holds whether this is a working copy. */
    protected boolean workingCopy;

    /** Holds whether all properties are present (partially fetched items are not complete). */
    protected boolean complete = true;

    /** Holds the string extensions, by key, created on first use. */
    protected EMap<String, String> stringExtensions;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public UUID getContextId() { return contextId; }

    public void setContextId(UUID value) {
        checkMutable();
        changed(CONTEXT_ID, contextId, contextId = value);
    }

    public Timestamp getModified() { return modified; }

    public void setModified(Timestamp value) {
        checkMutable();
        // The flag, not the value, says whether modified is set: setModified(null) still counts as
        // set until unsetModified is called.
        modifiedESet = true;
        changed(MODIFIED, modified, modified = value);
    }

    public boolean isSetModified() { return modifiedESet; }

    public void unsetModified() {
        checkMutable();
        modifiedESet = false;
        changed(MODIFIED, modified, modified = null);
    }

    public IContributorHandle getModifiedBy() { return modifiedBy; }

    public void setModifiedBy(IContributorHandle value) {
        checkMutable();
        changed(MODIFIED_BY, modifiedBy, modifiedBy = value);
    }

    public boolean isWorkingCopy() { return workingCopy; }

    public void setWorkingCopy(boolean value) {
        checkMutable();
        changed(WORKING_COPY, Boolean.valueOf(workingCopy), Boolean.valueOf(workingCopy = value));
    }

    public boolean isComplete() { return complete; }

    public void setComplete(boolean value) {
        checkMutable();
        changed(COMPLETE, Boolean.valueOf(complete), Boolean.valueOf(complete = value));
    }

    /**
     * @return the stringExtensions, as a list of map entries
     */
    protected EMap<String, String> stringExtensionsMap() {
        if (stringExtensions == null) {
            stringExtensions = new EcoreEMap<String, String>(EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY,
                    EStringToStringMapEntryImpl.class, this, eClass().getFeatureID(STRING_EXTENSIONS));
        }
        return stringExtensions;
    }

    public Map<String, String> getStringExtensions() {
        return stringExtensionsMap().map();
    }

    /** Whether the item refuses changes; see {@link #protect()}. Copies are not protected. */
    private boolean protectedState;

    /**
     * Refuses changes once the item is protected.
     *
     * @throws IllegalStateException if the item is protected
     */
    @Override
    protected void checkMutable() {
        // Every setter that calls checkMutable, including those inherited from ItemHandleImpl,
        // reaches this override; once protected, they all throw.
        if (protectedState) {
            throw new IllegalStateException("The item is protected and cannot be changed: " + this); //$NON-NLS-1$
        }
    }

    @Override
    public IItem getFullState() {
        return this;
    }

    @Override
    public boolean hasFullState() {
        return true;
    }

    public IItemHandle getItemHandle() {
        // A null state id gives a handle to the item's current state; getStateHandle instead keeps
        // this exact state.
        return getItemType().createItemHandle(getItemId(), null);
    }

    public IItemHandle getStateHandle() {
        return getItemType().createItemHandle(getItemId(), getStateId());
    }

    /**
     * Returns a changeable copy. A copy of a saved state records that state as its predecessor.
     *
     * @return the working copy
     */
    public IItem getWorkingCopy() {
        // EcoreUtil.copy copies the model features, so the copy starts with this item's flags;
        // immutable is cleared next so the copy can be changed.
        ItemImpl copy = (ItemImpl) EcoreUtil.copy(this);
        copy.setImmutable(false);
        // Only a copy of a saved state records a predecessor and becomes a working copy; a copy of
        // a working copy keeps what it already has. initWorkingCopy receives this item's state id.
        if (!isWorkingCopy()) {
            copy.initWorkingCopy(getStateId());
            copy.setWorkingCopy(true);
        }
        return copy;
    }

    /**
     * Records the state a working copy is made from; subclasses that keep predecessors override.
     *
     * @param predecessorStateId the state id of the copied state
     */
    protected void initWorkingCopy(UUID predecessorStateId) {
        // no predecessor kept by default
    }

    public boolean isPropertySet(String propertyName) {
        // Unknown names throw IllegalArgumentException instead of reaching eIsSet or eGet with a
        // null feature.
        return eIsSet(property(propertyName));
    }

    public Object getPropertyValue(String propertyName) {
        return eGet(property(propertyName));
    }

    private EStructuralFeature property(String propertyName) {
        EStructuralFeature feature = eClass().getEStructuralFeature(propertyName);
        if (feature == null) {
            throw new IllegalArgumentException("Unknown property " + propertyName + " of " + eClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return feature;
    }

    public void makeImmutable() {
        // Sets only the immutable flag; changes stay allowed until protect is called.
        setImmutable(true);
    }

    public void protect() {
        // One-way: nothing in this class clears the flag again.
        protectedState = true;
    }

    public Timestamp modified() {
        return getModified();
    }

    public void initNew() {
        // An existing item id is kept; a new one is generated only when none is set. Both steps
        // pass checkMutable, so a protected item throws.
        if (getItemId() == null) {
            setItemId(UUID.generate());
        }
        setWorkingCopy(true);
    }

    public void setStringExtension(String key, String value) {
        checkMutable();
        // A null value removes the key, so this method never stores null values.
        if (value == null) {
            stringExtensionsMap().removeKey(key);
        } else {
            stringExtensionsMap().put(key, value);
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTEXT_ID) return getContextId();
        if (feature == MODIFIED) return getModified();
        if (feature == MODIFIED_BY) return getModifiedBy();
        if (feature == WORKING_COPY) return Boolean.valueOf(isWorkingCopy());
        if (feature == COMPLETE) return Boolean.valueOf(isComplete());
        // coreType callers get the map of entries that EMF works with; others get the plain Map
        // view.
        if (feature == STRING_EXTENSIONS) return coreType ? stringExtensionsMap() : getStringExtensions();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTEXT_ID) { setContextId((UUID) newValue); return; }
        if (feature == MODIFIED) { setModified((Timestamp) newValue); return; }
        if (feature == MODIFIED_BY) { setModifiedBy((IContributorHandle) newValue); return; }
        if (feature == WORKING_COPY) { setWorkingCopy(((Boolean) newValue).booleanValue()); return; }
        if (feature == COMPLETE) { setComplete(((Boolean) newValue).booleanValue()); return; }
        // The entry map is also a feature setting; set replaces its contents with newValue.
        if (feature == STRING_EXTENSIONS) { ((EStructuralFeature.Setting) stringExtensionsMap()).set(newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTEXT_ID) return contextId != null;
        if (feature == MODIFIED) return modifiedESet;
        if (feature == MODIFIED_BY) return modifiedBy != null;
        if (feature == WORKING_COPY) return workingCopy;
        if (feature == COMPLETE) return !complete;
        // An empty map counts as not set, and the map is not created just to check.
        if (feature == STRING_EXTENSIONS) return stringExtensions != null && !stringExtensions.isEmpty();
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == CONTEXT_ID) { setContextId(null); return; }
        if (feature == MODIFIED) { unsetModified(); return; }
        if (feature == MODIFIED_BY) { setModifiedBy(null); return; }
        if (feature == WORKING_COPY) { setWorkingCopy(false); return; }
        if (feature == COMPLETE) { setComplete(true); return; }
        if (feature == STRING_EXTENSIONS) { stringExtensionsMap().clear(); return; }
        super.eUnset(featureID);
    }
}
