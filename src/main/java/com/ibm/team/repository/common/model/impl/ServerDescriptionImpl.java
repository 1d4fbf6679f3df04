/*
 * Carries the server's description of itself for a client: the logged-in contributor, the
 * repository root, a list of package descriptions and the public URI root. The single-valued
 * attributes follow the checkMutable-then-changed pattern with old and new values. The package
 * list is created lazily as a containment list and is changed in place, never replaced. The
 * reflective eGet, eSet, eIsSet and eUnset methods map a feature ID onto these accessors and defer
 * any other ID to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.ServerDescription;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The implementation of the model object <em>ServerDescription</em>: the description of the server given to clients.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ServerDescriptionImpl extends ModelObjectImpl implements ServerDescription {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("ServerDescription"); //$NON-NLS-1$
    private static final EStructuralFeature AUTHENTICATED_CONTRIBUTOR = RepositoryPackageImpl.feature(ECLASS, "authenticatedContributor"); //$NON-NLS-1$
    private static final EStructuralFeature REPOSITORY_ROOT = RepositoryPackageImpl.feature(ECLASS, "repositoryRoot"); //$NON-NLS-1$
    private static final EStructuralFeature PACKAGE_DESCRIPTIONS = RepositoryPackageImpl.feature(ECLASS, "packageDescriptions"); //$NON-NLS-1$
    private static final EStructuralFeature PUBLIC_URI_ROOT = RepositoryPackageImpl.feature(ECLASS, "publicUriRoot"); //$NON-NLS-1$

    /** Holds the logged in contributor. */
    protected IContributor authenticatedContributor;

    /** Holds the repository root. */
    protected RepositoryRoot repositoryRoot;

    /** Holds the model packages, created on first use. */
    protected EList packageDescriptions;

    /** Holds the public URI of the server. */
    protected String publicUriRoot;

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected ServerDescriptionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    public IContributor getAuthenticatedContributor() { return authenticatedContributor; }

    public void setAuthenticatedContributor(IContributor value) {
        checkMutable();
        // The old contributor is read before the assignment inside the argument list, so changed
        // receives both the previous and the new value.
        changed(AUTHENTICATED_CONTRIBUTOR, authenticatedContributor, authenticatedContributor = value);
    }

    public RepositoryRoot getRepositoryRoot() { return repositoryRoot; }

    public void setRepositoryRoot(RepositoryRoot value) {
        checkMutable();
        changed(REPOSITORY_ROOT, repositoryRoot, repositoryRoot = value);
    }

    public List getPackageDescriptions() {
        if (packageDescriptions == null) {
            // Built on first access, and the feature ID passed ties the list to this feature of
            // this object. Because it is a containment list, adding a PackageDescription makes
            // this object its container; an EMF object has at most one container, so an element
            // that already belongs elsewhere is moved here.
            packageDescriptions = new EObjectContainmentEList(PackageDescription.class, this, eClass().getFeatureID(PACKAGE_DESCRIPTIONS));
        }
        return packageDescriptions;
    }

    public String getPublicUriRoot() { return publicUriRoot; }

    public void setPublicUriRoot(String value) {
        checkMutable();
        changed(PUBLIC_URI_ROOT, publicUriRoot, publicUriRoot = value);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == AUTHENTICATED_CONTRIBUTOR) return getAuthenticatedContributor();
        if (feature == REPOSITORY_ROOT) return getRepositoryRoot();
        // Returns the live list and creates it if needed, so a caller that modifies the result
        // changes this object directly.
        if (feature == PACKAGE_DESCRIPTIONS) return getPackageDescriptions();
        if (feature == PUBLIC_URI_ROOT) return getPublicUriRoot();
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == AUTHENTICATED_CONTRIBUTOR) { setAuthenticatedContributor((IContributor) newValue); return; }
        if (feature == REPOSITORY_ROOT) { setRepositoryRoot((RepositoryRoot) newValue); return; }
        if (feature == PACKAGE_DESCRIPTIONS) {
            // Clearing first makes eSet replace the contents rather than append to them; newValue
            // must be a Collection.
            getPackageDescriptions().clear();
            getPackageDescriptions().addAll((Collection) newValue);
            return;
        }
        if (feature == PUBLIC_URI_ROOT) { setPublicUriRoot((String) newValue); return; }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == AUTHENTICATED_CONTRIBUTOR) return authenticatedContributor != null;
        if (feature == REPOSITORY_ROOT) return repositoryRoot != null;
        // An empty list counts as unset. Reading the field directly avoids creating the list just
        // to answer.
        if (feature == PACKAGE_DESCRIPTIONS) return packageDescriptions != null && !packageDescriptions.isEmpty();
        if (feature == PUBLIC_URI_ROOT) return publicUriRoot != null;
        return super.eIsSet(featureID);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureID);
        if (feature == AUTHENTICATED_CONTRIBUTOR) { setAuthenticatedContributor(null); return; }
        if (feature == REPOSITORY_ROOT) { setRepositoryRoot(null); return; }
        // Unsetting leaves an empty list in place rather than null, and creates one if none
        // existed; eIsSet still reports false afterwards.
        if (feature == PACKAGE_DESCRIPTIONS) { getPackageDescriptions().clear(); return; }
        if (feature == PUBLIC_URI_ROOT) { setPublicUriRoot(null); return; }
        super.eUnset(featureID);
    }
}
