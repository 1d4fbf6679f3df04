package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.service.AbstractService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLFactory;
import org.eclipse.emf.mapping.ecore2xml.XMLInfo;

/**
 * The internal base of item migration handlers: keeps the values set from the handler's
 * extension and offers the model look-ups the public base class builds its mappings with.
 */
public abstract class InternalAbstractMigrationHandler extends AbstractService implements IMigrationHandler {

    /** The handler's log. */
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * These values stay null until they are set from the extension, and the getters below return
     * null until then.
     */
    private String name;

    private String namespaceURI;

    private String migrateFromVersion;

    private String versionOfExportedData;

    /**
     * Creates the handler; its values are set from the extension after creation.
     */
    protected InternalAbstractMigrationHandler() {
        super();
    }

    /**
     * Sets the handler's display name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the namespace URI the handler migrates.
     *
     * @param namespaceURI the namespace URI
     */
    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    /**
     * Sets the model version the handler migrates from.
     *
     * @param version the version
     */
    public void setMigrateFromVersion(String version) {
        this.migrateFromVersion = version;
    }

    /**
     * Sets the model version of the exported data being imported.
     *
     * @param version the version
     */
    public void setVersionOfExportedData(String version) {
        this.versionOfExportedData = version;
    }

    /**
     * Does nothing; handlers of models with change events override it.
     */
    public void postProcessChangeEvents() {
        // nothing to do by default
    }

    /**
     * Returns the handler's display name.
     *
     * @return the name
     */
    protected final String doGetName() {
        return name;
    }

    /**
     * Returns the namespace URI the handler migrates.
     *
     * @return the namespace URI
     */
    protected final String doGetNamespaceURI() {
        return namespaceURI;
    }

    /**
     * Returns the model version the handler migrates from.
     *
     * @return the version
     */
    protected final String doGetMigrateFromVersion() {
        return migrateFromVersion;
    }

    /**
     * Returns the model version of the exported data.
     *
     * @return the version
     */
    protected final String doGetVersionOfExportedData() {
        return versionOfExportedData;
    }

    /**
     * Returns the model version installed on this server for the handler's namespace.
     *
     * @return the version, or <code>null</code> if the namespace is not installed
     */
    protected final String doGetCurrentVersion() {
        // Uses the namespace URI set from the extension; before it is set, the registry is asked
        // for null.
        return ItemMigrationHandlerRegistry.INSTANCE.getCurrentModelVersion(namespaceURI);
    }

    /**
     * Returns a class of the given model.
     *
     * @param nsURI the model's namespace URI
     * @param className the class name
     * @return the class, or <code>null</code> if the model or the class does not exist
     */
    protected final EClass getEClass(String nsURI, String className) {
        // Looks the model up in the global EMF package registry; an unregistered model gives null,
        // not an exception.
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
        if (ePackage == null) {
            return null;
        }
        EClassifier classifier = ePackage.getEClassifier(className);
        // A classifier of that name that is a data type or an enum, not a class, also gives null.
        return classifier instanceof EClass ? (EClass) classifier : null;
    }

    /**
     * Returns a feature of a class of the given model.
     *
     * @param nsURI the model's namespace URI
     * @param className the class name
     * @param featureName the feature name
     * @return the feature, or <code>null</code> if it does not exist
     */
    protected final EStructuralFeature getStructuralFeature(String nsURI, String className, String featureName) {
        EClass eClass = getEClass(nsURI, className);
        // Both a missing class and a missing feature give null, so callers must check before
        // mapping.
        return eClass == null ? null : eClass.getEStructuralFeature(featureName);
    }

    /**
     * Describes the XML element a class was exported as.
     *
     * @param nsURI the namespace of the element
     * @param className the element (old class) name
     * @return the XML description
     */
    protected final XMLInfo createXMLInfoForClass(String nsURI, String className) {
        // A new XMLInfo is created on each call, so the returned object is never shared between
        // mappings.
        XMLInfo info = Ecore2XMLFactory.eINSTANCE.createXMLInfo();
        info.setTargetNamespace(nsURI);
        info.setName(className);
        // The old class is described as an XML element with this namespace and name.
        info.setXMLRepresentation(XMLInfo.ELEMENT);
        return info;
    }

    /**
     * Describes the XML name a property was exported as.
     *
     * @param propertyName the old property name
     * @return the XML description
     */
    protected final XMLInfo createXMLInfoForAttribute(String propertyName) {
        // Only the name is set; the namespace and XML representation keep their defaults.
        XMLInfo info = Ecore2XMLFactory.eINSTANCE.createXMLInfo();
        info.setName(propertyName);
        return info;
    }
}
