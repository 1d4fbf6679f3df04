/*
 * Describes a database column type as a JDBC type code plus an optional database-specific type
 * name, length and scale, and renders it as text. Static strings of whitespace-separated pairs are
 * parsed on first use into cached static tables that translate between JDBC codes, JDBC symbols
 * and mediator type codes. Printing starts at printFullTypeInfoOn, writes the JDBC symbol, then
 * the target name and size. The fixed-size and scale sets decide which parts of the size appear.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.sql.Types;

import com.ibm.team.repository.service.internal.query.crud.util.IntArray;
import com.ibm.team.repository.service.internal.query.crud.util.StSet;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolLookup;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolTable;

public class DBType implements IDbUtilStrings {

	/**
	 * SYMBOLNAME INT# ...
	 */
	public static final String JDBCTYPES = 					
		"BIT -7 "+ 
		"TINYINT -6 "+
		"SMALLINT 5 "+				
		"INTEGER 4 "+ 
		"BIGINT -5 "+ 
		"FLOAT 6 "+ 
		"REAL 7 "+
		"DOUBLE 8 "+ 
		"NUMERIC 2 "+ 
		"DECIMAL 3 "+ 
		"CHAR 1 "+ 
		"VARCHAR 12 "+ 
		"LONGVARCHAR -1 "+
		"DATE 91 "+ 
		"TIME 92 " + 
		"TIMESTAMP 93 "+ 
		"BINARY -2 " + 
		"VARBINARY -3 "+ 
		"LONGVARBINARY -4 " +  
		"NULL 0 "+ 
		"OTHER 1111 "+ 
		"JAVA_OBJECT 2000 " +
		"DISTINCT 2001 " + 
		"STRUCT 2002 " +
		"ARRAY 2003 " +
		"BLOB 2004 " + 
		"CLOB 2005 " + 
		"REF 2006"
;

	/**
	 * Symbol and code pairs for mediator types. mediatorTypeToJdbcType reads a code here to get
	 * the symbol it then looks up in MEDIATORTYPES_TO_JDBC.
	 */
	public static final String JDBCMEDIATORTYPES = 
		"INTEGER 0 " +
		"BOOLEAN 1 " +
		"BYTE  2 " +
		"SHORT  3 " +
		"STRING  4 " +
		"DOUBLE  5 " +
		"LONG  6 " +
		"FLOAT  7 " +
		"OBJECT  8 " +
		"BIGDECIMAL  9 " +
		"DATE  10 " +
		"TIME  11 " +
		"TIMESTAMP  12 " +
		"BLOB  13 " +
		"CLOB  14 " +
		"BYTES  15"
		;

	/**
	 * Pairs a mediator symbol with a JDBC symbol rather than a code, which is why it is parsed by
	 * SymbolLookup and its result must pass through jdbcSymbols to become a code.
	 */
	public static final String MEDIATORTYPES_TO_JDBC = 
		"INTEGER INTEGER " + 
		"BOOLEAN BIT " +
		"BYTE TINYINT " +
		"SHORT SMALLINT " +
		"STRING  VARCHAR " +
		"DOUBLE  DOUBLE " +
		"LONG  BIGINT " +
		"FLOAT  REAL " +
		"OBJECT  JAVA_OBJECT " +
		"BIGDECIMAL  NUMERIC " +
		"DATE  DATE " +
		"TIME  TIME " +
		"TIMESTAMP  TIMESTAMP " +
		"BLOB  BLOB " +
		"CLOB  CLOB " +
		"BYTES  VARBINARY"
	;

	public static final String JDBCTYPES_TO_MEDIATORTYPES = 
		"INTEGER 0 " +
		"FLOAT 7 " +
		"TINYINT 3 " +
		"SMALLINT 3 " +
		"BIT 1 " +
		"BOOLEAN 1 " +
		"BIGINT 6 " +
		"DECIMAL 9 " +
		"REAL 7 " +
		"FLOAT 5 " +
		"DOUBLE 5 " +
		"NUMERIC 9 " +
		"CHAR 4 " +
		"VARCHAR 4 " +
		"LONGVARCHAR 4 " +
		"DATE 10 " +
		"TIME 11 " +
		"TIMESTAMP 12 " +
		"BINARY 15 " +
		"VARBINARY 15 " +
		"LONGVARBINARY 15 " +
		"OBJECT 8 " +
		"JAVA_OBJECT 8 " +
		"BLOB 13 " +
		"CLOB 14"
	;

	/**
	 * JDBC types whose size is implied, so hasLength is false for them and printSizeOn writes no
	 * parenthesised size.
	 */
	public static final int[] FIXED_LENGTH_TYPES = new int[] {
		Types.BIT, 
		Types.TINYINT, 
		Types.SMALLINT, 
		Types.INTEGER, 
		Types.BIGINT, 
		Types.FLOAT, 
		Types.REAL, 
		Types.DOUBLE, 
		Types.DATE, 
		Types.TIME, 
		Types.TIMESTAMP
		};
	
	/**
	 * Only these types get the fraction printed after the length, as in DECIMAL(10, 2).
	 */
	public static final int[] TYPES_WITH_SCALE = new int[] 
	{
		Types.NUMERIC, //2, 
		Types.DECIMAL, //3
		};
		
	//	maps JDBC type codes to JDBC type symbols
	private static SymbolTable fJdbcSymbols;
	
	//	maps jdbc to mediator types 
	private static SymbolTable fJdbcTypesToMediatorTypes;

	private static SymbolTable fMediatorSymbols;
	//	maps mediator types to jdbc
	private static SymbolLookup fMediatorTypesToJdbcTypes;
	private static StSet fFixedSizeTypes;
	private static StSet fTypesWithScale;
	
	//	the actual symbol 
	private String    name;
	private int          fJdbcType;
	/**
	 * Both size fields start at -1, and only the four-argument constructor sets them.
	 */
	private int          fLength    = -1;
	private int          fFraction  = -1;

	public DBType(int jdbcType, String typeName, int len, int decDigits)
	{
		name(typeName);
		
		setJdbcType(jdbcType);
		length(len);
		fraction(decDigits);
	}
	
	/**
	 * Leaves the name null, so hasDbType is false and printFullTypeInfoOn writes only the JDBC
	 * symbol.
	 */
	public DBType(int jdbcType)
	{
		name(null);	
		setJdbcType(jdbcType);
	}

	public void name(String newName)
	{
		name = newName;		
	}
	public String name()
	{
		return name;		
	}
	/**
	 * Built on first call and cached in a static field, so every instance shares one set.
	 */
	public static StSet typesWithScale()
	{
		if (fTypesWithScale == null)
		{
			fTypesWithScale = new StSet();
			fTypesWithScale = new IntArray(TYPES_WITH_SCALE).toStSet();
		}
		return fTypesWithScale;		
	}
	public static StSet fixedSizeTypes()
	{
		if (fFixedSizeTypes == null)
		{
			fFixedSizeTypes = new IntArray(FIXED_LENGTH_TYPES).toStSet();
		}
		return fFixedSizeTypes;		
	}

	public void fraction(int newFraction)
	{
		fFraction = newFraction;
	}
	
	public int fraction()
	{
		return fFraction;
	}
	
	public void length(int newLength)
	{
		fLength = newLength;
	}
	
	public int length()
	{
		return fLength;
	}

	public void setJdbcType(int jdbcType)
	{
		fJdbcType = jdbcType;
	}
	
	public int getJdbcType()
	{
		return fJdbcType;
	}
	
	public String getJdbcTypeString()
	{
		return jdbcSymbols().getSymbol(getJdbcType());
	}
	
	/**
	 * Built once from JDBCTYPES and then reused, whereas defaultJdbcSymbolTable returns a new
	 * table on each call.
	 */
	public static SymbolTable jdbcSymbols()
	{
		if (fJdbcSymbols == null)
		{
			fJdbcSymbols = defaultJdbcSymbolTable();
		}
		return fJdbcSymbols;
	}
	
	public static SymbolTable defaultJdbcSymbolTable()
	{
		return new SymbolTable(JDBCTYPES);
	}

	public static SymbolTable jdbcToMediatorTypes()
	{
		if (fJdbcTypesToMediatorTypes == null)
		{
			fJdbcTypesToMediatorTypes = defaultjdbcToMediatorTypes();
		}
		return fJdbcTypesToMediatorTypes;
	}
	
	public static SymbolLookup mediatorTypesToJdbcTypes()
	{
		if (fMediatorTypesToJdbcTypes == null)
		{
			fMediatorTypesToJdbcTypes = defaultMediatorTypesToJdbcTypes();
		}
		return fMediatorTypesToJdbcTypes;
	}

	/**
	 * For mediator code 4, the chain gives STRING, then VARCHAR, then 12.
	 */
	public static int mediatorTypeToJdbcType(int mediatorType)
	{
		// mediator code -> mediator symbol -> JDBC symbol -> JDBC code
		return jdbcSymbols().get(mediatorTypesToJdbcTypes().get(mediatorSymbols().getSymbol(mediatorType)));
	}
	
	public static SymbolTable defaultjdbcToMediatorTypes()
	{
		return new SymbolTable(JDBCTYPES_TO_MEDIATORTYPES);
	}
	
	public static SymbolLookup defaultMediatorTypesToJdbcTypes()
	{
		return new SymbolLookup(MEDIATORTYPES_TO_JDBC);
	}

	public static SymbolTable mediatorSymbols()
	{
		if (fMediatorSymbols == null)
		{
			fMediatorSymbols = defaultMediatorSymbols();
		}
		return fMediatorSymbols;
	}
	
	public static SymbolTable defaultMediatorSymbols()
	{
		return new SymbolTable(JDBCMEDIATORTYPES);
	}

	/**
	 * For jdbcType 12, name VARCHAR and length 255, this writes "VARCHAR - VARCHAR(255)". With a
	 * null name it writes just "VARCHAR".
	 */
	public void printFullTypeInfoOn(StringBuffer buffer)
	{
		printJdbcTypeOn(buffer);
		if (hasDbType())
		{
			buffer.append(" - ");
			printTargetDbTypeOn(buffer);
		}
	
	}
	
	public void printJdbcTypeOn(StringBuffer buffer)
	{
		buffer.append(getJdbcTypeString());
	
	}
	public void printTargetDbTypeOn(StringBuffer buffer)
	{
	
		buffer.append(name());
		printSizeOn(buffer);
	}
	
	/**
	 * Whether a size appears depends only on the JDBC type, not on the stored values. A NUMERIC
	 * with length 8 and fraction 3 writes "(8, 3)", a VARCHAR of length 40 writes "(40)", and an
	 * INTEGER writes nothing.
	 */
	public void printSizeOn(StringBuffer buffer)
	{
		if (hasLength())
		{
			buffer.append("(");
			buffer.append(length());
			if (hasFraction())
			{
				buffer.append(", ");
				buffer.append(fraction());
			}
			buffer.append(")");
		}
	}
	
	/**
	 * Tests the database-specific name, not the JDBC code, so a BIT column named BOOLEAN counts as
	 * boolean and a column with a null name never does.
	 */
	public boolean isBoolean()
	{
		return "BOOLEAN".equals(name());
	}
	public boolean hasDbType()
	{
		if (name() != null)
		{
			return true;
		}
		return false;
	}
	
	public boolean hasLength()
	{
		// True for every JDBC type outside FIXED_LENGTH_TYPES, including codes absent from all
		// tables.
		return !fixedSizeTypes().includes(getJdbcType());
	}
	public boolean hasFraction()
	{
		return typesWithScale().includes(getJdbcType());
	}
	
	public void printDetailOn(StringBuffer buffer)
	{
		printFullTypeInfoOn(buffer);
	}
		
	
}
