/*
 * Builds, once at class load, a shared item query over auditable links that keeps only those whose
 * name equals one string argument, supplied when the query runs.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

public class QueryDefinitions {
	
	public static final IItemQuery IQRY_LINKS_BY_NAME = getLinksByName();

	private static IItemQuery getLinksByName() {
		BaseAuditableLinkQueryModel.AuditableLinkQueryModel al = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(al);

		// The single string placeholder means callers must pass exactly one parameter.
		IPredicate predName = al.name()._eq(query.newStringArg());
		query.filter(predName);
		return query;
	}
}
