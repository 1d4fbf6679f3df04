/*
 * Checks that a database compares strings case-sensitively by building a scratch table, querying
 * it and dropping it again. testCaseSensitivity drives the whole run: setupTestTable clears any
 * leftover table, creates the schema when needed and fills the table with three spellings of one
 * name that differ only in case. Each spelling is then looked up with both = and like, and each
 * lookup must return exactly one row. Table name, schema name and SQL text all follow the
 * provider's single-schema setting, so that setting must not change between setup and teardown.
 */
package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.schemagen.ISchemaGenConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CaseSensitivityValidator
implements ISchemaGenConstants
{
    /**
     * Same name in three cases; each entry is 10 characters long, which is the width the value
     * column is created with.
     */
    final static String TEST_STRINGS[] = new String[] { "john smith", "John Smith", "JOHN SMITH" };
    
    /**
     * Reported when a lookup returns other than one row.
     */
    final static String FAILED_CASE_SENSITIVITY =
            "The database is not set to support case-sensitivity in string comparison operations";
    
    final static String FAILED_TRYING_TO_TEST_CASE_SENSITIVITY =
            "Sql Exception thrown while testing case sensitivity of the database";
    
    private        static final String SPACE            = " ";
 
    /**
     * Also closes the column list opened by OPEN_PAREN in tableCreateStmt.
     */
    private        static final String NOT_NULL         = " not null)";
                   
    private        static final String OPEN_PAREN       = "("; //    $NON-NLS-1$
              
    private        static final String ARG              = " (?)"; //  $NON-NLS-1$
                   
    private        static final String LIKE_ARG         = " like ?"; //    $NON-NLS-1$
                   
    private        static final String EQUALS_ARG       = " = ?"; //  $NON-NLS-1$
                   
    private        static final String TABLE_NAME       = "STRING_TEST"; //   $NON-NLS-1$
  
    private        static final String SCHEMA_NAME       = "REPO_TEST"; //   $NON-NLS-1$

    private        static final String COLUMN_NAME       = "TEST_VALUE"; //   $NON-NLS-1$

    private        static final String ALT_TABLE_NAME       = "REPOSITORY_STRING_TEST"; //   $NON-NLS-1$

    /**
     * Read by every name and statement builder; getProvider casts it, so only an
     * AbstractDbProvider works.
     */
    private IDbProvider fDbProvider;
    
    public CaseSensitivityValidator(IDbProvider aDbProvider) {
        provider(aDbProvider);
    }

    public void provider(IDbProvider aDbProvider) {
        fDbProvider = aDbProvider;
    }

    /**
     * Throws ClassCastException when the provider passed in is not an AbstractDbProvider.
     */
    public AbstractDbProvider getProvider() {
        return (AbstractDbProvider)fDbProvider;
    }
    
    /**
     * In single-schema mode the table gets a distinct name inside the shared schema; otherwise it
     * lives in its own REPO_TEST schema.
     */
    private String getTableName() {
        if (getProvider().useSingleSchema()) {
            return ALT_TABLE_NAME;
        }
        return TABLE_NAME;
    }
    

    private String getSchemaName() {
        if (getProvider().useSingleSchema()) {
            return getProvider().getSingleSchemaName();
        }
        return SCHEMA_NAME;
    }
    
    /**
     * Looks the table up through JDBC metadata with the same schema and table names the statements
     * use; any matching row counts as existing, and the result set is closed even if next()
     * throws.
     */
    private boolean doesTableExist(Connection c) throws SQLException {
        DatabaseMetaData meta     = c.getMetaData();
        ResultSet        results  = meta.getTables(null,
                                                   getSchemaName(),
                                                   getTableName(),
                                                   null);
        try {
            if (results.next()) {
                return true;
            }
            return false;
        } finally {
            results.close();
        }
    }

    /**
     * In single-schema mode the provider's schema is taken as present and is never created or
     * dropped here; otherwise the name must appear in the provider's schema list.
     */
    private boolean doesSchemaExist(Connection c) throws SQLException {
        if (getProvider().useSingleSchema()) {
            return true;
        }
        return (getProvider().getSchemas(c)).contains(getSchemaName());
    }
 
    private String qualifyName(String qualifier,
                               String name) {
        StringBuffer b = new StringBuffer();
        b.append(qualifier).append('.').append(name);
        return b.toString();
    }

    /**
     * With a null schema name the bare table name is used, e.g. STRING_TEST rather than
     * REPO_TEST.STRING_TEST.
     */
    private String getQualifiedTableName() {
        if (getSchemaName() == null) {
            return getTableName();
        }
        return qualifyName(getSchemaName(), getTableName());
    }
    
    /**
     * Width 10 matches the length of each TEST_STRINGS entry.
     */
    private String getValueColumnType() {
        return getProvider().getUuidStringColumnType(10);
    }
    
    private String getValueColumnName() {
        return COLUMN_NAME;
    }
    
    /**
     * E.g. CREATE TABLE REPO_TEST.STRING_TEST(TEST_VALUE <column type> not null) outside
     * single-schema mode.
     */
    private String tableCreateStmt() {
        StringBuffer b = new StringBuffer();
        b.append("CREATE TABLE").append(SPACE). //    $NON-NLS-1$
          append(getQualifiedTableName()).append(OPEN_PAREN).
          append(getValueColumnName()).append(SPACE).
          append(getValueColumnType()).append(NOT_NULL);
        return b.toString();
    }
    
    private String schemaCreateStmt() {
        StringBuffer b = new StringBuffer();
        b.append("CREATE SCHEMA").append(SPACE). //    $NON-NLS-1$
          append(getSchemaName());
        return b.toString();
    }
    
    private String tableDropStmt() {
        StringBuffer b = new StringBuffer();
        b.append("DROP TABLE").append(SPACE). //    $NON-NLS-1$
          append(getQualifiedTableName());
        return b.toString();
    }

    private String schemaDropStmt() throws SQLException {
        return getProvider().getDropSchemaStatement(getSchemaName());
    }
    
    private String insertStmt() {
        StringBuffer b = new StringBuffer();
        b.append("INSERT ").append("INTO ").append(SPACE). //   $NON-NLS-1$ //  $NON-NLS-1$
          append(getQualifiedTableName()).append(SPACE).
          append("VALUES").append(ARG); //    $NON-NLS-1$
        return b.toString();
    }

    /**
     * Writes the shared prefix up to the compared column; the caller appends the operator and its
     * parameter.
     */
    private void readStmtOn(StringBuffer b) {
        b.append("SELECT").append(SPACE). //    $NON-NLS-1$
          append(getValueColumnName()).append(SPACE).
          append("FROM").append(SPACE). //   $NON-NLS-1$
          append(getQualifiedTableName()).append(SPACE).
          append("WHERE").append(SPACE). //   $NON-NLS-1$
          append(getValueColumnName()).append(SPACE);
    }
    
    /**
     * A like pattern holding no % or _ matches only the whole string, so only case-insensitive
     * comparison can make other rows match.
     */
    private String readStmtWithLike() {
        StringBuffer b = new StringBuffer();
        readStmtOn(b);
        b.append(LIKE_ARG);
        return b.toString();
    }

    private String readStmtWithEquals() {
        StringBuffer b = new StringBuffer();
        readStmtOn(b);
        b.append(EQUALS_ARG);
        return b.toString();
    }

    /**
     * A table left from an earlier run is dropped first; outside single-schema mode that also
     * drops REPO_TEST, which the next check then recreates.
     */
    private void setupTestTable(Connection c)
    throws SQLException {
        if (doesTableExist(c)) {
            tearDownTestTable(c);
        }
        if (!doesSchemaExist(c)) {
            createSchema(c);
        }
        
        buildTable(c);
    }
    
    /**
     * One prepared insert is reused for all three rows, changing only the bound value.
     */
    private void buildTable(Connection c) throws SQLException {
        PreparedStatement s = c.prepareStatement(tableCreateStmt());
        try {
            s.executeUpdate();
        } finally {
            s.close();
        }
        s = c.prepareStatement(insertStmt());
        try {
            for (int i = 0; i < TEST_STRINGS.length; i++) {
                s.setString(1, TEST_STRINGS[i]);
                s.executeUpdate();
            }
        } finally {
            s.close();
        }
    }
    
    private void createSchema(Connection c) throws SQLException {
        PreparedStatement s = c.prepareStatement(schemaCreateStmt());
        try {
            s.executeUpdate();
        } finally {
            s.close();
        }
    }
    
    /**
     * The table is dropped before the schema that contains it; in single-schema mode the shared
     * schema is left in place.
     */
    private void tearDownTestTable(Connection c)
    throws SQLException {
        PreparedStatement s = c.prepareStatement(tableDropStmt());
        try {
            s.executeUpdate();
        } finally {
            s.close();
        }
        
        if (!getProvider().useSingleSchema()) {
            s = c.prepareStatement(schemaDropStmt());
            try {
                s.executeUpdate();
            } finally {
                s.close();
            }
        }
    }


    
    /**
     * On a case-insensitive database each lookup matches all 3 rows and fails here; 0 rows fails
     * as well.
     */
    private void checkResultSetSize(int i)
    throws TeamRepositoryException {
        if (i != 1) {
            throw new TeamRepositoryException(
                    FAILED_CASE_SENSITIVITY);
        }
    }


    /**
     * Throws TeamRepositoryException when any lookup returns other than one row, and wraps any
     * SQLException from setup, queries or teardown. The inner finally drops the test objects
     * whether the checks pass or throw.
     */
    public void testCaseSensitivity(Connection c)
    throws TeamRepositoryException {

        int i;
        PreparedStatement s;
        
        try {
            setupTestTable(c);

            try {
                // test the equals operator
                s = c.prepareStatement(readStmtWithEquals());
                try {
                    for (i = 0; i < TEST_STRINGS.length; ++i) {
                        checkResultSetSize(resultSetSize(s, TEST_STRINGS[i]));
    
                    }
                } finally {
                    s.close();
                }
                
                //test the like operator
                s = c.prepareStatement(readStmtWithLike());
                try {
                    for (i = 0; i < TEST_STRINGS.length; ++i) {
                    checkResultSetSize(resultSetSize(s, TEST_STRINGS[i]));
                    }
                } finally {
                    s.close();
                }
            } finally {
                tearDownTestTable(c);
            }
        } catch (SQLException ex) {
            throw new TeamRepositoryException(FAILED_TRYING_TO_TEST_CASE_SENSITIVITY, ex);
        }
    }
    
    /**
     * Binds arg to the only parameter, runs the query and counts rows by stepping through them;
     * the result set is closed before returning.
     */
    private int resultSetSize(PreparedStatement ps, String arg)
    throws SQLException {
        int      result = 0;
        ps.setString(1, arg);
        ResultSet rs = ps.executeQuery();
        try {
            while (rs.next()) {
                rs.getString(1);
                result++;
            }
            return result;
        } finally {
            rs.close();
        }
    }
}
