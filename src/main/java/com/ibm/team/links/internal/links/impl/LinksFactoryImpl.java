/*
 * Creates the objects of the links model, either reflectively from an EClass of this package or
 * directly for end points, and hands out a single shared factory once the package is registered.
 */
package com.ibm.team.links.internal.links.impl;

import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.links.internal.links.Reference;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The implementation of the links factory.
 */
public class LinksFactoryImpl extends EFactoryImpl implements LinksFactory {

    /**
     * @return the registered factory, or a new one while the package is being created
     */
    public static LinksFactory init() {
        // After LinksPackageImpl.init has registered the package under this namespace URI, the
        // lookup returns that package's factory.
        Object factory = EPackage.Registry.INSTANCE.getEFactory(LinksPackage.eNS_URI);
        if (factory instanceof LinksFactory) {
            return (LinksFactory) factory;
        }
        return new LinksFactoryImpl();
    }

    /**
     * Creates the factory.
     */
    public LinksFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Only classes of this factory's own package are accepted, and they are matched by name.
        // For example, the Reference class yields a ReferenceImpl, while a class named Reference
        // from another package reaches the exception below.
        if (eClass.getEPackage() == getEPackage()) {
            switch (eClass.getName()) {
            case "AuditableLink": //$NON-NLS-1$
                return new AuditableLinkImpl();
            case "AuditableLinkHandle": //$NON-NLS-1$
                return new AuditableLinkHandleImpl();
            case "Reference": //$NON-NLS-1$
                return new ReferenceImpl();
            default:
                break;
            }
        }
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * See inherited documentation.
     */
    public Reference createReference() {
        // Builds the end point directly, without reflective dispatch.
        return new ReferenceImpl();
    }
}
