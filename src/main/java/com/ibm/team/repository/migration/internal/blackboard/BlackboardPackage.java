package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory
 * @model kind="package"
 * @generated
 */
public interface BlackboardPackage extends EPackage {
    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNAME = "blackboard";

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_URI = "com.ibm.team.migration.blackboard";

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_PREFIX = "blackboard";

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    BlackboardPackage eINSTANCE = BlackboardPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.ArbitraryPropertiesImpl
     * <em>Arbitrary Properties</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.ArbitraryPropertiesImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getArbitraryProperties()
     * @generated
     */
    int ARBITRARY_PROPERTIES = 7;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ARBITRARY_PROPERTIES__PROPERTIES = 0;

    /**
     * The number of structural features of the '<em>Arbitrary Properties</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ARBITRARY_PROPERTIES_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.UnknownPropertiesImpl
     * <em>Unknown Properties</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.UnknownPropertiesImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getUnknownProperties()
     * @generated
     */
    int UNKNOWN_PROPERTIES = 5;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int UNKNOWN_PROPERTIES__PROPERTIES = ARBITRARY_PROPERTIES__PROPERTIES;

    /**
     * The number of structural features of the '<em>Unknown Properties</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int UNKNOWN_PROPERTIES_FEATURE_COUNT = ARBITRARY_PROPERTIES_FEATURE_COUNT + 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.DynamicElementImpl
     * <em>Dynamic Element</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.DynamicElementImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getDynamicElement()
     * @generated
     */
    int DYNAMIC_ELEMENT = 0;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DYNAMIC_ELEMENT__PROPERTIES = UNKNOWN_PROPERTIES__PROPERTIES;

    /**
     * The number of structural features of the '<em>Dynamic Element</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DYNAMIC_ELEMENT_FEATURE_COUNT = UNKNOWN_PROPERTIES_FEATURE_COUNT + 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemHandleImpl
     * <em>Dynamic Item Handle</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemHandleImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getDynamicItemHandle()
     * @generated
     */
    int DYNAMIC_ITEM_HANDLE = 1;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DYNAMIC_ITEM_HANDLE__PROPERTIES = DYNAMIC_ELEMENT__PROPERTIES;

    /**
     * The number of structural features of the '<em>Dynamic Item Handle</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DYNAMIC_ITEM_HANDLE_FEATURE_COUNT = DYNAMIC_ELEMENT_FEATURE_COUNT + 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemImpl
     * <em>Dynamic Item</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getDynamicItem()
     * @generated
     */
    int DYNAMIC_ITEM = 2;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int DYNAMIC_ITEM__PROPERTIES = DYNAMIC_ITEM_HANDLE__PROPERTIES;

    /**
     * The number of structural features of the '<em>Dynamic Item</em>' class. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @generated
     * @ordered
     */
    int DYNAMIC_ITEM_FEATURE_COUNT = DYNAMIC_ITEM_HANDLE_FEATURE_COUNT + 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.ElementPropertyImpl
     * <em>Element Property</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.ElementPropertyImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getElementProperty()
     * @generated
     */
    int ELEMENT_PROPERTY = 3;

    /**
     * The feature id for the '<em><b>Key</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ELEMENT_PROPERTY__KEY = 0;

    /**
     * The feature id for the '<em><b>Value</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ELEMENT_PROPERTY__VALUE = 1;

    /**
     * The number of structural features of the '<em>Element Property</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ELEMENT_PROPERTY_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.ReferenceCollectionImpl
     * <em>Reference Collection</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.ReferenceCollectionImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getReferenceCollection()
     * @generated
     */
    int REFERENCE_COLLECTION = 4;

    /**
     * The feature id for the '<em><b>Items</b></em>' containment reference list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int REFERENCE_COLLECTION__ITEMS = 0;

    /**
     * The number of structural features of the '<em>Reference Collection</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int REFERENCE_COLLECTION_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.WrappedElementImpl
     * <em>Wrapped Element</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.WrappedElementImpl
     * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getWrappedElement()
     * @generated
     */
    int WRAPPED_ELEMENT = 6;

    /**
     * The feature id for the '<em><b>Unknown Properties</b></em>' containment reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int WRAPPED_ELEMENT__UNKNOWN_PROPERTIES = 0;

    /**
     * The feature id for the '<em><b>Element</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int WRAPPED_ELEMENT__ELEMENT = 1;

    /**
     * The number of structural features of the '<em>Wrapped Element</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int WRAPPED_ELEMENT_FEATURE_COUNT = 2;


    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.DynamicElement <em>Dynamic Element</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Dynamic Element</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.DynamicElement
     * @generated
     */
    EClass getDynamicElement();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle <em>Dynamic Item Handle</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Dynamic Item Handle</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle
     * @generated
     */
    EClass getDynamicItemHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.DynamicItem <em>Dynamic Item</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Dynamic Item</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.DynamicItem
     * @generated
     */
    EClass getDynamicItem();

    /**
     * Returns the meta object for class '<em>Element Property</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Element Property</em>'.
     * @generated
     */
    EClass getElementProperty();

    /**
     * Returns the meta object for the attribute '<em>Key</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Key</em>'.
     * @see #getElementProperty()
     * @generated
     */
    EAttribute getElementProperty_Key();

    /**
     * Returns the meta object for the attribute '<em>Value</em>'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Value</em>'.
     * @see #getElementProperty()
     * @generated
     */
    EAttribute getElementProperty_Value();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection <em>Reference Collection</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Reference Collection</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection
     * @generated
     */
    EClass getReferenceCollection();

    /**
     * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection#getItems <em>Items</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Items</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection#getItems()
     * @see #getReferenceCollection()
     * @generated
     */
    EReference getReferenceCollection_Items();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.UnknownProperties <em>Unknown Properties</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Unknown Properties</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.UnknownProperties
     * @generated
     */
    EClass getUnknownProperties();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement <em>Wrapped Element</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Wrapped Element</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.WrappedElement
     * @generated
     */
    EClass getWrappedElement();

    /**
     * Returns the meta object for the containment reference '{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getUnknownProperties <em>Unknown Properties</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference '<em>Unknown Properties</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getUnknownProperties()
     * @see #getWrappedElement()
     * @generated
     */
    EReference getWrappedElement_UnknownProperties();

    /**
     * Returns the meta object for the containment reference '{@link com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getElement <em>Element</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference '<em>Element</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.WrappedElement#getElement()
     * @see #getWrappedElement()
     * @generated
     */
    EReference getWrappedElement_Element();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties <em>Arbitrary Properties</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Arbitrary Properties</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties
     * @generated
     */
    EClass getArbitraryProperties();

    /**
     * Returns the meta object for the map '{@link com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties#getProperties <em>Properties</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the map '<em>Properties</em>'.
     * @see com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties#getProperties()
     * @see #getArbitraryProperties()
     * @generated
     */
    EReference getArbitraryProperties_Properties();

    /**
     * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    BlackboardFactory getBlackboardFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.DynamicElementImpl
         * <em>Dynamic Element</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.DynamicElementImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getDynamicElement()
         * @generated
         */
        EClass DYNAMIC_ELEMENT = eINSTANCE.getDynamicElement();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemHandleImpl
         * <em>Dynamic Item Handle</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemHandleImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getDynamicItemHandle()
         * @generated
         */
        EClass DYNAMIC_ITEM_HANDLE = eINSTANCE.getDynamicItemHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemImpl
         * <em>Dynamic Item</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.DynamicItemImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getDynamicItem()
         * @generated
         */
        EClass DYNAMIC_ITEM = eINSTANCE.getDynamicItem();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.ElementPropertyImpl
         * <em>Element Property</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.ElementPropertyImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getElementProperty()
         * @generated
         */
        EClass ELEMENT_PROPERTY = eINSTANCE.getElementProperty();

        /**
         * The meta object literal for the '<em><b>Key</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute ELEMENT_PROPERTY__KEY = eINSTANCE.getElementProperty_Key();

        /**
         * The meta object literal for the '<em><b>Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute ELEMENT_PROPERTY__VALUE = eINSTANCE.getElementProperty_Value();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.ReferenceCollectionImpl
         * <em>Reference Collection</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.ReferenceCollectionImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getReferenceCollection()
         * @generated
         */
        EClass REFERENCE_COLLECTION = eINSTANCE.getReferenceCollection();

        /**
         * The meta object literal for the '<em><b>Items</b></em>' containment reference list feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference REFERENCE_COLLECTION__ITEMS = eINSTANCE.getReferenceCollection_Items();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.UnknownPropertiesImpl
         * <em>Unknown Properties</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.UnknownPropertiesImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getUnknownProperties()
         * @generated
         */
        EClass UNKNOWN_PROPERTIES = eINSTANCE.getUnknownProperties();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.WrappedElementImpl
         * <em>Wrapped Element</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.WrappedElementImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getWrappedElement()
         * @generated
         */
        EClass WRAPPED_ELEMENT = eINSTANCE.getWrappedElement();

        /**
         * The meta object literal for the '<em><b>Unknown Properties</b></em>' containment reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference WRAPPED_ELEMENT__UNKNOWN_PROPERTIES = eINSTANCE.getWrappedElement_UnknownProperties();

        /**
         * The meta object literal for the '<em><b>Element</b></em>' containment reference feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference WRAPPED_ELEMENT__ELEMENT = eINSTANCE.getWrappedElement_Element();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.blackboard.impl.ArbitraryPropertiesImpl
         * <em>Arbitrary Properties</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.ArbitraryPropertiesImpl
         * @see com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl#getArbitraryProperties()
         * @generated
         */
        EClass ARBITRARY_PROPERTIES = eINSTANCE.getArbitraryProperties();

        /**
         * The meta object literal for the '<em><b>Properties</b></em>' map feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EReference ARBITRARY_PROPERTIES__PROPERTIES = eINSTANCE.getArbitraryProperties_Properties();

    }

} // BlackboardPackage
