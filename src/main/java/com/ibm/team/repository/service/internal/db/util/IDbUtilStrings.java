/*
 * Shared string and char constants for building SQL text and formatted output, plus the column
 * labels that JDBC DatabaseMetaData result sets use for tables, columns, indexes and primary keys.
 * Interface fields are implicitly public, static and final, so implementing classes can use them
 * without qualification.
 */
package com.ibm.team.repository.service.internal.db.util;

public interface IDbUtilStrings 
{


	static final String NL = "\n";

	static final String TAB = "\t";
	
	static final String COL = "col";
	
	static final String COMMA_SPACE = ", ";

	static final String CLOSE_BRACKET = "]";

	static final String OPEN_PAREN = "(";

	static final String CLOSE_PAREN = ")";

	static final String OPEN_BRACKET = "[";

	static final String SPACE = " ";

	static final String BOOLEAN = "BOOLEAN";

	static final String NULL = "null";
	
	static final String DOT = ".";

	static final String OPEN_BRACE = "{";
	
	static final String CLOSE_BRACE = "}";

	/**
	 * The trailing space lets a table name be appended directly, so INSERT_INTO + "T1" gives
	 * "INSERT INTO T1".
	 */
	static final String INSERT_INTO = "INSERT INTO ";
	
	static final String SPACEBAR = " |";
	
	static final String LINE = "=";
	
	static final String EMPTY_STR = "";
	
	static final String EQ_SPACE = " = ";
	
	static final String ARROW = " => ";
	
	static final String COMMA = ",";
	
	static final String COLON = ":";
	
	static final String SEMICOLON = ";";
	
	static final String HYPHEN = "-";
	
	static final String SPACE_HYPHEN = " - ";
	
	static final String POUND_SIGN = "#";
	
	static final char DOT_CHAR = '.';

	static final char QUOTE_CHAR = '\"';

	/**
	 * Char code 32 is the ASCII space, the same character as SPACE.
	 */
	static final char SPACE_CHAR = 32;

	static final char COMMA_CHAR = ',';

	static final char OPEN_PAREN_CHAR = '(';

	static final char CLOSE_PAREN_CHAR = ')';

	static final char DOUBLE_QUOTE_CHAR = '"';

	static final char SINGLE_QUOTE_CHAR = '\'';

	/**
	 * DROPINDEX ends with a space and RESTRICT starts with one, so DROPINDEX + name + RESTRICT
	 * yields a correctly spaced statement.
	 */
	static final String DROPINDEX = "DROP INDEX ";
	
	static final String RESTRICT = " RESTRICT";

	static final String CREATE = "CREATE";

	static final String ALTER = "ALTER";

	static final String TABLE = "TABLE";

	static final String TABLESPACE = "TABLESPACE";
	
	static final String VIEW = "VIEW";
	
	static final String INDEX = "INDEX";

	static final String UNIQUE = "UNIQUE";
	
	static final String SPACE_DB = "SPACE";

	static final String KEY = "KEY";
	
	static final String PRIMARY = "PRIMARY";
	
	static final String SELECT_STAR = "SELECT * FROM ";
	
	static final String COUNT = "SELECT COUNT(*) FROM ";

	static final String TABLE_TYPE = "TABLE_TYPE";
	
	static final String TABLE_NAME = "TABLE_NAME";
	
	/**
	 * Holds the JDBC label TABLE_SCHEM, so it has the same value as TABLE_SCHEM further down.
	 */
	static final String TABLE_SCHEMA = "TABLE_SCHEM";

	static final String COLUMN_NAME = "COLUMN_NAME";

	static final String INDEX_NAME = "INDEX_NAME";

	static final String TABLE_SCHEM = "TABLE_SCHEM";
	
	/**
	 * A String.format pattern that counts the rows of a wrapped query: with "select a from t" it
	 * gives "select count(*) from (select a from t) as x".
	 */
	static final String SELECT_COUNT = "select count(*) from (%s) as x";
	
	static final String SELECT_COUNT_STAR = "select count(*) from ";
	
	static final String SELECT = "SELECT";
	
	static final String WITH = "WITH";
	
	static final String VALUES = "VALUES";

	static final String DATA_TYPE = "DATA_TYPE";
	
	static final String IS_NULLABLE = "IS_NULLABLE";
	
	static final String YES = "YES";
	
	static final String TYPE_NAME = "TYPE_NAME";

	static final String COLUMN_SIZE = "COLUMN_SIZE";

	static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
	
	static final String PK_NAME = "PK_NAME";
	
	static final String ASC_OR_DESC = "ASC_OR_DESC";
	
	static final String ORDINAL_POSITION = "ORDINAL_POSITION";
	
	/**
	 * The JDBC index-info result set names its index-type column TYPE, which is why this
	 * constant's name and value differ.
	 */
	static final String INDEX_TYPE = "TYPE";

	static final String NON_UNIQUE = "NON_UNIQUE";
}
