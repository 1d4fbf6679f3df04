/*
 * Holds one end point of a link as an EMF-style object with three features: a referenced item
 * handle, a URI string and a content type. It answers whether the end point names an item or only
 * a URI. Each typed setter calls checkMutable, swaps the field and reports the old and new values
 * through changed. The reflective eGet, eSet, eIsSet and eUnset methods find the feature by id and
 * route to the same accessors, so both paths send the same notifications. Only the URI keeps an
 * explicit set flag, so a URI set to null stays distinct from one that was never set.
 */
package com.ibm.team.links.internal.links.impl;

import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.net.URI;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The implementation of link end points. A reference with a referenced item is an item
 * reference; one with only a URI is a URI reference.
 */
public class ReferenceImpl extends HelperImpl implements Reference {

    /**
     * The three features are looked up by name once; the reflective methods below compare features
     * to these constants by identity.
     */
    private static final EClass ECLASS = LinksPackageImpl.eclass("Reference"); //$NON-NLS-1$
    private static final EStructuralFeature REFERENCED_ITEM = ECLASS.getEStructuralFeature("referencedItem"); //$NON-NLS-1$
    private static final EStructuralFeature URI_FEATURE = ECLASS.getEStructuralFeature("uri"); //$NON-NLS-1$
    private static final EStructuralFeature CONTENT_TYPE = ECLASS.getEStructuralFeature("contentType"); //$NON-NLS-1$

    /** The referenced item. */
    protected IItemHandle referencedItem;

    /** The URI as a string. */
    protected String uri;

    /** Whether the URI is set. */
    protected boolean uriESet;

    /** The content type of the referenced resource. */
    protected String contentType;

    /**
     * Creates an instance; use the factory instead.
     */
    protected ReferenceImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    /**
     * See inherited documentation.
     */
    public boolean isItemReference() {
        // The item takes precedence: with both an item and a URI set, this is true and
        // isURIReference is false.
        return referencedItem != null;
    }

    /**
     * See inherited documentation.
     */
    public boolean isURIReference() {
        return referencedItem == null && uri != null;
    }

    /**
     * See inherited documentation.
     */
    public IItemHandle getReferencedItem() {
        return referencedItem;
    }

    /**
     * See inherited documentation.
     */
    public void setReferencedItem(IItemHandle value) {
        checkMutable();
        IItemHandle old = referencedItem;
        referencedItem = value;
        changed(REFERENCED_ITEM, old, value);
    }

    /**
     * See inherited documentation.
     */
    public Object resolve() {
        // Returns the handle as stored, without fetching the item, so a URI reference resolves to
        // null.
        return referencedItem;
    }

    /**
     * See inherited documentation.
     */
    public URI getURI() {
        // A null string gives null; a string that is not valid URI syntax makes URI.create throw
        // IllegalArgumentException.
        return uri == null ? null : URI.create(uri);
    }

    /**
     * See inherited documentation.
     */
    public String getUri() {
        return uri;
    }

    /**
     * See inherited documentation.
     */
    public void setUri(String value) {
        checkMutable();
        String old = uri;
        uri = value;
        // The flag is set even for a null value, so setUri(null) leaves isSetUri true.
        uriESet = true;
        changed(URI_FEATURE, old, value);
    }

    /**
     * See inherited documentation.
     */
    public boolean isSetUri() {
        return uriESet;
    }

    /**
     * See inherited documentation.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * See inherited documentation.
     */
    public void setContentType(String value) {
        checkMutable();
        String old = contentType;
        contentType = value;
        changed(CONTENT_TYPE, old, value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The id is turned into a feature of this object's class, and unmatched features fall
        // through to the superclass.
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REFERENCED_ITEM) return getReferencedItem();
        if (feature == URI_FEATURE) return getUri();
        if (feature == CONTENT_TYPE) return getContentType();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REFERENCED_ITEM) { setReferencedItem((IItemHandle) newValue); return; }
        if (feature == URI_FEATURE) { setUri((String) newValue); return; }
        if (feature == CONTENT_TYPE) { setContentType((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REFERENCED_ITEM) return referencedItem != null;
        // Unlike the other two features, the URI counts as set by its flag, not by a null check.
        if (feature == URI_FEATURE) return uriESet;
        if (feature == CONTENT_TYPE) return contentType != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == REFERENCED_ITEM) { setReferencedItem(null); return; }
        // The URI is cleared here rather than through setUri, because setUri would set the flag
        // back to true.
        if (feature == URI_FEATURE) {
            String old = uri;
            uri = null;
            uriESet = false;
            changed(URI_FEATURE, old, null);
            return;
        }
        if (feature == CONTENT_TYPE) { setContentType(null); return; }
        super.eUnset(featureID);
    }
}
