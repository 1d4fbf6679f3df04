package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract class of
 * the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage
 */
public interface BlackboardFactory extends EFactory {
    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    BlackboardFactory eINSTANCE = BlackboardFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Dynamic Element</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Dynamic Element</em>'.
     * @generated
     */
    DynamicElement createDynamicElement();

    /**
     * Returns a new object of class '<em>Dynamic Item Handle</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Dynamic Item Handle</em>'.
     * @generated
     */
    DynamicItemHandle createDynamicItemHandle();

    /**
     * Returns a new object of class '<em>Dynamic Item</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Dynamic Item</em>'.
     * @generated
     */
    DynamicItem createDynamicItem();

    /**
     * Returns a new object of class '<em>Reference Collection</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Reference Collection</em>'.
     * @generated
     */
    ReferenceCollection createReferenceCollection();

    /**
     * Returns a new object of class '<em>Unknown Properties</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Unknown Properties</em>'.
     * @generated
     */
    UnknownProperties createUnknownProperties();

    /**
     * Returns a new object of class '<em>Wrapped Element</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Wrapped Element</em>'.
     * @generated
     */
    WrappedElement createWrappedElement();

    /**
     * Returns a new object of class '<em>Arbitrary Properties</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Arbitrary Properties</em>'.
     * @generated
     */
    ArbitraryProperties createArbitraryProperties();

    /**
     * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the package supported by this factory.
     * @generated
     */
    BlackboardPackage getBlackboardPackage();

    /**
     * Create an uninitialized dynamic element for use as a typeName and namespaceURI substitulading for a model element
     * we don't know about.
     * 
     * @param typeName
     * @param namespaceURI
     * @return an uninitialized but partially configured dynamic element
     */
    public DynamicElement createDynamicElement(String typeName, String namespaceURI);

    /**
     * Create an dynamic item handle for use as a typeName and namespaceURI substitulading for a model element we don't
     * know about.
     * <p>
     * Retrieve the UUID back with {@link DynamicItemHandle#getItemId()}
     * 
     * @param typeName
     *            the old type
     * @param namespaceURI
     *            the old namespace URI
     * @param itemId
     *            the old item id
     * @param stateId
     *            the old state id
     * @return an partially configured dynamic item handle
     */
    public DynamicItemHandle createDynamicItemHandle(String typeName, String namespaceURI, String itemId, String stateId);

    /**
     * Create an dynamic item for use as a substitute for a model element we don't know about.
     * <p>
     * Retrieve the UUID back with {@link DynamicItem#getItemId()}
     * 
     * @param item
     *            the item to build the dynamic item from
     * @return an partially configured dynamic item
     */
    public DynamicItem createDynamicItem(IItem item);

    /**
     * Create an dynamic item for use as a typeName and namespaceURI substitulading for a model element we don't know
     * about.
     * <p>
     * Retrieve the UUID back with {@link DynamicItem#getItemId()}
     * 
     * @param typeName
     *            the old type
     * @param namespaceURI
     *            the old namespace URI
     * @return an partially configured dynamic item
     */
    public DynamicItem createDynamicItem(String typeName, String namespaceURI);
}
