/*
 * Describes one change event: the changed item, a title, description and category, the owner's
 * namespace, when it happened and when it expires, its author, a list of contributor handles and a
 * process area. Each single-valued feature is a nullable field with null as its unset value. Its
 * setter calls checkMutable and then hands changed the old and new value, and eUnset simply stores
 * null through that setter. The contributors are the only list: created on first use and replaced
 * wholesale by eSet. The public accessors mostly drop the "event" prefix that the feature names
 * carry, and the reflective methods map each feature to its accessor.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ContributorHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * The implementation of the model object <em>ChangeEvent</em>: a record of a change, shown in feeds.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChangeEventImpl extends SimpleItemImpl implements ChangeEvent {

    // Static fields initialise in textual order, so this class is resolved before the ten feature
    // lookups that read it.
    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ChangeEvent"); //$NON-NLS-1$
    private static final EStructuralFeature ITEM = RepositoryPackageImpl.feature(ECLASS, "item"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_TITLE = RepositoryPackageImpl.feature(ECLASS, "eventTitle"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_DESCRIPTION = RepositoryPackageImpl.feature(ECLASS, "eventDescription"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_CATEGORY = RepositoryPackageImpl.feature(ECLASS, "eventCategory"); //$NON-NLS-1$
    private static final EStructuralFeature OWNER_NAMESPACE = RepositoryPackageImpl.feature(ECLASS, "ownerNamespace"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_TIME = RepositoryPackageImpl.feature(ECLASS, "eventTime"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_EXPIRATION = RepositoryPackageImpl.feature(ECLASS, "eventExpiration"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_AUTHOR = RepositoryPackageImpl.feature(ECLASS, "eventAuthor"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_CONTRIBUTORS = RepositoryPackageImpl.feature(ECLASS, "eventContributors"); //$NON-NLS-1$
    private static final EStructuralFeature EVENT_PROCESS_AREA = RepositoryPackageImpl.feature(ECLASS, "eventProcessArea"); //$NON-NLS-1$

    /** Holds the changed item. */
    protected IItemHandle item;

    /** Holds the title. */
    protected String eventTitle;

    /** Holds the description. */
    protected String eventDescription;

    /** Holds the category. */
    protected String eventCategory;

    /** Holds the namespace URI of the owning component. */
    protected String ownerNamespace;

    /** Holds the time of the change. */
    protected Timestamp eventTime;

    /** Holds the time after which the event is deleted. */
    protected Timestamp eventExpiration;

    /** Holds the author. */
    protected IContributorHandle eventAuthor;

    /** Holds the contributors involved, created on first use. */
    protected EList eventContributors;

    /** Holds the process area. */
    protected IAuditableHandle eventProcessArea;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ChangeEventImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public IItemHandle getItem() { return item; }

    public void setItem(IItemHandle value) {
        checkMutable();
        // The old item is read as the second argument before the third argument assigns the new
        // one, so changed receives both values.
        changed(ITEM, item, item = value);
    }

    // getTitle and setTitle serve the eventTitle feature. eGet, eSet, eIsSet and eUnset each rely
    // on this pairing, so renaming either side means updating all four.
    public String getTitle() { return eventTitle; }

    public void setTitle(String value) {
        checkMutable();
        changed(EVENT_TITLE, eventTitle, eventTitle = value);
    }

    public String getDescription() { return eventDescription; }

    public void setDescription(String value) {
        checkMutable();
        changed(EVENT_DESCRIPTION, eventDescription, eventDescription = value);
    }

    public String getCategory() { return eventCategory; }

    public void setCategory(String value) {
        checkMutable();
        changed(EVENT_CATEGORY, eventCategory, eventCategory = value);
    }

    public String getOwnerNamespace() { return ownerNamespace; }

    public void setOwnerNamespace(String value) {
        checkMutable();
        changed(OWNER_NAMESPACE, ownerNamespace, ownerNamespace = value);
    }

    // The Timestamp is stored by reference, and java.sql.Timestamp is mutable, so a caller that
    // later changes the object it passed changes this event's time too.
    public Timestamp getTime() { return eventTime; }

    public void setTime(Timestamp value) {
        checkMutable();
        changed(EVENT_TIME, eventTime, eventTime = value);
    }

    public Timestamp getExpiration() { return eventExpiration; }

    public void setExpiration(Timestamp value) {
        checkMutable();
        changed(EVENT_EXPIRATION, eventExpiration, eventExpiration = value);
    }

    public IContributorHandle getAuthor() { return eventAuthor; }

    public void setAuthor(IContributorHandle value) {
        checkMutable();
        changed(EVENT_AUTHOR, eventAuthor, eventAuthor = value);
    }

    public List getContributors() {
        if (eventContributors == null) {
            // A non-containment list of ContributorHandle references. The feature ID given here is
            // the one reported in list notifications, so it must be the ID of EVENT_CONTRIBUTORS.
            eventContributors = new EObjectEList(ContributorHandle.class, this, eClass().getFeatureID(EVENT_CONTRIBUTORS));
        }
        return eventContributors;
    }

    public IAuditableHandle getEventProcessArea() { return eventProcessArea; }

    public void setEventProcessArea(IAuditableHandle value) {
        checkMutable();
        changed(EVENT_PROCESS_AREA, eventProcessArea, eventProcessArea = value);
    }

    // A second name for the expiration value. It reads through getExpiration, so the two always
    // return the same object.
    public Timestamp getEventExpiration() {
        return getExpiration();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Matches by identity against the feature constants. resolve and coreType are ignored
        // here, and unknown IDs fall through to SimpleItemImpl.
        if (feature == ITEM) return getItem();
        if (feature == EVENT_TITLE) return getTitle();
        if (feature == EVENT_DESCRIPTION) return getDescription();
        if (feature == EVENT_CATEGORY) return getCategory();
        if (feature == OWNER_NAMESPACE) return getOwnerNamespace();
        if (feature == EVENT_TIME) return getTime();
        if (feature == EVENT_EXPIRATION) return getExpiration();
        if (feature == EVENT_AUTHOR) return getAuthor();
        if (feature == EVENT_CONTRIBUTORS) return getContributors();
        if (feature == EVENT_PROCESS_AREA) return getEventProcessArea();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) { setItem((IItemHandle) newValue); return; }
        if (feature == EVENT_TITLE) { setTitle((String) newValue); return; }
        if (feature == EVENT_DESCRIPTION) { setDescription((String) newValue); return; }
        if (feature == EVENT_CATEGORY) { setCategory((String) newValue); return; }
        if (feature == OWNER_NAMESPACE) { setOwnerNamespace((String) newValue); return; }
        if (feature == EVENT_TIME) { setTime((Timestamp) newValue); return; }
        if (feature == EVENT_EXPIRATION) { setExpiration((Timestamp) newValue); return; }
        if (feature == EVENT_AUTHOR) { setAuthor((IContributorHandle) newValue); return; }
        // Replaces the contributors by clearing and then adding all of newValue. The cast runs
        // after the clear, so a value that is not a Collection leaves the list empty and throws.
        // This branch calls no checkMutable itself, whereas the single-valued branches reach it
        // through their setters.
        if (feature == EVENT_CONTRIBUTORS) {
            getContributors().clear();
            getContributors().addAll((Collection) newValue);
            return;
        }
        if (feature == EVENT_PROCESS_AREA) { setEventProcessArea((IAuditableHandle) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == ITEM) return item != null;
        if (feature == EVENT_TITLE) return eventTitle != null;
        if (feature == EVENT_DESCRIPTION) return eventDescription != null;
        if (feature == EVENT_CATEGORY) return eventCategory != null;
        if (feature == OWNER_NAMESPACE) return ownerNamespace != null;
        if (feature == EVENT_TIME) return eventTime != null;
        if (feature == EVENT_EXPIRATION) return eventExpiration != null;
        if (feature == EVENT_AUTHOR) return eventAuthor != null;
        // Reads the field, so asking never creates the list; null and empty both count as unset.
        if (feature == EVENT_CONTRIBUTORS) return eventContributors != null && !eventContributors.isEmpty();
        if (feature == EVENT_PROCESS_AREA) return eventProcessArea != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        // Each single-valued unset goes through its setter, so checkMutable and changed run
        // exactly as for an ordinary set to null.
        if (feature == ITEM) { setItem(null); return; }
        if (feature == EVENT_TITLE) { setTitle(null); return; }
        if (feature == EVENT_DESCRIPTION) { setDescription(null); return; }
        if (feature == EVENT_CATEGORY) { setCategory(null); return; }
        if (feature == OWNER_NAMESPACE) { setOwnerNamespace(null); return; }
        if (feature == EVENT_TIME) { setTime(null); return; }
        if (feature == EVENT_EXPIRATION) { setExpiration(null); return; }
        if (feature == EVENT_AUTHOR) { setAuthor(null); return; }
        // Uses the getter, so unsetting contributors that were never read creates an empty list.
        if (feature == EVENT_CONTRIBUTORS) { getContributors().clear(); return; }
        if (feature == EVENT_PROCESS_AREA) { setEventProcessArea(null); return; }
        super.eUnset(featureID);
    }
}
