/*
 * Collects SQL text for the item-state, current-state, deleted-item and content-storage tables,
 * plus generic fragments for building statements by concatenation. Most full statements wrap table
 * and column names in braces, which is not plain SQL, so those strings must be rewritten before a
 * driver can run them. Statements ending in IN, or in a bare column name, are prefixes: the caller
 * appends a parenthesized list or a condition. Strings holding %s need String.format arguments,
 * and every ? is a JDBC parameter bound in the order it appears.
 */
package com.ibm.team.repository.service.internal.dataaccess;

public interface IDataAccessConstants {

    /* Table names */
    final static String ITEM_STATES = "REPOSITORY.ITEM_STATES";

    final static String ITEM_TYPES = "REPOSITORY.ITEM_TYPES";

    final static String ALL_TYPES = "REPOSITORY.ALL_TYPES";

    final static String ITEM_CURRENTS = "REPOSITORY.ITEM_CURRENTS";

    final static String CONTENT_STORAGE = "REPOSITORY.CONTENT_STORAGE";

    final static String DELETED_ITEMS = "REPOSITORY.DELETED_ITEMS";

    final static String CONTEXT_MEMBERS = "REPOSITORY.CONTEXT_MEMBERS";

    final static String CONTEXT_URL_MAPPING = "REPOSITORY.CONTEXT_URL_MAPPING";

    /* Common column names */
    final static String ITEM_UUID = "ITEM_UUID";

    final static String STATE_UUID = "STATE_UUID";

    final static String KEY_UUID = "KEY_UUID";

    final static String MODIFIED = "MODIFIED";

    final static String ITEM_TYPE_DBID = "ITEM_TYPE_DBID";

    final static String VAL_ENCODING = "VAL_ENCODING";

    final static String ITEM_VALUE = "ITEM_VALUE";

    final static String DELETED_WHEN = "DELETED_WHEN";

    final static String DELETED_BY = "DELETED_BY";

    final static String CONTENT_DELETED = "CONTENT_DELETED";

    final static String STATES_DELETED = "STATES_DELETED";

    /* Common Constants */
    final static String DELETE_FROM = "DELETE FROM ";

    /**
     * DELETE_FROM, WHERE and EQUALS_ARG carry their own spaces. DELETE_FROM + table + WHERE +
     * column + EQUALS_ARG therefore yields DELETE FROM table WHERE column = ? with no added
     * padding.
     */
    final static String WHERE = " WHERE ";

    final static String EQUALS_ARG = " = ?";

    final static String OPEN_BRACE = "{";

    final static String CLOSE_BRACE = "}";

    final static String OPEN_PAREN = "(";

    final static String CLOSE_PAREN = ")";

    final static String OPEN_BRACKET = "[";

    final static String CLOSE_BRACKET = "]";

    final static String EMPTY_STR = "";

    final static String IN = " IN ";

    final static String NL = "\n";

    final static String HYPHEN = "-";

    /* Repository Sql support */
    // Select the encoding and item (blob) by key uuid
    final static String SELECT_ITEM_BY_KEY_UUID = "Select {" + VAL_ENCODING + "}, {" + ITEM_VALUE + "} From {"
        + ITEM_STATES + "} Where {" + KEY_UUID + "} = ?";

    /* Audit support */
    // Get all the states
    final static String SELECT_STATES = "Select {" + VAL_ENCODING + "}, {" + ITEM_VALUE + "} From {" + ITEM_STATES
        + "} Where {" + KEY_UUID + "} IN ";

    // Get all the current states
    final static String SELECT_CURRENT_STATE_IDS = "Select {C." + STATE_UUID + "} From {" + ITEM_CURRENTS
        + " C} Where {C." + ITEM_UUID + "} IN ";

    // Select all the states for an audited object
    final static String SELECT_ALL_AUDITABLE_STATES = "Select {A." + KEY_UUID + "}, {C." + STATE_UUID + "} From {"
        + ITEM_STATES + " A} Join {" + ITEM_CURRENTS + " C} on {C." + ITEM_UUID + "} = {A." + ITEM_UUID + "} Where {C."
        + ITEM_UUID + "} = ?";

    /**
     * The strict < excludes a state modified exactly at the given time. Each row pairs a state key
     * with the item's current state id from the join.
     */
    final static String SELECT_AUDITABLE_STATES_MODIFIED_BEFORE = "Select {A." + KEY_UUID + "}, {C." + STATE_UUID
        + "} From {" + ITEM_STATES + " A} Join {" + ITEM_CURRENTS + " C} on {C." + ITEM_UUID + "} = {A." + ITEM_UUID
        + "} Where {C." + ITEM_UUID + "} = ? And {A." + MODIFIED + "} < ?";

    // Select the states of an audited object modified within a time range
    final static String SELECT_RECENT_STATES_OF_AUDITABLE = "Select {S." + KEY_UUID + "}, {C." + STATE_UUID
        + "} From {" + ITEM_STATES + " S} Join {" + ITEM_CURRENTS + " C} On {S." + ITEM_UUID + "} = {C." + ITEM_UUID
        + "} Where {S." + ITEM_UUID + "} = ? And {S." + MODIFIED + "} > ? And {S." + MODIFIED + "} <= ?";

    // Select the states of any item modified before a given time
    final static String SELECT_ITEM_STATES_MODIFIED_BEFORE = "Select {S." + KEY_UUID + "} From {" + ITEM_STATES
        + " S} Where {S." + ITEM_UUID + "} = ? And {S." + MODIFIED + "} < ?";

    /**
     * Ranges use > lower and <= upper. For the range (10:00, 11:00], a state modified at 10:00 is
     * skipped and one modified at 11:00 is kept, so back-to-back ranges never return a state
     * twice.
     */
    final static String SELECT_RECENT_STATES_OF_ITEM = "Select " + "{S." + KEY_UUID + "} " + "From {" + ITEM_STATES
        + " S} " + "Where {S." + ITEM_UUID + "} = ? And " + "{S." + MODIFIED + "} > ? And {S." + MODIFIED
        + "} <= ?";

    // Select All the states (current and 'historical') for an item
    final static String SELECT_ALL_STATES = "Select {A." + KEY_UUID + "} From {" + ITEM_STATES + " A} Where {A."
        + ITEM_UUID + "} = ?";

    // Select the ids of items of a type deleted within a time range
    final static String SELECT_RECENTLY_DELETED_ITEMS = "Select {" + ITEM_UUID + "} " + "From {" + DELETED_ITEMS
        + "} " + "Where {" + ITEM_TYPE_DBID + "} = ? And " + "{" + DELETED_WHEN + "} > ? And {"
        + DELETED_WHEN + "} <= ?";

    /**
     * Distinct returns an item once even when several of its states fall in the range. Here the
     * type id is the last parameter, but it is the first in the deleted-items query above.
     */
    final static String SELECT_RECENTLY_MODIFIED_ITEMS = "Select Distinct {" + ITEM_UUID + "} " + "From {"
        + ITEM_STATES + "} " + "Where {" + MODIFIED + "} > ? And {" + MODIFIED + "} <= ? AND {" + ITEM_TYPE_DBID
        + "} = ?";

    /**
     * The cutoff time is bound first and the type id second.
     */
    final static String SELECT_MODIFIED_ITEMS_BEFORE = "select distinct {" + ITEM_UUID + "} from {" + ITEM_STATES
        + "} where {" + MODIFIED + "} < ? AND {" + ITEM_TYPE_DBID + "} = ?";
    
    // select all (unique) item ids for a type
    final static String SELECT_ALL_ITEM_IDS = "Select {" + ITEM_UUID + "} From {" + ITEM_TYPES + "} Where {"
        + ITEM_TYPE_DBID + "} = ?";

    final static String SELECT_ALL_ITEM_AND_CONTEXT_IDS = "Select " + "{" + ITEM_UUID + "}, " + "{" + "CONTEXT_ID"
        + "} " + "From {" + ITEM_TYPES + "} " + "Where {" + ITEM_TYPE_DBID + "} = ?";
    
    /**
     * Matching on both the item id and the key id returns a row only when that state belongs to
     * that item; otherwise the result is empty.
     */
    final static String SELECT_ITEM_STATE = "Select " + "{A." + KEY_UUID + "} " + "From {" 
        + ITEM_STATES + " A} " + "Where {A." + ITEM_UUID + "} = ? and {A." + KEY_UUID + "} = ?";
    
    /* Support for statistics gathering */
    final static String FETCH_NUMBER_OF_UNIQUE_ITEMS = "select count(distinct {" + ITEM_UUID + "}) from {"
        + ITEM_STATES + "} where {" + ITEM_TYPE_DBID + "} = ?";

    /**
     * Counts every state row of the type, while the query above counts distinct items: an item
     * saved three times adds 3 here and 1 there.
     */
    final static String FETCH_NUMBER_OF_ITEM_STATES = "select count(*) from {" + ITEM_STATES + "} where {"
        + ITEM_TYPE_DBID + "} = ?";
    
    /* Statefull item support */
    final static String INSERT_ITEM_STATES_SQL =
        "Insert Into {" + ITEM_STATES + "} ({" + ITEM_UUID + "}, {" + KEY_UUID + "}, {" + MODIFIED + "}, {" + ITEM_TYPE_DBID + "}" +
                ", {" + VAL_ENCODING + "}, {" + ITEM_VALUE + "}) VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * The key uuid is bound last, as the fourth parameter, after modified, encoding and value; the
     * item id and type id are not touched.
     */
    final static String UPDATE_ITEM_STATES_SQL = 
        "Update {" + ITEM_STATES + "} Set {" + MODIFIED + "} = ?, {" + VAL_ENCODING + "} = ?, {" + ITEM_VALUE + "} = ? Where {"
            + KEY_UUID + "} = ?";

    /* Migration support */
    static final String TEMP_FETCH_STATES_MODIFIED_SINCE_QUERY = "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} "
        + "From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a." + "%s"
        + "  = {b.ITEM_UUID} Where a." + "%s" + "  = ? And a." + "%s" + "  > ? And a." + "%s" + "  <= ? And {b.ITEM_UUID} = ?";

    /**
     * Takes two format arguments: the counted column, then the table. COUNT_QUERY_IF_SHARES adds
     * two more for the two sides of the where equality, spliced in as raw text.
     */
    static final String COUNT_QUERY = "select " + "count(distinct c.%s) " + "from %s c";

    static final String COUNT_QUERY_IF_SHARES = COUNT_QUERY + " where %s = %s";

    /**
     * Has five %s slots, in order: selected column, table, join column, item-id column and
     * modified column. The since-query above has six, because it repeats the modified column for
     * its two bounds. Both bind the current-state item id as their last ? parameter.
     */
    static final String TEMP_FETCH_AUDITABLE_STATES_MODIFIED_BEFORE_QUERY = "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} "
        + "From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a." + "%s"
        + " = {b.ITEM_UUID} Where a." + "%s" + " = ? And a." + "%s" + " < ? And {b.ITEM_UUID} = ?";

    /* Generic SQL Elements */
    static final String SELECT = "SELECT ";

    static final String DISTINCT = "DISTINCT ";

    static final String FROM = " FROM ";

    static final String DOT = ".";

    static final String EQUALS = " = ";

    static final String ARG = "?";

    static final String GT  = " > ";

    static final String LT = " < ";
        
    static final String LT_EQ = " <= ";
        
    static final String AND = " AND ";

    static final String OR = " OR ";
    
    static final String COMMA_SPACE = ", ";
    
    static final String SPACE = " ";
    
    static final String QUOTE = "'";
    
    static final String DOUBLE_QUOTE = "\"";
    
    static final String ORDER_BY = " ORDER BY ";
        
    static final String UPDATE = "UPDATE ";
    
    static final String SET = " SET ";
    
    static final String INSERT_INTO = "INSERT INTO ";
    
    /**
     * VALUES closes the column list and opens the value list, so the caller supplies the opening
     * parenthesis after the table name and the final closing one.
     */
    static final String VALUES = ") VALUES (";
            
    /* Session temporary table holding lists of UUID values */
    final static String PARAM_VALUE_COLUMN_NAME = "XYZ_UUID_VALUE";

    /**
     * Both temp-table columns use this width, so list ids and values must fit in that many
     * characters.
     */
    final static int UUID_COLUMN_CHAR_SIZE = 23;

    /**
     * Rows are dropped on commit and on rollback. Filling the table, selecting from it and
     * deleting from it therefore have to happen within one transaction.
     */
    final static String DDL_TEMP_TABLE = "declare global temporary table SESSION.UUID_LIST_TEMP_TABLE "
        + "(XYZ_UUID_LIST_ID char(" + UUID_COLUMN_CHAR_SIZE + ") not null, " + PARAM_VALUE_COLUMN_NAME + " char("
        + UUID_COLUMN_CHAR_SIZE + ") not null) on commit delete rows not logged on rollback delete rows";

    // insert
    final static String INSERT_TEMP_TABLE = "Insert Into SESSION.UUID_LIST_TEMP_TABLE (XYZ_UUID_LIST_ID, "
        + PARAM_VALUE_COLUMN_NAME + ") values (?, ?)";

    // delete
    final static String DELETE_TEMP_TABLE = "Delete From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID = ?";

    // Select value ids from temp table
    final static String SELECT_TEMP_TABLE = "Select " + PARAM_VALUE_COLUMN_NAME
        + " From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID ";

    /**
     * Despite its name, this inserts into the deleted-items table. Parameters bind as item id,
     * time, deleter, type id, content flag, states flag.
     */
    final static String DELETED_ITEMS_DELETE =
        "Insert Into {" + DELETED_ITEMS + "} ({" + ITEM_UUID + "}, {" + DELETED_WHEN + "}, {" + DELETED_BY + "}" +
                ", {" + ITEM_TYPE_DBID + "}, {" + CONTENT_DELETED + "}, {" + STATES_DELETED + "}) VALUES (?, ?, ?, ?, ?, ?)";

    /* Cleanup support */
    final static String ITEM_CLEANUP_UPDATE = "UPDATE {" + DELETED_ITEMS + "}  SET {" + STATES_DELETED +
        "} = 1, {" + CONTENT_DELETED + "} = 1 WHERE {item_uuid} = ?";

    /**
     * Picks rows where either flag is still 0. ITEM_CLEANUP_UPDATE sets both flags to 1, so an
     * item leaves this result once that update has run for it.
     */
    final static String ITEM_CLEANUP_SELECT = "SELECT {item_uuid}, {item_type_dbid} FROM {" + DELETED_ITEMS +
        "} WHERE {content_deleted} = 0 OR {states_deleted} = 0";

    /* Shared item support */
    final static String GENERIC_DELETE = "DELETE FROM %s WHERE %s = ?";

    /* Content storage support */
    final static String DELTA_PREDECESSOR_QUERY = "select {delta_parent} from {" + CONTENT_STORAGE +
        "} where {uuid} = ?";

    final static String READ_CONTENT_QUERY =
        "select {mime_type}, {file_size}, {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}" +
                ", {content_hash_code}, {character_encoding}, {content_bytes} from {" + CONTENT_STORAGE + "} where {uuid} = ?";

    /**
     * Yields one row when the uuid exists and none otherwise, so callers test for a row rather
     * than read a value.
     */
    final static String EXISTS_CONTENT_QUERY = "select 1 from {" + CONTENT_STORAGE + "} where {uuid} = ?";

    /**
     * The old owner is bound as the third parameter. An update count of 0 means the row was
     * missing or had a different owner, which makes this a compare-and-set on ownership.
     */
    final static String UPDATE_CLAIM =
        "update {" + CONTENT_STORAGE + "} set {owner_item_uuid} = ? where {uuid} = ? and {owner_item_uuid} = ?";

    /**
     * Twelve columns match twelve placeholders, and the bind order follows this column list.
     */
    final static String INSERT_CONTENT_QUERY = "insert into {" + CONTENT_STORAGE +
        "} ({uuid}, {owner_item_uuid}, {file_size}, {mime_type}, {modified}, {delta_parent}, {compression_method}" +
        ", {line_delimiter}, {content_hash_code}, {character_encoding}, {stored_length}, {content_bytes})" +
        " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    final static String METADATA_QUERY =
        "select {uuid}, {mime_type}, {file_size}, {stored_length}, {delta_parent}, {owner_item_uuid}, {compression_method}" +
        ", {modified}, {line_delimiter}, {content_hash_code}, {character_encoding} from {" + CONTENT_STORAGE +
        "} where {uuid} in ";

    /**
     * Has the same columns as METADATA_QUERY plus content_bytes. Both end with in, so the caller
     * appends a parenthesized uuid list.
     */
    final static String METADAT_QUERY_PLUS_CONTENT =
        "select {uuid}, {mime_type}, {file_size}, {stored_length}, {delta_parent}, {owner_item_uuid}, {compression_method}" +
        ", {modified}, {line_delimiter}, {content_hash_code}, {character_encoding}, {content_bytes} from {" + CONTENT_STORAGE +
        "} WHERE {uuid} in ";
}
