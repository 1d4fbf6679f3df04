/*
 * Writes JDBC transaction events (commits, rollbacks, statement text and timings) as debug
 * messages to the log4j logger named "sqlTxLogger", and errors at error level. The public static
 * switches are shared by every instance and are read on each call, so changing them affects all
 * later logging at once. logStatement drops a statement based on its leading SQL keyword and on
 * the TABLES set before writing it. The configure methods set these switches and attach a console
 * appender, so they are meant to run before logging starts.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class SqlTxLogger {
    private static final String SQL_PREFIX = "sql => ";
    private static final String COMMIT = "COMMIT";
    private static final String NO_DB_COMMIT = "NO DB COMMIT";
    private static final String ROLLBACK = "ROLLBACK";
    private static final String NO_DB_ROLLBACK = "NO DB ROLLBACK";
    private static final String ROWS_PROCESSED = " ms -- rows processed => "; //$NON-NLS-1$
    private static final String RESULT_SET_TIME = "     result set processing time => ";
    private static final String EXECUTION_TIME = "execution time => ";
    private static final String MS = " ms ";
    private static final String TIME_THREAD_PATTERN = "%d{ABSOLUTE} [%-30t] %m%n";
    private static final String STMT_ONLY_PATTERN = "%m%n";
    private static final String INSERT = "INSERT";
    private static final String DELETE = "DELETE";
    private static final String SELECT = "SELECT";
    private static final String UPDATE = "UPDATE";
    private static final String WITH = "WITH";
    private static final String ALTER = "ALTER";
    private static final String CREATE = "CREATE";
    private static final String DROP = "DROP";
    private static final String SPACE = " ";
    /**
     * Matched by case-sensitive substring search over the whole SQL text, so "ITEMS" also matches
     * "ITEMS_HISTORY"; an empty set disables table filtering.
     */
    public static Collection<String> TABLES = new HashSet<String>(); // only show statements mentioning tables in this set 
    /**
     * NO_TIMES silences both timing methods; NO_CONNECTION_INFO drops the connection's toString
     * prefix from commit, rollback and statement lines.
     */
    public static boolean NO_TIMES = false;
    public static boolean ONLY_DDL = false;
    public static boolean ONLY_DML = false;
    public static boolean ONLY_READS = false;
    public static boolean ONLY_WRITES = false;
    public static boolean NO_PREFIX = false;
    public static boolean NO_CONNECTION_INFO = false;

    /**
     * log4j returns the same logger for the same name, so the appender, level and additivity set
     * by the configure methods apply to every call here.
     */
    public static Logger getLogger() {
        return Logger.getLogger("sqlTxLogger");
    }

    public void logCommit(Connection theConnection) {
        // The debug check comes first so no message is built when debug output is off.
        if(getLogger().isDebugEnabled()) {
            JazzStringBuilder buf = new JazzStringBuilder();
            if ( !NO_CONNECTION_INFO ) {
                buf.append(theConnection).space();
            }
            buf.append(COMMIT);
            getLogger().debug(buf);
        }
    }

    public void logNoDbCommit(Connection theConnection) {
        if(getLogger().isDebugEnabled()) {
            JazzStringBuilder buf = new JazzStringBuilder();
            if ( !NO_CONNECTION_INFO ) {
                buf.append(theConnection).space();
            }
            buf.append(NO_DB_COMMIT);
            getLogger().debug(buf);
        }
    }
    /**
     * Error logging ignores every switch and the debug level.
     */
    public void logError(String msg) {
        getLogger().error(msg);
    }

    public void logError(String msg, Exception ex) {
        getLogger().error(msg,ex);
    }

    public void logNoDbRollback(Connection theConnection) {
        if(getLogger().isDebugEnabled()) {
            JazzStringBuilder buf = new JazzStringBuilder();
            if ( !NO_CONNECTION_INFO ) {
                buf.append(theConnection).space();
            }
            buf.append(NO_DB_ROLLBACK);
            getLogger().debug(buf);
        }
    }
    public void logRollback(Connection theConnection) {
        if(getLogger().isDebugEnabled()) {
            JazzStringBuilder buf = new JazzStringBuilder();
            if ( !NO_CONNECTION_INFO ) {
                buf.append(theConnection).space();
            }
            buf.append(ROLLBACK);
            getLogger().debug(buf);
        }
    }

    /**
     * For msDuration 12 and rows 40 the parts are appended in order, giving "     result set
     * processing time => 12 ms -- rows processed => 40".
     */
    public void logResultSetTime(long msDuration,long rows) {
        if(getLogger().isDebugEnabled() && !NO_TIMES) {
            JazzStringBuilder buf = new JazzStringBuilder();
            buf.append(RESULT_SET_TIME, msDuration, // $NON-NLS-1$
                 ROWS_PROCESSED, rows); // $NON-NLS-1$
            getLogger().debug(buf.toString());
        }
    }

    public void logExecutionTime(long msDuration) {
        if(getLogger().isDebugEnabled() && !NO_TIMES) {
            JazzStringBuilder buf = new JazzStringBuilder();
            buf.append(EXECUTION_TIME, msDuration, // $NON-NLS-1$
                     MS); // $NON-NLS-1$
            getLogger().debug(buf.toString());
        }
    }

    /**
     * Keyword filters run before the table filter. ONLY_DDL only rejects reads and writes, so a
     * statement whose first word is neither DML nor DDL still passes it. For example, "  select *
     * from T" has the op "SELECT", counts as DML, and is dropped under ONLY_DDL.
     */
    public void logStatement(String sql, Connection theConnection) {
        if(getLogger().isDebugEnabled()) {
            if (ONLY_DDL && isDML(sql)) {
                return;
            }
            if (ONLY_DML && isDDL(sql)) {
                return;
            }

            if (ONLY_WRITES && !isWrite(sql)) {
                return;
            }
            if (ONLY_READS && !isRead(sql)) {
                return;
            }

            if ( !filterTables(sql)) {
                return;
            }
            JazzStringBuilder buf = new JazzStringBuilder();
            if ( !NO_CONNECTION_INFO ) {
                buf.append(theConnection).space();
            }
           

            if ( !NO_PREFIX ) {
                buf.append(SQL_PREFIX); // $NON-NLS-1$
            }
            buf.append(sql);
            getLogger().debug(buf.toString());
        }
    }

    /**
     * Turning additivity off keeps these lines out of parent appenders, so they appear only on the
     * console. The pattern prints time, thread name padded to 30 characters, and the bare
     * statement.
     */
    public static void configureTimeThreadOnlyToConsole() {
    	  NO_PREFIX = true;
        ONLY_DML = true;
        NO_TIMES = true;
        getLogger().setAdditivity(false);
        PatternLayout layout = new PatternLayout(TIME_THREAD_PATTERN);
        ConsoleAppender app = new ConsoleAppender(layout);
        getLogger().addAppender(app);
        getLogger().setLevel(Level.DEBUG);
    }

    /**
     * The pattern prints the message alone, without time or thread, which gives a plain list of
     * DDL statements.
     */
    public static void configureDDLOnly() {
        NO_PREFIX= true;
        ONLY_DDL = true;
        NO_TIMES = true;
        getLogger().setAdditivity(false);
        PatternLayout layout = new PatternLayout(STMT_ONLY_PATTERN);
        ConsoleAppender app = new ConsoleAppender(layout);
        getLogger().addAppender(app);
        getLogger().setLevel(Level.DEBUG);
    }

    /**
     * Tables are added before configuring and join any already in the set, so earlier table names
     * stay in force.
     */
    public static void configureTimeThreadOnlyToConsole(Collection<String> tables) {
        TABLES.addAll(tables);
        configureTimeThreadOnlyToConsole();
    }

    /**
     * Returns the first word after leading spaces, in upper case. For example, "  select a from b"
     * gives "SELECT", so keyword checks ignore case.
     */
    private String queryOp(String sql) {
        VapStringReader reader = new VapStringReader(sql);
        reader.skipSpaces();
        return reader.gatherUntil(SPACE).toUpperCase();
    }

    private boolean isDML(String sql) {
        if (isRead(sql) || isWrite(sql)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if any listed table name occurs anywhere in the text. With TABLES {"ITEMS"},
     * "delete from ITEMS where x=1" passes and "delete from USERS" does not.
     */
    private boolean filterTables(String sql) {
        if (TABLES.isEmpty()) {
            return true;
        }
        for (String table : TABLES) {
            if (sql.indexOf(table) != -1) {
                return true;
            }
        }
        return false;

    }

    /**
     * Only INSERT, UPDATE and DELETE count as writes. Each check parses the op again from the raw
     * SQL.
     */
    private boolean isWrite(String sql) {
        String op = queryOp( sql);
        if (op.equals(INSERT) || op.equals( UPDATE) || op.equals(DELETE)) {
            return true;
        }
        return false;
    }

    /**
     * A statement starting with WITH counts as a read, even if the statement that follows it
     * writes data.
     */
    private boolean isRead(String sql) {
        String op = queryOp( sql);
        if (op.equals(SELECT) || op.equals(WITH)) {
            return true;
        }
        return false;
    }

    /**
     * Only ALTER, CREATE and DROP count as DDL, so under ONLY_DML other statements such as
     * TRUNCATE are still logged.
     */
    private boolean isDDL(String sql) {
        String op = queryOp( sql);
        if (op.equals(ALTER) || op.equals(CREATE) || op.equals(DROP)) {
            return true;
        }
        return false;
    }
}
