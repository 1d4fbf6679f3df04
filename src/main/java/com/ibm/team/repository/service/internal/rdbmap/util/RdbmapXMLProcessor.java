package com.ibm.team.repository.service.internal.rdbmap.util;

import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.util.XMLProcessor;

/**
 * The <b>Process</b> for the model.
 * It's the central point for XML loading of registered packages.
 * @see com.ibm.team.repository.service.internal.rdbmap.util.RdbmapResourceFactoryImpl
 */
public class RdbmapXMLProcessor extends XMLProcessor {

   /**
    * Public constructor to instantiate the processor.
    */
   public RdbmapXMLProcessor() {
      super(EPackage.Registry.INSTANCE);
      // Touching eClass forces the package to initialize and register itself before any loading.
      RdbmapPackage.eINSTANCE.eClass();
   }
   
   /**
    * Register for "*" and "xml" file extensions.
    */
   @SuppressWarnings("null")
   protected Map<String, Resource.Factory> getRegistrations() {
      // Registrations are built once; later calls return the same map.
      if (registrations == null) {
         // The superclass call creates the registrations map filled in just below.
         super.getRegistrations();
         registrations.put(XML_EXTENSION, new RdbmapResourceFactoryImpl());
         registrations.put(STAR_EXTENSION, new RdbmapResourceFactoryImpl());
      }
      return registrations;
   }

} // RdbmapXMLProcessor
