/*
 * Prepares each imported link item for saving by setting its public context and returning the same
 * instance, relying on the base class for version checks.
 */
package com.ibm.team.links.service.internal.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

public class LinkMigrationHandlerM1 extends AbstractLinkMigrationHandler {
	
	public LinkMigrationHandlerM1() {
		super();
	}

	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		setPublicContext(item);
		return item;
	}
}
