package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IType;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * A type of the repository model (item type or virtual type), backed by a model class.
 */
public abstract class Type implements IType, IAdaptable {

    /** The model class of the type. */
    private final EClass eClass;

    /**
     * @param eClass the model class of the type
     */
    protected Type(EClass eClass) {
        this.eClass = eClass;
    }

    public String getName() {
        return eClass.getName();
    }

    public String getNamespaceURI() {
        return eClass.getEPackage().getNsURI();
    }

    /**
     * Adapts the type to its model class ({@link EClass}) or model package ({@link EPackage}).
     *
     * @param adapter the wanted class
     * @return the adapter, or <code>null</code>
     */
    public Object getAdapter(Class adapter) {
        if (adapter == EClass.class) {
            return eClass;
        }
        if (adapter == EPackage.class) {
            return eClass.getEPackage();
        }
        // Any other class is served by this type itself when it is an instance of that class, so
        // asking for an interface of the type returns the type. A null class gives null.
        return adapter != null && adapter.isInstance(this) ? this : null;
    }

    /**
     * @return the model class of the type
     */
    protected EClass getEClass() {
        return eClass;
    }

    @Override
    public String toString() {
        // Gives "Name (nsURI)", for example "RepositoryRoot (com.ibm.team.repository)".
        return getName() + " (" + getNamespaceURI() + ')'; //$NON-NLS-1$
    }
}
