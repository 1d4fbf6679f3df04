/*
 * Pairs a JDBC type code from java.sql.Types with a query type code. The factories fix both codes
 * for each supported kind, and getType picks a factory from a Java type name. jdbcName and
 * queryName turn the codes back into names through two symbol tables that are shared by all
 * instances and built on first use. isEnum lets getType accept generated enumeration classes by
 * checking their class hierarchy.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolTable;

import java.sql.Types;

import org.eclipse.emf.common.util.Enumerator;

public class DataType implements IDataType
{
	static final String UNKNOWN_TYPE_MSG = Messages.getServerString("DataType.UnknownType");	//$NON-NLS-1$
	
	private int fJdbcValue;

	/**
	 * Stays 0 when the public constructor is used, since that constructor sets only the JDBC code.
	 */
	private int fQueryValue;

	/**
	 * Built lazily by jdbcTypes() and then reused.
	 */
	private static SymbolTable fJdbcTypes;

	private static SymbolTable fQueryTypes;

	public DataType(int jdbcValue)
	{
		jdbcValue(jdbcValue);
	}

	private DataType(int jdbcValue, int queryValue)
	{
		jdbcValue(jdbcValue);
		queryValue(queryValue);
	}

	private void jdbcValue(int value)
	{
		fJdbcValue = value;
	}

	public int jdbcValue()
	{
		return fJdbcValue;
	}

	private void queryValue(int value)
	{
		fQueryValue = value;
	}

	public int queryValue()
	{
		return fQueryValue;
	}

	/**
	 * Looks up the name for the JDBC code in the shared table, for example 12 (Types.VARCHAR)
	 * gives the entry listed as VARCHAR.
	 */
	public String jdbcName()
	{
		return jdbcTypes().getSymbol(jdbcValue());
	}

	public String queryName()
	{
		return queryTypes().getSymbol(queryValue());
	}

	public String toString()
	{
		StringBuffer builder = new StringBuffer();
		builder.append(this.getClass().getSimpleName()).append("(").append(jdbcName()).append(")");
		return builder.toString();
	}

	public static SymbolTable jdbcTypes()
	{
		if (fJdbcTypes == null)
		{
			// The string lists each JDBC type name followed by its java.sql.Types code.
			fJdbcTypes = new SymbolTable("BIT -7 TINYINT -6 SMALLINT 5 " + "INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 " + "NUMERIC 2 DECIMAL 3 " + "CHAR 1 VARCHAR 12 LONGVARCHAR -1 "
					+ "DATE 91 TIME 92 TIMESTAMP 93 " + "BINARY -2 VARBINARY -3 LONGVARBINARY -4 "
					+ "NULL 0 OTHER 1111 JAVA_OBJECT 2000 DISTINCT 2001 " + "STRUCT 2002 ARRAY 2003 BLOB 2004 " + "CLOB 2005 REF 2006");
		}
		return fJdbcTypes;
	}

	public static SymbolTable queryTypes()
	{
		// The codes here match the second argument of the factories below, for example newUUID
		// passes 4, which is listed as UUID.
		if (fQueryTypes == null)
			fQueryTypes = new SymbolTable("INTEGER 0 BOOLEAN 1 STRING 2 " + "TIMESTAMP 3 UUID 4 DECIMAL 5 " + "LONG 6 ITEM_TYPE 7" + " FLOAT 8" + " DOUBLE  9 DATE 10;");
		return fQueryTypes;
	}

	/**
	 * A UUID is stored as VARCHAR, but its query code 4 keeps it apart from newString, which uses
	 * 2.
	 */
	public static DataType newUUID()
	{
		return new DataType(Types.VARCHAR, 4);
	}

	public static DataType newDecimal()
	{
		return new DataType(Types.DECIMAL, 5);
	}

	public static DataType newBoolean()
	{
		return new DataType(Types.BOOLEAN, 1);
	}

	public static DataType newInteger()
	{
		return new DataType(Types.INTEGER, 0);
	}

	public static DataType newFloat()
	{
		return new DataType(Types.REAL, 8);
	}
	
	public static DataType newDouble()
	{
		return new DataType(Types.DOUBLE, 9);
	}

	public static DataType newTimeStamp()
	{
		return new DataType(Types.TIMESTAMP, 3);
	}

	public static DataType newDate()
	{
		return new DataType(Types.DATE, 10);
	}
	
	public static DataType newLong()
	{
		return new DataType(Types.BIGINT, 6);
	}

	public static DataType newString()
	{
		return new DataType(Types.VARCHAR, 2);
	}
	
	public static DataType newEnum()
	{
		return new DataType(Types.INTEGER, 11);
	}
	
	public static DataType newItemType()
	{
		return new DataType(Types.VARCHAR, 7);
	}
	/**
	 * Matches exact fully qualified names or primitive names, for example "long" gives BIGINT with
	 * query code 6. Boxed and primitive forms map to the same type. Any other name that isEnum
	 * rejects throws an InternalRepositoryException that carries the name. A null name throws
	 * NullPointerException on the first equals.
	 */
	public static DataType getType(String aJavaType) throws InternalRepositoryException
	{
		if (aJavaType.equals("java.lang.String"))		 //$NON-NLS-1$
            return newString();
        else if (aJavaType.equals("java.lang.Integer") || aJavaType.equals("int")) //$NON-NLS-1$ //$NON-NLS-2$
            return newInteger();
        else if (aJavaType.equals("java.sql.Timestamp")) //$NON-NLS-1$
            return newTimeStamp();
        else if (aJavaType.equals("java.sql.Date") || aJavaType.equals("java.util.Date")) //$NON-NLS-1$ //$NON-NLS-2$
            return newDate();
        else if (aJavaType.equals("java.lang.Long") || aJavaType.equals("long")) //$NON-NLS-1$ //$NON-NLS-2$
            return newLong();
        else if (aJavaType.equals("java.lang.Float") || aJavaType.equals("float")) //$NON-NLS-1$ //$NON-NLS-2$
            return newFloat();
        else if (aJavaType.equals("java.lang.Double") || aJavaType.equals("double")) //$NON-NLS-1$ //$NON-NLS-2$
        	return newDouble();
        else if (aJavaType.equals("java.math.BigDecimal") || aJavaType.equals("com.ibm.BigDecimal")) //$NON-NLS-1$ //$NON-NLS-2$
            return newDecimal();
        else if (aJavaType.equals("com.ibm.team.repository.common.UUID")) //$NON-NLS-1$
            return newUUID();
        else if (aJavaType.equals("java.lang.Boolean") || aJavaType.equals("boolean")) //$NON-NLS-1$ //$NON-NLS-2$
            return newBoolean();
        else if(isEnum(aJavaType))
        	return newEnum();
        else
            throw new InternalRepositoryException(NLS.bind(UNKNOWN_TYPE_MSG, aJavaType));
	}
	
	/**
	 * Loads the class by name and climbs the superclass chain to the ancestor just below Object.
	 * Only that ancestor's directly declared interfaces are checked for Enumerator. For example,
	 * with C extends B extends A extends Object, only A's interfaces are checked. A class that
	 * cannot be found counts as not an enumeration.
	 */
	private static boolean isEnum(String aType) {
	    try {
	        Class aClass = null;
	        Class next = Class.forName(aType).getSuperclass();
	        while(! next.equals(Object.class)) {
	            aClass = next;
	            next = next.getSuperclass();
	        }
	        Class [] interfaces = aClass.getInterfaces();
	        for (int i = 0; i < interfaces.length; i++) {
                if(interfaces[i].equals(Enumerator.class)) {
                    return true;
                }
            }
	        return false;
        } catch (ClassNotFoundException e) {
            // unknown class, not an enumeration
        }
	    return false;
	}
}
