/*
 * Factory that creates each kind of model object; eINSTANCE is the shared instance from
 * RdbFactoryImpl.init(), set up when this interface is first loaded.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.internal.rdbmodel.impl.RdbFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface RdbFactory extends EFactory {
	RdbFactory eINSTANCE = RdbFactoryImpl.init();

	Column createColumn();

	Schema createSchema();

	Table createTable();

	DbElement createDbElement();

	Key createKey();

	Index createIndex();

	View createView();

	RdbPackage getRdbPackage();

}
