package com.ibm.team.links.internal.links;

import com.ibm.team.links.internal.links.impl.LinksPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The package of the links model: the item class AuditableLink (with its handle) and the helper
 * class Reference for the end points of links.
 */
public interface LinksPackage extends EPackage {

    /** The package name. */
    String eNAME = "links"; //$NON-NLS-1$

    /** The package namespace URI. */
    String eNS_URI = "com.ibm.team.links"; //$NON-NLS-1$

    /** The package namespace prefix. */
    String eNS_PREFIX = "links"; //$NON-NLS-1$

    /** The package. */
    LinksPackage eINSTANCE = LinksPackageImpl.init();

    /**
     * @return the class of links
     */
    EClass getAuditableLink();

    /**
     * @return the class of link handles
     */
    EClass getAuditableLinkHandle();

    /**
     * @return the class of link end points
     */
    EClass getReference();
}
