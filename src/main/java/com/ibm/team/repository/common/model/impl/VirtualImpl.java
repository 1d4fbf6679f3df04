package com.ibm.team.repository.common.model.impl;

import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.common.model.VirtualType;

import org.eclipse.emf.ecore.EClass;

/**
 * The implementation of the model object <em>Virtual</em>: a resource that is computed, not stored.
 */
public abstract class VirtualImpl extends ModelObjectImpl implements Virtual {

    private static final EClass ECLASS = RepositoryPackageImpl.eclass("Virtual"); //$NON-NLS-1$

    /**
     * Creates an instance; use the factory or the item type instead.
     */
    protected VirtualImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECLASS;
    }

    /** The location (URI) the resource was read from, if known. */
    protected String location;

    /**
     * location is a plain field, not declared as a model feature here. setLocation skips
     * checkMutable and changed.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location the location (URI) the resource was read from
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Virtual resources are computed for each request, so they carry no entity tag.
     *
     * @return <code>null</code>
     */
    public String getEtag() {
        return null;
    }

    public IVirtualType getVirtualType() {
        // The type is derived from the runtime class, so each subclass maps to its own virtual
        // type.
        return VirtualType.forEClass(eClass());
    }
}
