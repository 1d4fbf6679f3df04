package com.ibm.team.repository.migration;

/**
 * Information about the migration
 * 
 */
public interface IMigrationInfoService {
    /**
     * @param namespaceURI
     *            the namespaceURI on the old repository
     * @return the namespaceURI to use on the new repository
     */
    public String getNewNamespaceURI(String namespaceURI);

    /**
     * @param namespaceURI
     *            the namespaceURI, may be old or new
     * @return the model version of the exported package
     */
    public String getExportedModelVersion(String namespaceURI);

    /**
     * @param namespaceURI
     *            the namespaceURI on the new repository
     * @return the current model version of the new package
     */
    public String getCurrentModelVersion(String namespaceURI);

    /**
     * @return the current phase of the migration
     */
    public IMigrationPhase getPhase();
}
