package com.ibm.team.repository.migration.internal.export;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.migration.internal.export.ExportFactory
 * @model kind="package"
 * @generated
 */
public interface ExportPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "export";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http:///com/ibm/team/core/export.ecore";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "com.ibm.team.repository.common.export";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ExportPackage eINSTANCE = com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.migration.internal.export.impl.PackageImpl <em>Package</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.migration.internal.export.impl.PackageImpl
	 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getPackage()
	 * @generated
	 */
	int PACKAGE = 0;

	/**
	 * The feature id for the '<em><b>Namespace URI</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PACKAGE__NAMESPACE_URI = 0;

	/**
	 * The feature id for the '<em><b>Version</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PACKAGE__VERSION = 1;

	/**
	 * The number of structural features of the '<em>Package</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PACKAGE_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.migration.internal.export.impl.RepositoryImpl <em>Repository</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.migration.internal.export.impl.RepositoryImpl
	 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getRepository()
	 * @generated
	 */
	int REPOSITORY = 1;

	/**
	 * The feature id for the '<em><b>Packages</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REPOSITORY__PACKAGES = 0;

	/**
	 * The number of structural features of the '<em>Repository</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REPOSITORY_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.migration.internal.export.impl.ExportedItemImpl <em>Exported Item</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.migration.internal.export.impl.ExportedItemImpl
	 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getExportedItem()
	 * @generated
	 */
	int EXPORTED_ITEM = 3;

	/**
	 * The feature id for the '<em><b>Item</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EXPORTED_ITEM__ITEM = 0;

	/**
	 * The number of structural features of the '<em>Exported Item</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EXPORTED_ITEM_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.migration.internal.export.impl.ExportedAuditableImpl <em>Exported Auditable</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.migration.internal.export.impl.ExportedAuditableImpl
	 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getExportedAuditable()
	 * @generated
	 */
	int EXPORTED_AUDITABLE = 2;

	/**
	 * The feature id for the '<em><b>Item</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EXPORTED_AUDITABLE__ITEM = EXPORTED_ITEM__ITEM;

	/**
	 * The feature id for the '<em><b>Current</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EXPORTED_AUDITABLE__CURRENT = EXPORTED_ITEM_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Exported Auditable</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EXPORTED_AUDITABLE_FEATURE_COUNT = EXPORTED_ITEM_FEATURE_COUNT + 1;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.export.Package <em>Package</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Package</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.Package
	 * @generated
	 */
	EClass getPackage();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.migration.internal.export.Package#getNamespaceURI <em>Namespace URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Namespace URI</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.Package#getNamespaceURI()
	 * @see #getPackage()
	 * @generated
	 */
	EAttribute getPackage_NamespaceURI();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.migration.internal.export.Package#getVersion <em>Version</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Version</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.Package#getVersion()
	 * @see #getPackage()
	 * @generated
	 */
	EAttribute getPackage_Version();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.export.Repository <em>Repository</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Repository</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.Repository
	 * @generated
	 */
	EClass getRepository();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.migration.internal.export.Repository#getPackages <em>Packages</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Packages</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.Repository#getPackages()
	 * @see #getRepository()
	 * @generated
	 */
	EReference getRepository_Packages();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.export.ExportedAuditable <em>Exported Auditable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Exported Auditable</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.ExportedAuditable
	 * @generated
	 */
	EClass getExportedAuditable();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.migration.internal.export.ExportedAuditable#isCurrent <em>Current</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Current</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.ExportedAuditable#isCurrent()
	 * @see #getExportedAuditable()
	 * @generated
	 */
	EAttribute getExportedAuditable_Current();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.migration.internal.export.ExportedItem <em>Exported Item</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Exported Item</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.ExportedItem
	 * @generated
	 */
	EClass getExportedItem();

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.repository.migration.internal.export.ExportedItem#getItem <em>Item</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Item</em>'.
	 * @see com.ibm.team.repository.migration.internal.export.ExportedItem#getItem()
	 * @see #getExportedItem()
	 * @generated
	 */
	EReference getExportedItem_Item();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ExportFactory getExportFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.export.impl.PackageImpl <em>Package</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.migration.internal.export.impl.PackageImpl
		 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getPackage()
		 * @generated
		 */
		EClass PACKAGE = eINSTANCE.getPackage();

		/**
		 * The meta object literal for the '<em><b>Namespace URI</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PACKAGE__NAMESPACE_URI = eINSTANCE.getPackage_NamespaceURI();

		/**
		 * The meta object literal for the '<em><b>Version</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PACKAGE__VERSION = eINSTANCE.getPackage_Version();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.export.impl.RepositoryImpl <em>Repository</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.migration.internal.export.impl.RepositoryImpl
		 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getRepository()
		 * @generated
		 */
		EClass REPOSITORY = eINSTANCE.getRepository();

		/**
		 * The meta object literal for the '<em><b>Packages</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference REPOSITORY__PACKAGES = eINSTANCE.getRepository_Packages();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.export.impl.ExportedAuditableImpl <em>Exported Auditable</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.migration.internal.export.impl.ExportedAuditableImpl
		 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getExportedAuditable()
		 * @generated
		 */
		EClass EXPORTED_AUDITABLE = eINSTANCE.getExportedAuditable();

		/**
		 * The meta object literal for the '<em><b>Current</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute EXPORTED_AUDITABLE__CURRENT = eINSTANCE.getExportedAuditable_Current();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.migration.internal.export.impl.ExportedItemImpl <em>Exported Item</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.migration.internal.export.impl.ExportedItemImpl
		 * @see com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl#getExportedItem()
		 * @generated
		 */
		EClass EXPORTED_ITEM = eINSTANCE.getExportedItem();

		/**
		 * The meta object literal for the '<em><b>Item</b></em>' containment reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference EXPORTED_ITEM__ITEM = eINSTANCE.getExportedItem_Item();

	}

} //ExportPackage
