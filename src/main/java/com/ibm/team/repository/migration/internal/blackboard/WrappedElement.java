package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IWrappedElement;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Wrapped Element</b></em>'. <!-- end-user-doc
 * -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getUnknownProperties <em>Unknown
 * Properties</em>}</li>
 * <li>{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getElement <em>Element</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getWrappedElement()
 * @model
 * @generated
 */
public interface WrappedElement extends EObject, IWrappedElement {
    /**
     * Returns the value of the '<em><b>Unknown Properties</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the value of the '<em>Unknown Properties</em>' containment reference.
     * @see #setUnknownProperties(UnknownProperties)
     * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getWrappedElement_UnknownProperties()
     * @model containment="true"
     * @generated
     */
    UnknownProperties getUnknownProperties();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getUnknownProperties <em>Unknown
     * Properties</em>}' containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Unknown Properties</em>' containment reference.
     * @see #getUnknownProperties()
     * @generated
     */
    void setUnknownProperties(UnknownProperties value);

    /**
     * Returns the value of the '<em><b>Element</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the value of the '<em>Element</em>' containment reference.
     * @see #setElement(EObject)
     * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#getWrappedElement_Element()
     * @model containment="true"
     * @generated
     */
    EObject getElement();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getElement <em>Element</em>}' containment
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Element</em>' containment reference.
     * @see #getElement()
     * @generated
     */
    void setElement(EObject value);

} // WrappedElement
