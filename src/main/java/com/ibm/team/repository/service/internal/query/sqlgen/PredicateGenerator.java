package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.Comparison;
import com.ibm.team.repository.common.internal.queryast.Exists;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.InList;
import com.ibm.team.repository.common.internal.queryast.Junction;
import com.ibm.team.repository.common.internal.queryast.Like;
import com.ibm.team.repository.common.internal.queryast.Not;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.queryast.StateExtensionPredicate;
import com.ibm.team.repository.common.query.IDataTypes;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

/**
 * Writes one predicate of a query's filter (or having clause) as SQL: junctions, negations,
 * comparisons, like, in-lists, state extension tests and correlated exists subqueries. Input
 * arguments are written as "?" and recorded in the shared argument position map, so this
 * generator must write into the same SQL stream as the generator that created it, in order.
 */
public class PredicateGenerator extends AbstractSqlGenerator {

    /** Values per "in (...)" list; longer lists are split into or-ed lists (Oracle allows 1000). */
    static final int MAX_IN_LIST_SIZE = 1000;

    /** The alias that {@link JoinStep#equiJoinForSubselectOn} gives the subselected table. */
    private static final String SUBSELECT_ALIAS = "x1"; //$NON-NLS-1$

    /**
     * The messages are read once, when the class is loaded.
     */
    static final String UNKNOWN_PREDICATE_MSG = Messages.getServerString("PredicateGenerator.UnknownPredicate"); //$NON-NLS-1$
    static final String NO_TEMP_TABLE_MSG = Messages.getServerString("PredicateGenerator.NoInListTempTable"); //$NON-NLS-1$
    static final String NO_PARENT_QUERY_MSG = Messages.getServerString("PredicateGenerator.NoParentQuery"); //$NON-NLS-1$

    /**
     * If this is null when toSqlOn runs, addPredicate throws the unknown predicate error.
     */
    private Predicate fPredicate;

    private QueryGenerator fParentQueryGenerator;

    /**
     * Creates a generator; the query, joins, argument map and predicate are set afterwards.
     */
    public PredicateGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
        super(cmpms, mappingService);
    }

    /**
     * Sets the predicate to write.
     */
    public void predicate(Predicate aPredicate) {
        fPredicate = aPredicate;
    }

    /**
     * Answers the predicate to write.
     */
    public Predicate predicate() {
        return fPredicate;
    }

    /**
     * Sets the generator of the query that owns the predicate; exists subqueries correlate to it.
     */
    public void parentQueryGenerator(QueryGenerator g) {
        fParentQueryGenerator = g;
    }

    /**
     * Answers the generator of the query that owns the predicate, or null.
     */
    public QueryGenerator parentQueryGenerator() {
        return fParentQueryGenerator;
    }

    @Override
    public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {
        addPredicate(predicate(), b);
    }

    /**
     * Writes any predicate by dispatching on its kind.
     */
    protected void addPredicate(Predicate p, JazzStringBuilder b) throws InternalRepositoryException {
        if (p instanceof Junction) {
            addJunction((Junction) p, b);
        } else if (p instanceof Not) {
            // The parentheses keep the negation over the whole inner predicate, as in not (a = ?
            // or b = ?).
            b.append("not ").openParen(); //$NON-NLS-1$
            addPredicate(((Not) p).getPredicate(), b);
            b.closeParen();
        } else if (p instanceof Comparison) {
            addComparison((Comparison) p, b);
        } else if (p instanceof Like) {
            addLike((Like) p, b);
        } else if (p instanceof InList) {
            addInList((InList) p, b);
        } else if (p instanceof StateExtensionPredicate) {
            addStateExtension((StateExtensionPredicate) p, b);
        } else if (p instanceof Exists) {
            addExists((Exists) p, b);
        } else {
            // A null predicate also ends here, since instanceof is false for null.
            throw new InternalRepositoryException(NLS.bind(UNKNOWN_PREDICATE_MSG, p));
        }
    }

    /**
     * Writes "(left and right)" or "(left or right)".
     */
    private void addJunction(Junction j, JazzStringBuilder b) throws InternalRepositoryException {
        // Every junction is parenthesized so nesting follows the tree, not SQL precedence. For
        // example, (a or b) and c is written as ((a or b) and c).
        b.openParen();
        addPredicate(j.getLeft(), b);
        b.space().append(j.getOperator()).space();
        addPredicate(j.getRight(), b);
        b.closeParen();
    }

    /**
     * Writes "left op right"; a missing right side compares with null ("is null", "is not null").
     */
    private void addComparison(Comparison c, JazzStringBuilder b) throws InternalRepositoryException {
        addQueryDataElement(c.getLeft(), b);
        // "= null" is never true in SQL, so a missing right side becomes a null test. Only NOT_EQ
        // gives "is not null"; every other operator gives "is null".
        if (c.getRight() == null) {
            b.append(c.getOperator() == Comparison.NOT_EQ ? " is not null" : " is null"); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        b.space().append(c.getSqlOperator()).space();
        addQueryDataElement(c.getRight(), b);
    }

    /**
     * Writes "left like pattern", with "escape ?" binding the escape character when one is given.
     */
    private void addLike(Like l, JazzStringBuilder b) throws InternalRepositoryException {
        addQueryDataElement(l.getLeft(), b);
        b.append(" like "); //$NON-NLS-1$
        addQueryDataElement(l.getPattern(), b);
        if (l.getEscape() != null) {
            // Bound as a parameter with its own value; it takes no number, so the read access
            // arguments keep theirs.
            SqlInputArg escape = new SqlInputArg(-1, IDataTypes.STRING);
            escape.setValue(l.getEscape());
            b.append(" escape ?"); //$NON-NLS-1$
            // The escape argument is added after the pattern's arguments, matching the order of
            // the "?" marks in the text.
            argPositionMap().argPositionMap().add(escape);
        }
    }

    /**
     * Writes "field in (v1, v2, ...)", split into or-ed lists of at most {@link #MAX_IN_LIST_SIZE}
     * values; a list whose values come from a value source reads them from its loaded temporary
     * table; an empty list matches nothing.
     */
    private void addInList(InList in, JazzStringBuilder b) throws InternalRepositoryException {
        FeaturePath field = in.getField();
        if (in.getInputValueSource() != null) {
            // A missing temporary table map and a missing entry for this value source both end in
            // the same error.
            String tempTable = tempTables() == null ? null : tempTables().get(in.getInputValueSource());
            if (tempTable == null) {
                throw new InternalRepositoryException(NO_TEMP_TABLE_MSG);
            }
            addQueryDataElement(field, b);
            // The subquery selects "*", so the comparison is valid only while the temporary table
            // has a single column.
            b.append(" in").openParen().append("select * from ").append(tempTable).closeParen(); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        List<QueryDataElement> values = in.getValues();
        if (values.isEmpty()) {
            // "in ()" is not valid SQL, so an empty list is written as a condition that is always
            // false.
            b.append("1 = 0"); //$NON-NLS-1$
            return;
        }
        // For example, 2500 values give (f in (1000 values) or f in (1000 values) or f in (500
        // values)). The outer parentheses keep the or-ed lists one operand wherever they are
        // embedded. With exactly 1000 values there is one list and no parentheses.
        boolean split = values.size() > MAX_IN_LIST_SIZE;
        if (split) {
            b.openParen();
        }
        for (int start = 0; start < values.size(); start += MAX_IN_LIST_SIZE) {
            if (start > 0) {
                b.append(" or "); //$NON-NLS-1$
            }
            // The field is written again before each list.
            addQueryDataElement(field, b);
            b.append(" in").openParen();
            int end = Math.min(start + MAX_IN_LIST_SIZE, values.size());
            for (int i = start; i < end; i++) {
                if (i > start) {
                    b.commaSpace();
                }
                addQueryDataElement(values.get(i), b);
            }
            b.closeParen();
        }
        if (split) {
            b.closeParen();
        }
    }

    /**
     * Tests that the item has the state extension key with the value. When the extension table is
     * not joined in the from clause (the path is used only in such tests), this is an exists
     * subselect on the extension table, joined to the owner as {@link #SUBSELECT_ALIAS}.
     */
    private void addStateExtension(StateExtensionPredicate p, JazzStringBuilder b) throws InternalRepositoryException {
        String path = p.getField().getPath();
        // Only the first column mapped to each of the key and the value is compared.
        String keyColumn = firstColumnName(path + ".key"); //$NON-NLS-1$
        String valueColumn = firstColumnName(path + ".value"); //$NON-NLS-1$
        IJoinStep step = tableJoins().joinStepFor(path);
        // When the extension table is already joined, its alias is tested directly and no
        // subselect is written.
        if (step != null && step.isIncluded()) {
            String alias = tableJoins().tableAlias(path);
            aliasesUsed().add(alias);
            b.openParen();
            addKeyValueTest(alias, keyColumn, valueColumn, p, b);
            b.closeParen();
            return;
        }
        Table extensionTable = tableJoins().targetJoinTable(path);
        // This writes: exists (select 1 from T x1 where <join to owner> and x1.key = ? and
        // x1.value = ?).
        b.append("exists ").openParen().append("select 1 from ").append(toQualifiedName(extensionTable)) //$NON-NLS-1$ //$NON-NLS-2$
                .space().append(SUBSELECT_ALIAS).append(" where "); //$NON-NLS-1$
        // The join predicate ties x1 to the owning row; without it the exists would match any
        // item's extension.
        tableJoins().addJoinPredicateForSubselect(path, b);
        b.append(" and "); //$NON-NLS-1$
        addKeyValueTest(SUBSELECT_ALIAS, keyColumn, valueColumn, p, b);
        b.closeParen();
    }

    private void addKeyValueTest(String alias, String keyColumn, String valueColumn, StateExtensionPredicate p,
            JazzStringBuilder b) throws InternalRepositoryException {
        b.append(toQualifiedName(alias, keyColumn)).append(" = "); //$NON-NLS-1$
        addQueryDataElement(p.getKey(), b);
        b.append(" and ").append(toQualifiedName(alias, valueColumn)).append(" = "); //$NON-NLS-1$ //$NON-NLS-2$
        addQueryDataElement(p.getValue(), b);
    }

    private String firstColumnName(String aPath) throws InternalRepositoryException {
        return ((ColumnMap) getColumnMapsForPath(aPath).get(0)).getDbName();
    }

    /**
     * Writes "exists (subquery)"; the subquery is correlated to the owning query through the
     * exists node's correlation paths and numbers its arguments in the same map.
     */
    private void addExists(Exists e, JazzStringBuilder b) throws InternalRepositoryException {
        // An exists subquery correlates to the owning query's tables, so it cannot be written
        // without that query's generator.
        if (parentQueryGenerator() == null) {
            throw new InternalRepositoryException(NO_PARENT_QUERY_MSG);
        }
        SubqueryGenerator sub = new SubqueryGenerator(cmpms, mappingService);
        sub.query(e.getSubquery());
        sub.correlation(e.getCorrelation());
        sub.parentCorrelation(e.getParentCorrelation());
        sub.parentQueryGenerator(parentQueryGenerator());
        // Sharing the map numbers the subquery's "?" arguments in sequence with the owner's,
        // because the subquery is written inline at this point.
        sub.argPositionMap(argPositionMap());
        sub.tempTables(tempTables());
        // A null correlation reads as an empty path and adds no extra path.
        String correlationPath = e.getCorrelation() == null ? "" : e.getCorrelation().getPath(); //$NON-NLS-1$
        if (correlationPath.length() > 0) {
            // the subquery's joins must reach the correlated column
            sub.extraPaths().add(correlationPath);
        }
        b.append("exists ").openParen(); //$NON-NLS-1$
        sub.toSqlOn(b);
        b.closeParen();
    }
}
