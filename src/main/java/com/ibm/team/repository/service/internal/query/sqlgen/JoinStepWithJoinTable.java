package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

/**
 * Describes a multi-valued join that goes through an intermediate table.
 * 
 * The relation joins the previous step's alias to the intermediate table
 * alias (the owning relationship of the feature map); the join table relation
 * joins the intermediate table alias to this step's alias on the item ids.
 */
public class JoinStepWithJoinTable extends JoinStep {

	private Table fJoinTable;
	
	private JoinRelation fJoinTableRelation;

	private String fJoinAlias;
	
	public JoinStepWithJoinTable(IMappingService mappingService, 
									MultivaluedFeatureMap m,
									TableMap joinTable, 
									IJoinStep prev,
									String aPath, 
									String anAlias, 
									String joinAlias) 
	throws InternalRepositoryException 
	{
		// The protected constructor sets no relation, so both relations are assigned below.
		super(mappingService);
		previous(prev);
		prev.next().add(this);
		path(aPath);
		alias(anAlias);
		// the child table of the feature map is joined to the given table on the item ids,
		// and the previous step is joined to the child table on the owning relationship
		
		ChildTableMap childTable = m.getChildTableMap();
		Column childId = 
			childTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).
			getFirstAttributeColumn().getColumn();
		Column joinId = 
			joinTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).
			getFirstAttributeColumn().getColumn();
		// The join table holds the feature map's child table, while table() holds the given table
		// map's table; the two roles are not the same as in JoinStep.
		joinTable(childTable.getTable());
		// Child item id on the join-table side is equated with the given table's item id on this
		// step's side.
		joinRelation(new JoinRelation(childId, joinId));
		table(joinTable.getTable());
		// The owning relationship links the previous step to the child table (the joinAlias side),
		// not to this step's table.
		relation(new JoinRelation(m.getOwningRelationship()));
		joinAlias(joinAlias);
	}


	public Table joinTable() {
		return fJoinTable;
	}

	public void joinTable(Table t) {
		fJoinTable = t;
	}

	private void joinRelation(JoinRelation r) {
		fJoinTableRelation = r;
	}

	private JoinRelation joinRelation() {
		return fJoinTableRelation;
	}
	
	public String joinAlias() {
		return fJoinAlias;
	}

	public void joinAlias(String a) {
		fJoinAlias = a;
	}
	/*
     * the sql equi-join on the columns from the join table alias to this alias
     */
    @Override
    public void equiJoinOn(JazzStringBuilder b) {
    	// This overrides the parent join, so the link from the previous step to the join table has
    	// to be added separately through hiddenTableEquiJoinOn.
    	joinRelation().equiJoinOn(b, joinAlias(), alias());
    }
    /*
     * the sql equi-join on the columns from the previous alias to the join table alias
     */
    public void hiddenTableEquiJoinOn(JazzStringBuilder b) {
    	hiddenTableEquiJoinOn(b, joinAlias());
    }
    /*
     * the sql equi-join on the columns from the previous alias to the specified join table alias
     */
	public void hiddenTableEquiJoinOn(JazzStringBuilder b, String joinAlias) {
		relation().equiJoinOn(b, previous().alias(), joinAlias);
	}
	public List joinColumns() {
		return joinRelation().columns();
	}

	@Override
	public String toString() {
		JazzStringBuilder b = new JazzStringBuilder();
		b.append(getClass().getSimpleName()).openParen()
		 .append(path()).commaSpace()
		 .append(alias()).space().append("-").space();
		equiJoinOn(b);
		// Both joins are shown so the full path from previous through the join table to this alias
		// can be read.
		b.append(" and ");
		hiddenTableEquiJoinOn(b);
		b.closeParen();
		return b.toString();
	}

	/**
	 * Joins the previous alias to x1 and x1 to x2.
	 */
	@Override
	public void equiJoinForSubselectOn(JazzStringBuilder b) {
		// "x1" stands for the join table and "x2" for the target table; callers must alias the
		// subselect tables in exactly that way.
		relation().equiJoinOn(b, previous().alias(), "x1"); // previous = join
															// table
		b.append(" and ");
		joinRelation().equiJoinOn(b, "x1", "x2"); // join table = target table
	}

	/**
	 * targetColumns must have at least as many entries as the child item id columns, paired by
	 * position.
	 */
	public void equiJoinForSubselectInIsMemberOn(JazzStringBuilder b, List<String> targetColumns) {
		relation().equiJoinOn(b, previous().alias(), "x1"); // previous = join
															// table
		b.append(" and ");
		joinRelation().equiJoinOn(b, "x1", targetColumns); // join table = given expressions
	}
}
