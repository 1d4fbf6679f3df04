package com.ibm.team.repository.service.internal.schemagen;

public interface ISchemaGenConstants {
	
	String TEAM_PACKAGE_STEREOTYPE = "teamPackage"; //$NON-NLS-1$	
	/**
	 * The key which contains the java package name for client model interfaces and other client facing objects. 
	 */
    String CLIENT_BASE_PACKAGE_PROPERTY = "clientBasePackage"; //$NON-NLS-1$
    String CLIENT_PACKAGE_PREFIX_PROPERTY = "clientPackagePrefix"; //$NON-NLS-1$
    String CLIENT_PACKAGE_SUFFIX_PROPERTY = "clientPackageSuffix"; //$NON-NLS-1$
    


	/**
	 * Annotation source marking a feature as queryable; its mere presence is enough, and it also
	 * holds the unique flag.
	 */
	String QUERYABLE_PROPERTY_STEREOTYPE = "queryableProperty"; //$NON-NLS-1$
	/** 
	 * Key name for the {@code unique} property which indicates whether or not
	 * a unique index should be created on the field.
	 */
	String UNIQUE_PROPERTY = "unique"; //$NON-NLS-1$
	
    /**
     * Key name used to retrieve the value of a declared index.
     */
    String INDICES_PROPERTY = "indices"; //$NON-NLS-1$
    /**
     * Annotation source on classes that holds per-class settings such as the declared indices.
     */
    String TEAM_CLASS_STEREOTYPE = "teamClass"; //$NON-NLS-1$
	
	// PrimitiveDataType names that we care about
    String BOOLEAN = "Boolean"; //$NON-NLS-1$
    String BYTE = "Byte"; //$NON-NLS-1$
    String SHORT = "Short"; //$NON-NLS-1$
    String STRING = "String"; //$NON-NLS-1$
    String INTEGER = "Integer"; //$NON-NLS-1$
    String DOUBLE = "Double"; //$NON-NLS-1$
    String LONG = "Long"; //$NON-NLS-1$
    String FLOAT = "Float"; //$NON-NLS-1$
    String BIGDECIMAL = "BigDecimal"; //$NON-NLS-1$
    String DATE = "Date"; //$NON-NLS-1$
    String TIME = "Time"; //$NON-NLS-1$
    String TIMESTAMP = "Timestamp"; //$NON-NLS-1$
    String BLOB = "Blob"; //$NON-NLS-1$
    String CLOB = "Clob"; //$NON-NLS-1$
    String BYTES = "Bytes"; //$NON-NLS-1$

	
	String JAVA_PACKAGE_SUFFIX = "Package"; //$NON-NLS-1$
	
	String CREATE_TABLE = "CREATE TABLE"; //$NON-NLS-1$
	String CREATE_INDEX = "CREATE INDEX"; //$NON-NLS-1$
	String CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX"; //$NON-NLS-1$
	/**
	 * Also matched, case ignored, as the uniqueness keyword in declared index strings such as
	 * "name : UNIQUE { col }".
	 */
	String UNIQUE = "UNIQUE"; //$NON-NLS-1$
	String ALTER_TABLE = "ALTER TABLE"; //$NON-NLS-1$
	String CREATE_VIEW = "CREATE VIEW"; //$NON-NLS-1$
	String DROP_INDEX = "DROP INDEX"; //$NON-NLS-1$
	String NOT_NULL = "NOT NULL"; //$NON-NLS-1$

	String ADD_CONSTRAINT = "ADD CONSTRAINT"; //$NON-NLS-1$
	String PRIMARY_KEY = "PRIMARY KEY"; //$NON-NLS-1$

	String PK = "PK"; //$NON-NLS-1$
	String AS = "AS"; //$NON-NLS-1$
    String SELECT = "SELECT"; //$NON-NLS-1$
    String FROM = "FROM"; //$NON-NLS-1$
    String WHERE = "WHERE"; //$NON-NLS-1$
    String INNER_JOIN = "INNER JOIN"; //$NON-NLS-1$
    String ON = "ON"; //$NON-NLS-1$
    String NONCLUSTERED = "NONCLUSTERED"; //$NON-NLS-1$
    /**
     * Separator with spaces on both sides, used when joining text.
     */
    String ARROW = " -> "; //$NON-NLS-1$
    String DROP_TABLE = "DROP TABLE"; //$NON-NLS-1$
    String INSERT = "INSERT "; //$NON-NLS-1$
    String INTO = "INTO "; //$NON-NLS-1$
    String VALUES = "VALUES"; //$NON-NLS-1$
    String CREATE_SCHEMA = "CREATE SCHEMA"; //$NON-NLS-1$
    String DROP_SCHEMA = "DROP SCHEMA"; //$NON-NLS-1$
    String INPUT_ARG_COL = "INPUT_ARG_COL"; //$NON-NLS-1$
    String ARG_MARKER = "?"; //$NON-NLS-1$
    /**
     * Prefix given to temporary table names.
     */
    String TABLE_PREFIX = "TEMP_"; //$NON-NLS-1$
}
