/*
 * Factory that builds an IComponentMetadataProvider from a contributor id string.
 */
package com.ibm.team.repository.service.internal;

public interface IComponentMetadataProviderFactoryService {
    IComponentMetadataProvider createProvider(String contributorID);

}
