/*
 * Prepares each imported link item for saving by setting its public context and returning that
 * same instance; version checking comes from the shared base class.
 */
package com.ibm.team.links.service.internal.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

public class LinkMigrationHandlerMToM extends AbstractLinkMigrationHandler {
	
	public LinkMigrationHandlerMToM() {
		super();
	}

	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		setPublicContext(item);
		return item;
	}

}
