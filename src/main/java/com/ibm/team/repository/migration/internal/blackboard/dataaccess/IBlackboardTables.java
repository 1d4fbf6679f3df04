/*
 * Names the blackboard tables that the inserters here build their SQL against. Each table appears
 * in a bare form and in a form qualified with the BLACKBOARD schema.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

public interface IBlackboardTables
{
	/**
	 * These are bare names. Interface fields are implicitly public static final, so the written
	 * modifiers change nothing.
	 */
	public final static String UNKNOWN_ITEMS_TABLE_NAME = "UNKNOWN_ITEMS";
	public final static String DEFERRED_ITEMS_TABLE_NAME = "DEFERRED_ITEMS";
	public final static String DELETED_ITEMS_TABLE_NAME = "DELETED_ITEMS";
	public final static String DEFERRED_ITEMS_CONTENT_STORAGE_TABLE_NAME = "DEFERRED_ITEMS_CONTENT_STORAGE";
	public final static String REPLACEMENT_ITEMS_TABLE_NAME = "REPLACEMENT_ITEMS";
	public final static String UNKNOWN_PROPERTIES_TABLE_NAME = "UNKNOWN_PROPERTIES";
	public final static String ARBITRARY_PROPERTIES_TABLE_NAME = "ARBITRARY_PROPERTIES";
	
	/**
	 * Each qualified name adds the schema prefix, so DEFERRED_ITEMS_QUALIFIED_TABLE_NAME is
	 * BLACKBOARD.DEFERRED_ITEMS. The inserters wrap these names in braces inside their SQL.
	 */
	public final static String UNKNOWN_ITEMS_QUALIFIED_TABLE_NAME = "BLACKBOARD." + UNKNOWN_ITEMS_TABLE_NAME;
	public final static String DEFERRED_ITEMS_QUALIFIED_TABLE_NAME = "BLACKBOARD." + DEFERRED_ITEMS_TABLE_NAME;
	public final static String DELETED_ITEMS_QUALIFIED_TABLE_NAME = "BLACKBOARD." + DELETED_ITEMS_TABLE_NAME;
	/**
	 * In this constant's name QUALIFIED comes before CONTENT_STORAGE, unlike the word order of the
	 * other qualified names.
	 */
	public final static String DEFERRED_ITEMS_QUALIFIED_CONTENT_STORAGE_TABLE_NAME = "BLACKBOARD." + DEFERRED_ITEMS_CONTENT_STORAGE_TABLE_NAME;
	public final static String REPLACEMENT_ITEMS_QUALIFIED_TABLE_NAME = "BLACKBOARD." + REPLACEMENT_ITEMS_TABLE_NAME;
	public final static String UNKNOWN_PROPERTIES_QUALIFIED_TABLE_NAME = "BLACKBOARD." + UNKNOWN_PROPERTIES_TABLE_NAME;
	public final static String ARBITRARY_PROPERTIES_QUALIFIED_TABLE_NAME = "BLACKBOARD." + ARBITRARY_PROPERTIES_TABLE_NAME;
}
