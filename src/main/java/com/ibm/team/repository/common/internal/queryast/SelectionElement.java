package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.ecore.EObject;

/**
 * An element of a query's select list.
 */
public interface SelectionElement extends EObject {

    /**
     * @return the name of the result column this element yields (a field's path)
     */
    String toSelectionNameString();
}
