/*
 * Appends the where clause of a query or subquery. Conditions are added in a fixed order: the root
 * discriminator filter when the root table stands alone, then either a not-null check on the
 * target item id (top-level queries) or the correlation equality (subqueries), and finally the
 * query filter. The first condition is preceded by " where " and each later one by " and ",
 * tracked by a flag that is never cleared, so an instance renders one clause. A subquery is
 * recognised by both correlation paths being set through joinCondition.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;

public class WhereClauseGenerator extends AbstractSqlGenerator {

	/**
	 * Set by the first condition written; later conditions are then joined with " and ".
	 */
	private boolean fWhereFlag = false;
	private QueryGenerator fParentQueryGenerator;
	private FeaturePath fParentCorrelation;
	private FeaturePath fCorrelation;

	public WhereClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
		super(cmpms, mappingService);
	}

	@Override
	public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {					
		// The discriminator filter runs first because it calls addWhere, which writes nothing once
		// the flag is set.
		if (tableJoins().hasDiscriminatorInWhereClause())
			addDiscrimintorFilter(b);
		// The two branches are exclusive: top-level queries get the null-row check, subqueries get
		// the correlation equality.
		if (!isSubquery())
		    addNullResultRowRemovalForItemQuery(b);
		if (isSubquery()) 
		    addJoinCondition(b);
		if (query().getFilter() == null)
			return;
		addFilter(b);
	}


//	Attempt to keep null rows out of result set for item query.
	private void addNullResultRowRemovalForItemQuery(JazzStringBuilder b) throws InternalRepositoryException {
		// Only item queries with an empty select list whose return type is not the root type, i.e.
		// items reached through the target path. Example: target path "owner" aliased t2 gives
		// "t2.<item id column> is not null", which drops rows where no owner item was found.
		if (query().getSelectList().isEmpty() && !query().getReturnType().equals(query().getRootItemType())) {
			addWhereOrAnd(b);
			String alias = tableJoins().tableAlias(query().getTargetPath().getPath());
			b.append(toQualifiedName(alias, resultItemIdColumnName())).append(" is").space().append("not").append(" null");
		}
	}

	protected void addDiscrimintorFilter(JazzStringBuilder b) throws InternalRepositoryException {
		if (tableJoins().hasDiscriminatorInWhereClause()) {
			addWhere(b);
			DiscriminatorCollection dc = tableJoins().rootTableExpression().discriminators();
			// Points the collection at the root's real alias, replacing the placeholder set when
			// TableJoins created it.
			dc.alias(tableJoins().rootTableExpression().alias());
			dc.addDiscriminator(b);
		}
	}
	
	protected void addFilter(JazzStringBuilder b) throws InternalRepositoryException {
		addWhereOrAnd(b);
		if (query().getFilter() != null)
			predicateGen(query().getFilter()).toSqlOn(b);
	}

	private void addWhere(JazzStringBuilder b) {
		if (!hasWhere()) {
			b.append(" where ");
			setWhereFlag();
		}
	}
	
	private void addWhereOrAnd(JazzStringBuilder b) {
		if (!hasWhere())
			addWhere(b);
		else
			b.append(" and ");
	}
	
	private boolean hasWhere() {
		return fWhereFlag;
	}
	
	private void setWhereFlag() {
		fWhereFlag = true;
	}
	
	public QueryGenerator parentQueryGenerator() {
		return fParentQueryGenerator;
	}
	
	public void parentQueryGenerator(QueryGenerator g) {
		fParentQueryGenerator = g;
	}

	private FeaturePath parentCorrelation() {
		return fParentCorrelation;
	}
	
	private FeaturePath correlation() {
		return fCorrelation;
	}
	
	protected void joinCondition(FeaturePath parent, FeaturePath target) {
		fParentCorrelation = parent;
		fCorrelation = target;
	}
	
	public boolean isSubquery() {
		if (parentCorrelation() != null 
				&& correlation() != null)
			return true;
		return false;		
	}

	protected void addJoinCondition(JazzStringBuilder b) throws InternalRepositoryException {
		addWhereOrAnd(b);
		// Example: "x2.COL = t1.COL"; the left side is resolved through this subquery's own joins,
		// the right side through the parent generator's joins and column names. This requires a
		// non-null parent generator.
		b.append(toQualifiedName(
					     tableJoins().tableAlias(correlation().getPath()), getColumnName(correlation().getPath())))
				 .append(" = ");					
		b.append(parentQueryGenerator().toQualifiedName(
		             parentQueryGenerator().tableJoins().tableAlias(parentCorrelation().getPath()), 
		             parentQueryGenerator().getColumnName(parentCorrelation().getPath())));				
	}
	
 	@Override
	protected PredicateGenerator predicateGen(Predicate aPred) throws InternalRepositoryException {
		PredicateGenerator p = new PredicateGenerator(cmpms, mappingService);
		p.query(query());
		p.tableJoins(tableJoins());			
		p.argPositionMap(argPositionMap());
		p.predicate(aPred);	
		// The predicate generator inherits this generator's read-access setting, which is off when
		// built by SubqueryGenerator.
		p.readAccessControl(readAccessControl());
		p.parentQueryGenerator(parentQueryGenerator()); // May be null
		p.tempTables(tempTables());	
		return p;
	}
}
