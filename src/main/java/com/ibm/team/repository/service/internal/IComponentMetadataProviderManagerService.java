/*
 * Central lookup for component metadata. It finds providers by EClass or by Java package name and
 * resolves schemas and initializers by schema id. It also exposes mediator services, the query
 * rewriter, the generation context and the database provider.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.verticalRegistry.IRepositoryInitializer;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import org.eclipse.emf.ecore.EClass;

public interface IComponentMetadataProviderManagerService {

    /**
     * Two routes to a provider: by model class here, or by Java package name in the next method.
     */
    IComponentMetadataProvider getProviderFor(EClass eClass);

    IComponentMetadataProvider getProviderForPackage(String javapackageName);

    /**
     * Resolving a schema by id can fail with MappingException.
     */
    Schema getSchema(String schemaId) throws MappingException;

	IRepositoryInitializer getInitializer(String schemaId);

    IMediatorService getMediatorService(EClass eClass);
    
    /**
     * Both shared services below may fail with InternalRepositoryException rather than a
     * TeamRepositoryException.
     */
    RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException;
    
    GenericDocumentMediatorService getGenericMediatorService() throws InternalRepositoryException;
    
    /**
     * The generation context is selected by both a Java URI and a component id.
     */
    GenerationContext getGenerationContext(String javaURI, String componentID);
    
    IDbProvider getDbProvider();
}
