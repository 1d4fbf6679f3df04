package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IDynamicElement;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Dynamic Element</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.DynamicElement#getNamespaceURI <em>Namespace URI</em>}</li>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.DynamicElement#getTypeName <em>Type Name</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getDynamicElement()
 * @model
 * @generated
 */
public interface DynamicElement extends UnknownProperties, IDynamicElement {
    // Properties
    /**
     * Old namespace URI
     */
    public String NS_URI = "blackboarditem.nsURI";               //$NON-NLS-1$
    /**
     * Old type name
     */
    public String TYPE_NAME = "blackboarditem.typeName";         //$NON-NLS-1$

    /**
     * Update the namespace URI of the dynamic element, as known by the old repository
     * 
     * This is a modifier method for the '<em>Namespace URI</em>' attribute.
     * 
     * @param value
     *            The new namespace URI.
     * @generated NOT
     */
    void setNamespaceURI(String value);

    /**
     * Update the type of the dynamic element, as known by the old repository
     * 
     * This is a modifier method for the '<em>Type Name</em>' attribute.
     * 
     * @param value
     *            The new type.
     * @generated NOT
     */
    void setTypeName(String value);
} // DynamicElement
