/*
 * Checks that the deleted-item and unknown-item inserters put an item's namespace URI and type
 * name into separate columns. Each test opens the same in-memory Derby database, creates its own
 * table there, and hands an inserter to insert. insert builds an RDB model of that table, rewrites
 * the inserter's SQL through it, binds the parameters and expects exactly one row to change.
 * assertRow then reads that row back and compares the UUID, namespace and type name.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.service.db.provider.DerbyDbProvider;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

/**
 * The blackboard inserters' statements, rewritten and run against an in-memory Derby table: each
 * value lands in the column of its name.
 */
public class BlackboardItemInsertersTest {

    /**
     * With create=true, Derby creates the in-memory database on the first connection, and later
     * connections reach the same database. Its tables stay for the rest of the JVM, so each test
     * creates a table under a different name.
     */
    private static final String URL = "jdbc:derby:memory:blackboardInserters;create=true"; //$NON-NLS-1$

    // a deleted item handle's namespace URI goes to NS_URI and its type name to TYPE_NAME
    @Test
    public void deletedItemKeepsNamespaceAndTypeApart() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL)) {
            execute(connection, "CREATE TABLE BLACKBOARD.DELETED_ITEMS (ITEM_UUID VARCHAR(64), NS_URI VARCHAR(250), TYPE_NAME VARCHAR(250))"); //$NON-NLS-1$
            UUID itemId = UUID.generate();
            // The handle's UUID is passed as its string value, which is the form assertRow
            // compares against.
            insert(connection, new DeletedItemInserter(BlackboardFactory.eINSTANCE.createDynamicItemHandle("old.ns", "Widget", //$NON-NLS-1$ //$NON-NLS-2$
                    itemId.getUuidValue(), null)), "DELETED_ITEMS", "ITEM_UUID", "NS_URI", "TYPE_NAME"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            assertRow(connection, "DELETED_ITEMS", itemId); //$NON-NLS-1$
        }
    }

    // an unknown item's namespace URI goes to NS_URI and its type name to TYPE_NAME
    @Test
    public void unknownItemKeepsNamespaceAndTypeApart() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL)) {
            execute(connection, "CREATE TABLE BLACKBOARD.UNKNOWN_ITEMS (ITEM_UUID VARCHAR(64), KEY_UUID VARCHAR(64), " //$NON-NLS-1$
                    + "NS_URI VARCHAR(250), TYPE_NAME VARCHAR(250), VAL_ENCODING INT, ITEM_VALUE BLOB)"); //$NON-NLS-1$
            DynamicItem item = BlackboardFactory.eINSTANCE.createDynamicItem("old.ns", "Widget"); //$NON-NLS-1$ //$NON-NLS-2$
            UUID itemId = UUID.generate();
            item.setItemId(itemId);
            item.setStateId(UUID.generate());
            // This anonymous subclass overrides getDbProvider to hand the unknown-item inserter a
            // Derby provider; the deleted-item inserter is used without such an override.
            insert(connection, new UnknownItemInserter(item) {
                @Override
                public IDbProvider getDbProvider() {
                    return new DerbyDbProvider();
                }
            }, "UNKNOWN_ITEMS", "ITEM_UUID", "KEY_UUID", "NS_URI", "TYPE_NAME", "VAL_ENCODING", "ITEM_VALUE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            assertRow(connection, "UNKNOWN_ITEMS", itemId); //$NON-NLS-1$
        }
    }

    /** Rewrites the row's braced SQL over a BLACKBOARD schema holding the table, binds and runs it. */
    private static void insert(Connection connection, AbstractRow row, String tableName, String... columnNames) throws Exception {
        // The model's logical and database names are equal at every level, so the rewriter turns
        // each braced logical name into the same physical name that the CREATE TABLE used.
        Schema schema = RdbFactory.eINSTANCE.createSchema();
        schema.setLogicalName("BLACKBOARD"); //$NON-NLS-1$
        schema.setDbName("BLACKBOARD"); //$NON-NLS-1$
        Table table = RdbFactory.eINSTANCE.createTable();
        table.setLogicalName(tableName);
        table.setDbName(tableName);
        table.setSchema(schema);
        // Each column is linked to the table only through setTable, so the model must list every
        // column the row's SQL names.
        for (String name : columnNames) {
            Column column = RdbFactory.eINSTANCE.createColumn();
            column.setLogicalName(name);
            column.setDbName(name);
            column.setTable(table);
        }
        // The row must report that it needs rewriting, which means its SQL still carries braced
        // names the rewriter resolves.
        assertTrue(row.needsRewrite());
        try (PreparedStatement statement = connection.prepareStatement(new RepositoryQueryRewriter(schema).rewriteQuery(row.getSQL()))) {
            row.setParameters(statement);
            // executeUpdate returns the number of rows changed, so 1 means exactly one insert
            // landed.
            assertEquals(1, statement.executeUpdate());
        }
    }

    /**
     * Only the first row is read, with no ordering; this holds because each table receives exactly
     * one insert.
     */
    private static void assertRow(Connection connection, String tableName, UUID itemId) throws Exception {
        try (Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery("SELECT ITEM_UUID, NS_URI, TYPE_NAME FROM BLACKBOARD." + tableName)) { //$NON-NLS-1$
            assertTrue(set.next());
            assertEquals(itemId.getUuidValue(), set.getString(1));
            assertEquals("old.ns", set.getString(2)); //$NON-NLS-1$
            assertEquals("Widget", set.getString(3)); //$NON-NLS-1$
        }
    }

    /**
     * Runs one DDL statement and closes the statement afterwards; the caller keeps the connection
     * open.
     */
    private static void execute(Connection connection, String sql) throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}
