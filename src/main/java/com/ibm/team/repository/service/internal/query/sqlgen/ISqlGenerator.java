/*
 * Collects the text pieces used to build SQL: keywords, operators, aliases, table and column
 * names, and database kind names. It also holds space-separated lookup strings that pair a query
 * function with a database function per vendor, pair JDBC type names with codes, and map
 * two-letter ISO 639 language codes to SQL Server collations or Oracle NLS_SORT names.
 * GroupAndOrderByClauseGenerator reads the language tables by uppercasing the first two letters of
 * the client locale's language, so "fr" finds FR and French_CI_AS.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

public interface ISqlGenerator
{

    /**
     * Keyword fragments carry their own leading or trailing spaces, so pieces can be appended back
     * to back: SELECT, then x, then FROM gives "select x from ".
     */
    static final String												SELECT		= "select ";
    static final String												FROM		= " from ";
    static final String												COMMA_SPACE	= ", ";
    static final String												ITEM_ID		= "itemId";
    static final String												STATE_ID	= "stateId";
    static final String												DOT			= ".";
    static final String												AS			= " as ";
    static final String												OPEN_PAREN	= "(";
    static final String												CLOSE_PAREN	= ")";
    static final String												SPACE		= " ";
    static final String												DISTINCT	= "distinct ";
    static final String												STAR		= "*";
    static final String												ARG			= "?";
    static final String												WHERE		= " where ";
    static final String												AND			= " and ";
    static final String												IN			= " in";
    static final String												SINGLE_QUOTE	= "'";
    /**
     * In SQL a single quote inside a string literal is written doubled, which is what this value
     * is.
     */
    static final String												SINGLE_QUOTE_2	= "''";
    static final String												NOT			= "not";
    static final String												LIKE		= "like";
    static final String												EMPTY		= "empty";
    static final String												GROUP_BY	= " group by ";
    static final String												ORDER_BY	= " order by ";
    static final String												ASC			= " asc";
    static final String												DESC		= " desc";
    static final String												ESCAPE		= " escape ";
    static final String												IS			= " is";
    static final String												EXISTS		= " exists (";
    static final String												NULL		= " null";
    /**
     * These are the JDBC escape forms for time, date and timestamp literals, each closed by
     * CLOSE_BRACKETT, as in "{d '2000-01-31'}".
     */
    static final String												TIME_LITERAL	= "{t ";
    static final String												DATE_LITERAL	= "{d ";
    static final String												TIMESTAMP_LITERAL	= "{ts ";
    static final String												CLOSE_BRACKETT	= "}";
    static final String												LOJ				= " left outer join ";
    static final String												ON					= " on ";
    static final String												EQUALS				= " = ";
    static final String												NOT_EQUAL			= " <> ";
    static final String												OR					= " or ";
    static final String		                                        INNER_JOIN			= " inner join ";
    static final String												IN_LINE_TABLE_ALIAS = "z1";
    static final String												SUBSELECT_ALIAS_PREFIX = "x";
    static final String												SUBSELECT_ALIAS1 = "x1";
    static final String												SUBSELECT_ALIAS2 = "x2";
    static final String												ITEM	    = "Item";
    static final String												AUDITABLE	= "Auditable";
    static final String												SIMPLEITEM = "SimpleItem";
    static final String												VERSIONABLE = "Versionable";
    static final String												UNMANAGEDITEM = "UnmanagedItem";
    
	static final String												REPO_NAME_SPACE_URI = "com.ibm.team.repository";
    
    static final String												POUND_SIGN = "#";
    static final String												QUOTE      = "'";

    static final String												HAVING = " having ";
    static final String												CAST   = "cast(";
    static final String												VARCHAR32K  = "varchar(32000)";
    static final String												VARCHAR4K   = "varchar(4000)";
    static final String												INTEGER   = "integer";
    static final String                                             CONCAT_OP   = " || ";
    /**
     * Together with NLSSORT_KEY, this builds " NLSSORT(col, 'NLS_SORT=NAME')" for Oracle ordering;
     * NLSSORT_KEY opens the quote, and the caller closes it.
     */
    static final String												NLSSORT_FUNC   = " NLSSORT(";
    static final String												NLSSORT_KEY   = "'NLS_SORT=";
    static final String                                             UTC_MARKER = "Z";
    static final String                                             WITH = "with ";
    static final String                                             CTX = "ctx";  
    static final String                                             CTX_UUID = "ctx_uuid";
    
    static final String                                             DB_DATE = "DATE";

    static final String                                             UNION = " union ";
    static final String                                             VALUES = " values ";
    /**
     * DUAL on Oracle and sysibm.sysdummy1 on DB2 are the one-row tables those databases provide
     * for selecting constant values.
     */
    static final String                                             DUAL = " dual ";
    static final String                                             SYSDUMMY1 = " sysibm.sysdummy1 ";
    static final String                                             CONTEXTID = "contextId";
    static final String                                             HYPHEN = "-";
    /**
     * 1 is never unequal to 1, so this condition is false for every row.
     */
    static final String                                             FALSE_PREDICATE = "(1 <> 1)";
    
    /**
     * Joined around an expression, these give " substr(expr, 2, 1)", the single character at
     * position 2.
     */
    static final String                                             SUBSTRING = " substr(";
    static final String                                             SUBSTRING_START_LEN = ", 2, 1)";

    static final String                                             ITEM_TYPE_TABLE = "ITEM_TYPES";
    static final String                                             CONTEXT_MEMBERS_TABLE = "CONTEXT_MEMBERS";
    static final String                                             CONTEXT_UUID = "CONTEXT_UUID";
    static final String                                             MEMBER_UUID = "MEMBER_UUID";
    static final String                                             ITEM_TYPE_DBID_COL = "ITEM_TYPE_DBID";
    static final String                                             ITEM_TYPE_ITEM_ID_COL = "ITEM_UUID";

    /**
     * The LUW form collation_key_bit and the DB2 z form collation_key are both written as "(col,
     * 'UCA400R1_LXX')" by addLanguageAwareDB2. UCA, UNDER and L are the parts of that quoted name.
     */
    static final String                                             COLLATION_KEY_BIT = "collation_key_bit(";
    static final String												COLLATION_KEY	= "collation_key(";
    static final String												UCA				= "UCA400R1";
    static final String												L				= "L";
    static final String												UNDER			= "_";
    /**
     * Only the SQL Server path uses this, placing it between the column and the collation name.
     */
    static final String												COLLATE			= " COLLATE ";
    static final String                                             HANDLE = "Handle";
    static final String                                             ALIAS_PREFIX = "t";
    static final String                                             JOIN_ALIAS_PREFIX = "j";
    static final String                                             READ_ACCESS_ALIAS_1 = "r1";
    static final String                                             READ_ACCESS_ALIAS_2 = "r2";
    static final String                                             UPPER = "upper(";

    /**
     * jazz_instr is the name that ORACLE_FUNCTION_MAP gives for indexof and locate, and charindex
     * is the SQL Server name for the same two functions.
     */
    static final String                                             INSTR = "jazz_instr";
    static final String                                             MOD_OP = " % ";
    static final String                                             CHARINDEX = "charindex(";

    /**
     * SQL Server joins strings with + instead of the || held in CONCAT_OP.
     */
    static final String                                             CONCAT_OP_SQLSERVER   = " + ";

    // SQL Server national character literal prefix
    static final String                                             SQLSERVER_NCHAR  = "N";
    
    static final String                                             REPLACE1  = "REPLACE(";
    static final String                                             REPLACE2  = ", N'[', N'";
    static final String                                             REPLACE3  = "[') ESCAPE N'";
    
    static final String                                             OPEN_BRACKET = "[";
    static final String                                             EMPTY_STR = "";
    static final String                                             KEY_PATH  = ".key";
    static final String                                             VALUE_PATH  = ".value";
    
    /**
     * These are the database kind names, and DB2I and DB2Z are kept apart from DB2 because the
     * order by code treats each differently.
     */
    static final String												DB2					= "DB2";
    static final String												ORACLE				= "ORACLE";
    static final String												SQLSERVER			= "SQLSERVER";
    static final String												DERBY				= "DERBY";
    static final String												MYSQL				= "MYSQL";
    static final String												DB2I				= "DB2I";
    static final String												DB2Z				= "DB2Z";

    /**
     * Each map alternates a query function name with that database's function name, for example
     * "indexof locate" on DB2. In SQLSERVER_FUNCTION_MAP, mod and concat are paired with the word
     * null rather than a function name.
     */
    static final String												DB2_FUNCTION_MAP			= "abs abs indexof locate locate locate mod mod sqrt sqrt count count sum sum avg avg min min max max concat concat substring substr upper upper lower lower length length";
    static final String												ORACLE_FUNCTION_MAP	        = "abs abs indexof jazz_instr locate jazz_instr mod mod sqrt sqrt count count sum sum avg avg min min max max concat jazz_concat substring jazz_substr upper upper lower lower length jazz_length";
    static final String												SQLSERVER_FUNCTION_MAP		= "abs abs indexof charindex locate charindex mod null sqrt sqrt count count sum sum avg avg min min max max concat null substring substring upper upper lower lower length len";

    // JDBC type integer code (java.sql.Types) for each function -- if -1000 then resultSet.getObject(n) should be called
    // These are not the same thing as Types.JAVA_OBJECT because this is for the JDBC result type not from the FilterEntry.getType();
    static final String                                             DB2FUNCTION_TYPE_MAP    = "abs -1000 locate 4 mod -1000 sqrt 8 count -5 sum -1000 avg -1000 min -1000 max -1000 concat 12 substring 12  upper 12 lower 12 length -5";


    /**
     * The same text as IDataType.JDBCTYPES.
     */
    static final String                                             JDBCTYPES               = "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 NUMERIC 2 DECIMAL 3 CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 TIMESTAMP 93 BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 REF 2006";


    // This determines what locale->collation names are mapped for order by clauses
    static final String                                             ISO639_LANGUAGE_TO_SQL_SEVER_COLLATION_NAMES =
                                                                            "AR Arabic_CI_AS BE Cyrillic_General_CI_AS BG Cyrillic_General_CI_AS CA Latin1_General_CI_AS CS Czech_CI_AS DA Danish_Norwegian_CI_AS DE Latin1_General_CI_AS EL Greek_CI_AS EN Latin1_General_CI_AS " +
                                                                            "ES Modern_Spanish_CI_AS ET Estonian_CI_AS  FA Arabic_CI_AS FI Finnish_Swedish_CI_AS FO Latin1_General_CI_AS FR French_CI_AS GU Indic_General_90_CI_AS " +
                                                                            "HE Hebrew_CI_AS HI Indic_General_90_CI_AS HR Croatian_CI_AS HU Hungarian_CI_AS IS Icelandic_CI_AS IT Latin1_General_CI_AS JA Japanese_CI_AS " +
                                                                            "KK Kazakh_90_CI_AS  KN Indic_General_90_CI_AS KO Korean_Wansung_CI_AS LT Lithuanian_CI_AS LV Latvian_CI_AS " +
                                                                            "MK Macedonian_FYROM_90_CI_AS MR Indic_General_90_CI_AS NB Danish_Norwegian_CI_AS NN Danish_Norwegian_CI_AS PA Indic_General_90_CI_AS PL Polish_CI_AS " +
                                                                            "PT Latin1_General_CI_AS RO Romanian_CI_AS RU Cyrillic_General_CI_AS " +
                                                                            "SA Indic_General_90_CI_AS SH Croatian_CI_AS SK Cyrillic_General_CI_AS SL Slovenian_CI_AS SQ Albanian_CI_AS SR Cyrillic_General_CI_AS SV Finnish_Swedish_CI_AS " +
                                                                            "TA Indic_General_90_CI_AS TE Indic_General_90_CI_AS TH Thai_CI_AS TR Turkish_CI_AS UK Ukrainian_CI_AS UR Arabic_CI_AS UZ Uzbek_Latin_90_CI_AS VI Vietnamese_CI_AS " +
                                                                            "ZH Chinese_PRC_Stroke_CI_AS ";

    // Maps ISO 639 language codes to Oracle NLS_SORT names for order by clauses
    static final String                                             ISO639_LANGUAGE_TO_ORACLE_NLSSORT_NAMES =
            "AR ARABIC AZ AZERBAIJANI BN BENGALI " +
            "BG BULGARIAN CA CATALAN HR CROATIAN " +
            "CS CZECH DA DANISH NL DUTCH ET ESTONIAN EN UNICODE_BINARY FI FINNISH " +
            "FR FRENCH DE GERMAN EL GREEK HE HEBREW HU HUNGARIAN " +
            "IS ICELANDIC ID INDONESIAN IT ITALIAN LA LATIN LV LATVIAN " +
            "LT LITHUANIAN MG MALAY NB NORWEGIAN " +
            "PL POLISH RO ROMANIAN RU RUSSIAN SK SLOVAK " +
            "SL SLOVENIAN ES SPANISH SV SWEDISH TR TURKISH " +
            "UK UKRAINIAN VI VIETNAMESE " +
            "JA JAPANESE_M KO KOREAN_M TH THAI_M ZH SCHINESE_RADICAL_M";
    
    /**
     * Used by getOracleNLSSortName whenever the language is empty or the Oracle table has no name
     * for it.
     */
    static final String                                             ORACLE_NLSSORT_DEFAULT = "GENERIC_M";

}
