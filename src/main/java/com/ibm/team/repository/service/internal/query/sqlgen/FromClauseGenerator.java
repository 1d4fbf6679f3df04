/*
 * Writes the FROM clause from the joins that tableJoins() holds, in their iteration order. The
 * root step gives a table and an alias, plain join steps give one inner or left outer join, and
 * join-table steps give two joins, one through the hidden join table and one to the target. Each
 * table can be wrapped in a derived table that filters by discriminator or, under read access
 * control, by context id.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Iterator;

public class FromClauseGenerator extends AbstractSqlGenerator {

	public FromClauseGenerator(IComponentMetadataProviderManagerService cmpms,
			IMappingService aMappingService) {
		super(cmpms, aMappingService);
	}

	/**
	 * JoinStepWithJoinTable is tested before the fallback, and any other step that is neither kind
	 * must be a JoinStep, or the cast fails.
	 */
	public void toSqlOn(JazzStringBuilder builder) throws InternalRepositoryException {
		builder.append(" from " ); //$NON-NLS-1$
		for (Iterator iter = tableJoins().joins().iterator(); iter.hasNext();) {
			IJoinStep each = (IJoinStep) iter.next();
			if (each instanceof RootJoinStep) {
				addRoot((RootJoinStep) each, builder);
			} else if(each instanceof JoinStepWithJoinTable) {
			    addHiddenTableJoin((JoinStepWithJoinTable) each, builder);
			} else {
			    addSimpleJoin((JoinStep) each, builder);
			}
		}
	}

	/**
	 * Writes "(select * from <table> <discAlias> where <discAlias>.<column> = id)". The table goes
	 * through addQualifiedTable, so an access-control derived table can nest inside it.
	 */
	private void addInLineTableExpressionForDiscriminator(IJoinStep aStep, JazzStringBuilder builder) throws InternalRepositoryException {
	    builder.openParen().append("select ").append("*").append(" from "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    addQualifiedTable(aStep.table(), builder);
	    builder.space().append(aStep.discriminators().alias()).append(" where "); //$NON-NLS-1$
	    aStep.discriminators().addDiscriminator(builder);
	    builder.closeParen();
	}
	
    /**
     * Steps that markInclusion turned off add nothing. Otherwise this writes " left outer join
     * <table> <alias> on (<condition>)", or an inner join.
     */
    private void addSimpleJoin(JoinStep aStep, JazzStringBuilder builder) throws InternalRepositoryException {
        if (! aStep.isIncluded()) {
            return;
        }
		if (aStep.isInnerJoin()) {
			builder.append(" inner join "); //$NON-NLS-1$
		} else {
			builder.append(" left outer join "); //$NON-NLS-1$
		}
		if(aStep.discriminators() != null) {
		    addInLineTableExpressionForDiscriminator(aStep, builder);
		} else {
		    addQualifiedTable(aStep.table(), builder);
		}
		builder.space().append(aStep.alias()).append(" on ").openParen(); //$NON-NLS-1$
		aStep.equiJoinOn(builder);
		builder.closeParen();
	}

    /**
     * Both joins use the same inner or outer choice: first the join table under joinAlias, then
     * the target table under the step's alias. The second condition can refer to the first alias
     * because that alias is written first.
     */
    private void addHiddenTableJoin(JoinStepWithJoinTable aStep, JazzStringBuilder builder) throws InternalRepositoryException {
        if (! aStep.isIncluded()) {
            return;
        }
        if (aStep.isInnerJoin()) {
            builder.append(" inner join "); //$NON-NLS-1$
        } else {
            builder.append(" left outer join "); //$NON-NLS-1$
        }
        addQualifiedTable(aStep.joinTable(), builder);
        builder.space().append(aStep.joinAlias()).append(" on ").openParen(); //$NON-NLS-1$
        aStep.hiddenTableEquiJoinOn(builder);
        builder.closeParen();
        if (aStep.isInnerJoin()) {
            builder.append(" inner join "); //$NON-NLS-1$
        } else {
            builder.append(" left outer join "); //$NON-NLS-1$
        }
        if(aStep.discriminators() != null) {
            addInLineTableExpressionForDiscriminator(aStep, builder);
        } else {
            addQualifiedTable(aStep.table(), builder);
        }
        builder.space().append(aStep.alias()).append(" on ").openParen(); //$NON-NLS-1$
        aStep.equiJoinOn(builder);
        builder.closeParen();
    }

	/**
	 * The root gets no join keyword. Its discriminator goes into a derived table only when the
	 * where clause does not already carry it, so the filter is not applied twice.
	 */
	private void addRoot(RootJoinStep aRoot, JazzStringBuilder builder) throws InternalRepositoryException {
	    if(aRoot.discriminators() != null && ! tableJoins().hasDiscriminatorInWhereClause()) {
            addInLineTableExpressionForDiscriminator(aRoot, builder);
	    } else {
	        addQualifiedTable(aRoot.table(), builder);
	    }
		builder.space().append(aRoot.alias()); 
	}

	/**
	 * A plain qualified name is used when read access control is off or the table has no
	 * contextId. Otherwise user-supplied context info takes precedence, then the temp table form,
	 * then the context-members subquery.
	 */
	private void addQualifiedTable(Table aTable, JazzStringBuilder builder) throws InternalRepositoryException {
	    if(! readAccessControl()) {
		    builder.append(toQualifiedName(aTable));
		    return;
		}
		if(! hasContextId(aTable)) {
			builder.append(toQualifiedName(aTable));
			return;
		}
		if(userSuppliedContextInfo() != null) {
		    addQualifiedTableForReadAccessWithContextIds(aTable,builder);
		} else
		if(useTempTableWithReadAccess()) {
		    addQualifiedTableForReadAccessControlTempTable(aTable, builder);
		} else {
			addQualifiedTableForReadAccessControlNoTempTable(aTable, builder);
		}
 	}

	/**
	 * Writes "(select * from T r1 where r1.<ctx> in(select ctx_uuid from ctx))", reading the
	 * allowed context ids from a table named ctx.
	 */
	private void addQualifiedTableForReadAccessControlTempTable(Table aTable, JazzStringBuilder builder) throws MappingException {
		builder.openParen().append("select ").append("*").append(" from ")
			.append(toQualifiedName(aTable)).space().append("r1")
			.append(" where ").append(toQualifiedName("r1", aTable.getColumnName("contextId")))
			.append(" in").openParen()
			.append("select ").append("ctx_uuid")
		    .append(" from ").append("ctx")
		    .closeParen().closeParen();	
	}
	
	/**
	 * Adds one input argument per user-supplied context entry, separated by ", ". Query type code
	 * 4 is listed as UUID in DataType.queryTypes. Three entries give three arguments inside the
	 * in( ).
	 */
	private void addQualifiedTableForReadAccessWithContextIds(Table aTable, JazzStringBuilder builder) throws MappingException {
	        builder.openParen().append("select ").append("*").append(" from ")
	        .append(toQualifiedName(aTable)).space().append("r1")
	        .append(" where ").append(toQualifiedName("r1", aTable.getColumnName("contextId")))
	        .append(" in").openParen();
	        for (int i= 0; i < userSuppliedContextInfo().length; i++) {
	            addInputArg(newInputArg(4), builder);
	            if (i < userSuppliedContextInfo().length - 1) {
	                builder.commaSpace();
	            }
	        }
	        builder.closeParen().closeParen();
	}
	
	/**
	 * Writes "(select * from T r1 where r1.<ctx> in(a1, a2) or exists (select 1 from
	 * CONTEXT_MEMBERS r2 where r1.<ctx> = r2.<CONTEXT_UUID> and r2.<MEMBER_UUID> in(a3, a4)))".
	 * The four input arguments are added in that order, so values bound to them must follow the
	 * same order.
	 */
	private void addQualifiedTableForReadAccessControlNoTempTable(Table aTable, JazzStringBuilder builder) throws MappingException {
		Table contextMemberTable = getRepoTable("CONTEXT_MEMBERS"); //$NON-NLS-1$
		String contextUuidCol = contextMemberTable.getColumnName("CONTEXT_UUID");//$NON-NLS-1$
		String memberUuidCol = contextMemberTable.getColumnName("MEMBER_UUID");//$NON-NLS-1$

		String contextIdCol = aTable.getColumnName("contextId");
		builder.openParen().append("select ").append("*").append(" from ")
			.append(toQualifiedName(aTable)).space().append("r1") //$NON-NLS-1$
			.append(" where ").append(toQualifiedName("r1", contextIdCol))//$NON-NLS-1$
			.append(" in").openParen();//$NON-NLS-1$
		addInputArg(newInputArg(4), builder);
		builder.commaSpace();
		addInputArg(newInputArg(4), builder);
		builder.closeParen().append(" or ")//$NON-NLS-1$
		.append(" exists (").append("select ").append(1) //$NON-NLS-1$
		.append(" from ").append(toQualifiedName(contextMemberTable)) //$NON-NLS-1$
		.space().append("r2").append(" where ").append(toQualifiedName("r1", contextIdCol))//$NON-NLS-1$
		.append(" = ").append(toQualifiedName("r2", contextUuidCol)) //$NON-NLS-1$
		.append(" and ").append(toQualifiedName("r2", memberUuidCol)) //$NON-NLS-1$
		.append(" in").openParen(); //$NON-NLS-1$
		addInputArg(newInputArg(4), builder);
		builder.commaSpace();
		addInputArg(newInputArg(4), builder);
		// These close, in turn, the member in-list, the exists subquery and the derived table.
		builder.closeParen().closeParen().closeParen();
	}

}
