/*
 * Renders a correlated subquery as SQL text: "select", an optional "distinct", exactly one
 * projected item, then a from clause and a where clause. Callers set the parent generator and both
 * correlation paths before toSqlOn, because the where clause equates a column of this subquery
 * with a column of the parent query through them. Both clause generators are built fresh on each
 * call, share this generator's query, table joins and argument positions, and have read access
 * control turned off.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;

import java.util.Iterator;

public class SubqueryGenerator extends QueryGenerator {

	private FeaturePath fParentCorrelation;   
	private FeaturePath fCorrelation;
	private QueryGenerator fParentQueryGenerator;

	public SubqueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
		super(cmpms, mappingService);
		// Subquery tables are aliased x1, x2, … instead of the t1, t2, … that TableJoins uses when
		// no prefix is set.
		tableAliasPrefix("x");
	}

	public QueryGenerator parentQueryGenerator() {
		return fParentQueryGenerator;
	}

	public void parentQueryGenerator(QueryGenerator g) {
		fParentQueryGenerator = g;
	}

	public FeaturePath parentCorrelation() {
		return fParentCorrelation;
	}
	
	public FeaturePath correlation() {
		return fCorrelation;
	}
	
	public void correlation(FeaturePath aPath) {
		fCorrelation = aPath;
	}
	
	public void parentCorrelation(FeaturePath aPath) {
		fParentCorrelation = aPath;
	}

	/**
	 * Projects the constant 1, which is enough when the subquery only tests whether a row exists.
	 */
	public void setForExists() {
		query().select(QueryastFactory.eINSTANCE.createNumericLiteral(Integer.valueOf(1)));
	}

	/*
	 *  Generate the subquery; an empty select list becomes "select 1"
	 */
	@Override
	public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {
		b.append("select ");
		if (query().isDistinct())
			b.append("distinct ");
		resetAliasesUsed();
		// Must run before setToInnerJoins and the from clause, and may add the literal 1 to the
		// select list as a side effect.
		createProjectionClause(b);
		// Joins are switched to inner only after the projection and before the from clause, so the
		// from clause renders every join as inner.
		setToInnerJoins();
		resetAliasesUsed();
		fromClause().toSqlOn(b);	
		whereClause().toSqlOn(b);
	}
	
	private void createProjectionClause(JazzStringBuilder b) throws InternalRepositoryException {
		if (query().getSelectList().isEmpty()) {
			setForExists();
		}
		// Checked after setForExists, so an empty list has already become one item and passes; two
		// or more items throw.
		if (query().getSelectList().size() > 1) {
			throw new IllegalStateException("too many items in suquery select clause");
		}
		createDataProjectionClause(b);
	}
	
	/*
	 *  Set the join type to inner join to satisfy the existential quantifier
	 */
	private void setToInnerJoins() throws InternalRepositoryException {
	    // Converts every join step in the list, the root step included.
	    Iterator it = tableJoins().joins().iterator();
	    while(it.hasNext()) {
	    	IJoinStep each = (IJoinStep) it.next();
	    	each.setToInnerJoin();
	    }
	}
	
	@Override
	protected FromClauseGenerator fromClause() throws InternalRepositoryException {
		FromClauseGenerator f = new FromClauseGenerator(cmpms, mappingService);
		f.tableJoins(tableJoins());
		f.readAccessControl(false);
		f.argPositionMap(argPositionMap());
		f.query(query());
		return f;
	}
	
	@Override
	protected WhereClauseGenerator whereClause() throws InternalRepositoryException {
		WhereClauseGenerator w = new WhereClauseGenerator(cmpms, mappingService);
		w.query(query());
		w.tableJoins(tableJoins());			
		w.argPositionMap(argPositionMap());
		w.readAccessControl(false);
		// Hands over both correlation paths; with either one null the where generator does not
		// treat itself as a subquery and omits the correlation equality.
		w.joinCondition(parentCorrelation(), correlation());
		w.parentQueryGenerator(parentQueryGenerator());
		return w;
	}
}
