package com.ibm.team.repository.service.internal.rdbmap.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * The <b>Resource Factory</b> associated with the package.
 * 
 * @see com.ibm.team.repository.service.internal.rdbmap.util.RdbmapResourceImpl
 */
public class RdbmapResourceFactoryImpl extends ResourceFactoryImpl {
   /**
    * Creates the resource factory.
    */
   public RdbmapResourceFactoryImpl() {
      super();
   }

   /**
    * Creates an instance of the resource.
    */
   public Resource createResource(URI uri) {
      // Every URI, whatever its extension, yields an RdbmapResourceImpl.
      Resource result = new RdbmapResourceImpl(uri);
      return result;
   }

} // RdbmapResourceFactoryImpl
