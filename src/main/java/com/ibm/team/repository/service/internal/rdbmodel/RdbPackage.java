/*
 * Describes the rdbmodel metamodel: integer IDs for each class and its features, accessors that
 * return the matching EClass, EAttribute and EReference objects, and a Literals holder that caches
 * those objects. The implementation classes switch on these integer feature IDs for reflective
 * get, set and unset and for change notifications. Changing an ID here therefore changes which
 * feature those switches and notifications refer to.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.internal.rdbmodel.impl.RdbPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface RdbPackage extends EPackage {
	String eNAME = "rdbmodel";

	String eNS_URI = "com.ibm.team.repository.internal.rdbmodel";

	String eNS_PREFIX = "rdbmodel";

	/**
	 * Literals reads every constant through this instance, so the first use of Literals forces
	 * this initialization to run.
	 */
	RdbPackage eINSTANCE = RdbPackageImpl.init();

	/**
	 * Class IDs run from 0 to 6. Within each class, feature IDs 0 and 1 are the dbName and
	 * logicalName inherited from DbElement, and the class's own features are numbered from 2.
	 */
	int COLUMN = 0;

	int COLUMN__DB_NAME = 0;

	int COLUMN__LOGICAL_NAME = 1;

	int COLUMN__DB_TYPE = 2;

	int COLUMN__TABLE = 3;

	int COLUMN__JDBC_TYPE = 4;

	int COLUMN__NULLABLE = 5;

	/**
	 * Counts the inherited features as well: 2 inherited plus 4 of the column's own (type, table,
	 * JDBC type, nullable) gives 6.
	 */
	int COLUMN_FEATURE_COUNT = 6;

	int SCHEMA = 1;

	int SCHEMA__DB_NAME = 0;

	int SCHEMA__LOGICAL_NAME = 1;

	int SCHEMA__TABLES = 2;

	int SCHEMA__VIEWS = 3;

	int SCHEMA__VIRTUAL = 4;

	int SCHEMA_FEATURE_COUNT = 5;

	int TABLE = 2;

	int TABLE__DB_NAME = 0;

	int TABLE__LOGICAL_NAME = 1;

	int TABLE__COLUMNS = 2;

	int TABLE__SCHEMA = 3;

	int TABLE__PRIMARY_KEY = 4;

	int TABLE__INDICES = 5;

	int TABLE_FEATURE_COUNT = 6;

	int DB_ELEMENT = 3;

	int DB_ELEMENT__DB_NAME = 0;

	int DB_ELEMENT__LOGICAL_NAME = 1;

	int DB_ELEMENT_FEATURE_COUNT = 2;

	int KEY = 4;

	int KEY__DB_NAME = 0;

	int KEY__LOGICAL_NAME = 1;

	int KEY__COLUMNS = 2;

	int KEY__TABLE = 3;

	int KEY_FEATURE_COUNT = 4;

	int INDEX = 5;

	int INDEX__DB_NAME = 0;

	int INDEX__LOGICAL_NAME = 1;

	int INDEX__COLUMNS = 2;

	/**
	 * Index puts UNIQUE before TABLE, so INDEX__TABLE is 4, while KEY__TABLE is 3.
	 */
	int INDEX__UNIQUE = 3;

	int INDEX__TABLE = 4;

	int INDEX_FEATURE_COUNT = 5;

	int VIEW = 6;

	int VIEW__DB_NAME = 0;

	int VIEW__LOGICAL_NAME = 1;

	int VIEW__DB_SELECT = 2;

	int VIEW__SCHEMA = 3;

	int VIEW_FEATURE_COUNT = 4;

	EClass getColumn();

	EAttribute getColumn_DbType();

	EReference getColumn_Table();

	EAttribute getColumn_JdbcType();

	EAttribute getColumn_Nullable();

	EClass getSchema();

	EReference getSchema_Tables();

	EReference getSchema_Views();

	EAttribute getSchema_Virtual();

	EClass getTable();

	EReference getTable_Columns();

	EReference getTable_Schema();

	EReference getTable_PrimaryKey();

	EReference getTable_Indices();

	EClass getDbElement();

	EAttribute getDbElement_DbName();

	EAttribute getDbElement_LogicalName();

	EClass getKey();

	EReference getKey_Columns();

	EReference getKey_Table();

	EClass getIndex();

	EReference getIndex_Columns();

	EAttribute getIndex_Unique();

	EReference getIndex_Table();

	EClass getView();

	EAttribute getView_DbSelect();

	EReference getView_Schema();

	RdbFactory getRdbFactory();

	/**
	 * Caches the metaobjects for code that compares feature objects rather than IDs. The inherited
	 * name features appear only once, as the DB_ELEMENT entries, and not under each subclass.
	 */
	public interface Literals {
		EClass COLUMN = RdbPackage.eINSTANCE.getColumn();

		EAttribute COLUMN__DB_TYPE = RdbPackage.eINSTANCE.getColumn_DbType();

		EReference COLUMN__TABLE = RdbPackage.eINSTANCE.getColumn_Table();

		EAttribute COLUMN__JDBC_TYPE = RdbPackage.eINSTANCE
				.getColumn_JdbcType();

		EAttribute COLUMN__NULLABLE = RdbPackage.eINSTANCE.getColumn_Nullable();

		EClass SCHEMA = RdbPackage.eINSTANCE.getSchema();

		EReference SCHEMA__TABLES = RdbPackage.eINSTANCE.getSchema_Tables();

		EReference SCHEMA__VIEWS = RdbPackage.eINSTANCE.getSchema_Views();

		EAttribute SCHEMA__VIRTUAL = RdbPackage.eINSTANCE.getSchema_Virtual();

		EClass TABLE = RdbPackage.eINSTANCE.getTable();

		EReference TABLE__COLUMNS = RdbPackage.eINSTANCE.getTable_Columns();

		EReference TABLE__SCHEMA = RdbPackage.eINSTANCE.getTable_Schema();

		EReference TABLE__PRIMARY_KEY = RdbPackage.eINSTANCE.getTable_PrimaryKey();

		EReference TABLE__INDICES = RdbPackage.eINSTANCE.getTable_Indices();

		EClass DB_ELEMENT = RdbPackage.eINSTANCE.getDbElement();

		EAttribute DB_ELEMENT__DB_NAME = RdbPackage.eINSTANCE
				.getDbElement_DbName();

		EAttribute DB_ELEMENT__LOGICAL_NAME = RdbPackage.eINSTANCE
				.getDbElement_LogicalName();

		EClass KEY = RdbPackage.eINSTANCE.getKey();

		EReference KEY__COLUMNS = RdbPackage.eINSTANCE.getKey_Columns();

		EReference KEY__TABLE = RdbPackage.eINSTANCE.getKey_Table();

		EClass INDEX = RdbPackage.eINSTANCE.getIndex();

		EReference INDEX__COLUMNS = RdbPackage.eINSTANCE.getIndex_Columns();

		EAttribute INDEX__UNIQUE = RdbPackage.eINSTANCE.getIndex_Unique();

		EReference INDEX__TABLE = RdbPackage.eINSTANCE.getIndex_Table();

		EClass VIEW = RdbPackage.eINSTANCE.getView();

		EAttribute VIEW__DB_SELECT = RdbPackage.eINSTANCE.getView_DbSelect();

		EReference VIEW__SCHEMA = RdbPackage.eINSTANCE.getView_Schema();

	}

}
