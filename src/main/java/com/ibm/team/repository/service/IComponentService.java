package com.ibm.team.repository.service;

import com.ibm.team.repository.common.model.PackageDescription;

import java.util.Collection;

import org.eclipse.emf.ecore.EPackage;

/**
 * Describes the components installed on the server: their models and services.
 */
public interface IComponentService {

    /**
     * Returns the model packages of the installed components.
     *
     * @return the packages
     */
    Collection<EPackage> getComponentPackages();

    /**
     * Returns the model package with the given namespace URI.
     *
     * @param namespaceURI the namespace URI
     * @return the package, or <code>null</code>
     */
    EPackage getPackage(String namespaceURI);

    /**
     * Describes the installed model packages.
     *
     * @return the descriptions
     */
    PackageDescription[] listPackageDescriptions();

    /**
     * Returns the version of a model package.
     *
     * @param ePackage the package
     * @return the version
     */
    String getModelVersion(EPackage ePackage);

    /**
     * Tells whether a component with the given id is installed.
     *
     * @param componentId the component id
     * @return <code>true</code> if it is
     */
    boolean isValidComponent(String componentId);

    /**
     * Returns the ids of the installed components.
     *
     * @return the component ids
     */
    String[] getInstalledComponents();

    /**
     * Returns the URIs of the services of a component.
     *
     * @param componentId the component id
     * @return the service URIs, or <code>null</code> for an unknown component
     */
    String[] getServiceURIs(String componentId);

    /**
     * Returns the version of a service of a component.
     *
     * @param componentId the component id
     * @param serviceURI the service URI
     * @return the version, or <code>null</code> if not found
     */
    String getServiceVersion(String componentId, String serviceURI);
}
