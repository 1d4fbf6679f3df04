package com.ibm.team.repository.service.internal.rdbmap.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * The <b>Resource </b> associated with the package.
 * 
 * @see com.ibm.team.repository.service.internal.rdbmap.util.RdbmapResourceFactoryImpl
 */
public class RdbmapResourceImpl extends XMLResourceImpl {
   /**
    * Creates a instance of the resource.
    * 
    * @param uri
    */
   public RdbmapResourceImpl(URI uri) {
      // Loading and saving use plain XML handling, with no XMI-specific behaviour.
      super(uri);
   }

} // RdbmapResourceImpl
