package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Unknown Properties</b></em>'. <!--
 * end-user-doc -->
 * 
 * <!-- begin-model-doc --> Various properties possessed by an item We need this to cope with new design elements that
 * the old repository is unaware of, and to cope with possible time travel among branches. Even if the old repository is
 * aware of the newer design elements, it may not be aware of the new namespace, even if the type of model element is
 * right. <!-- end-model-doc -->
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getUnknownProperties()
 * @model abstract="true"
 * @generated
 */
public interface UnknownProperties extends ArbitraryProperties, IUnknownProperties {
    /**
     * Set the string value of this property.
     * 
     * @param key
     *            the 'Key' of this property
     * @param value
     *            the new value of the property
     * @generated NOT
     */
    void setString(String key, String value);
} // UnknownProperties
