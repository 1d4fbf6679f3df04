/*
 * Builds two lookup tables, each from a constant string of space-separated names paired with
 * numbers, handed to SymbolTable. jdbcToMediatorTypes and mediatorSymbols each build their table
 * on first call through the matching default method, then return that same cached instance. The
 * default methods build a new table on every call.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.SymbolTable;

public class JdbcMediatorMetadataCreator
{

	public final static String JDBCMEDIATORTYPES  = "INTEGER 0 BOOLEAN 1 BYTE  2 SHORT  3 STRING  4 DOUBLE  5 LONG  6 FLOAT  7 OBJECT  8 BIGDECIMAL  9 DATE  10 TIME  11 TIMESTAMP  12 BLOB  13 CLOB  14 BYTES  15";
	
	public final static String JDBCTYPES_TO_MEDIATORTYPES = "INTEGER 0 FLOAT 7 TINYINT 3 SMALLINT 3 BIT 1 BOOLEAN 1 BIGINT 6 DECIMAL 9 REAL 7 FLOAT 5 DOUBLE 5 NUMERIC 9 CHAR 4 VARCHAR 4 LONGVARCHAR 4 DATE 10 TIME 11 TIMESTAMP 12 BINARY 15 VARBINARY 15 LONGVARBINARY 15 OBJECT 8 JAVA_OBJECT 8 BLOB 13 CLOB 14";
	
	/**
	 * Null until jdbcToMediatorTypes is first called. A subclass that overrides
	 * defaultjdbcToMediatorTypes changes what gets cached here.
	 */
	private SymbolTable        fJdbcTypesToMediatorTypes;
    private SymbolTable        fMediatorSymbols;
	
    public JdbcMediatorMetadataCreator() {
    	super();
    }
    
	public SymbolTable jdbcToMediatorTypes() {
		if (fJdbcTypesToMediatorTypes == null) {
			fJdbcTypesToMediatorTypes = this.defaultjdbcToMediatorTypes();
		}
		return fJdbcTypesToMediatorTypes;
	}
	
	public SymbolTable defaultjdbcToMediatorTypes() {
		return new SymbolTable(JdbcMediatorMetadataCreator.JDBCTYPES_TO_MEDIATORTYPES);
	}
	
	public SymbolTable mediatorSymbols()  {
		if (fMediatorSymbols == null) {
			fMediatorSymbols = this.defaultMediatorSymbols();
		}
		return fMediatorSymbols;
	}

	public SymbolTable defaultMediatorSymbols()  {
		return new SymbolTable(JdbcMediatorMetadataCreator.JDBCMEDIATORTYPES);
	}


}
