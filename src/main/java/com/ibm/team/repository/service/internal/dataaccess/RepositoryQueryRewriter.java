package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites {schema.table letter} and {letter.column} markers into physical names; rewritten
 * strings are cached per input query, so a rewriter is tied to one Schema.
 */
public class RepositoryQueryRewriter {
    static final String PATTERN1 = "([\\w_]+)"; //$NON-NLS-1$
    static final String PATTERN2 = "(\\w\\.)?"; //$NON-NLS-1$
    static final String PATTERN3 = "\\w"; //$NON-NLS-1$
    static final String OPEN_BRACKET = "["; //$NON-NLS-1$
    static final String CLOSE_BRACKET = "]"; //$NON-NLS-1$
    static final String EMPTY_STR = ""; //$NON-NLS-1$
    /**
     * Format slots are schema, table name group and short name; the short name group is optional,
     * so "{schema.TABLE}" without a letter also matches.
     */
    static final String PATTERN4 = "\\{%s\\.%s(\\s+%s\\s*)?\\}"; //$NON-NLS-1$
    static final String PATTERN5 = "\\."; //$NON-NLS-1$
    static final String DOT = "."; //$NON-NLS-1$
    static final String SPACE = " "; //$NON-NLS-1$
    static final String PATTERN6 = "\\{%s%s\\}"; //$NON-NLS-1$

    private final Schema schema;
    private final ConcurrentMap<String,String> mappedQueries = new ConcurrentHashMap<String,String>();
    private final ConcurrentMap<String,Table> tables = new ConcurrentHashMap<String,Table>();
    private final Pattern tablePattern;
    /**
     * Built once for all instances: group 1 is an optional "letter." alias, group 2 the logical
     * column name.
     */
    private static final Pattern columnPattern = getColumnMatchingPattern(PATTERN1, PATTERN2);

    /**
     * The role of this class is to replace {schema.table letter}
     * and {letter.column} markers in query strings.
     *
     * Query strings using these markers are portable across implementations that differ in
     * database schema name, table names, and column names.
     *
     * @param schema Schema is used to find the schema to be used for interpreting query strings.
     */
    public RepositoryQueryRewriter(Schema schema)
    {
        this.schema = schema;

        this.tablePattern = getTableMatchingPattern(PATTERN1, PATTERN3);
    }

    /**
     * Two threads may rewrite the same query at once; putIfAbsent makes both return the first
     * stored result.
     */
    public String rewriteQuery(String query) {
        String mappedQuery = mappedQueries.get(query);
        if (mappedQuery!=null) return mappedQuery;
        mappedQuery = internalRewriteQuery(query);
        String oldValue = mappedQueries.putIfAbsent(query, mappedQuery);
        if (oldValue == null)
            return mappedQuery;
        return oldValue;
    }

    private Pattern getTableMatchingPattern(String tableName, String shortName) {
        String logicalSchemaName = schema.getLogicalName();
        // Each schema character becomes a class like "[rR]", so the schema name matches in any
        // case, four characters per source character.
        StringBuilder logicalCaseInsensitive = new StringBuilder(logicalSchemaName.length()*4);
        for(int i=0;i<logicalSchemaName.length();i++) {
            char ch = logicalSchemaName.charAt(i);
            logicalCaseInsensitive.append(OPEN_BRACKET);
            logicalCaseInsensitive.append(Character.toLowerCase(ch));
            logicalCaseInsensitive.append(Character.toUpperCase(ch));
            logicalCaseInsensitive.append(CLOSE_BRACKET);
        }

        // \{schema.tableName shortName\}
        return Pattern.compile(String.format(Locale.ENGLISH,PATTERN4,logicalCaseInsensitive,tableName,shortName));
    }

    private static Pattern getColumnMatchingPattern(String colName, String tableAlias) {
        // An empty alias pattern matches the empty string and gets no dot; a real alias is
        // followed by an escaped dot, e.g. "A" becomes "A\." in "\{A\.COL\}".
        if (!Pattern.matches(tableAlias,EMPTY_STR))
        {
            // add the dot back in if we took it out
            tableAlias = new StringBuilder(tableAlias).append(PATTERN5).toString();
        }
        // \{tableAlias.colName\}
        return Pattern.compile(String.format(Locale.ENGLISH,PATTERN6,tableAlias,colName));
    }

    private String internalRewriteQuery(String query) {
        Map<String,Table> tableRefs = new HashMap<String,Table>();
        // Tables must be replaced first, because column rewriting looks up aliases in tableRefs
        // that only this step fills.
        query = findAndReplaceTableRefs(query,tableRefs);
        query = findAndReplaceColumnRefs(query,tableRefs);
        return query;
    }

    private String findAndReplaceColumnRefs(String query, Map<String,Table> tableRefs) {
        String replacedQuery = query;
        Matcher matcher = columnPattern.matcher(query);
        while (matcher.find())
        {
            String logicalColName = matcher.group(2);
            String tableAlias = matcher.group(1);
            if (tableAlias == null)
            {
                // This is a match of an unqualified column reference
                tableAlias = EMPTY_STR;
            }
            else
            {
                // This is a match of a qualified column reference
                // Pattern is "tableAlias.colName\}"
                tableAlias = tableAlias.trim();

                // Strip off the trailing dot; the case as written is kept so the marker still matches.
                tableAlias = tableAlias.substring(0, tableAlias.length()-1);
            }
            // Aliases are keyed in upper case, so "{a.x}" finds the table declared as "{schema.T
            // A}"; an unqualified column needs a table declared without a letter.
            Table table = tableRefs.get(tableAlias.toUpperCase(Locale.ENGLISH));
            if (table == null)
                throw new IllegalArgumentException(NLS.bind("The query \"{0}\" has a column reference that try to use a non-existant alias \"{1}\"",query,new Object[] {tableAlias})); //$NON-NLS-1$
            String colName = table.getColumnName(logicalColName);

            // colRefPattern is one of
            //    "tableAlias.logicalColName\}"
            //    "logicalColName\}"
            Pattern specificColFinder = getColumnMatchingPattern(logicalColName,tableAlias);
            // Matching runs against the already rewritten text so earlier replacements are kept;
            // repeats of the same reference are replaced together by replaceAll.
            Matcher specificMatcher = specificColFinder.matcher(replacedQuery);

            // tableAlias is non-empty only when coming from a qualified reference
            // colName is replacing a token that is delimited by \{ and \}
            //    therefore there is no need to include the brackets in newColRef
            // newColRef is either
            //    "tableAlias.colName"
            //    "colName"
            StringBuilder newColRef = new StringBuilder(tableAlias.length()+colName.length()+1);
            if (tableAlias.length()>0)
            {
                newColRef.append(tableAlias);
                newColRef.append(DOT);
            }
            newColRef.append(colName);

            // replace all substrings matching
            //    "tableRef.logicalColName\}"
            replacedQuery = specificMatcher.replaceAll(newColRef.toString());
        }
        return replacedQuery;
    }

    private String findAndReplaceTableRefs(String query, Map<String,Table> tableRefs) {
        String replacedQuery = query;
        Matcher matcher = tablePattern.matcher(query);
        while (matcher.find()) // \{schema.tableName shortName\}
        {
            String tableName = matcher.group(1);
            String shortName = matcher.group(2);
            if (shortName==null)
            {
                shortName=EMPTY_STR;
            }
            else
            {
                shortName=shortName.trim();
            }
            // The duplicate check uses the trimmed letter as written while the map key is upper
            // case, so "a" and "A" in one query are not caught here.
            if (tableRefs.containsKey(shortName))
                throw new IllegalArgumentException(NLS.bind("The query \"{0}\" has two tables that try to use the same reference letter \"{1}\"",query,new Object[] {shortName})); //$NON-NLS-1$

            Table table = getTable(tableName);

            tableRefs.put(shortName.toUpperCase(Locale.ENGLISH),table);

            // Find the reference again in the partially rewritten query
            Pattern specificTableFinder = getTableMatchingPattern(tableName,shortName);
            Matcher specificMatcher = specificTableFinder.matcher(replacedQuery);
            StringBuilder newTableRef = new StringBuilder(20);
            newTableRef.append(table.getQualifiedName());
            if (shortName.length()>0)
            {
                newTableRef.append(SPACE);
                newTableRef.append(shortName);
            }

            replacedQuery = specificMatcher.replaceAll(newTableRef.toString());
        }
        return replacedQuery;
    }

    private Table getTable(String logicalName) {
        // Cache keys are upper case so lookups are case-insensitive; a name not in the schema
        // throws rather than being cached.
        logicalName = logicalName.toUpperCase(Locale.ENGLISH);
        Table table = tables.get(logicalName);
        if (table!=null)
            return table;

        Iterator<Table> it = schema.getTables().iterator();
        while (it.hasNext())
        {
            Table t = it.next();
            if (logicalName.equalsIgnoreCase(t.getLogicalName()))
            {
                tables.putIfAbsent(logicalName,t);
                return t;
            }
        }
        throw new IllegalArgumentException(NLS.bind("There is no Repository table logically named \"{0}\"",logicalName)); //$NON-NLS-1$
    }
}
