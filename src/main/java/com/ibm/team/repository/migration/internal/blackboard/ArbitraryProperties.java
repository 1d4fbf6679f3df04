/*
 * EMF model form of the arbitrary property store, exposing its entries as an EMap.
 */
package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface ArbitraryProperties extends EObject, IArbitraryProperties {
    public EMap getProperties();
}
