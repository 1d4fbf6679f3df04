package com.ibm.team.repository.service.internal.rdb;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

/**
 * The schema deletion strategy reads the master schema's PACKAGE_MAP, here an in-memory Derby
 * table; no database service or connection pool is involved.
 */
public class SchemaDeletionStrategyTest {

    // the contributed schemas are the rows without a package URI, newest first
    @Test
    public void existingContributedSchemasAreTheRowsWithoutPackage() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:derby:memory:schemaDeletion;create=true"); //$NON-NLS-1$
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE JAZZ.PACKAGE_MAP (PACKAGE_URI VARCHAR(250), SCHEMA_NAME VARCHAR(128), ORDER_COL INT)"); //$NON-NLS-1$
            statement.execute("INSERT INTO JAZZ.PACKAGE_MAP VALUES (NULL, 'FIRST', 1), ('com.ibm.team.repository', 'REPOSITORY', 2), (NULL, 'SECOND', 3)"); //$NON-NLS-1$

            Schema master = RdbFactory.eINSTANCE.createSchema();
            master.setLogicalName("JAZZ"); //$NON-NLS-1$
            master.setDbName("JAZZ"); //$NON-NLS-1$
            Table table = RdbFactory.eINSTANCE.createTable();
            table.setLogicalName("PACKAGE_MAP"); //$NON-NLS-1$
            table.setDbName("PACKAGE_MAP"); //$NON-NLS-1$
            table.setSchema(master);
            column(table, "PACKAGE_URI", "PACKAGE_URI"); //$NON-NLS-1$ //$NON-NLS-2$
            column(table, "SCHEMA_NAME", "SCHEMA_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
            column(table, "ORDER", "ORDER_COL"); //$NON-NLS-1$ //$NON-NLS-2$

            SchemaDeletionStrategy strategy = new SchemaDeletionStrategy(master, connection, null);
            assertEquals(Arrays.asList("SECOND", "FIRST"), strategy.getExistingContributedSchemas(connection)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static void column(Table table, String logicalName, String dbName) {
        Column column = RdbFactory.eINSTANCE.createColumn();
        column.setLogicalName(logicalName);
        column.setDbName(dbName);
        column.setTable(table);
    }
}
