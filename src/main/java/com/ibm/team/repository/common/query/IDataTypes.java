package com.ibm.team.repository.common.query;

/**
 * Codes of the value types of query arguments and result columns.
 */
public interface IDataTypes {

    /** Integer (also enumeration values). */
    int INTEGER = 0;
    /** Boolean. */
    int BOOLEAN = 1;
    /** String. */
    int STRING = 2;
    /** Timestamp. */
    int TIMESTAMP = 3;
    /** UUID (also item handles, by item id). */
    int UUID = 4;
    /** BigDecimal. */
    int DECIMAL = 5;
    /** Long. */
    int LONG = 6;
    /** Item type, bound as its database id. */
    int ITEM_TYPE = 7;
    /** Float. */
    int FLOAT = 8;
    /** Double. */
    int DOUBLE = 9;
    /** Date. */
    int DATE = 10;

    /** Names of the type codes, indexed by code. */
    String[] TYPE_NAMES = { "INTEGER", "BOOLEAN", "STRING", "TIMESTAMP", "UUID", "DECIMAL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "LONG", "ITEM_TYPE", "FLOAT", "DOUBLE", "DATE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
}
