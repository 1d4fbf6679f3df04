/*
 * Creates RepositoryComponentMetadataProvider instances for a package URI, passing in the metadata
 * provider manager and mapping services looked up through getService.
 */
package com.ibm.team.repository.service.internal.db.metadata;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderFactoryService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;

public class RepositoryMetadataProviderFactory extends AbstractService
		implements IComponentMetadataProviderFactoryService {

	public RepositoryMetadataProviderFactory() {
		super();
	}
	
	/**
	 * Each call builds a new provider and looks up both services again.
	 */
	public IComponentMetadataProvider createProvider(String packageURI) {
		return new RepositoryComponentMetadataProvider(getService(IComponentMetadataProviderManagerService.class),
				getService(IMappingService.class), packageURI);
	}

}
