package com.ibm.team.links.internal.links;

import com.ibm.team.links.internal.links.impl.LinksFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the links model. New links are better created through
 * {@link com.ibm.team.links.common.ILink#ITEM_TYPE}, which also initializes them as new items.
 */
public interface LinksFactory extends EFactory {

    /** The factory. */
    LinksFactory eINSTANCE = LinksFactoryImpl.init();

    /**
     * @return a new, empty link end point
     */
    Reference createReference();
}
