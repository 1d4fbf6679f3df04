/*
 * Wraps another IInternalContextManagerService and forwards each call only after checking the
 * caller's componentId against a fixed list of six allowed component ids. The check is an exact,
 * case-sensitive string comparison, run before every delegated method. A rejected caller gets an
 * InternalRepositoryException, and the delegate is never reached.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

public class SecureInternalContextManagerService implements
		IInternalContextManagerService {

	/**
	 * Receives every call that passes the component check; this class keeps no state beyond the
	 * two fields.
	 */
	protected final IInternalContextManagerService delegate;
	/**
	 * Compared with equals against the ids below, so a null componentId throws
	 * NullPointerException on the first checked call.
	 */
	protected final String componentId;
	private final String PROCESS_COMPONENT_ID = "com.ibm.team.process";
	private final String REPOSITORY_COMPONENT_ID = "com.ibm.team.repository";
	private final String READ_PERMISSION_TEST_COMPONENT_ID = "com.ibm.team.repository.tests.readaccess";
	private final String REPOSITORY_TEST_COMPONENT_ID = "com.ibm.team.repository.service.tests";
	private final String JFS_COMPONENT_ID = "com.ibm.team.jfs";
	private final String JFS_TEST_COMPONENT_ID = "com.ibm.team.jfs.tests";

	public SecureInternalContextManagerService(
			IInternalContextManagerService delegate, String componentId) {
		this.delegate = delegate;
		this.componentId = componentId;
	}

	/**
	 * Passes when componentId equals any one of the six ids; otherwise it throws before the
	 * caller's method can reach the delegate.
	 */
	private void checkComponentPermission() throws TeamRepositoryException {
		if (!isRepositoryComponent() && 
				!isProcessComponent() &&
				!isJFSComponent() &&
				!isReadPermissionTestComponent() && 
				!isRepositoryTestComponent() && 
				!isJFSTestComponent()) {
			String message = "Access violation. APIs to control read access are restricted to process component";
			throw new InternalRepositoryException(message);
		}
	}
	
	private boolean isRepositoryComponent() {
		return this.componentId.equals(REPOSITORY_COMPONENT_ID);
	}
	
	private boolean isReadPermissionTestComponent() {
		return this.componentId.equals(READ_PERMISSION_TEST_COMPONENT_ID);
	}
	
	private boolean isProcessComponent() {
		return this.componentId.equals(PROCESS_COMPONENT_ID);
	}
	
	private boolean isRepositoryTestComponent() {
		return this.componentId.equals(REPOSITORY_TEST_COMPONENT_ID);
	}
	
	private boolean isJFSComponent() {
		return this.componentId.equals(JFS_COMPONENT_ID);
	}
	private boolean isJFSTestComponent() {
		return this.componentId.equals(JFS_TEST_COMPONENT_ID);
	}

	/**
	 * Each public method follows this same order: check first, then delegate with the arguments
	 * unchanged.
	 */
	public void addUsersToContext(IContributorHandle[] contributor,
			UUID context) throws TeamRepositoryException {
		checkComponentPermission();
		this.delegate.addUsersToContext(contributor, context);
	}

	public void addUserToContext(IContributorHandle contributor, UUID context)
			throws TeamRepositoryException {
		checkComponentPermission();
		this.delegate.addUserToContext(contributor, context);

	}

	public boolean isUserInContext2(UUID contributorId, UUID contextId)
			throws TeamRepositoryException {
		checkComponentPermission();
		return this.delegate.isUserInContext2(contributorId, contextId);
	}
	
	/**
	 * The interface method declares no checked exception, so a failed permission check is rethrown
	 * as IllegalStateException.
	 */
	public boolean overrideReadPermissionConfiguration(Boolean enabled) {
		try {
			checkComponentPermission();
		} catch (TeamRepositoryException e) {
			throw new IllegalStateException(e);
		}
		return this.delegate.overrideReadPermissionConfiguration(enabled);
	}

	public void removeUserFromContext(IContributorHandle contributor,
			UUID context) throws TeamRepositoryException {
		checkComponentPermission();
		this.delegate.removeUserFromContext(contributor, context);
	}

	public void removeUsersFromContext(IContributorHandle[] contributor,
			UUID context) throws TeamRepositoryException {
		checkComponentPermission();
		this.delegate.removeUsersFromContext(contributor, context);
	}

	public void setPublic(UUID context, boolean isPublic)
			throws TeamRepositoryException {
		checkComponentPermission();
		this.delegate.setPublic(context, isPublic);
	}	

	/**
	 * Even read-only queries such as this one are restricted to the allowed components.
	 */
	public boolean isValidContext(UUID context) throws TeamRepositoryException {
		checkComponentPermission();
		return delegate.isValidContext(context);
	}

	public void addContextURLMapping(String contextURL, UUID contextId)
			throws TeamRepositoryException {
		checkComponentPermission();
		delegate.addContextURLMapping(contextURL, contextId);

	}

	public void removeContextURLMapping(String contextURL)
			throws TeamRepositoryException {
		checkComponentPermission();
		delegate.removeContextURLMapping(contextURL);
	}

	public UUID getContextIDFor(String contextURL)
			throws TeamRepositoryException {
		checkComponentPermission();
		return delegate.getContextIDFor(contextURL);
	}



}
