/*
 * Builds the model objects for the export metamodel. init returns the factory registered in the
 * global EMF package registry under the export namespace URI, or a new instance if none is
 * registered or the lookup fails. create maps a metaclass to its implementation by classifier ID.
 * IDs 0 to 3 match the order in which ExportPackageImpl creates its four classes, so the two
 * classes must change together.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Repository;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ExportFactoryImpl extends EFactoryImpl implements ExportFactory {
	
	public static ExportFactory init() {
		try {
			// The cast throws if a different factory type is registered under this URI; the
			// exception is only logged, and a new factory is built instead.
			ExportFactory theExportFactory = (ExportFactory)EPackage.Registry.INSTANCE.getEFactory("http:///com/ibm/team/core/export.ecore"); 
			if (theExportFactory != null) {
				return theExportFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ExportFactoryImpl();
	}

	public ExportFactoryImpl() {
		super();
	}

	
	public EObject create(EClass eClass) {
		// Any classifier ID outside 0 to 3, such as a metaclass from another package, ends in the
		// IllegalArgumentException.
		switch (eClass.getClassifierID()) {
			case 0: return createPackage();
			case 1: return createRepository();
			case 2: return createExportedAuditable();
			case 3: return createExportedItem();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	
	public com.ibm.team.repository.migration.internal.export.Package createPackage() {
		PackageImpl package_ = new PackageImpl();
		return package_;
	}

	
	public Repository createRepository() {
		RepositoryImpl repository = new RepositoryImpl();
		return repository;
	}

	
	public ExportedAuditable createExportedAuditable() {
		ExportedAuditableImpl exportedAuditable = new ExportedAuditableImpl();
		return exportedAuditable;
	}

	
	public ExportedItem createExportedItem() {
		ExportedItemImpl exportedItem = new ExportedItemImpl();
		return exportedItem;
	}

	
	public ExportPackage getExportPackage() {
		return (ExportPackage)getEPackage();
	}

	public static ExportPackage getPackage() {
		return ExportPackage.eINSTANCE;
	}

}
