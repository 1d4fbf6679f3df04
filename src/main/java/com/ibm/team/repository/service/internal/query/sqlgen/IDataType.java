/*
 * Holds string constants that describe data types. JDBCTYPES alternates each java.sql.Types name
 * with its integer code, and QUERYTYPES alternates query type names with the numbers 0 to 10. The
 * remaining constants spell Java class or primitive type names as text, so a type can be matched
 * by comparing its name.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

public interface IDataType 
{
	static final String												JDBCTYPES	= "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 NUMERIC 2 DECIMAL 3 CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 TIMESTAMP 93 BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 REF 2006";

	/**
	 * Unlike JDBCTYPES, this string ends with a semicolon attached to the last number and has two
	 * spaces after DOUBLE.
	 */
	static final String												QUERYTYPES	= "INTEGER 0 BOOLEAN 1 STRING 2 TIMESTAMP 3 UUID 4 DECIMAL 5 LONG 6 ITEM_TYPE 7 FLOAT 8 DOUBLE  9 DATE 10;";

	static final String												STRING_TYPE	= "java.lang.String";
	static final String												INTEGER_TYPE	= "java.lang.Integer";
	static final String												INT		= "int";
	static final String												TIMESTAMP_TYPE	= "java.sql.Timestamp";
	static final String												LONG_TYPE	= "java.lang.Long";
	static final String												LONG		= "long";
	static final String												BIG_DECIMAL_TYPE	= "java.math.BigDecimal";
	static final String												IBM_BIG_DECIMAL_TYPE	= "com.ibm.BigDecimal";
	static final String												BOOLEAN_TYPE	= "java.lang.Boolean";
	static final String												BOOLEAN	= "boolean";
	static final String												FLOAT		= "float";
	static final String												FLOAT_TYPE	= "java.lang.Float";
	static final String												DOUBLE		= "double";
	static final String												DOUBLE_TYPE	= "java.lang.Double";
	static final String												DATE_TYPE	= "java.sql.Date";
    static final String                                             UTIL_DATE_TYPE = "java.util.Date";
	static final String												UUID		= "com.ibm.team.repository.common.UUID";
	static final String												ENUM_TYPE	= "com.ibm.team.repository.common.internal.queryast.ElementType";
	/**
	 * These match the OPEN_PAREN and CLOSE_PAREN values in ISqlGenerator.
	 */
	static final String												OPEN_PAREN	= "(";
	static final String												CLOSE_PAREN	= ")";

}
