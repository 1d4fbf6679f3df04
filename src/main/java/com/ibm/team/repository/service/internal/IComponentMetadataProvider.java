/*
 * Supplies one component's metadata: its schema map, version, initializer, EMF package, Java URI,
 * and a mediator service for a given EClass.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.verticalRegistry.IRepositoryInitializer;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

public interface IComponentMetadataProvider {

    /********************************************
     * Schema Data Methods
     ********************************************/
    
    SchemaMap getSchemaMap() throws MappingException;
    
    String getComponentVersion();
    
    IRepositoryInitializer getInitializer();
    
    EPackage getEPackage();
    
    IMediatorService getMediatorService(EClass eClass);
    
    String getJavaURI();
}
