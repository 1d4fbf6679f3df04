/*
 * Builds a one-table schema in memory with the rdbmodel factory, hands it to the provider the
 * registry returns for vendor DERBY, and compares the generated CREATE TABLE, CREATE INDEX and
 * DROP INDEX text with fixed strings. It then checks which column types the provider accepts as
 * index keys. Every column type is asked of the provider itself, so the expected DDL also pins its
 * type mapping, such as its UUID type rendering as CHAR(23).
 */
package com.ibm.team.repository.service.db.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.List;

import org.junit.Test;

import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

/**
 * The DDL of the Derby provider declared for vendor DERBY, for a small schema. Only the
 * statements are checked; no database is opened.
 */
public class DerbyDbProviderTest {

    /**
     * Attaching through setTable is what puts the column into the table's CREATE TABLE statement,
     * in the order of these calls; a nullable column gets no clause, a non-nullable one gets NOT
     * NULL.
     */
    private static Column column(Table table, String name, String type, boolean nullable) {
        Column column = RdbFactory.eINSTANCE.createColumn();
        column.setDbName(name);
        column.setDbType(type);
        column.setNullable(nullable);
        column.setTable(table);
        return column;
    }

    @Test
    public void createsTablesKeysAndIndicesOfASchema() throws Exception {
        // The server is started before the lookup so that the registry holds the provider declared
        // for DERBY.
        TestServer.get();
        IDbProvider derby = DbProviderRegistry.INSTANCE.getProvider("DERBY"); //$NON-NLS-1$
        assertEquals("derby", derby.getName()); //$NON-NLS-1$

        Schema schema = RdbFactory.eINSTANCE.createSchema();
        schema.setDbName("TESTS"); //$NON-NLS-1$
        Table table = RdbFactory.eINSTANCE.createTable();
        table.setDbName("ITEM"); //$NON-NLS-1$
        table.setSchema(schema);
        Column id = column(table, "ITEM_UUID", derby.getUuidTypeName(), false); //$NON-NLS-1$
        Column name = column(table, "NAME", derby.getVariableStringColumnType(250), true); //$NON-NLS-1$
        column(table, "MODIFIED", derby.getColumnType(Types.TIMESTAMP), false); //$NON-NLS-1$
        column(table, "CONTENT", derby.getColumnType(Types.BLOB), true); //$NON-NLS-1$
        // A key attached to the table is written inside CREATE TABLE as a named PRIMARY KEY
        // constraint, not as a statement of its own.
        Key key = RdbFactory.eINSTANCE.createKey();
        key.setDbName("ITEM_PK"); //$NON-NLS-1$
        key.getColumns().add(id);
        key.setTable(table);
        // Indices are left out of getCreateStatements and come only from getCreateIndexStatements,
        // with both index and table names qualified by the schema.
        Index index = RdbFactory.eINSTANCE.createIndex();
        index.setDbName("ITEM_NAME_IDX"); //$NON-NLS-1$
        index.setUnique(true);
        index.getColumns().add(name);
        index.setTable(table);

        // One table gives exactly one statement.
        assertArrayEquals(new String[] { "CREATE TABLE TESTS.ITEM (ITEM_UUID CHAR(23) NOT NULL, NAME VARCHAR(250), " //$NON-NLS-1$
                + "MODIFIED TIMESTAMP NOT NULL, CONTENT BLOB, CONSTRAINT ITEM_PK PRIMARY KEY (ITEM_UUID))" }, //$NON-NLS-1$
                derby.getCreateStatements(schema));
        List<IIndexStatement> indices = derby.getCreateIndexStatements(schema);
        assertEquals(1, indices.size());
        assertEquals("CREATE UNIQUE INDEX TESTS.ITEM_NAME_IDX ON TESTS.ITEM (NAME)", indices.get(0).getStatement()); //$NON-NLS-1$
        assertEquals("DROP INDEX TESTS.ITEM_NAME_IDX", derby.getDropIndexStatement(index).getStatement()); //$NON-NLS-1$

        // large objects and long strings cannot be index keys in Derby
        assertTrue(derby.okToIndex(name.getDbType()));
        // The length decides for strings: VARCHAR(250) is accepted while a 2000-character string
        // type is not.
        assertFalse(derby.okToIndex("BLOB")); //$NON-NLS-1$
        assertFalse(derby.okToIndex(derby.getVariableStringColumnType(2000)));
    }
}
